package com.misavo.tictactoe;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: mvn -q test -Dtest=RunApp [-Drun.millis=10000]. The host's part, the game server
 * stand-in and the app, run for a while; then the screen is saved as target/screen.png and the
 * texts shown are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		BGTicTacToe app = AppHost.start();
		AppHost.run(Long.getLong("run.millis", 10000));
		AppHost.screenshot(app, new File("target/screen.png"));
		System.out.println("Shown: " + AppHost.textsShown());
		AppHost.stop();
	}
}

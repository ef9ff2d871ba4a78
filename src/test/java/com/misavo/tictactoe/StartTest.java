/*
 * Checks the app's first start under Robolectric. The Logo view leads to Welcome with three
 * sign-in choices, background.png is copied to BGSet.filePath, and a device id is stored. An image
 * copy that failed leaves Picture_Version at 0 so the next start copies again, and a newer version
 * number on the server brings up Update_Message1.
 */
package com.misavo.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misavo.gameboard.BGSet;
import com.misavo.gamewithpals.BGOnline;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void stopServer() {
		AppHost.stop();
	}

	@Test
	public void startGoesThroughTheLogoToWelcomeAndRegistersTheDevice() throws Exception {
		BGTicTacToe app = AppHost.start();
		assertEquals(BGOnline.Logo, app.NowViewStatus);
		AppHost.runUntil("Welcome", () -> app.NowViewStatus == BGOnline.Welcome);
		assertTrue(AppHost.textsShown().containsAll(java.util.Arrays.asList("Sign in with Facebook",
				"New user: sign up", "Existing user: sign in")));
		assertTrue(new File(BGSet.filePath, "background.png").isFile());
		AppHost.runUntil("device_info", () -> app.share.getInt("Device_Id", -1) > 0);
	}

	@Test
	public void anImageCopyThatFailedIsDoneAgainOnTheNextStart() throws Exception {
		File blocked = new File("/data/data/com.misavo.tictactoe/picture/tictactoe_board.png");
		blocked.delete();
		blocked.mkdirs(); // a folder where the image goes: it can't be written
		try {
			BGTicTacToe app = AppHost.start();
			AppHost.runUntil("Welcome", () -> app.NowViewStatus == BGOnline.Welcome);
			// With the copy failed, the stored Picture_Version stays 0; the finally block removes
			// the folder so the second start can write the image.
			assertEquals(0, app.share.getInt("Picture_Version", 0));
		} finally {
			blocked.delete();
		}
		BGTicTacToe again = AppHost.start();
		AppHost.runUntil("Welcome", () -> again.NowViewStatus == BGOnline.Welcome);
		assertEquals(BGSet.Picture_Version, again.share.getInt("Picture_Version", 0));
		assertTrue(blocked.isFile());
	}

	@Test
	public void aNewerVersionOnTheServerAsksForTheUpdate() throws Exception {
		AppHost.server().setProp("ver_android_tictactoe", "2");
		BGTicTacToe app = AppHost.start();
		AppHost.shown(app.getString(R.string.Update_Message1));
	}
}

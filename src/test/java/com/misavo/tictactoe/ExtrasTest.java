/*
 * Robolectric tests of the app's side features: the sound setting, help, where the back key leads,
 * the news panel, the strip of other games, the ad settings file, Chartboost, the AdMob banner and
 * push registration. Each test drives a BGTicTacToe activity through AppHost and checks
 * NowViewStatus, the texts shown, the intents started, log tags or the static BGSet fields. BGSet
 * and AdImageManager statics outlive each test in this JVM, so freshProcess resets them before and
 * after every test. adSettingsRead blocks until the ad settings task queued at start has run.
 */
package com.misavo.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdListener;
import com.google.ads.AdView;
import com.google.android.gcm.GCMRegistrar;
import com.misavo.gameboard.AdImageManager;
import com.misavo.gameboard.BGSet;
import com.misavo.gamewithpals.BGOnline;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

	@Before
	public void freshProcess() {
		// Statics start fresh with each process on a phone; here other tests ran in this one.
		BGSet.Gcm_RegId = BGSet.AdMobe_Id = BGSet.ChartBoost_ID = BGSet.ChartBoost_Signature = null;
		// 30000 is the value the shipped chartboost.xml gives, as the ad settings test asserts
		// after a fresh read.
		BGSet.AdMobe_Fail_Request_Time = 30000;
		AdImageManager.request_ad_image = false;
	}

	@After
	public void stopServer() {
		AppHost.stop();
		freshProcess();
	}

	@Test
	public void soundOffIsKeptAcrossStartsAndSilencesTheButtons() throws Exception {
		BGTicTacToe app = AppHost.startAsGuest();
		AppHost.click(R.id.Main_Image_Settings);
		AppHost.click(R.id.Settings_Sounds_Back);
		// Clears earlier plays so only sounds after the toggle are checked.
		shadowOf(app.sp).clearPlayed();
		AppHost.click(R.id.Settings_Account);
		assertEquals(BGOnline.AccountSettings, app.NowViewStatus);
		assertFalse(shadowOf(app.sp).wasResourcePlayed(R.raw.gamebutton));

		// A second start in the same process, so SoundEffect false must come from what the first
		// start saved.
		BGTicTacToe again = AppHost.start();
		AppHost.runUntil("Main", () -> again.NowViewStatus == BGOnline.Main);
		assertFalse(again.SoundEffect);
		AppHost.click(R.id.Main_Image_Settings);
		// A second toggle turns sound on again, so the back button plays gamebutton.
		AppHost.click(R.id.Settings_Sounds_Back);
		AppHost.click(R.id.Title_Back_Button);
		assertEquals(BGOnline.Main, again.NowViewStatus);
		assertTrue(shadowOf(again.sp).wasResourcePlayed(R.raw.gamebutton));
	}

	@Test
	public void helpShowsItsThreePagesAndGoesBack() throws Exception {
		BGTicTacToe app = AppHost.startAsGuest();
		AppHost.click(R.id.Main_Image_Help);
		assertEquals(BGOnline.Help, app.NowViewStatus);
		assertTrue(AppHost.textsShown().containsAll(Arrays.asList("How to play", "How to win", "Playing with others")));
		AppHost.click(R.id.Title_Back_Button);
		assertEquals(BGOnline.Main, app.NowViewStatus);
	}

	@Test
	public void theBackKeyGoesWhereOnKeyDownSays() throws Exception {
		BGTicTacToe app = AppHost.start();
		AppHost.runUntil("Welcome", () -> app.NowViewStatus == BGOnline.Welcome);
		// Back on Welcome opens the exit dialog rather than leaving the screen.
		back(app, BGOnline.Welcome);
		assertEquals(app.getString(R.string.Exit_4InARow), ((TextView) AppHost.view(R.id.Invite)).getText().toString());
		AppHost.click(R.id.Invite_Cancel);
		// Welcome row 2 then the forgotten-password button: back goes first to Login, then to
		// Welcome.
		AppHost.welcomeRow(2);
		AppHost.click(R.id.ExitLogin_FogotPassWordButton);
		back(app, BGOnline.Login);
		back(app, BGOnline.Welcome);
		AppHost.welcomeRow(1);
		back(app, BGOnline.Welcome);
		AppHost.welcomeRow(1);
		AppHost.click(R.id.NewUser_GuestLogin);
		AppHost.runUntil("Main", () -> app.NowViewStatus == BGOnline.Main);
		back(app, BGOnline.Main);
		// Back on Main asks before exiting, so a dialog must be showing.
		assertNotNull(AppHost.dialog());
		AppHost.click(R.id.Invite_Cancel);
		// Settings, Help and the list's settings button each return straight to Main on back.
		for (int button : new int[] { R.id.Main_Image_Settings, R.id.Main_Image_Help, R.id.Main_Settings_Button }) {
			AppHost.click(button);
			back(app, BGOnline.Main);
		}
		AppHost.click(R.id.Main_Image_Settings);
		AppHost.click(R.id.Settings_Account);
		// Account settings sit under Settings, so back takes two steps to reach Main.
		back(app, BGOnline.Settings);
		back(app, BGOnline.Main);
		AppHost.newGame(R.id.CreateGame_Practice);
		// Practice opens a screen whose back returns to CreateGame, not Main.
		back(app, BGOnline.CreateGame);
		AppHost.click(R.id.CreateGame_PassAndPlay);
		assertEquals(BGOnline.Game, app.NowViewStatus);
		// A game started from CreateGame returns to Main on back, skipping CreateGame.
		back(app, BGOnline.Main);
	}

	@Test
	public void theNewsPanelShowsTextImageAndLinkKeepsTheImageAndAsksAgainOnClosing() throws Exception {
		// Set on the server before start, so the first news request gets it.
		AppHost.server().setNews("News one", "http://127.0.0.1/one");
		BGTicTacToe app = AppHost.startAsGuest();
		File saved = new File(BGSet.filePath, "Ad_Image/ad_image.png");
		// Deleting the saved image forces a download, which the wait below proves by the file
		// reappearing.
		saved.delete();
		AppHost.shown("News one");
		AppHost.click(R.id.Main_Title_Spinner);
		ImageView image = (ImageView) AppHost.view(R.id.Main_Title_Spinner_Image);
		AppHost.runUntil("image", () -> image.getDrawable() != null && saved.isFile());
		// Waits until the spinner takes clicks again before clicking the image.
		AppHost.runUntil("panel open", () -> AppHost.view(R.id.Main_Title_Spinner).isClickable());
		image.performClick();
		// Clicking the image starts an activity on the news link.
		assertEquals("http://127.0.0.1/one", shadowOf(app).getNextStartedActivity().getDataString());

		BGTicTacToe again = AppHost.start(); // the same news: the image kept is shown
		AppHost.runUntil("news", () -> again.NowViewStatus == BGOnline.Main && AppHost.textsShown().contains("News one"));
		// Overwrites the kept file with a 7x5 bitmap, so a drawable 7 pixels wide shows the panel
		// loaded the file.
		try (FileOutputStream out = new FileOutputStream(saved)) {
			Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AppHost.click(R.id.Main_Title_Spinner);
		ImageView kept = (ImageView) AppHost.view(R.id.Main_Title_Spinner_Image);
		AppHost.runUntil("kept image", () -> kept.getDrawable() != null && kept.getDrawable().getIntrinsicWidth() == 7);
		AppHost.runUntil("panel open", () -> AppHost.view(R.id.Main_Title_Spinner).isClickable());
		// New news on the server; closing the panel asks again, so News two appears.
		AppHost.server().setNews("News two", "http://127.0.0.1/two");
		AppHost.click(R.id.Main_Title_Spinner);
		AppHost.shown("News two");
	}

	@Test
	public void theStripOfOtherGamesOpensTheirStorePages() throws Exception {
		BGTicTacToe app = AppHost.startAsGuest();
		List<String> names = Arrays.asList(BGSet.AdGameName);
		int[][] strip = { { R.id.Main_Image_Ad1, R.id.Main_Text_Ad1 }, { R.id.Main_Image_Ad2, R.id.Main_Text_Ad2 },
				{ R.id.Main_Image_Ad3, R.id.Main_Text_Ad3 } };
		for (int[] game : strip) {
			String name = ((TextView) AppHost.view(game[1])).getText().toString();
			assertFalse(name.equals("TicTacToe"));
			AppHost.click(game[0]);
			assertEquals("market://details?id=" + BGSet.AdGamePakageName[names.indexOf(name)],
					shadowOf(app).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void adSettingsAreCopiedFromTheAssetOnAFreshInstallAndReadOnEveryStart() throws Exception {
		// Removing the app's chartboost folder makes the start behave as on a fresh install.
		File folder = new File("/data/data/com.misavo.tictactoe/chartboost");
		for (File f : folder.exists() ? folder.listFiles() : new File[0])
			f.delete();
		folder.delete();
		// Start 0 copies the asset, start 1 reads the copy; presetting both times to 1 proves each
		// start read the file again.
		for (int start = 0; start < 2; start++) {
			BGSet.AdMobe_Fail_Request_Time = BGSet.AdMobe_Success_Request_Time = 1;
			AppHost.start();
			adSettingsRead();
			assertEquals(30000, BGSet.AdMobe_Fail_Request_Time);
			assertEquals(50000, BGSet.AdMobe_Success_Request_Time);
		}
		// Waits for Welcome so the start has finished before the copy is compared with the asset.
		AppHost.runUntil("Welcome", () -> AppHost.current.NowViewStatus == BGOnline.Welcome);
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/chartboost.xml"))),
				new String(Files.readAllBytes(new File(folder, "chartboost.xml").toPath())));
		Path saved = new File(folder, "chartboost.xml").toPath();
		// FAIL 40 must come back as 40000, so the value is read as seconds and scaled by 1000.
		Files.write(saved, "<ADSETTINGS>\n  <ID>admob-id</ID>\n  <FAIL>40</FAIL>\n</ADSETTINGS>\n".getBytes()); // indented
		try {
			AppHost.start();
			adSettingsRead();
		} finally {
			// Restores the shipped settings even if the start or the read throws, so later starts
			// in this JVM get them.
			Files.copy(Paths.get("src/main/assets/chartboost.xml"), saved, StandardCopyOption.REPLACE_EXISTING);
		}
		assertEquals("admob-id", BGSet.AdMobe_Id);
		assertEquals(40000, BGSet.AdMobe_Fail_Request_Time);
	}

	@Test
	public void chartboostStartsWithItsIdsAndIsAskedForAnInterstitialAfterAGameOverDialog() throws Exception {
		// Set before start so the Chartboost setup sees them.
		BGSet.ChartBoost_ID = "cb-id";
		BGSet.ChartBoost_Signature = "cb-signature";
		AppHost.startAsGuest();
		AppHost.newGame(R.id.CreateGame_PassAndPlay);
		for (int cell : new int[] { 0, 3, 1, 4, 2 }) { // the first player wins on the bottom row
			AppHost.tap(cell);
			AppHost.submit();
		}
		AppHost.runUntil("game over", () -> AppHost.view(R.id.GameDone_Ok) != null);
		// Counts log lines with this tag before OK, so exactly one more after it means one
		// interstitial request.
		int asked = ShadowLog.getLogsForTag("shouldRequestInterstitial").size();
		AppHost.click(R.id.GameDone_Ok);
		assertEquals(asked + 1, ShadowLog.getLogsForTag("shouldRequestInterstitial").size());
	}

	@Test
	public void theAdMobBannerShowsWhenItsIdIsSetAndAFailureAsksAgainLater() throws Exception {
		BGTicTacToe app = AppHost.start();
		// Waits for the settings read first; done later it would reset AdMobe_Fail_Request_Time to
		// 30000 over the 200 set next.
		adSettingsRead();
		BGSet.AdMobe_Id = "admob-id";
		// 200 ms between retries, so two failures arrive quickly.
		BGSet.AdMobe_Fail_Request_Time = 200;
		AppHost.runUntil("Welcome", () -> app.NowViewStatus == BGOnline.Welcome);
		AppHost.welcomeRow(1);
		AppHost.click(R.id.NewUser_GuestLogin);
		AppHost.runUntil("Main", () -> app.NowViewStatus == BGOnline.Main);
		ViewGroup layout = (ViewGroup) AppHost.view(R.id.Main_GameLayout);
		// The banner is taken as the last child of Main_GameLayout.
		AdView banner = (AdView) layout.getChildAt(layout.getChildCount() - 1);
		int[] failures = { 0 };
		// The proxy counts failures and forwards every call to app.main, so the app still handles
		// each one.
		banner.setAdListener((AdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AdListener.class }, (proxy, method, args) -> {
					failures[0] += method.getName().equals("onFailedToReceiveAd") ? 1 : 0;
					return method.invoke(app.main, args);
				}));
		// Two failures mean the app asked again after the first one failed.
		AppHost.runUntil("two more ad requests", () -> failures[0] >= 2);
		// The banner's backing view stays hidden while no ad has arrived.
		assertEquals(View.GONE, AppHost.view(R.id.Main_Admob_Back).getVisibility());
	}

	@Test
	public void aRegisteredDeviceSendsItsPushTokenAfterSignIn() throws Exception {
		BGTicTacToe app = AppHost.startAsGuest();
		// The first start registers the device with GCM.
		assertTrue(GCMRegistrar.isRegistered(app));
		BGTicTacToe again = AppHost.start();
		// On the second start the token is sent after sign-in and the device is marked registered
		// on the server.
		AppHost.runUntil("push_token_info", () -> GCMRegistrar.isRegisteredOnServer(again) && again.NowViewStatus == BGOnline.Main);
		assertEquals(GCMRegistrar.getRegistrationId(again), BGSet.Gcm_RegId);
	}

	@Test
	public void aRefusedPushTokenUnregistersTheDevice() throws Exception {
		// A real account on the test server, so only the device id is unknown to it.
		int player = AppHost.server().addAccount("push@example.com", "pushy", "secret");
		Application context = RuntimeEnvironment.getApplication();
		AppHost.prefs().edit().putString("AuthKey", AppHost.server.keyOf(player))
				.putInt("Device_Id", 999).commit(); // a device the server does not know
		// Registered locally; the server's refusal must undo this.
		GCMRegistrar.register(context);
		BGTicTacToe app = AppHost.start();
		AppHost.runUntil("unregistered", () -> !GCMRegistrar.isRegistered(context) && app.NowViewStatus == BGOnline.Main);
	}

	private static void back(BGTicTacToe app, int screen) {
		// Presses back, then checks the screen reached.
		AppHost.key(KeyEvent.KEYCODE_BACK);
		assertEquals(screen, app.NowViewStatus);
	}

	/** ChartBoostManager, started with the activity, runs on AsyncTask's serial executor: waits for it. */
	private static void adSettingsRead() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so this countdown runs only after
		// the tasks queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
	}
}

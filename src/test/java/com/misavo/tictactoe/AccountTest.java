/*
 * Drives the real activity under Robolectric against a local game server started through AppHost.
 * The tests cover start-up with saved state, sign-up, sign-in, password reset, account settings
 * and logging out. Each test first seeds server accounts, "Game" preferences or database rows,
 * then starts the app. It types and clicks through AppHost and waits with runUntil for the screen,
 * preference or message it expects. stopServer runs after every test, so the next call to server()
 * starts a fresh server.
 */
package com.misavo.tictactoe;

import static com.misavo.tictactoe.AppHost.click;
import static com.misavo.tictactoe.AppHost.prefs;
import static com.misavo.tictactoe.AppHost.runUntil;
import static com.misavo.tictactoe.AppHost.shown;
import static com.misavo.tictactoe.AppHost.type;
import static com.misavo.tictactoe.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misavo.gamewithpals.BGOnline;
import com.misavo.sql.SQLiteAdapter;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Signing up, in and out, against the game server stand-in, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * This game name is used both to create games on the server and to look up rows in the local
	 * database.
	 */
	private static final String GAME = "tictactoe";

	@After
	public void stopServer() {
		// Without this, the next test's server() call would reuse this server along with the
		// accounts it already holds.
		AppHost.stop();
	}

	// ---- start-up ---------------------------------------------------------------------------

	@Test
	public void aSavedKeyLandsOnMainAndFinishesTheSyncOfStoredGames() throws Exception {
		GameServer server = AppHost.server();
		int ann = server.addAccount("ann@example.com", "ann", "secret");
		server.addAccount("bob@example.com", "bob", "secret");
		// ann's online game against bob, already stored here, with the full list to fetch again
		// (GetAllGame false, as a failed game_create leaves it)
		Peer other = new Peer("OTHER");
		// The game is created from a separate peer signed in as the first account, so it exists on
		// the server before the app starts.
		other.login("ann@example.com", "secret");
		int gameId = other.ask("game_create", "username", "bob", "game", GAME, "game_settings", "").getInt("game_id");
		// An anonymous BGOnline gets the application as its base context in an instance
		// initializer. That lets SQLiteAdapterInit open the database so rows can be written ahead
		// of the activity.
		SQLiteAdapter.SQLiteAdapterInit(new BGOnline() { // the app's database, before the app starts
			{
				attachBaseContext(RuntimeEnvironment.getApplication());
			}
		});
		stored(gameId, 2);
		// The first account's key is saved with GetAllGame false. The app must therefore fetch the
		// whole game list, and the test waits until the flag turns true.
		saved(new Peer("DEVICE-1").device, server.keyOf(ann), false);
		BGTicTacToe app = AppHost.start();
		runUntil("Main", () -> app.NowViewStatus == BGOnline.Main);
		runUntil("sync", () -> prefs().getBoolean("GetAllGame", false));
		// The stored e-mail shows that the saved key was matched to the first account.
		assertEquals("ann@example.com", prefs().getString("E_Mail", ""));
	}

	@Test
	public void aSavedGuestLandsOnMainAndSignsIn() throws Exception {
		AppHost.server();
		// GuestLogin with an empty key is a guest who has no key yet; the test passes once the app
		// has saved one.
		prefs().edit().putBoolean("GuestLogin", true).apply();
		saved(new Peer("DEVICE-1").device, "", true);
		BGTicTacToe app = AppHost.start();
		runUntil("Main", () -> app.NowViewStatus == BGOnline.Main);
		runUntil("guest key", () -> !prefs().getString("AuthKey", "").isEmpty());
	}

	@Test
	public void anInvalidSavedKeySignsOut() throws Exception {
		AppHost.server();
		// The server does not know this key. The app shows the logout message, and once it is
		// closed the app is on Welcome with the key wiped.
		saved(new Peer("DEVICE-1").device, "stale", true);
		BGTicTacToe app = AppHost.start();
		shown(app.getString(R.string.Logout_Message1));
		click(R.id.Invite_Cancel);
		assertEquals(BGOnline.Welcome, app.NowViewStatus);
		assertEquals("", prefs().getString("AuthKey", ""));
	}

	@Test
	public void aDeviceWithAPlayerOffersToSignHimIn() throws Exception {
		GameServer server = AppHost.server();
		// The server links the device id to an account, while the app only has that device id and
		// no key. The app offers to sign that account in, and accepting reaches Main with its name
		// saved.
		server.linkDevice("DEVICE-1", server.addAccount("ann@example.com", "ann", "secret"));
		prefs().edit().putString("Android_Id", "DEVICE-1").apply();
		BGTicTacToe app = AppHost.start();
		shown(app.getString(R.string.ExitAccount_Info, "ann"));
		click(R.id.Invite_Accept);
		runUntil("Main", () -> app.NowViewStatus == BGOnline.Main);
		assertEquals("ann", prefs().getString("Name", ""));
	}

	// ---- New user ---------------------------------------------------------------------------

	@Test
	public void aNewUserSignsUpAndLandsOnMain() throws Exception {
		// Row 1 of Welcome is New user.
		BGTicTacToe app = AppHost.startAt(1);
		type(R.id.NewUser_E_MailEdit, "carol@example.com");
		type(R.id.NewUser_UserNameEdit, "carol");
		type(R.id.NewUser_PassWordsEdit, "secret");
		click(R.id.CreateButton);
		runUntil("Main", () -> app.NowViewStatus == BGOnline.Main);
		// A new account has no games, but GetAllGame must still be set after sign-up.
		assertTrue(prefs().getBoolean("GetAllGame", false));
		assertEquals("carol", prefs().getString("Name", ""));
	}

	@Test
	public void signUpShowsEachRefusalAndFocusesItsField() throws Exception {
		// An existing account lets the cases with a taken name and a taken e-mail be refused.
		AppHost.server().addAccount("ann@example.com", "ann", "secret");
		BGTicTacToe app = AppHost.startAt(1);
		type(R.id.NewUser_E_MailEdit, "carol@example.com");
		// Only the e-mail is filled in, so the missing user name is refused first and its field
		// gets the focus.
		click(R.id.CreateButton);
		refused(R.string.NewUser_Message1, R.id.NewUser_UserNameEdit);
		// Each row holds the e-mail, user name and password typed in. By index it matches a
		// message and the field that should get the focus.
		String[][] cases = { { "carol", "carol", "secret" }, { "carol@example.com", "ann", "secret" },
				{ "carol@example.com", "carol", "abc" }, { "ann@example.com", "carol", "secret" } };
		int[] messages = { R.string.NewUser_Message2, R.string.NewUser_Message4, R.string.NewUser_Message6,
				R.string.NewUser_Message3 }; // 6, 8, 10, 9
		int[] fields = { R.id.NewUser_E_MailEdit, R.id.NewUser_UserNameEdit, R.id.NewUser_PassWordsEdit,
				R.id.NewUser_E_MailEdit };
		for (int i = 0; i < cases.length; i++) {
			type(R.id.NewUser_E_MailEdit, cases[i][0]);
			type(R.id.NewUser_UserNameEdit, cases[i][1]);
			type(R.id.NewUser_PassWordsEdit, cases[i][2]);
			click(R.id.CreateButton);
			refused(messages[i], fields[i]);
		}
		// None of the refusals leaves the Register screen.
		assertEquals(BGOnline.Register, app.NowViewStatus);
	}

	@Test
	public void aGuestSignsInFromNewUser() throws Exception {
		BGTicTacToe app = AppHost.startAsGuest();
		runUntil("guest key", () -> !prefs().getString("AuthKey", "").isEmpty());
		runUntil("sync", () -> prefs().getBoolean("GetAllGame", false));
		assertEquals(BGOnline.Main, app.NowViewStatus);
	}

	// ---- Existing user ----------------------------------------------------------------------

	@Test
	public void anExistingUserSignsInAndGetsHisGames() throws Exception {
		GameServer server = AppHost.server();
		server.addAccount("ann@example.com", "ann", "secret");
		server.addAccount("bob@example.com", "bob", "secret");
		Peer other = new Peer("OTHER");
		other.login("ann@example.com", "secret");
		int gameId = other.ask("game_create", "username", "bob", "game", GAME, "game_settings", "").getInt("game_id");
		// Row 2 of Welcome is Existing user.
		BGTicTacToe app = AppHost.startAt(2);
		AppHost.signInAs("ann");
		// The game created from the other peer is now stored locally as an online game, type 2.
		assertEquals(1, SQLiteAdapter.SelectGameList_HavaGame(gameId, GAME, 2));
		assertTrue(prefs().getBoolean("GetAllGame", false));
		shown("TicTacToe with bob");
	}

	@Test
	public void signInChecksItsFieldsAndRefusesAWrongPassword() throws Exception {
		AppHost.server().addAccount("ann@example.com", "ann", "secret");
		BGTicTacToe app = AppHost.startAt(2);
		// With both fields empty the e-mail is refused first, then the password, then a wrong
		// password. Field 0 skips the focus check.
		click(R.id.ExitLogin_LoginButton);
		refused(R.string.Login_Message2, 0);
		type(R.id.ExitLogin_E_MailEdit, "ann@example.com");
		click(R.id.ExitLogin_LoginButton);
		refused(R.string.Login_Message3, 0);
		type(R.id.ExitLogin_PassWordsEdit, "wrong");
		click(R.id.ExitLogin_LoginButton);
		refused(R.string.Login_Message, 0);
		assertEquals(BGOnline.Login, app.NowViewStatus);
	}

	@Test
	public void aForgottenPasswordIsMailed() throws Exception {
		GameServer server = AppHost.server();
		server.addAccount("ann@example.com", "ann", "secret");
		BGTicTacToe app = AppHost.startAt(2);
		click(R.id.ExitLogin_FogotPassWordButton);
		click(R.id.LosePassWords_Reset);
		// An empty e-mail is refused, and then an address with no account is refused with a
		// different message.
		refused(R.string.Login_Message2, 0);
		type(R.id.LosePassWords_E_MailEdit, "nobody@example.com");
		click(R.id.LosePassWords_Reset);
		refused(R.string.CreateGame_Message1, 0);
		type(R.id.LosePassWords_E_MailEdit, "ann@example.com");
		click(R.id.LosePassWords_Reset);
		shown(app.getString(R.string.FogotPassWords_Message1, "ann@example.com"));
		// The server records each address it mailed a password to, so exactly one mail went out,
		// to the right account.
		assertEquals(java.util.Arrays.asList("ann@example.com"), server.passwordMails());
	}

	// ---- Account settings, log out ----------------------------------------------------------

	@Test
	public void accountSettingsCheckTheFieldsAndShowTheServerReplies() throws Exception {
		AppHost.server().addAccount("ann@example.com", "ann", "secret");
		BGTicTacToe app = AppHost.startAsGuest();
		runUntil("guest key", () -> !prefs().getString("AuthKey", "").isEmpty());
		accountSettings();
		click(R.id.Account_Settings_Save); // nothing changed: nothing sent
		// Runs the looper for 300 ms so that any reply would have had time to open a dialog.
		AppHost.run(300);
		assertTrue(AppHost.dialog() == null);
		int pass = R.id.Account_Settings_NewPassWordsEdit;
		// Each row holds the e-mail, user name, new password, and the value typed in the
		// OldPassWords field. It also holds the expected message and the field that should get the
		// focus, where 0 means no check.
		Object[][] cases = { // BGAccount's checks and the server's codes, each moving the focus
				{ "", "gina", "", "", R.string.Login_Message2, 0 },
				{ "gina@example.com", "", "", "", R.string.Login_Message4, 0 },
				{ "gina@example.com", "gina", "", "", R.string.Accout_Message9, pass }, // 27
				{ "gina@example.com", "gina", "abcd", "", R.string.Accout_Message8, R.id.Account_Settings_OldPassWordsEdit },
				{ "gina@example.com", "gina", "", "abcd", R.string.Login_Message3, pass },
				{ "gina@example.com", "ann", "abcd", "abcd", R.string.Accout_Message6, R.id.Account_Settings_UserNameEdit }, // 8
				{ "gina@example.com", "gina", "abcd", "abce", R.string.Accout_Message2, pass },
				{ "gina@example.com", "gina", "", "", R.string.Accout_Message9, pass }, // the change refused above is still sent
				{ "ann@example.com", "gina", "abcd", "abcd", R.string.Accout_Message5, R.id.Account_Settings_E_MailEdit }, // 9
				{ "gina@example.com", "gina", "abc", "abc", R.string.Accout_Message3, pass } };
		for (int i = 0; i < cases.length; i++) {
			account((String) cases[i][0], (String) cases[i][1], (String) cases[i][2], (String) cases[i][3]);
			refused((Integer) cases[i][4], (Integer) cases[i][5]);
		}
		// Valid values finally go through. The test expects the success message, a return to
		// Settings, the new name stored, and a fresh login with the new e-mail and password that
		// returns 0.
		account("gina@example.com", "gina", "abcd", "abcd");
		shown(app.getString(R.string.Accout_Message1));
		click(R.id.Invite_Cancel);
		assertEquals(BGOnline.Settings, app.NowViewStatus);
		assertEquals("gina", prefs().getString("Name", ""));
		assertEquals(0, new Peer("OTHER").login("gina@example.com", "abcd"));
	}

	@Test
	public void logOutKeepsOrDeletesTheLocalGames() throws Exception {
		BGTicTacToe app = signedIn();
		// The test stores one pass-and-play row (type 0) and one online row (type 2).
		stored(1, 0);
		stored(7, 2);
		accountSettings();
		click(R.id.Account_Settings_Logout);
		click(R.id.logout_dialog_check); // keep the local games
		click(R.id.logout_dialog_yes);
		runUntil("Welcome", () -> app.NowViewStatus == BGOnline.Welcome);
		assertEquals("", prefs().getString("AuthKey", ""));
		assertEquals(1, SQLiteAdapter.SelectGameList_HavaGame(1, GAME, 0));
		// With the box ticked, the pass-and-play row stays and the online row is deleted.
		assertEquals(0, SQLiteAdapter.SelectGameList_HavaGame(7, GAME, 2));

		// Signs in again from Welcome's Existing user row, then logs out a second time.
		AppHost.welcomeRow(2);
		AppHost.signInAs("ann");
		accountSettings();
		click(R.id.Account_Settings_Logout);
		click(R.id.logout_dialog_yes); // the box stays ticked: delete them all
		runUntil("Welcome", () -> app.NowViewStatus == BGOnline.Welcome);
		assertEquals(0, SQLiteAdapter.SelectGameList_HavaGame(1, GAME, 0));
	}

	@Test
	public void signingInElsewhereForcesALogout() throws Exception {
		BGTicTacToe app = signedIn();
		// When the same account signs in on another peer, the app must show the logout message and
		// clear its key.
		new Peer("OTHER").login("ann@example.com", "secret");
		shown(app.getString(R.string.Logout_Message1));
		click(R.id.Invite_Cancel);
		assertEquals(BGOnline.Welcome, app.NowViewStatus);
		assertEquals("", prefs().getString("AuthKey", ""));
	}

	// ---- helpers ----------------------------------------------------------------------------

	/** A game row as the app keeps it: type 0 pass and play, 2 online against bob. */
	private static void stored(int gameId, int type) {
		// The row's opponent is the second account. One argument is 2 for online rows and -2
		// otherwise, and everything else is fixed.
		SQLiteAdapter.InsertGameInfo(gameId, GAME, "", 1, 2, 2, 2, "", type, "01-01 10:00:00", "01-01 10:00:00",
				0, 0, type == 2 ? 2 : -2, "bob", 1, "0", false, 0, "", 0);
	}

	/** What the app saves once signed in on the device registered under DEVICE-1. */
	private static void saved(int deviceId, String key, boolean gotAllGames) {
		// The device number comes from a Peer made with the same id, so the saved id and number
		// agree.
		prefs().edit().putString("Android_Id", "DEVICE-1").putInt("Device_Id", deviceId)
				.putString("AuthKey", key).putBoolean("GetAllGame", gotAllGames).apply();
	}

	/** Started with ann's saved key, on Main. */
	private static BGTicTacToe signedIn() throws Exception {
		GameServer server = AppHost.server();
		int ann = server.addAccount("ann@example.com", "ann", "secret");
		saved(new Peer("DEVICE-1").device, server.keyOf(ann), true);
		BGTicTacToe app = AppHost.start();
		runUntil("Main", () -> app.NowViewStatus == BGOnline.Main);
		// Reaching Main alone does not prove the account was loaded, so the test also waits for
		// its e-mail to be stored.
		runUntil("signed in", () -> prefs().getString("E_Mail", "").equals("ann@example.com"));
		return app;
	}

	/** From Main through Settings to the account settings. */
	private static void accountSettings() {
		click(R.id.Main_Image_Settings);
		click(R.id.Settings_Account);
	}

	private static void account(String email, String name, String password, String retype) {
		type(R.id.Account_Settings_E_MailEdit, email);
		type(R.id.Account_Settings_UserNameEdit, name);
		type(R.id.Account_Settings_NewPassWordsEdit, password);
		// The fourth value goes into the OldPassWords field. The cases use it as the repeat of the
		// new password.
		type(R.id.Account_Settings_OldPassWordsEdit, retype);
		click(R.id.Account_Settings_Save);
	}

	/** The message shows, then is closed; the field (unless 0) has the focus. */
	private static void refused(int message, int field) {
		// AppHost.current is the running activity, and it resolves the message text.
		shown(AppHost.current.getString(message));
		click(R.id.Invite_Cancel);
		// The focus is checked only after the message is closed, so the test sees the field that
		// the refusal moved the focus to.
		if (field != 0)
			assertTrue(AppHost.current.getString(message), view(field).isFocused());
	}
}

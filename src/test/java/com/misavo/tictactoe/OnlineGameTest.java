/*
 * Drives the app (BGTicTacToe under Robolectric) through online play against Peer clients that
 * talk to the game server AppHost runs. The tests cover invitations by user name, e-mail and
 * random match, moves both ways, draw offers, resigning, removal, chat and notifications. Each
 * test signs alice in with signIn or login, lets a Peer act, and then waits with AppHost.runUntil,
 * because the app reacts to the server asynchronously; Peer.await also keeps the app running while
 * it waits for a reply. Results are read from screen texts, NowViewStatus, board cells and the
 * SQLite rows that SQLiteAdapter returns.
 */
package com.misavo.tictactoe;

import static com.misavo.tictactoe.AppHost.cell;
import static com.misavo.tictactoe.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavo.gamewithpals.BGOnline;
import com.misavo.sql.SQLiteAdapter;
import com.misavo.tictactoe.base.BGTicTacToeBoardLayout;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Online play against a second, scripted player (Peer) through the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {
	/**
	 * T is the game name sent in every server request and SQLiteAdapter query; WITH_BOB is the
	 * name text of alice's Main rows against bob, which openGame searches for and the row count in
	 * beingInvitedAcceptOrRefuse counts.
	 */
	static final String T = "tictactoe", WITH_BOB = "TicTacToe with bob";

	@After
	public void stopServer() {
		// Runs after every test, passed or failed, so a test that stops early still ends what
		// AppHost started.
		AppHost.stop();
	}

	@Test
	public void inviteByUserNameOrEmail() throws Exception {
		Peer bob = Peer.signedUp("bob");
		BGTicTacToe app = signIn("alice");
		// An unknown user name is answered by CreateGame_Message1 followed by the game name and a
		// full stop. The dialog is cancelled before the next invite, and invite then skips the
		// settings button because the app is still on CreateGame.
		invite(app, R.id.CreateGame_UserName, "nobody");
		shown(app.getString(R.string.CreateGame_Message1) + " " + T + ".");
		AppHost.click(R.id.Invite_Cancel);
		// Inviting alice's own e-mail gives CreateGame_Message4 instead of a game.
		invite(app, R.id.CreateGame_Email, "alice@example.com");
		shown(app.getString(R.string.CreateGame_Message4));
		AppHost.click(R.id.Invite_Cancel);
		invite(app, R.id.CreateGame_Email, "bob@example.com");
		AppHost.runUntil("board", () -> app.NowViewStatus == BGOnline.Game && app.mc.game != null);
		assertEquals("bob", app.mc.game.Player2Name);
		int game = app.mc.game.Game_ID;
		// alice makes the first move before bob's side is checked. await keeps every line that
		// arrived earlier, so it does not matter whether the invitation reached bob before or
		// after the move.
		move(app, 4);
		assertEquals(game, bob.await("invite_you_received").getInt("game_id"));
		AppHost.runUntil("move saved", () -> SQLiteAdapter.SelectGame_MaxStep(game, T, 2) == 1);
		// Step 1 of the saved game holds "4", the cell alice tapped.
		assertEquals("4", SQLiteAdapter.SelectGame_LastStep(game, T, 2, 1));
	}

	@Test
	public void beingInvitedAcceptOrRefuse() throws Exception {
		Peer bob = Peer.signedUp("bob");
		BGTicTacToe app = signIn("alice");
		// Peer.invite creates the game and makes bob's first move "0" in one go, so alice sees a
		// row named WITH_BOB.
		int first = bob.invite("alice", "0");
		openGame(app, WITH_BOB);
		String invited = "bob " + app.getString(R.string.Game_Message1) + " " + app.getString(R.string.app_name);
		shown(invited);
		AppHost.click(R.id.Invite_Accept);
		assertTrue(bob.await("invite_reply").getBoolean("accepted"));
		// The accepted game keeps status 0, while the refused second game below gets status 1 and
		// the end "denied".
		assertEquals(0, SQLiteAdapter.SelectGameList_GameStatus(first, T, 2));
		AppHost.key(KeyEvent.KEYCODE_BACK);
		int second = bob.invite("alice", "4");
		// Both games now have a row with the same name, so the wait counts two WITH_BOB texts
		// before openGame picks the top one.
		AppHost.runUntil("second row", () -> Collections.frequency(AppHost.textsShown(), WITH_BOB) == 2);
		openGame(app, WITH_BOB); // the newest row comes first
		shown(invited);
		AppHost.click(R.id.Invite_Cancel);
		assertFalse(bob.await("invite_reply").getBoolean("accepted"));
		assertEquals(1, SQLiteAdapter.SelectGameList_GameStatus(second, T, 2));
		assertEquals("denied", SQLiteAdapter.SelectGameList_GameEnd(second, T, 2));
	}

	@Test
	public void theInviterIsToldOfARefusal() throws Exception {
		Peer bob = Peer.signedUp("bob");
		BGTicTacToe app = signIn("alice");
		invite(app, R.id.CreateGame_UserName, "bob");
		AppHost.runUntil("board", () -> app.NowViewStatus == BGOnline.Game && app.mc.game != null);
		int open = app.mc.game.Game_ID;
		// alice moves first, and only then does bob refuse, using the game id taken from his
		// invite_you_received.
		move(app, 4);
		bob.answer(bob.await("invite_you_received").getInt("game_id"), false);
		String refused = app.getString(R.string.Game_Message2) + " bob";
		shown(refused);
		AppHost.click(R.id.Invite_Cancel);
		assertEquals("denied", SQLiteAdapter.SelectGameList_GameEnd(open, T, 2));
		// The second refusal comes while alice is back on Main, so it is only shown when she opens
		// that game's row again.
		AppHost.key(KeyEvent.KEYCODE_BACK);
		invite(app, R.id.CreateGame_UserName, "bob");
		AppHost.runUntil("board", () -> app.mc.game != null && app.mc.game.Game_ID != open);
		move(app, 4);
		AppHost.key(KeyEvent.KEYCODE_BACK);
		bob.answer(bob.await("invite_you_received").getInt("game_id"), false);
		// the row leaves "their move" for "your move": opening it tells why
		AppHost.runUntil("row moved", () -> !AppHost.textsShown().contains(app.getString(R.string.TheirMove)));
		openGame(app, WITH_BOB);
		shown(refused);
	}

	@Test
	public void randomGame() throws Exception {
		Peer bob = Peer.signedUp("bob");
		BGTicTacToe app = signIn("alice");
		// The first random request leaves alice waiting; asking again while she waits gives
		// CreateGame_Message2, which is cancelled.
		AppHost.newGame(R.id.CreateGame_Random);
		shown("Looking for a random opponent…");
		AppHost.newGame(R.id.CreateGame_Random);
		shown(app.getString(R.string.CreateGame_Message2));
		AppHost.click(R.id.Invite_Cancel);
		AppHost.key(KeyEvent.KEYCODE_BACK);
		// bob's game_random is matched with the waiting alice, whose app then offers the game as
		// Main_Message1 followed by bob's name.
		int game = bob.ask("game_random", "game", T, "game_settings", "false").getInt("game_id");
		shown(app.getString(R.string.Main_Message1) + " bob");
		AppHost.click(R.id.Invite_Accept);
		AppHost.runUntil("board", () -> app.NowViewStatus == BGOnline.Game && app.mc.game != null);
		move(app, 4); // the one who waited moves first
		assertEquals(game, bob.await("game_move_received").getInt("game_id"));
		AppHost.key(KeyEvent.KEYCODE_BACK);
		// This time bob waits first, and alice's random request joins his game, which the wait
		// checks by its id. bob then moves at index 1 into cell 4.
		int second = bob.ask("game_random", "game", T, "game_settings", "false").getInt("game_id");
		AppHost.newGame(R.id.CreateGame_Random);
		AppHost.runUntil("joined", () -> app.mc.game != null && app.mc.game.Game_ID == second);
		bob.move(second, 1, "4");
		AppHost.runUntil("bob's move", () -> cell(4) != 0);
	}

	@Test
	public void aRandomGameAgainstTheComputerPlaysAtItsLevel() throws Exception {
		BGTicTacToe app = signIn("alice");
		AppHost.newGame(R.id.CreateGame_Random);
		shown("Looking for a random opponent…");
		// The game id is taken from column 0 of the first row of the game list cursor, after the
		// random request has made that row.
		android.database.Cursor games = SQLiteAdapter.GetGameListCursor();
		games.moveToFirst();
		int game = games.getInt(0);
		games.close();
		// the server matched the waiting player with a computer of its level 2 (of 1 to 3)
		app.onCommand(new JSONObject().put("for", "game_and_player_info").put("repo", 0).put("custom", "accepted_invite")
				.put("game_info", new JSONObject().put("game_id", game).put("game", T).put("my_pos", 1).put("game_end", "")
						.put("game_settings", "false").put("create_time", 0).put("game_status", "playing"))
				.put("player_info", new JSONObject().put("player_id", 99).put("username", "Computer").put("computer", true)
						.put("computer_level", 2).put("photo_type", "normal").put("photo_value", "0")).toString());
		// The view can be null before the dialog exists, so the check for null comes before
		// isShown.
		AppHost.runUntil("match found", () -> AppHost.view(R.id.Invite_Accept) != null && AppHost.view(R.id.Invite_Accept).isShown());
		AppHost.click(R.id.Invite_Accept);
		AppHost.runUntil("board", () -> app.NowViewStatus == BGOnline.Game && app.mc.game != null);
		assertEquals("level 2 plays as Normal", 5, app.mc.game.GameComputer_Level);
		move(app, 4);
		// The test ends only once Computer_Date is set and no thread has a BGComputerAsHumanThread
		// frame on its stack, so AppHost.stop does not run while the computer's thread is still
		// working.
		AppHost.runUntil("the computer's move sent and its thread ended", () -> !app.mc.game.Computer_Date.isEmpty()
				&& Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
						.anyMatch(frame -> frame.getClassName().endsWith("BGComputerAsHumanThread"))));
	}

	@Test
	public void movesBothWays() throws Exception {
		Peer bob = Peer.signedUp("bob");
		BGTicTacToe app = signIn("alice");
		// bob holds cell 4 as step 1. Then alice plays 0 (step 2), bob 8 (index 3), alice 1, bob 7
		// (index 5), and alice's 2 completes the bottom row 0-1-2, which is her win.
		int game = acceptedGame(app, bob, "4");
		move(app, 0);
		assertEquals("0", bob.await("game_move_received").getString("move_desc"));
		AppHost.runUntil("saved", () -> SQLiteAdapter.SelectGame_MaxStep(game, T, 2) == 2);
		bob.move(game, 3, "8");
		AppHost.runUntil("shown on the board", () -> cell(8) != 0);
		move(app, 1);
		bob.await("game_move_received");
		// bob's move at index 5 arrives while alice is on Main; the wait ends when her row no
		// longer shows TheirMove, and the move is saved as step 5.
		AppHost.key(KeyEvent.KEYCODE_BACK);
		shown(app.getString(R.string.TheirMove));
		bob.move(game, 5, "7");
		AppHost.runUntil("row refreshed", () -> !AppHost.textsShown().contains(app.getString(R.string.TheirMove)));
		assertEquals("7", SQLiteAdapter.SelectGame_LastStep(game, T, 2, 5));
		openGame(app, WITH_BOB);
		move(app, 2);
		shown("alice " + app.getString(R.string.win));
		JSONObject last = bob.await("game_move_received");
		assertTrue(last.getBoolean("move_end"));
		assertEquals("win", last.getString("move_how_end"));
	}

	@Test
	public void resumeSyncsTheMovesMadeElsewhere() throws Exception {
		Peer bob = Peer.signedUp("bob");
		Peer elsewhere = Peer.signedUp("alice"); // alice on another device
		int game = elsewhere.invite("bob", "4");
		bob.answer(game, true);
		bob.move(game, 2, "0");
		elsewhere.move(game, 3, "8");
		// login rather than signIn, because the second Peer has already registered alice on the
		// server.
		BGTicTacToe app = login("alice");
		openGame(app, WITH_BOB);
		// Opening the game fetches the three steps made while the app was away: 4 and 8 by alice
		// elsewhere, and 0 by bob.
		AppHost.runUntil("synced", () -> SQLiteAdapter.SelectGame_MaxStep(game, T, 2) == 3 && cell(8) != 0);
		assertTrue(cell(4) != 0 && cell(0) != 0);
		assertEquals(0, SQLiteAdapter.SelectGameList_MustSynchronization(game, T, 2));
		bob.move(game, 4, "2");
		AppHost.runUntil("bob's move", () -> cell(2) != 0);
		app.onCommand("{\"for\":\"game_move\",\"repo\":20}"); // the server says: already submitted
		// A game_move reply with repo 20 shows Net_TimeOut. Cancelling it goes back to Main and
		// sets MustSynchronization to 1, and opening the game again syncs it back to 0 before
		// alice's move becomes step 5.
		shown(app.getString(R.string.Net_TimeOut));
		AppHost.click(R.id.Invite_Cancel);
		assertEquals(BGOnline.Main, app.NowViewStatus);
		assertEquals(1, SQLiteAdapter.SelectGameList_MustSynchronization(game, T, 2));
		openGame(app, WITH_BOB);
		AppHost.runUntil("synced", () -> SQLiteAdapter.SelectGameList_MustSynchronization(game, T, 2) == 0);
		move(app, 1);
		AppHost.runUntil("saved", () -> SQLiteAdapter.SelectGame_MaxStep(game, T, 2) == 5);
	}

	@Test
	public void aMoveInAGameTheOtherRemovedGets19() throws Exception {
		Peer bob = Peer.signedUp("bob");
		BGTicTacToe app = signIn("alice");
		int game = acceptedGame(app, bob, "4");
		// bob removes the game on the server. alice's next move is then answered with Delet_Game,
		// and after the dialog her local row and its Main entry are gone.
		bob.ask("game_remove", "game_id", game, "game", T);
		move(app, 0);
		shown(app.getString(R.string.Delet_Game));
		AppHost.click(R.id.Invite_Cancel);
		assertEquals(BGOnline.Main, app.NowViewStatus);
		assertEquals(0, SQLiteAdapter.SelectGameList_HavaGame(game, T, 2));
		assertFalse(AppHost.textsShown().contains(WITH_BOB));
		// The second game is removed after its row exists locally, so the late invite_you_received
		// below finds a game the server no longer has.
		int other = bob.invite("alice", "4");
		AppHost.runUntil("row", () -> SQLiteAdapter.SelectGameList_HavaGame(other, T, 2) > 0);
		bob.ask("game_remove", "game_id", other, "game", T);
		app.onCommand("{\"for\":\"invite_you_received\",\"repo\":0,\"game_id\":" + other + ",\"game\":\"" + T + "\"}"); // told again, late
		shown(app.getString(R.string.Delet_Game)); // game_and_player_info: 19
		AppHost.click(R.id.Invite_Cancel);
		assertEquals(0, SQLiteAdapter.SelectGameList_HavaGame(other, T, 2));
	}

	@Test
	public void drawOffers() throws Exception {
		Peer bob = Peer.signedUp("bob");
		BGTicTacToe app = signIn("alice");
		int game = acceptedGame(app, bob, "4");
		// A draw offer travels as a move with desc EndGame_draw, and a refusal as
		// EndGame_refused_draw, in both directions.
		endButton(app, R.id.GameEnd_OfferDraw);
		assertEquals("EndGame_draw", bob.await("game_move_received").getString("move_desc"));
		bob.move(game, 3, "EndGame_refused_draw");
		shown("bob " + app.getString(R.string.Game_Message4));
		AppHost.click(R.id.Invite_Cancel);
		move(app, 0);
		bob.await("game_move_received");
		bob.move(game, 5, "EndGame_draw");
		String offer = "bob " + app.getString(R.string.Game_Message3);
		shown(offer);
		// Cancelling bob's offer sends the refusal to him as alice's move.
		AppHost.click(R.id.Invite_Cancel);
		assertEquals("EndGame_refused_draw", bob.await("game_move_received").getString("move_desc"));
		bob.move(game, 7, "EndGame_draw");
		AppHost.runUntil("offer", () -> AppHost.textsShown().contains(offer) && AppHost.view(R.id.Invite_Accept).isShown());
		// Accepting the second offer ends the game in a tie on screen, on bob's side and in the
		// database.
		AppHost.click(R.id.Invite_Accept);
		shown(app.getString(R.string.tie));
		assertEquals("draw", bob.await("game_move_received").getString("move_how_end"));
		assertEquals("draw", SQLiteAdapter.SelectGameList_GameEnd(game, T, 2));
	}

	@Test
	public void resignKnowEndAndRemove() throws Exception {
		Peer bob = Peer.signedUp("bob");
		BGTicTacToe app = signIn("alice");
		int game = acceptedGame(app, bob, "4");
		endButton(app, R.id.GameEnd_Resign);
		// Resigning asks for confirmation with SureResign before anything is sent.
		shown(app.getString(R.string.SureResign));
		AppHost.click(R.id.Invite_Accept);
		shown("bob " + app.getString(R.string.win));
		assertEquals("EndGame_resign", bob.await("game_move_received").getString("move_desc"));
		AppHost.click(R.id.GameDone_Ok);
		AppHost.key(KeyEvent.KEYCODE_BACK);
		shown("bob " + app.getString(R.string.win));
		// Main_Item_End on the finished row removes the game locally, which the wait checks in the
		// database.
		AppHost.click(R.id.Main_Item_End);
		AppHost.runUntil("removed", () -> SQLiteAdapter.SelectGameList_HavaGame(game, T, 2) == 0);
		int second = acceptedGame(app, bob, "4");
		move(app, 0);
		AppHost.key(KeyEvent.KEYCODE_BACK);
		// bob resigns while alice is on Main, so her row shows SeeTheEnd until she opens the game.
		bob.move(second, 3, "EndGame_resign");
		shown(app.getString(R.string.SeeTheEnd));
		openGame(app, WITH_BOB);
		shown("bob " + app.getString(R.string.Resign)); // told through game_know_end
		AppHost.click(R.id.GameDone_Ok);
		AppHost.key(KeyEvent.KEYCODE_BACK);
		shown("alice " + app.getString(R.string.win));
	}

	@Test
	public void chatBothWaysWithBadgeToastAndHistory() throws Exception {
		Peer bob = Peer.signedUp("bob");
		BGTicTacToe app = signIn("alice");
		int game = acceptedGame(app, bob, "4");
		move(app, 0);
		openChat(app);
		AppHost.type(R.id.MessageText, "hi bob");
		AppHost.click(R.id.MessageButton);
		assertEquals("hi bob", bob.await("game_chat_received").getString("message"));
		shown("hi bob");
		AppHost.key(KeyEvent.KEYCODE_BACK);
		bob.send("game_chat", "game_id", game, "game", T, "message", "hello alice");
		// bob's message arrives while alice is on the board. The badge shows 1, the database
		// counts 1 unread, and a toast shows the text; opening the chat resets the count to 0.
		AppHost.runUntil("badge", () -> AppHost.view(R.id.Game_Chat_Index).isShown());
		assertEquals("1", ((TextView) AppHost.view(R.id.Game_Chat_Index)).getText().toString());
		assertEquals(1, SQLiteAdapter.SelectGameList_UnreadChat(game, T, 2));
		assertEquals("hello alice", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.chat_toast_text)).getText().toString());
		openChat(app); // the history comes from the database
		assertTrue(AppHost.textsShown().containsAll(java.util.Arrays.asList("hi bob", "hello alice")));
		assertEquals(0, SQLiteAdapter.SelectGameList_UnreadChat(game, T, 2));
		// Each character picks the sender of message i: A is alice typing, B is bob sending. The
		// mix gives rows of both sides, so rows reused while scrolling back are checked against
		// their sender.
		String senders = "AABABBBAABAB";
		for (int i = 0; i < senders.length(); i++) {
			if (senders.charAt(i) == 'A') {
				AppHost.type(R.id.MessageText, "mine " + i);
				AppHost.click(R.id.MessageButton);
				bob.await("game_chat_received");
			} else {
				bob.send("game_chat", "game_id", game, "game", T, "message", "his " + i);
				shown("his " + i);
			}
		}
		ListView talk = (ListView) AppHost.view(R.id.list);
		for (int step = 0; step < 30; step++) { // scrolled up: rows are recycled, each keeps its sender's side
			talk.scrollListBy(-50);
			AppHost.run(20);
			for (int i = 0; i < talk.getChildCount(); i++) {
				android.widget.LinearLayout row = (android.widget.LinearLayout) talk.getChildAt(i);
				String name = ((TextView) row.findViewById(R.id.messagedetail_row_name)).getText().toString();
				// alice's rows must lean left and bob's right; the mask keeps only the horizontal
				// part of the row's gravity.
				assertEquals(name, name.startsWith("alice") ? android.view.Gravity.LEFT : android.view.Gravity.RIGHT,
						row.getGravity() & android.view.Gravity.HORIZONTAL_GRAVITY_MASK);
			}
		}
		bob.move(game, 3, "EndGame_resign");
		shown("bob " + app.getString(R.string.Resign));
		AppHost.type(R.id.MessageText, "gg");
		AppHost.click(R.id.MessageButton); // 26: the game is over
		shown("This game is not being played: the message was not sent.");
		// The refusal appears in the chat as a message from the System sender.
		assertTrue(AppHost.textsShown().contains(app.getString(R.string.System) + " "));
		AppHost.key(KeyEvent.KEYCODE_BACK);
		AppHost.key(KeyEvent.KEYCODE_BACK);
		shown("alice " + app.getString(R.string.win));
		AppHost.click(R.id.Main_Item_End);
		AppHost.runUntil("removed", () -> SQLiteAdapter.SelectGameList_HavaGame(game, T, 2) == 0);
		// After the game is removed, no chat row with its Game_GameID may be left.
		android.database.Cursor chats = SQLiteAdapter.GetChatCursor();
		int left = 0;
		while (chats.moveToNext())
			left += chats.getInt(chats.getColumnIndex("Game_GameID")) == game ? 1 : 0;
		chats.close();
		assertEquals("the game's chats go with it", 0, left);
	}

	@Test
	public void notificationsWhileHidden() throws Exception {
		Peer bob = Peer.signedUp("bob");
		BGTicTacToe app = signIn("alice");
		int game = acceptedGame(app, bob, "4");
		move(app, 0);
		AppHost.key(KeyEvent.KEYCODE_BACK);
		// callActivityOnStop hides the activity, so bob's move, chat and invite are each reported
		// by a notification; callActivityOnResume clears them all.
		android.app.Instrumentation host = new android.app.Instrumentation();
		host.callActivityOnStop(app);
		bob.move(game, 3, "8");
		notified(app, 1, app.getString(R.string.Notification_MoveRecived) + " bob");
		bob.send("game_chat", "game_id", game, "game", T, "message", "hello");
		notified(app, 2, app.getString(R.string.Notification_Chat) + " bob");
		bob.invite("alice", "4");
		notified(app, 3, "bob " + app.getString(R.string.Notification_InvitedRecived) + " " + app.getString(R.string.app_name));
		host.callActivityOnResume(app);
		assertEquals(0, notifications(app).size());
	}

	// ---- helpers ----

	private static List<android.app.Notification> notifications(BGTicTacToe app) {
		// Robolectric's shadow of the NotificationManager returns the notifications that are still
		// posted.
		return org.robolectric.Shadows.shadowOf((android.app.NotificationManager) app
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The n-th notification posted, with that text (the app posts one Notification object anew). */
	private static void notified(BGTicTacToe app, int n, String text) {
		AppHost.runUntil(text, () -> notifications(app).size() == n && text.equals(String.valueOf(
				notifications(app).get(n - 1).extras.getCharSequence(android.app.Notification.EXTRA_TEXT))));
	}

	private static void openChat(BGTicTacToe app) {
		// The chat button is clicked only after the board layout reports init_over.
		AppHost.runUntil("board", () -> ((BGTicTacToeBoardLayout) app.mc.boardLayout).init_over);
		AppHost.click(R.id.Game_Button_Chat);
		assertEquals(BGOnline.Chatting, app.NowViewStatus);
	}

	/** The End button on the board, then that choice in its dialog. */
	private static void endButton(BGTicTacToe app, int choice) {
		AppHost.runUntil("End button", () -> ((BGTicTacToeBoardLayout) app.mc.boardLayout).init_over
				&& AppHost.view(R.id.Game_Button_End).isShown());
		AppHost.click(R.id.Game_Button_End);
		AppHost.click(choice);
	}

	/** bob invites alice and moves first; alice opens the game and accepts: her move. */
	private static int acceptedGame(BGTicTacToe app, Peer bob, String cell) throws Exception {
		int game = bob.invite("alice", cell);
		AppHost.runUntil("row", () -> SQLiteAdapter.SelectGameList_HavaGame(game, T, 2) > 0);
		openGame(app, WITH_BOB);
		AppHost.click(R.id.Invite_Accept);
		bob.await("invite_reply");
		return game;
	}

	/** Opens the game whose row on Main shows that text (the first from the top). */
	private static void openGame(BGTicTacToe app, String text) {
		ListView list = (ListView) app.findViewById(R.id.Main_ListView);
		AppHost.runUntil("row " + text, () -> row(list, text) != null);
		View row = row(list, text), head = row.findViewById(R.id.Main_Item_Edit_Back);
		if (head != null && head.hasOnClickListeners())
			head.performClick(); // a section's first row handles its own clicks
		else
			list.performItemClick(row, list.getPositionForView(row), 0);
		AppHost.runUntil("board", () -> app.NowViewStatus == BGOnline.Game && app.mc.game != null);
	}

	/**
	 * Only rows laid out as children of the list are searched, so a row scrolled out of view gives
	 * null, and the first match from the top wins.
	 */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View name = list.getChildAt(i).findViewById(R.id.Main_Item_GameName);
			if (name instanceof TextView && ((TextView) name).getText().toString().equals(text))
				return list.getChildAt(i);
		}
		return null;
	}

	/** Starts the app and signs in on the existing-user screen; a new account. */
	private static BGTicTacToe signIn(String name) throws Exception {
		// The account is made on the server before the app starts, so login only has to sign in.
		AppHost.server().addAccount(name + "@example.com", name, "secret");
		return login(name);
	}

	private static BGTicTacToe login(String name) throws Exception {
		BGTicTacToe app = AppHost.startAt(2);
		AppHost.signInAs(name);
		return app;
	}

	/** From Main: New game, the user-name or e-mail row, the name typed, OK. */
	private static void invite(BGTicTacToe app, int row, String who) {
		if (app.NowViewStatus != BGOnline.CreateGame)
			AppHost.click(R.id.Main_Settings_Button);
		AppHost.click(row);
		AppHost.type(R.id.putinfo_edit, who);
		AppHost.click(R.id.putinfo_button_ok);
	}

	/** Taps the cell (0-8, row 0 at the bottom) on the open board, on the player's turn, and submits the move. */
	private static void move(BGTicTacToe app, int cell) {
		// move waits for currentPlayer.turn, so a call made before the opponent's move has arrived
		// waits until it has.
		AppHost.runUntil("your turn", () -> app.mc.board.currentPlayer.turn);
		AppHost.tap(cell);
		AppHost.submit();
	}
}

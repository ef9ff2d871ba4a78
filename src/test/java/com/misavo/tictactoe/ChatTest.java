package com.misavo.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.misavo.gamewithpals.BGOnline;
import com.misavo.sql.SQLiteAdapter;
import com.misavo.tictactoe.base.BGTicTacToeBoardLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Chat in an online game, with the second player (OnlineGameTest.Peer) on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@After
	public void stopServer() {
		AppHost.stop();
	}

	@Test
	public void chatBothWaysWithBadgeToastAndHistory() throws Exception {
		OnlineGameTest.Peer bob = new OnlineGameTest.Peer("bob");
		BGTicTacToe app = OnlineGameTest.signIn("alice");
		int game = OnlineGameTest.acceptedGame(app, bob, "4");
		OnlineGameTest.move(app, 0);
		openChat(app);
		AppHost.type(R.id.MessageText, "hi bob");
		AppHost.click(R.id.MessageButton);
		assertEquals("hi bob", bob.await("game_chat_received").getString("message"));
		shown("hi bob");
		AppHost.key(KeyEvent.KEYCODE_BACK);
		bob.send("game_chat", "game_id", game, "game", "tictactoe", "message", "hello alice");
		AppHost.runUntil("badge", () -> AppHost.view(R.id.Game_Chat_Index).isShown());
		assertEquals("1", ((TextView) AppHost.view(R.id.Game_Chat_Index)).getText().toString());
		assertEquals(1, SQLiteAdapter.SelectGameList_UnreadChat(game, "tictactoe", 2));
		assertEquals("hello alice", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.chat_toast_text)).getText().toString());
		openChat(app);
		assertTrue(AppHost.textsShown().containsAll(java.util.Arrays.asList("hi bob", "hello alice")));
		assertEquals(0, SQLiteAdapter.SelectGameList_UnreadChat(game, "tictactoe", 2));
		bob.move(game, 3, "EndGame_resign");
		shown("bob " + app.getString(R.string.Resign));
		AppHost.type(R.id.MessageText, "gg");
		AppHost.click(R.id.MessageButton); // 26: the game is over
		shown("This game is not being played: the message was not sent.");
		assertTrue(AppHost.textsShown().contains(app.getString(R.string.System) + " "));
	}

	private static void openChat(BGTicTacToe app) {
		AppHost.runUntil("board", () -> ((BGTicTacToeBoardLayout) app.mc.boardLayout).init_over);
		AppHost.click(R.id.Game_Button_Chat);
		assertEquals(BGOnline.Chatting, app.NowViewStatus);
	}

	private static void shown(String text) {
		AppHost.runUntil(text, () -> AppHost.textsShown().contains(text));
	}
}

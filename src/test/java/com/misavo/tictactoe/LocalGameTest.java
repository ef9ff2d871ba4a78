/*
 * Local games played through the UI, checked against the screens and the app's SQLite database.
 * newGame starts the guest activity once per test, kept in app; play taps and submits cells, and
 * the board is read with AppHost.cell, where 1 is the first player's piece and -1 the other's.
 * rows flattens a query into one string, so a test states whole table contents in one assertion.
 * yourTurn waits for the human's turn or the game-over dialog, and row finds a list row by its
 * texts by scrolling the list.
 */
package com.misavo.tictactoe;

import static com.misavo.tictactoe.AppHost.cell;
import static com.misavo.tictactoe.AppHost.settle;
import static com.misavo.tictactoe.AppHost.submit;
import static com.misavo.tictactoe.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavo.gameboard.BGSet;
import com.misavo.gamewithpals.BGOnline;
import com.misavo.sql.SQLiteAdapter;
import com.misavo.systemUI.BGGameOver;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Local games from the Main screen: pass and play, practice, undo, the End button, rematch, the list. */
@RunWith(RobolectricTestRunner.class)
public class LocalGameTest {

	/**
	 * Set by the first newGame of each test and used by every helper.
	 */
	private BGTicTacToe app;

	@After
	public void stopServer() {
		AppHost.stop();
	}

	@Test
	public void passAndPlayTakesTurnsUntilALineOfThreeWins() throws Exception {
		newGame(R.id.CreateGame_PassAndPlay);
		tap(4);
		// A tap only places the piece and shows the confirm bar; submit or cancel follows.
		assertEquals(View.VISIBLE, AppHost.view(R.id.dialogBack2).getVisibility());
		assertEquals("the move is on the board", 1, cell(4));
		AppHost.click(R.id.dialogButton2);
		assertEquals("cancel takes it back", 0, cell(4));
		// First player takes 0, 1 and 2; the second takes 3 and 4.
		play(0, 3, 1, 4, 2);
		AppHost.runUntil("game over", () -> AppHost.dialog() instanceof BGGameOver);
		assertTrue(AppHost.textsShown().contains("Guest wins"));
		assertTrue(shadowOf(app.sp).wasResourcePlayed(R.raw.gamewin));
		// Local games get negative ids from -1; GameStatus 1 marks the game finished.
		assertEquals("-1|0|-2|1|2|1|1|win", rows("SELECT GameList_GameID, GameList_Type, GameList_Player2Id,"
				+ " GameList_Player1Pos, GameList_Player2Pos, GameList_CurrentPlayer, GameList_GameStatus, GameList_GameEnd FROM GameList"));
		// One Game row per step: step 0 has no cell, then each move stores its cell and player,
		// e.g. 1|0|1 is step 1 on cell 0 by player 1, and 2|3|2 is step 2 on cell 3 by player 2.
		assertEquals("0||2;1|0|1;2|3|2;3|1|1;4|4|2;5|2|1", rows("SELECT Game_Step, Game_GameLastStep, Game_PlayerPos FROM Game ORDER BY Game_Step"));
		AppHost.click(R.id.GameDone_Ok);
		press(R.id.Game_Button_Back);
		assertEquals(BGOnline.Main, app.NowViewStatus);
		row("Finished games", "Guest wins");
	}

	@Test
	public void aFullBoardWithoutALineIsADraw() throws Exception {
		newGame(R.id.CreateGame_PassAndPlay);
		// Nine moves that fill the board with no line of three.
		play(0, 1, 2, 4, 3, 5, 7, 6, 8);
		AppHost.runUntil("game over", () -> AppHost.dialog() instanceof BGGameOver);
		assertTrue(AppHost.textsShown().contains(app.getString(R.string.tie)));
		assertTrue(shadowOf(app.sp).wasResourcePlayed(R.raw.gametie));
		assertEquals("1|draw", rows("SELECT GameList_GameStatus, GameList_GameEnd FROM GameList"));
	}

	@Test
	public void theComputerMovesFirstWhenAskedAndHardNeverLosesAndRematchKeepsTheOrder() throws Exception {
		newGame(R.id.CreateGame_Practice);
		assertEquals(BGOnline.Computer_Level, app.NowViewStatus);
		// Toggling human-first makes the computer open the game.
		AppHost.click(R.id.Computer_Level_HumanFirst_Back);
		AppHost.click(R.id.Computer_Level_Hard_Play);
		// On each human turn the computer has moved once more: 1, 3, 5 pieces.
		for (int pieces = 1; yourTurn(); pieces += 2) {
			assertEquals("the computer added one piece", pieces, count(-1) + count(1));
			assertEquals(count(1) + 1, count(-1));
			// The human takes the first empty cell, so the hard computer must win or draw.
			int empty = 0;
			while (cell(empty) != 0)
				empty++;
			tap(empty);
			submit();
		}
		String result = rows("SELECT GameList_GameEnd FROM GameList");
		assertTrue(AppHost.textsShown().contains(result.equals("draw") ? app.getString(R.string.tie) : "Computer wins"));
		assertTrue(shadowOf(app.sp).wasResourcePlayed(result.equals("draw") ? R.raw.gametie : R.raw.gamelose));
		assertEquals("-1|1|-5|2|1|1", rows("SELECT GameList_GameID, GameList_Type, GameList_Player2Id,"
				+ " GameList_Player1Pos, GameList_Player2Pos, GameList_GameStatus FROM GameList"));
		// The hard level is stored as 7; the easy test below expects 3.
		assertEquals("Computer|7", rows("SELECT Player_Name, Player_Computer_Level FROM Player"));
		AppHost.click(R.id.GameDone_Ok);
		// End on a finished game offers a rematch.
		press(R.id.Game_Button_End);
		assertTrue(AppHost.textsShown().contains(app.getString(R.string.Rematch_Message)));
		AppHost.click(R.id.Invite_Accept);
		assertTrue(yourTurn());
		// The rematch is game -2 with the computer first again.
		assertEquals("the computer opens the rematch", 1, count(-1));
		assertEquals("-2|1|-5|2|1|0", rows("SELECT GameList_GameID, GameList_Type, GameList_Player2Id,"
				+ " GameList_Player1Pos, GameList_Player2Pos, GameList_GameStatus FROM GameList WHERE GameList_GameID=-2"));
	}

	@Test
	public void undoAndRedoStepThroughAnEasyGameAndATapRestoresIt() throws Exception {
		newGame(R.id.CreateGame_Practice);
		AppHost.click(R.id.Computer_Level_Easy_Play);
		assertTrue(yourTurn());
		assertEquals("the human moves first", 0, count(-1) + count(1));
		play(4);
		assertTrue(yourTurn());
		// The board with both moves, for comparing after undo and a tap.
		String both = board();
		assertEquals(1, count(-1));
		press(R.id.Game_Button_Tundo);
		assertEquals("undo takes back the computer's move", 0, count(-1));
		press(R.id.Game_Button_Tundo);
		assertEquals("and then the human's", 0, cell(4));
		press(R.id.Game_Button_Addundo);
		assertEquals("redo puts it back", 1, cell(4));
		assertEquals(0, count(-1));
		// A tap while looking back returns to the latest position instead of placing a piece.
		tap(0);
		assertEquals("a tap restores the game", both, board());
		// Step 0 plus the two moves; undo and redo leave the rows in place.
		assertEquals("no row is taken back", "3", rows("SELECT COUNT(*) FROM Game"));
		assertEquals("-3|3", rows("SELECT GameList_Player2Id, Player_Computer_Level FROM GameList, Player"));
	}

	@Test
	public void theEndButtonTakesALocalDrawAtOnceAndResignsAfterConfirmation() throws Exception {
		newGame(R.id.CreateGame_PassAndPlay);
		play(4);
		press(R.id.Game_Button_End);
		// Offering a draw in a local game ends it at once.
		AppHost.click(R.id.GameEnd_OfferDraw);
		AppHost.runUntil("game over", () -> AppHost.dialog() instanceof BGGameOver && AppHost.textsShown().contains(app.getString(R.string.tie)));
		// Step 2 is the row after the one move, recording the draw.
		assertEquals("1|draw|EndGame_accept_draw", rows("SELECT GameList_GameStatus, GameList_GameEnd, Game_GameLastStep"
				+ " FROM GameList, Game WHERE Game_Step=2"));
		AppHost.click(R.id.GameDone_Ok);
		press(R.id.Game_Button_Back);
		newGame(R.id.CreateGame_PassAndPlay);
		play(4);
		// After play(4) it is player 2's turn, so player 2 resigns.
		press(R.id.Game_Button_End);
		AppHost.click(R.id.GameEnd_Resign);
		assertTrue(AppHost.textsShown().contains(app.getString(R.string.SureResign)));
		AppHost.click(R.id.Invite_Cancel);
		// Status 0 and a null end mean the game goes on.
		assertEquals("no keeps the game going", "0|", rows("SELECT GameList_GameStatus, GameList_GameEnd FROM GameList WHERE GameList_GameID=-2"));
		press(R.id.Game_Button_End);
		AppHost.click(R.id.GameEnd_Resign);
		AppHost.click(R.id.Invite_Accept);
		AppHost.runUntil("game over", () -> AppHost.dialog() instanceof BGGameOver && AppHost.textsShown().contains("Guest wins"));
		assertEquals("player 2 resigned", "1|lose|EndGame_resign", rows("SELECT GameList_GameStatus, GameList_GameEnd, Game_GameLastStep"
				+ " FROM GameList, Game WHERE GameList_GameID=-2 AND Game_GameID=-2 AND Game_Step=2"));
	}

	@Test
	public void theListSortsGamesIntoSectionsReopensThemFromTheDatabaseAndDeletesFinishedOnes() throws Exception {
		newGame(R.id.CreateGame_PassAndPlay);
		// Game -1 ends on the first player's turn, game -2 below on the second's, game -3 is
		// resigned.
		play(4, 0);
		press(R.id.Game_Button_Back);
		newGame(R.id.CreateGame_PassAndPlay);
		play(2);
		press(R.id.Game_Button_Back);
		newGame(R.id.CreateGame_PassAndPlay);
		play(6);
		press(R.id.Game_Button_End);
		AppHost.click(R.id.GameEnd_Resign);
		AppHost.click(R.id.Invite_Accept);
		AppHost.click(R.id.GameDone_Ok);
		press(R.id.Game_Button_Back);

		row("Your move").findViewById(R.id.Main_Item_Edit_Back).performClick();
		settle();
		// The Your move game is -1, replayed from its rows: 4 by player 1, 0 by player 2.
		assertEquals("moves replayed", "-1 0 0 0 1 0 0 0 0 ", board());
		play(8);
		press(R.id.Game_Button_Back);
		// After cell 8 game -1 waits on the second player, and it is the first Their move row
		// found.
		row("Their move").findViewById(R.id.Main_Item_Edit_Back).performClick();
		settle();
		assertEquals(-1, app.mc.game.Game_ID);
		assertEquals("-1 0 0 0 1 0 0 0 1 ", board());

		press(R.id.Game_Button_Back);
		row("Finished games").findViewById(R.id.Main_Item_Edit_Back).performClick();
		settle();
		assertEquals(-3, app.mc.game.Game_ID);
		assertEquals(1, cell(6));
		press(R.id.Game_Button_End);
		AppHost.click(R.id.Invite_Accept);
		// A rematch of a finished pass-and-play game keeps type 0 and Player2Id -2.
		assertEquals("a rematch of the same kind", "-4|false|0|-2|0", rows("SELECT GameList_GameID, GameList_GameSet,"
				+ " GameList_Type, GameList_Player2Id, GameList_GameStatus FROM GameList WHERE GameList_GameID=-4"));
		press(R.id.Game_Button_Back);
		// End on a finished row deletes the game from both tables.
		row("Finished games").findViewById(R.id.Main_Item_End).performClick();
		AppHost.run(200);
		assertEquals("", rows("SELECT * FROM Game, GameList WHERE Game_GameID=-3 OR GameList_GameID=-3"));
		// The only finished game is gone, so its section header goes too.
		assertFalse(AppHost.textsShown().contains("Finished games"));

		// Ids -10 to -23 with players p0 to p13.
		for (int i = 0; i < 14; i++) // more finished games than the screen shows: rows get recycled
			SQLiteAdapter.InsertGameInfo(-10 - i, "tictactoe", "false", 1, 2, 2, 1, "lose", 0, "01-01 10:00", "01-01 10:" + (10 + i),
					0, 0, -10 - i, "p" + i, 3, "0", false, 0, "", 0);
		// Settings and back rebuild the list so it reads the new rows.
		AppHost.click(R.id.Main_Settings_Button);
		AppHost.key(KeyEvent.KEYCODE_BACK);
		ListView list = (ListView) AppHost.view(R.id.Main_ListView);
		for (int step = 0; step < 30; step++) { // scrolled as a finger does: rows leaving the top come back at the bottom
			list.scrollListBy(50);
			AppHost.run(20);
		}
		View shown = null;
		// Takes the last visible row with an End button that isn't a section header.
		for (int i = 0; i < list.getChildCount(); i++) {
			View end = list.getChildAt(i).findViewById(R.id.Main_Item_End);
			if (end instanceof TextView && end.isShown() && list.getChildAt(i).findViewById(R.id.Main_ItemHead_Text) == null)
				shown = list.getChildAt(i);
		}
		String name = ((TextView) shown.findViewById(R.id.Main_Item_GameName)).getText().toString();
		shown.findViewById(R.id.Main_Item_End).performClick();
		AppHost.run(200);
		// The row's name ends with the player, e.g. p5; none of the 13 games left may be with that
		// player.
		assertEquals("the game the row shows is deleted", "0|13", rows("SELECT SUM(Player_Name='" + name.substring(name.lastIndexOf(' ') + 1)
				+ "'), COUNT(*) FROM GameList, Player WHERE GameList_Player2Id=Player_Id AND GameList_GameID<=-10"));
	}

	@Test
	public void backLeavesAGameForTheListAndTheListAsksBeforeExiting() throws Exception {
		newGame(R.id.CreateGame_PassAndPlay);
		AppHost.key(KeyEvent.KEYCODE_BACK);
		assertEquals(BGOnline.Main, app.NowViewStatus);
		assertEquals(null, app.mc.game);
		AppHost.key(KeyEvent.KEYCODE_BACK);
		assertTrue(AppHost.textsShown().contains(app.getString(R.string.Exit_4InARow)));
		AppHost.click(R.id.Invite_Cancel);
		assertFalse(app.isFinishing());
		AppHost.key(KeyEvent.KEYCODE_BACK);
		AppHost.click(R.id.Invite_Accept);
		assertTrue(app.isFinishing());
	}

	/** From Main: New game, then the given row of the create-game screen. */
	private void newGame(int row) throws Exception {
		// Starts the app once per test; later calls reuse it.
		if (app == null)
			app = AppHost.startAsGuest();
		AppHost.newGame(row);
	}

	private int count(int piece) {
		int count = 0;
		for (int n = 0; n < 9; n++)
			count += cell(n) == piece ? 1 : 0;
		return count;
	}

	private String board() {
		// e.g. -1 0 0 0 1 0 0 0 0 after cells 4 and 0.
		StringBuilder board = new StringBuilder();
		for (int n = 0; n < 9; n++)
			board.append(cell(n)).append(' ');
		return board.toString();
	}

	/** Waits for the human's turn; false once the game is over. */
	private boolean yourTurn() {
		AppHost.runUntil("your turn", () -> AppHost.dialog() instanceof BGGameOver
				|| app.mc.game != null && app.mc.board.currentPlayer.isHuman && app.mc.board.currentPlayer.turn);
		return !(AppHost.dialog() instanceof BGGameOver);
	}

	private void play(int... cells) {
		for (int n : cells) {
			tap(n);
			submit();
		}
	}

	/** A button of the game screen, once it takes taps. */
	private void press(int id) {
		// Waits for the screen to settle so the button takes the click.
		settle();
		AppHost.click(id);
	}

	/** The list row that shows these texts, scrolled into view. */
	private View row(String... texts) {
		AppHost.runUntil("Main", () -> app.NowViewStatus == BGOnline.Main);
		ListView list = (ListView) AppHost.view(R.id.Main_ListView);
		// Selects each position and runs 50 ms so rows are laid out, then looks for a visible row
		// holding views with each text.
		for (int p = 0; p < list.getCount(); p++) {
			list.setSelection(p);
			AppHost.run(50);
			for (int i = 0; i < list.getChildCount(); i++) {
				ArrayList<View> found = new ArrayList<View>();
				for (String text : texts)
					list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
				if (found.size() >= texts.length)
					return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + String.join(", ", texts));
	}

	/** The rows of a query on the app's database: columns joined by |, rows ended by ;. */
	private String rows(String sql) {
		// Opens and closes the database on each call, so each query sees the app's latest writes.
		SQLiteDatabase db = app.openOrCreateDatabase(BGSet.DB_NAME, 0, null);
		Cursor cursor = db.rawQuery(sql, null);
		StringBuilder rows = new StringBuilder();
		while (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getColumnCount(); i++)
				rows.append(i == 0 ? "" : "|").append(cursor.isNull(i) ? "" : cursor.getString(i));
			rows.append(cursor.isLast() ? "" : ";");
		}
		cursor.close();
		db.close();
		return rows.toString();
	}
}

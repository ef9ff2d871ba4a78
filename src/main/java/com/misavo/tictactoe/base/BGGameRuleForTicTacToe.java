/*
 * Holds the rules and state of one tic-tac-toe match, where each move is a cell index string from
 * 0 to 8. Each move is appended to undo_list and placed on two boards: board for display and win
 * checks, and computer_board for the computer's look-ahead. turn and insertGameData record local
 * and received moves, and undo, Addundo and RecoverGame move move_step back and forth over the
 * recorded list. downlogic animates the last placed or removed piece, and SaveGame and SubmitFail
 * settle a move once the server answers. setPlayerIndex has to run before any move, since it is
 * the only caller of NewGame, which creates the boards and the list.
 */
package com.misavo.tictactoe.base;

import android.annotation.SuppressLint;

import com.ai.tictactoe.AI;
import com.ai.tictactoe.Board;
import com.ai.tictactoe.PieceLocation;
import com.misavo.gameboard.BGGame;
import com.misavo.gameboard.BGMainCanvasInterface;
import com.misavo.gameboard.BGPosition;
import com.misavo.gameboard.BGSet;
import com.misavo.gamewithpals.BGOnline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * handle TicTacToe logic
 * 
 */
@SuppressLint("SimpleDateFormat")
public class BGGameRuleForTicTacToe extends BGGame {

	/**
	 * Index into undo_list of the next step to replay; it drops below undo_step while moves are
	 * backed up with undo.
	 */
	private int move_step;//currently step
	
	private List<String> undo_list;// pieces list
	
	/**
	 * Cell index of the piece being animated, or -1 when none; undo and Addundo act only at -1, so
	 * they wait for the animation to finish.
	 */
	public int move;//current step
	
	/**
	 * Count of steps recorded in undo_list; when move_step equals undo_step the board shows every
	 * recorded step.
	 */
	private int undo_step;//the step that canvas need to handle

	private Board board;

	private AI ai;
	/**
	 * Receives every real move plus the computer's trial moves through AiMove, so AiGameOver can
	 * test them without touching board.
	 */
	private Board computer_board;
	
	private int player2_index = BGSet.OnePiece_Index;// board value of player 2 pieces

	private int player1_index = BGSet.TwoPiece_Index;// board value of player 1 pieces

	private String draw = "EndGame_draw";

	private String resign = "EndGame_resign";

	private String accept_draw = "EndGame_accept_draw";

	/**
	 * True until the first downlogic call, which only pauses 500 ms before any animation runs.
	 */
	private boolean read_last_move = true;
	
	//action index of a piece that is putted on a board
	public float piece_action;

	public BGGameRuleForTicTacToe(BGMainCanvasInterface mc, int game_id,
			String game_settings, int game_type, int game_status,
			String Player2_name, int player2_pos, int player2_photo_type,
			String player2_photo_value, int myPos, int maxStep,
			int game_unread_chat, boolean computer, int computer_level) {
		super(mc,computer, computer_level);
		this.mc_interface = mc;
		this.GameName = BGSet.TicTacToe;
		this.Game_ID = game_id;
		this.Game_Settings = game_settings;
		this.Step = maxStep;
		this.GameType = game_type;
		this.GameStatus = game_status;
		this.Player2Name = Player2_name;
		this.winner = Player2_name;
		this.Player2_Photo_Type = player2_photo_type;
		this.Player2_Photo_Value = player2_photo_value;
		this.GamePos = myPos;
		this.Player2_Pos = player2_pos;
		this.GameComputer = computer;
		this.GameComputer_Level = computer_level;
		this.Unread_Chat = game_unread_chat;
	}

	/**
	 * initialize a new game
	 * in this game is create a board and piece list
	 */
	private void NewGame() {
		// The side with the lower position moves first; e.g. GamePos 0 and Player2_Pos 1 gives
		// player1_index the first turn.
		if (GamePos < Player2_Pos) {//set who is first
			nowIndex = player1_index;
		} else {
			nowIndex = player2_index;
		}
		//create board
		board = new Board(3);
		computer_board = new Board(3);
		//set computer difficult level
		board.SetDiffcult(GameComputer_Level);
		ComputerUp = true;
		undo_list = new ArrayList<String>();
		move_step = 0;
		undo_step = 0;
		move = -1;
	}

	public int getGameBoard(int i, int j) {
		return board.getBoard(i, j);
	}

	/**
	 * A line of player1_index counts as a win only when nowIndex has already flipped to
	 * player2_index, as turn does after a local move. A check result of 3 leaves the game open,
	 * and any other value that matches neither player is recorded as a draw.
	 */
	public void isGameOver() {//check who is winner
		if (board.check() == player1_index) {
			if (nowIndex == player2_index) {
				EndGame = "win";
			} else {
				EndGame = "lose";
			}
			GameStatus = 1;
			GameOver = true;
			winner = BGOnline.Name;
		} else if (board.check() == player2_index) {
			if (nowIndex == player2_index) {
				EndGame = "lose";
			} else {
				EndGame = "win";
			}
			GameStatus = 1;
			GameOver = true;
		} else if (board.check() != 3) {
			EndGame = "draw";
			GameStatus = 1;
		}
		if (nowIndex == player2_index)
			location_move = false;
		else
			location_move = true;
	}

	//step data will be inserted to here
	@Override
	public void insertGameData(String lastStep, int player) {
		// Records a received step the way turn does, but without sound, server submit or setting
		// move.
		undo_list.add(lastStep);// add to list
		move_step++;//add step count
		undo_step++;
		MoveBoard(lastStep);
		nowIndex = (nowIndex == player1_index ? player2_index
				: player1_index);// switch player turn
	}

	@Override
	public boolean turn(BGPosition pos, int whichIndex) {
		// A move made while backed up first replays every undone step, so the new move goes after
		// the full history.
		if (Undoing) {//backup
			RecoverGame();
		}
		llastStep = pos.getPosition();
		mc_interface.Media(5);
		undo_list.add(llastStep);// add to list
		move_step++;//add step count
		undo_step++;
		MoveBoard(llastStep);
		// Only a human player's move is submitted to the server from here.
		if (mc_interface.curPlayer_isHuman())
			mc_interface.Submit_ToServer(true);
		// move names the new cell so that downlogic animates its placement.
		move = Integer.parseInt(llastStep);
		nowIndex = (nowIndex == player1_index ? player2_index
				: player1_index);// switch player turn
		return true;
	}

	/**
	 * set pieces to board
	 * @param llastStep
	 */
	private void MoveBoard(String llastStep) {
		// Cell n goes to row n / 3, column n % 3; e.g. "7" is row 2, column 1. The piece takes
		// nowIndex, so callers place it before flipping the turn.
		int lllastStep = Integer.parseInt(llastStep);
		int x = lllastStep / 3;
		int y = lllastStep % 3;
		board.dropPiece(new PieceLocation(nowIndex, x, y));
		computer_board.dropPiece(new PieceLocation(nowIndex, x, y));
	}

	@Override
	public void ReadGame() {// game data load from database finished then do game string
		// A loaded game with at least one step and a non-empty last step sets move, so its last
		// piece replays the placing animation.
		if (Step != 0 && !lastStep.equals("")) {
			move = Integer.parseInt(lastStep);
			mc_interface.Media(5);
		}
	}

	@Override
	public void downlogic() {
		// advance the animation index of the last piece
		if (read_last_move) {
			read_last_move = false;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			// NTurn1 picks the direction. A removal counts piece_action down to Action1 and then
			// clears the cell from board, while a placement counts up to Action6; both end by
			// resetting move to -1.
			if (move != -1) {
				if (NTurn1) {//piece removing action
					if (piece_action > BGTicTacToeRes.Action1) {
						piece_action--;
					} else {
						int i = move / 3;
						int j = move % 3;
						board.undo(i, j);
						piece_action = 0;
						move = -1;
						NTurn1 = false;
					}
				} else {//piece placing action
					if (piece_action < BGTicTacToeRes.Action6) {
						piece_action++;
					} else {
						piece_action = 0;
						move = -1;
					}
				}
			}
		}
	}

	public void RecoverGame() {
		// Replays undo_list from move_step up to undo_step, flipping the turn after each step, and
		// clears Undoing once caught up.
		while (move_step != undo_step) {
			if (move_step < undo_step && move == -1) {
				MoveBoard(undo_list.get(move_step++));
				if (move_step == undo_step)
					Undoing = false;
				nowIndex = (nowIndex == player1_index ? player2_index
						: player1_index);
			}
		}
	}

	// save game data to database
	public void SaveGame(int Step, String nowTime) {
		// Commits the pending llastStep as the stored last step, along with the new step count.
		lastStep = llastStep;
		this.Step = Step;
		if (GameStatus == 4 || GameStatus == 2) {
			GameStatus = 0;
			mc_interface.Update_GameStatus(Game_ID, GameName, GameStatus,
					GameType, "");
		}
		// A resign marker ends the game; the loser depends on whose turn it is and, on player 1's
		// turn, on GameType. nowIndex is then forced to player1_index.
		if (lastStep.equals(resign)) {
			GameOver = true;
			GameStatus = 1;
			if (nowIndex == player1_index) {
				if (this.GameType == 2)
					EndGame = "lose";
				else {
					EndGame = "win";
					location_move = true;
				}
			} else {
				winner = BGOnline.Name;
				EndGame = "lose";
				location_move = true;
			}
			nowIndex = player1_index;
		} else if (lastStep.equals(accept_draw)) {
			GameStatus = 1;
			GameOver = true;
			EndGame = "draw";
		}
		// GameType 0 and 1 store the step under GamePos when nowIndex is player2_index, as it is
		// after a local move, and under Player2_Pos otherwise; GameType 2 always uses GamePos.
		switch (GameType) {
		case 0:
		case 1:
			if (lastStep.equals(draw)) {
				GameStatus = 1;
				EndGame = "draw";
			}
			if (nowIndex == player2_index) {
				mc_interface.Insert_Game(Game_ID, GameName, GameType,
						Step, this.GamePos, lastStep, nowTime, true);// update
																		// newest
																		// step
			} else {
				mc_interface.Insert_Game(Game_ID, GameName, GameType,
						Step, Player2_Pos, lastStep, nowTime, true);// update
																	// newest
																	// step
			}
			break;
		case 2:
			mc_interface.Insert_Game(Game_ID, GameName, GameType, Step,
					GamePos, lastStep, nowTime, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void SubmitSuccess(int Step, String nowTime) {
		SaveGame(Step, nowTime);
		ComputerUp = true;
	}

	@Override
	public void SubmitFail(boolean doubleturn) {//roll back the last move
		// Only a real cell move is rolled back, since an empty step or an EndGame marker would
		// fail the integer parse below.
		if (move_step > 0 && !llastStep.equals("")
				&& !llastStep.startsWith("EndGame")) {
			GameOver = false;
			if (GameStatus == 1)
				GameStatus = 0;
			// Flipping first gives the turn back to the mover; the cell is then cleared on both
			// boards, its entry is dropped from undo_list, and both counters shrink by one.
			nowIndex = (nowIndex == player1_index ? player2_index
					: player1_index);
			int lllastStep = Integer.parseInt(llastStep);
			int x = lllastStep / 3;
			int y = lllastStep % 3;
			board.undo(x, y);
			computer_board.undo(x, y);
			undo_list.remove(--move_step);
			undo_step--;
			if (firstmove)
				lastStep="";
			mc_interface.PlayerTurn();
		}
	}

	@Override
	public void BGGame_Dispose() {
		undo_list.clear();
		undo_list = null;
		undo_step = 0;
		board = null;
		computer_board = null;
	}
	
	public void Addundo() {//recover backup game
		// Redoes one backed-up step only while Undoing, with steps left and no animation running;
		// resetting piece_action restarts the placing animation. E.g. with three recorded steps
		// and two undos, move_step goes from 1 to 2.
		if (Undoing && move_step < undo_step && move == -1) {
			move = Integer.parseInt(undo_list.get(move_step));
			piece_action = 0;
			MoveBoard(undo_list.get(move_step++));
			if (move_step == undo_step)
				Undoing = false;
			nowIndex = (nowIndex == player1_index ? player2_index
					: player1_index);
		}
	}

	@Override
	public void undo() {//backup game
		// Backs up one step but keeps it in undo_list so that Addundo or RecoverGame can replay
		// it; this is blocked while CanSub is set or an animation runs.
		if (!CanSub && move_step > 0 && move == -1) {
			int lllastStep = Integer.parseInt(undo_list.get(--move_step));
			int x = lllastStep / 3;
			int y = lllastStep % 3;
			board.undo(x, y);
			computer_board.undo(x, y);
			Undoing = true;
			nowIndex = (nowIndex == player1_index ? player2_index
					: player1_index);
		}
	}

	@Override
	public void AiMove(String step) {
		// Uses the same cell mapping as MoveBoard, but only computer_board gets the piece.
		int lllastStep = Integer.parseInt(step);
		int x = lllastStep / 3;
		int y = lllastStep % 3;
		computer_board.dropPiece(new PieceLocation(nowIndex, x, y));
	}

	@Override
	public boolean AiGameOver() {
		return (computer_board.check() != 3);
	}

	@Override
	public boolean AiGameDraw() {
		return ((board.check() != 1) && (board.check() != -1) && (board.check() != 3));
	}
	
	@Override
	public String ComputerMove() {
		// A new AI is built on the current board on each call, and its chosen cell is returned as
		// a string, the same form as other steps.
		ai = new AI(board);
		return "" + ai.start();
	}

	@Override
	public void ComputerTurnOver() {
		// Stamps the computer's step with month, day, hour and minute, stores it under
		// Player2_Pos, then reports the end of the turn.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		long ltime = System.currentTimeMillis();
		String rawTime = sdf.format(ltime);
		lastStep = llastStep;
		mc_interface.Insert_Game(Game_ID,GameName,GameType,Step,Player2_Pos,lastStep,rawTime, true);
		mc_interface.Computer_Turn_Over(GameStatus,Game_ID,GameName,GameType,GameOver);
	}

	@Override
	public void setPlayerIndex(int index1, int index2) {
		// The two indexes are ignored; this only starts a fresh game through NewGame.
		NewGame();
	}
}

/*
 * Abstract base for one board game's state and rules. Public fields hold turn, step, status, chat,
 * opponent and computer-play state, and callers read and write them directly. The abstract methods
 * are the move, undo, submit, save and AI hooks each game supplies, and results go back to the
 * host through mc_interface.
 */
package com.misavo.gameboard;

public abstract class BGGame {
	public int Game_ID = -1;
	public boolean NTurn1;
	public 	String  GameName;
	public String Game_Settings;

	//true = player1's turn
	public boolean nowPlayer1Run = true; 
	
	public String winner = null;
	public 	String lastStep = "";
	public 	String llastStep = "";
	public int Step = 0;
	public int GamePos = 0;
	
	public int GameType = 0;
	public int GameStatus = 0;
	public String EndGame = "";
	
	public int Unread_Chat = 0;
	public boolean Undoing = false;

	public int GameComputer_Level = 0;
	public boolean GameComputer = false;
	public String Computer_Date = "";
	public String Computer_How = "";
	public boolean Computer_End=false;
	
	public boolean location_move=true;
	public boolean moving=false;
	public boolean firstmove = false;

	public abstract boolean AiGameOver();
	public abstract boolean AiGameDraw();
	public abstract String ComputerMove();
	public boolean ComputerUp = false;
	
	public abstract void BGGame_Dispose();
	//new game variable
	public int player1_num;
	public int player2_num;
	public int nowIndex;
	public abstract void setPlayerIndex(int PlayerID, int PlayerPos);
	
	//player info
	public String Player2Name = "";
	public int Player2_Pos = 0;
	public int Player2_Photo_Type = 0;
	public String Player2_Photo_Value = "";
	
	//for sub button & SubMitSuccess
	public boolean CanSub = false;
	public abstract void SubmitSuccess(final int gameid, final String sub_data);
	
	public abstract void SubmitFail(final boolean overtime);
	public abstract void ComputerTurnOver();

	//insert Game Data
	public abstract void insertGameData(final String game_data, final int game_status);

	public boolean GameOver = false;
	public abstract void isGameOver();
	
	//read game 
	public abstract void ReadGame();
	
	//Turn & on Touch
	public abstract boolean turn(BGPosition pos, int player);
	
	//Submit & DownLogic
	public abstract void downlogic();

	//Undo & Undo Logic
	public abstract void undo();
	public abstract void Addundo();
	
	public abstract void SaveGame(final int game_id, final String game_data);
	
	/**
	 * Host callbacks, assigned only by the constructor.
	 */
	public BGMainCanvasInterface mc_interface;

	/**
	 * Stores only mc. GameComputer and Computer_Level are not copied, so the fields of those names
	 * stay false and 0 unless a subclass sets them.
	 */
	public BGGame(BGMainCanvasInterface mc, boolean GameComputer, int Computer_Level){
		mc_interface = mc;
	}
	
	public abstract void AiMove(String str);
}

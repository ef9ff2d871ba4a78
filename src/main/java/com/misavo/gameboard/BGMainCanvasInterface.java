/*
 * Callbacks a BGGame makes on its host screen through the mc_interface field. They cover which
 * seats are human, recording inserted games and status changes, passing turns between player and
 * computer, submitting to the server, and refreshing the board and the player names.
 */
package com.misavo.gameboard;

public interface BGMainCanvasInterface {
		
	public abstract boolean curPlayer_isHuman();
	public abstract boolean player1_isHuman();
	public abstract boolean player2_isHuman();
	
	public abstract void Insert_Game(final int gameid, final String settings, 
			final int game_type, final int game_status,
			final int player2_pos, final String gamename, 
			final String name, final boolean CanSub);
	
	public abstract void Update_GameStatus(final int status, final String settings, final int gameid, final int Player2_Pos, final String EndGame);
	public abstract void Change_CurrentPlayer(final int gameid);
	
	//for ai computer
	public abstract void PlayerTurn();
	public abstract void Computer_Turn_Over(final int show, final int gameid, final String date, final int step, final boolean GameOver);	
	public abstract void Show_Game_Over();
	//for ai computer
	
	public abstract void Submit_ToServer(final boolean canSub);
	public abstract void Media(final int game_id);
	public abstract void RefreshPlayerName();
	public abstract void RefreshGameBoard();
}

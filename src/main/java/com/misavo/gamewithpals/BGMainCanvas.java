/*
 * Runs one board-game session. The constructor starts a thread that, while GameStart is set, runs
 * game logic and redraws the layout every refreshtime ms. playGame and starGame build the board
 * and its players from the game type and seat. Submit then either completes a move locally or
 * hands it to the host activity, and moves that are received or stored through SQLiteAdapter are
 * replayed into game and board. leaveGame disposes everything and clears GameStart so the loop
 * idles.
 */
package com.misavo.gamewithpals;

import android.database.Cursor;
import android.graphics.Paint;

import com.misavo.gameboard.BGGame;
import com.misavo.gameboard.BGMainCanvasInterface;
import com.misavo.gameboard.BGSet;
import com.misavo.sql.SQLiteAdapter;
import com.misavo.systemUI.BGBoardLayout;

public class BGMainCanvas implements Runnable,BGMainCanvasInterface {

	/**
	 * Host activity that supplies the typeface, spinner, dialogs, strings and the network and
	 * result calls used below.
	 */
	public BGOnline bg;
	Paint mPaint,tPaint;
	Thread t;
	public BGGame game;
	public BGBoard board;
	public BGBoardLayout boardLayout;
	int width , height ;
	private long starttime,taketime;
	/**
	 * Frame period in ms: 40 gives about 25 refreshes a second.
	 */
	private long refreshtime=40;
	/**
	 * Holds play1 (-1) or play2 (1) for the side that moves first, and stays -1 until a game is
	 * set up.
	 */
	int firstplayer=-1;
	int play1 = -1;
	int play2 = 1;
	int difficulty = 7;
	/**
	 * Control messages travel in the same string channel as moves; any string starting with
	 * "EndGame" is never applied as a board position.
	 */
	private String draw="EndGame_draw";
	private String resign="EndGame_resign";
	private String accept_draw="EndGame_accept_draw";
	private String refused_draw="EndGame_refused_draw";
	public boolean GameStart=false;
	public BGMainCanvas(BGOnline context) {
		width=BGSet.ScreenWidth;
		height=BGSet.ScreenHeight;
		bg=context;
		mPaint = new Paint();
		tPaint=new Paint();
		// bg.tf must already be set, because the typeface is read during construction.
		tPaint.setTypeface(bg.tf);
	    t = new Thread(this);
        t.start();
	}	
	/**
	 * Reattaches the layout to the existing board and hands it whichever player is human, which
	 * must be a BGHumanPlayer. It colors the names by whether the current player is play1, and
	 * hides the button when game.CanSub.
	 */
	public void returnGame() {
		if(game!=null){
			board.SetBoardLayout(boardLayout);
			boardLayout.setConnectfourRecevied((BGHumanPlayer)(board.player1.isHuman?board.player1:board.player2));
			if(board.currentPlayer.index==play1){
				boardLayout.RefreshPlayerNameColor(true);
			}else{
				boardLayout.RefreshPlayerNameColor(false);
			}
			if(game.CanSub)boardLayout.hidButton();
		}
	}
	public void leaveGame() {
		// Resets the first mover to play1 and clears GameStart before disposing, so the render
		// loop stops calling into game and layout.
		firstplayer=play1;
		GameStart=false;		
		if(game!=null)game.BGGame_Dispose();
		game=null;		
		if(board!=null)board.Board_Dispose();
		board=null;
		if(boardLayout!=null)boardLayout.BGBoardLayout_Dispost();
		boardLayout=null;
	}
	/**
	 * myPos 1 makes play1 move first, and any other seat makes play2 move first.
	 * CreatePlayer(slot, kind, index) gets kind 0 for both sides in type 0. In type 1 the play2
	 * side gets kind 1. In type 2 play2 gets kind 2, and play1 gets kind 3 when computer is set,
	 * else 0. Example: type 1 with myPos 2 gives slot 0 kind 1 index 1 and slot 1 kind 0 index -1.
	 */
	public void playGame(int game_id,String game_gamename,String game_settings,int game_type,int game_status,String player2_name,int player2_pos,int player2_photo_type,
			String player2_photo_value,int myPos,int maxStep,int game_unread_chat,boolean computer,int difficulty){		
		
		if(myPos!=1){
			firstplayer=play2;
		}else{
			firstplayer=play1;
		}
		// Uses the current game and boardLayout fields, which must be set before this call.
		board=new BGBoard(this,boardLayout,game);
		
		switch(game_type){
			case 0:
				if(firstplayer==play2){
					board.CreatePlayer(0,0,play2);
					board.CreatePlayer(1,0,play1);
					game.setPlayerIndex(play2,play1);
				}
				else{
					board.CreatePlayer(0,0,play1);
					board.CreatePlayer(1,0,play2);
					game.setPlayerIndex(play1,play2);
				}	
				break;
			case 1:
				if(firstplayer==play2){
					board.CreatePlayer(0,1,play2);
					board.CreatePlayer(1,0,play1);
					game.setPlayerIndex(play2,play1);
				}
				else{
					board.CreatePlayer(0,0,play1);
					board.CreatePlayer(1,1,play2);
					game.setPlayerIndex(play1,play2);
				}		
				break;
			case 2:
				if(firstplayer==play2){
					board.CreatePlayer(0,2,play2);
					if(computer){
						board.CreatePlayer(1,3,play1);
					}else{
						board.CreatePlayer(1,0,play1);
					}
					game.setPlayerIndex(play2,play1);
				}
				else{		
					if(computer){
						board.CreatePlayer(0,3,play1);
					}else{
						board.CreatePlayer(0,0,play1);
					}
					board.CreatePlayer(1,2,play2);
					game.setPlayerIndex(play1,play2);
				}
				
				break;
		}
		// Set only after the players exist, so the loop never sees a half-built board.
		GameStart=true;
	}
	@Override
	public void Media(int mode){
		bg.Media(mode);
	}
	
	/**
	 * Types 0 and 1 finish at once: the step is counted, the host's current time is taken, and
	 * SubmitSuccess runs. Type 2 goes to the host instead. A status 2 game at step 0 is invited
	 * and started, and any other move is sent with a flag that is true only when status is 1.
	 */
	public void Submit(){
		switch(game.GameType){
			case 0:
				game.Step++;
				String RequestResult=bg.getNowTime();
				bg.mSpinner.dismiss();
				SubmitSuccess(game.Step,RequestResult);
				break;
			case 1:
				game.Step++;
				String RequestResult1=bg.getNowTime();
				SubmitSuccess(game.Step,RequestResult1);
				break;
			case 2:
				if(game.Step==0&&game.GameStatus==2){
					bg.InviteAndStartGame(game.Game_ID, game.GameName, board.currentPlayer.position.getPosition(),game.Computer_Date);
				}else if(game.GameStatus==1){
					bg.GameMove(game.Game_ID, game.Step, game.GameName,board.currentPlayer.position.getPosition(),true, game.EndGame,game.Computer_Date,game.Computer_End,game.Computer_How);
				}else{
					bg.GameMove(game.Game_ID, game.Step, game.GameName,board.currentPlayer.position.getPosition(),false, game.EndGame,game.Computer_Date,game.Computer_End,game.Computer_How);
				}	
				break;
		}		
	}
	/**
	 * Commits the step and ends the board's move. A finished game (status 1) is reported with its
	 * winner. For type 2 the location flag passed is always true. An unfinished type 2 game
	 * reloads unless the last step was a draw offer or resignation.
	 */
	public void SubmitSuccess(int Step,String nowTime){
		game.SubmitSuccess(Step, nowTime);
		board.moveOver();
		if(game.GameStatus==1){
			bg.mSpinner.dismiss();
			if(game.GameType==2){
				bg.gamedone(game.Game_ID, game.GameName, game.winner, game.EndGame, game.GameType, true);
			}
			else bg.gamedone(game.Game_ID, game.GameName, game.winner, game.EndGame, game.GameType, game.location_move);
		}else if(game.GameType==2&&(!game.llastStep.equals(draw)&&!game.llastStep.equals(resign))){
			bg.onLoadButtonClick(null);
		}
	}
	/**
	 * The true flag marks a failure, and SubmitCancel passes false for a cancel.
	 */
	public void SubmitFail(){
		if(game!=null)game.SubmitFail(true);	
	}
	public void SubmitCancel(){
		if(game!=null)game.SubmitFail(false);	
	}
	/**
	 * Acts only when id, type and name all match the open game. A draw offer opens dialog mode 1.
	 * A refusal opens mode 3 and stores status 7. An acceptance ends the game as a draw. Other
	 * EndGame strings are ignored. Anything else is applied as the current player's move. Every
	 * matching message ends the move and advances Step.
	 */
	public void receviedGamedata(int game_id, String game_gamename,String date,int game_type) {
		if(game!=null&&game_id==game.Game_ID&&game.GameType==game_type&&game.GameName.equals(game_gamename)){
			if(date.equals(draw)){						
				bg.inviteDialog.SetDialog(game, game.Player2Name+" "+bg.getString(R.string.Game_Message3), 1);	
				bg.inviteDialog.show();	
			}else if(date.equals(refused_draw)){
				bg.inviteDialog.SetDialog(game.Player2Name+" "+bg.getString(R.string.Game_Message4), 3);	
				bg.inviteDialog.show();			
				SQLiteAdapter.UpdateGameList_GameStatus(game_id,game_gamename, 7, game_type, "");
			}else if(date.equals(accept_draw)){	
				game.GameStatus=1;
				game.GameOver=true;
				game.EndGame="draw";
				boardLayout.RefreshPlayerNameColor(false);
			}else if(date.startsWith("EndGame")){}
			else{
				board.currentPlayer.position.setPosition(date);
				game.lastStep=date;
				board.onTurnFinished();
			}
			board.moveOver();	
			game.Step++;	
		}				
	}
	/**
	 * Sleeps for what is left of refreshtime: 15 ms of work gives a 25 ms sleep. The loop never
	 * exits and ignores interrupts. game and boardLayout are each read once before use, as
	 * leaveGame may null them meanwhile.
	 */
	public void run() {
        while(true) {          
        	try {
        		starttime=System.currentTimeMillis();	       
        		if(GameStart==true){			
        			BGGame game=this.game;
        			if(game!=null)game.downlogic();
        			BGBoardLayout boardLayout=this.boardLayout;
        			if(boardLayout!=null){
        				boardLayout.RefreshCanvas();
        			}
        		}
        		taketime=System.currentTimeMillis()-starttime;
	    		if(taketime<refreshtime)Thread.sleep(refreshtime-taketime);	
	    	} catch (InterruptedException e) { }
         }}
	
	/**
	 * Sets up the board. For type 2 or above with must_synchronization 1 it then asks the host to
	 * check steps up to maxStep; otherwise it replays the local database.
	 */
	public void starGame(int myPos,String RequestResult,String player2_name,int player2_pos,int player2_photo_type,String player2_photo_value,
			int game_type,int maxStep,int id,String game_gamename,String game_settings,int gamestatus,int game_unread_chat,int currentPlayer,boolean computer,int computer_level,int must_synchronization) {
		if(myPos!=1){
			firstplayer=play2;
		}
		else{
			firstplayer=play1;
		}		
		playGame(id,game_gamename,game_settings,game_type,gamestatus,player2_name,player2_pos,player2_photo_type,player2_photo_value,
				myPos,maxStep,game_unread_chat,computer,computer_level);
		
		if(game_type>=2&&must_synchronization==1){
			bg.CheckGameMoveStep(id, game_gamename, maxStep);
		}else{
			GetGameStepDate(game_type,id,game_gamename);
		}
	}
	
	/**
	 * Replays stored rows into game. A row whose step equals game.Step is the latest. If it came
	 * from the opponent while status is 0, it triggers the draw, resign, accept or refuse
	 * handling. While status is 1 it becomes EndGame. Each non-empty, non-EndGame row is inserted,
	 * and the last one becomes lastStep.
	 */
	public void GetGameStepDate(int game_type,int id, String game_gamename) {
		System.out.println("this is game_type"+game_type+" id:"+id+" game_gamename:"+game_gamename);
		int currentPlayer=SQLiteAdapter.SelectGameList_CurrentPlayer( id, game_gamename, game_type);
		Cursor cur=SQLiteAdapter.GetGameCursor(id, game_type, game_gamename);	
		cur.moveToFirst();	
		while(!cur.isAfterLast()){					
			int index=cur.getColumnIndex("Game_GameLastStep");
			String lstep=cur.getString(index);	
			index=cur.getColumnIndex("Game_PlayerPos");
			int playerPos=cur.getInt(index);
			index=cur.getColumnIndex("Game_Step");
			int Step=cur.getInt(index);
			boolean loaction_move=false;
			if(Step==game.Step){
				if(game.GameStatus==0&&playerPos!=game.GamePos){
					if(lstep.equals(draw))	{					
						bg.inviteDialog.SetDialog(game, game.Player2Name+" "+bg.getString(R.string.Game_Message3), 1);	
						bg.inviteDialog.show();	
					}else if(lstep.equals(resign)){
						// The location flag is true when the stored current player is this seat.
						if(currentPlayer==game.GamePos)loaction_move=true;
						bg.gamedone(game.Game_ID,game.GameName,game.winner,"lose",game_type,loaction_move);			
					}else if(lstep.equals(accept_draw)){		
						if(currentPlayer==game.GamePos)loaction_move=true;
						bg.gamedone(game.Game_ID,game.GameName,game.winner,"draw",game_type,loaction_move);			
					}else if(lstep.equals(refused_draw)){
						bg.inviteDialog.SetDialog(game.Player2Name+" "+bg.getString(R.string.Game_Message4), game.Game_ID,game_gamename, 3);	
						bg.inviteDialog.show();			
						SQLiteAdapter.UpdateGameList_GameStatus(id,game_gamename, 7, game_type, "");
					}
				}else if(game.GameStatus==1){
					game.EndGame=lstep;
				}
			}
			if(!lstep.equals("")&&!lstep.startsWith("EndGame")){
				game.lastStep=lstep;
				game.insertGameData(lstep,playerPos);
			}
			cur.moveToNext();			
		}		
		cur.close();
		// Closes the adapter after the cursor, so the adapter is not read again in this call.
		SQLiteAdapter.close();
		
		game.ReadGame();
		// Status 2 invites only when this seat is 2. Status 5 reports a known end, and status 6
		// opens dialog mode 2.
		if(game.GameStatus==2){
			if(game.GamePos==2)bg.InviteDialog(id, game.GameName);
		}else if(game.GameStatus==5){
			bg.GameKnowEnd(id, game_gamename);
		}else if(game.GameStatus==6){
			bg.inviteDialog.SetDialog(game, bg.getString(R.string.Game_Message2)+" "+game.Player2Name, 2);	
			bg.inviteDialog.show();	
		}
		boardLayout.ChangSign(game.lastStep);
		//change first player
		if(currentPlayer==game.GamePos){
			if(board.player1.index==play1)	{
				board.currentPlayer=board.player2;
			}else if(board.player1.index==play2)	{
				board.currentPlayer=board.player1;
			}
		}else if(currentPlayer!=game.GamePos){
			if(board.player1.index==play1)	{
				board.currentPlayer=board.player1;
			}else if(board.player1.index==play2){
				board.currentPlayer=board.player2;
			}
		}
		board.playerTurn();	
	}

	/**
	 * game.Step is set to maxStep first, so only the row at maxStep is treated as the latest
	 * during the replay.
	 */
	public void GetGameStepDate(int maxStep,int game_type,int id, String game_gamename) {
		if(game!=null){
			game.Step=maxStep;
			GetGameStepDate(game_type,id,game_gamename);
		}
		
	}
	@Override
	public void Computer_Turn_Over(int game_status,int game_id,String game_gamename,int game_type,boolean game_over) {
		board.moveOver();
		// Status 1 reports "win" with the location flag false when game_over is set, otherwise
		// "draw" with the flag true.
		if(game_status==1){
			if(game_over)bg.gamedone(game_id, game_gamename, game.winner, "win", game_type,false);	
			else bg.gamedone(game_id, game_gamename, game.winner, "draw", game_type, true);
		}	
		if(bg.mSpinner.isShowing()){
			bg.mSpinner.dismiss();		
		}
	}
	@Override
	public void Update_GameStatus(int game_id, String game_gamename,
			int game_status, int game_type, String game_end) {
		SQLiteAdapter.UpdateGameList_GameStatus(game_id,  game_gamename, game_status, game_type, game_end);
	}
	@Override
	public void Insert_Game(int game_id, String game_gamename, int game_type,
			int step, int current_player, String last_step, String now_time,boolean change_gamelist) {
		SQLiteAdapter.InsertGame(game_id, game_gamename, game_type, step, current_player, last_step,now_time,change_gamelist);		
	}
	@Override
	public void Change_CurrentPlayer(int index) {
		board.changeCurrentPlayer(index);
		
	}
	@Override
	public void PlayerTurn() {
		board.playerTurn();		
	}
	@Override
	public boolean player1_isHuman() {
		return board.player1.isHuman;
	}
	@Override
	public boolean player2_isHuman() {
		return board.player2.isHuman;
	}
	@Override
	public boolean curPlayer_isHuman() {
		return board.currentPlayer.isHuman;
	}
	@Override
	public void Submit_ToServer(boolean to_server) {
		if(to_server)bg.Submit();
		else Submit();		
	}
	@Override
	public void RefreshGameBoard() {
		boardLayout.RefreshCanvas();		
	}
	@Override
	public void Show_Game_Over() {
		if(game.GameStatus==1){
			if(bg.mSpinner.isShowing()){
				bg.mSpinner.dismiss();		
			}
			bg.gamedone(game.Game_ID, game.GameName, game.winner, game.EndGame, game.GameType, true);
		} 
	}
	@Override
	public void RefreshPlayerName() {
		// Skips when either field is null, as after leaveGame.
		if(boardLayout!=null&&game!=null)boardLayout.RefreshPlayerNameColor(game.nowPlayer1Run);
	}
	
}

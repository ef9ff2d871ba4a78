/*
 * Pairs two players and alternates turns between them. CreatePlayer builds each player from a type
 * code (0 human, 1 computer, 2 remote, 3 human plus computer) and registers the human kinds with
 * the layout. Player 0 must be created before player 1, because creating player 1 makes player1
 * current. A player ends its move through onTurnFinished, which asks game.turn. A false result
 * starts the same player's turn again, and true checks for game over. moveOver passes play to the
 * other player.
 */
package com.misavo.gamewithpals;

import com.misavo.gameboard.BGGame;
import com.misavo.systemUI.BGBoardLayout;

public class BGBoard implements BGPlayerCallback {

	public int firstplayer = 0;
	public BGPlayer currentPlayer;
	BGPlayer player1;
	BGPlayer player2;
	BGBoardLayout boardLayout;
	BGGame game;
	private BGMainCanvas mc;

	BGBoard(BGMainCanvas mc, BGBoardLayout boradLayout, BGGame game) {
		this.boardLayout = boradLayout;
		this.game = game;
		this.mc = mc;
		firstplayer = 0;
	}

	public void CreatePlayer(int playerNo, int type, int index) {

		switch (playerNo) {
		case 0:
			if (type == 0) {
				player1 = new BGHumanPlayer(this, game);
				boardLayout.setConnectfourRecevied((BGHumanPlayer) player1);
			} else if (type == 1) {
				player1 = new BGComputerPlayer(this, game);
			} else if (type == 2) {
				player1 = new BGRemoutePlayer(this, game);
			}else if(type==3){
				player1=new BGHumanAndComputerPlayer(this,game);
				// The cast holds because BGHumanAndComputerPlayer extends BGHumanPlayer.
				boardLayout.setConnectfourRecevied((BGHumanPlayer) player1);
			}
			player1.index = index;
			 
			break;
		case 1:
			if (type == 0) {
				player2 = new BGHumanPlayer(this, game);
				boardLayout.setConnectfourRecevied((BGHumanPlayer) player2);
			} else if (type == 1) {
				player2 = new BGComputerPlayer(this, game);
			} else if (type == 2) {
				player2 = new BGRemoutePlayer(this, game);
			}else if(type==3){
				player2=new BGHumanAndComputerPlayer(this,game);
				boardLayout.setConnectfourRecevied((BGHumanPlayer) player2);
			}
			player2.index = index;
			// Player 0 always moves first once both players exist.
			currentPlayer = player1;
			 
			break;
		default:
			break;
		}
	}
	
	 
	
	public void SetBoardLayout(BGBoardLayout boardLayout){
		this.boardLayout=boardLayout;
		
	}

 

	public void playerTurn() {
		 
		// Highlights the name of whichever player's index matches mc.play1.
		if (currentPlayer.index == mc.play1)
			boardLayout.RefreshPlayerNameColor(true);
		else
			boardLayout.RefreshPlayerNameColor(false);

		// At status 1 the name colour still updates, but no turn starts.
		if (game.GameStatus != 1){
			currentPlayer.turn();
			
		 }
	}
	
	public void Board_Dispose(){
		 
		player1=null;
	    player2=null;
		boardLayout=null;
		game = null;
		currentPlayer=null;
		mc=null;
	 }
	 
	 

	public void changeCurrentPlayer(int index) {
		// Any index other than player1's selects player2.
		currentPlayer = index == player1.index ? player1 : player2;
	}

	@Override
	public void onTurnFinished() {
	 	boolean canTurn = game.turn(currentPlayer.position, currentPlayer.index);

		// A rejected move gives the same player another turn.
		if (canTurn == false)
			 playerTurn();
		else {
 			game.isGameOver();
		}
	}

	public void moveOver() {
		  // Skips the layout update when there is no last step or it marks the end of the game.
		  if(game.lastStep.equals("")==false&&game.lastStep.startsWith("EndGame")==false) {
				boardLayout.ChangSign(game.lastStep);
		  }
			currentPlayer.turn = false;
			currentPlayer = currentPlayer == player1 ? player2 : player1;
			playerTurn();
	}
}

/*
 * Human player that also passes each accepted move to game.AiMove, under the same guards as
 * BGHumanPlayer.
 */
package com.misavo.gamewithpals;

import com.misavo.gameboard.BGGame;

public class BGHumanAndComputerPlayer extends BGHumanPlayer{
	BGHumanAndComputerPlayer(BGPlayerCallback playerCallback,BGGame game) {
		super(playerCallback,game); 
	}
	 
	@Override
	public void ReceviedPositon(String p) { 
		 
		if(game.GameOver==false&&game.NTurn1!=true&&game.Undoing==false&&game.GameStatus!=1){
		 if (turn) 
		  {
			turn=false;
		 	game.CanSub=true;
		 	position.setPosition(p);
		 	// Runs before onTurnFinished, so AiMove sees the move before the board processes the
		 	// turn.
		 	game.AiMove(p);
		    playerCallback.onTurnFinished(); 
		   }
		}
	}
	
	
}

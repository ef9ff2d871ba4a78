/*
 * turn() only opens a flag. The move arrives later through ReceviedPositon and is forwarded to the
 * board callback.
 */
package com.misavo.gamewithpals;

import com.misavo.gameboard.BGGame;
import com.misavo.gameboard.ReceviedPlayerPosition;

public class BGHumanPlayer extends BGPlayer implements ReceviedPlayerPosition {
	public BGGame game;
 

	BGHumanPlayer(BGPlayerCallback playerCallback, BGGame game) {
		super(playerCallback,game);
		this.playerCallback = playerCallback;
		this.game = game;
		position = new BGOnePosition();
		isHuman = true;
	}

	@Override
	public void turn() {
 		turn = true;
	}

 
	@Override
	public void ReceviedPositon(String p) { 
		 
		// Input is ignored when the game is over, NTurn1 is set, an undo is running or GameStatus
		// is 1.
		if(game.GameOver==false&&game.NTurn1!=true&&game.Undoing==false&&game.GameStatus!=1){
		 if (turn) 
		  {
			// Closing the turn first drops repeated input until turn() runs again.
			turn=false;
		 	game.CanSub=true;
		 	position.setPosition(p); 
		    playerCallback.onTurnFinished(); 
		   }
		}
	}
}

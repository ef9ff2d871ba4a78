/*
 * Player on the other device: turn only sets remouteTurn, and the move is held as a string in a
 * BGOnePosition.
 */
package com.misavo.gamewithpals;

import com.misavo.gameboard.BGGame;

public class BGRemoutePlayer extends BGPlayer {

	Boolean remouteTurn=false;
	
	BGRemoutePlayer(BGPlayerCallback playerCallback, BGGame game) {
		super(playerCallback, game);
		this.playerCallback=playerCallback;
		this.game=game;
		position=new BGOnePosition();
	}
	
	public void turn() {
		remouteTurn=true;
	}
}

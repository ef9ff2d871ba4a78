/*
 * Computer player: each turn starts a new thread running BGComputerThread, which picks and reports
 * the move.
 */
package com.misavo.gamewithpals;

import com.misavo.gameboard.BGGame;

public class BGComputerPlayer extends BGPlayer{
	
	BGGame game;

 
	BGComputerPlayer(BGPlayerCallback playerCallback,BGGame game) {
		super(playerCallback,game);
		this.game=game;
		position=new BGOnePosition();
	 }

	@Override
	public void turn() {
		
		new Thread(new BGComputerThread(this,game)).start();
 	}
}

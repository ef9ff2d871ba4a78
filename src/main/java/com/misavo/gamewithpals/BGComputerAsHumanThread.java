/*
 * Plays one computer move on a worker thread. It applies the move with AiMove, records it in
 * Computer_Date, sets the end flags if the game is over, and then submits to the server.
 */
package com.misavo.gamewithpals;

import android.os.Looper;

import com.misavo.gameboard.BGGame;

public class BGComputerAsHumanThread implements Runnable{
	boolean checkTurn=true;
	BGGame game_rule;
	
	public BGComputerAsHumanThread(BGGame game_rule){
		this.game_rule=game_rule;
	}
	

	@Override
	public void run() { 
	  
		while(checkTurn){
		  
		 // Cleared at once, so the loop body runs a single time.
		 checkTurn=false;
		 String Step=game_rule.ComputerMove();
		 
		 game_rule.AiMove(Step);
		 game_rule.Computer_Date=""+Step;
	     if(game_rule.AiGameOver()==true){
	    	 game_rule.Computer_End=true;
			 if(game_rule.AiGameDraw()==true)
				 game_rule.Computer_How="draw";
			 else
		 	 game_rule.Computer_How="win";
		 }
		 // Must come before the submit. Looper.prepare throws if this thread already has a looper,
		 // so each run needs a fresh thread.
		 Looper.prepare();
		  
		 game_rule.mc_interface.Submit_ToServer(false);
		 // Handles what the submit posted to this thread, then ends it.
		 Looper.myLooper().quitSafely();
		 Looper.loop();
		}
	}
}

/*
 * Spins without sleeping until game_rule.ComputerUp turns true. It then takes ComputerMove, stores
 * it and reports it through onTurnFinished, and finally advances Step and clears ComputerUp.
 */
package com.misavo.gamewithpals;

import com.misavo.gameboard.BGGame;

public class BGComputerThread implements Runnable{
	boolean checkTurn=true;
	BGComputerPlayer computer;
	BGGame game_rule;
	
	BGComputerThread(BGComputerPlayer computer,BGGame game_rule){
		this.computer=computer;
		this.game_rule=game_rule;
	}

	@Override
	public void run() { 
		
		while(checkTurn){
		  
		 if(game_rule.ComputerUp){
		   
		 String Step=game_rule.ComputerMove();
		 
		 // Ends the loop after this pass.
		 checkTurn=false;
		 computer.position.setPosition(Step);
		 computer.playerCallback.onTurnFinished();
		 
		 game_rule.Step++;
		 game_rule.ComputerTurnOver();
		 game_rule.ComputerUp=false;
		 }
		}
		 
	}
}

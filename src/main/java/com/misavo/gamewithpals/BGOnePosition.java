package com.misavo.gamewithpals;

import com.misavo.gameboard.BGPosition;

//this is position when there is one Object on the Board

public class BGOnePosition extends BGPosition {
	/**
	 * Holds one action string, "-1" until setPosition is called.
	 */
	String Action="-1";
	public void setPosition(String Action){
		this.Action=Action;
	}
	public String getPosition(){
		return Action;
	}
	
}

package com.misavo.gamewithpals;

import com.misavo.gameboard.BGGame;
import com.misavo.gameboard.BGPosition;

public abstract class BGPlayer {
	//players common elements for both type of player
	
    int index;//define player index like -1 and 1
    String displayName;//playername    
    BGGame game;  
    public BGPosition position;
    public boolean isHuman=false;//user or computer
    public boolean turn=false; 
    
    BGPlayerCallback playerCallback;//call board turn over
   
    public abstract void turn();//get active and make move
    
    /**
     * Each constructor sets different fields: this one leaves game and callback null, the other
     * leaves index 0 and name null.
     */
    BGPlayer(int index,String displayName){
    	this.index=index;
    	this.displayName=displayName;
    }
    BGPlayer(BGPlayerCallback playerCallback,BGGame game ){
    	this.playerCallback=playerCallback;
    	this.game=game;
    }
   
    
}

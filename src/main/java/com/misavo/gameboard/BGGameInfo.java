/*
 * Immutable record of one game kept on the device. It groups the opponent's name, position and
 * photo with this player's position and the game's id, settings, status and computer-play
 * settings. Every field is private and set once in the constructor, and the class offers only
 * getters.
 */
package com.misavo.gameboard;

//手機端所有遊戲資訊

public class BGGameInfo {

	/** 遊戲所有資訊 */
 
	//遊戲id
	private int game_id;
	private String game_gamename;
	private String game_settings;
	private int game_type;
	private int game_status;
	private int game_unread_chat;
	
	private int current_player; //目前輪誰玩
	private int computer_level;
	
	//必須同步
	private int must_synchronization; 
	
	//己方資訊
	private int my_pos;
	
	//對方資訊
	private String player2_name;
	private int player2_pos;
	private int player2_photo_type;
	private String player2_photo_value;
	
	private boolean computer;
	
	/**
	 * The argument order differs from the field order: the four opponent values come first, then
	 * my_pos and game_id, and computer comes before computer_level. Swapping two neighbouring int
	 * arguments still compiles, so check the order at each call.
	 */
	public BGGameInfo(String player2_name, int player2_pos, int player2_photo_type, 
			String player2_photo_value, int my_pos, int game_id, String game_gamename,
			String game_settings, int game_type, int game_status, int game_unread_chat, 
			int current_player, boolean computer, int computer_level, int must_synchronization){
		
		this.player2_name = player2_name;
		this.player2_photo_value = player2_photo_value;
		this.game_settings = game_settings;
		this.game_gamename = game_gamename;
		
		this.player2_pos = player2_pos;
		this.player2_photo_type = player2_photo_type;
		
		this.my_pos = my_pos;
		this.game_id = game_id;
		this.game_type = game_type;
		this.game_status = game_status;
		this.game_unread_chat = game_unread_chat;
		this.current_player = current_player;
		this.computer_level = computer_level;
		this.must_synchronization = must_synchronization;
		this.computer = computer;
	}

	public String getPlayer2Name(){
		return player2_name;
	}
	
	/**
	 * Returns the opponent's photo value even though the name lacks the 2.
	 */
	public String getPlayerPhotoValue(){
		return player2_photo_value;
	}
	
	public String getGameSettings(){
		return game_settings;
	}
	
	public String getGameName(){
		return game_gamename;
	}
	
	public int getPlayer2Pos(){
		return player2_pos;
	}
	
	public int getPlayer2PhotoType(){
		return player2_photo_type;
	}
	
	public int getMyPos(){
		return my_pos;
	}
	
	public int getGameId(){
		return game_id;
	}
	
	public int getGameType(){
		return game_type;
	}
	
	public int getGameStatus(){
		return game_status;
	}
	
	public int getGameUnreadChat(){
		return game_unread_chat;
	}
	
	public int getCurrentPlayer(){
		return current_player;
	}
	
	public int getComputerLevel(){
		return computer_level;
	}
	
	/**
	 * Kept as an int, exactly as passed in, rather than a boolean.
	 */
	public int getMustSynchronization(){
		return must_synchronization;
	}
	
	public boolean getComputer(){
		return computer;
	}
	
}

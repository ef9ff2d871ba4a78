/*
 * Process-wide settings and names for the game app, held as public statics so no instance is
 * needed. They include table and column names, list-item keys, supported game ids, ad and social
 * ids, screen metrics, server result codes and end-game strings. Fields that are not final are
 * shared mutable state, so an assignment is seen by every later reader. Values computed from
 * GameName are fixed once the class loads.
 */
package com.misavo.gameboard;

public class BGSet {
	
	/**
	 * The chat table name followed by its five column names; every column carries the Chat_
	 * prefix, so none clashes with a column of another table.
	 */
	public static final String CHAT_TABLE_NAME = "Chat";
	public static final String CHAT_GAMENAME = "Chat_GameName";    
	public static final String CHAT_ID = "Chat_ID";     
	public static final String CHAT_NAME = "Chat_Name";                   
	public static final String CHAT_DATA = "Chat_Data";
	public static final String CHAT_TIME = "Chat_Time";
	
	
	/**
	 * Names of the three tables; the column constants below carry the matching Game_, Player_ and
	 * GameList_ prefixes.
	 */
	public static final String TABLE_NAME = "Game";
	public static final String PLAYER_TABLE_NAME = "Player";
	public static final String GAMELIST_TABLE_NAME = "GameList";
	
	public static final String PLAYER_ID = "Player_Id";
	public static final String PLAYER_NAME = "Player_Name";
	public static final String PLAYER_PHOTO_TYPE = "Player_Photo_Type";
	public static final String PLAYER_PHOTO_VALUE = "Player_Photo_Value";
	public static final String PLAYER_COMPUTER = "Player_Computer";
	public static final String PLAYER_COMPUTER_LEVEL = "Player_Computer_Level";
	
	public static final String GAME_GAMENAME = "Game_GameName";         
	public static final String GAME_TYPE = "Game_Type";                     
	/**
	 * GAME_ID is the string Game_GameID and GAMELIST_ID below is GameList_GameID, so the two
	 * tables name their id columns differently.
	 */
	public static final String GAME_ID = "Game_GameID";                     
	public static final String GAME_STEP = "Game_Step";    
	public static final String GAME_MOVETIME = "Game_MoveTime"; 
	                 
	public static final String GAME_PLAYER = "Game_PlayerPos";                   
	public static final String GAME_LASTSTEP = "Game_GameLastStep";       
	
	public static final String GAMELIST_ID = "GameList_GameID";  
	public static final String GAMELIST_PLAYER2ID = "GameList_Player2Id";             
	public static final String GAMELIST_GAMENAME = "GameList_GameName";            
	public static final String GAMELIST_PLAY1 = "GameList_Player1Pos";         
	public static final String GAMELIST_PLAY2 = "GameList_Player2Pos";                      
	public static final String GAMELIST_GAMECURRENT = "GameList_CurrentPlayer";           
	public static final String GAMELIST_GAMESTATUS = "GameList_GameStatus"; 
	public static final String GAMELIST_MUST_SYNCHRONIZATION = "GameList_Must_Synchronization"; 
	public static final String GAMELIST_GAMETYPE = "GameList_Type";                           
	public static final String GAMELIST_GAMEEND = "GameList_GameEnd";                        
	public static final String GAMELIST_GAMESTART = "GameList_GameStartTime";                      
	public static final String GAMELIST_GAMESET = "GameList_GameSet";                          
	public static final String GAMELIST_LASTMOVETIME = "GameList_LastMoveTime"; 
	public static final String GAMELIST_UNREAD_CHAT = "GameList_Unread_Chat"; 
	
	/**
	 * These keys all carry the Item_ prefix and reuse none of the column strings above.
	 */
	public static final String Main_Item_GameName="Item_GameName";          
	public static final String Main_Item_Icon="Item_Icon";
	public static final String Main_Item_Text="Item_Text";
	public static final String Main_Item_Play1="Item_Play1";
	public static final String Main_Item_Play2="Item_Play2";
	
	public static final String Main_Item_GameType="Item_Type";           
	public static final String Main_Item_GameId="Item_Id";             
	public static final String Main_Item_GameStatus="Item_GameStatus";     
	public static final String Main_Item_CurrentPlayer="Item_CurrentPlayer";     
	public static final String Main_Item_StartTime="Item_StartTime";     
	public static final String Main_Item_EndTime="Item_EndTime";   
	public static final String Main_Item_GameSet="Item_GameSet";   
	
	public static final String Main_Item_Computer="Item_Computer";   
	public static final String Main_Item_Computer_Level="Item_Computer_Level";   
	
	public static final String Main_Item_Player2Name="Item_Player2Name";   
	public static final String Main_Item_Image="Item_Image";
	
	public static final String Main_Item_Image_Type="Item_Image_Type";
	public static final String Main_Item_Image_Value="Item_Image_Value";
	
	/**
	 * Seven lowercase game ids, equal to seven of the name constants below; backgammon and mancala
	 * have constants but are not in this list.
	 */
	public static String[] Suport_Game_List = {"connectfour", "checkers", "chess", "dots", "gomoku","tictactoe", "reversi"};
	public static boolean AllInOne = false;
	
	/**
	 * Must stay above filePath and DB_NAME. Static fields initialize in text order, and GameName
	 * is not final, so moving it below them would build "com.misavo.null".
	 */
	public static String GameName = "connectfour";
	/**
	 * Built once when the class loads, so reassigning GameName later does not update it. With
	 * "connectfour" it is /data/data/com.misavo.connectfour/picture.
	 */
	public static String filePath = "/data/data/com.misavo." + BGSet.GameName + "/picture";
	
	/**
	 * Non-final like GameName; ConnectFour holds the same text as GameName's default.
	 */
	public static String ConnectFour = "connectfour";
	public static String Checkers = "checkers";
	public static String BackGammon = "backgammon";
	public static String TicTacToe = "tictactoe";
	public static String Chess = "chess";
	public static String Reversi = "reversi";
	public static String GoMoKu = "gomoku";
	public static String Dots = "dots";

	public static String Mancala = "mancala";
	
	/**
	 * Both are 1000 times a count: 30000 after a failed ad request and 50000 after a successful
	 * one.
	 */
	public static int AdMobe_Fail_Request_Time = 1000 * 30;
	public static int AdMobe_Success_Request_Time = 1000 * 50;
	
	public static int Picture_Version = 1;
	
	public static final int DB_VERSION = 1;

	/**
	 * Null until assigned, so readers must handle the unset case.
	 */
	public static String Gcm_RegId = null;
	
	/**
	 * Parallel arrays of eight entries each, where the same index pairs a display name with a
	 * package: Othello pairs with com.misavo.reversi and 4 in a Row with com.misavo.connectfour.
	 * Adding an entry to one array without the other shifts every later pair.
	 */
	public static String[] AdGameName = {"Checkers", "TicTacToe", "Chess", "Othello", "Gomoku", "Dots", "4 in a Row", "All In One"};
	public static String[] AdGamePakageName = {"com.misavo.checkers", "com.misavo.tictactoe", "com.misavo.chess", "com.misavo.reversi", "com.misavo.gomoku", "com.misavo.dots", "com.misavo.connectfour", "com.misavo.allinone"};
	
	/**
	 * Index into the two arrays above. 6 selects "4 in a Row" and com.misavo.connectfour, which
	 * matches GameName.
	 */
	public static int GameAdIndex = 6;
	//Facebook
	public static String FaceBook_App_Id = "YOUR_FACEBOOK_APP_ID";
	
	
	/**
	 * AdStatus starts as the string 0, and the three ad network ids start as null until assigned.
	 */
	public static String AdStatus = "0";
	public static String AdMobe_Id = null;
	public static String ChartBoost_ID = null;
	public static String ChartBoost_Signature = null;
	
	/**
	 * Defaults are 480 by 800 at 160 dpi; scalesize and offscale start at 1 and translatey at 0.
	 */
	public static int StrokeWidth = 1;
	public static int ScreenWidth = 480;
	public static int ScreenHeight = 800;
	public static int DensityDpi = 160;
	public static int Game_Vs_Height = 0;
	public static int Translate_ScreenWidth = 640;
	public static int Translate_ScreenHeight = 960;
	public static float scalesize = 1;
	public static float offscale = 1;
	public static float translatey = 0;
	public static float buttonSize = 25.0f;
	public static float titleSize = 32.0f;
	/**
	 * Null until assigned, so readers must check it before appending.
	 */
	public static StringBuffer moregame = null;
	
	/**
	 * Server result codes run from 0 to 33 with no gaps, plus -1 for a general error; each value
	 * is distinct, so a switch can match them one to one.
	 */
	public static final int SRVREPO_SUCCESS = 0;
	public static final int SRVREPO_LOGIN_REQUIRED = 1;
	public static final int SRVREPO_SERVER_ERROR  = 2;
	public static final int SRVREPO_INVALID_PLAYER_ID = 3;
	public static final int SRVREPO_PLAYER_INFO_DOES_NOT_EXIST  = 4;
	public static final int SRVREPO_DEVICE_NO_PLAYER_IDS = 5;
	public static final int SRVREPO_INVALID_EMAIL = 6;
	public static final int SRVREPO_INVALID_USERNAME = 7;
	public static final int SRVREPO_USERNAME_ALREADY_EXISTS = 8;
	public static final int SRVREPO_EMAIL_ALREADY_EXISTS = 9;
	public static final int SRVREPO_PASSWORD_TOO_SHORT = 10;
	public static final int SRVREPO_NO_DEVICE_INFO  = 11;
	public static final int SRVREPO_LOGIN_INVALID_PLAYER_ID = 12;
	public static final int SRVREPO_LOGIN_INVALID_EMAIL_OR_PASSWD = 13;
	public static final int SRVREPO_LOGIN_CANNOT_GENERATE_KEY = 14;
	public static final int SRVREPO_INVALID_KEY_VALUE = 15;
	public static final int SRVREPO_NO_VALID_GAME_SERVER = 16;
	public static final int SRVREPO_VERIFY_KEY_PENDING = 17;
	public static final int SRVREPO_CANNOT_CREATE_GAME_CAUSE_PLAYER_NOT_FOUND = 18;
	public static final int SRVREPO_INVALID_GAME_ID = 19;
	public static final int SRVREPO_MOVE_HAS_ALREADY_BEEN_SUBMITTED = 20;
	public static final int SRVREPO_RANDOM_GAME_CREATED = 21;
	public static final int SRVREPO_RANDOM_GAME_JOIN = 22;
	public static final int SRVREPO_BIND_FACEBOOK_FAILED =23;
	public static final int SRVREPO_CANNOT_INVITE_YOURSELF =24;
	public static final int SRVREPO_ALREADY_RANDING_GAME =25;
	public static final int SRVREPO_GAME_MUST_BE_PLAYING =26;
	public static final int SRVREPO_EMPTY_PASSWORD =27;
	public static final int SRVREPO_PASSWORD_IS_TOO_LONG =28;
	public static final int SRVREPO_ROBOT_WILL_NOT_CREATE_GAME =29;
	public static final int SRVREPO_FACEBOOK_ID_BIND_BY_ANOTHER_PLAYER =30;
	public static final int SRVREPO_PROPERTY_NOT_FOUND =31;
	public static final int SRVREPO_INVALID_DEVICE_ID =32;
	public static final int SRVREPO_THE_PLAYER_DOESNT_SUPPORT_CURRENT_GAME =33;
	public static final int SRVREPO_GENERAL_ERROR =-1;
	
	/**
	 * Four distinct strings sharing the EndGame_ prefix, one for each way a game can end or a draw
	 * offer can resolve.
	 */
	public static final String draw = "EndGame_draw";
	public static final String resign = "EndGame_resign";
	public static final String accept_draw = "EndGame_accept_draw";
	public static final String refused_draw = "EndGame_refused_draw";
	
	/**
	 * Two indices with opposite signs, -1 and 1, so either can be turned into the other by
	 * negation.
	 */
	public static int OnePiece_Index = -1, TwoPiece_Index = 1;
	
	public static boolean advisiable = true;
	
	/**
	 * Computed once at class load from GameName, giving connectfour.db. Because GameName is not
	 * final, this is not a compile-time constant, and reassigning GameName later leaves the
	 * database name unchanged.
	 */
	public static final String DB_NAME = BGSet.GameName + ".db";
}

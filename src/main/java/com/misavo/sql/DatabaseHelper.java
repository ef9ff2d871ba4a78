/*
 * Defines the app's local SQLite schema through Android's SQLiteOpenHelper and creates four tables
 * (GameList, Game, Chat, Player) the first time the database is opened. The database name and
 * version come from BGSet, so raising BGSet.DB_VERSION makes the framework call onUpgrade, which
 * drops every table, wipes the activity's editor and rebuilds an empty schema. The helper keeps
 * its BGOnline reference for that editor and for deleting the whole database file.
 */
package com.misavo.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.misavo.gameboard.BGSet;
import com.misavo.gamewithpals.BGOnline;

public class DatabaseHelper extends SQLiteOpenHelper
{
	
	private static String DB_NAME = BGSet.DB_NAME;
	private static int DB_VERSION = BGSet.DB_VERSION;
	private BGOnline mContext = null;

	private String TABLE_NAME = "Game";
	private String GAME_ID = "Game_GameID";//局ID
	private String GAME_GAMENAME = "Game_GameName";//遊戲ID
	private String GAME_STEP = "Game_Step";//局STEP
	private String GAME_TYPE = "Game_Type";//是否為棋步
	private String GAME_LASTSTEP = "Game_GameLastStep";
	private String GAME_MOVETIME = "Game_MoveTime";
	private String GAME_PLAYER = "Game_PlayerPos";
	/**
	 * A Game row is keyed by game ID, game name, step and type together, so one step number can be
	 * stored once per type value. SQLite accepts the TIMESTEMP type name and gives it numeric
	 * affinity.
	 */
	private String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
	+ GAME_ID + " INTEGER NOT NULL," + GAME_GAMENAME + " TEXT NOT NULL," + GAME_STEP + " INTEGER NOT NULL," + GAME_TYPE + " INTEGER NOT NULL,"
	+ GAME_PLAYER + " INTEGER," + GAME_LASTSTEP + " TEXT," + GAME_MOVETIME + " TIMESTEMP,"
	+ "PRIMARY KEY(" + GAME_ID + "," + GAME_GAMENAME + "," + GAME_STEP + "," + GAME_TYPE + "))";

	private String GAMELIST_TABLE_NAME = "GameList";
	private String GAMELIST_ID = "GameList_GameID";//局ID
	private String GAMELIST_GAMENAME = "GameList_GameName";//遊戲ID
	private String GAMELIST_GAMESET = "GameList_GameSet";
	private String GAMELIST_PLAYER2ID = "GameList_Player2Id";
	private String GAMELIST_PLAY1 = "GameList_Player1Pos";
	private String GAMELIST_PLAY2 = "GameList_Player2Pos";
	private String GAMELIST_GAMESTART = "GameList_GameStartTime";//下棋時間
	private String GAMELIST_GAMETYPE = "GameList_Type";//是否為活局
	private String GAMELIST_GAMECURRENT = "GameList_CurrentPlayer";//當前是誰的順序
	private String GAMELIST_GAMESTATUS = "GameList_GameStatus";
	private String GAMELIST_GAMEEND = "GameList_GameEnd";
	private String GAMELIST_LASTMOVETIME = "GameList_LastMoveTime";
	
	private String GAMELIST_UNREAD_CHAT = "GameList_Unread_Chat";//未讀聊天
	private String GAMELIST_MUST_SYNCHRONIZATION = "GameList_Must_Synchronization";//半開局 需要同步
	
	/**
	 * GameList is keyed by ID, name and type, so one game ID and name can hold one row per type
	 * value. BYTE, like TIMESTEMP, gets numeric affinity.
	 */
	private String CREATE_GAME_TABLE = "CREATE TABLE  IF NOT EXISTS " + GAMELIST_TABLE_NAME + " ("
		+ GAMELIST_ID + " INTEGER," + GAMELIST_GAMENAME + " TEXT," + GAMELIST_GAMESET + " TEXT,"+ GAMELIST_PLAYER2ID + " INTEGER,"+ GAMELIST_PLAY1 + " INTEGER,"+ GAMELIST_PLAY2 + " INTEGER," + GAMELIST_GAMETYPE + " INTEGER," + GAMELIST_GAMESTART + " TIMESTEMP," + GAMELIST_LASTMOVETIME + " TIMESTEMP,"
		+ GAMELIST_GAMECURRENT + " INTEGER," + GAMELIST_GAMESTATUS + " INTEGER," + GAMELIST_GAMEEND + " TEXT," 
		+ GAMELIST_UNREAD_CHAT + " INTEGER," + GAMELIST_MUST_SYNCHRONIZATION + " BYTE, PRIMARY KEY(" + GAMELIST_ID + "," + GAMELIST_GAMENAME + "," + GAMELIST_GAMETYPE + "))";


	private String CHAT_TABLE_NAME = "Chat";
	private String CHAT_ID = "Chat_ID";
	private String CHAT_GAMENAME = "Chat_GameName";
	private String CHAT_NAME = "Chat_Name";
	private String CHAT_DATA = "Chat_Data";
	private String CHAT_TIME = "Chat_Time";
	
	/**
	 * Chat reuses the Game table's Game_GameID column name to tie a message to a game. Chat_ID, as
	 * INTEGER PRIMARY KEY, is the rowid and gets a value on insert when none is given.
	 */
	private String CREATE_CHAT_TABLE = "CREATE TABLE IF NOT EXISTS " + CHAT_TABLE_NAME + " ("
		+ CHAT_ID + " INTEGER PRIMARY KEY," + GAME_ID + " INTEGER," + CHAT_GAMENAME + " TEXT," + CHAT_NAME + " TEXT," + CHAT_DATA + " TEXT," + CHAT_TIME + " TIMESTEMP)";
	
	private String PLAYER_TABLE_NAME = "Player";
	private String PLAYER_ID = "Player_Id";
	private String PLAYER_NAME = "Player_Name";
	private String PLAYER_PHOTO_TYPE = "Player_Photo_Type";
	private String PLAYER_PHOTO_VALUE = "Player_Photo_Value";
	private String PLAYER_COMPUTER = "Player_Computer";
	private String PLAYER_COMPUTER_LEVEL = "Player_Computer_Level";
	
	private String CREATE_PLAYER_TABLE = "CREATE TABLE IF NOT EXISTS " + PLAYER_TABLE_NAME + "("
		+ PLAYER_ID + " INTEGER PRIMARY KEY," + PLAYER_NAME + " TEXT," + PLAYER_PHOTO_TYPE + " INTEGER,"+ PLAYER_PHOTO_VALUE + " TEXT,"
		+ PLAYER_COMPUTER + " INTEGER,"+PLAYER_COMPUTER_LEVEL +" INTEGER)";	


	
	public DatabaseHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
		// The cast requires the context to be a BGOnline activity; any other Context throws
		// ClassCastException here.
		this.mContext = (BGOnline) context;
	}

	public void onCreate(SQLiteDatabase db)
	{
		// Each CREATE uses IF NOT EXISTS, so a table left in place does not make this fail when
		// onUpgrade calls it again.
		db.execSQL(CREATE_GAME_TABLE);
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_CHAT_TABLE);
		db.execSQL(CREATE_PLAYER_TABLE);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion)
	{	
		db.execSQL("DROP TABLE " + GAMELIST_TABLE_NAME);
		db.execSQL("DROP TABLE " + TABLE_NAME);
		db.execSQL("DROP TABLE " + CHAT_TABLE_NAME);
		db.execSQL("DROP TABLE " + PLAYER_TABLE_NAME);
		// The editor's stored values are wiped together with the tables before the schema is
		// rebuilt.
		mContext.editor.clear();
		mContext.editor.commit();
		onCreate(db);
	}

	public void deleteTabe()
	{
		// Removes the database file by name instead of dropping tables, so the schema is created
		// anew the next time the file is opened.
		mContext.deleteDatabase(DB_NAME);
	}

}

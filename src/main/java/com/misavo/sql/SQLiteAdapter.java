/*
 * Stores a board-game app's games in SQLite across four tables. GameList holds one row per game,
 * keyed by game id, type and game name; Player holds opponents; Game holds one row per move step;
 * Chat holds messages. All state is static: SQLiteAdapterInit must run before any other method,
 * because the synchronized methods lock on dh and every method calls through it. Each locked
 * method reopens a writable database, does its work and closes the helper again. Writes that touch
 * several tables run in one transaction that commits only if no step failed. The Get...Cursor
 * methods return open cursors and leave the helper open.
 */
package com.misavo.sql;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;

public class SQLiteAdapter {

	/**
	 * Public and static, and reassigned from dh.getWritableDatabase() at the start of almost every
	 * method. Code that reads it directly gets whichever handle the most recent method opened.
	 */
	public static SQLiteDatabase mSQLiteDatabase = null;
	/**
	 * Used as the lock object by every synchronized block and as the source of every database
	 * handle. It is null until SQLiteAdapterInit runs, so any method except close throws
	 * NullPointerException if called earlier.
	 */
	private static DatabaseHelper dh = null;

	/**
	 * Ignores its context and sets nothing; all state is static and is set up by
	 * SQLiteAdapterInit.
	 */
	public SQLiteAdapter(Context con) {
	}

	/**
	 * 初始化数据库
	 */
	public static void SQLiteAdapterInit(Context con) {
		// Creates the helper that every later call locks on and opens the database through.
		dh = new DatabaseHelper(con);
		// Opens a writable database once at startup. The handle is not kept in use: the helper is
		// closed right after, and each method opens its own handle again.
		mSQLiteDatabase = dh.getWritableDatabase();

		dh.close();
	}

	/**
	 * 关閉数据库
	 */
	public static void close() {
		// The null check lets close be called before SQLiteAdapterInit without throwing.
		if (dh != null) {
			dh.close();
		}
	}

	/*
	 * *********************GameList 表的各項方法******************************
	 */
	/**
	 * @Title: InsertGameInfo
	 * @Description: TODO(创建对局的时候,
	 *               1.向GameList表插入新的对局，
	 *               2.向Player表插入对手，如果已存在就更新，如果对手是电脑就插入电脑对弈水平
	 *               3.向Game表插入初始局面
	 *               )
	 * @return boolean 返回值 返回true 插入成功
	 */
	public static boolean InsertGameInfo(int game_id, String game_gamename,
			String game_settings, int game_play1, int game_play2,
			int game_current, int game_status, String game_end, int game_type,
			String start_time, String lastMoveTime, int unread_chat,
			int must_synchronization, int player2_id, String player_name, int player_type,
			String player_value, boolean computer, int computer_level,
			String laststep, int step) {
		// Serializes this method with the other locked methods of this class. The Get...Cursor
		// methods and deleteTabe do not take this lock.
		synchronized (dh) {
			// Starts true and is cleared by any insert that returns -1 or by any exception. At the
			// end it decides whether the transaction commits and is also the return value.
			boolean insert_success = true;
			// Reopened because the previous call on this class ended with dh.close().
			mSQLiteDatabase = dh.getWritableDatabase();
			// Groups the GameList, Player and Game writes so that all three are kept or none are.
			mSQLiteDatabase.beginTransaction();
			try {
				// 向GameList表插入新的对局
				ContentValues cv = new ContentValues();
				// The GameList row is later found by the triple GameList_GameID, GameList_Type and
				// GameList_GameName, which every GameList query and update in this class uses.
				cv.put("GameList_GameID", game_id);
				cv.put("GameList_GameName", game_gamename);
				cv.put("GameList_GameSet", game_settings);
				cv.put("GameList_Player2Id", player2_id);
				cv.put("GameList_Player1Pos", game_play1);
				cv.put("GameList_Player2Pos", game_play2);
				cv.put("GameList_CurrentPlayer", game_current);
				cv.put("GameList_GameStatus", game_status);
				cv.put("GameList_GameEnd", game_end);
				cv.put("GameList_Type", game_type);
				cv.put("GameList_GameStartTime", start_time);
				cv.put("GameList_LastMoveTime", lastMoveTime);
				cv.put("GameList_Unread_Chat", unread_chat);
				cv.put("GameList_Must_Synchronization",
						must_synchronization);
				long GameList_Num = mSQLiteDatabase.insert("GameList",
						null, cv);
				// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so
				// each insert result is checked here.
				if (GameList_Num == -1) {
					insert_success = false;
				}
				// 判断是否存在这个Player
				String sql = "SELECT * FROM Player WHERE Player_Id='"
						+ player2_id + "'";
				// Counting the rows for this id decides below whether the opponent is inserted or
				// updated, so a player is stored only once however many games they play.
				Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
				int PlayerNum = cursor.getCount();
				cursor.close();

				// The same values serve both the insert and the update, so an existing player has
				// all six columns overwritten with the new data, Player_Id included with the same
				// value.
				ContentValues cv1 = new ContentValues();
				cv1.put("Player_Id", player2_id);
				cv1.put("Player_Name", player_name);
				cv1.put("Player_Photo_Type", player_type);
				cv1.put("Player_Photo_Value", player_value);
				cv1.put("Player_Computer", computer);
				cv1.put("Player_Computer_Level", computer_level);

				// 如果取得的数据为空就插入
				if (PlayerNum == 0) {
					// 向Player表插入对手
					if (mSQLiteDatabase.insert("Player", null, cv1) == -1) {
						// A failed player insert rolls back the GameList row already written in
						// this transaction.
						insert_success = false;
					}
					// 否则更新该玩家的所有数据
				} else {
					// update returns the number of rows changed. If zero rows change,
					// insert_success stays true.
					int rowId = mSQLiteDatabase.update("Player",
							cv1, "Player_Id=" + player2_id, null);
					if (rowId == -1)
						insert_success = false;
				}

				// 向Game表插入初始局面
				ContentValues cv2 = new ContentValues();
				// The opening position is stored as the first Game row. Game_PlayerPos takes
				// game_current, and Game_MoveTime takes lastMoveTime, so this step's time equals
				// the GameList last-move time.
				cv2.put("Game_GameID", game_id);
				cv2.put("Game_GameName", game_gamename);
				cv2.put("Game_Type", game_type);
				cv2.put("Game_GameLastStep", laststep);
				cv2.put("Game_Step", step);
				cv2.put("Game_PlayerPos", game_current);
				cv2.put("Game_MoveTime", lastMoveTime);
				long GameNum = mSQLiteDatabase.insert("Game", null,
						cv2);
				// 如果插入失败
				if (GameNum == -1) {
					// Example: the GameList and Player writes succeed but this insert returns -1.
					// The flag turns false, and the rollback in finally removes all three writes.
					insert_success = false;
				}
			} catch (Exception ex) {
				// Any exception, such as a constraint error, is printed and turned into a false
				// result instead of reaching the caller.
				insert_success = false;
				ex.printStackTrace();
			} finally {
				// Only a marked transaction commits when it ends. Without the mark, endTransaction
				// rolls back every write since beginTransaction.
				if (insert_success) {
					mSQLiteDatabase.setTransactionSuccessful();
				}
				// Placed in finally so that the transaction is ended on every path, including
				// after an exception.
				mSQLiteDatabase.endTransaction();
			}
			// Runs after the transaction has ended, outside the try.
			dh.close();
			return insert_success;
		}
	}

	/**
	 * @Title: UpdateRandGameInfo
	 * @Description: TODO(更新gamelist表中的随机对局记录，并向Player表中如果不存在该用户就插入，
	 *               如果存在该用户，就更新所有内容)
	 * @return void 返回值
	 */
	public static void UpdateRandGameInfo(int game_id, String game_gamename,
			int game_type, int game_status, String start_time, String game_end,
			int player1_pos, int player2_pos, int player_id,
			String player_name, int player_photo_type,
			String player_photo_value, boolean computer, int computer_level) {
		// Uses the same lock and transaction pattern as InsertGameInfo, but returns nothing, so
		// callers cannot see whether the writes were rolled back.
		synchronized (dh) {
			boolean insert_success = true;
			mSQLiteDatabase = dh.getWritableDatabase();
			mSQLiteDatabase.beginTransaction();
			try {

				// 更新GameList表
				ContentValues cv = new ContentValues();
				// Only these six GameList columns change. Current player, last-move time, unread
				// count and sync flag keep their stored values.
				cv.put("GameList_GameEnd", game_end);
				cv.put("GameList_GameStatus", game_status);
				cv.put("GameList_Player2Id", player_id);
				cv.put("GameList_Player1Pos", player1_pos);
				cv.put("GameList_Player2Pos", player2_pos);
				cv.put("GameList_GameStartTime", start_time);
				// The argument order must match the placeholders: id, type, name. Example: game 7
				// of type 2 gives {"7", "2", name}.
				String[] args = new String[] { game_id + "", game_type + "",
						game_gamename };
				// If no GameList row matches the triple, nothing changes and the transaction can
				// still commit with the Player write alone.
				long GameList_Num = mSQLiteDatabase.update("GameList",
						cv, "GameList_GameID=? AND GameList_Type=? AND GameList_GameName=?", args);

				if (GameList_Num == -1) {
					insert_success = false;
				}

				// 将对战的玩家 更新到Player,更新方式和上面相同
				ContentValues cv1 = new ContentValues();
				cv1.put("Player_Id", player_id);
				cv1.put("Player_Name", player_name);
				cv1.put("Player_Photo_Type", player_photo_type);
				cv1.put("Player_Photo_Value", player_photo_value);
				cv1.put("Player_Computer", computer);
				cv1.put("Player_Computer_Level", computer_level);

				// Uses the same count-then-insert-or-update step as InsertGameInfo, so the new
				// opponent ends up as exactly one Player row.
				String sql = "SELECT * FROM Player WHERE Player_Id='"
						+ player_id + "'";
				Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
				int player_num = cursor.getCount();
				cursor.close();

				// 如果取得数据为0说明尚未插入
				if (player_num == 0) {
					long Player_Num = mSQLiteDatabase.insert("Player",
							null, cv1);
					if (Player_Num == -1)
						insert_success = false;
					// 否则更新该玩家的所有数据
				} else {
					long Player_Num = mSQLiteDatabase.update("Player",
							cv1, "Player_Id=" + player_id, null);
					if (Player_Num == -1)
						insert_success = false;

				}
			} catch (Exception e) {
				insert_success = false;
				e.printStackTrace();
			} finally {
				// 如果插入失败，那么就回退.
				if (insert_success) {
					// Commits the GameList update and the Player write together.
					mSQLiteDatabase.setTransactionSuccessful();
				}
				mSQLiteDatabase.endTransaction();
			}
			dh.close();
		}
	}

	/**
	 * @Title: InsertGame
	 * @Description: TODO(插入Game内容)
	 * @return void 返回值
	 */
	public static void InsertGame(int game_id, String game_gamename,
			int game_type, int step, int playerPos, String laststep,
			String rawTime, boolean change_gamelist) {
		// Declared outside the lock, but it is a local variable, so each call has its own flag.
		boolean insert_success = true;
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			// 开启事务
			mSQLiteDatabase.beginTransaction();
			try {
				// 向Game表中插入每一步数据
				ContentValues cv = new ContentValues();
				// Adds one row per move. The caller supplies the step number, which
				// SelectGame_MaxStep and SelectGame_LastStep later read back.
				cv.put("Game_GameID", game_id);
				cv.put("Game_GameName", game_gamename);
				cv.put("Game_Type", game_type);
				cv.put("Game_GameLastStep", laststep);
				cv.put("Game_Step", step);
				cv.put("Game_PlayerPos", playerPos);
				cv.put("Game_MoveTime", rawTime);
				long Game_Num = mSQLiteDatabase.insert("Game", null, cv);
				if (Game_Num == -1) {
					insert_success = false;
				}

				// When false, only the Game row is written, and the GameList current player and
				// last-move time keep their old values.
				if (change_gamelist) {
					// 更新GameList表中数据
					ContentValues cv1 = new ContentValues();
					// The same rawTime goes into both tables, so the game's list entry carries the
					// time of its latest stored step.
					cv1.put("GameList_CurrentPlayer", playerPos);
					cv1.put("GameList_LastMoveTime", rawTime);
					// The triple identifies exactly the GameList row that InsertGameInfo created
					// for this game.
					String[] args = new String[] { game_id + "", game_type + "",
							game_gamename };
					long GameList_Num = mSQLiteDatabase.update(
							"GameList",
							cv1,
							"GameList_GameID=? AND GameList_Type=? AND GameList_GameName=?", args);
					// 在每一次insert中增加判断：如果插入失败，那么就回退.
					if (GameList_Num == -1) {
						insert_success = false;
					}
				}
			} catch (Exception ex) {
				insert_success = false;
				ex.printStackTrace();
			} finally {
				if (insert_success) {
					// The step and the GameList update commit together or not at all.
					mSQLiteDatabase.setTransactionSuccessful();
				}
				mSQLiteDatabase.endTransaction();
			}
			dh.close();
		}
	}

	/**
	 * @Title: InsertChat
	 * @Description: TODO(插入聊天内容)
	 * @return void 返回值
	 */
	public static void InsertChat(int game_id, String game_gamename,
			int game_type, String chat_data, String chat_name, boolean updateGamelist,
			int unread_chat) {
		synchronized (dh) {
			boolean insert_success = true;
			mSQLiteDatabase = dh.getWritableDatabase();
			mSQLiteDatabase.beginTransaction();
			try {
				// 向Chat表中插入聊天数据
				ContentValues cv = new ContentValues();
				// Chat rows store the game id under the Game table's column name, plus the game
				// name, but no game type. This is why delete matches chats by id alone.
				cv.put("Game_GameID", game_id);
				cv.put("Chat_Data", chat_data);
				cv.put("Chat_Name", chat_name);
				// 增加对局名称
				cv.put("Chat_GameName", game_gamename);
				// The timestamp is taken here, not passed in. Its format has month, day and
				// 24-hour time but no year.
				String rawTime = getNowTime();
				cv.put("Chat_Time", rawTime);
				long Game_Num = mSQLiteDatabase.insert("Chat", null,
						cv);
				if (Game_Num == -1) {
					insert_success = false;
				}

				// The unread count is overwritten with the value given, not incremented, so the
				// caller must supply the new total.
				if (updateGamelist) {
					// 更新GameList表中数据
					ContentValues cv1 = new ContentValues();
					cv1.put("GameList_Unread_Chat", unread_chat);
					// Appending "" turns a null name into the text "null", so the query is still
					// bound with a non-null argument.
					String[] args = new String[] { game_id + "", game_type + "",
							game_gamename + "" };
					// Gamelist表中需要对局ID和对局名称和对局类型三个条件
					Game_Num = mSQLiteDatabase.update("GameList",
							cv1, "GameList_GameID=? AND GameList_Type=? AND GameList_GameName=?", args);
					// 在每一次insert中增加判断：如果插入失败，那么就回退.
					if (Game_Num == -1)
						insert_success = false;
				}
			} catch (Exception e) {
				insert_success = false;
				e.printStackTrace();
			} finally {
				if (insert_success) {
					// Commits the chat row and the unread-count update together.
					mSQLiteDatabase.setTransactionSuccessful();
				}
				mSQLiteDatabase.endTransaction();
			}
			dh.close();
		}
	}

	/**
	 * @Title: UpdateGameList_CurrentPlayer
	 * @Description: TODO(更新GameList_CurrentPlayer)
	 * @return void 返回值
	 */
	public static void UpdateGameList_CurrentPlayer(int id, String game_gamename,
			int currentplayer, int game_type, String rawTime) {
		// A single update with no transaction. Exceptions are printed and swallowed, and the
		// method returns nothing, so callers cannot tell whether a row changed.
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			try {
				ContentValues cv = new ContentValues();
				cv.put("GameList_CurrentPlayer", currentplayer);
				cv.put("GameList_LastMoveTime", rawTime);
				// Same id, type and name triple as the other GameList updates. A mismatch in any
				// part changes zero rows without any error.
				String[] args = new String[] { id + "", game_type + "",
						game_gamename };
				mSQLiteDatabase
						.update("GameList",
								cv,
								"GameList_GameID=? and GameList_Type=? and GameList_GameName=?", args);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			dh.close();
		}
	}

	/**
	 * @Title: UpdateGameList_GameStatus
	 * @Description: TODO(更新GameList_GameStatus, 游戏结束)
	 * @return void 返回值
	 */
	public static void UpdateGameList_GameStatus(int id, String game_gamename,
			int gameStatus, int game_type, String gameEnd) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			try {
				ContentValues cv = new ContentValues();
				// The status and the end text are written in one update, so they are always
				// changed together.
				cv.put("GameList_GameStatus", gameStatus);
				cv.put("GameList_GameEnd", gameEnd);
				String[] args = new String[] { id + "", game_type + "",
						game_gamename };
				mSQLiteDatabase
						.update("GameList",
								cv,
								"GameList_GameID=? and GameList_Type=? and GameList_GameName=?", args);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			dh.close();
		}
	}

	/**
	 * @Title: UpdateGameList_Unread_Char
	 * @Description: TODO(更新未读消息)
	 * @return void 返回值
	 */
	public static void UpdateGameList_Unread_Char(int id, String game_gamename,
			int game_type, int unread_chat_num) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			try {
				ContentValues cv = new ContentValues();
				// Sets the absolute unread count for one game, just as InsertChat does when
				// updateGamelist is true.
				cv.put("GameList_Unread_Chat", unread_chat_num);
				String[] args = new String[] { id + "", game_type + "",
						game_gamename + "" };
				mSQLiteDatabase.update("GameList", cv,
						"GameList_GameID=? AND GameList_Type=? AND GameList_GameName=?", args);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			dh.close();
		}
	}

	/**
	 * @Title: UpdateGameList_Must_Synchronization
	 * @Description: TODO(更新Must_Synchronization)
	 * @return void 返回值
	 */
	public static void UpdateGameList_Must_Synchronization(int id,
			String game_gamename, int game_type, int must_synchronization) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			try {
				ContentValues cv = new ContentValues();
				// Overwrites the flag with the value given. SelectGameList_MustSynchronization
				// reads it back.
				cv.put("GameList_Must_Synchronization",
						must_synchronization);
				String[] args = new String[] { id + "", game_type + "",
						game_gamename + "" };
				mSQLiteDatabase.update("GameList", cv,
						"GameList_GameID=? AND GameList_Type=? AND GameList_GameName=?", args);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			dh.close();
		}
	}

	/**
	 * @Title: SelectGameList_HaveGameWithPlayer
	 * @Description: TODO(判断是否已经存在与其对局)
	 * @return int 返回值
	 */
	public static int SelectGameList_HaveGameWithPlayer(int player_id,
			String game_gamename) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			// Matches the opponent id and the game name across all game ids and types. The result
			// is the number of matching games, so any value above 0 means a game already exists.
			String sql = "SELECT * FROM GameList WHERE GameList_Player2Id = '"
					+ player_id + "' and GameList_GameName=?";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,
					new String[] { game_gamename + "" });
			int have_game_num = cursor.getCount();
			cursor.close();
			dh.close();
			return have_game_num;
		}
	}

	/**
	 * @Title: SelectGameList_EndString
	 * @Description: TODO(提取对局的结束信息)
	 * @return String 返回值
	 */
	public static String SelectGameList_EndString(int id, String game_gamename,
			int game_type) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			String how = "";
			String sql = "SELECT GameList_GameEnd FROM GameList WHERE GameList_GameID='"
					+ id + "' and GameList_Type='" + game_type
					+ "' and GameList_GameName=?";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,
					new String[] { game_gamename + "" });
			// Requires the game row to exist. On an empty cursor moveToFirst returns false and
			// getString throws instead of returning the empty default.
			cursor.moveToFirst();
			how = cursor.getString(0);
			cursor.close();
			dh.close();
			return how;
		}
	}

	/**
	 * @Title: SelectGameList_CurrentPlayer
	 * @Description: TODO(提取CurrenPlayer 针对id和游戏名稱)
	 * @return int 返回值
	 */
	public static int SelectGameList_CurrentPlayer(int id, String game_gamename,
			int game_type) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			int currentPlayer;
			String sql = "SELECT GameList_CurrentPlayer FROM GameList WHERE GameList_GameID='"
					+ id + "' and GameList_Type='" + game_type
					+ "' and GameList_GameName=?";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,
					new String[] { game_gamename + "" });
			cursor.moveToFirst();
			// Looks the column up by name, so the value is read correctly even if the SELECT list
			// changes order.
			int index = cursor.getColumnIndex("GameList_CurrentPlayer");
			currentPlayer = cursor.getInt(index);
			cursor.close();
			dh.close();
			return currentPlayer;
		}
	}

	/**
	 * @Title: SelectGameList_UnreadChat
	 * @Description: TODO(提取未读聊天数目 针对id和游戏名称)
	 * @return int 返回值
	 */
	public static int SelectGameList_UnreadChat(int id, String game_gamename,
			int game_type) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			int unread_chat = 0;
			String sql = "SELECT GameList_Unread_Chat FROM GameList WHERE GameList_GameID='"
					+ id + "' and GameList_Type='" + game_type
					+ "' and GameList_GameName=?";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,
					new String[] { game_gamename + "" });
			cursor.moveToFirst();
			// Unlike its sibling methods, this checks the row count, so a game that is not stored
			// yields 0 instead of throwing.
			if (cursor.getCount() != 0) {
				unread_chat = cursor.getInt(0);
			}
			cursor.close();
			dh.close();
			return unread_chat;
		}
	}

	/**
	 * @Title: SelectGameList_GameEnd
	 * @Description: TODO(提取結束資訊)
	 * @return String 返回值
	 */
	public static String SelectGameList_GameEnd(int id, String game_gamename,
			int game_type) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			mSQLiteDatabase = dh.getWritableDatabase();
			String game_end = "";
			String sql = "SELECT GameList_GameEnd FROM GameList WHERE GameList_GameID='"
					+ id + "' AND GameList_Type='" + game_type
					+ "' AND GameList_GameName=?";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,
					new String[] { game_gamename + "" });
			cursor.moveToFirst();
			// Reads the same column as SelectGameList_EndString and has the same precondition that
			// the row exists.
			game_end = cursor.getString(0);
			cursor.close();
			dh.close();
			return game_end;
		}
	}

	/**
	 * @Title: SelectGame_MaxStep
	 * @Description: TODO(提取最大步数 針對id和游戏名稱)
	 * @return int 返回值
	 */
	public static int SelectGame_MaxStep(int id, String game_gamename,
			int game_type) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			int gamedata = 0;
			// An aggregate query without GROUP BY always returns one row, so the count check
			// passes even when no steps match. Column m is then NULL, and the result depends on
			// how getInt treats NULL.
			String sql = "SELECT MAX(Game_Step) as m FROM Game WHERE Game_GameID='"
					+ id + "' and Game_Type='" + game_type
					+ "' and Game_GameName=?";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,
					new String[] { game_gamename + "" });
			// 如果查詢到結果
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int index = cursor.getColumnIndex("m");
				// Example: stored steps 0, 1 and 2 give m = 2, which is the step number
				// SelectGame_LastStep needs to fetch the newest position.
				gamedata = cursor.getInt(index);
			}
			cursor.close();
			dh.close();
			return gamedata;
		}
	}

	/*
	 * ***************Player的各項方法****************************
	 */

	/**
	 * @Title: SelectPlayer_HavePlayer
	 * @Description: TODO(判断是否存在这个Player 根据Player_Id)
	 * @return int 返回值
	 */
	public static int SelectPlayer_HavePlayer(int player_id) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			// 判断是否存在这个Player
			String sql = "SELECT * FROM Player WHERE Player_Id='" + player_id
					+ "'";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
			int PlayerNum = cursor.getCount();
			cursor.close();
			dh.close();
			return PlayerNum;
		}
	}

	/**
	 * @Title: SelectPlayer_PlayerName
	 * @Description: TODO(提取PlayerName 针对Player_Id)
	 * @return String 返回值
	 */
	public static String SelectPlayer_PlayerName(int player_id) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			String PlayerName = "";
			String sql = "SELECT Player_Name FROM Player WHERE Player_Id='"
					+ player_id + "'";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
			// Requires the player to exist. With no row, getString on the empty cursor throws.
			cursor.moveToFirst();
			PlayerName = cursor.getString(0);
			cursor.close();
			dh.close();
			return PlayerName;
		}
	}

	/**
	 * @Title: SelectPlayer_Player_Photo_Type
	 * @Description: TODO(提取Player_Photo_Type)
	 * @return int 返回值
	 */
	public static int SelectPlayer_Player_Photo_Type(int player_id) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			int Player_Photo_Type;
			String sql = "SELECT Player_Photo_Type FROM Player WHERE Player_Id='"
					+ player_id + "'";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			// Reads the photo type written by the player insert or update. Like the other
			// single-column getters here, it assumes the row exists.
			Player_Photo_Type = cursor.getInt(0);
			cursor.close();
			dh.close();
			return Player_Photo_Type;
		}
	}

	/**
	 * @Title: SelectPlayer_Player_Photo_Value
	 * @Description: TODO(提取Player_Photo_Value)
	 * @return String 返回值
	 */
	public static String SelectPlayer_Player_Photo_Value(int player_id) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			String Player_Photo_Value;
			String sql = "SELECT Player_Photo_Value FROM Player WHERE Player_Id='"
					+ player_id + "'";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			// Pairs with Player_Photo_Type. It returns whatever string was last stored for this
			// player.
			Player_Photo_Value = cursor.getString(0);
			cursor.close();
			dh.close();
			return Player_Photo_Value;
		}
	}

	/**
	 * @Title: SelectPlayer_Player_Computer
	 * @Description: TODO(提取Player_Computer)
	 * @return boolean 返回值
	 */
	public static boolean SelectPlayer_Player_Computer(int player_id) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			boolean Player_Computer;

			String sql = "SELECT Player_Computer FROM Player WHERE Player_Id='"
					+ player_id + "'";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			// The boolean was stored through ContentValues as an integer, so 0 is read as false
			// and any other value as true.
			if (cursor.getInt(0) == 0)
				Player_Computer = false;
			else
				Player_Computer = true;
			cursor.close();
			dh.close();
			return Player_Computer;
		}
	}

	/**
	 * @Title: SelectPlayer_Player_Computer_Level
	 * @Description: TODO(提取Player_Computer_Level)
	 * @return int 返回值
	 */
	public static int SelectPlayer_Player_Computer_Level(int player_id) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			int Player_Computer_Level;
			String sql = "SELECT Player_Computer_Level FROM Player WHERE Player_Id='"
					+ player_id + "'";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			// Returns the level as stored. The write methods store it for every player, whether or
			// not the player is a computer.
			Player_Computer_Level = cursor.getInt(0);
			cursor.close();
			dh.close();
			return Player_Computer_Level;
		}
	}

	/**
	 * @Title: SelectPlayerNameWithGameId
	 * @Description: TODO(提取對局中對手的名字 針對id)
	 * @return String 返回值
	 */
	public static String SelectPlayerNameWithGameId(int game_id, int game_type, String game_gamename) {
		synchronized (dh) {
			String player2_name = "";
			mSQLiteDatabase = dh.getWritableDatabase();
			// 需要進行兩個表的連接
			String sql = "SELECT Player_Name FROM GameList" +
					" left join Player on GameList.GameList_Player2Id = Player.Player_Id" +
					" WHERE GameList_GameID='" + game_id + "' " +
					"AND GameList_Type='" + game_type + "' " +
					"AND GameList_GameName=?";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,
					new String[] { game_gamename + "" });
			// A game that is not stored leaves the empty-string default in place instead of
			// throwing.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				player2_name = cursor.getString(0);
			}
			cursor.close();
			dh.close();
			return player2_name;
		}
	}
	/*
	 * **********************GameList 的各項的方法**********************
	 */

	/**
	 * @Title: SelectGameList_HavaGame
	 * @Description: TODO(判断是否存在这个Game 根据id、类型和游戏名称)
	 * @return int 返回值
	 */
	public static int SelectGameList_HavaGame(int id, String game_gamename,
			int game_type) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			// 判断是否存在这个Game
			String sql = "SELECT * FROM GameList WHERE GameList_GameID='" + id
					+ "' AND GameList_Type='" + game_type
					+ "' and GameList_GameName=?";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,
					new String[] { game_gamename + "" });
			int GameNum = cursor.getCount();
			cursor.close();
			dh.close();
			return GameNum;
		}
	}

	/**
	 * @Title: SelectGameList_GameNum
	 * @Description: TODO(计算針對游戏名称和游戏类型的游戏总数)
	 * @return int 返回值
	 */
	public static int SelectGameList_GameNum(int game_type, String game_gamename) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			int GameNum = 0;
			// COUNT(*) always returns one row, so moveToFirst and getInt(0) are valid even when no
			// games match, and the result is then 0.
			String sql = "SELECT COUNT(*) FROM GameList WHERE GameList_Type='"
					+ game_type + "' and GameList_GameName=?";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,
					new String[] { game_gamename + "" });
			cursor.moveToFirst();
			GameNum = cursor.getInt(0);
			cursor.close();
			dh.close();
			return GameNum;
		}
	}

	/*
	 * **********************Game的各項方法**********************
	 */

	/**
	 * @Title: SelectGame_HaveGame
	 * @Description: TODO(判断是否存在这个Game 根据id和Step)
	 * @return int 返回值
	 */
	public static int SelectGame_HaveGame(int id, String game_gamename,
			int game_type, int LastStep) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			// 判断是否存在这个Game
			String sql = "SELECT * FROM Game WHERE Game_GameID='" + id
					+ "' AND Game_Type='" + game_type + "' AND Game_Step='"
					+ LastStep + "' and Game_GameName=?";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,
					new String[] { game_gamename + "" });
			int Step = cursor.getCount();
			cursor.close();
			dh.close();
			return Step;
		}
	}

	/**
	 * @Title: SelectGame_LastStep
	 * @Description: TODO(提取对局的最后的局面歷程)
	 * @return String 返回值
	 */
	public static String SelectGame_LastStep(int id, String game_gamename,
			int game_type, int maxStep) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			String lastStep = "";
			// 查询最大游戏局面記錄
			String sql = "SELECT Game_GameLastStep FROM Game WHERE Game_Step='"
					+ maxStep + "' and Game_GameID='" + id
					+ "' and Game_Type='" + game_type
					+ "' and Game_GameName=?";

			Cursor cursor = mSQLiteDatabase.rawQuery(sql,
					new String[] { game_gamename + "" });
			// 如果查詢的游戏局面有記錄
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int index = cursor.getColumnIndex("Game_GameLastStep");
				lastStep = cursor.getString(index);
			}
			cursor.close();
			dh.close();
			return lastStep;
		}
	}

	/*
	 * **********************GameList的查询方法**********************
	 */

	/**
	 * @Title: SelectGameList_MyPos
	 * @Description: TODO(对于GameList 返回该用户在该游戏中的位置
	 *               查詢時根據傳入的id和game_gamename,game_type查詢)
	 * @return int 返回值
	 */
	public static int SelectGameList_MyPos(int id, String game_gamename,
			int game_type) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			int myPos;
			// Returns the Player1Pos column chosen when the game was created or updated by
			// UpdateRandGameInfo. It requires the row to exist.
			String sql = "SELECT GameList_Player1Pos FROM GameList WHERE GameList_GameID='"
					+ id + "' and GameList_Type='" + game_type
					+ "' and GameList_GameName=?";

			Cursor cursor = mSQLiteDatabase.rawQuery(sql,
					new String[] { game_gamename + "" });
			cursor.moveToFirst();
			int index = cursor.getColumnIndex("GameList_Player1Pos");
			myPos = cursor.getInt(index);
			cursor.close();
			dh.close();
			return myPos;
		}
	}

	/**
	 * @Title: SelectGameList_LastMoveTime
	 * @Description: TODO(提取上一次对局移动的时间)
	 * @return String 返回值
	 */
	public static String SelectGameList_LastMoveTime(int id,
			String game_gamename, int game_type) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			String gamedata;
			String sql = "SELECT GameList_LastMoveTime FROM GameList WHERE GameList_GameID='"
					+ id + "' and GameList_Type='" + game_type
					+ "' and GameList_GameName=?";

			Cursor cursor = mSQLiteDatabase.rawQuery(sql,
					new String[] { game_gamename + "" });
			cursor.moveToFirst();
			int index = cursor.getColumnIndex("GameList_LastMoveTime");
			// Returns the stored string as written by InsertGameInfo, InsertGame or
			// UpdateGameList_CurrentPlayer, with no parsing.
			gamedata = cursor.getString(index);
			cursor.close();
			dh.close();
			return gamedata;
		}
	}

	/**
	 * @Title: SelectGameList_GameStatus
	 * @Description: TODO(提取对局的状态)
	 * @return int 返回值
	 */
	public static int SelectGameList_GameStatus(int id, String game_gamename,
			int game_type) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			int gamestatus;
			String sql = "SELECT GameList_GameStatus FROM GameList WHERE GameList_GameID='"
					+ id + "' and GameList_Type='" + game_type
					+ "' and GameList_GameName=?";

			Cursor cursor = mSQLiteDatabase.rawQuery(sql,
					new String[] { game_gamename + "" });
			cursor.moveToFirst();
			// Returns the status last written by InsertGameInfo, UpdateRandGameInfo or
			// UpdateGameList_GameStatus. It requires the row to exist.
			int index = cursor.getColumnIndex("GameList_GameStatus");
			gamestatus = cursor.getInt(index);
			cursor.close();
			dh.close();
			return gamestatus;
		}
	}

	/**
	 * @Title: SelectGameList_MustSynchronization
	 * @Description: TODO(提取Must_Synchronization 针对id和游戏名稱)
	 * @return int 返回值
	 */
	public static int SelectGameList_MustSynchronization(int id,
			String game_gamename, int game_type) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			int must_synchronization;
			String sql = "SELECT GameList_Must_Synchronization"
					+ " FROM GameList"
					+ " WHERE GameList_GameID='"
					+ id
					+ "' and GameList_Type='"
					+ game_type
					+ "' and GameList_GameName=?";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,
					new String[] { game_gamename + "" });
			cursor.moveToFirst();
			// Reads by position, which is safe because the SELECT names a single column.
			must_synchronization = cursor.getInt(0);
			cursor.close();
			dh.close();
			return must_synchronization;
		}
	}

	/**
	 * @Title: SelectGameList_PlayerId
	 * @Description: TODO(提取Player2Id 针对Id和游戏)
	 * @return int 返回值
	 */
	public static int SelectGameList_PlayerId(int id, String game_gamename,
			int game_type) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			int player2id;
			String sql = "SELECT GameList_Player2Id FROM GameList WHERE GameList_GameID='"
					+ id + "' and GameList_Type='" + game_type
					+ "' and GameList_GameName=?";

			Cursor cursor = mSQLiteDatabase.rawQuery(sql,
					new String[] { game_gamename + "" });
			cursor.moveToFirst();
			// Returns the opponent id that links this game to its Player row. It requires the game
			// row to exist.
			player2id = cursor.getInt(0);

			cursor.close();
			dh.close();
			return player2id;
		}
	}

	/*
	 * *****************返回一个数据库中在GameList表中的Cursor**************************
	 */

	/**
	 * @Title: GetGameListCursor
	 * @Description: TODO(返回与该玩家的对局及玩家信息)
	 * @return Cursor 返回值
	 */
	public static Cursor GetGameListCursor(int player_id) {
		// Takes no lock and does not close the helper, because the cursor is read after this
		// method returns. The caller owns the cursor and must close it. The result is null if the
		// query threw.
		Cursor cursor = null;
		mSQLiteDatabase = dh.getWritableDatabase();
		try {
			// 需要將兩個表連接到一起，根據GameList_Player2Id = Player_Id
			String sql = "SELECT * FROM GameList" +
					" left join Player on GameList.GameList_Player2Id = Player.Player_Id" +
					" WHERE GameList_Player2Id ='" + player_id + "'";
			cursor = mSQLiteDatabase.rawQuery(sql, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	/*
	 * *****************返回一個數據庫中在GameList表中的Cursor**************************
	 */
	public static Cursor GetGameListCursor() {
		Cursor cursor = null;
		mSQLiteDatabase = dh.getWritableDatabase();
		try {
			String sql = "SELECT * FROM GameList" +
					" left join Player on GameList.GameList_Player2Id = Player.Player_Id" +
					" order by GameList_LastMoveTime desc";
			cursor = mSQLiteDatabase.rawQuery(sql, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 返回一个数据库中Game表的Cursor
	 */
	public static Cursor GetGameCursor(int game_id, int game_type,
			String game_gamename) {
		Cursor cursor = null;
		mSQLiteDatabase = dh.getWritableDatabase();
		try {
			// There is no ORDER BY, so the query does not guarantee that the steps come back in
			// Game_Step order.
			String sql = "SELECT * FROM Game WHERE Game_GameID='" + game_id
					+ "' and Game_Type='" + game_type
					+ "' and Game_GameName=?";
			cursor = mSQLiteDatabase.rawQuery(sql,
					new String[] { game_gamename + "" });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 返回一個數據庫中在Chat表中的Cursor
	 */
	public static Cursor GetChatCursor() {
		Cursor cursor = null;
		mSQLiteDatabase = dh.getWritableDatabase();
		try {
			// Returns chats for every game. Any filtering by game is left to the caller.
			String sql = "SELECT * FROM Chat";
			cursor = mSQLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 删除掉其他所有表中关于该个对弈的所有内容
	 */
	public static void delete(int id, int game_type, String game_gamename) {
		// Writes the key being deleted to standard output before any database work.
		System.out.println("this is delete :" + id + "game_type:" + game_type
				+ " gamename:" + game_gamename);
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			try {
				// The match uses id and type only, so Game and GameList rows with that id and type
				// are removed under every game name. Chat rows are matched on their game id alone. The
				// three deletes are not in a transaction, so an exception part way leaves the
				// earlier deletes in place.
				mSQLiteDatabase.delete("Game", "Game_GameID"
						+ "=" + id + " and " + "Game_Type" + "=" + game_type,
						null);
				mSQLiteDatabase.delete("GameList",
						"GameList_GameID" + "=" + id + " and "
								+ "GameList_Type" + "=" + game_type,
						null);
				mSQLiteDatabase.delete("Chat", "Game_GameID" + "="
						+ id, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			dh.close();
		}
	}

	/**
	 * 删除掉该游戏的其中一个局面
	 */
	public static void deleteGameStep(int game_id, int game_type,
			int game_maxstep) {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			try {
				// Matches id, type and step but not the game name, so the step is removed from
				// every game sharing that id and type. GameList is not touched, so its current
				// player and last-move time stay as they were.
				mSQLiteDatabase.delete("Game", "Game_GameID"
						+ "=" + game_id + " and " + "Game_Type" + "="
						+ game_type + " and " + "Game_Step" + "="
						+ game_maxstep, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			dh.close();
		}
	}

	/**
	 * 删除所有Tabe的内容
	 */
	public static void deleteTabe() {
		// Delegates to the helper without taking the lock and without reopening the database.
		dh.deleteTabe();
	}

	/**
	 * @Title: deleteRomoutGame
	 * @Description: TODO(删除所有远程数据)
	 * @return void 返回值
	 */
	public static void deleteRomoutGame() {
		synchronized (dh) {
			mSQLiteDatabase = dh.getWritableDatabase();
			try {
				// Removes every Game and GameList row of type 2. It also empties Chat for every
				// game, because Chat rows carry no type to filter on.
				mSQLiteDatabase.delete("Game", "Game_Type=2",
						null);
				mSQLiteDatabase.delete("GameList",
						"GameList_Type=2",
						null);
				// The three deletes are not in a transaction, so an exception between them leaves
				// the earlier deletes in place.
				mSQLiteDatabase.delete("Chat", null, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			dh.close();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private static String getNowTime() {
		 // A new formatter is built on each call, so no SimpleDateFormat instance is shared
		 // between threads. It uses the default locale and time zone.
		 SimpleDateFormat sdf = new SimpleDateFormat(
		 "MM-dd HH:mm:ss");
		 long ltime = System.currentTimeMillis();// 精确到毫秒
		 // Format.format accepts the boxed long as milliseconds since the epoch. The result has
		 // two-digit month and day followed by 24-hour time, and no year.
		 String rawTime = sdf.format(ltime);
		 return rawTime;
	}

}

/*
 * Shows the chat screen for one game. The constructor replaces bg's content view with the chatting
 * layout, styles it, loads stored messages for this game from SQLite, wires the send and back
 * buttons and fades the background in. Messages live in list, and each add rebuilds the
 * ChatAdapter and scrolls to the last row. sendMassage and ReceviedMessage append live messages
 * stamped with the current time. After Dispose_Chatting empties the list, neither append method
 * may be called.
 */
package com.misavo.systemUI;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;
import com.misavo.sql.SQLiteAdapter;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BGChatting
{
	private BGOnline bg;
	
	private ListView talkView;
	private EditText messageText;
	private TextView messageButton;
	private TextView messageBack;
	/**
	 * Backing data for talkView; every add is followed by a new ChatAdapter over this same list.
	 */
	private ArrayList<ChatMsg> list = new ArrayList<ChatMsg>();
	private int Game_ID;
	/**
	 * Column names read from the chat cursor in getData; the Chat_GameName column is read by a
	 * literal instead.
	 */
	private String GAME_ID = "Game_GameID";
	private String CHAT_NAME = "Chat_Name";
	private String CHAT_DATA = "Chat_Data";
	private String CHAT_TIME = "Chat_Time";
	private int Game_Type;
	
	private String game_gamename = "";
	
	private Drawable game_title_start;
	private Drawable back_button;
	private Drawable send_button;
	private Drawable game_title_end;
	
	private Drawable game_title_start_rect;
	private Drawable game_title_end_rect;
	private FrameLayout messageTitle;
	private LinearLayout messageTitle_Rect;
	private FrameLayout messageBox; 
	private LinearLayout messageBox_Rect;
	private FrameLayout messageBackGround;
	
	/**
	 * setContentView must run before the findViewById calls, and talkView must be found before
	 * getData fills it. Only game type 2 gets a send listener; other types can only go back.
	 */
	public BGChatting(BGOnline bgonline, int GameID, String gamename, int game_type)
	{
		
		bg = bgonline;
		Game_ID = GameID;
		Game_Type = game_type;
		game_gamename = gamename;
		bg.setContentView(R.layout.chatting);

		messageBackGround = (FrameLayout) bg.findViewById(R.id.MessageBackGround);
		messageTitle = (FrameLayout) bg.findViewById(R.id.MessageTitle);
		messageTitle_Rect = (LinearLayout) bg.findViewById(R.id.MessageTitle_Rect);
		messageBox = (FrameLayout) bg.findViewById(R.id.MessageBox);
		messageBox_Rect = (LinearLayout) bg.findViewById(R.id.MessageBox_Rect);
		messageBack = (TextView) bg.findViewById(R.id.MessageBack);
		talkView = (ListView) bg.findViewById(R.id.list);
		messageButton = (TextView) bg.findViewById(R.id.MessageButton);
		messageText = (EditText) bg.findViewById(R.id.MessageText);
		messageBack.setTypeface(bg.tf);
		messageButton.setTypeface(bg.tf);
		back_button 		= bg.getButtonDrawable("/back_button.png", "/back_button_press.png");
		send_button 		= bg.getButtonDrawable("/send_button.png", "/send_button_press.png");
		game_title_start 	= bg.getdrawable("/game_title_start.png");
		game_title_start_rect = bg.getdrawable("/game_title_start_rect.png");
		game_title_end 	= bg.getdrawable("/game_title_end.png");
		game_title_end_rect = bg.getdrawable("/game_title_end_rect.png"); 
		
		messageBack.setBackgroundDrawable(back_button);
		messageButton.setBackgroundDrawable(send_button);
		messageTitle.setBackgroundDrawable(game_title_start);
		messageTitle_Rect.setBackgroundDrawable(game_title_start_rect);
		messageBox.setBackgroundDrawable(game_title_end);
		messageBox_Rect.setBackgroundDrawable(game_title_end_rect);
		
		
		getData();

		View.OnClickListener messageButtonListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (bg!=null)
				{
					
					bg.Media(1);
					// One listener serves both buttons and tells them apart by view id;
					// bg.Media(1) runs for either tap.
					if (v.getId() == R.id.MessageButton) // 發送訊息
					{
						String msgtext = getText();
						// Empty input is ignored. Longer input is cut: a 2000-character message is
						// sent as its first 1023 characters. The handler does not add the message
						// to list or clear the field; sendMassage does both.
						if (!msgtext.equals(""))
						{
							if (msgtext.length() > 1024)
							{
								msgtext = msgtext.substring(0, 1023);
							}
							bg.GameChat(Game_ID, game_gamename, msgtext);
						}
					}
					else if (v.getId() == R.id.MessageBack) // 返回
					{
						bg.mc.returnGame();
					}
				}
			}

		};

		if (Game_Type == 2)
			messageButton.setOnClickListener(messageButtonListener);
		messageBack.setOnClickListener(messageButtonListener);
		
		// 設置動畫
		Animation myAnimation = AnimationUtils.loadAnimation(bg, R.anim.fade);
		
		// 開始該動畫
		messageBackGround.startAnimation(myAnimation);

	}

	/**
	 * Views such as messageText stay set, but talkView and list become null, so sendMassage,
	 * ReceviedMessage and getData must not run afterwards.
	 */
	public void Dispose_Chatting()
	{
		back_button.setCallback(null);
		send_button.setCallback(null);
		game_title_start.setCallback(null);
		game_title_end.setCallback(null);
		game_title_start_rect.setCallback(null);
		game_title_end_rect.setCallback(null);
		
		back_button = null;
		send_button = null;
		game_title_start = null;
		game_title_end = null;
		game_title_start_rect = null;
		game_title_end_rect = null;
		talkView = null;
		if(list != null)
		{
			list.clear();
		}
		list = null;
	}
	
	@SuppressLint("SimpleDateFormat")
	public void sendMassage(String Name, String msgtext)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
		// java.sql.Date keeps the full millisecond value, so the formatter still prints hours,
		// minutes and seconds.
		Date curDate = new Date(System.currentTimeMillis());
		String time = formatter.format(curDate);
		int RId;

			RId = R.layout.list_say_he_item;
		
		ChatMsg newMessage = new ChatMsg(Name + " ", time, msgtext, RId);
		list.add(newMessage);

		// A new adapter is built on every add, and selecting the last index scrolls to the newest
		// message: with 8 messages, row 7 is selected.
		talkView.setAdapter(new ChatAdapter(bg, list));

		messageText.setText("");
		if (talkView.getAdapter().getCount() > 5) {}
		talkView.setSelection(talkView.getAdapter().getCount() - 1);
	}

	// 從資料庫取出資料
	private void getData()
	{

		// 取出所有聊天資料
		Cursor chatcur = SQLiteAdapter.GetChatCursor();
		// Reads every stored chat row and keeps only rows whose game id and game name both match
		// this screen. A null cursor or zero rows leaves list empty. Rows whose name equals
		// BGOnline.Name use list_say_he_item; all others use list_say_me_item.
		int count = 0;
		if (chatcur != null)
			count = chatcur.getCount();
		if (count > 0)
		{
			int index;

			chatcur.moveToFirst();

			do
			{
				// This check is the loop's only exit; moveToNext after the last row makes it true.
				if (chatcur.isAfterLast())
					break;
				index = chatcur.getColumnIndex(GAME_ID);
				int GameID = chatcur.getInt(index);
				
				index = chatcur.getColumnIndex("Chat_GameName");
				String GameName = chatcur.getString(index);

				if (GameID == Game_ID && GameName.equals(game_gamename))
				{
					index = chatcur.getColumnIndex(CHAT_NAME);
					String name = chatcur.getString(index);

					index = chatcur.getColumnIndex(CHAT_DATA);
					String msgtext = chatcur.getString(index);

					index = chatcur.getColumnIndex(CHAT_TIME);
					String time = chatcur.getString(index);

					int RId;
					if (name.equals(BGOnline.Name))
						RId = R.layout.list_say_he_item;
					else
						RId = R.layout.list_say_me_item;

					ChatMsg newMessage = new ChatMsg(name, time, msgtext, RId);
					list.add(newMessage);

					// The adapter is rebuilt and scrolled once per matching row, so the last
					// matching row ends up selected.
					talkView.setAdapter(new ChatAdapter(bg, list));
					if (talkView.getAdapter().getCount() > 5) {}
					talkView.setSelection(talkView.getAdapter().getCount() - 1);

				}

				chatcur.moveToNext();
			} while (true);

		}


		// The cursor is closed only when one was returned, but SQLiteAdapter.close() runs either
		// way.
		if (chatcur != null)
			chatcur.close();
		
		SQLiteAdapter.close();
	}

	
	/**
	 * Messages for another game id are dropped, and unlike getData the game name is not compared.
	 * Received messages use list_say_me_item, and the name gets two trailing spaces where
	 * sendMassage adds one.
	 */
	@SuppressLint("SimpleDateFormat")
	public void ReceviedMessage(String name, int gameid, String msgtext)
	{
		if (gameid == Game_ID)
		{
			
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String time = formatter.format(curDate);

			int RId;

			RId = R.layout.list_say_me_item;
			
			ChatMsg newMessage = new ChatMsg(name + "  ", time, msgtext, RId);
			list.add(newMessage);
			talkView.setAdapter(new ChatAdapter(bg, list));
			if (talkView.getAdapter().getCount() > 5) {}
			talkView.setSelection(talkView.getAdapter().getCount() - 1);
		}
	}

	/**
	 * Returns the raw text, surrounding spaces included, so the send handler ignores only an
	 * exactly empty string.
	 */
	private String getText()
	{
		return messageText.getText().toString();
	}
}

/*
 * Drives the app's main screen. It inflates the main layout into the BGOnline activity, adds an
 * AdMob banner when one is configured, runs a sliding news panel, and lists saved games read
 * through SQLiteAdapter. Each game becomes a map of "Item_*" keys in one of three lists: olist for
 * status-1 games, tlist for rows whose current player equals play1, and ylist for the rest.
 * MainListAdapter flattens the three lists into one ListView of header, body, invite, ad, end-cap
 * and create-game rows, recomputing section offsets in getCount. The constructor must run first;
 * the Refresh methods move single games between lists and notify the adapter, and SetMain rebuilds
 * every list from the database.
 */
package com.misavo.systemUI;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavo.facebook.FriendsGetProfilePics;
import com.misavo.facebook.Utility;
import com.misavo.gameboard.AdImageManager;
import com.misavo.gameboard.BGSet;
import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;
import com.misavo.sql.SQLiteAdapter;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the title buttons and the ad-row images, and as the AdMob
 * listener whose load callbacks each schedule the next banner load on the shared timer.
 */
public class BGMain implements View.OnClickListener ,AdListener {
	/**
	 * Slide animations for the news panel; both move it vertically between spinner_scrolly and 0
	 * over 500 ms.
	 */
	private TranslateAnimation spinner_in,spinner_out;
	private FrameLayout Main_GameLayout;
	private ImageView Main_Ad_Back;
	/**
	 * Root of the main layout, kept so SetMain can make it the content view again.
	 */
	private View main_view;

	/**
	 * Host activity that supplies drawables, strings, the typeface, the handler and the screens
	 * this class opens.
	 */
	private BGOnline bg;
	/**
	 * One Timer thread runs every AdRequsetTask scheduled by the ad callbacks.
	 */
	private Timer time;
	private Drawable main_item_icon,main_item_head,main_item_head2,main_item_to,main_item_facebook_icon;
	private Drawable main_image_rect,main_item_start,main_item_end,main_item,facebook_icon;
	private Drawable main_item_delete_rect,main_item2,main_item3,main_item5,main_edit_back;
	private Drawable main_title_start_rect,connectfour_icon,checkers_icon;
	private Drawable allinone_icon,tictactoe_icon,othello_icon;
	private Drawable gomoku_icon,dots_icon,chess_icon;
	private Drawable ad_image1,ad_image2,ad_image3;
	private Drawable main_news_ad_back,main_news_up,main_news_down;
	private MyAlphaView Main_Alpha_View;
	private ProgressBar Main_Spinner_ProgressBar;
	/**
	 * Alias of this, used where the adapter needs the outer instance as a click listener.
	 */
	private BGMain main;
	private LinearLayout Main_Title_Spinner_Layout,Main_Title_Spinner_Back,Main_Title_Spinner_Back_Rect;
	private TextView SettingsButton,Main_Title_Icon;
	private ListView MainListView;
	private ImageView Main_Title_Spinner_Image,Main_Title_Spinner,Main_Title_Spinner_Rect;
	/**
	 * SpinnerShow tracks whether the panel is open or opening; spinner_animation is true while a
	 * slide runs and blocks further toggles; spinner_ads_refresh holds the negation of the last
	 * location flag passed to SetSpinnerAds.
	 */
	private boolean SpinnerShow,spinner_animation,spinner_ads_refresh;
	private TextView Main_Title_Spinner_Text,Main_Title_Start,Main_Host_Info;
	/**
	 * spinner_scrolly is the negative height of the news ad background, so a slide covers exactly
	 * one panel height; the width and height are also the size requested for panel images.
	 */
	private int spinner_scrolly,spinner_ad_width,spinner_ad_height;
	private String spinner_ads_image_url,spinner_ads_jump_url;
	/**
	 * Localized labels joined with player names to build the result texts of finished games.
	 */
	private String Win,ADrawGame;
	/**
	 * Game rows as maps with "Item_*" keys: olist holds status-1 games, tlist rows whose current
	 * player equals play1, and ylist the others plus any status-3 entries, which stay at its head.
	 */
	private List<Map<String, Object>> olist, ylist, tlist;
	private MainListAdapter madapter;
	/**
	 * LastMove and Start prefix times shown in rows; NoMove is shown when a game has no last-move
	 * time.
	 */
	private String LastMove,Start,NoMove;
	/**
	 * Indices into BGSet.AdGameName of the three games shown in the ad row, filled by
	 * GetRandomAdList.
	 */
	private int[] show_ad;
	/**
	 * get_gamename and set_gamename are parallel: a game stored under get_gamename[i] is shown as
	 * set_gamename[i], and gameNum must match their length of nine.
	 */
	private final String[] get_gamename = {"connectfour","checkers","backgammon","tictactoe","chess","reversi","gomoku","dots","mancala"};
	private final String[] set_gamename = {"4 in a Row","Checkers"," BACKGAMMON","TicTacToe","Chess","Othello","Gomoku","Dots","MANCALA"};
	/**
	 * Names shown under the three ad images, indexed through show_ad.
	 */
	private final String [] ad_gamename = BGSet.AdGameName;
	private final int gameNum = 9;
	private FrameLayout Main_Title_Start_Rect;	
	/**
	 * Stays null when ads are turned off, in which case no ad callbacks arrive.
	 */
	private AdView adView;	
	
	/**
	 * Builds the whole screen in one pass: loads drawables and labels, sets the content view,
	 * finds widgets, optionally adds the banner, prepares the panel animations, loads every saved
	 * game, and attaches the adapter and row click handling. bg must already be able to inflate
	 * layouts and supply drawables and strings.
	 */
	public BGMain(BGOnline bgonline) {
		bg = bgonline;	
		main = this;
		
		// A new instance has no view yet, so the main layout is inflated on every construction.
		if (main_view == null) {
			LayoutInflater infalter = bg.getLayoutInflater();
			main_view = infalter.inflate(R.layout.main, null);
		}
		time = new Timer();
		
		main_item_icon = bg.getdrawable("/main_item_icon.png");
		main_item_facebook_icon = bg.getdrawable("/main_item_facebook_icon.png");
		main_item_head = bg.getdrawable("/item_head.png");
		main_item_head2 = bg.getdrawable("/item_head2.png");
		main_item_to = bg.getdrawable("/main_item_to.png");
		main_image_rect = bg.getdrawable("/player_image_rect.png");
		main_item_start = bg.getdrawable("/item_edit_start.png");
		main_item_end = bg.getdrawable("/item_edit_end.png");
		main_item_delete_rect = bg.getdrawable("/main_item_end2.png");
		main_item = bg.getButtonDrawable("/item.png", "/item_press.png");
		main_item2 = bg.getButtonDrawable("/item2.png", "/item2_press.png");
		main_item3 = bg.getButtonDrawable("/item3.png", "/item3_press.png");
		main_item5 = bg.getButtonDrawable("/item5.png", "/item5_press.png");
		facebook_icon = bg.getdrawable("/facebook_icon1.png");
		main_edit_back = bg.getdrawable("/item_edit_back.png");
		main_title_start_rect = bg.getdrawable("/game_title_start_rect.png");
		main_news_ad_back = bg.getdrawable("/main_news_ad_back.png");
		main_news_up = bg.getButtonDrawable("/main_news_up_normal.png", "/main_news_up_press.png");
		main_news_down = bg.getButtonDrawable("/main_news_down_normal.png", "/main_news_down_press.png");		
		// The news ad background's intrinsic size fixes both the size requested for panel images
		// and the panel's slide distance.
		spinner_ad_width = main_news_ad_back.getIntrinsicWidth();
		spinner_ad_height = main_news_ad_back.getIntrinsicHeight();
		Win = bg.getString(R.string.win);
		ADrawGame = bg.getString(R.string.a_draw_game);
		
		// The layout must be the content view before the findViewById calls below can find its
		// widgets.
		bg.setContentView(main_view);
		
		Main_GameLayout = (FrameLayout) bg.findViewById(R.id.Main_GameLayout);
		Main_Ad_Back = (ImageView) bg.findViewById(R.id.Main_Admob_Back);
		Main_Ad_Back.setBackgroundDrawable(bg.getdrawable("/ad_back.png"));
		Main_Ad_Back.setVisibility(View.GONE);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		// No banner is created without an AdMob id or when BGSet.advisiable is false.
		if (BGSet.AdMobe_Id == null || BGSet.advisiable == false) {
			
		}else{
			// A smart banner anchored bottom center in the game layout; its listener is this
			// object, whose callbacks keep reloading it.
			adView = new AdView(bg, AdSize.SMART_BANNER, BGSet.AdMobe_Id);		
			adView.setAdListener(this);		
			adView.setLayoutParams(lp);		
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);		
			Main_GameLayout.addView(adView);	
		}	
		
		SettingsButton = (TextView) bg.findViewById(R.id.Main_Settings_Button);
		Main_Title_Icon = (TextView) bg.findViewById(R.id.Main_Title_icon);			
		MainListView = (ListView) bg.findViewById(R.id.Main_ListView);
		Main_Title_Spinner = (ImageView) bg.findViewById(R.id.Main_Title_Spinner);
		Main_Title_Spinner_Image = (ImageView) bg.findViewById(R.id.Main_Title_Spinner_Image);
		Main_Spinner_ProgressBar = (ProgressBar) bg.findViewById(R.id.Main_Title_Spinner_ProgressBar);
		Main_Title_Spinner_Rect = (ImageView) bg.findViewById(R.id.Main_Title_Spinner_Rect);
		Main_Title_Spinner_Layout = (LinearLayout) bg.findViewById(R.id.Main_Title_Spinner_Layout);
		Main_Title_Spinner_Back = (LinearLayout) bg.findViewById(R.id.Main_Title_Spinner_Back);
		Main_Title_Spinner_Back_Rect = (LinearLayout) bg.findViewById(R.id.Main_Title_Spinner_Back_Rect);
		Main_Title_Spinner_Text = (TextView) bg.findViewById(R.id.Main_Title_Spinner_Text);
		Main_Title_Start = (TextView) bg.findViewById(R.id.Main_Title_Start);
		Main_Host_Info = (TextView) bg.findViewById(R.id.Main_Host_Info);
		Main_Alpha_View = (MyAlphaView) bg.findViewById(R.id.Main_Alpha_View);
		Main_Title_Spinner_Text.setTypeface(bg.tf);
		Main_Title_Start_Rect = (FrameLayout) bg.findViewById(R.id.Main_Title_Start_Rect);
		LastMove = bg.getString(R.string.LastMove);
		Start = bg.getString(R.string.Start);
		NoMove = bg.getString(R.string.NoMove);

		Main_Title_Start.setBackgroundDrawable(bg.getdrawable("/game_title_start.png"));
		Main_Title_Start_Rect.setBackgroundDrawable(main_title_start_rect);
		Main_Title_Icon.setBackgroundDrawable(bg.getdrawable("/game_title_icon.png"));
		// The host info text is filled in but kept hidden.
		Main_Host_Info.setText(bg.host_info);
		Main_Host_Info.setVisibility(View.GONE);
		
		SettingsButton.setBackgroundDrawable(bg.getButtonDrawable("/setting_button.png", "/setting_button_press.png"));
		Main_Title_Spinner_Back.setBackgroundDrawable(bg.getdrawable("/main_news_button_back.png"));
		Main_Title_Spinner_Back_Rect.setBackgroundDrawable(bg.getdrawable("/main_news_button_back_rect.png"));
		// The toggle starts with the up drawable, the closed state that SetMain and spinner_out's
		// end restore.
		Main_Title_Spinner.setBackgroundDrawable(main_news_up);
		Main_Title_Spinner_Rect.setBackgroundDrawable(main_title_start_rect);
		// The overlay and progress bar start hidden; they appear only while the panel opens or is
		// open.
		Main_Alpha_View.setVisibility(View.GONE);
		Main_Spinner_ProgressBar.setVisibility(View.GONE);
		
		SpinnerShow = false;
		spinner_animation = false;
		// Example: a 120 px high ad background gives spinner_scrolly = -120, so spinner_in moves
		// the panel from 120 px above its laid-out place down to it, and spinner_out moves it back
		// up.
		spinner_scrolly = -(main_news_ad_back.getIntrinsicHeight());
		
		spinner_in = new TranslateAnimation(0, 0, spinner_scrolly, 0);
		spinner_out = new TranslateAnimation(0, 0, 0, spinner_scrolly);
		spinner_in.setDuration(500);
		spinner_out.setDuration(500);
		// While sliding in, the overlay starts its alpha effect, the progress bar shows, and the
		// toggle is made unclickable so a second tap can't start spinner_out mid-slide.
		spinner_in.setAnimationListener(new Animation.AnimationListener() {				
			@Override
			public void onAnimationStart(Animation animation) {
				Main_Alpha_View.StartAlpha();
				Main_Spinner_ProgressBar.setVisibility(View.VISIBLE);
				Main_Title_Spinner.setClickable(false);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				// Do nothing
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Ending the slide re-enables the toggle and swaps it to the down drawable, the
				// open look.
				spinner_animation = false;
				Main_Title_Spinner.setClickable(true);
				Main_Title_Spinner_Layout.clearAnimation();
				Main_Title_Spinner.setBackgroundDrawable(main_news_down);
			}
		});
		
		// Sliding out resets the overlay and disables the toggle; the end callback clears the ad
		// image, hides overlay and progress bar, and restores the up drawable.
		spinner_out.setAnimationListener(new Animation.AnimationListener() {		
			@Override
			public void onAnimationStart(Animation animation) {
				Main_Alpha_View.ResetAlpha();
				Main_Title_Spinner.setClickable(false);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				// Do nothing
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Main_Title_Spinner_Layout.clearAnimation();
				Main_Title_Spinner_Image.setBackgroundDrawable(null);
				Main_Title_Spinner_Image.setImageBitmap(null);
				Main_Title_Spinner.setClickable(true);
				Main_Title_Spinner.setBackgroundDrawable(main_news_up);
				spinner_animation = false;
				Main_Alpha_View.setVisibility(View.GONE);
				Main_Spinner_ProgressBar.setVisibility(View.GONE);
			}
		});

		// All three views report to onClick, with system click sounds turned off on them.
		Main_Title_Spinner.setOnClickListener(this);
		SettingsButton.setOnClickListener(this);
		Main_Title_Start_Rect.setOnClickListener(this);
		Main_Title_Spinner.setSoundEffectsEnabled(false);
		SettingsButton.setSoundEffectsEnabled(false);
		Main_Title_Start_Rect.setSoundEffectsEnabled(false);

		// The lists must exist before the cursor loop below fills them through addlist and
		// addolist.
		olist = new ArrayList<Map<String, Object>>();
		ylist = new ArrayList<Map<String, Object>>();
		tlist = new ArrayList<Map<String, Object>>();
		// Created once; the adapter keeps a reference to this same array, so writes made by
		// GetRandomAdList reach it.
		show_ad = new int[3];			
		
		// Columns read below: 0 id, 1 game name, 2 settings, 4 play1, 5 play2, 6 type, 7 start
		// time, 9 current player, 10 status, 11 end result, 15 opponent name, 16 image type, 17
		// image value, 18 computer flag, 19 computer level.
		Cursor cursor = SQLiteAdapter.GetGameListCursor();
		// Every row is visited: status-1 games go to olist with a result text, all others through
		// addlist with insert_first false, which appends them in cursor order except status-3
		// entries, which go to ylist's head.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int GameStatus = cursor.getInt(10);
			if (GameStatus != 1) {
				int game_currentPlayer = cursor.getInt(9);
				int	game_play1 = cursor.getInt(4);
				int	game_play2 = cursor.getInt(5);		
				String GameStart = Start + " " + cursor.getString(7);			
				int game_id = cursor.getInt(0);
				String game_gamename = cursor.getString(1);
				int	game_type = cursor.getInt(6);	
				boolean computer;
				// A nonzero column 18 marks a computer opponent.
				if(cursor.getInt(18) == 0){
					computer = false;
					}
				else{
					computer = true;
					}
				int computer_level = cursor.getInt(19);
				String Player2Name = cursor.getString(15);		
				int game_image_type = cursor.getInt(16);
				String game_image_value = cursor.getString(17);
				String game_settings = cursor.getString(2);
				// Here the last-move time comes from a separate query per game; SetMain reads
				// cursor column 8 instead.
				String gameTime = SQLiteAdapter.SelectGameList_LastMoveTime(game_id, game_gamename ,game_type);
				addlist(Player2Name, GameStart,game_type,game_currentPlayer,game_play1,game_play2,gameTime,game_id,game_gamename,game_settings,GameStatus, game_image_type, game_image_value,computer,computer_level,false);					
			}else if (GameStatus == 1) {
				String GameStart = Start + " "+cursor.getString(7);					
				int game_id = cursor.getInt(0);
				String game_gamename = cursor.getString(1);
				int	game_currentPlayer = cursor.getInt(9);
				int	game_play1 = cursor.getInt(4);
				int	game_play2 = cursor.getInt(5);		
				boolean computer;
				if(cursor.getInt(18) == 0){
					computer = false;
					}
				else{
					computer = true;
					}
				int computer_level = cursor.getInt(19);
				int	game_type = cursor.getInt(6);	
				int game_image_type = cursor.getInt(16);
				String game_image_value = cursor.getString(17);
				// ADrawGame is the default result text, kept when column 11 is anything other than
				// "win", "lose" or "denied".
				String LastMoveString = ADrawGame;
				String game_end = cursor.getString(11);		
				String Player2Name = cursor.getString(15);
				String game_settings = cursor.getString(2);
			 	// Both names are passed through bg.ReturnMaxName before they go into the result
			 	// text.
			 	Player2Name = bg.ReturnMaxName(Player2Name);
				String Player1Name = bg.ReturnMaxName(BGOnline.Name);
				
				// The result is read from the side of currentPlayer: "win" with currentPlayer
				// equal to play1 credits the local name BGOnline.Name, otherwise the opponent.
				if (game_end.equals("win")) {
					if (game_currentPlayer == game_play1) {
						// Player 1 wins
						LastMoveString = Player1Name + " " + Win;
					}else{
						// Player 2 wins
						LastMoveString = Player2Name + " " + Win;
					}
				}else if (game_end.equals("lose")) {
					// "lose" reverses the rule. Example: play1 = 1 and currentPlayer = 1 with
					// "lose" give the opponent's name followed by the Win label.
					if (game_currentPlayer == game_play1) {
						// Player 1 loses
						LastMoveString = Player2Name + " " + Win;
					}else{
						// Player 2 loses
						LastMoveString = Player1Name + " " + Win;
					}
				}else if(game_end.equals("denied")){
					LastMoveString = bg.getString(R.string.Refused_Game);
				}                                    							       
				// addolist inserts at index 0, so olist ends up in reverse cursor order.
				addolist(Player2Name,GameStart,game_type,game_play1,game_play2,game_currentPlayer,LastMoveString,game_id,game_gamename,game_settings, game_image_type, game_image_value,computer,computer_level);			
			}				
			cursor.moveToNext();
			  
		}
		// The cursor and the database are closed before the adapter is built.
		cursor.close();
		SQLiteAdapter.close();
		
		// Building the adapter also picks the three ad games and registers it with Utility.model.
		madapter = new MainListAdapter();		
		MainListView.setAdapter(madapter);
		MainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {				
				// Positions follow MainListAdapter.getCount: the row right after ylist is the
				// invite row, which opens the game picker in all-in-one mode, otherwise the
				// Facebook friends list when the session is valid or the Facebook login when it is
				// not.
				if (position == madapter.ylist_start + madapter.ylist_length) {
					bg.Media(1);
					if (BGSet.AllInOne) {
						bg.ShowSelectGame(BGOnline.FaceBookFriend);
					}else{
						if (bg.faceBook.mFacebook.isSessionValid()) {
							bg.mSpinner.show();
							bg.faceBook.getFriends();
						}else{
						bg.faceBook.Loginfacebook();			
						}
					}
				}else if (position > madapter.ylist_start && position < madapter.ylist_start + ylist.size()) {
					int yposition = position - madapter.ylist_start;
					String player2_name = (String) ylist.get(yposition).get("Item_Player2Name");
					int player2_photo_type = (Integer) ylist.get(yposition).get("Item_Image_Type");
					String player2_photo_value = (String) ylist.get(yposition).get("Item_Image_Value");
					int myPos = (Integer) ylist.get(yposition).get("Item_Play1");
					int player2Pos = (Integer) ylist.get(yposition).get("Item_Play2");
					int game_id = (Integer) ylist.get(yposition).get("Item_Id");
					String game_gamename = (String) ylist.get(yposition).get("Item_GameName");
					int game_type = (Integer) ylist.get(yposition).get("Item_Type");
					int GameStatus = (Integer) ylist.get(yposition).get("Item_GameStatus");
					// The unread chat count and the synchronization flag are read fresh from the
					// database at tap time rather than kept in the map.
					int game_unread_chat = SQLiteAdapter.SelectGameList_UnreadChat(game_id,game_gamename,game_type);
					int game_gameCurrent = (Integer) ylist.get(yposition).get("Item_CurrentPlayer");
					boolean game_computer = (Boolean) ylist.get(yposition).get("Item_Computer");
					int	game_computer_level = (Integer) ylist.get(yposition).get("Item_Computer_Level");
					String game_settings = (String) ylist.get(yposition).get("Item_GameSet");
					int must_synchronization = SQLiteAdapter.SelectGameList_MustSynchronization(game_id, game_gamename, game_type);
					// Status-3 entries are never started from a tap.
					if (GameStatus != 3) {
						bg.startGame(player2_name, player2Pos,player2_photo_type, player2_photo_value, myPos, game_id, game_gamename, game_settings, game_type, GameStatus, game_unread_chat, game_gameCurrent,game_computer,game_computer_level,must_synchronization);
					}				
				}else if (position > madapter.tlist_start && position < madapter.tlist_start + tlist.size()) {
					int tposition = position - madapter.tlist_start;					
					String player2_name = (String) tlist.get(tposition).get("Item_Player2Name");
					int player2_photo_type = (Integer) tlist.get(tposition).get("Item_Image_Type");
					String player2_photo_value = (String) tlist.get(tposition).get("Item_Image_Value");
					int myPos = (Integer) tlist.get(tposition).get("Item_Play1");
					int player2Pos = (Integer) tlist.get(tposition).get("Item_Play2");
					int game_id = (Integer) tlist.get(tposition).get("Item_Id");
					String game_gamename = (String) tlist.get(tposition).get("Item_GameName");
					int game_type = (Integer) tlist.get(tposition).get("Item_Type");
					int GameStatus = (Integer) tlist.get(tposition).get("Item_GameStatus");
					int game_unread_chat = SQLiteAdapter.SelectGameList_UnreadChat(game_id,game_gamename,game_type);
					int game_gameCurrent = (Integer)	tlist.get(tposition).get("Item_CurrentPlayer");
					boolean game_computer = (Boolean) tlist.get(tposition).get("Item_Computer");
					int	game_computer_level = (Integer) tlist.get(tposition).get("Item_Computer_Level");
					String game_settings = (String)	tlist.get(tposition).get("Item_GameSet");
					int must_synchronization = SQLiteAdapter.SelectGameList_MustSynchronization(game_id, game_gamename, game_type);
					if (GameStatus != 3) {
						bg.startGame(player2_name, player2Pos, player2_photo_type, player2_photo_value, myPos, game_id, game_gamename, game_settings, game_type, GameStatus, game_unread_chat, game_gameCurrent,game_computer,game_computer_level,must_synchronization);
					}									
				}else if (position > madapter.olist_start && position < madapter.olist_start + olist.size()) {
					int oposition = position - madapter.olist_start;					
					String player2_name = (String) olist.get(oposition).get("Item_Player2Name");
					int player2_photo_type = (Integer) olist.get(oposition).get("Item_Image_Type");
					String player2_photo_value = (String) olist.get(oposition).get("Item_Image_Value");
					int myPos = (Integer) olist.get(oposition).get("Item_Play1");
					int player2Pos = (Integer) olist.get(oposition).get("Item_Play2");
					int game_id = (Integer)	olist.get(oposition).get("Item_Id");
					String game_gamename = (String) olist.get(oposition).get("Item_GameName");
					int game_type = (Integer) olist.get(oposition).get("Item_Type");					
					int GameStatus = 1;
					int game_unread_chat = SQLiteAdapter.SelectGameList_UnreadChat(game_id,game_gamename,game_type);
					int game_gameCurrent = (Integer) olist.get(oposition).get("Item_CurrentPlayer");
					String game_settings = (String) olist.get(oposition).get("Item_GameSet");
					boolean game_computer = false;
					int	game_computer_level = (Integer) olist.get(oposition).get("Item_Computer_Level");
					int must_synchronization = SQLiteAdapter.SelectGameList_MustSynchronization(game_id, game_gamename, game_type);
					bg.startGame(player2_name, player2Pos,player2_photo_type, player2_photo_value, myPos, game_id, game_gamename, game_settings, game_type, GameStatus, game_unread_chat, game_gameCurrent,game_computer,game_computer_level,must_synchronization);					
				}
			}
		});
		
		// bg.Request_New runs here and again each time the news panel closes.
		bg.Request_New();
		// The same fade plays on every SetMain.
		Animation animation = AnimationUtils.loadAnimation(bg, R.anim.fade);
		Main_GameLayout.startAnimation(animation);
	}
	
	/**
	 * Brings the main screen back: shows the stored layout, resets the news panel to closed
	 * without animation, leaves any game still held by bg.mc, and rebuilds all three lists from
	 * the database. It relies on the lists, views and adapter the constructor created.
	 */
	public void SetMain() {
		bg.setContentView(main_view);
		// Clearing the animation and resetting the flags mirrors spinner_out's end, so the panel
		// is closed even if the screen was left mid-slide.
		Main_Title_Spinner_Layout.clearAnimation();
		Main_Title_Spinner_Image.setBackgroundDrawable(null);
		Main_Title_Spinner_Image.setImageBitmap(null);
		Main_Title_Spinner.setBackgroundDrawable(main_news_up);
		spinner_animation = false;
		SpinnerShow = false;
		Main_Title_Spinner.setClickable(true);
		Main_Alpha_View.setVisibility(View.GONE);
		Main_Spinner_ProgressBar.setVisibility(View.GONE);	
		Animation animation = AnimationUtils.loadAnimation(bg, R.anim.fade);
		Main_GameLayout.startAnimation(animation);
		if (bg.mc.game != null) {
			bg.mc.leaveGame();
		}
		// All lists are emptied so the reload does not duplicate rows.
		ylist.clear();
		olist.clear();
		tlist.clear();		
		Cursor cursor = SQLiteAdapter.GetGameListCursor();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int GameStatus = cursor.getInt(10);
			if (GameStatus != 1) {
				int game_currentPlayer = cursor.getInt(9);
				int	game_play1 = cursor.getInt(4);
				int	game_play2 = cursor.getInt(5);		
				String GameStart = Start + " " + cursor.getString(7);
				int game_id = cursor.getInt(0);				
				String game_gamename = cursor.getString(1);				
				boolean computer;
				if(cursor.getInt(18) == 0){
				computer = false;
				}
				else{
				computer = true;
				}
				int computer_level = cursor.getInt(19);
				int	game_type = cursor.getInt(6);			
				String Player2Name = cursor.getString(15);				
				int game_image_type = cursor.getInt(16);
				String game_image_value = cursor.getString(17);
				// Column 8 supplies the last-move time here; the constructor queries it
				// separately.
				String gameTime = cursor.getString(8);
				String game_settings = cursor.getString(2);				
				addlist(Player2Name,GameStart,game_type,game_currentPlayer,game_play1,game_play2,gameTime,game_id,game_gamename,game_settings,GameStatus, game_image_type, game_image_value,computer,computer_level,false);
			}else if (GameStatus == 1) {
				String GameStart = Start + " " + cursor.getString(7);
				int game_id = cursor.getInt(0);				
				String game_gamename = cursor.getString(1);
				int	game_currentPlayer = cursor.getInt(9);
				boolean computer;
				if(cursor.getInt(18) == 0){
				computer = false;
				}
				else{
				computer = true;
				}
				int computer_level = cursor.getInt(19);				
				int	game_play1 = cursor.getInt(4);
				int	game_play2 = cursor.getInt(5);
				int	game_type = cursor.getInt(6);
				int game_image_type = cursor.getInt(16);
				String game_image_value = cursor.getString(17);
				String Player2Name = cursor.getString(15);	
				String LastMoveString = ADrawGame;
				String game_end = cursor.getString(11);
				String game_settings = cursor.getString(2);				
				Player2Name = bg.ReturnMaxName(Player2Name);
				String Player1Name = bg.ReturnMaxName(BGOnline.Name);				
				if (game_end.equals("win")) {
					if (game_currentPlayer == game_play1) {
						// Player 1 wins
						LastMoveString = Player1Name + " " + Win;
					}else{
						// Player 2 wins
						LastMoveString = Player2Name + " " + Win;
					}
				}else if (game_end.equals("lose")) {
					if (game_currentPlayer == game_play1) {
						// Player 1 loses
						LastMoveString = Player2Name + " " + Win;
					}else{
						// Player 2 loses
						LastMoveString = Player1Name + " " + Win;
					}
				}else if(game_end.equals("denied")){
					LastMoveString = bg.getString(R.string.Refused_Game);
				}								                                    							       
				addolist(Player2Name,GameStart,game_type,game_play1,game_play2,game_currentPlayer,LastMoveString,game_id,game_gamename,game_settings, game_image_type, game_image_value,computer,computer_level);	
			}					
			cursor.moveToNext();	  
		}
		cursor.close();
		SQLiteAdapter.close();
		// One notify after the whole reload lets getCount recompute the section offsets once.
		madapter.notifyDataSetChanged();		
		// Pending random-game info makes the invite dialog appear with the first main message.
		if (bg.Rand_GameInfo != null) {
			bg.inviteDialog.SetDialog(bg.getString(R.string.Main_Message1), -8);
			bg.inviteDialog.show();
		}
	}
	
	/**
	 * Reads a "MM-dd HH:mm" string as GMT wall time and returns it in the device's default zone,
	 * or an empty string when parsing fails. The pattern has no year, so the date falls in 1970
	 * and that year's zone rules apply. Example: "03-05 14:30" on a device at UTC+8 gives "03-05
	 * 22:30".
	 */
	@SuppressLint("SimpleDateFormat")public String GeRintoLocation(String datatime) {
		String localtion = "";
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		try {
			// sdf starts in the default zone, so the parsed fields are the string's wall time,
			// which are then copied unchanged into the calendar.
			Date date = sdf.parse(datatime);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// The zone ID "GMT 00:00" resolves to GMT, so the copied fields denote a GMT instant.
			GregorianCalendar ca = new GregorianCalendar(TimeZone.getTimeZone("GMT 00:00"));
			ca.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
			// Formatting in the default zone turns that GMT instant into local wall time.
			sdf.setTimeZone(TimeZone.getDefault());
			localtion = sdf.format(ca.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return localtion;
	}

	/**
	 * Finds the ylist game by id alone, drops it and re-adds it with status 0 and insert_first,
	 * using the current player re-read from the database; addlist then sends it to the front of
	 * tlist when that player equals play1, or to just after ylist's leading status-3 entries. Only
	 * the first match is handled, and no match changes nothing.
	 */
	public void RefreshYouMoveGame(int gameId, String game_gamename, int gameType, String name, String start_time,boolean computer,int computer_level) {
		synchronized(ylist) {
			for (int i = 0; i < ylist.size(); i++) {
				if (gameId == (Integer) ylist.get(i).get("Item_Id")) {
					int game_image_type = (Integer) ylist.get(i).get("Item_Image_Type");
					String game_image_value = (String) ylist.get(i).get("Item_Image_Value");
					String lastTime = SQLiteAdapter.SelectGameList_LastMoveTime(gameId,game_gamename,gameType);
					String game_settings = (String) ylist.get(i).get("Item_GameSet");
					int play1 = (Integer)  ylist.get(i).get("Item_Play1");
					int play2 = (Integer)  ylist.get(i).get("Item_Play2");
					int game_currentPlayer = SQLiteAdapter.SelectGameList_CurrentPlayer(gameId, game_gamename,gameType);
					// The old map is removed first so it is neither duplicated nor counted when
					// addlist looks for the insertion point.
					ylist.remove(i);
					addlist(name, start_time,	gameType,game_currentPlayer,play1,play2,lastTime,gameId,game_gamename,game_settings,0, game_image_type, game_image_value,computer,computer_level,true);
					madapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}	
	
	/**
	 * Matches a tlist game on id and type, re-reads the opponent name through the game's player
	 * id, the last-move time and the current player, then re-adds it with game_status at the front
	 * of whichever section addlist picks.
	 */
	public void RefreshTheirMoveGame(int gameId,String game_gamename, int gameType,int game_status) {
		synchronized(tlist) {
			for (int i = 0; i < tlist.size(); i++) {
				if (gameId == (Integer) tlist.get(i).get("Item_Id") && gameType == (Integer)tlist.get(i).get("Item_Type")) {
					// The stored start time already carries the Start prefix, so it is reused as
					// is.
					String GameStart = (String) tlist.get(i).get("Item_StartTime");
					int player_id = SQLiteAdapter.SelectGameList_PlayerId(gameId,game_gamename,gameType);
					String player2Name = SQLiteAdapter.SelectPlayer_PlayerName(player_id);
					int game_image_type = (Integer) tlist.get(i).get("Item_Image_Type");
					String game_image_value = (String) tlist.get(i).get("Item_Image_Value");
					String lastTime = SQLiteAdapter.SelectGameList_LastMoveTime(gameId, game_gamename ,gameType);
					String game_settings = (String) tlist.get(i).get("Item_GameSet");
					boolean computer = (Boolean) tlist.get(i).get("Item_Computer");
					int computer_level = (Integer) tlist.get(i).get("Item_Computer_Level");					
					int play1 = (Integer)  tlist.get(i).get("Item_Play1");
					int play2 = (Integer)  tlist.get(i).get("Item_Play2");
					int game_currentPlayer = SQLiteAdapter.SelectGameList_CurrentPlayer(gameId, game_gamename,gameType);
					tlist.remove(i);
					addlist(player2Name, GameStart, gameType,game_currentPlayer,play1,play2, lastTime,gameId,game_gamename,game_settings,game_status, game_image_type, game_image_value, computer,computer_level, true);
					madapter.notifyDataSetChanged();					
					break;
				}
			}
		}
	}

	
	/**
	 * Adds a new game at the front of its section, prefixing the raw start time with the Start
	 * label like rows loaded from the database. A status-3 game replaces an existing status-3 head
	 * unless AllInOne is set.
	 */
	public void AddInviteGame(int gameId, String game_gamename, String game_settings, int gameType, int game_currentPlayer, int myPos, int player2Pos, int GameStatus, String name, String starttime, String lastmovetime,int game_image_type, String game_image_value,boolean computer,int computer_level) {
		synchronized(ylist) {
			String Gamestart = Start + " " + starttime;
			addlist(name,Gamestart,gameType,game_currentPlayer,myPos,player2Pos,lastmovetime,gameId,game_gamename,game_settings,GameStatus, game_image_type, game_image_value,computer,computer_level,true);
			madapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Moves a finished game from tlist to the front of olist with a result text. With "win",
	 * currentPlayer equal to play1 credits the local player, otherwise the opponent; "lose"
	 * reverses that; "denied" shows the refused text; anything else keeps the draw text.
	 */
	public void RefreshEndGame(int gameId,String game_gamename, int gameType, String name) {
		synchronized(tlist) {
			for (int i = 0; i < tlist.size(); i++) {
				if (gameId == (Integer) tlist.get(i).get("Item_Id") && gameType == (Integer)tlist.get(i).get("Item_Type")) {
					String GameStart = (String) tlist.get(i).get("Item_StartTime");
					int game_image_type = (Integer) tlist.get(i).get("Item_Image_Type");
					String game_image_value = (String) tlist.get(i).get("Item_Image_Value");
					boolean computer = (Boolean) tlist.get(i).get("Item_Computer");
					int computer_level = (Integer) tlist.get(i).get("Item_Computer_Level");
					int	game_play1 = (Integer) tlist.get(i).get("Item_Play1");
					int	game_play2 = (Integer) tlist.get(i).get("Item_Play2");
					// The current player comes from the database, not the map, so the result
					// reflects the stored end state.
					int game_currentPlayer = SQLiteAdapter.SelectGameList_CurrentPlayer(gameId, game_gamename,gameType);
					String game_settings = (String) tlist.get(i).get("Item_GameSet");	
					
					// A null name is replaced by the opponent name looked up through the game's
					// player id.
					if(name == null){
					int player_id = SQLiteAdapter.SelectGameList_PlayerId(gameId,game_gamename,gameType);
					   name = SQLiteAdapter.SelectPlayer_PlayerName(player_id);}
					
					String LastMoveString = ADrawGame;
					String game_end = SQLiteAdapter.SelectGameList_GameEnd(gameId, game_gamename, gameType);
					// name is passed through ReturnMaxName here and again inside addolist for the
					// display text.
					name = bg.ReturnMaxName(name);
					String Player1Name = bg.ReturnMaxName(BGOnline.Name);
					if (game_end.equals("win")) {						
						if (game_currentPlayer == game_play1) {
							LastMoveString = Player1Name + " " + Win;
						}else{
							LastMoveString = name + " " + Win;
						}
					}else if (game_end.equals("lose")) {	
						if (game_currentPlayer == game_play1) {
							LastMoveString = name + " " + Win;
						}else{
							LastMoveString = Player1Name + " " + Win;
						}
					}else if(game_end.equals("denied")){
						LastMoveString = bg.getString(R.string.Refused_Game);
					}
					// Removed from tlist before addolist puts it at olist index 0.
					tlist.remove(i);
					addolist(name,GameStart,gameType,game_play1,game_play2,game_currentPlayer,LastMoveString,gameId,game_gamename,game_settings,game_image_type,game_image_value,computer,computer_level);					
					madapter.notifyDataSetChanged();					
					break;
				}
			}
		}
	}

	/**
	 * Builds a finished-game map and always inserts it at the front of olist. Unlike addlist it
	 * stores no Item_GameStatus, which is why olist readers use a fixed status of 1, and the
	 * result text goes into Item_EndTime without colour spans.
	 */
	private void addolist(String player2Name, String GameStart, int game_type, int game_play1, int game_play2, int game_currentPlayer,String LastMoveString, int game_id, String game_gamename,String game_settings,int game_image_type,String game_image_value,boolean computer,int computer_level) {
		Map<String, Object> map = new HashMap<String, Object>();
		SpannableString last_move_time = new SpannableString(LastMoveString);
		String item_text = null;
		// item_text stays null when the game name is not one of the nine known names; the names
		// are distinct, so at most one matches.
		for (int i = 0; i < gameNum; i++) {
			if (game_gamename.equals(get_gamename[i])) {
				item_text = set_gamename[i] + " " + bg.getString(R.string.with) + " " + bg.ReturnMaxName(player2Name);
			}
		}
		map.put("Item_Text", item_text);
		map.put("Item_Player2Name", player2Name);
		map.put("Item_StartTime", GameStart);
		map.put("Item_Type", game_type);
		map.put("Item_Play1", game_play1);
		map.put("Item_Play2", game_play2);
		map.put("Item_CurrentPlayer",game_currentPlayer);
		map.put("Item_Image_Type", game_image_type);
		map.put("Item_Image_Value", game_image_value);
		map.put("Item_EndTime", last_move_time);				
		map.put("Item_Id", game_id);
		map.put("Item_GameName", game_gamename);
		map.put("Item_GameSet", game_settings);
		map.put("Item_Computer", computer);
		map.put("Item_Computer_Level", computer_level);
		map.put("Item_Icon", main_item_icon);
		olist.add(0, map);
	}

	/**
	 * Builds a game map and routes it: status 3 to ylist's head, current player equal to play1 to
	 * tlist, everything else to ylist. insert_first places the row at the front of its section,
	 * after ylist's leading status-3 entries, instead of appending. gameTime must not be null; an
	 * empty string gives the NoMove text.
	 */
	private void addlist(String Player2Name, String GameStart, int game_type, int game_currentPlayer, int play1, int play2,String gameTime, int game_id, String game_gamename,String game_settings, int GameStatus, int game_image_type,String game_image_value,boolean computer,int computer_level,boolean insert_first) {
		Map<String, Object> map = new HashMap<String, Object>();
		SpannableString last_move_time;
		String LastMoveString = NoMove;
		// A non-empty time is turned into relative text by bg.lastTime and prefixed with LastMove.
		if (!gameTime.equals("")) {			
			String lastTime = bg.lastTime(gameTime);
			LastMoveString = LastMove + " " + lastTime;
			last_move_time = new SpannableString(LastMoveString);
			// Only texts ending in the time_ago suffix get a coloured number: red for rows whose
			// current player equals play1, yellow for the others.
			if (lastTime.endsWith(bg.getString(R.string.time_ago))) {
				int color_yellow = 0xFFFEF300;
				int color_red = 0xFFFE6000;
				if (game_currentPlayer == play1) {					
					// The span covers just the number between "LastMove " and the suffix. Example:
					// a 4-char LastMove and lastTime "12m" plus a 4-char suffix give a 12-char
					// string and a span from 5 to 8, covering "12m". Neither
					// end of the span grows when text is inserted there.
					last_move_time.setSpan(new ForegroundColorSpan(color_red),LastMove.length() + 1, LastMoveString.length() - bg.getString(R.string.time_ago).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else{				
					last_move_time.setSpan(new ForegroundColorSpan(color_yellow),LastMove.length() + 1, LastMoveString.length() -bg.getString(R.string.time_ago).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}else{
			last_move_time = new SpannableString(LastMoveString);
		}
		// Status 5 replaces whatever last-move text was built with the SeeTheEnd text.
		if (GameStatus == 5) {
			last_move_time = new SpannableString(bg.getString(R.string.SeeTheEnd));
		}
		int i;
		String item_text = null;
		// Same display-name lookup as in addolist.
		for (i = 0; i < gameNum; i++) {
			if (game_gamename.equals(get_gamename[i])) {					 
				item_text = set_gamename[i] + " " + bg.getString(R.string.with) + " " + bg.ReturnMaxName(Player2Name);
			}
		}
		map.put("Item_Text", item_text);
		map.put("Item_Type", game_type);
		map.put("Item_CurrentPlayer", game_currentPlayer);
		map.put("Item_Id", game_id);
		map.put("Item_GameName", game_gamename);
		map.put("Item_GameSet", game_settings);
		map.put("Item_GameStatus", GameStatus);			
		map.put("Item_StartTime", GameStart); 
		map.put("Item_Play1", play1);
		map.put("Item_Play2", play2);
		map.put("Item_Image_Type", game_image_type);
		map.put("Item_Image_Value", game_image_value);
		map.put("Item_Computer", computer);
		map.put("Item_Computer_Level", computer_level);
		// Status-3 maps carry a null name, time and icon; their rows use the search layouts, which
		// bind no map data.
		if (GameStatus == 3) {
			map.put("Item_Player2Name", null);
			map.put("Item_EndTime", null);
			map.put("Item_Icon", null);
		}
		else {
			map.put("Item_Player2Name", Player2Name);
			map.put("Item_EndTime", last_move_time);
		}
		if (GameStatus == 3) {
			// Unless AllInOne is set, only one status-3 entry is kept. An older one at the head of
			// ylist is deleted from the database and the list, and the saved GetAllGame flag is reset to false.
			// Only ylist entry 0 is checked.
			if (ylist.size() > 0 && (Integer) ylist.get(0).get("Item_GameStatus") == 3 && !BGSet.AllInOne) {		
				bg.editor.putBoolean("GetAllGame", false);
				bg.editor.commit();				
				SQLiteAdapter.delete((Integer) ylist.get(0).get("Item_Id"),(Integer) ylist.get(0).get("Item_Type"), game_gamename);				
				ylist.remove(0);
			}		
			// The new status-3 map always goes to index 0, so it is the one the Type_7 head row
			// represents.
			ylist.add(0, map);
		} else if (game_currentPlayer == play1) {
			// tlist rows go to the front on live updates and are appended during loading.
			if (insert_first) tlist.add(0, map);
			else tlist.add(map);
		} else {
			if (insert_first) {
				// index counts the leading status-3 maps so a live ylist update lands right after
				// them. Example: statuses [3, 0, 0] give index 1, and the new map becomes the
				// second entry.
				int index = 0;
				for (i = 0; i < ylist.size(); i++) {
					if ((Integer) ylist.get(i).get("Item_GameStatus") == 3) {
						index++;
					} else{
						break;
					}
				}
				ylist.add(index, map);
				return;
			}
			ylist.add(map);
		}
	}
	
	/**
	 * Picks three distinct indices into BGSet.AdGameName at random, leaving out BGSet.GameAdIndex
	 * when it is not negative, and loads their icons into ad_image1 to ad_image3. It needs at
	 * least four names, since nextInt throws on a bound of zero or less.
	 */
	public void GetRandomAdList() {
		int num = BGSet.AdGameName.length;
		Random r = new Random(System.currentTimeMillis());
		List<Integer> game_list = new ArrayList<Integer>();
		for (int i = 0; i < num; i++) {
			game_list.add(i);
		}
		// remove(int) removes by position, which equals the value here because the list holds 0 to
		// num - 1 in order.
		if (BGSet.GameAdIndex >= 0) game_list.remove(BGSet.GameAdIndex);
		int rand_num;
		// The first bound is num - 1 even when nothing was removed, in which case the last index
		// is never drawn. Example: num = 8 and GameAdIndex = 2 leave seven candidates, all
		// reachable with nextInt(7).
		rand_num = r.nextInt(num - 1);
		show_ad[0] = game_list.get(rand_num);
		ad_image1 = GetAdImage(show_ad[0]);
		// Each pick is removed and the bound shrinks by one, so the three picks always differ.
		game_list.remove(rand_num);
		
		rand_num = r.nextInt(num - 2);
		show_ad[1] = game_list.get(rand_num);
		ad_image2 = GetAdImage(show_ad[1]);
		game_list.remove(rand_num);
		
		rand_num = r.nextInt(num - 3);
		show_ad[2] = game_list.get(rand_num);
		// show_ad is the array the adapter holds as show_ad_index, so the ad row reads these picks
		// when it is inflated.
		ad_image3 = GetAdImage(show_ad[2]);
	}
	
	/**
	 * Maps an ad index to its icon, loading each drawable on first use and caching it in a field;
	 * indices 0 to 6 have their own icons and every other index gets the all-in-one icon.
	 */
	public Drawable GetAdImage(int ad_num) {
		Drawable draw;
		if (ad_num == 0) {
			if (checkers_icon == null) {
				checkers_icon = bg.getdrawable("/checkers_icon.png");
			}
			draw = checkers_icon;
		}else if (ad_num == 1) {
			if (tictactoe_icon == null) {				
				tictactoe_icon = bg.getdrawable("/tictactoe_icon.png");
			}
			draw = tictactoe_icon;
		}else if (ad_num == 2) {
			if (chess_icon == null) {
				chess_icon = bg.getdrawable("/chess_icon.png");
			}
			draw = chess_icon;
		}else if (ad_num == 3) {
			if (othello_icon == null) {
				othello_icon = bg.getdrawable("/othello_icon.png");
			}
			draw = othello_icon;
		}else if (ad_num == 4) {
			if (gomoku_icon == null) {
				gomoku_icon = bg.getdrawable("/gomoku_icon.png");
			}
			draw = gomoku_icon;
		}else if (ad_num == 5) {
			if (dots_icon == null) {
				dots_icon = bg.getdrawable("/dots_icon.png");
			}
			draw =  dots_icon;
		}else if (ad_num == 6) {
			if (connectfour_icon == null) {
				connectfour_icon = bg.getdrawable("/connectfour_icon.png");
			}
			draw = connectfour_icon;
		}else{
			if (allinone_icon == null) {
				allinone_icon = bg.getdrawable("/allinone_icon.png");
			}
			draw = allinone_icon;
		}			
		return draw;
	}
	
	/**
	 * Stores the panel text and link target. With location false, url is an image address to
	 * fetch, so it is saved and spinner_ads_refresh is set; with location true the previously
	 * saved address is kept.
	 */
	public void SetSpinnerAds(String url, String url_jump, String ads_text ,boolean location){
		Main_Title_Spinner_Text.setText(ads_text);
		spinner_ads_jump_url = url_jump;
		spinner_ads_refresh = ! location;
		if (!location) {
			spinner_ads_image_url = url;
		}		
	}
	/**
	 * Starts an AdImageManager task for the panel image unless the static
	 * AdImageManager.request_ad_image flag is set, then wires the image's tap to open the link.
	 */
	public void RequestAdImage(){
		if (!AdImageManager.request_ad_image) {
			AdImageManager ad_image = new AdImageManager(Main_Title_Spinner_Image,Main_Spinner_ProgressBar);
			// Passes !spinner_ads_refresh, the location flag last given to SetSpinnerAds, along
			// with the saved address and the ad background size.
			ad_image.execute(!spinner_ads_refresh,spinner_ads_image_url,spinner_ad_width,spinner_ad_height);
		}		
		// The tap listener reads the fields when tapped, so a later SetSpinnerAds changes where it
		// leads.
		Main_Title_Spinner_Image.setSoundEffectsEnabled(false);
		Main_Title_Spinner_Image.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The link opens only when the panel is open, no slide is running and a link
				// exists.
				if (SpinnerShow && !spinner_animation && spinner_ads_jump_url != null) {					
					Uri uri = Uri.parse(spinner_ads_jump_url);				
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);				
					bg.startActivity(intent);			
				}
			}
		});
	}

	/**
	 * Removes the first ylist row with this id and deletes the game from the database; only the id
	 * is matched against the row, while type and name are used for the delete.
	 */
	public void DeleInvialdIDGame(int id,int game_type,String game_gamename){
		synchronized(ylist) {
			for (int i = 0; i < ylist.size(); i++) {
				if ((Integer) ylist.get(i).get("Item_Id") == id) {
					ylist.remove(i);
					SQLiteAdapter.delete(id,game_type,game_gamename);
					madapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Removes the first olist row with this id and deletes the game from the database, matching on
	 * the id alone.
	 */
	public void OverGameEnd(int id,int game_type,String game_gamename){
		synchronized(olist) {
			for (int i = 0; i < olist.size(); i++) {
				if ((Integer) olist.get(i).get("Item_Id") == id) {
					olist.remove(i);
					SQLiteAdapter.delete(id,game_type,game_gamename);
					madapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Dispatches by view id, playing bg.Media(1) first for the buttons: settings opens game
	 * creation, the panel arrow toggles the news panel, the ad row's help and settings open those
	 * screens, and the three ad images open store pages.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Main_Settings_Button) {
			
			bg.Media(1);
			// In all-in-one mode the game picker comes first; otherwise the create view opens
			// directly.
			if (BGSet.AllInOne){
				bg.ShowSelectGame(BGOnline.CreateGame);
				}
			else{
				bg.SetView(BGOnline.CreateGame);
			 	}
		}else if(v.getId() == R.id.Main_Title_Spinner){
			
			bg.Media(1);
			SpinnerClick();
		}else if(v.getId() == R.id.Main_Image_Help){
			
			 bg.Media(1);
			 if (BGSet.AllInOne)
				bg.ShowSelectGame(BGOnline.Help);
			 else{
			    bg.SetHelpView(BGOnline.Help);
				}
			
		}else if(v.getId() == R.id.Main_Image_Settings){
			
			bg.Media(1);
			bg.SetView(BGOnline.Settings);
		}else if(v.getId() == R.id.Main_Image_Ad1){
			ClickAd(0);
		}else if(v.getId() == R.id.Main_Image_Ad2){
			ClickAd(1);
		}else if(v.getId() == R.id.Main_Image_Ad3){
			ClickAd(2);
		}
	}
	/**
	 * Opens the store page of the game at show_ad[i] through a market: URI and ACTION_VIEW;
	 * BGSet.AdGamePakageName is read at the same index as the displayed name.
	 */
	private void ClickAd(int i) {
	   String fullVerLink = "market://details?id="+BGSet.AdGamePakageName[show_ad[i]];	    	
	    Intent installIntent = new Intent(Intent.ACTION_VIEW);					    		
	    installIntent.setData(Uri.parse(fullVerLink));						    	
	    bg.startActivity(installIntent);
	}
	/**
	 * Toggles the news panel and ignores taps while a slide runs; spinner_animation is cleared
	 * only by the end callbacks of spinner_in and spinner_out.
	 */
	public void SpinnerClick(){
		if (!spinner_animation) {
			if (!SpinnerShow) {
				// Opening requests the panel image and shows the overlay and the ad background
				// before the slide starts.
				RequestAdImage();
				Main_Alpha_View.setVisibility(View.VISIBLE);
				Main_Title_Spinner_Image.setBackgroundDrawable(main_news_ad_back);
				Main_Title_Spinner_Layout.startAnimation(spinner_in);
			}else {
				bg.Request_New();
				Main_Title_Spinner_Layout.startAnimation(spinner_out);
			}
			spinner_animation = true;
			// SpinnerShow flips when the slide starts, so the panel counts as open while still
			// sliding in, but spinner_animation keeps the link shut until the slide ends.
			SpinnerShow = (SpinnerShow) ? false : true;
		}
	}
	
	/**
	 * Presents the three lists as one list of twelve view types. getCount recomputes the section
	 * sizes and starts that getItemViewType, getView and the outer onItemClick rely on, so it must
	 * run after any list change, which notifyDataSetChanged triggers.
	 */
	public class MainListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int[] show_ad_index;
		public MainListAdapter() {
			// Utility.model is created once and shared; this adapter is set as its listener.
			mInflater = LayoutInflater.from(bg);
			if (Utility.model == null)
				Utility.model = new FriendsGetProfilePics();
			Utility.model.setListener(this);
			// The ad picks are made once, when the adapter is built.
			GetRandomAdList();			
			show_ad_index = show_ad;
			
		}
		
		/**
		 * Profile pictures are requested from this base plus the image value and "/picture".
		 */
		protected final String GRAPH_BASE_URL = "https://graph.facebook.com/";
		/**
		 * getCount sets ylist_start to 1 and derives the other starts; tlist_start equals
		 * olist_start when tlist is empty.
		 */
		public int ylist_length = 0,ylist_start = 0,tlist_start = 0,olist_start = 0;
		private int olist_length = 0,tlist_length = 0;
		private final int Type_0 = 0;
		private final int Type_1 = 1;		
		private final int Type_2 = 2;
		private final int Type_3 = 3;
		private final int Type_4 = 4;	
		private final int Type_5 = 5;
		private final int Type_6 = 6;		
		private final int Type_7 = 7;
		private final int Type_8 = 8;
		private final int Type_9 = 9;
		private final int Type_10 = 10;
		private final int Type_11 = 11;		
		/**
		 * One type per Type_ constant 0 to 11, so a recycled view always comes from a row of the
		 * same type.
		 */
		@Override
		public int getViewTypeCount() {
			return 12;
		}
		/**
		 * Position 0 is the transparent top row. At ylist_start the first ylist map gets a head
		 * row, the search head for status 3, or the combined head-and-invite row when ylist is
		 * empty. Then come the other ylist rows, the invite row, the ad row, and tlist and olist
		 * each as head, body rows and end cap; the unmatched last row stays Type_0, the
		 * create-game row.
		 */
		@Override
		public int getItemViewType(int position) {
			int type = Type_0;		
			if (position == 0) {
				type = Type_9;
			}else if(position == ylist_start){
				if(ylist_length == 0){
					type = Type_8;					
				}else {
					int yposition = position - ylist_start;	
					
					if((Integer) ylist.get(yposition).get("Item_GameStatus") == 3){
						type = Type_7;
					}else{
						type = Type_1;
					}										
				}		
			}else if(position > ylist_start && position < ylist_start + ylist_length){
				int yposition = position - ylist_start; 
				if((Integer) ylist.get(yposition).get("Item_GameStatus") == 3){
					type = Type_11;					
				}else{
					type = Type_2;
				}							
			}else if(position == ylist_start + ylist_length){
				type = Type_5;
			}else if(position == ylist_start + ylist_length + 1){
				type = Type_10;					
			}else if(tlist_length == 0){
				if(olist_length == 0){
					
				}else{
					if(position == ylist_start + ylist_length + 1 + 1){
						type = Type_1;
					}else if(position == ylist_start + ylist_length + 1 + olist_length + 1){
						type = Type_6;
					}else if(position >= olist_start && position < olist_start + olist_length){
						type = Type_4;
					}					
				}	
			}else if(position == ylist_start + ylist_length + 1 + 1){
				type = Type_1;
			}else if(position == ylist_start + ylist_length + 1 + tlist_length + 1){
				type = Type_6;
			}else if(position > ylist_start + ylist_length + 1 + 1 && position <= ylist_start + ylist_length + 1 + tlist_length){
				type = Type_3;				
			}else{
				if(olist_length == 0){
					
				}else{
					if(position == ylist_start + ylist_length + 1 + tlist_length + 1 + 1){
						type = Type_1;
					}else if(position == ylist_start + ylist_length + 1 + tlist_length + 1 + olist_length + 1){
						type = Type_6;
					}else if(position > ylist_start + ylist_length + 1 + tlist_length + 1 + 1 && position <= ylist_start + ylist_length + 1 + tlist_length + 1 + olist_length){
						type = Type_4;
					}					
				}	
			}			
			return type;
		}
		/**
		 * Null observers are ignored rather than handed to BaseAdapter.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) super.unregisterDataSetObserver(observer);
		}
		/**
		 * Rows in order: transparent, ylist, invite, ad, tlist, tlist cap, olist, olist cap,
		 * create button. Example: 2, 3 and 1 items give 12 rows, tlist_start = 1 + 2 + 2 = 5 and
		 * olist_start = 5 + 3 + 1 = 9, so positions 5 to 7 are tlist, 8 its cap, 9 the olist head,
		 * 10 its cap and 11 the create button.
		 */
		@Override
		public int getCount() {
			ylist_length = ylist.size();
			olist_length = olist.size();
			tlist_length = tlist.size();
			// Row 0 is the transparent top row, so ylist starts at 1.
			ylist_start = 1;
			
			if(tlist_length != 0){
				// The +2 skips the invite row and the ad row.
				tlist_start = ylist_start + ylist_length + 2;
				// The +1 skips tlist's end cap.
				olist_start = tlist_start + tlist_length + 1;						
			}else{
				// With tlist empty both starts point to the row after the ad row.
				tlist_start = olist_start = ylist_start + ylist_length + 2;
			}			
			// Terms in order: ylist, transparent row, invite row, ad row, tlist, its cap, olist,
			// its cap, create button. With ylist empty, the combined head-and-invite row fills the
			// invite slot.
			int item_length = ylist_length + 1 + 1 + 1 + tlist_length + 1 + olist_length + 1 + 1;	
			// An empty tlist or olist has no end cap, so each drops one row.
			if (tlist_length == 0) {
				item_length--;
			}
			if (olist_length == 0) {
				item_length--;
			}			
			return item_length;
		}
		/**
		 * Rows are not backed by item objects; click handlers read the lists directly.
		 */
		@Override
		public Object getItem(int position) {
			return 0;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Inflates and styles a view only when none is recycled, then binds map data only for head
		 * rows (Type_1) and body rows (Type_2 to 4); every other type stays as inflated.
		 */
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// p is captured for the click listeners below; each bind sets new listeners, so a
			// recycled view acts for its current position.
			final int p = position;
			View v = convertView;
			int type = getItemViewType(p);
			if (v == null){
				switch (type) {
				case Type_0:
					v = mInflater.inflate(R.layout.main_creategame, null);
					ViewHolder_0 holder_0 = new ViewHolder_0();
					holder_0.Main_CreateGame_Text = (MyTextView) v.findViewById(R.id.CreateNewGame_Text);					
					holder_0.Main_CreateGame_Text.setBackgroundDrawable(bg.getButtonDrawable("/main_button2_normal.png", "/main_button2_press.png"));
					holder_0.Main_CreateGame_Text.setTypeface(bg.tf);
					holder_0.Main_CreateGame_Text.setSoundEffectsEnabled(false);
					// The create button does the same as the settings button in onClick.
					holder_0.Main_CreateGame_Text.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							
							bg.Media(1);
							if (BGSet.AllInOne){
								bg.ShowSelectGame(BGOnline.CreateGame);
								}
							else{
								bg.SetView(BGOnline.CreateGame);
							 	}
							 
						}
					});
					v.setTag(holder_0);
				break;				
				case Type_1:
					v = mInflater.inflate(R.layout.main_head_item, null);
					ViewHolder_1 holder_1 = new ViewHolder_1();
					holder_1.Main_Item_Edit_Back = (FrameLayout) v.findViewById(R.id.Main_Item_Edit_Back);
					holder_1.Main_Item_End = (TextView) v.findViewById(R.id.Main_Item_End);
					holder_1.Main_Item_End_Rect = (FrameLayout) v.findViewById(R.id.Main_Item_End_Rect);
					holder_1.Main_Item_GameName = (TextView) v.findViewById(R.id.Main_Item_GameName);
					holder_1.Main_Item_GameStartTime = (TextView) v.findViewById(R.id.Main_Item_GameStartTime);
					holder_1.Main_Item_Head_Text = (TextView) v.findViewById(R.id.Main_ItemHead_Text);
					holder_1.Main_Item_Head_Image = (FrameLayout) v.findViewById(R.id.Main_ItemHead_Image);
					holder_1.Main_Item_Icon = (ImageView) v.findViewById(R.id.Main_Item_Icon);
					holder_1.Main_Item_Facebook_Icon = (ImageView) v.findViewById(R.id.Main_Item_Facebook_Icon);
					holder_1.Main_Item_Image_Rect = (ImageView) v.findViewById(R.id.Main_Item_Image_Rect);
					holder_1.Main_Item_LastTime = (TextView) v.findViewById(R.id.Main_Item_LastTime);
					holder_1.Main_Item_Start = (ImageView) v.findViewById(R.id.Main_Item_Start);
					holder_1.Main_Item_To = (TextView) v.findViewById(R.id.Main_Item_To);
					holder_1.Main_Item_Head_Text.setTypeface(bg.tf);
					holder_1.Main_Item_GameName.setTypeface(bg.tf);
					holder_1.Main_Item_GameStartTime.setTypeface(bg.tf);
					holder_1.Main_Item_LastTime.setTypeface(bg.tf);
					holder_1.Main_Item_End.setTypeface(bg.tf);
					holder_1.Main_Item_End.setBackgroundDrawable(bg.getButtonDrawable("/main_item_end.png", "/main_item_end_press.png"));
					holder_1.Main_Item_End_Rect.setBackgroundDrawable(main_item_delete_rect);
					holder_1.Main_Item_Head_Image.setBackgroundDrawable(main_item_head);
					holder_1.Main_Item_Head_Text.setBackgroundDrawable(main_item_head2);
					holder_1.Main_Item_Icon.setBackgroundDrawable(main_item_icon);
					holder_1.Main_Item_Image_Rect.setBackgroundDrawable(main_image_rect);
					holder_1.Main_Item_Start.setBackgroundDrawable(main_item_start);
					holder_1.Main_Item_To.setBackgroundDrawable(main_item_to);
					holder_1.Main_Item_Head_Image.setSoundEffectsEnabled(false);
					holder_1.Main_Item_Head_Image.setOnClickListener(main);
					v.setTag(holder_1);
				break;
				case Type_2:
				case Type_3:
				case Type_4:
					v = mInflater.inflate(R.layout.game_right_item, null);
					ViewHolder_2 holder_2 = new ViewHolder_2();
					holder_2.Main_Item_Edit_Back = (FrameLayout) v.findViewById(R.id.Main_Item_Edit_Back);
					holder_2.Main_Item_End = (MyTextView) v.findViewById(R.id.Main_Item_End);
					holder_2.Main_Item_End_Rect = (FrameLayout) v.findViewById(R.id.Main_Item_End_Rect);
					holder_2.Main_Item_GameName = (TextView) v.findViewById(R.id.Main_Item_GameName);
					holder_2.Main_Item_GameStartTime = (TextView) v.findViewById(R.id.Main_Item_GameStartTime);
					holder_2.Main_Item_Icon = (ImageView) v.findViewById(R.id.Main_Item_Icon);
					holder_2.Main_Item_Facebook_Icon = (ImageView) v.findViewById(R.id.Main_Item_Facebook_Icon);
					holder_2.Main_Item_Image_Rect = (ImageView) v.findViewById(R.id.Main_Item_Image_Rect);
					holder_2.Main_Item_LastTime = (TextView) v.findViewById(R.id.Main_Item_LastTime);
					holder_2.Main_Item_To = (TextView) v.findViewById(R.id.Main_Item_To);
					holder_2.Main_Item_GameName.setTypeface(bg.tf);
					holder_2.Main_Item_GameStartTime.setTypeface(bg.tf);
					holder_2.Main_Item_LastTime.setTypeface(bg.tf);
					holder_2.Main_Item_End.setTypeface(bg.tf);
					holder_2.Main_Item_End.setBackgroundDrawable(bg.getButtonDrawable("/main_item_end.png", "/main_item_end_press.png"));
					holder_2.Main_Item_End_Rect.setBackgroundDrawable(main_item_delete_rect);
					holder_2.Main_Item_Icon.setBackgroundDrawable(main_item_icon);
					holder_2.Main_Item_Image_Rect.setBackgroundDrawable(main_image_rect);
					holder_2.Main_Item_To.setBackgroundDrawable(main_item_to);
					holder_2.Main_Item_End.setSoundEffectsEnabled(false);
					holder_2.Main_Item_End.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The End button is visible only on olist rows, so only the upper
							// bound of the olist index is checked here. The row may have been
							// recycled since p, so its position is read at the click.
							int op = MainListView.getPositionForView(v) - olist_start;
							if (op < olist.size()) {
								int game_id = (Integer) olist.get(op).get("Item_Id");
								int game_type = (Integer) olist.get(op).get("Item_Type");
								String game= (String)  olist.get(op).get("Item_GameName");
								// Type-2 games are removed through bg.GameRemove; other types are
								// deleted locally through OverGameEnd.
								if(game_type != 2){
							    OverGameEnd(game_id,game_type,game);
								}else{
							    bg.GameRemove(game_id,game);
								}
						  }
					   }
					});
					// Each body type gets its own item background: Type_2 for ylist, Type_3 for
					// tlist, Type_4 for olist.
					if(type == Type_2){
						holder_2.Main_Item_Edit_Back.setBackgroundDrawable(bg.getButtonDrawable("/item.png", "/item_press.png"));
					}else if(type == Type_3){
						holder_2.Main_Item_Edit_Back.setBackgroundDrawable(bg.getButtonDrawable("/item2.png", "/item2_press.png"));
					}else if(type == Type_4){
						holder_2.Main_Item_Edit_Back.setBackgroundDrawable(bg.getButtonDrawable("/item3.png", "/item3_press.png"));
					}
					v.setTag(holder_2);
				break;
				case Type_5:
					v = mInflater.inflate(R.layout.main_invite,null);
					ViewHolder_3 holder_3 = new ViewHolder_3();
					holder_3.Main_Invite_Icon = (ImageView) v.findViewById(R.id.Main_Invite_Icon);
					holder_3.Main_Invite_Text = (TextView) v.findViewById(R.id.Main_Invite_Image);
					holder_3.Main_Invite_Item = (LinearLayout) v.findViewById(R.id.Main_Invite_Item);
					holder_3.Main_Invite_Item_Back = (LinearLayout) v.findViewById(R.id.Main_Invite_Item_Back);
					holder_3.Main_Invite_Icon.setBackgroundDrawable(facebook_icon);
					holder_3.Main_Invite_Text.setTypeface(bg.tf);
					holder_3.Main_Invite_Item.setBackgroundDrawable(main_item5);
					holder_3.Main_Invite_Item_Back.setBackgroundDrawable(main_edit_back);
				break;
				// End caps show only the section end image.
				case Type_6:
					v = mInflater.inflate(R.layout.main_item_end, null);
					ViewHolder_4 holder_4 = new ViewHolder_4();
					holder_4.Main_Item_End = (ImageView) v.findViewById(R.id.Main_Item_End);
					holder_4.Main_Item_End.setBackgroundDrawable(main_item_end);
				break;
				case Type_7:
					v = mInflater.inflate(R.layout.main_head_search, null);
					ViewHolder_5 holder_5 = new ViewHolder_5();
					holder_5.Main_Item_Start = (ImageView) v.findViewById(R.id.Main_Item_Start);
					holder_5.Main_ItemHead_Image = (FrameLayout) v.findViewById(R.id.Main_ItemHead_Image);
					holder_5.Main_ItemHead_Text = (TextView) v.findViewById(R.id.Main_ItemHead_Text);
					holder_5.Main_Search_Item = (TextView) v.findViewById(R.id.Main_Search_Item);
					holder_5.Main_Item_Start.setBackgroundDrawable(main_item_start);
					holder_5.Main_ItemHead_Image.setBackgroundDrawable(main_item_head);
					holder_5.Main_ItemHead_Text.setBackgroundDrawable(main_item_head2);
					holder_5.Main_ItemHead_Text.setTypeface(bg.tf);
					holder_5.Main_ItemHead_Text.setText(R.string.YouMove);
					holder_5.Main_Search_Item.setTypeface(bg.tf);
					holder_5.Main_Search_Item.setBackgroundDrawable(bg.getdrawable("/item.png"));
				break;
				// Used when ylist is empty: the head and the invite in one row.
				case Type_8:
					v = mInflater.inflate(R.layout.main_head_invite, null);
					ViewHolder_6 holder_6 = new ViewHolder_6();
					holder_6.Main_Invite_Icon = (ImageView) v.findViewById(R.id.Main_Invite_Icon);
					holder_6.Main_Invite_Item = (LinearLayout) v.findViewById(R.id.Main_Invite_Item);
					holder_6.Main_Invite_Item_Back = (LinearLayout) v.findViewById(R.id.Main_Invite_Item_Back);
					holder_6.Main_Invite_Text = (TextView) v.findViewById(R.id.Main_Invite_Image);
					holder_6.Main_Item_Start = (ImageView) v.findViewById(R.id.Main_Item_Start);
					holder_6.Main_ItemHead_Image = (FrameLayout) v.findViewById(R.id.Main_ItemHead_Image);
					holder_6.Main_ItemHead_Text = (TextView) v.findViewById(R.id.Main_ItemHead_Text);
					holder_6.Main_ItemHead_Text.setTypeface(bg.tf);
					holder_6.Main_Invite_Text.setTypeface(bg.tf);
					holder_6.Main_ItemHead_Text.setText(R.string.YouMove);
					holder_6.Main_Invite_Icon.setBackgroundDrawable(facebook_icon);
					holder_6.Main_Invite_Item.setBackgroundDrawable(main_item5);
					holder_6.Main_Invite_Item_Back.setBackgroundDrawable(main_edit_back);
					holder_6.Main_Item_Start.setBackgroundDrawable(main_item_start);
					holder_6.Main_ItemHead_Image.setBackgroundDrawable(main_item_head);
					holder_6.Main_ItemHead_Text.setBackgroundDrawable(main_item_head2);
				break;
				// Spacer row at position 0.
				case Type_9:
					v = mInflater.inflate(R.layout.main_transparent, null);
				break;
				// The ad row's images and buttons send taps to onClick through main.
				case Type_10:
					v = mInflater.inflate(R.layout.main_item_ad, null);
					ViewHolder_10 holder_10 = new ViewHolder_10();
					holder_10.Main_Image_Ad1 = (ImageView) v.findViewById(R.id.Main_Image_Ad1);
					holder_10.Main_Image_Ad2 = (ImageView) v.findViewById(R.id.Main_Image_Ad2);
					holder_10.Main_Image_Ad3 = (ImageView) v.findViewById(R.id.Main_Image_Ad3);
					holder_10.Main_Image_Help = (ImageView) v.findViewById(R.id.Main_Image_Help);
					holder_10.Main_Image_Settings = (ImageView) v.findViewById(R.id.Main_Image_Settings);
					holder_10.Main_Item_Ad = (LinearLayout) v.findViewById(R.id.Main_Item_Ad);
					holder_10.Main_Item_Ad_End = (ImageView) v.findViewById(R.id.Main_Item_Ad_End);
					holder_10.Main_Text_Help = (TextView) v.findViewById(R.id.Main_Text_Help);
					holder_10.Main_Text_Settings = (TextView) v.findViewById(R.id.Main_Text_Settings);
					holder_10.Main_Text_Ad1 = (TextView) v.findViewById(R.id.Main_Text_Ad1);
					holder_10.Main_Text_Ad2 = (TextView) v.findViewById(R.id.Main_Text_Ad2);
					holder_10.Main_Text_Ad3 = (TextView) v.findViewById(R.id.Main_Text_Ad3);
					holder_10.Main_Text_Ad1.setTypeface(bg.tf);
					holder_10.Main_Text_Ad2.setTypeface(bg.tf);
					holder_10.Main_Text_Ad3.setTypeface(bg.tf);
					holder_10.Main_Text_Help.setTypeface(bg.tf);
					holder_10.Main_Text_Settings.setTypeface(bg.tf);					
					// Ad names and images are bound only at inflation, so a recycled ad row keeps
					// what it showed first.
					holder_10.Main_Text_Ad1.setText(ad_gamename[show_ad_index[0]]);
					holder_10.Main_Text_Ad2.setText(ad_gamename[show_ad_index[1]]);
					holder_10.Main_Text_Ad3.setText(ad_gamename[show_ad_index[2]]);					
					holder_10.Main_Item_Ad.setBackgroundDrawable(bg.getdrawable("/main_ad_back.png"));
					holder_10.Main_Image_Ad1.setBackgroundDrawable(ad_image1);
					holder_10.Main_Image_Ad2.setBackgroundDrawable(ad_image2);
					holder_10.Main_Image_Ad3.setBackgroundDrawable(ad_image3);
					holder_10.Main_Image_Help.setBackgroundDrawable(bg.getButtonDrawable("/main_ad_help_normal.png", "/main_ad_help_press.png"));
					holder_10.Main_Image_Settings.setBackgroundDrawable(bg.getButtonDrawable("/main_ad_settings_normal.png", "/main_ad_settings_press.png"));
					holder_10.Main_Item_Ad_End.setBackgroundDrawable(main_item_end);
					holder_10.Main_Image_Ad1.setOnClickListener(main);
					holder_10.Main_Image_Ad2.setOnClickListener(main);
					holder_10.Main_Image_Ad3.setOnClickListener(main);					
					holder_10.Main_Item_Ad.setOnClickListener(main);
					holder_10.Main_Image_Help.setOnClickListener(main);
					holder_10.Main_Image_Settings.setOnClickListener(main);
					holder_10.Main_Item_Ad.setSoundEffectsEnabled(false);
					holder_10.Main_Image_Help.setSoundEffectsEnabled(false);
					holder_10.Main_Image_Settings.setSoundEffectsEnabled(false);
				break;	
				// Later status-3 entries in ylist get a search row that shows no game data.
				case Type_11:
					v = mInflater.inflate(R.layout.main_search, null);
					ViewHolder_5 holder_11 = new ViewHolder_5();					
					holder_11.Main_Search_Item = (TextView) v.findViewById(R.id.Main_Search_Item);
					holder_11.Main_Search_Item.setTypeface(bg.tf);
					holder_11.Main_Search_Item.setBackgroundDrawable(bg.getdrawable("/item.png"));
				break;	
				}
			}			
			switch (type) {			
			// A head row shows its section's first map: ylist at ylist_start, tlist when it is not
			// empty, otherwise olist, each with its own heading, text colours and background; only
			// the olist head shows the End button.
			case Type_1:				
				ViewHolder_1 holder_1 = (ViewHolder_1) v.getTag();	
				int image_type = 0;
				if(position == ylist_start){
					int i = position - ylist_start;
					holder_1.Main_Item_Head_Text.setText(R.string.YouMove);
					holder_1.Main_Item_GameStartTime.setTextColor(bg.getResources().getColor(R.color.item_youmove));
					holder_1.Main_Item_LastTime.setTextColor(bg.getResources().getColor(R.color.item_youmove));
					holder_1.Main_Item_GameName.setText((String) ylist.get(i).get("Item_Text"));
					holder_1.Main_Item_GameStartTime.setText((String) ylist.get(i).get("Item_StartTime"));
					holder_1.Main_Item_LastTime.setText((SpannableString) ylist.get(i).get("Item_EndTime"));
					image_type = (Integer) ylist.get(i).get("Item_Image_Type");
					String image_value = (String) ylist.get(i).get("Item_Image_Value");
					// Utility.model resolves the picture from the image type and value, with the
					// Graph picture address as the remote source.
					holder_1.Main_Item_Icon.setImageBitmap(Utility.model.getLocationImage(image_type,image_value,GRAPH_BASE_URL + image_value +"/picture"));				
					holder_1.Main_Item_End.setVisibility(View.GONE);
					holder_1.Main_Item_End_Rect.setVisibility(View.GONE);
					holder_1.Main_Item_To.setVisibility(View.VISIBLE);
					holder_1.Main_Item_Edit_Back.setBackgroundDrawable(main_item);									
				}else if(position == tlist_start && tlist_length != 0){
					int i = position - tlist_start;
					holder_1.Main_Item_Head_Text.setText(R.string.TheirMove);
					holder_1.Main_Item_GameStartTime.setTextColor(bg.getResources().getColor(R.color.item_yellow));
					holder_1.Main_Item_LastTime.setTextColor(bg.getResources().getColor(R.color.item_yellow));
					holder_1.Main_Item_GameName.setText((String) tlist.get(i).get("Item_Text"));
					holder_1.Main_Item_GameStartTime.setText((String) tlist.get(i).get("Item_StartTime"));
					holder_1.Main_Item_LastTime.setText((SpannableString) tlist.get(i).get("Item_EndTime"));
					image_type = (Integer) tlist.get(i).get("Item_Image_Type");
					String image_value = (String) tlist.get(i).get("Item_Image_Value");
					holder_1.Main_Item_Icon.setImageBitmap(Utility.model.getLocationImage(image_type,image_value,GRAPH_BASE_URL + image_value +"/picture"));					
					holder_1.Main_Item_End.setVisibility(View.GONE);
					holder_1.Main_Item_End_Rect.setVisibility(View.GONE);
					holder_1.Main_Item_To.setVisibility(View.VISIBLE);
					holder_1.Main_Item_Edit_Back.setBackgroundDrawable(main_item2);
				}else if(position == olist_start){
					int i = position - olist_start;
					holder_1.Main_Item_Head_Text.setText(R.string.OverGame);
					holder_1.Main_Item_GameStartTime.setTextColor(bg.getResources().getColor(R.color.item_gameover));
					holder_1.Main_Item_LastTime.setTextColor(bg.getResources().getColor(R.color.item_gameover));
					holder_1.Main_Item_GameName.setText((String) olist.get(i).get("Item_Text"));
					holder_1.Main_Item_GameStartTime.setText((String) olist.get(i).get("Item_StartTime"));
					holder_1.Main_Item_LastTime.setText((SpannableString) olist.get(i).get("Item_EndTime"));
					image_type = (Integer) olist.get(i).get("Item_Image_Type");
					String image_value = (String) olist.get(i).get("Item_Image_Value");
					holder_1.Main_Item_Icon.setImageBitmap(Utility.model.getLocationImage(image_type,image_value,GRAPH_BASE_URL + image_value +"/picture"));	
					holder_1.Main_Item_End.setVisibility(View.VISIBLE);
					holder_1.Main_Item_End_Rect.setVisibility(View.VISIBLE);
					holder_1.Main_Item_To.setVisibility(View.GONE);
					holder_1.Main_Item_Edit_Back.setBackgroundDrawable(main_item3);
				}
				// Image type 2 adds the Facebook badge; other types clear it, which a recycled
				// view needs.
				if (image_type == 2) {
					holder_1.Main_Item_Facebook_Icon.setBackgroundDrawable(main_item_facebook_icon);
				}else{
					holder_1.Main_Item_Facebook_Icon.setBackgroundDrawable(null);
				}
				holder_1.Main_Item_Edit_Back.setSoundEffectsEnabled(false);
				holder_1.Main_Item_Edit_Back.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Starts the head row's game like onItemClick does for body rows, which
						// that handler skips.
						if(p == ylist_start){
							int yposition = p - ylist_start;	
							String player2_name = (String) ylist.get(yposition).get("Item_Player2Name");
							int player2_photo_type = (Integer) ylist.get(yposition).get("Item_Image_Type");
							String player2_photo_value = (String) ylist.get(yposition).get("Item_Image_Value");
							int myPos = (Integer) ylist.get(yposition).get("Item_Play1");
							int player2Pos = (Integer) ylist.get(yposition).get("Item_Play2");
							int game_id = (Integer) ylist.get(yposition).get("Item_Id");
							String game_gamename = (String) ylist.get(yposition).get("Item_GameName");
							int game_type = (Integer) ylist.get(yposition).get("Item_Type");
							int GameStatus = (Integer) ylist.get(yposition).get("Item_GameStatus");
							int game_unread_chat = SQLiteAdapter.SelectGameList_UnreadChat(game_id,game_gamename,game_type);
							int game_gameCurrent = (Integer) ylist.get(yposition).get("Item_CurrentPlayer");
							boolean game_computer = (Boolean)ylist.get(yposition).get("Item_Computer");
							int	game_computer_level = (Integer) ylist.get(yposition).get("Item_Computer_Level");
							String game_settings = (String) ylist.get(yposition).get("Item_GameSet");
							int must_synchronization = SQLiteAdapter.SelectGameList_MustSynchronization(game_id, game_gamename, game_type);
									
							if (GameStatus != 3) {
								bg.startGame(player2_name, player2Pos,player2_photo_type,player2_photo_value,myPos,game_id,game_gamename,game_settings,game_type,GameStatus,game_unread_chat, game_gameCurrent,game_computer,game_computer_level,must_synchronization);
							}				
						}else if(p == tlist_start && tlist_length != 0){
							int tposition = p - tlist_start;					
							String player2_name = (String) tlist.get(tposition).get("Item_Player2Name");
							int player2_photo_type = (Integer) tlist.get(tposition).get("Item_Image_Type");
							String player2_photo_value = (String) tlist.get(tposition).get("Item_Image_Value");
							int myPos = (Integer) tlist.get(tposition).get("Item_Play1");
							int player2Pos = (Integer) tlist.get(tposition).get("Item_Play2");
							int game_id = (Integer) tlist.get(tposition).get("Item_Id");
							String game_gamename = (String) tlist.get(tposition).get("Item_GameName");
							int game_type = (Integer) tlist.get(tposition).get("Item_Type");
							int GameStatus = (Integer) tlist.get(tposition).get("Item_GameStatus");
							int game_unread_chat = SQLiteAdapter.SelectGameList_UnreadChat(game_id,game_gamename,game_type);
							int game_gameCurrent = (Integer)tlist.get(tposition).get("Item_CurrentPlayer");
							boolean game_computer = (Boolean)tlist.get(tposition).get("Item_Computer");
							int	game_computer_level = (Integer)tlist.get(tposition).get("Item_Computer_Level");
							String game_settings = (String)	tlist.get(tposition).get("Item_GameSet");
							int must_synchronization = SQLiteAdapter.SelectGameList_MustSynchronization(game_id, game_gamename, game_type);
							
							bg.startGame(player2_name, player2Pos,player2_photo_type,player2_photo_value,myPos,game_id,game_gamename,game_settings,game_type,GameStatus,game_unread_chat, game_gameCurrent,game_computer,game_computer_level,must_synchronization);
						}else if(p == olist_start){
							int oposition = p - olist_start;					
							String player2_name = (String) olist.get(oposition).get("Item_Player2Name");
							int player2_photo_type = (Integer) olist.get(oposition).get("Item_Image_Type");
							String player2_photo_value = (String) olist.get(oposition).get("Item_Image_Value");
							int myPos = (Integer) olist.get(oposition).get("Item_Play1");
							int player2Pos = (Integer) olist.get(oposition).get("Item_Play2");
							int game_id = (Integer)	olist.get(oposition).get("Item_Id");
							String game_gamename = (String) olist.get(oposition).get("Item_GameName");
							int game_type = (Integer) olist.get(oposition).get("Item_Type");					
							int GameStatus = 1;
							int game_unread_chat = SQLiteAdapter.SelectGameList_UnreadChat(game_id,game_gamename,game_type);
							int game_gameCurrent = (Integer) olist.get(oposition).get("Item_CurrentPlayer");
							boolean game_computer = (Boolean)olist.get(oposition).get("Item_Computer");
							int	game_computer_level = (Integer) olist.get(oposition).get("Item_Computer_Level");
							String game_settings = (String) olist.get(oposition).get("Item_GameSet");							
							int must_synchronization = SQLiteAdapter.SelectGameList_MustSynchronization(game_id, game_gamename, game_type);
							bg.startGame(player2_name, player2Pos,player2_photo_type,player2_photo_value,myPos,game_id,game_gamename,game_settings,game_type,GameStatus,game_unread_chat, game_gameCurrent,game_computer,game_computer_level,must_synchronization);					
						}
					}
				});
				// The End button is visible only on the olist head, which is always olist index 0.
				holder_1.Main_Item_End.setSoundEffectsEnabled(false);				
				holder_1.Main_Item_End.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {					
						int game_id = (Integer) olist.get(0).get("Item_Id");
						int game_type = (Integer) olist.get(0).get("Item_Type");
						String game= (String)  olist.get(0).get("Item_GameName");
						if(game_type != 2){
					    OverGameEnd(game_id,game_type,game);
						}else{
					    bg.GameRemove(game_id,game);
						}
					}					
				});
			break;			
			case Type_2:
			case Type_3:
			case Type_4:
				ViewHolder_2 holder_2 = (ViewHolder_2) v.getTag();
				// Body rows are matched to a section by comparing the position with the starts; i
				// is the index within that section's list.
				if (position > ylist_start && position < tlist_start) {
					int i = position - ylist_start;
					holder_2.Main_Item_GameStartTime.setTextColor(bg.getResources().getColor(R.color.item_youmove));
					holder_2.Main_Item_LastTime.setTextColor(bg.getResources().getColor(R.color.item_youmove));
					holder_2.Main_Item_GameName.setText((String) ylist.get(i).get("Item_Text"));
					holder_2.Main_Item_GameStartTime.setText((String) ylist.get(i).get("Item_StartTime"));
					holder_2.Main_Item_LastTime.setText((SpannableString) ylist.get(i).get("Item_EndTime"));
					image_type = (Integer) ylist.get(i).get("Item_Image_Type");
					String image_value = (String) ylist.get(i).get("Item_Image_Value");
					holder_2.Main_Item_Icon.setImageBitmap(Utility.model.getLocationImage(image_type,image_value,GRAPH_BASE_URL + image_value +"/picture"));
					holder_2.Main_Item_End.setVisibility(View.GONE);
					holder_2.Main_Item_End_Rect.setVisibility(View.GONE);
					holder_2.Main_Item_To.setVisibility(View.VISIBLE);
					// The background set at inflation follows the type; it is replaced only when
					// the section and the type disagree.
					if(type != Type_2){
					holder_2.Main_Item_Edit_Back.setBackgroundDrawable(bg.getButtonDrawable("/item.png", "/item_press.png"));
					}	
				}else if(position > tlist_start && position < olist_start){					
					int i = position - tlist_start;
					holder_2.Main_Item_GameStartTime.setTextColor(bg.getResources().getColor(R.color.item_yellow));
					holder_2.Main_Item_LastTime.setTextColor(bg.getResources().getColor(R.color.item_yellow));
					holder_2.Main_Item_GameName.setText((String) tlist.get(i).get("Item_Text"));
					holder_2.Main_Item_GameStartTime.setText((String) tlist.get(i).get("Item_StartTime"));
					holder_2.Main_Item_LastTime.setText((SpannableString) tlist.get(i).get("Item_EndTime"));
					image_type = (Integer) tlist.get(i).get("Item_Image_Type");
					String image_value = (String) tlist.get(i).get("Item_Image_Value");
					holder_2.Main_Item_Icon.setImageBitmap(Utility.model.getLocationImage(image_type,image_value,GRAPH_BASE_URL + image_value +"/picture"));
					holder_2.Main_Item_End.setVisibility(View.GONE);
					holder_2.Main_Item_End_Rect.setVisibility(View.GONE);
					holder_2.Main_Item_To.setVisibility(View.VISIBLE);
					if(type != Type_3){
					holder_2.Main_Item_Edit_Back.setBackgroundDrawable(bg.getButtonDrawable("/item2.png", "/item2_press.png"));
					}
				}else{					
					// Any other body row here is an olist row.
					int i = position - olist_start; 
					holder_2.Main_Item_GameStartTime.setTextColor(bg.getResources().getColor(R.color.item_gameover));
					holder_2.Main_Item_LastTime.setTextColor(bg.getResources().getColor(R.color.item_gameover));
					holder_2.Main_Item_GameName.setText((String) olist.get(i).get("Item_Text"));
					holder_2.Main_Item_GameStartTime.setText((String) olist.get(i).get("Item_StartTime"));
					holder_2.Main_Item_LastTime.setText((SpannableString) olist.get(i).get("Item_EndTime"));
					image_type = (Integer) olist.get(i).get("Item_Image_Type");
					String image_value = (String) olist.get(i).get("Item_Image_Value");
					holder_2.Main_Item_Icon.setImageBitmap( Utility.model.getLocationImage(image_type,image_value,GRAPH_BASE_URL + image_value +"/picture"));
					holder_2.Main_Item_End.setVisibility(View.VISIBLE);
					holder_2.Main_Item_End_Rect.setVisibility(View.VISIBLE);
					holder_2.Main_Item_To.setVisibility(View.GONE);
					if(type != Type_4){
					holder_2.Main_Item_Edit_Back.setBackgroundDrawable(bg.getButtonDrawable("/item3.png", "/item3_press.png"));
					}
				}
				if (image_type == 2) {
					holder_2.Main_Item_Facebook_Icon.setBackgroundDrawable(main_item_facebook_icon);
				}else{
					holder_2.Main_Item_Facebook_Icon.setBackgroundDrawable(null);
				}
			break;
			}
			return v;
		}
		
		/**
		 * Holders keep looked-up child views in the row's tag; only Type_0, Type_1 and Type_2 to 4
		 * rows are tagged, and only the last two are read back when binding.
		 */
		class ViewHolder_0 {
			MyTextView Main_CreateGame_Text;
		}	
		
		class ViewHolder_1 {
			ImageView Main_Item_Icon;
			ImageView Main_Item_Facebook_Icon;
			FrameLayout Main_Item_Edit_Back;
			TextView Main_Item_End;
			FrameLayout Main_Item_End_Rect;
			TextView Main_Item_GameName;
			TextView  Main_Item_GameStartTime;
			FrameLayout Main_Item_Head_Image;
			TextView  Main_Item_Head_Text;
			ImageView Main_Item_Image_Rect;
			TextView Main_Item_LastTime;
			ImageView Main_Item_Start;
			TextView Main_Item_To;
		}
		class ViewHolder_2{
			ImageView Main_Item_Icon;
			ImageView Main_Item_Facebook_Icon;
			FrameLayout Main_Item_Edit_Back;
			MyTextView Main_Item_End;
			FrameLayout Main_Item_End_Rect;
			TextView Main_Item_GameName;
			TextView Main_Item_GameStartTime;
			ImageView Main_Item_Image_Rect;
			TextView Main_Item_LastTime;
			TextView Main_Item_To;
		}
		class ViewHolder_3 {
			ImageView Main_Invite_Icon;
			TextView Main_Invite_Text;
			LinearLayout Main_Invite_Item;
			LinearLayout Main_Invite_Item_Back;
		}
		class ViewHolder_4 {
			ImageView Main_Item_End;
		}
		class ViewHolder_5{
			ImageView Main_Item_Start;
			FrameLayout Main_ItemHead_Image;
			TextView Main_ItemHead_Text,Main_Search_Item;			
		}		
		class ViewHolder_6 {
			ImageView Main_Invite_Icon,Main_Item_Start;
			TextView Main_Invite_Text,Main_ItemHead_Text;
			LinearLayout Main_Invite_Item;
			LinearLayout Main_Invite_Item_Back;
			FrameLayout Main_ItemHead_Image;
		}	
		class ViewHolder_10 {
			ImageView Main_Image_Help,Main_Image_Settings;
			TextView Main_Text_Help,Main_Text_Settings;
			TextView Main_Text_Ad1,Main_Text_Ad2,Main_Text_Ad3;
			LinearLayout Main_Item_Ad;
			ImageView Main_Image_Ad1,Main_Image_Ad2,Main_Image_Ad3;
			ImageView Main_Item_Ad_End;
		}
	}
	
	/**
	 * Logs only; no state changes in this or the other two logging callbacks.
	 */
	@Override
	public void onDismissScreen(Ad ad) {
		System.out.println("ths is admob dismissScreen");
	}
	@Override
	public void onFailedToReceiveAd(Ad ad,AdRequest.ErrorCode error) {
		// A failed load hides the banner background and retries after
		// BGSet.AdMobe_Fail_Request_Time milliseconds.
		Main_Ad_Back.setVisibility(View.GONE);
		time.schedule(new AdRequsetTask(),BGSet.AdMobe_Fail_Request_Time);
	}
	@Override
	public void onLeaveApplication(Ad ad) {
		System.out.println("ths is admob leaveappliaction");
	}
	@Override
	public void onPresentScreen(Ad ad) {
		System.out.println("ths is admob presentscreen");
	}
	@Override
	public void onReceiveAd(Ad ad) {
		// Each loaded ad schedules the next load after the success interval, so loads continue in
		// a chain; the background shows only when the banner reports ready.
		time.schedule(new AdRequsetTask(),BGSet.AdMobe_Success_Request_Time);
		if (adView.isReady()) {
			Main_Ad_Back.setVisibility(View.VISIBLE);
		}else{
			Main_Ad_Back.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on the Timer's thread and posts the load to bg.handler, so loadAd is called on the
	 * handler's thread rather than the timer's.
	 */
	class AdRequsetTask extends TimerTask {
		public void run() {
			bg.handler.post(new Runnable() {			
				public void run() {
					AdRequest adRequest = new AdRequest();
					adView.loadAd(adRequest);	
				}		
			});		
		}	
	}	
}

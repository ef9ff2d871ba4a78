package com.misavo.gamewithpals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.misavo.facebook.BaseDialogListener;
import com.misavo.facebook.FaceBookManage;
import com.misavo.facebook.SessionStore;
import com.misavo.gameboard.BGGameInfo;
import com.misavo.gameboard.BGSet;
import com.misavo.gameboard.ChartBoostManager;
import com.misavo.sql.SQLiteAdapter;
import com.misavo.systemUI.BGAccount;
import com.misavo.systemUI.BGChatting;
import com.misavo.systemUI.BGComputerLevel;
import com.misavo.systemUI.BGCreateGame;
import com.misavo.systemUI.BGExitingLogin;
import com.misavo.systemUI.BGFacebookFriends;
import com.misavo.systemUI.BGGameOver;
import com.misavo.systemUI.BGGetLosePassWords;
import com.misavo.systemUI.BGHelp;
import com.misavo.systemUI.BGInviteDialog;
import com.misavo.systemUI.BGMain;
import com.misavo.systemUI.BGNewUser;
import com.misavo.systemUI.BGSettings;
import com.misavo.systemUI.BGWelcome;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.facebook.android.Util;
import com.google.android.gcm.GCMRegistrar;
import com.torvalix.connectfour.INetEngineCallback;
import com.torvalix.connectfour.TorvaLix;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class BGOnline extends Activity implements INetEngineCallback {
	/**
	 * Font loaded from the assets folder in onCreate and shared with the screens that receive this
	 * activity.
	 */
	public Typeface tf;
	/**
	 * Points at this activity and is set in onCreate, so code inside the anonymous Runnables and
	 * listeners below can reach the activity, where "this" would be the Runnable.
	 */
	public BGOnline bg;
	/**
	 * Game key sent in requests and written to SQLite. It starts as BGSet.GameName, and
	 * StartRandomGame overwrites it with the name of the matched game; AppName is sent as
	 * "app_id".
	 */
	public String GameName = BGSet.GameName;
	public String AppName = BGSet.GameName;
	public String GetProGameName = BGSet.GameName;
	/**
	 * Preferences file "Game", read by readUser and onResume and written only through the shared
	 * editor below.
	 */
	public SharedPreferences share;
	/**
	 * One editor is shared by every method; each group of puts ends with commit(), so values reach
	 * storage at once rather than waiting for a later write.
	 */
	public SharedPreferences.Editor editor;
	/**
	 * When true, showLog writes to Log.v; when false, every showLog call is silent.
	 */
	public boolean debug = true;
	public FaceBookManage faceBook;
	public BGGameInfo Rand_GameInfo;
	public Handler handler;
	public ProgressDialog mSpinner;
	/**
	 * True from onStop until the next onResume. Reply handlers post a system notification only
	 * while it is true, so a visible activity never notifies.
	 */
	public boolean ActivityHidden = false;
	public String E_Mail;
	public String PassWords;
	/**
	 * Static, so it keeps its value across instances of the activity. It falls back to "Guest"
	 * when nothing is stored, after ClearGame, and whenever GuestLogin is set.
	 */
	public static String Name = "Guest";
	/**
	 * Holds one of the view constants below. Every SetView variant returns at once when asked for
	 * the view already held here, so repeating a call does not rebuild the screen.
	 */
	public int NowViewStatus = Logo;
	/**
	 * Compared with the server's "prop_value" in onQueryPropReply: a larger server value raises
	 * the update notice. It is also sent as "ver" and "app_version".
	 */
	public int Game_Version = 1;
	/**
	 * Name of the server property asked for by Query_Prop; AfterSetContextView rebuilds it from
	 * GameName, and a reply for any other property name is ignored.
	 */
	public String Prop_Version = "ver_android_connectfour";
	/**
	 * Loaded from "ChartBoost_Request_Action", passed to each ChartBoostManager task and stored
	 * again one higher.
	 */
	private int request_cb_action;
	private String RegisterFailText;
	// View
	public View main_view;

	// MediaPlayer

	private AudioManager audio;
	/**
	 * Forced false in onStop and reloaded from preferences in onResume, so sounds stay silent
	 * while the activity is hidden without changing the choice saved by saveSound.
	 */
	public boolean SoundEffect = true;
	public SoundPool sp;
	/**
	 * Maps the keys 1 to 4 used by Media onto SoundPool ids: 1 button, 2 lose, 3 tie, 4 win.
	 */
	public HashMap<Integer, Integer> spMap;
	private MediaPlayer mMediaPlayer;

	/**
	 * Define View
	 */
	public static final int Logo = 0;
	/**
	 * The order of these values matters. Code tests NowViewStatus < Main or >= Main to tell the
	 * pre-login screens (Logo, Welcome, Register, Login) from the others.
	 */
	public static final int Welcome = 1;
	public static final int Register = 2;
	public static final int Login = 3;
	public static final int Main = 4;
	public static final int CreateGame = 5;
	public static final int Game = 6;
	public static final int Settings = 7;
	public static final int AccountSettings = 8;
	public static final int Chatting = 9;
	public static final int GetLosePassWords = 10;
	public static final int FaceBookFriend = 11;
	public static final int Computer_Level = 12;
	public static final int Help = 13;
	public static final int SelectGame = 14;
	/**
	 * Define View Class
	 */

	public BGMain main;
	/**
	 * Built by the SetView overload that takes a game id when the view is Chatting; disposed and
	 * set to null when the screen changes or back is pressed.
	 */
	public BGChatting chat;

	/**
	 * Each sub-screen field is non-null only while its screen is current; SetView calls its
	 * dispose method and sets it to null before it builds the next one.
	 */
	private BGComputerLevel computerlevel = null;
	private BGWelcome welcome = null;
	private BGExitingLogin login = null;
	private BGAccount account = null;
	private BGNewUser register = null;
	/**
	 * Created only in ShowDialog and reused for every message box, with SetDialog changing its
	 * text and mode code before show().
	 */
	public BGInviteDialog inviteDialog = null;
	public BGSettings settings = null;
	private BGCreateGame creategame = null;
	public BGHelp help = null;

	/**
	 * Id the server gave this device. -1 means none yet: onQueryPropReply then sends device_info,
	 * and onLoginReply resets it to -1 when the server reports an invalid device.
	 */
	private int device_id;
	/**
	 * Stays null until CreateChartBoost finds both an ID and a signature in BGSet; every lifecycle
	 * and key method checks for null before touching it.
	 */
	private Chartboost cb = null;

	/**
	 * Local games count downward from the stored "game_id": with nothing stored, the first local
	 * game gets -1, the next -2, and so on.
	 */
	private int game_id = 0;
	public String host_info;
	/**
	 * Display limit used by ReturnMaxName; longer names are cut to 9 characters plus "...".
	 */
	private int MaxUserNameLength = 12;

	/**
	 * Created on the NetThread and used as the lock in SendJson, so messages are sent one at a
	 * time.
	 */
	private TorvaLix net;

	private Intent messageintent = null;
	private PendingIntent messagependingintent = null;
	/**
	 * Raised after every posted notification, starting at 1000, so each message gets its own entry
	 * and does not replace the previous one.
	 */
	private int messagenotificationid = 1000;
	public Notification messagenotification = null;
	private NotificationManager messagenotificatiomanager = null;

	/**
	 * Session key from a successful login. A non-empty value makes checkUser report a logged-in
	 * user and lets onQueryPropReply log in with key_login.
	 */
	private String AuthKey = "";
	/**
	 * Opponent name shown in dialogs and stored with new games; start methods and reply handlers
	 * overwrite it before it is used.
	 */
	public String InviteName = "Login Fail";
	public String InviteE_Mail = "";
	/**
	 * Set by GameCreate only when the invitee is given by Facebook id. If the server cannot find
	 * that player, onGameCreateReply opens a Facebook request dialog for this id and clears it.
	 */
	public String InviteFaceBookId = "";
	public String Game_Settings = "";
	boolean gameDraw = true;
	boolean ismessagepush = false; // 狀態標記

	/**
	 * Set true by onConnect, by onErrorThatIsBecauseOfYou and by every command, so it tells
	 * whether the network engine has answered at all.
	 */
	public boolean NetInitOver = false;
	private boolean GuestLogin = false;
	/**
	 * True after onConnect and false after any network error; only this pair of callbacks writes
	 * it.
	 */
	public boolean Connecting = true;
	/**
	 * Set when the server rejects the stored key while the Logo screen is still up; ShowDialog
	 * shows the logout notice for it later and then clears it.
	 */
	private boolean Invalid_Key = false;
	/**
	 * Filled during the Logo screen when the server already knows an account for this device, so
	 * that account can be offered once a screen can show it.
	 */
	public boolean ShowDeviceAccout = false;
	/**
	 * Set when a newer version is reported during Logo; ShowDialog then shows the update notice on
	 * whichever screen it opens.
	 */
	private boolean MustUpdate = false;
	/**
	 * Set when the game_all_info reply for the last expected game arrives: any game in the
	 * single-game build, only "reversi" when BGSet.AllInOne is set.
	 */
	private boolean QuestGameAllInfoOver = false;
	public int DeviceAccout_PlayerId = -1;
	public String DeviceAccout_UserName = null;
	private String get_passwords_e_mail = null;
	public int ads_id = -1;

	/**
	 * Seat numbers, 1 or 2, for this player and for the opponent (O1Pos); each start method or
	 * reply sets both before storing a game.
	 */
	public int MyPos = 1;
	public int My_Photo_Type = 0;
	public String My_Photo_Value = "-1";
	private int O1Pos = 2;
	/**
	 * Number of game ids still waiting for a game_and_player_info reply. onGameAllInfoReply adds
	 * each reported id and the reply handlers subtract one per id; the download is finished when
	 * it is 0 and QuestGameAllInfoOver is true.
	 */
	private int GameListNum = 0;
	/**
	 * Text of the last chat message sent; onGameChatReply stores and displays whatever it holds
	 * when the server confirms.
	 */
	private String Message = "";

	public BGMainCanvas mc;

	/**
	 * 32-character uppercase hex id built once in onCreate, saved as "Android_Id" and sent as
	 * "device_guid".
	 */
	private String ANDROID_ID = null;
	public String app_name = "";
	/**
	 * Full friend list saved by Query_Facebook_Friends and later handed to BGFacebookFriends with
	 * the server's answer.
	 */
	private JSONArray facebook_json = null;

	/*
	 * 
	 * Chartboost
	 */

	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {

		// Every should... callback returns true, so the SDK may request and show interstitials and
		// the More Apps page at any time, even in the first session; the did... callbacks only
		// log, except the dismiss callback.
		@Override
		public boolean shouldDisplayInterstitial(String location) {
			showLog("shouldDisplayInterstitial",
					"shouldDisplayInterstitial----------------------------");
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			showLog("shouldRequestInterstitial",
					"shouldRequestInterstitial----------------------------");
			return true;
		}

		// called when an interstitial has been received and cached
		@Override
		public void didCacheInterstitial(String location) {
			showLog("didCacheInterstitial",
					"didCacheInterstitial----------------------------");
		}

		// called when an interstitial has failed to come back from the server
		@Override
		public void didFailToLoadInterstitial(String location) {
			showLog("didFailToLoadInterstitial",
					"didFailToLoadInterstitial----------------------------");
		}

		// called after an interstitial has been dismissed.
		@Override
		public void didDismissInterstitial(String location) {
			showLog("didDismissInterstitial",
					"didDismissInterstitial----------------------------");
			// Caches a new interstitial for the same location as soon as one is dismissed, so the
			// next request has one ready.
			cb.cacheInterstitial(location);
		}

		// called after an interstitial has been closed
		@Override
		public void didCloseInterstitial(String location) {
			showLog("didCloseInterstitial",
					"didCloseInterstitial----------------------------");
		}

		// called after an interstitial has been clicked
		@Override
		public void didClickInterstitial(String location) {
			showLog("didClickInterstitial",
					"didClickInterstitial----------------------------");
		}

		// called after an interstitial has been shown
		@Override
		public void didShowInterstitial(String location) {
			showLog("didShowInterstitial",
					"didShowInterstitial----------------------------");
		}

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {

			showLog("shouldDisplayLoadingViewForMoreApps",
					"shouldDisplayLoadingViewForMoreApps----------------------------");
			return true;
		}

		@Override
		public boolean shouldRequestMoreApps() {
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps() {
			return true;
		}

		@Override
		public void didFailToLoadMoreApps() {

		}

		@Override
		public void didCacheMoreApps() {

		}

		@Override
		public void didDismissMoreApps() {

		}

		@Override
		public void didCloseMoreApps() {

		}

		@Override
		public void didClickMoreApps() {

		}

		@Override
		public void didShowMoreApps() {

		}

		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}

	};

	/**
	 * Steps run in order: the handler exists before the network thread can call back, preferences
	 * exist before readUser, and readUser loads any saved ANDROID_ID before the block below
	 * decides whether to build a new one.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 標題列
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bg = this;

		// Created on the UI thread, so every Runnable posted to it, including all server replies,
		// runs on the UI thread.
		handler = new Handler();

		// Connecting never blocks onCreate; the engine reports back through onConnect, onCommand
		// and onErrorThatIsBecauseOfYou.
		new Thread(new NetThread()).start(); // 連接網路

		// 儲存裝置
		share = getSharedPreferences("Game", MODE_PRIVATE);
		editor = share.edit();

		// 資料庫
		SQLiteAdapter.SQLiteAdapterInit(this);

		// Loads the saved identity, sound choice and download flag; a stored Android_Id makes the
		// block below skip its work.
		readUser();

		{
			// Builds the id only on first launch: IMEI, the Settings ANDROID_ID and a digit string
			// are joined, hashed with MD5 and written as uppercase hex, then saved so later
			// launches send the same value.
			if (ANDROID_ID == null) {
				TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String m_szImei = TelephonyMgr.getDeviceId();
				String m_szAndroidID = Secure.getString(getContentResolver(),
						Secure.ANDROID_ID);
				// "18" followed by one digit per Build field, the field length modulo 10; a BOARD
				// string of 7 characters, for example, adds the digit 7, giving 15 characters in
				// all.
				String m_szDevIDShort = "18"
						+ (Build.BOARD.length() % 10)
						+ (Build.BRAND.length() % 10)
						+ (Build.CPU_ABI.length() % 10)
						+ (Build.DEVICE.length() % 10)
						+ (Build.DISPLAY.length() % 10)
						+ (Build.HOST.length() % 10)
						+ (Build.ID.length() % 10)
						+ (Build.MANUFACTURER.length() % 10)
						+ (Build.MODEL.length() % 10)
						+ (Build.PRODUCT.length() % 10)
						+ (Build.TAGS.length() % 10)
						+ (Build.TYPE.length() % 10)
						+ (Build.USER.length() % 10);

				String m_szLongID = m_szImei + m_szAndroidID + m_szDevIDShort;

				MessageDigest m = null;
				try {
					m = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
				byte p_md5Data[] = m.digest();
				// Each byte becomes two hex digits: the byte 0x0A gives b = 10, which is at most
				// 0xF, so "0" is added before "a"; 16 bytes give 32 characters.
				String m_szUniqueID = new String();
				for (int i = 0; i < p_md5Data.length; i++) {
					int b = (0xFF & p_md5Data[i]);
					if (b <= 0xF)
						m_szUniqueID += "0";
					m_szUniqueID += Integer.toHexString(b);
				}

				m_szUniqueID = m_szUniqueID.toUpperCase();
				ANDROID_ID = m_szUniqueID;

				// Saved so readUser finds it next launch and this block is skipped.
				editor.putString("Android_Id", ANDROID_ID);
				editor.commit();
			}
		}

		// 字形
		tf = Typeface.createFromAsset(getAssets(), "fonts/defalut.ttf");

		// Must run before any screen is laid out, because it fills the BGSet screen size and scale
		// values that the drawing code reads.
		sizeevent();

		// Root folder for the image paths passed to the getdrawable methods.
		BGSet.filePath = "/data/data/com.misavo." + AppName + "/picture";

		initNotification();

		audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		// 主畫面初始化
		NowViewStatus = Logo;
	}

	/**
	 * Creates the Facebook manager, the sounds and the wait spinner, then starts the
	 * ChartBoostManager task. Many request methods call mSpinner.show(), so this must run before
	 * any of them.
	 */
	public void AfterSetContextView() {
		Prop_Version = "ver_android_" + GameName;

		faceBook = new FaceBookManage(this);

		createSoundPool();

		// 動態效果Spinner
		this.mSpinner = new ProgressDialog(this);
		mSpinner.setCancelable(false);
		mSpinner.setMessage(getString(R.string.Wait));
		try {
			// The counter is post-incremented: with 4 stored, the task gets 4 and 5 is saved. If
			// opening chartboost.xml throws, the increment is never reached and the stored value
			// stays unchanged.
			new ChartBoostManager(this.getPackageName(), ANDROID_ID, getAssets()
					.open("chartboost.xml"), request_cb_action++).execute();
			editor.putInt("ChartBoost_Request_Action", request_cb_action);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 廣告用
	 */
	public void CreateChartBoost() {
	    
	    // Leaves cb null when either value is missing, which turns every Chartboost call in this
	    // class into a no-op.
	    if(BGSet.ChartBoost_ID==null||BGSet.ChartBoost_Signature==null)
	        return;
	    
		cb = Chartboost.sharedChartboost();

		// Will create a new Chartboost instance using the AppID and AppSig
		// then pass it a delegate (callback handler).
		cb.onCreate(this, BGSet.ChartBoost_ID, BGSet.ChartBoost_Signature,
				chartBoostDelegate);

		// onStart is called here by hand because the activity's own onStart ran while cb was still
		// null.
		cb.startSession();
		cb.onStart(this);
	}

	/**
	 * Only when the current player is human are the board buttons hidden, and that is done through
	 * the handler so it happens on the UI thread.
	 */
	public void Submit() {
		if (mc.board.currentPlayer.isHuman) {
			handler.post(new Runnable() {
				public void run() {
					if (mc.boardLayout != null) {
						mc.boardLayout.hidButton();
					}
				}
			});
		}
	}

	/**
	 * Does nothing until the submit animation has finished, so a cancel during the animation is
	 * ignored.
	 */
	public void CancelSubmit() {
		if (mc.boardLayout.Submit_AnimationOver) {
			mc.boardLayout.onTouchCancelSubmit();
			mc.SubmitCancel();
		}
	}

	/**
	 * 訊息通知用
	 */
	@SuppressWarnings("deprecation")
	private void initNotification() {
		messagenotification.defaults = Notification.DEFAULT_LIGHTS;

		messagenotificatiomanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// 通知
		messagenotification.flags = Notification.FLAG_AUTO_CANCEL;
		// 聲音
		messagenotification.defaults = Notification.DEFAULT_SOUND;

		// Tapping a notification relaunches this activity as its launcher entry; NEW_TASK with
		// RESET_TASK_IF_NEEDED brings an existing task forward.
		messageintent = new Intent(Intent.ACTION_MAIN);
		messageintent.addCategory(Intent.CATEGORY_LAUNCHER);
		messageintent.setComponent(new ComponentName(getPackageName(),
				getPackageName() + "." + getLocalClassName()));
		messageintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 0 and refreshes its
		// extras each time.
		messagependingintent = PendingIntent.getActivity(this, 0, messageintent,
				PendingIntent.FLAG_UPDATE_CURRENT);

	}

	/**
	 * Has no body in this class, so back on CreateGame, FaceBookFriend or Help under
	 * BGSet.AllInOne leaves the screen unchanged.
	 */
	public void ShowSelectGame(int NextView) {
	}

	public void SetSelectMainCanvas(String select_game_name) {
	}

	/**
	 * 訊息通知
	 */
	@SuppressWarnings("deprecation")
	private void NotificationMessage(String text) {
		// Null or empty text posts nothing; otherwise the text is posted under the current id,
		// which then moves on, so notifications stack instead of replacing each other.
		if (text != null && !"".equals(text)) {
			// 要顯示的內容 / 應用名稱 / PendingIntent
			messagenotification.setLatestEventInfo(bg, app_name, text,
					messagependingintent);
			messagenotificatiomanager.notify(messagenotificationid,
					messagenotification);
			messagenotificationid++;
		}
	}

	/**
	 * 音效
	 */
	@SuppressLint("UseSparseArrays")
	public void createSoundPool() {
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(true);
		}
		// Up to 3 sounds can play at the same time on the music stream.
		sp = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		spMap = new HashMap<Integer, Integer>();
		spMap.put(1, sp.load(this, R.raw.gamebutton, 1));// 去載入音效資源
		spMap.put(2, sp.load(this, R.raw.gamelose, 1));// 去載入音效資源
		spMap.put(3, sp.load(this, R.raw.gametie, 1));// 去載入音效資源
		spMap.put(4, sp.load(this, R.raw.gamewin, 1));// 去載入音效資源
	}

	/**
	 * index must be one of the keys 1 to 4 loaded in createSoundPool. The sound plays once (loop
	 * 0) at normal rate and only while SoundEffect is true.
	 */
	public void Media(int index) {
		if (SoundEffect) {
			sp.play(spMap.get(index), 15, 15, 1, 0, 1);
		}
	}

	/**
	 * The choice is kept in "SoundEffect", which onResume reads back after onStop turned sounds
	 * off.
	 */
	public void saveSound(boolean soundOn) {
		SoundEffect = soundOn;
		editor.putBoolean("SoundEffect", SoundEffect);
		editor.commit();
	}

	/**
	 * Starts the matched random game held in Rand_GameInfo, which onGameAndPlayerInfo fills on an
	 * accepted_invite reply. Saved moves come from SQLite, and the field is cleared at the end so
	 * the same match cannot start twice; with no match held, nothing happens.
	 */
	public void StartRandomGame() {
		if (Rand_GameInfo != null) {
			int game_type;
			game_type = Rand_GameInfo.getGameType();
			MyPos = Rand_GameInfo.getMyPos();
			InviteName = Rand_GameInfo.getPlayer2Name();
			int player2_pos = Rand_GameInfo.getPlayer2Pos();
			int player2_photo_type = Rand_GameInfo.getPlayer2PhotoType();
			String player2_photo_value = Rand_GameInfo.getPlayerPhotoValue();
			String game_settings = Rand_GameInfo.getGameSettings();
			int gamestatus = 0;
			int game_unread_chat = 0;
			int currentPlayer = Rand_GameInfo.getCurrentPlayer();
			int must_synchronization = 0;
			int id = Rand_GameInfo.getGameId();
			String game_gamename = Rand_GameInfo.getGameName();
			GameName = game_gamename;
			this.SetSelectMainCanvas(game_gamename);

			boolean computer = Rand_GameInfo.getComputer();
			int computer_level = Rand_GameInfo.getComputerLevel();
			int maxStep = SQLiteAdapter.SelectGame_MaxStep(id,
					game_gamename, game_type);
			String lastStep = SQLiteAdapter.SelectGame_LastStep(id,
					game_gamename, game_type, maxStep);

			// Computer difficulty is passed on only for vs-computer games (type 1) or a computer
			// opponent.
			if (game_type == 1 || computer) {
				mc.difficulty = computer_level;
			}

			mc.starGame(MyPos, lastStep, InviteName, player2_pos,
					player2_photo_type, player2_photo_value, game_type,
					maxStep, id, game_gamename, game_settings, gamestatus,
					game_unread_chat, currentPlayer, computer,
					computer_level, must_synchronization);

			// Cleared so a second call does nothing until a new match arrives.
			Rand_GameInfo = null;
		}
	}

	/**
	 * 畫面初始化
	 */
	public void startGame(String player2_name, int player2_pos,
			int player2_photo_type, String player2_photo_value, int myPos,
			int id, String game_gamename, String game_settings, int gametype,
			int gamestatus, int game_unread_chat, int currentPlayer,
			boolean computer, int computer_level, int must_synchronization) {

		// Resumes a stored game: reads the highest saved step and that step's move from SQLite,
		// then hands both with the opponent details to mc.starGame. Sets MyPos and InviteName as a
		// side effect.
		SetSelectMainCanvas(game_gamename);

		int game_type = gametype;// 0 = pvp , 1 = pvc
		MyPos = myPos;
		InviteName = player2_name;

		int maxStep = SQLiteAdapter.SelectGame_MaxStep(id,
				game_gamename, game_type);
		String lastStep = SQLiteAdapter.SelectGame_LastStep(id, game_gamename,
				game_type, maxStep);

		if (gametype == 1 || computer) {
			mc.difficulty = computer_level;
		}

		mc.starGame(myPos, lastStep, player2_name, player2_pos,
				player2_photo_type, player2_photo_value, game_type, maxStep, id,
				game_gamename, game_settings, gamestatus, game_unread_chat,
				currentPlayer, computer, computer_level, must_synchronization);
	}

	/**
	 * Starts a new local game, type 0 for two players on one device or type 1 against the
	 * computer. The game row is stored under the next negative id and the game opens only if that
	 * insert succeeds.
	 */
	public void startGame(int gametype, String game_settings) {

		SetSelectMainCanvas(GameName);
		int game_type = gametype;// 0 = pvp , 1 = pvc
		int unread_chat = 0;
		int must_synchronization = 0;
		boolean computer = false;
		int player_id = -2;
		int computer_level = 0;
		int game_image_type = 3;
		String game_end = "";
		String game_image_value = "0";

		// Stored 0 gives id -1 for this game; the new value is written back only after a
		// successful insert, so a failed insert reuses the same id next time.
		game_id = share.getInt("game_id", 0);
		game_id--;

		// 取得時間
		String start_time = getNowTime();

		String lastMoveTime = "";

		// 對手名稱
		if (game_type == 1) {
			InviteName = "Comupter";
		} else if (game_type == 0) {
			InviteName = "Player2";
		}
		MyPos = 1;
		O1Pos = 2;

		// The opponent seat, 2, is recorded as the player to move, and this player always sits in
		// seat 1.
		int game_current = O1Pos;
		int game_status = 0;
		int step = 0;
		String laststep = "";

		// The opponent is stored with player id -2, picture type 3 and picture value "0", no moves
		// and an empty end result.
		if (SQLiteAdapter.InsertGameInfo(game_id, GameName, game_settings,
				MyPos, O1Pos, game_current, game_status, game_end, game_type,
				start_time, lastMoveTime, unread_chat, must_synchronization,
				player_id, InviteName, game_image_type, game_image_value,
				computer, computer_level, laststep, step)) {

			mc.playGame(game_id, GameName, game_settings, game_type,
					game_status, InviteName, O1Pos, game_image_type,
					game_image_value, MyPos, step, unread_chat, computer,
					computer_level);

			mc.board.playerTurn();

			editor.putInt("game_id", game_id);
			editor.commit();
		}

	}

	/**
	 * Starts a game against the computer and stores it under the next negative id. Unlike
	 * startGame, the new id is saved before mc.playGame runs, and the stored player to move is
	 * always 2.
	 */
	public void startComputerGame(int difficulty, String game_settings,
			boolean humanfirst) {
		SetSelectMainCanvas(GameName);
		int game_type = 1;// 0 = pvp , 1 = pvc
		boolean computer = false;
		int unread_chat = 0;
		int must_synchronization = 0;
		int player_id = -3;
		int computer_level = difficulty;
		int photo_type = 3;
		String game_end = "";

		mc.difficulty = difficulty;
		String photo_value = "1";

		// Difficulty picks the opponent picture and id: 5 gives picture "2" and id -4, 7 gives "3"
		// and -5, and any other value keeps "1" and -3.
		if (difficulty == 5) {
			photo_value = "2";
			player_id = -4;
		} else {
			if (difficulty == 7) {
				photo_value = "3";
				player_id = -5;
			}
		}

		game_id = share.getInt("game_id", 0);
		game_id--;

		// When the computer moves first it takes seat 1, mc.firstplayer becomes mc.play2 and the
		// spinner is shown.
		if (humanfirst) {
			MyPos = 1;
			O1Pos = 2;
		} else {
			MyPos = 2;
			O1Pos = 1;
			mc.firstplayer = mc.play2;
			mSpinner.show();
		}

		// 取得時間
		String start_time = getNowTime();

		String lastMoveTime = "";
		String laststep = "";
		int step = 0;
		int game_status = 0;
		InviteName = "Computer";

		// The row's computer flag is false even here; the computer opponent is marked by game type
		// 1 and the level.
		if (SQLiteAdapter.InsertGameInfo(game_id, GameName, game_settings,
				MyPos, O1Pos, 2, game_status, game_end, game_type, start_time,
				lastMoveTime, unread_chat, must_synchronization, player_id,
				InviteName, photo_type, photo_value, computer, computer_level,
				laststep, step)) {
			editor.putInt("game_id", game_id);
			editor.commit();
			mc.playGame(game_id, GameName, game_settings, game_type,
					game_status, InviteName, O1Pos, photo_type, photo_value,
					MyPos, step, unread_chat, computer, computer_level);
			mc.PlayerTurn();

		}
	}

	/**
	 * Stores a server game using the current MyPos, O1Pos and InviteName fields, so callers must
	 * set them first. With initGame false only the row is written; with true the game also opens
	 * at step 0.
	 */
	public void startGameWithGameID(boolean initGame, int game_id,
			String game_gamename, String game_settings, int game_type,
			int game_status, int current_player, String startTime,
			String lastMoveTime, int game_step, String laststep,
			int player_id, boolean computer, int computer_level,
			int player_photo_type, String player_photo_value) {

		this.SetSelectMainCanvas(game_gamename);

		int game_unread_chat = 0;
		int must_synchronization = 0;
		String game_end = "";

		if (SQLiteAdapter.InsertGameInfo(game_id, game_gamename,
				game_settings, MyPos, O1Pos, current_player, game_status,
				game_end, game_type, startTime, lastMoveTime, game_unread_chat,
				must_synchronization, player_id, InviteName,
				player_photo_type, player_photo_value, computer,
				computer_level, laststep, game_step)) {

			// Opens the game only when the insert succeeded, so a failed insert leaves the screen
			// as it was.
			if (initGame) {

				mc.playGame(game_id, game_gamename, game_settings, game_type,
						game_status, InviteName, O1Pos, player_photo_type,
						player_photo_value, MyPos, 0, game_unread_chat,
						computer, computer_level);
				mc.PlayerTurn();
			}
		}
	}

	/**
	 * 依登入狀態顯示首頁
	 */
	public void ShowDialog() {
		// Runs on the UI thread: sets the window background, creates the shared inviteDialog, then
		// opens Main when checkUser finds a key or guest login and Welcome otherwise, showing any
		// notice deferred while Logo was up.
		handler.post(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				bg.getWindow().setBackgroundDrawable(
						getdrawable("/background.png"));
				//
				inviteDialog = new BGInviteDialog(bg, R.style.MyDialog);

				int checkIndex = checkUser();
				if (checkIndex != 0) {
					SetView(Main);
					// The update notice takes priority; Invalid_Key is cleared only when its
					// notice is actually shown, so it waits while an update is pending.
					if (MustUpdate) {
						inviteDialog.SetDialog(
								getString(R.string.Update_Message1), -2);
						inviteDialog.show();
					} else if (Invalid_Key) {
						inviteDialog.SetDialog(
								getString(R.string.Logout_Message1), 5);
						inviteDialog.show();
						Invalid_Key = false;
					}
				} else {
					SetView(Welcome);
					if (MustUpdate) {
						inviteDialog.SetDialog(
								getString(R.string.Update_Message1), -2);
						inviteDialog.show();
					}
				}

				// Chartboost is set up only after the first real screen has been chosen.
				CreateChartBoost();

			}
		});
	}

	/**
	 * 按鍵反應
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Chartboost sees the key first; when cb.onBackPressed() reports it handled the key, skip
		// becomes false and the key does nothing else here.
		boolean skip = true;

		// Chartboost
		if (cb != null) {
			skip = !cb.onBackPressed();
		}

		if (skip) {
			switch (keyCode) {
			// 音量、返回鍵

			case KeyEvent.KEYCODE_BACK:
				// Back goes to the view above the current one: Welcome, Login, Main, CreateGame or
				// Settings.
				switch (NowViewStatus) {
				case Welcome:
					inviteDialog.SetDialog(
							getString(R.string.Exit_4InARow), 0, "", -1);
					inviteDialog.show();
					break;
				case Register:
					SetView(Welcome);
					break;
				case Login:
					SetView(Welcome);
					break;
				case Main:
					inviteDialog.SetDialog(
							getString(R.string.Exit_4InARow), 0, "", -1);
					inviteDialog.show();
					break;
				case CreateGame:
					if (BGSet.AllInOne) {
						bg.ShowSelectGame(NowViewStatus);
					} else {
						SetView(Main);
					}
					break;
				case Game:
					mc.leaveGame();
					SetView(Main);
					break;
				// Returns from chat to the running game without SetView, so the board is not
				// rebuilt; NowViewStatus is set directly and the chat screen is disposed by hand.
				case Chatting:
					mc.returnGame();
					NowViewStatus = Game;
					chat.Dispose_Chatting();
					chat = null;
					break;
				case Settings:
					SetView(Main);
					break;
				case AccountSettings:
					SetView(Settings);
					break;
				case GetLosePassWords:
					SetView(Login);
					break;
				case FaceBookFriend:
					if (BGSet.AllInOne) {
						bg.ShowSelectGame(NowViewStatus);
					} else {
						SetView(Main);
					}
					break;
				case Computer_Level:
					SetView(CreateGame);
					break;
				case Help:
					if (BGSet.AllInOne) {
						bg.ShowSelectGame(NowViewStatus);
					} else {
						SetView(Main);
					}
					break;
				case SelectGame:
					SetView(Main);
				default:
					break;
				}
				break;
			// Volume keys adjust the music stream with the volume panel and a feedback sound,
			// because returning true below blocks the default handling.
			case KeyEvent.KEYCODE_VOLUME_UP:
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				break;

			}
		}
		// Every key is reported as handled, including keys with no case here.
		return true;
	}

	/**
	 * 畫面設定
	 */
	public void SetHelpView(int view) {
		// Does the same teardown as SetView but leaves help alive and builds nothing; it only
		// records the new view when that differs from the current one.
		if (this.NowViewStatus != view) {
			if (welcome != null)
				welcome.BGWelcome_Dispost();
			welcome = null;
			if (settings != null)
				settings.BGSettings_Dispose();
			settings = null;
			if (login != null)
				login.BGExitingLogin_Dispose();
			login = null;
			if (account != null)
				account.Dispose_Account();
			account = null;
			if (chat != null)
				chat.Dispose_Chatting();
			chat = null;
			if (register != null)
				register.BGNewUser_Dispose();
			register = null;
			if (creategame != null)
				creategame.Dispose_CreateGame();
			creategame = null;
			if (computerlevel != null)
				computerlevel.Dispose_Computer_Level();
			computerlevel = null;
			NowViewStatus = view;
		}
	}

	/**
	 * Leaving a view disposes every sub-screen and clears its field, then the target screen is
	 * built. Game, Chatting, FaceBookFriend, Computer_Level and Help only record the status here;
	 * their screens are built elsewhere.
	 */
	public void SetView(int view) {
		if (this.NowViewStatus != view) {
			// 執行清除子畫面
			if (welcome != null)
				welcome.BGWelcome_Dispost();
			welcome = null;
			if (settings != null)
				settings.BGSettings_Dispose();
			settings = null;
			if (login != null)
				login.BGExitingLogin_Dispose();
			login = null;
			if (account != null)
				account.Dispose_Account();
			account = null;
			if (chat != null)
				chat.Dispose_Chatting();
			chat = null;
			if (register != null)
				register.BGNewUser_Dispose();
			register = null;
			if (creategame != null)
				creategame.Dispose_CreateGame();
			creategame = null;
			if (computerlevel != null)
				computerlevel.Dispose_Computer_Level();
			computerlevel = null;
			if (help != null)
				help.Dispose();
			help = null;

			// 初始化
			switch (view) {
			case Logo:
				break;
			case Welcome:
				welcome = new BGWelcome(this);
				break;
			case Register:
				register = new BGNewUser(this);
				break;
			case Login:
				login = new BGExitingLogin(this);
				break;
			// The main screen is created once and kept across screen changes; later visits only
			// call SetMain on it.
			case Main:
				if (main == null)
					main = new BGMain(this);
				else
					main.SetMain();
				break;
			case CreateGame:
				creategame = new BGCreateGame(this);
				break;
			// Game is only recorded here; the game screens are driven through mc by the start
			// methods.
			case Game:
				break;
			case Settings:
				settings = new BGSettings(this);
				break;
			case AccountSettings:
				account = new BGAccount(this);
				break;
			case Chatting:
				break;
			case GetLosePassWords:
				new BGGetLosePassWords(this);
				break;
			case FaceBookFriend:
				break;
			case Computer_Level:
				break;
			case Help:
				break;
			}
			NowViewStatus = view;
		}
	}

	/**
	 * object must be a String for Computer_Level, or a JSONArray (null allowed) for
	 * FaceBookFriend. help is not disposed by this overload.
	 */
	public void SetView(int view, Object object) {
		if (this.NowViewStatus != view) {
			// 執行清除子畫面
			if (welcome != null)
				welcome.BGWelcome_Dispost();
			welcome = null;
			if (login != null)
				login.BGExitingLogin_Dispose();
			login = null;
			if (settings != null)
				settings.BGSettings_Dispose();
			settings = null;
			if (account != null)
				account.Dispose_Account();
			if (creategame != null)
				creategame.Dispose_CreateGame();
			creategame = null;

			if (account != null)
				account.Dispose_Account();
			account = null;
			if (chat != null)
				chat.Dispose_Chatting();
			chat = null;
			if (register != null)
				register.BGNewUser_Dispose();
			register = null;
			if (computerlevel != null)
				computerlevel.Dispose_Computer_Level();
			computerlevel = null;

			// Views other than these two are only recorded as the new status.
			if (view == Computer_Level) {
				new BGComputerLevel(this, (String) object);
			} else if (view == FaceBookFriend) {
				new BGFacebookFriends(this, facebook_json, (JSONArray) object);
			}
			NowViewStatus = view;
		}
	}

	/**
	 * Only Chatting builds a screen here, using the game id, name and type passed in; other views
	 * only have their status recorded.
	 */
	public void SetView(int view, int game_id, String game_name, int game_type) {
		if (this.NowViewStatus != view) {
			// 執行清除子畫面
			if (welcome != null)
				welcome.BGWelcome_Dispost();
			welcome = null;
			if (login != null)
				login.BGExitingLogin_Dispose();
			login = null;
			if (settings != null)
				settings.BGSettings_Dispose();
			settings = null;
			if (account != null)
				account.Dispose_Account();
			account = null;

			if (creategame != null)
				creategame.Dispose_CreateGame();
			creategame = null;
			if (chat != null)
				chat.Dispose_Chatting();
			chat = null;
			if (register != null)
				register.BGNewUser_Dispose();
			register = null;
			if (computerlevel != null)
				computerlevel.Dispose_Computer_Level();
			computerlevel = null;
			if (view == Chatting) {
				// Cancels a toast still showing on the board so it does not remain over the chat
				// screen.
				if (mc.boardLayout != null && mc.boardLayout.toast != null) {
					mc.boardLayout.toast.cancel();
				}
				chat = new BGChatting(this, game_id, game_name, game_type);
			}
			NowViewStatus = view;
		}
	}

	/**
	 * 儲存用戶資料
	 */
	private void saveUser() {
		// Keeps the identity that readUser loads at the next launch; the password is not saved.
		this.editor.putInt("Device_Id", device_id);
		this.editor.putString("E_Mail", E_Mail);
		this.editor.putString("Name", Name);
		this.editor.putBoolean("GuestLogin", GuestLogin);
		this.editor.putString("AuthKey", AuthKey);
		this.editor.commit();// 提交
	}

	/**
	 * The invitee name is shortened by ReturnMaxName before it goes into the message.
	 */
	public void InviteDialog(int game_id, String game_gamename) {
		String invite_name = ReturnMaxName(InviteName);

		this.inviteDialog.SetDialog(invite_name + " "
				+ getString(R.string.Game_Message1) + " " + this.app_name, game_id, game_gamename, 0);
		this.inviteDialog.show();
	}

	/**
	 * Names longer than 12 characters are cut to their first 9 plus "...": "Christopherson" (14)
	 * becomes "Christoph...". A name of exactly 12 is kept, and a null name throws
	 * NullPointerException.
	 */
	public String ReturnMaxName(String name) {
		String shown_name = name;
		if (shown_name.length() > this.MaxUserNameLength) {
			shown_name = shown_name.substring(0, this.MaxUserNameLength - 3);
			shown_name = shown_name + "...";
		}
		return shown_name;
	}

	/**
	 * 讀取用戶資料
	 */
	public void readUser() {
		// Each value falls back to a default when missing: device -1, no ads -1, not a guest,
		// empty key and email, sounds on, list not downloaded, name "Guest".
		device_id = share.getInt("Device_Id", -1);
		request_cb_action = share.getInt("ChartBoost_Request_Action", 0);
		ads_id = share.getInt("Ads_Id", -1);
		GuestLogin = share.getBoolean("GuestLogin", false);
		ANDROID_ID = share.getString("Android_Id", null);
		AuthKey = share.getString("AuthKey", "");
		E_Mail = share.getString("E_Mail", "");
		SoundEffect = share.getBoolean("SoundEffect", true);
		GetGameInfo = share.getBoolean("GetAllGame", false);
		Name = share.getString("Name", "Guest");

		// A guest session always shows the name "Guest", whatever name is stored.
		if (GuestLogin)
			Name = "Guest";

	}

	public void setUser(String e_mail, String passwords, String name) {
		E_Mail = e_mail;
		PassWords = passwords;
		Name = name;
	}

	/**
	 * Returns 1 when a key is stored or the guest flag is set, 0 otherwise; ShowDialog uses it to
	 * pick Main or Welcome.
	 */
	public int checkUser() {
		int exit;

		if (!AuthKey.equals(""))
			exit = 1;
		else
			exit = 0;

		if (GuestLogin)
			exit = 1;

		return exit;
	}

	/**
	 * 依螢幕尺寸設定縮放
	 */
	private void sizeevent() {
		// Scales the layout by width: the scale is screen width over BGSet.Translate_ScreenWidth,
		// and translatey centers the scaled height vertically.
		DisplayMetrics dm = new DisplayMetrics();

		dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int dpi = dm.densityDpi;

		System.out.println("--------------------height:" + screenHeight
				+ " width:" + screenWidth + " dpi:" + dpi + " 密度："
				+ dm.density);

		BGSet.ScreenWidth = screenWidth;
		BGSet.ScreenHeight = screenHeight;
		BGSet.DensityDpi = dpi;

		// For example, with a 1080-wide screen and a reference width of 720, the scale is 1.5;
		// with a 1920 screen height and a reference height of 1280, translatey is (1920 - 1280 *
		// 1.5) / 2 = 0.
		BGSet.scalesize = (float) screenWidth / BGSet.Translate_ScreenWidth;
		BGSet.offscale = (float) screenWidth / BGSet.Translate_ScreenWidth;
		BGSet.translatey = (BGSet.ScreenHeight - BGSet.Translate_ScreenHeight
				* BGSet.scalesize) / 2;

	}

	/**
	 * 網路連線執行緒
	 */
	class NetThread implements Runnable {
		/**
		 * Runs on its own thread: creates the engine, registers two fallback hosts on port 11114
		 * and calls init with this activity as the callback. Both addHost calls read the same
		 * system property, so setting it points both entries at one host.
		 */
		public void run() {
			net = new TorvaLix();
			net.addHost(System.getProperty("tictactoe.server", "203.0.113.10"), 11114);
			net.addHost(System.getProperty("tictactoe.server", "game-server.example"), 11114);
			// The activity is passed as the INetEngineCallback, so onConnect, onCommand and the
			// error callback come back to this class.
			net.init(bg);
		}
	}

	/**
	 * 取得圖案
	 */
	public Drawable getdrawable(String filePath, float scale) {
		// Decodes the file under BGSet.filePath and scales it by the same factor on both axes with
		// filtering; when the file cannot be decoded, decodeFile returns null and getWidth throws.
		Bitmap bit = BitmapFactory.decodeFile(BGSet.filePath + filePath);
		Matrix mt = new Matrix();
		mt.postScale(scale, scale);
		Bitmap resizeBmp = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(),
				bit.getHeight(), mt, true);
		Drawable bitDrawable = new BitmapDrawable(getResources(), resizeBmp);

		return bitDrawable;
	}

	public Drawable getdrawable(String filePath) {

		// Loads the file under BGSet.filePath, then sets its target density to the display's
		// density through reflection so the bitmap is sized for this screen.
		Drawable bitDrawable = new BitmapDrawable(getResources(),
				BGSet.filePath + filePath);

		try {
			// Any reflection failure is only printed, and the drawable comes back without the
			// density set.
			Method m = BitmapDrawable.class.getMethod("setTargetDensity",
					new Class[] { DisplayMetrics.class });
			m.invoke(bitDrawable, new Object[] { getApplication()
					.getResources().getDisplayMetrics() });
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return bitDrawable;
	}

	/**
	 * 取得按鈕圖案
	 */
	public StateListDrawable getButtonDrawable(String normalFilePath,
			String pressFilePath) {

		StateListDrawable button;
		Drawable pressed;
		Drawable normal;

		// Only the pressed and the enabled states are added; states[1] and states[3] are built but
		// never attached.
		button = new StateListDrawable();

		pressed = getdrawable(pressFilePath);

		normal = getdrawable(normalFilePath);

		int[][] states = new int[6][];
		// 0既 PRESSED
		states[0] = new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled };
		// 1既 FOCUSED
		states[1] = new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused };
		// 2既 NORMAL
		states[2] = new int[] { android.R.attr.state_enabled };
		// 3既 SELECTED
		states[3] = new int[] { android.R.attr.state_focused,
				android.R.attr.state_window_focused };

		// Order matters because StateListDrawable uses the first state that matches: pressed must
		// come before plain enabled, or a pressed button would still match enabled and show the
		// normal image.
		button.addState(states[0], pressed);
		button.addState(states[2], normal);

		return button;
	}

	/**
	 * True once every game list has been downloaded; stored as "GetAllGame". When true,
	 * onLoginReply skips the download.
	 */
	public boolean GetGameInfo = false;

	/**
	 * 用戶登出、清除資料
	 */
	public void ClearGame(boolean delete_all) {
		// Logs out locally. The local game counter is read before the editor is cleared, then only
		// the device id, the download flag and the picture version are written back, plus the
		// counter when local games are kept.
		GetGameInfo = false;
		game_id = share.getInt("game_id", 0);

	    // clear() only takes effect at the commit below, together with the values written back.
	    this.editor.clear();// 清空

		Name = "Guest";

		// delete_all removes every table and does not restore the counter, so local ids restart at
		// -1; otherwise only server games are removed and local games keep their ids.
		if (delete_all) {
			SQLiteAdapter.deleteTabe();
		} else {
			SQLiteAdapter.deleteRomoutGame();
			editor.putInt("game_id", game_id);
		}

		// 裝置ID
		this.editor.putInt("Device_Id", device_id);
		this.editor.putBoolean("GetAllGame", this.GetGameInfo);
		// Picture_Version
		this.editor.putInt("Picture_Version", BGSet.Picture_Version);
		this.editor.commit();// 提交

		AuthKey = "";

		// Clears the stored Facebook session and cookies, then restores the now empty session into
		// faceBook.mFacebook.
		SessionStore.clear(this);
		Util.clearCookies(this);
		SessionStore.restore(faceBook.mFacebook, bg);
	}

	/**
	 * 計算距今經過的時間
	 */
	@SuppressLint("SimpleDateFormat")
	public String lastTime(String startTime) {
		// Reports the largest time unit that differs between the stored "MM-dd HH:mm" start and
		// now, with an English "s" plural and the ago text. Returns "" when parsing fails or when
		// nothing differs.
		String time = "";

		String time_month = this.getString(R.string.time_month);
		String time_day = this.getString(R.string.time_day);
		String time_hour = this.getString(R.string.time_hour);
		String time_minute = this.getString(R.string.time_minute);
		String time_seconds = this.getString(R.string.time_seconds);
		String time_ago = getString(R.string.time_ago);

		try {
			// The format has no year or seconds, so the parsed start is always in 1970 with zero
			// seconds; only month, day, hour and minute are compared.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
			Date startdate = sdf.parse(startTime);
			Calendar cal = Calendar.getInstance();

			int NMonth = cal.get(Calendar.MONTH) + 1;
			int NDay = cal.get(Calendar.DAY_OF_MONTH);
			int NHour = cal.get(Calendar.HOUR_OF_DAY);
			int NMinute = cal.get(Calendar.MINUTE);
			int NSeconds = cal.get(Calendar.SECOND);

			int SMonth = startdate.getMonth() + 1;
			int SDay = startdate.getDate();
			int SHour = startdate.getHours();
			int SMinute = startdate.getMinutes();
			int SSeconds = startdate.getSeconds();

			// 如果過月
			if (NMonth > SMonth) {
				// 現在是否小於次月
				if (NDay < SDay && NMonth - SMonth == 1) {
					// Start "03-28 22:10" with now "04-02 09:00": the month went up by one but 2 <
					// 28, so the result is 2 + 30 - 28 = 4 days; each month is counted as 30 days.
					if ((NDay + 30 - SDay) == 1)
						time = (NDay + 30 - SDay) + " " + time_day + " "
								+ time_ago;
					else
						time = (NDay + 30 - SDay) + " " + time_day + "s "
								+ time_ago;
				} else {
					if (NMonth - SMonth == 1)
						time = (NMonth - SMonth) + " " + time_month + " "
								+ time_ago;
					else
						time = (NMonth - SMonth) + " " + time_month + "s "
								+ time_ago;
				}

			} else {
				// 如果過日
				if (NDay > SDay) {
					// One calendar day apart but the hour has not passed: start 22:00, now 07:00
					// the next day gives 7 + 24 - 22 = 9 hours.
					if (NDay - SDay == 1 && NHour < SHour) {
						if ((NHour + 24 - SHour) == 1)
							time = (NHour + 24 - SHour) + " " + time_hour + " "
									+ time_ago;
						else
							time = (NHour + 24 - SHour) + " " + time_hour
									+ "s " + time_ago;
					} else {
						if (NDay - SDay == 1)
							time = (NDay - SDay) + " " + time_day + " "
									+ time_ago;
						else
							time = (NDay - SDay) + " " + time_day + "s "
									+ time_ago;
					}
				} else {// 如果過時
					if (NHour > SHour) {
						// One hour apart with fewer minutes: start 10:50, now 11:20 gives 20 + 60
						// - 50 = 30 minutes.
						if (NHour - SHour == 1 && NMinute < SMinute) {
							if ((NMinute + 60 - SMinute) == 1)
								time = (NMinute + 60 - SMinute) + " "
										+ time_minute + " " + time_ago;
							else
								time = (NMinute + 60 - SMinute) + " "
										+ time_minute + "s " + time_ago;
						} else {
							if (NHour - SHour == 1)
								time = (NHour - SHour) + " " + time_hour + " "
										+ time_ago;
							else
								time = (NHour - SHour) + " " + time_hour + "s "
										+ time_ago;
						}
					} else {// 如果過分
						if (NMinute > SMinute) {
							// One minute apart with fewer seconds than the start: since the
							// start's seconds are always 0, this branch is never taken.
							if (NMinute - SMinute == 1 && NSeconds < SSeconds) {
								time = (NSeconds + 60 - SSeconds) + " "
										+ time_seconds + " " + time_ago;
							} else {
								if (NMinute - SMinute == 1)
									time = (NMinute - SMinute) + " "
											+ time_minute + " " + time_ago;
								else
									time = (NMinute - SMinute) + " "
											+ time_minute + "s " + time_ago;
							}
						} else {
							// Same minute: start seconds are always 0, so any current second above
							// 0 shows the moment text, and second 0 exactly returns "".
							if (NSeconds > SSeconds)
								time = bg.getString(R.string.Moment_Time);
						}
					}

				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}

	/**
	 * 將秒數時間轉為日期及時間
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getNowTime(int time) {
		// Turns server seconds since the epoch into "MM-dd HH:mm" in the device's time zone, the
		// same format lastTime parses.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		// Cast to long before multiplying: 1,400,000,000 seconds times 1000 is far beyond the int
		// limit of about 2.1 billion.
		long ltime = ((long) time) * 1000;
		sdf.setTimeZone(TimeZone.getDefault());
		String rawTime = sdf.format(ltime);

		return rawTime;
	}

	/**
	 * 取得現在時間
	 */
	@SuppressLint("SimpleDateFormat")
	public String getNowTime() {
		// Same format as the overload above, for the current time; these strings are what the game
		// rows store.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		long ltime = System.currentTimeMillis();
		sdf.setTimeZone(TimeZone.getDefault());
		String rawTime = sdf.format(ltime);
		return rawTime;
	}

	/**
	 * Closes the database, then System.exit(0) ends the whole process, including the network
	 * thread.
	 */
	protected void onDestroy() {
		super.onDestroy();
		SQLiteAdapter.close();

		System.exit(0);
	}

	@Override
	protected void onResume() {
		// Reloads the sound choice that onStop turned off and clears every notification posted
		// while the activity was hidden.
		super.onResume();
		ActivityHidden = false;

		if (share != null)
			SoundEffect = share.getBoolean("SoundEffect", true);

		if (messagenotification != null)
			messagenotificatiomanager.cancelAll();
	}

	@Override
	protected void onStop() {
		// Sounds are turned off and ActivityHidden raised, so later events while stopped are
		// reported as notifications.
		super.onStop();

		// Chartboost
		if (cb != null) {
			cb.onStop(this);
		}

		SoundEffect = false;
		ActivityHidden = true;
	}

	/**
	 * Forwards the result of the Facebook login activity to the Facebook client.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		faceBook.mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	// 註冊
	public void Register(String e_mail, String passwords, String username) {

		// Sends a register request; onRegisterReply handles the known failures and passes every
		// other result on to onLoginReply. setUser records the entered details locally before any
		// reply arrives.
		mSpinner.show();
		JSONObject json = new JSONObject();
		try {
			json.put("name", "register");
			json.put("email", e_mail);
			json.put("username", username);
			json.put("passwd", passwords);
			json.put("device_id", device_id);

			JSONArray json_array = new JSONArray();
			// Under BGSet.AllInOne every supported game is listed, otherwise only GameName; the
			// login requests build the same list.
			if (BGSet.AllInOne) {
				int length = BGSet.Suport_Game_List.length;
				for (int i = 0; i < length; i++)
					json_array.put(BGSet.Suport_Game_List[i]);
			} else
				json_array.put(GameName);

			json.put("support_game_list", json_array);
			json.put("app_id", AppName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.SendJson(json);

		// The details are stored even if registration later fails; only the failure screens reload
		// the saved values.
		setUser(e_mail, passwords, username);
	}

	/**
	 * 要求最新事件
	 */
	public void Request_New() {
		// Reply goes to onRequestNewsReply, which passes the ad to the main screen.
		JSONObject mjson = new JSONObject();
		try {
			mjson.put("name", "request_news");
			mjson.put("app_id", AppName);
			mjson.put("ver", "" + Game_Version);
			mjson.put("device_type", "android");
			mjson.put("device_info", device_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(mjson);
	}

	private void Query_Prop() {
		// First request after each connect; its reply decides between the update notice, device
		// registration and login.
		JSONObject mjson = new JSONObject();
		try {
			mjson.put("name", "query_prop");
			mjson.put("prop_name", Prop_Version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(mjson);
	}

	public void Push_Token_Info(String gcm_regid) {
		// Marks the device as registered with the push service before sending; a failed reply in
		// onPushTokenReply unregisters it. A null id sends nothing.
		if (gcm_regid != null) {
			GCMRegistrar.setRegisteredOnServer(this, true);

			JSONObject mjson = new JSONObject();
			try {
				mjson.put("name", "push_token_info");
				mjson.put("device_id", device_id);
				mjson.put("app_id", AppName);
				mjson.put("device_push_token", gcm_regid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SendJson(mjson);
		}
	}

	/**
	 * Keeps the full list for the friends screen but sends only each friend's "uid"; an entry
	 * without one is skipped after printing the error.
	 */
	public void Query_Facebook_Friends(JSONArray facebook_json) {
		JSONObject mjson = new JSONObject();

		this.facebook_json = facebook_json;

		JSONArray facebook_ids = new JSONArray();
		int length = facebook_json.length();
		for (int i = 0; i < length; i++) {
			try {
				facebook_ids.put(facebook_json.getJSONObject(i).getString("uid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			mjson.put("name", "query_facebook_friends");
			mjson.put("game", GameName);
			mjson.put("facebook_ids", facebook_ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(mjson);
	}

	private void GetDeviceInfo() {
		// Registers this device; onDeviceInfoReply stores the returned device_id and then logs in
		// or offers an account already linked to the device.
		JSONObject mjson = new JSONObject();
		try {
			mjson.put("name", "device_info");
			mjson.put("device_type", "android");
			mjson.put("device_guid", ANDROID_ID);

			String resolution = "" + BGSet.ScreenWidth + "x"
					+ BGSet.ScreenHeight;
			mjson.put("device_resolution", resolution);

			mjson.put("os_version", android.os.Build.VERSION.SDK);
			mjson.put("app_version", "" + Game_Version);
			mjson.put("language", Locale.getDefault().getLanguage());

			mjson.put("device_push_token", "no_key");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(mjson);
	}

	public void LosePasswd(String email) {
		// An empty email only shows a message; otherwise the address is kept so onLosePasswd can
		// put it in the success text.
		if (email.equals("")) {
			inviteDialog.SetDialog(getString(R.string.Login_Message2), 3);
			inviteDialog.show();
		} else {
			mSpinner.show();
			get_passwords_e_mail = email;
			JSONObject mjson = new JSONObject();
			try {
				mjson.put("name", "lose_passwd");
				mjson.put("email", email);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SendJson(mjson);
		}
	}

	public void GetPlayerInfo(int player_id, String from) {
		// The server returns the "custom" value, and onPlayerInfoReply acts only when it is
		// "device_info".
		JSONObject json = new JSONObject();
		try {
			json.put("name", "player_info");
			json.put("player_id", player_id);
			json.put("custom", from);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);
	}

	private void GameAndPlayerInfo(int game_id, String game, String from) {
		// "custom" comes back in the reply and chooses the branch of onGameAndPlayerInfo:
		// game_create, accepted_invite, invite_you_received, random_game_join, game_all_info or
		// one_game_info.
		JSONObject json = new JSONObject();
		try {
			json.put("name", "game_and_player_info");
			json.put("game_id", game_id);
			json.put("game", game);
			json.put("custom", from);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);
	}

	public void CheckGameMoveStep(int game_id, String game, int maxStep) {
		// The local highest step is sent as "custom"; onGameMoveIndex compares it with the
		// server's move_index to decide whether moves must be fetched.
		JSONObject json = new JSONObject();
		try {
			json.put("name", "game_move_index");
			json.put("game_id", game_id);
			json.put("game", game);
			json.put("custom", maxStep);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);
	}

	public void GameMoveInfo(int game_id, int begin_step, String game) {
		// Asks for the moves from begin_step on; onGameMoveInfo stores them and refreshes the
		// board.
		mSpinner.show();
		JSONObject json = new JSONObject();
		try {
			json.put("name", "game_move_info");
			json.put("game_id", game_id);
			json.put("game", game);
			json.put("from_index", begin_step);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);
	}

	public void GameAllInfo(String game_name) {
		// One request per game; onGameAllInfoReply collects the ids and asks for details of the
		// unknown ones.
		JSONObject json = new JSONObject();
		try {
			json.put("name", "game_all_info");
			json.put("game", game_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);
	}

	public void BindFacebook(String facebook_id, String facebook_key) {
		// Reply goes to onBindFacebook, which logs out of Facebook on either failure code.
		mSpinner.show();
		JSONObject json = new JSONObject();
		try {
			json.put("name", "bind_facebook");
			json.put("facebook_id", facebook_id);
			json.put("facebook_key", facebook_key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);
	}

	public void ModifyUserInfo(String email, String username, String passwd) {
		// Only non-empty arguments are added to the request.
		mSpinner.show();
		JSONObject json = new JSONObject();
		try {
			json.put("name", "modify_user_info");

			if (!username.equals(""))
				json.put("username", username);
			if (!email.equals(""))
				json.put("email", email);
			if (!passwd.equals(""))
				json.put("passwd", passwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);
	}

	public void GameCreate(String username, String email, int player_id,
			String facebook_id, String game_settings) {
		// Only one invitee key is sent, chosen in the order username, email, Facebook id, then
		// player_id when all three strings are empty.
		this.mSpinner.show();
		JSONObject json = new JSONObject();
		this.InviteFaceBookId = "";
		try {
			json.put("name", "game_create");
			if (!username.equals(""))
				json.put("username", username);
			else if (!email.equals(""))
				json.put("email", email);
			else if (!facebook_id.equals("")) {
				json.put("facebook_id", facebook_id);
				this.InviteFaceBookId = facebook_id;
			} else
				json.put("player_id", player_id);
			json.put("game", GameName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SendJson(json);

	}

	public void GameRandom(String game, String game_settings) {
		// Reply goes to onGameCreateReply, which handles the random-match results there.
		mSpinner.show();
		JSONObject json = new JSONObject();
		try {
			json.put("name", "game_random");
			json.put("game", game);
			json.put("game_settings", game_settings);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);
	}

	public void GameMove(int game_id, int move_step, String game, String data,
			boolean end, String how, String computer_data,
			boolean computer_end, String computer_how) {

		// Sends one move plus any computer reply move; the reply goes to onGameMoveReply with the
		// current game taken from mc.
		mSpinner.show();
		JSONObject json = new JSONObject();
		try {
			json.put("name", "game_move");
			json.put("game", game);
			json.put("game_id", game_id);
			// The server index is the next step number: after 4 stored steps, move_index is 5.
			json.put("move_index", move_step + 1);
			json.put("move_desc", data);
			json.put("move_end", end);
			json.put("move_how_end", how);
			json.put("computer_move_desc", computer_data);
			json.put("computer_move_end", computer_end);
			json.put("computer_move_how_end", computer_how);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);
	}

	public void GameKnowEnd(int game_id, String game) {
		// Acknowledges a finished game; onGameKnowEndReply then marks it ended and shows the
		// result dialog.
		mSpinner.show();
		JSONObject json = new JSONObject();
		try {
			json.put("name", "game_know_end");
			json.put("game", game);
			json.put("game_id", game_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);
	}

	public void GameChat(int game_id, String game, String message) {
		// Sends a chat message for the given game.
		mSpinner.show();
		JSONObject json = new JSONObject();
		try {
			json.put("name", "game_chat");
			json.put("game", game);
			json.put("game_id", game_id);
			json.put("message", message);

			// onGameChatReply stores whatever Message holds when the confirmation arrives, so a
			// second message sent before the first reply replaces the text.
			Message = message;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);
	}

	public void GameRemove(int game_id, String game) {
		// onGameRemoveReply removes the game from the main list on success and also when the
		// server does not know the id.
		mSpinner.show();
		JSONObject json = new JSONObject();
		try {
			json.put("name", "game_remove");
			json.put("game_id", game_id);
			json.put("game", game);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);
	}

	public void InviteAndStartGame(int game_id, String game, String data,
			String computer_data) {
		// Sends the first move of an invite; its reply goes to onGameMoveReply like a normal move.
		JSONObject json = new JSONObject();
		try {
			json.put("name", "invite_and_start_game");
			json.put("game_id", game_id);
			json.put("game", game);
			json.put("move_desc", data);
			json.put("computer_move_desc", computer_data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);
	}

	public void InviteYouReply(int game_id, String game, boolean accepted) {
		// The server echoes the decision, and onInviteYouReplyReply stores it as status 0 or as
		// ended with "denied".
		JSONObject json = new JSONObject();
		try {
			json.put("name", "invite_you_reply");
			json.put("game_id", game_id);
			json.put("game", game);
			json.put("accepted", accepted);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);

	}

	public void LoginWithKey() {
		// Sent without the spinner, since it runs automatically during startup.
		JSONObject json = new JSONObject();
		try {
			json.put("name", "key_login");
			json.put("key", AuthKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);
	}

	public void LoginWithPlayerId(int player_id, String from) {
		// Logs in as an existing player id, such as the account offered for this device.
		mSpinner.show();
		JSONObject json = new JSONObject();
		try {
			json.put("name", "player_login");
			json.put("player_id", player_id);
			json.put("device_id", device_id);
			JSONArray json_array = new JSONArray();
			if (BGSet.AllInOne) {
				int length = BGSet.Suport_Game_List.length;
				for (int i = 0; i < length; i++)
					json_array.put(BGSet.Suport_Game_List[i]);
			} else {
				json_array.put(GameName);
			}
			json.put("support_game_list", json_array);
			// "custom" is sent only when from is non-empty.
			if (!from.equals(""))
				json.put("custom", from);
			json.put("app_id", AppName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);
	}

	public void LoginWithFaceBook(String facebook_id, String username,
			String facebook_key) {
		// Sends a Facebook login with this device's id and the same supported-game list as the
		// other login requests.
		JSONObject json = new JSONObject();

		try {
			json.put("name", "facebook_login");
			json.put("username", username);
			json.put("facebook_id", facebook_id);
			json.put("facebook_key", facebook_key);
			json.put("device_id", device_id);
			JSONArray json_array = new JSONArray();
			if (BGSet.AllInOne) {
				int length = BGSet.Suport_Game_List.length;
				for (int i = 0; i < length; i++)
					json_array.put(BGSet.Suport_Game_List[i]);
			} else {
				json_array.put(GameName);
			}
			json.put("support_game_list", json_array);
			json.put("app_id", AppName);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);
	}

	public void LoginWithEmail(String email, String passwd) {
		// Missing email or password only shows a message; the request is sent only when both are
		// filled.
		if (email.equals("")) {
			inviteDialog.SetDialog(getString(R.string.Login_Message2), 3);
			inviteDialog.show();
		} else if (passwd.equals("")) {
			inviteDialog.SetDialog(getString(R.string.Login_Message3), 3);
			inviteDialog.show();
		} else {
			mSpinner.show();
			JSONObject json = new JSONObject();
			try {
				json.put("name", "login");
				json.put("email", email);
				json.put("passwd", passwd);
				json.put("device_id", device_id);
				JSONArray json_array = new JSONArray();
				if (BGSet.AllInOne) {
					int length = BGSet.Suport_Game_List.length;
					for (int i = 0; i < length; i++)
						json_array.put(BGSet.Suport_Game_List[i]);
				} else {
					json_array.put(GameName);
				}
				json.put("support_game_list", json_array);
				json.put("app_id", AppName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SendJson(json);
		}
	}

	public void LoginWithGuest() {

		// The guest flag is saved before the request, so a restart tries a guest login again even
		// if this one fails.
		GuestLogin = true;
		editor.putBoolean("GuestLogin", GuestLogin);
		editor.commit();
		JSONObject json = new JSONObject();
		try {
			json.put("name", "guest_login");
			json.put("device_id", device_id);
			JSONArray json_array = new JSONArray();
			if (BGSet.AllInOne) {
				int length = BGSet.Suport_Game_List.length;
				for (int i = 0; i < length; i++)
					json_array.put(BGSet.Suport_Game_List[i]);
			} else {
				json_array.put(GameName);
			}
			json.put("support_game_list", json_array);
			json.put("app_id", AppName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);

		// Coming from the register screen, the user is taken to Main at once without waiting for
		// the reply.
		if (NowViewStatus == Register)
			SetView(Main);
	}

	public void Logout(String custom) {
		// "custom" returns in the reply; onLogoutReply wipes every table when it is "delete_all"
		// and only server games otherwise.
		mSpinner.show();
		JSONObject json = new JSONObject();
		try {
			json.put("name", "logout");
			json.put("custom", custom);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SendJson(json);
	}

	private void onLoginReply(JSONObject json) {
		try {
			// On success stores the key, name, email and photo, handles the Facebook session and
			// saves the user. Then it downloads the game lists if they were never fetched, opens
			// Main from a pre-login screen, or otherwise registers the push id.
			int repo = json.getInt("repo");

			if (repo == BGSet.SRVREPO_SUCCESS) {
				// 執行登入
				GuestLogin = false;
				AuthKey = json.getString("key");
				Name = json.getString("username");
				E_Mail = json.getString("email");
				String photo_type = json.getString("photo_type");
				// "normal" gives picture type 1; any other value, such as "facebook", gives 2.
				if (photo_type.equals("normal"))
					My_Photo_Type = 1;
				else
					My_Photo_Type = 2;

				My_Photo_Value = json.getString("photo_value");

				// An account with a Facebook id but no key shows a dialog; a non-empty key
				// restores a Facebook session unless one is already valid; an empty key clears the
				// stored session.
				if (json.has("facebook_id")) {
					if (!json.has("facebook_key")) {

						String login_facebook_info = String.format(
								getString(R.string.ExitFacebook_Info), AppName);
						if (inviteDialog != null) {
							inviteDialog.SetDialog(login_facebook_info, -6);
							inviteDialog.show();
						}
					} else {
						String auth3key = json.getString("facebook_key");

						if (!auth3key.equals("")) {
							if (!faceBook.mFacebook.isSessionValid()) {
								SessionStore.save(auth3key, (long) 0, bg);
								SessionStore.restore(faceBook.mFacebook, bg);
							}
						} else if (auth3key.equals("")) {
							SessionStore.clear(bg);
							SessionStore.restore(faceBook.mFacebook, bg);
						}
					}
				}

				saveUser();

				// Sends one game_all_info per game; the spinner stays up until the last detail
				// reply brings GameListNum to 0.
				if (!GetGameInfo) {

					if (BGSet.AllInOne) {
						int length = BGSet.Suport_Game_List.length;

						for (int i = 0; i < length; i++)
							GameAllInfo(BGSet.Suport_Game_List[i]);

					} else {
						GameAllInfo(GameName);
					}
				} else if (NowViewStatus < Main && NowViewStatus > Logo) {
					// Reached only when the lists were already downloaded and a pre-login screen
					// (Welcome, Register or Login) is up.
					if (mSpinner.isShowing())
						mSpinner.dismiss();
					SetView(Main);
				} else if (BGSet.Gcm_RegId != null) {
					Push_Token_Info(BGSet.Gcm_RegId);
				}
			} else if (repo == BGSet.SRVREPO_LOGIN_INVALID_EMAIL_OR_PASSWD) {
				if (mSpinner.isShowing())
					mSpinner.dismiss();
				inviteDialog.SetDialog(getString(R.string.Login_Message), 3);
				inviteDialog.show();
			} else if (repo == BGSet.SRVREPO_INVALID_KEY_VALUE) {
				// A rejected key logs out at once on pre-login screens, is remembered while Logo
				// is up, and on other screens shows the logout dialog.
				if (NowViewStatus < Main && NowViewStatus > Logo) {
					ClearGame(false);
					SetView(Welcome);
				} else if (NowViewStatus == Logo) {
					Invalid_Key = true;
				} else {
					inviteDialog.SetDialog(getString(R.string.Logout_Message1),
							5);
					inviteDialog.show();
				}
			} else if (repo == BGSet.SRVREPO_INVALID_DEVICE_ID) {
				// An unknown device shows a network error unless in guest mode; the id is reset
				// and query_prop is sent again, whose reply then registers the device anew.
				if (mSpinner.isShowing()) {
					mSpinner.dismiss();
				}
				if (!GuestLogin) {
					inviteDialog.SetDialog(getString(R.string.net_error), 3);
					inviteDialog.show();
				}
				// With device_id at -1, onQueryPropReply sends GetDeviceInfo instead of logging
				// in.
				device_id = -1;
				Query_Prop();

			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();
			device_id = -1;
		}
	}

	private void onDeviceInfoReply(JSONObject json) {
		try {
			// Accepts both success and "no player ids". A guest on Main or later logs in again;
			// otherwise, if the server lists players for this device and Logo or Welcome is up, it
			// asks about the first one.
			int repo = json.getInt("repo");

			if (repo == BGSet.SRVREPO_SUCCESS || repo == BGSet.SRVREPO_DEVICE_NO_PLAYER_IDS) {
				device_id = json.getInt("device_id");

				if (NowViewStatus >= Main && GuestLogin) {
					LoginWithGuest();
				} else if (json.has("player_ids")) {
					// Only the first listed player is offered.
					int player_id = json.getJSONArray("player_ids").getInt(0);
					if (NowViewStatus <= Welcome) {
						GetPlayerInfo(player_id, "device_info");
					}
				}

				this.editor.putInt("Device_Id", device_id);
				this.editor.commit();// 提交
			}

		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();
		}
	}

	private void onPlayerInfoReply(JSONObject json) {
		try {
			// Handles only replies tagged "device_info": the shortened name is formatted into the
			// account offer.
			String from = json.getString("custom");
			int player_id = json.getInt("player_id");

			if (from.equals("device_info")) {
				String name;
				name = json.getString("username");
				name = ReturnMaxName(name);
				String info = String.format(
						bg.getString(R.string.ExitAccount_Info), "" + name);

				// During Logo the offer is stored for later; on Welcome it is shown at once as
				// dialog mode -4 with the player id.
				if (NowViewStatus == Logo) {
					ShowDeviceAccout = true;
					DeviceAccout_PlayerId = player_id;
					DeviceAccout_UserName = name;
				} else if (NowViewStatus == Welcome) {
					inviteDialog.SetDialog(info, -4, player_id);
					inviteDialog.show();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();
		}
	}

	private void onGameMoveIndex(JSONObject json) {
		try {
			// On success compares the server's highest move with the local one sent as "custom"
			// and fetches only what is missing.
			int repo = json.getInt("repo");

			if (repo == BGSet.SRVREPO_SUCCESS) {
				int my_max_step = json.getInt("custom");
				int max_step = json.getInt("move_index");
				int game_id = json.getInt("game_id");
				String game = json.getString("game");

				// Local 7 and server 10 ask for moves from 8; when the server is not ahead, the
				// game is marked synchronized and the board is refreshed from local data.
				if (max_step > my_max_step) {
					GameMoveInfo(game_id, my_max_step + 1, game);
				} else {
					int game_type = 2;
					SQLiteAdapter.UpdateGameList_Must_Synchronization(game_id, game, game_type, 0);
					mc.GetGameStepDate(max_step, game_type, game_id, game);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();
		}
	}

	private void onGameMoveInfo(JSONObject json) {
		// The spinner is closed first because GameMoveInfo showed it before sending.
		if (mSpinner.isShowing())
			mSpinner.dismiss();

		try {
			int repo = json.getInt("repo");

		
			if (repo == BGSet.SRVREPO_SUCCESS) {
				int game_id = json.getInt("game_id");
				String game_gamename = json.getString("game");
				JSONArray json_array = json.getJSONArray("move_list");
				int length = json_array.length();
				
				int game_type = 2;

				int move_index=0;
				boolean change_gamelist = false;

				// Only the last move updates the game list row, so the row is written once per
				// batch.
				for (int i = 0; i < length; i++) {
					if (i == length - 1)
						change_gamelist = true;

					JSONObject move_json = json_array.getJSONObject(i);
					move_index = move_json.getInt("move_index");
					String move_desc = move_json.getString("move_desc");
					int move_time = move_json.getInt("move_time");
					int pos = move_json.getInt("pos");

					String rawTime = getNowTime(move_time);

					SQLiteAdapter.InsertGame(game_id,
							game_gamename, game_type, move_index, pos,
							move_desc, rawTime, change_gamelist);

				}
				SQLiteAdapter.UpdateGameList_Must_Synchronization(game_id,game_gamename, game_type, 0);
				// move_index is the last inserted move, or 0 when the list was empty.
				mc.GetGameStepDate(move_index, game_type, game_id,game_gamename);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();
		}
	}

	private void onGameAllInfoReply(JSONObject json) {
		try {
			// Adds the ids reported for one game to GameListNum, asks for details of those not
			// stored locally, and finishes the download when nothing is pending.
			int repo = json.getInt("repo");
			int game_type =2;
			if (repo == BGSet.SRVREPO_SUCCESS) {
				String game = json.getString("game");

				// In the combined build only the "reversi" reply marks the last game, so replies
				// for other games never finish the download on their own.
				if ((BGSet.AllInOne && game.equals("reversi")) || !BGSet.AllInOne) {
					QuestGameAllInfoOver = true;
				}

				if (json.has("game_ids")) {
					JSONArray json_array = json.getJSONArray("game_ids");
					// GameListNum accumulates over the replies for all games until the detail
					// replies count it down.
					GameListNum += json_array.length();
					String custom = "game_all_info";

					int my_game_num = SQLiteAdapter.SelectGameList_GameNum(game_type, game);					
					// When exactly one more game is reported than is stored (5 on the server, 4
					// locally), the requests are tagged one_game_info; otherwise game_all_info.
					if(GameListNum-my_game_num==1)
						custom = "one_game_info";
					
					for (int i = 0; i < json_array.length(); i++) {
						int game_id = json_array.getInt(i);

						if (SQLiteAdapter.SelectGameList_HavaGame(game_id,
								game, game_type)==0) {
							GameAndPlayerInfo(game_id, game, custom);
						}
						else{
							// Ids already stored need no request, so they come off the count at
							// once.
							GameListNum--;
						}
					}

				}
				// When every id was already known, the count reaches 0 here and the download
				// finishes without any detail request.
				if (QuestGameAllInfoOver && GameListNum == 0) {
					if (mSpinner.isShowing())
						mSpinner.dismiss();

					GetGameInfo = true;
					editor.putBoolean("GetAllGame", true);
					editor.commit();// 提交
					if (BGSet.Gcm_RegId != null) {
						Push_Token_Info(BGSet.Gcm_RegId);
					}
					if (NowViewStatus < Main)
						SetView(Main);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();
		}
	}

	private void onGameAndPlayerInfo(JSONObject json) {
		try {

			// On success parses the game and opponent, then acts according to the "custom" tag
			// sent with GameAndPlayerInfo; an unknown game id shows the delete dialog.
			int repo = json.getInt("repo");
			if (repo == BGSet.SRVREPO_SUCCESS) {
				int game_type = 2;

				JSONObject game_json = json.getJSONObject("game_info");

				int game_id = game_json.getInt("game_id");
				String game_gamename = game_json.getString("game");
				int my_pos = game_json.getInt("my_pos");
				int pos2 = 2;
				// The opponent takes whichever of seats 1 and 2 is not ours.
				if (my_pos == 2)
					pos2 = 1;
				MyPos = my_pos;
				O1Pos = pos2;

				String game_end = game_json.getString("game_end");
				String game_settings = game_json.getString("game_settings");
				int create_time = game_json.getInt("create_time");

				int game_status = 0;
				// Server status words map to local codes: randing 3, inviting or waiting 2, end 1,
				// confirm_end 5, denied 1 with end "denied"; any other word stays 0.
				String status = game_json.getString("game_status");
				if (status.equals("randing")) {
					game_status = 3;// 配對中
				} else if (status.equals("inviting")
						|| status.equals("waiting")) {
					game_status = 2;// 等待你動作
				} else if (status.equals("end")) {
					game_status = 1;// 遊戲結束
				} else if (status.equals("confirm_end")) {
					game_status = 5;
				} else if (status.equals("denied")) {
					game_status = 1;// 遊戲結束
					game_end = "denied";
				}

				String startTime = getNowTime(create_time);
				String last_move_time = getNowTime();
				String last_move_desc = "";
				int last_move_pos = 2;

				// Without a last move, the last move time is now and the last mover is seat 2.
				if (game_json.has("last_move_desc")) {
					last_move_desc = game_json.getString("last_move_desc");
					int move_time = game_json.getInt("last_move_time");
					last_move_time = getNowTime(move_time);
					last_move_pos = game_json.getInt("last_move_pos");
				}

				int player_id = -1;
				String username = "";
				boolean computer = false;
				int computer_level = 0;
				int player2_photo_type = 1;
				String photo_value = "0";

				// Without player_info the opponent stays id -1, empty name, not a computer,
				// picture type 1 and value "0".
				if (json.has("player_info")) {
					// Player2 Info
					JSONObject player_json = json.getJSONObject("player_info");
					player_id = player_json.getInt("player_id");
					username = player_json.getString("username");
					InviteName = username;

					computer = player_json.getBoolean("computer");
					computer_level = player_json.getInt("computer_level");
					String photo_type = player_json.getString("photo_type");
					player2_photo_type = 1;
					if (photo_type.equals("facebook")) {
						player2_photo_type = 2;
					}
					photo_value = player_json.getString("photo_value");
				}

				if (json.has("custom")) {
					String custom = json.getString("custom");

					// Our own new game: stored with status 2 and opened, with the opponent's seat
					// recorded as the player to move.
					if (custom.equals("game_create")) {
						if (mSpinner.isShowing())
							mSpinner.dismiss();

						game_status = 2;
						int game_step = 0;
						String laststep = "";
						startGameWithGameID(true, game_id, game_gamename,
								game_settings, game_type, game_status, pos2,
								startTime, "", game_step, laststep,
								player_id, computer, computer_level,
								player2_photo_type, photo_value);
					
					} else if (custom.equals("accepted_invite")) {

						if (mSpinner.isShowing())
							mSpinner.dismiss();

						// Acts only when the local row is still matching (status 3), so a repeated
						// acceptance changes nothing.
						if (SQLiteAdapter.SelectGameList_GameStatus(game_id, game_gamename,
								game_type)==3) {
							
							if (ActivityHidden)
								this.NotificationMessage(getString(R.string.Notification_Random) + " " + username);
							int computer_level_n = 0;

							// Server levels 1, 2 and 3 become local difficulties 3, 5 and 7; any
							// other value becomes 0.
							if (computer_level == 1)
								computer_level_n = 3;
							else if (computer_level == 2)
								computer_level_n = 5;
							else if (computer_level == 3)
								computer_level_n = 7;

							game_status = 4;

							SQLiteAdapter.UpdateRandGameInfo(game_id,
									game_gamename, game_type, game_status,
									startTime, game_end, my_pos, pos2,
									player_id, username, player2_photo_type,
									photo_value, computer, computer_level_n);

							if (main != null)
								main.RefreshYouMoveGame(game_id,
										game_gamename, 2, username, startTime,
										computer, computer_level_n);

							int game_unread_chat = 0;
							int must_synchronization = 0;
							// Held for StartRandomGame, which opens the match when the user
							// answers the Main_Message1 prompt or calls it by other means.
							this.Rand_GameInfo = new BGGameInfo(username, pos2,
									player2_photo_type, photo_value, my_pos,
									game_id, game_gamename, game_settings,
									game_type, game_status, game_unread_chat,
									pos2, computer, computer_level_n,
									must_synchronization);

							this.editor.putBoolean("GetAllGame", true);
							this.editor.commit();// 提交

							if (NowViewStatus == Main) {
								inviteDialog
										.SetDialog(
												getString(R.string.Main_Message1),
												-8);
								inviteDialog.show();
							}
						}
					} else if (custom.equals("invite_you_received")) {
						if (mSpinner.isShowing())
							mSpinner.dismiss();
						if (ActivityHidden)
							NotificationMessage(username + " "
									+ getString(R.string.Notification_InvitedRecived) + " " + this.app_name);

						// An incoming invite: we take seat 2, the inviter moved first, and the
						// game is stored with step 1 and the inviter's move but not opened.
						InviteName = username;
						MyPos = 2;
						O1Pos = 1;

						mc.firstplayer = mc.play2;

						computer = false;
						computer_level = 0;
						game_status = 2;
						int game_step = 1;

						// initGame is false, so the invite only appears in the list; it is added
						// to the main screen when Main is up.
						startGameWithGameID(false, game_id, game_gamename,
								game_settings, game_type, game_status, O1Pos,
								startTime, last_move_time, game_step,
								last_move_desc, player_id,
								computer, computer_level,
								player2_photo_type, photo_value);

						if (NowViewStatus == Main) {
							main.AddInviteGame(game_id, game_gamename,
									game_settings, game_type, O1Pos, MyPos,
									O1Pos, 2, InviteName, startTime,
									last_move_time, player2_photo_type, photo_value,
									computer, computer_level);
						}
					} else if (custom.equals("random_game_join")) {
						if (mSpinner.isShowing())
							mSpinner.dismiss();

						game_status = 0;
						int game_step = 0;
						// A random match we joined: stored with status 0 and opened, with seat 2
						// to move.
						startGameWithGameID(true, game_id, game_gamename,
								game_settings, game_type, game_status, 2,
								startTime, last_move_time, game_step,
								last_move_desc, player_id, computer,
								computer_level, player2_photo_type, photo_value);

					} else if (custom.equals("game_all_info")||custom.equals("one_game_info")) {
						int unread_chat = 0;
						int must_synchronization = 1;
						int step = 0;
						String laststep = "";
						
						// Stores the game only if it is still missing and the download is still
						// counting; a repeated reply does not insert twice.
						if(SQLiteAdapter.SelectGameList_HavaGame(game_id,game_gamename, 2)==0 && GameListNum > 0){
							if (last_move_pos == -1)
								last_move_pos = 2;
							int level=0;
							if (computer_level == 1) {
								 level = 3;
							} else if (computer_level == 2) {
								 level = 5;
							} else if (computer_level == 3) {
								 level = 7;
							} 

							// A game still matching is stored with us in seat 1 whatever my_pos
							// said.
							if(game_status==3){
								my_pos = 1;
								pos2 = 2;
							}
	
							SQLiteAdapter.InsertGameInfo(game_id, game_gamename,
									game_settings, my_pos, pos2, last_move_pos,
									game_status, game_end, game_type, startTime,
									last_move_time, unread_chat,
									must_synchronization, player_id, username,
									player2_photo_type, photo_value, computer, level,
									laststep, step);
							
						}		

						// Every download reply, stored or not, lowers the count once, matching the
						// add in onGameAllInfoReply.
						GameListNum--;
						if (GameListNum == 0 && QuestGameAllInfoOver) {

							if (mSpinner.isShowing())
								mSpinner.dismiss();

							GetGameInfo = true;
							editor.putBoolean("GetAllGame", true);
							editor.commit();// 提交
							if (BGSet.Gcm_RegId != null) {
								Push_Token_Info(BGSet.Gcm_RegId);
							}
							SetView(Main);
						}

					}
				}
			} else if (repo == BGSet.SRVREPO_INVALID_GAME_ID) {
				// Uses GameName rather than the game named in the reply, and mode 6 for the delete
				// dialog.
				inviteDialog.SetDialog(getString(R.string.Delet_Game), json.getInt("game_id"),
						GameName, 6);
				inviteDialog.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();
		}
	}

	private void onGameCreateReply(JSONObject json) {
		try {
			// Routes create results: success and random join fetch details, a new random match is
			// stored as waiting, and the other codes show a message or, for a Facebook invitee,
			// open the Facebook invite dialog.
			int repo = json.getInt("repo");
			if (repo == BGSet.SRVREPO_SUCCESS) {
				int game_id = json.getInt("game_id");
				String game = json.getString("game");

				GameAndPlayerInfo(game_id, game, "game_create");
			}else if (repo == BGSet.SRVREPO_RANDOM_GAME_CREATED) {
				if (mSpinner.isShowing())
					mSpinner.dismiss();

				 // A waiting random match puts us in seat 1 with no opponent yet, status 3, stored
				 // without being opened, then Main is shown.
				 O1Pos = 2;
				 MyPos = 1;
				int game_status = 3;
				int game_id = json.getInt("game_id");
				String game = json.getString("game");
				String game_settings = "";
				int game_type = 2;
				int current_player = O1Pos;

				startGameWithGameID(false, game_id, game,
						game_settings, game_type, game_status,
						current_player, "", "", 0, "", 0,
						false, 0, 0, "");
				SetView(Main);
			}else if (repo == BGSet.SRVREPO_RANDOM_GAME_JOIN) {
				int game_id = json.getInt("game_id");
				String game = json.getString("game");
				GameAndPlayerInfo(game_id, game, "random_game_join");
			}else if (repo == BGSet.SRVREPO_ALREADY_RANDING_GAME) {
				if (mSpinner.isShowing())
					mSpinner.dismiss();

				inviteDialog.SetDialog(getString(R.string.CreateGame_Message2),
						3);
				inviteDialog.show();
			}else if (repo == BGSet.SRVREPO_CANNOT_CREATE_GAME_CAUSE_PLAYER_NOT_FOUND
					|| repo == BGSet.SRVREPO_THE_PLAYER_DOESNT_SUPPORT_CURRENT_GAME) {
				if (mSpinner.isShowing())
					mSpinner.dismiss();

				// When the invitee was not a Facebook id, the not-found message names the current
				// game.
				if (this.InviteFaceBookId.equals("")) {
					inviteDialog.SetDialog(
							getString(R.string.CreateGame_Message1) + " "
									+ GameName + ".", 3, -1);
					inviteDialog.show();
				} else {
					if (!InviteFaceBookId.equals("")) {

						// The invitee has no account for this game, so Facebook's "apprequests"
						// dialog invites that friend instead; the result is not used.
						Bundle params = new Bundle();
						params.putString("title", "Invite Friends");
						params.putString("message",
								bg.getString(R.string.facebook_message));
						params.putString("to", "" + InviteFaceBookId);

						faceBook.mFacebook.dialog(bg, "apprequests", params,
								new BaseDialogListener() {
									public void onComplete(Bundle values) {

									}
								});

						this.InviteFaceBookId = "";
					}
				}

			}else if (repo == BGSet.SRVREPO_CANNOT_INVITE_YOURSELF) {
				if (mSpinner.isShowing())
					mSpinner.dismiss();

				inviteDialog.SetDialog(getString(R.string.CreateGame_Message4),
						3);
				inviteDialog.show();
			}else{
				if (mSpinner.isShowing())
					mSpinner.cancel();				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();
		}
	}

	private void onGameMoveReply(JSONObject json) {
		if (mSpinner.isShowing())
			mSpinner.dismiss();

		// Reads the open game from mc before parsing, so a game must be open when this reply
		// arrives.
		int game_id = mc.game.Game_ID;
		String game = mc.game.GameName;
		
		try {
			int game_type = 2;
			int repo = json.getInt("repo");

			if (repo == BGSet.SRVREPO_SUCCESS) {
				int index = json.getInt("move_index");
				int time = json.getInt("move_time");
				String nowTime = getNowTime(time);
				mc.SubmitSuccess(index, nowTime);
			}else if (repo == BGSet.SRVREPO_MOVE_HAS_ALREADY_BEEN_SUBMITTED) {
				// A move already on the server marks the game for synchronization and shows the
				// timeout dialog in mode 4.
				SQLiteAdapter.UpdateGameList_Must_Synchronization(game_id, game, game_type, 1);
				inviteDialog.SetDialog(getString(R.string.Net_TimeOut), 4);
				inviteDialog.show();
			}else if (repo == BGSet.SRVREPO_INVALID_GAME_ID) {
				inviteDialog.SetDialog(getString(R.string.Delet_Game), game_id,
						game, 6);
				inviteDialog.show();
			}else{
				mc.SubmitFail();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();
		}
	}

	private void onGameMoveReceived(JSONObject json) {
		try {
			// Applies an opponent move to a known game; older or repeated indexes are ignored.
			int game_id = json.getInt("game_id");
			String game_gamename = json.getString("game");
			int index = json.getInt("move_index");
			String data = json.getString("move_desc");
			boolean end = json.getBoolean("move_end");
			String how = json.getString("move_how_end");
			int time = json.getInt("move_time");
			String nowTime = getNowTime(time);
			int pos = json.getInt("pos");

			if (SQLiteAdapter.SelectGameList_HavaGame(game_id, game_gamename, 2) > 0) {
				int maxStep = SQLiteAdapter.SelectGame_MaxStep(game_id,
						game_gamename, 2);

				String name = SQLiteAdapter.SelectPlayerNameWithGameId(game_id,
						2, game_gamename);

				// With 6 moves stored, index 7 is inserted; a larger index only moves the turn and
				// time forward, and 6 or less is ignored.
				if (index >= maxStep + 1) {

					if (ActivityHidden) {
						if (data.equals("EndGame_draw")) {
							NotificationMessage(name + " "
									+ getString(R.string.Notification_EndGameDraw));
						} else if (data.equals("EndGame_resign")) {
							NotificationMessage(name + " "
									+ getString(R.string.Notification_EndGameResign));
						} else if (data.equals("EndGame_refused_draw")) {
							NotificationMessage(name + " "
									+ getString(R.string.Notification_EndGameRefusedDraw));

						} else if (!data.startsWith("EndGame")) {
							NotificationMessage(getString(R.string.Notification_MoveRecived) + " "
									+ name);
						}
					}

					if (index == maxStep + 1) {
						SQLiteAdapter.InsertGame(game_id, game_gamename,
								2, index, pos, data, nowTime, true);
					} else {
						SQLiteAdapter.UpdateGameList_CurrentPlayer(game_id,
								game_gamename, pos,2, nowTime);
					}

					if (end) {
						// The result is turned around for this player: "win" becomes "lose", any
						// other word except "draw" becomes "win" ("resign" too), and the game is
						// stored with status 5.
						if (!how.equals("draw")) {
							if (how.equals("win"))
								how = "lose";
							else
								how = "win";
						}
						SQLiteAdapter.UpdateGameList_GameStatus(game_id,
								game_gamename, 5, 2, how);
					}

					// When the game is open, the move goes straight to mc and a finished game is
					// acknowledged at once; otherwise only the main list is refreshed.
					if (mc.game != null && game_id == mc.game.Game_ID
							&& game_gamename.equals(mc.game.GameName)) {
						mc.receviedGamedata(game_id, game_gamename, data, 2);
						if (end)
							this.GameKnowEnd(game_id, game_gamename);
					} else {
						int game_status = 0;
						if (end)
							game_status = 5;
						if (main != null)
							main.RefreshTheirMoveGame(game_id, game_gamename, 2,
									game_status);
					}

				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e1.getMessage(), 3);
			inviteDialog.show();
		}
	}

	private void onModifyUserInfoReply(JSONObject json) {
		if (mSpinner.isShowing())
			mSpinner.dismiss();

		// Success saves the edited user; a taken name, a taken email or an empty password reloads
		// the saved values with readUser and focuses the field concerned. Any other code shows an
		// empty message.
		try {
			int repo = json.getInt("repo");
			String info = "";

			if (repo == BGSet.SRVREPO_SUCCESS) {
				info = bg.getString(R.string.Accout_Message1);
				saveUser();
			} else if (repo == BGSet.SRVREPO_USERNAME_ALREADY_EXISTS) {
				info = getString(R.string.Accout_Message6);
				readUser();
				if (account != null)
					account.setFocusOnUserName();
			} else if (repo == BGSet.SRVREPO_EMAIL_ALREADY_EXISTS) {
			    this.readUser();
		        info = getString(R.string.Accout_Message5);
		        if (this.account != null)
		        {
		        	this.account.SetFocusOnEmail();
		        }
			} else if (repo == BGSet.SRVREPO_EMPTY_PASSWORD) {
				readUser();
				info = getString(R.string.Accout_Message9);
				if (account != null)
					account.SetFocusOnPassws();
			}

			inviteDialog.SetDialog(info, 3);
			inviteDialog.show();

		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();
		}
	}

	private void onBindFacebook(JSONObject json) {
		try {
			// Both bind failures show a message and log out of Facebook so no session stays bound;
			// success loads the friends list.
			int repo = json.getInt("repo");

			if (repo == BGSet.SRVREPO_BIND_FACEBOOK_FAILED) {
				if (mSpinner.isShowing())
					mSpinner.dismiss();

				inviteDialog.SetDialog(getString(R.string.facebook_bind_fail),
						3);
				inviteDialog.show();

				try {
					faceBook.mFacebook.logout(this);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else if (repo == BGSet.SRVREPO_FACEBOOK_ID_BIND_BY_ANOTHER_PLAYER) {
				if (mSpinner.isShowing())
					mSpinner.dismiss();

				inviteDialog.SetDialog(getString(R.string.facebook_bind_fail1),
						3);
				inviteDialog.show();

				try {
					faceBook.mFacebook.logout(this);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (repo == BGSet.SRVREPO_SUCCESS) {
				// On success the spinner is left for the friends request that follows.
				faceBook.getFriends();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();
		}
	}

	private void onGameKnowEndReply(JSONObject json) {
		if (mSpinner.isShowing())
			mSpinner.dismiss();

		try {
			int repo = json.getInt("repo");
			// Marks the open game as over and takes the winner from it before showing the result;
			// with no open game the name passed on is null.
			if (repo == BGSet.SRVREPO_SUCCESS) {
				int game_id = json.getInt("game_id");
				String game = json.getString("game");
				String how_end = json.getString("how_end");

				String invite_name = null;
				if (mc.game != null) {
					mc.game.GameStatus = 1;
					mc.game.GameOver = true;

					invite_name = mc.game.winner;

					mc.boardLayout.RefreshPlayerNameColor(false);
				}

				this.gamedone(game_id, game, invite_name, how_end, 2, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();
		}
	}

	private void onGameChatReply(JSONObject json) {
		if (mSpinner.isShowing())
			mSpinner.dismiss();

		try {
			int repo = json.getInt("repo");
			// A confirmed message is stored under our own Name with no unread count and without
			// touching the list row, then shown in the chat screen.
			int game_id = json.getInt("game_id");
			String game_gamename = json.getString("game");
			int game_type = 2;

			if (repo == BGSet.SRVREPO_SUCCESS) {
				boolean update_gamelist = false;
				// The chat screen must still be open when the reply arrives, since both branches
				// write to it.
				SQLiteAdapter.InsertChat(game_id, game_gamename, game_type,Message, Name, update_gamelist, 0);

				chat.sendMassage(Name, Message);
			} else if (repo == BGSet.SRVREPO_GAME_MUST_BE_PLAYING) {
				String offline_string = json.getString("offline_message");
				chat.sendMassage(getString(R.string.System), offline_string);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();
		}
	}

	private void onGameChatReceived(JSONObject json) {
		try {
			int game_id = json.getInt("game_id");
			String game_gamename = json.getString("game");

			// Ignores chat for games not stored locally.
			if (SQLiteAdapter.SelectGameList_HavaGame(game_id, game_gamename, 2)>0) {
				String username = json.getString("username");
				String text = json.getString("message");

				int game_type = 2;
				int unread_chat = 0;
				boolean update_gamelist = true;
				// Outside the chat screen the unread count grows by one: 2 stored becomes 3;
				// inside it, the count is stored as 0.
				if (NowViewStatus != Chatting) {
					unread_chat = SQLiteAdapter
							.SelectGameList_UnreadChat(game_id,
									game_gamename, game_type) + 1;
				}

				SQLiteAdapter.InsertChat(game_id, game_gamename, game_type,
						text, username, update_gamelist, unread_chat);

				// The open board for this game gets the new count and a preview of the text
				// shortened to 12 characters.
				if (NowViewStatus == Game && mc.game != null
						&& mc.game.Game_ID == game_id) {
					mc.game.Unread_Chat = unread_chat;
					mc.boardLayout.RefreshChat(ReturnMaxName(text));
				}

				if (ActivityHidden)
					this.NotificationMessage(getString(R.string.Notification_Chat) + " "
							+ username);

				if (chat != null) {
					chat.ReceviedMessage(username, game_id, text);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();
		}

	}

	private void onInviteYouReplyReply(JSONObject json) {
		try {
			// Stores the answer we sent: accepted sets status 0, declined ends the game with
			// "denied".
			int game_id = json.getInt("game_id");
			String game_gamename = json.getString("game");
			boolean accepted = json.getBoolean("accepted");
			if (accepted) {
				SQLiteAdapter.UpdateGameList_GameStatus(game_id,
						game_gamename, 0,2, "");
			} else {
				String game_end = "denied";
				SQLiteAdapter.UpdateGameList_GameStatus(game_id,
						game_gamename, 1, 2, game_end);

				if (mc.game != null) {
					mc.game.GameStatus = 1;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();
		}
	}

	private void onInviteReply(JSONObject json) {

		// Handles the opponent's answer to our invite for a known game: a refusal ends it, an
		// acceptance of a matching game fetches its details.
		try {
			int game_id = json.getInt("game_id");
			String game_gamename = json.getString("game");

			if (SQLiteAdapter.SelectGameList_HavaGame(game_id, game_gamename, 2)!=0) {

				boolean accepted = json.getBoolean("accepted");
				if (!accepted) {
					// 對方拒絕邀請
					String game_end = "denied";

					InviteName = SQLiteAdapter.SelectPlayerNameWithGameId(
							game_id, 2, game_gamename);

					if (ActivityHidden)
						NotificationMessage(this.InviteName + " "
								+ getString(R.string.Notification_InviteRefused));

					// An open game shows the refusal in a dialog; otherwise the game is stored as
					// status 6 with seat 2 to move and the main list is refreshed.
					if (mc.game != null && mc.game.Game_ID == game_id) {
						inviteDialog.SetDialog(mc.game, getString(R.string.Game_Message2) + " " + InviteName, 2);
						inviteDialog.show();
					} else {
						SQLiteAdapter
								.UpdateGameList_GameStatus(game_id,
										game_gamename, 6, 2, game_end);

						String rawTime = getNowTime();
						SQLiteAdapter.UpdateGameList_CurrentPlayer(game_id, game_gamename, 2, 2, rawTime);
						main.RefreshTheirMoveGame(game_id, game_gamename,2, 6);
					}
				} else {
					int game_type = 2;
					if (SQLiteAdapter.SelectGameList_GameStatus(game_id, game_gamename, game_type)==3) {
						// Clears the stored download flag until onGameAndPlayerInfo's
						// accepted_invite branch sets it again; GetGameInfo itself is not changed.
						editor.putBoolean("GetAllGame", false);
						editor.commit();
						GameAndPlayerInfo(game_id, game_gamename,"accepted_invite");
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();
		}

	}

	private void onInviteYouReceived(JSONObject json) {
		try {
			// The invite is stored only after its details arrive under the invite_you_received
			// tag.
			int game_id = json.getInt("game_id");
			String game = json.getString("game");
			GameAndPlayerInfo(game_id, game, "invite_you_received");

		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();
		}

	}

	private void onGameRemoveReply(JSONObject json) {
		if (mSpinner.isShowing())
			mSpinner.dismiss();

		try {
			int repo = json.getInt("repo");
			// A game the server no longer knows is removed from the list as well.
			if (repo == BGSet.SRVREPO_SUCCESS || repo == BGSet.SRVREPO_INVALID_GAME_ID) {
				int game_id = json.getInt("game_id");
				String game = json.getString("game");

				main.OverGameEnd(game_id, 2, game);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();
		}
	}

	private void onRequestNewsReply(JSONObject json) {
		try {
			int repo = json.getInt("repo");
			if (repo == BGSet.SRVREPO_SUCCESS) {
				// 成功
				int id = json.getInt("ads_id");// 廣告編號
				// A new ads_id is saved; the same id as before passes location as true.
				String ads_src = json.getString("ads_src");// 廣告圖片
				String ads_jump = json.getString("ads_jump");// 按鍵跳轉
				String ads_text = json.getString("ads_text");// 廣告文字
				boolean location = false;

				if (id != ads_id) {
					ads_id = json.getInt("ads_id");
					editor.putInt("Ads_Id", ads_id);
					editor.commit();// 提交
				} else {
					location = true;
				}

				main.SetSpinnerAds(ads_src, ads_jump, ads_text, location);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onPushTokenReply(JSONObject json) {
		try {
			// Any result but success unregisters from the push service so the token is sent again
			// later.
			int repo = json.getInt("repo");

			if (repo != BGSet.SRVREPO_SUCCESS) {
				GCMRegistrar.unregister(this);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void onSetPlayerProp(JSONObject json) {
		// Only closes the spinner; the result code is read and not used.
		if (mSpinner.isShowing())
			mSpinner.dismiss();

		try {
			json.getInt("repo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onQueryFacebookFriends(JSONObject json) {
		if (mSpinner.isShowing())
			mSpinner.dismiss();

		try {
			int repo = json.getInt("repo");
			if (repo == BGSet.SRVREPO_SUCCESS) {
				SetView(FaceBookFriend, json.getJSONArray("facebook_info"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that cannot be read still opens the friends screen, with a null list.
			SetView(FaceBookFriend, null);
		}
	}

	private void onQueryPropReply(JSONObject json) {
		try {
			// Decides the startup step: a newer version prompts for an update or, during Logo,
			// sets MustUpdate; otherwise the device is registered when device_id is -1, or the
			// saved guest or key session logs in.
			int repo = json.getInt("repo");
			if (repo == BGSet.SRVREPO_SUCCESS) {
				String prop_name = json.getString("prop_name");
				if (prop_name.equals(Prop_Version)) {
					int version = json.getInt("prop_value");

					// With Game_Version 1 and a server value of 2, the update notice is shown and
					// no login is attempted.
					if (Game_Version < version) {
						// 需要檢查版本更新
						if (NowViewStatus != Logo) {
							inviteDialog.SetDialog(
									getString(R.string.Update_Message1), -2);
							inviteDialog.show();
						} else {
							MustUpdate = true;
						}
					} else {
						// With no device id, no guest flag and no key, nothing is sent and the
						// user picks a login on Welcome.
						if (device_id == -1) {
							GetDeviceInfo();
						} else {
							if (this.GuestLogin) {
								LoginWithGuest();
							} else if (!AuthKey.equals("")) {
								LoginWithKey();
							}
						}
					}

				}
			} else {
				if (device_id == -1) {
					GetDeviceInfo();
				} else {
					if (this.GuestLogin) {
						LoginWithGuest();
					} else if (!AuthKey.equals("")) {
						LoginWithKey();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onRegisterReply(JSONObject json) {
		try {
			// The four known failures focus the matching field and show a message; every other
			// code goes on to onLoginReply.
			int repo = json.getInt("repo");
			RegisterFailText = getString(R.string.RegisterFailText);

			switch (repo) {
			case BGSet.SRVREPO_INVALID_EMAIL:
				if (mSpinner.isShowing())
					mSpinner.dismiss();
				RegisterFailText = getString(R.string.NewUser_Message2);
				if (register != null)
					register.SetFocusOnEmail();
				inviteDialog.SetDialog(RegisterFailText, 3);// 註冊失敗
				inviteDialog.show();
				break;
			case BGSet.SRVREPO_USERNAME_ALREADY_EXISTS:
				if (mSpinner.isShowing())
					mSpinner.dismiss();
				RegisterFailText = getString(R.string.NewUser_Message4);
				if (register != null)
					register.SetFocusOnUserName();
				inviteDialog.SetDialog(RegisterFailText, 3);// 註冊失敗
				inviteDialog.show();
				break;
			case BGSet.SRVREPO_EMAIL_ALREADY_EXISTS:
				if (mSpinner.isShowing())
					mSpinner.dismiss();
				RegisterFailText = getString(R.string.NewUser_Message3);
				if (register != null)
					register.SetFocusOnEmail();
				inviteDialog.SetDialog(RegisterFailText, 3);// 註冊失敗
				inviteDialog.show();
				break;
			case BGSet.SRVREPO_PASSWORD_TOO_SHORT:
				if (mSpinner.isShowing())
					mSpinner.dismiss();
				RegisterFailText = getString(R.string.NewUser_Message6);
				if (register != null)
					register.SetFocusOnPasswd();
				inviteDialog.SetDialog(RegisterFailText, 3);// 註冊失敗
				inviteDialog.show();
				break;
			// A successful registration answers like a login, so onLoginReply stores the key and
			// starts the game download.
			default:
				// 其他情況當作登入回覆處理
				onLoginReply(json);
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();
			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();
		}
	}

	private void onLogoutReply(JSONObject json) {

		if (mSpinner.isShowing())
			mSpinner.dismiss();

		try {
			// "custom" is echoed from Logout: "delete_all" wipes every table, anything else keeps
			// local games.
			String custom = json.getString("custom");
			if (custom.equals("delete_all"))
				ClearGame(true);
			else
				ClearGame(false);

			SetView(Welcome);
		} catch (JSONException e) {
			e.printStackTrace();
			if (mSpinner.isShowing())
				mSpinner.dismiss();

			inviteDialog.SetDialog("This have Exception:" + e.getMessage(), 3);
			inviteDialog.show();

		}

	}

	private void onForceLogout() {

		if (mSpinner.isShowing())
			mSpinner.dismiss();

		// Same mode 5 dialog as a rejected key during play.
		inviteDialog.SetDialog(getString(R.string.Logout_Message1), 5);
		inviteDialog.show();

	}

	private void onLosePasswd(JSONObject json) {
		if (mSpinner.isShowing())
			mSpinner.dismiss();
		try {
			// Success names the address kept by LosePasswd; an unknown player shows the
			// player-not-found text.
			int repo = json.getInt("repo");
			if (repo == BGSet.SRVREPO_SUCCESS) {
				String info = String.format(
						getString(R.string.FogotPassWords_Message1),
						this.get_passwords_e_mail);
				inviteDialog.SetDialog(info, 3);
				inviteDialog.show();
			} else if (repo == BGSet.SRVREPO_PLAYER_INFO_DOES_NOT_EXIST) {
				inviteDialog
						.SetDialog(getString(R.string.CreateGame_Message1), 3);
				inviteDialog.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 呈現遊戲結束時的訊息
	 */
	public void gamedone(final int gameId, String game_gamename,
			final String invite_name, String how_end, int game_type,
			boolean location_move) {
		// Shows the result dialog on the UI thread, while the game row is marked ended (status 1
		// with how_end) at once on the calling thread. "lose" maps to 0, "win" to 1, and "draw" or
		// anything else to 2; the winner name is set only for lose and win.
		final String how = how_end;
		final int id = gameId;
		handler.post(new Runnable() {
			public void run() {
				String winer = "";
				int gameStatus = 2;
				if (how.equals("lose")) {
					winer = invite_name;
					gameStatus = 0;
				} else if (how.equals("win")) {
					winer = invite_name;
					gameStatus = 1;
				} else if (how.equals("draw")) {
					gameStatus = 2;
				}

				int maxStep = SQLiteAdapter.SelectGame_MaxStep(id,
						game_gamename, game_type);
				String laststep = SQLiteAdapter.SelectGame_LastStep(id,
						game_gamename, game_type, maxStep);
				// When the last stored move is a resignation and this was not a local move, the
				// dialog uses status 3.
				if (laststep.equals("EndGame_resign")&&!location_move) {
					gameStatus = 3;
				}

				winer = ReturnMaxName(winer);
				String in_name = ReturnMaxName(invite_name);
				BGGameOver gameover = new BGGameOver(bg, R.style.MyDialog,
						gameStatus, winer, id, game_gamename, in_name);
				gameover.show();

			}
		});
		SQLiteAdapter.UpdateGameList_GameStatus(gameId, game_gamename, 1,
				game_type, how_end);
	}

	public void SendJson(JSONObject json) {
		// Synchronized on net so two threads never interleave sends; net must exist first, because
		// synchronizing on null throws NullPointerException.
		synchronized (net) {
			showLog("火星生物", "发送火星岩浆" + json.optString("name"));
			net.send(json.toString());
		}
	}

	public void onConnect(String host_info) {
		showLog("火星生物", "-------------------------------连接上仙女座:"
				+ host_info);
		// Marks the engine as connected, then sends query_prop, the first step of the startup
		// chain.
		NetInitOver = true;
		Connecting = true;
		this.host_info = host_info;

		// 查詢設定
		Query_Prop();
	}

	/**
	 * Updates the connection flags, then, for a failed request that is not empty, posts the
	 * recovery for that request to the UI thread.
	 */
	public void onErrorThatIsBecauseOfYou(int err, String request,
			final String error_str) {
		showLog("火星生物", "--------------------------onError:"
				+ " error_str:" + error_str + " err:" + err);

		NetInitOver = true;

		Connecting = false;

		// request is the one that failed. Its "name" decides the recovery. An empty one only updates
		// the connection flags.
		if (!request.equals("")) {
			final String jsonstr = request;
			final int error = err;
			handler.post(new Runnable() {
				public void run() {
					if (mSpinner.isShowing())
						mSpinner.dismiss();

					try {
						JSONObject json = new JSONObject(jsonstr);
						String name = json.getString("name");
						// A failed device registration or device account lookup falls back to
						// Welcome.
						if (name.equals("device_info")) {
							SetView(Welcome);
						} else if (name.equals("player_info")) {
							String custom = json.getString("custom");
							if (custom.equals("device_info"))
								SetView(Welcome);
						} else if (name.equals("guest_login")) {
							// A failed automatic login still opens Main from a pre-login screen,
							// so the stored user continues offline.
							if (NowViewStatus < Main) {
								SetView(Main);
							}
						} else if (name.equals("key_login")) {
							if (NowViewStatus < Main) {

								SetView(Main);
							}
						} else if (name.equals("request_news")) {

						} else if ((name.equals("game_create")
								|| name.equals("game_random")) && error == 2) {
							// For error code 2 only, these requests clear the download flag so the
							// next login fetches the lists again.
							GetGameInfo = false;
							editor.putBoolean("GetAllGame", GetGameInfo);
							editor.commit();// 提交
						} else if (name.equals("game_and_player_info")
								&& error == 2) {
							// A failed request from the full download logs out locally with
							// ClearGame(false); other tags only clear the download flag.
							String custom = json.getString("custom");
							if (custom.equals("game_all_info"))
								ClearGame(false);
							else {
								GetGameInfo = false;
								editor.putBoolean("GetAllGame", GetGameInfo);
								editor.commit();// 提交
							}
						} else if (name.equals("bind_facebook")) {

							try {
								faceBook.mFacebook.logout(bg);
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							// Unlisted requests show the network error; a failed move calls
							// mc.SubmitFail first, and a failed Facebook login clears the local
							// session first.
							if (name.equals("game_move")
									|| name.equals("invite_and_start_game")) {
								mc.SubmitFail();
							} else if (name.equals("facebook_login")) {
								ClearGame(false);
							}

							String show = getString(R.string.net_error);
							inviteDialog.SetDialog(show, 3);
							inviteDialog.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Posts every reply to the UI thread, where it is parsed and routed by its "for" field;
	 * unknown or ignored names do nothing, and a reply that cannot be parsed shows its error in
	 * the dialog.
	 */
	public void onCommand(final String json) {
		showLog("火星生物", "--------------------------收到仙女座脑汁正在烹饪中\ud841\udd09");
		// The lock on handler makes concurrent callers post one at a time, so replies run in the
		// order their posts are made.
		synchronized (handler) {
			handler.post(new Runnable() {
				public void run() {
					NetInitOver = true;
					try {
						JSONObject reply = new JSONObject(json);

						// A reply without "for" throws here and ends in the error dialog.
						String for_reply = reply.getString("for");

						if (for_reply.equals("register")) {
							onRegisterReply(reply);
						} else if (for_reply.equals("login")
								|| for_reply.equals("player_login")
								|| for_reply.equals("facebook_login")
								|| for_reply.equals("guest_login")
								|| for_reply.equals("key_login")) {
							onLoginReply(reply);
						} else if (for_reply.equals("device_info")) {
							onDeviceInfoReply(reply);
						} else if (for_reply.equals("player_info")) {
							onPlayerInfoReply(reply);
						} else if (for_reply.equals("modify_user_info")) {
							onModifyUserInfoReply(reply);
						} else if (for_reply.equals("logout")) {
							onLogoutReply(reply);
						} else if (for_reply.equals("game_all_info")) {
							onGameAllInfoReply(reply);
						} else if (for_reply.equals("game_create")
								|| for_reply.equals("game_random")) {
							onGameCreateReply(reply);
						} else if (for_reply.equals("game_move")
								|| for_reply.equals("invite_and_start_game")) {
							onGameMoveReply(reply);
						} else if (for_reply.equals("invite_you_reply")) {
							onInviteYouReplyReply(reply);
						} else if (for_reply.equals("invite_reply")) {
							onInviteReply(reply);
						} else if (for_reply.equals("invite_you_received")) {
							onInviteYouReceived(reply);
						} else if (for_reply.equals("bind_facebook")) {
							onBindFacebook(reply);
						} else if (for_reply.equals("game_and_player_info")) {
							onGameAndPlayerInfo(reply);
						} else if (for_reply.equals("game_move_received")) {
							onGameMoveReceived(reply);
						} else if (for_reply.equals("game_know_end")) {
							onGameKnowEndReply(reply);
						} else if (for_reply.equals("game_chat")) {
							onGameChatReply(reply);
						} else if (for_reply.equals("game_chat_received")) {
							onGameChatReceived(reply);
						} else if (for_reply.equals("game_remove")) {
							onGameRemoveReply(reply);
						} else if (for_reply.equals("game_move_index")) {
							onGameMoveIndex(reply);
						} else if (for_reply.equals("game_move_info")) {
							onGameMoveInfo(reply);
						} else if (for_reply.equals("logout")) {
							onLogoutReply(reply);
						} else if (for_reply.equals("force_logout")) {
							onForceLogout();
						} else if (for_reply.equals("lose_passwd")) {
							onLosePasswd(reply);
						} else if (for_reply.equals("query_prop")) {
							onQueryPropReply(reply);
						} else if (for_reply.equals("request_news")) {
							onRequestNewsReply(reply);
						} else if (for_reply.equals("push_token_info")) {
							onPushTokenReply(reply);
						} else if (for_reply.equals("query_facebook_friends")) {
							onQueryFacebookFriends(reply);
						} else if (for_reply.equals("set_player_prop")) {
							onSetPlayerProp(reply);
						} else if (for_reply.equals("query_player_prop")) {

						}
					} catch (JSONException e) {
						e.printStackTrace();

						inviteDialog.SetDialog(e.getMessage(), 3);
						inviteDialog.show();
					}
				}
			});

		}
	}

	/**
	 * Writes only while debug is true.
	 */
	public void showLog(String tag, String info) {
		if (debug)
			Log.v(tag, info);
	}

	@Override
	protected void onStart() {
		// cb is still null on the first start, since CreateChartBoost runs later from ShowDialog
		// and calls onStart itself.
		super.onStart();

		// Chartboost
		if (cb != null) {
			cb.onStart(this);
		}
	}

	/**
	 * An open Chartboost interstitial takes the back press first; only when cb is null or did not
	 * handle it does the activity handle back.
	 */
	@Override
	public void onBackPressed() {
		// 廣告顯示中則先關閉廣告
		if (cb == null || !cb.onBackPressed())
			super.onBackPressed();
	}

	/**
	 * Both handlers do nothing until CreateChartBoost has set cb.
	 */
	public void onLoadButtonClick(View view) {
		if (cb != null) {
			cb.showInterstitial();
		}
	}

	public void onPreloadClick(View v) {
		if (cb != null) {
			cb.cacheInterstitial();
		}
	}
}

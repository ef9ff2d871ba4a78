/*
 * Builds the create-game screen on the BGOnline activity: the constructor swaps in the creategame
 * layout, records CreateGame in bg.NowViewStatus, looks up the views, loads drawables through bg
 * and sets them as backgrounds, then attaches one shared click listener and starts a fade. Each
 * click goes through that listener, which dispatches on the view id to a Facebook friend lookup or
 * login, an info dialog for a user name or e-mail, a random, pass-and-play or computer-level game,
 * or back navigation. Dispose_CreateGame detaches the drawables' callbacks and drops references;
 * because it dereferences every drawable, it needs a fully constructed instance.
 */
package com.misavo.systemUI;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavo.gameboard.BGSet;
import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;

public class BGCreateGame {
	/**
	 * Owning activity; every layout change, view lookup, drawable load and game action goes
	 * through it, and Dispose_CreateGame sets it to null.
	 */
	private BGOnline bg;
	
	private LinearLayout CreateGame_Item_Edit_Back;// item_edit_back.png
	private FrameLayout CreateGame_Text_Head;// item_head.png
	private ImageView CreateGame_Item_Start;// item_edit_start.png
	private ImageView CreateGame_End;// item_edit_end.png

	/**
	 * Option rows; each is dispatched by its layout id in buttonListener and gets its own
	 * background from item1 to item6.
	 */
	private LinearLayout CreateGame_FaceBook;
	private LinearLayout CreateGame_Email;
	private LinearLayout CreateGame_UserName;
	private LinearLayout CreateGame_Random;
	private LinearLayout CreateGame_PassAndPlay;
	private LinearLayout CreateGame_PriacticeMode;

	/**
	 * Icon views, one per option row, each given its own icon drawable as background in the
	 * constructor.
	 */
	private ImageView CreateGame_FaceBookIcon, CreateGame_E_MailIcon,
			CreateGame_PracticeIcon, CreateGame_PassIcon,
			CreateGame_RandomIcon, CreateGame_UserNameIcon;

	private LinearLayout CreateGame_Animation_Back;

	private TextView CreateGame_Text;

	private TextView CreateGame_UserName_Text;
	private TextView CreateGame_Email_Text;
	private TextView CreateGame_PriacticeMode_Text;
	private TextView CreateGame_PassAndPlay_Text;
	private TextView CreateGame_Random_Text;
	private TextView CreateGame_FaceBook_Text;

	/**
	 * Single listener shared by all six rows and the title back button, created in the
	 * constructor.
	 */
	private View.OnClickListener buttonListener;

	private Drawable item_edit_start;
	private Drawable item_edit_back;
	private Drawable item_head;
	private Drawable item_head2;
	
	private Drawable item_edit_end;

	/**
	 * Row backgrounds, one per option row, each from its own getButtonDrawable call on the same
	 * normal and pressed image pair.
	 */
	private Drawable item1;
	private Drawable item2;
	private Drawable item3;
	private Drawable item4;
	private Drawable item5;
	private Drawable item6;

	private Drawable facebook_icon;
	private Drawable username_icon;
	private Drawable e_mail_icon;
	private Drawable passandplay_icon;
	private Drawable practice_icon;
	private Drawable random_icon;

	private Drawable back_button;
	private TextView Title_Back_Button;
	private FrameLayout Title_Back;
	private LinearLayout Title_Back_Rect;
	private Drawable game_title_start;
	private Drawable game_title_start_rect;

	/**
	 * Latest info dialog opened from the user-name or e-mail row; the listener cancels it before
	 * creating a replacement, so this screen leaves at most one such dialog open.
	 */
	private BGPutInfoDialog putinfo_dialog;

	/**
	 * Passed unchanged as the settings argument to every game-starting call and to both info
	 * dialogs; only Dispose_CreateGame changes it, to null.
	 */
	private String game_Settings ="false";

	/**
	 * Localized labels read once in the constructor; the user-name and e-mail rows differ only in
	 * which of these they pass to BGPutInfoDialog.
	 */
	private String UserName;
	private String E_Mail;

	/**
	 * Clears each drawable's callback before dropping it, so no drawable keeps a reference to the
	 * view it was set on, then nulls view, label, listener and dialog references. A second call,
	 * or a call on a partly built instance, throws NullPointerException at the first setCallback,
	 * since the drawables it dereferences are already null.
	 */
	public void Dispose_CreateGame() {

		game_title_start.setCallback(null);
		game_title_start = null;

		game_title_start_rect.setCallback(null);
		game_title_start_rect = null;

		back_button.setCallback(null);
		back_button = null;

		item_head.setCallback(null);
		item_head2.setCallback(null);
		item_edit_start.setCallback(null);
		item_edit_end.setCallback(null);
		item_edit_back.setCallback(null);

		item1.setCallback(null);
		item2.setCallback(null);
		item3.setCallback(null);
		item4.setCallback(null);
		item5.setCallback(null);
		item6.setCallback(null);

		facebook_icon.setCallback(null);
		username_icon.setCallback(null);
		e_mail_icon.setCallback(null);
		random_icon.setCallback(null);
		practice_icon.setCallback(null);
		passandplay_icon.setCallback(null);

		item_head = null;
		item_head2 = null;
		item_edit_start = null;
		item_edit_end = null;
		item_edit_back = null;

		item1 = null;
		item2 = null;
		item3 = null;
		item4 = null;
		item5 = null;
		item6 = null;

		facebook_icon = null;
		username_icon = null;
		e_mail_icon = null;
		random_icon = null;
		practice_icon = null;
		passandplay_icon = null;

		CreateGame_Text = null;

		CreateGame_UserName_Text = null;
		CreateGame_Email_Text = null;
		CreateGame_Random_Text = null;
		CreateGame_PassAndPlay_Text = null;
		CreateGame_PriacticeMode_Text = null;
		CreateGame_FaceBook_Text = null;

		CreateGame_UserNameIcon = null;
		CreateGame_End = null;
		CreateGame_E_MailIcon = null;
		CreateGame_RandomIcon = null;
		CreateGame_PassIcon = null;
		CreateGame_PracticeIcon = null;
		CreateGame_FaceBookIcon = null;

		CreateGame_Text_Head = null;

		UserName = null;
		E_Mail = null;

		buttonListener = null;

		bg = null;

		putinfo_dialog = null;
		game_Settings = null;
	}

	/**
	 * setContentView must run before any findViewById, because the lookups search the layout just
	 * set on bg; the listener is attached only after every view it serves has been found.
	 */
	public BGCreateGame(BGOnline bgonline) {

		bg = bgonline;
		bg.setContentView(R.layout.creategame);
		bg.NowViewStatus = BGOnline.CreateGame;

		CreateGame_Animation_Back = (LinearLayout) bg
				.findViewById(R.id.CreateGame_Animation_Back);
		// Header views use the generic ItemHead ids, the same ids BGExitingLogin looks up in its
		// own layout.
		CreateGame_Text = (TextView) bg.findViewById(R.id.ItemHead_Text);
		CreateGame_Text_Head = (FrameLayout) bg.findViewById(R.id.ItemHead_Image);
		CreateGame_Item_Edit_Back = (LinearLayout) bg
				.findViewById(R.id.CreateGame_Item_Edit_Back);
		CreateGame_Item_Start = (ImageView) bg
				.findViewById(R.id.CreateGame_Item_Start);

		CreateGame_UserName = (LinearLayout) bg
				.findViewById(R.id.CreateGame_UserName);
		CreateGame_UserName_Text = (TextView) bg
				.findViewById(R.id.CreateGame_UserName_Text);

		CreateGame_Email = (LinearLayout) bg.findViewById(R.id.CreateGame_Email);
		CreateGame_Email_Text = (TextView) bg
				.findViewById(R.id.CreateGame_Email_Text);

		CreateGame_FaceBook = (LinearLayout) bg
				.findViewById(R.id.CreateGame_FaceBook);
		CreateGame_FaceBook_Text = (TextView) bg
				.findViewById(R.id.CreateGame_FaceBook_Text);

		CreateGame_PassAndPlay = (LinearLayout) bg
				.findViewById(R.id.CreateGame_PassAndPlay);
		CreateGame_PassAndPlay_Text = (TextView) bg
				.findViewById(R.id.CreateGame_PassAndPlay_Text);

		CreateGame_PriacticeMode = (LinearLayout) bg.findViewById(R.id.CreateGame_Practice);
		CreateGame_PriacticeMode_Text = (TextView) bg
				.findViewById(R.id.CreateGame_Practice_Text);

		CreateGame_Random = (LinearLayout) bg.findViewById(R.id.CreateGame_Random);
		CreateGame_Random_Text = (TextView) bg
				.findViewById(R.id.CreateGame_Random_Text);

		CreateGame_FaceBookIcon = (ImageView) bg
				.findViewById(R.id.CreateGame_FaceBookIcon);
		CreateGame_E_MailIcon = (ImageView) bg.findViewById(R.id.CreateGame_EmailIcon);
		CreateGame_PassIcon = (ImageView) bg.findViewById(R.id.CreateGame_PassIcon);
		CreateGame_PracticeIcon = (ImageView) bg
				.findViewById(R.id.CreateGame_PracticeIcon);
		CreateGame_RandomIcon = (ImageView) bg.findViewById(R.id.CreateGame_RandomIcon);

		CreateGame_UserNameIcon = (ImageView) bg
				.findViewById(R.id.CreateGame_UserNameIcon);
		CreateGame_End = (ImageView) bg.findViewById(R.id.CreateGame_End);

		CreateGame_Text.setText(bg.getString(R.string.CreateNewGame));

		// Every label, including the header, uses the activity's shared typeface bg.tf.
		CreateGame_UserName_Text.setTypeface(bg.tf);
		CreateGame_Email_Text.setTypeface(bg.tf);
		CreateGame_FaceBook_Text.setTypeface(bg.tf);
		CreateGame_PassAndPlay_Text.setTypeface(bg.tf);
		CreateGame_PriacticeMode_Text.setTypeface(bg.tf);
		CreateGame_Random_Text.setTypeface(bg.tf);
		CreateGame_Text.setTypeface(bg.tf);

		UserName = bg.getString(R.string.UserName);
		E_Mail = bg.getString(R.string.E_Mail);

		/************* Drawable *************/

		item_head = bg.getdrawable("/item_head.png");
		item_head2 = bg.getdrawable("/item_head2.png");
		item_edit_start = bg.getdrawable("/item_edit_start.png");
		item_edit_end = bg.getdrawable("/item_edit_end.png");
		item_edit_back = bg.getdrawable("/item_edit_back.png");

		item1 = bg.getButtonDrawable("/item4.png", "/item4_press.png");
		item2 = bg.getButtonDrawable("/item4.png", "/item4_press.png");
		item3 = bg.getButtonDrawable("/item4.png", "/item4_press.png");
		item4 = bg.getButtonDrawable("/item4.png", "/item4_press.png");
		item5 = bg.getButtonDrawable("/item4.png", "/item4_press.png");
		item6 = bg.getButtonDrawable("/item4.png", "/item4_press.png");

		facebook_icon = bg.getdrawable("/facebook_icon.png");
		username_icon = bg.getdrawable("/username_icon.png");
		e_mail_icon = bg.getdrawable("/e_mail_icon.png");
		passandplay_icon = bg.getdrawable("/passandplay_icon.png");
		practice_icon = bg.getdrawable("/practice_icon.png");
		random_icon = bg.getdrawable("/random_icon.png");

		// Each drawable loaded above is set on exactly one view here.
		CreateGame_End.setBackgroundDrawable(item_edit_end);

		CreateGame_UserName.setBackgroundDrawable(item1);
		CreateGame_Email.setBackgroundDrawable(item2);
		CreateGame_FaceBook.setBackgroundDrawable(item3);
		CreateGame_PassAndPlay.setBackgroundDrawable(item4);
		CreateGame_PriacticeMode.setBackgroundDrawable(item5);
		CreateGame_Random.setBackgroundDrawable(item6);

		CreateGame_Text.setBackgroundDrawable(item_head2);
		CreateGame_Item_Edit_Back.setBackgroundDrawable(item_edit_back);
		CreateGame_Text_Head.setBackgroundDrawable(item_head);
		CreateGame_Item_Start.setBackgroundDrawable(item_edit_start);
		CreateGame_FaceBookIcon.setBackgroundDrawable(facebook_icon);
		CreateGame_E_MailIcon.setBackgroundDrawable(e_mail_icon);
		CreateGame_PassIcon.setBackgroundDrawable(passandplay_icon);
		CreateGame_PracticeIcon.setBackgroundDrawable(practice_icon);
		CreateGame_RandomIcon.setBackgroundDrawable(random_icon);

		CreateGame_UserNameIcon.setBackgroundDrawable(username_icon);

		// ---------Title---------//
		Title_Back = (FrameLayout) bg.findViewById(R.id.Title_Back);
		Title_Back_Button = (TextView) bg.findViewById(R.id.Title_Back_Button);
		Title_Back_Rect = (LinearLayout) bg.findViewById(R.id.Title_Back_Rect);
		// Title bar drawables are loaded and set the same way; back_button has a pressed image
		// like the option rows.
		game_title_start = bg.getdrawable("/game_title_start.png");
		game_title_start_rect = bg.getdrawable("/game_title_start_rect.png");
		back_button = bg.getButtonDrawable("/back_button.png",
				"/back_button_press.png");

		Title_Back.setBackgroundDrawable(game_title_start);
		Title_Back_Button.setBackgroundDrawable(back_button);
		Title_Back_Rect.setBackgroundDrawable(game_title_start_rect);

		buttonListener = new View.OnClickListener() {

			public void onClick(View v) {

				// bg.Media(1) runs for every click, including ids matched by no branch, before
				// dispatching on v.getId().
				bg.Media(1);

				if (v.getId() == R.id.CreateGame_FaceBook) {

					// With a valid session the spinner is shown and the friend list requested;
					// otherwise this click only starts login and requests no friends.
					if (bg.faceBook.mFacebook.isSessionValid()) {
						bg.mSpinner.show();
						bg.faceBook.getFriends();
					} else {
						bg.faceBook.Loginfacebook();
					}

				} else if (v.getId() == R.id.CreateGame_UserName) {

					// Cancel any dialog left from an earlier click before replacing the reference,
					// so the old one is not left showing with nothing pointing at it.
					if (putinfo_dialog != null)
						putinfo_dialog.cancel();

					putinfo_dialog = new BGPutInfoDialog(bg,
							R.style.MyDialog, UserName,game_Settings);
					putinfo_dialog.show();

				} else if (v.getId() == R.id.CreateGame_Email) {

					if (putinfo_dialog != null)
						putinfo_dialog.cancel();

					putinfo_dialog = new BGPutInfoDialog(bg,
							R.style.MyDialog, E_Mail,game_Settings);
					putinfo_dialog.show();

				} else if (v.getId() == R.id.CreateGame_Random) {
					// bg.GameName is read at click time, not captured when the screen was built.
					bg.GameRandom(bg.GameName, game_Settings);
				} else if (v.getId() == R.id.CreateGame_PassAndPlay) {
					bg.startGame(0, game_Settings);
				} else if (v.getId() == R.id.CreateGame_Practice) {
					// Practice opens the computer-level view instead of starting a game directly.
					bg.SetView(BGOnline.Computer_Level, game_Settings);
				} else if (v.getId() == R.id.Title_Back_Button) {
					// Back goes to the game selector, passing the CreateGame status constant, when
					// BGSet.AllInOne is true, otherwise to the main view.
					if (BGSet.AllInOne)
						bg.ShowSelectGame(BGOnline.CreateGame);
					else
						bg.SetView(BGOnline.Main);
				} 

			}

		};

		/************* set listener *************/
		CreateGame_PassAndPlay.setOnClickListener(buttonListener);
		CreateGame_PriacticeMode.setOnClickListener(buttonListener);
		CreateGame_Random.setOnClickListener(buttonListener);
		CreateGame_UserName.setOnClickListener(buttonListener);
		CreateGame_Email.setOnClickListener(buttonListener);
		CreateGame_FaceBook.setOnClickListener(buttonListener);

		Title_Back_Button.setOnClickListener(buttonListener);

		Animation animation = AnimationUtils.loadAnimation(bg,
				R.anim.fade);
		// The fade starts last, so it plays on views that already have their backgrounds, text and
		// listeners.
		CreateGame_Animation_Back.startAnimation(animation);

	}

}

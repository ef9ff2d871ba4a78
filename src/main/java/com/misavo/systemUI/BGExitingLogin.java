/*
 * Shows the existing-account login screen on BGOnline: the constructor sets the exitinguserlogin
 * layout and Login status, finds and styles the views with drawables loaded through bg, and starts
 * a fade. Credentials reach bg.LoginWithEmail by two routes, Enter in the password field or the
 * login button; onClick also sends the back button to the welcome view and the forgot button to
 * the lost-password view. Both login routes hide the soft keyboard first. BGExitingLogin_Dispose
 * clears drawable callbacks and references and nulls bg, after which onClick ignores clicks.
 */
package com.misavo.systemUI;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;

/**
 * The class is its own click listener for the login, forgot and back buttons; the password field
 * gets a separate key listener.
 */
public class BGExitingLogin implements View.OnClickListener {

	private BGOnline bg;

	private FrameLayout Title_Back;
	private TextView Title_Back_Button;
	private LinearLayout Title_Back_Rect;
	private LinearLayout ExitLogin_Editback;

	private LinearLayout ExitingloginLayout;

	private FrameLayout ExitLoginText_Head;
	private TextView ExitLoginText;

	private ImageView ExitLogin_Edit_End;
	private ImageView ExitLogin_Item_Start;

	private EditText ExitLogin_e_Mail;
	private EditText ExitLogin_passWords;

	private TextView ExitLogin_login;
	private TextView ExitLogin_forgot;

	private Drawable item_edit_back;
	private Drawable item_edit_end;
	private Drawable item_edit_start;

	private Drawable item_head;
	private Drawable item_head2;

	/**
	 * Login and forgot button backgrounds, each from its own getButtonDrawable call on the same
	 * image pair.
	 */
	private Drawable item2;
	private Drawable item3;

	private Drawable back_button;
	private Drawable game_title_start;
	private Drawable game_title_start_rect;

	/**
	 * Clears each drawable's callback before dropping references; because it dereferences every
	 * drawable it needs a fully built instance and fails on a second call. Nulling bg is what
	 * makes later onClick calls do nothing.
	 */
	public void BGExitingLogin_Dispose() {

		item_edit_back.setCallback(null);
		item_edit_end.setCallback(null);
		item_edit_start.setCallback(null);

		item_head.setCallback(null);
		item_head2.setCallback(null);

		game_title_start.setCallback(null);
		game_title_start_rect.setCallback(null);

		back_button.setCallback(null);

		item2.setCallback(null);
		item3.setCallback(null);

		item_edit_back = null;
		item_edit_end = null;
		item_edit_start = null;

		item_head = null;
		item_head2 = null;

		item2 = null;
		item3 = null;

		ExitingloginLayout = null;
		ExitLogin_Editback = null;
		ExitLoginText_Head = null;
		ExitLoginText = null;

		ExitLogin_login = null;
		ExitLogin_forgot = null;
		ExitLogin_e_Mail = null;
		ExitLogin_passWords = null;

		Title_Back = null;
		Title_Back_Button = null;
		Title_Back_Rect = null;

		bg = null;

	}

	public BGExitingLogin(BGOnline online) {

		bg = online;
		// The layout must be set before the lookups below, which search it; NowViewStatus is set
		// to Login for this screen.
		bg.setContentView(R.layout.exitinguserlogin);
		bg.NowViewStatus = BGOnline.Login;

		Title_Back = (FrameLayout) bg.findViewById(R.id.Title_Back);
		Title_Back_Rect = (LinearLayout) bg.findViewById(R.id.Title_Back_Rect);
		Title_Back_Button = (TextView) bg.findViewById(R.id.Title_Back_Button);

		ExitingloginLayout = (LinearLayout) bg
				.findViewById(R.id.exitingloginLayout);

		ExitLogin_Editback = (LinearLayout) bg
				.findViewById(R.id.ExitLogin_Editback);
		// Header views use the shared ItemHead ids, as BGCreateGame does in its layout.
		ExitLoginText_Head = (FrameLayout) bg.findViewById(R.id.ItemHead_Image);
		ExitLoginText = (TextView) bg.findViewById(R.id.ItemHead_Text);

		ExitLogin_login = (TextView) bg.findViewById(R.id.ExitLogin_LoginButton);
		ExitLogin_Edit_End = (ImageView) bg
				.findViewById(R.id.ExitLogin_Edit_End);
		ExitLogin_Item_Start = (ImageView) bg
				.findViewById(R.id.ExitLogin_Item_Start);
		ExitLogin_forgot = (TextView) bg
				.findViewById(R.id.ExitLogin_FogotPassWordButton);
		ExitLogin_e_Mail = (EditText) bg.findViewById(R.id.ExitLogin_E_MailEdit);
		ExitLogin_passWords = (EditText) bg
				.findViewById(R.id.ExitLogin_PassWordsEdit);

		ExitLoginText.setText(R.string.ExistingAccount);

		ExitLoginText.setTypeface(bg.tf);
		ExitLogin_login.setTypeface(bg.tf);
		ExitLogin_forgot.setTypeface(bg.tf);
		ExitLogin_e_Mail.setTypeface(bg.tf);
		ExitLogin_passWords.setTypeface(bg.tf);

		item_edit_back = bg.getdrawable("/item_edit_back.png");
		item_edit_end = bg.getdrawable("/item_edit_end.png");
		item_edit_start = bg.getdrawable("/item_edit_start.png");

		item_head = bg.getdrawable("/item_head.png");
		item_head2 = bg.getdrawable("/item_head2.png");

		item2 = bg.getButtonDrawable("/item_button.png", "/item_button_press.png");
		item3 = bg.getButtonDrawable("/item_button.png", "/item_button_press.png");

		game_title_start = bg.getdrawable("/game_title_start.png");
		game_title_start_rect = bg.getdrawable("/game_title_start_rect.png");

		back_button = bg.getButtonDrawable("/back_button.png",
				"/back_button_press.png");

		ExitLogin_Editback.setBackgroundDrawable(item_edit_back);
		ExitLogin_Edit_End.setBackgroundDrawable(item_edit_end);
		ExitLogin_Item_Start.setBackgroundDrawable(item_edit_start);

		ExitLoginText_Head.setBackgroundDrawable(item_head);
		ExitLoginText.setBackgroundDrawable(item_head2);

		ExitLogin_login.setBackgroundDrawable(item2);
		ExitLogin_forgot.setBackgroundDrawable(item3);
		Title_Back.setBackgroundDrawable(game_title_start);
		Title_Back_Rect.setBackgroundDrawable(game_title_start_rect);
		Title_Back_Button.setBackgroundDrawable(back_button);

		ExitLogin_passWords.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the Enter key-down submits, so one press, which also sends a key-up,
				// triggers a single login; returning true consumes it.
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {

					// 先隱藏鍵盤
					InputMethodManager im = (InputMethodManager) bg
							.getSystemService(bg.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(bg.getCurrentFocus()
							.getApplicationWindowToken(),

							InputMethodManager.HIDE_NOT_ALWAYS);

					// Fields are read as typed, with no trimming or empty check, and passed
					// straight to bg.LoginWithEmail, the same call the login button makes.
					String e_mail = ExitLogin_e_Mail.getText().toString();
					String passwords = ExitLogin_passWords.getText().toString();

					bg.LoginWithEmail(e_mail, passwords);
					return true;
				}

				// Other keys and the Enter key-up return false so the field handles them normally.
				return false;
			}
		});

		Title_Back_Button.setOnClickListener(this);
		ExitLogin_login.setOnClickListener(this);
		ExitLogin_forgot.setOnClickListener(this);

		Animation animation = AnimationUtils.loadAnimation(bg,
				R.anim.fade);
		// The fade runs after all views are styled and listeners attached.
		ExitingloginLayout.startAnimation(animation);
	}

	/**
	 * Does nothing once BGExitingLogin_Dispose has set bg to null. Otherwise it calls bg.Media(1)
	 * and hides the keyboard before dispatching by view id; the focus check is needed because
	 * getCurrentFocus returns null when no view has focus.
	 */
	public void onClick(View v) {

		if (bg != null) {

			bg.Media(1);

			InputMethodManager im = (InputMethodManager) bg
					.getSystemService(bg.INPUT_METHOD_SERVICE);

			if (bg.getCurrentFocus() != null)
				im.hideSoftInputFromWindow(bg.getCurrentFocus()
						.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			if (v.getId() == R.id.ExitLogin_LoginButton) {
				String e_mail = ExitLogin_e_Mail.getText().toString();
				String passwords = ExitLogin_passWords.getText().toString();

				bg.LoginWithEmail(e_mail, passwords);

			} else if (v.getId() == R.id.Title_Back_Button) {
				// Back returns to the welcome view and forgot opens the lost-password view;
				// neither reads the fields.
				bg.SetView(BGOnline.Welcome);
			} else if (v.getId() == R.id.ExitLogin_FogotPassWordButton) {
				bg.SetView(BGOnline.GetLosePassWords);

			}
		}
	}
}

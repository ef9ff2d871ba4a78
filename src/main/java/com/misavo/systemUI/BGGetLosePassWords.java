/*
 * A controller for the forgotten-password screen. It replaces the BGOnline activity's content with
 * the getlosepasswords layout, skins the views and fades the layout in. The email field's Enter
 * key and the Reset button both send the trimmed email to bg.LosePasswd. The back button returns
 * to the Login view through SetView. One onClick handles both buttons by view id. Dispose detaches
 * the three title drawables kept in fields.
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

public class BGGetLosePassWords implements View.OnClickListener {
	private LinearLayout	losepasswordsLayout;
	private BGOnline		bg;
	private FrameLayout		Title_Back, LosePassWords_Text_Head;
	private LinearLayout	Title_Back_Rect, LosePassWords_Editback;
	private Drawable		back_button, game_title_start, game_title_start_rect;
	private EditText		LosePassWords_E_Mail_Edit;
	private TextView		Title_Back_Button, LosePassWords_Text, LosePassWords_Reset;
	private ImageView		LosePassWords_Item_Start, LosePassWords_Edit_End;
	
	public BGGetLosePassWords(BGOnline _bg)
	{
		bg = _bg;
		// The content view must be set before the findViewById calls, because the ids are looked
		// up in the newly set layout.
		bg.setContentView(R.layout.getlosepasswords);
		losepasswordsLayout = (LinearLayout) bg.findViewById(R.id.losepasswords_Layout);
		LosePassWords_Editback = (LinearLayout) bg.findViewById(R.id.LosePassWords_Editback);
		LosePassWords_Text = (TextView) bg.findViewById(R.id.ItemHead_Text);
		LosePassWords_Text_Head = (FrameLayout) bg.findViewById(R.id.ItemHead_Image);
		LosePassWords_Item_Start = (ImageView) bg
				.findViewById(R.id.LosePassWords_Item_Start);
		LosePassWords_Edit_End = (ImageView) bg
				.findViewById(R.id.LosePassWords_Edit_End);
		LosePassWords_E_Mail_Edit = (EditText) bg
				.findViewById(R.id.LosePassWords_E_MailEdit);
		LosePassWords_Reset = (TextView) bg.findViewById(R.id.LosePassWords_Reset);
		LosePassWords_Text.setText(bg.getString(R.string.ForgetPassWords));
		LosePassWords_Text.setTypeface(bg.tf);
		LosePassWords_Reset.setTypeface(bg.tf);
		LosePassWords_E_Mail_Edit.setTypeface(bg.tf);
		LosePassWords_Editback
				.setBackgroundDrawable(bg.getdrawable("/item_edit_back.png"));
		LosePassWords_Text.setBackgroundDrawable(bg.getdrawable("/item_head2.png"));
		LosePassWords_Text_Head
				.setBackgroundDrawable(bg.getdrawable("/item_head.png"));
		LosePassWords_Item_Start
				.setBackgroundDrawable(bg.getdrawable("/item_edit_start.png"));
		LosePassWords_Edit_End
				.setBackgroundDrawable(bg.getdrawable("/item_edit_end.png"));
				LosePassWords_Reset.setBackgroundDrawable(bg.getButtonDrawable(
				"/item_button.png", "/item_button_press.png"));
		LosePassWords_E_Mail_Edit
				.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event)
					{
						// Only the key-down of Enter is consumed: it hides the keyboard and
						// submits. Every other key event returns false, so the field still handles
						// normal typing.
						boolean ProcessKeyEvent = false;
						if (KeyEvent.KEYCODE_ENTER == keyCode)
						{
							if (KeyEvent.ACTION_DOWN == event.getAction())
							{
								InputMethodManager im = (InputMethodManager) bg
										.getSystemService(bg.INPUT_METHOD_SERVICE);
								im.hideSoftInputFromWindow(bg.getCurrentFocus()
										.getApplicationWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
								String e_mail = LosePassWords_E_Mail_Edit.getText().toString()
										.trim();
								bg.LosePasswd(e_mail);
								ProcessKeyEvent = true;
							}
						}
						return ProcessKeyEvent;
					}
				});
		Title_Back = (FrameLayout) bg.findViewById(R.id.Title_Back);
		Title_Back_Button = (TextView) bg.findViewById(R.id.Title_Back_Button);
		Title_Back_Rect = (LinearLayout) bg.findViewById(R.id.Title_Back_Rect);
		// These three drawables are kept in fields so that Dispose can clear their callbacks; the
		// others are only set as backgrounds.
		game_title_start = bg.getdrawable("/game_title_start.png");
		game_title_start_rect = bg.getdrawable("/game_title_start_rect.png");
		back_button = bg.getButtonDrawable("/back_button.png", "/back_button_press.png");
		Title_Back.setBackgroundDrawable(game_title_start);
		Title_Back_Button.setBackgroundDrawable(back_button);
		Title_Back_Rect.setBackgroundDrawable(game_title_start_rect);
		Title_Back_Button.setOnClickListener(this);
		LosePassWords_Reset.setOnClickListener(this);
		// The fade runs on the root layout each time this screen is built.
		Animation animation = AnimationUtils.loadAnimation(bg, R.anim.fade);
	        losepasswordsLayout.startAnimation(animation);
	}
	
	@Override
	public void onClick(View view)
	{
		// With bg null, the click is ignored entirely, before any sound or keyboard handling.
		if (bg != null)
		{
			bg.Media(1);
		}
		else
		{
			return;
		}
		InputMethodManager im = (InputMethodManager) bg.getSystemService(bg.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when some view has focus.
		if(bg.getCurrentFocus()!=null)
		{
			im.hideSoftInputFromWindow(bg.getCurrentFocus().getApplicationWindowToken(),
		    		InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Dispatch is by view id; clicks from any other view only play the sound and hide the
		// keyboard.
		if (view.getId() == R.id.Title_Back_Button)
		{
			 bg.SetView(BGOnline.Login);
		} else if (view.getId() == R.id.LosePassWords_Reset)
		{
			String e_mail = LosePassWords_E_Mail_Edit.getText().toString().trim();
			bg.LosePasswd(e_mail);
		}
	}
	
	public void Dispose()
	{
		// setCallback(null) drops each drawable's link back to the view it was drawn on.
		game_title_start.setCallback(null);
		game_title_start = null;
		game_title_start_rect.setCallback(null);
		game_title_start_rect = null;
		back_button.setCallback(null);
		back_button = null;
	}
}

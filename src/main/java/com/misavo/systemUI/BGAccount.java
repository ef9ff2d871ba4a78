/*
 * Builds and drives the account-settings screen on the BGOnline activity. The constructor swaps in
 * the layout, looks up its views, applies the activity's typeface and drawables, fills the name
 * and e-mail fields from the stored values, and hooks up the logout, save and back buttons before
 * fading the screen in. Save checks the fields and, only when every check passes, stores the new
 * name and e-mail and hands them, with the new password, to ModifyUserInfo. A failed check shows a
 * message through the activity's inviteDialog and moves focus to the field at fault.
 * Dispose_Account releases the drawables and views and nulls the activity reference, which turns
 * every click handler into a no-op.
 */
package com.misavo.systemUI;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;

public class BGAccount{
	
	private Drawable
    game_title_start,
	game_title_start_rect,
	back_button,
	
	item_head,
	item_head2,
	item_edit_start,
	item_edit_end,
	item_edit_back,
	item2,
	item3;
	
    private FrameLayout 
    	Title_Back,
    	Account_Text_Head;
    
    private ImageView 
    	Account_Item_Start,
    	Account_Edit_End;
	
	private TextView 
		Title_Back_Button,
		Account_E_MailText,
		Account_UserNameText,
		Account_logout,
		Account_save,
		Account_Text;
	
	private EditText
		Account_UserNameEdit,
		Account_RetypeEdit,
		Account_PassWordsEdit,
		Account_E_MailEdit;
    
    private LinearLayout
    	Title_Back_Rect,
    	Account_EditBack;
	public LinearLayout Account_Settings_Animation_Back;
	private BGOnline bg;

		/**
		 * These hold the last trimmed input read by the save handler. They start empty, so they
		 * are not null before the first save.
		 */
		private String
			e_mail = "",
			name = "",
			newpasswords = "";
	public BGAccount(BGOnline bgonline)
	{
		bg = bgonline;
		// The layout must be set before the findViewById calls below; otherwise the lookups return
		// null.
		bg.setContentView(R.layout.accountsettings);
		bg.NowViewStatus = BGOnline.AccountSettings;
		Account_Settings_Animation_Back = (LinearLayout) bg.findViewById(R.id.Account_Setting_Animation_Back);
		Account_EditBack = (LinearLayout) bg.findViewById(R.id.Account_Setting_EditBack);
		Account_E_MailText = (TextView)bg.findViewById(R.id.Account_Settings_E_MailText);
		Account_UserNameText = (TextView)bg.findViewById(R.id.Account_Settings_UserNameText);
		Account_E_MailEdit = (EditText)bg.findViewById(R.id.Account_Settings_E_MailEdit);
		Account_logout = (TextView)bg.findViewById(R.id.Account_Settings_Logout);
		Account_PassWordsEdit = (EditText)bg.findViewById(R.id.Account_Settings_NewPassWordsEdit);
		Account_RetypeEdit = (EditText)bg.findViewById(R.id.Account_Settings_OldPassWordsEdit);
		Account_Item_Start = (ImageView)bg.findViewById(R.id.Account_Setting_Item_Start);
		Account_Edit_End = (ImageView)bg.findViewById(R.id.Account_Settings_Edit_End);
		Account_save = (TextView)bg.findViewById(R.id.Account_Settings_Save);
		Account_Text = (TextView) bg.findViewById(R.id.ItemHead_Text);
		Account_Text_Head = (FrameLayout) bg.findViewById(R.id.ItemHead_Image);
		Account_UserNameEdit = (EditText)bg.findViewById(R.id.Account_Settings_UserNameEdit);
		
		// setTypeface
		Account_E_MailEdit.setTypeface(bg.tf);
		Account_Text.setTypeface(bg.tf);
		Account_UserNameEdit.setTypeface(bg.tf);
		Account_E_MailText.setTypeface(bg.tf);
		Account_UserNameText.setTypeface(bg.tf);
		Account_save.setTypeface(bg.tf);
		Account_logout.setTypeface(bg.tf);
		Account_PassWordsEdit.setTypeface(bg.tf);
		Account_RetypeEdit.setTypeface(bg.tf);
		
		Account_Text.setText(bg.getString(R.string.account_settings));
		// The fields start from the stored values, and the save handler compares against these
		// same values to detect a change.
		Account_UserNameEdit.setText(BGOnline.Name);
		Account_E_MailEdit.setText(bg.E_Mail);
		
		item_head = bg.getdrawable("/item_head.png");
		item_head2 = bg.getdrawable("/item_head2.png");

		item_edit_start = bg.getdrawable("/item_edit_start.png");
		item_edit_end = bg.getdrawable("/item_edit_end.png");	
		item_edit_back = bg.getdrawable("/item_edit_back.png");

		// Each of the two buttons gets its own getButtonDrawable call instead of sharing one
		// Drawable, because an Android Drawable holds a single callback and state.
		item2 = bg.getButtonDrawable("/item_button.png", "/item_button_press.png");
		item3 = bg.getButtonDrawable("/item_button.png", "/item_button_press.png");

		Account_Item_Start.setBackgroundDrawable(item_edit_start);
		Account_Edit_End.setBackgroundDrawable(item_edit_end);
		Account_logout.setBackgroundDrawable(item2);
		Account_save.setBackgroundDrawable(item3);
		Account_Text.setBackgroundDrawable(item_head2);
		Account_Text_Head.setBackgroundDrawable(item_head);
		Account_EditBack.setBackgroundDrawable(item_edit_back);


		Title_Back = (FrameLayout) bg.findViewById(R.id.Title_Back);
	    Title_Back_Button = (TextView) bg.findViewById(R.id.Title_Back_Button);
	    Title_Back_Rect = (LinearLayout) bg.findViewById(R.id.Title_Back_Rect);
	    
	    game_title_start = bg.getdrawable("/game_title_start.png");
		game_title_start_rect = bg.getdrawable("/game_title_start_rect.png");
		back_button = bg.getButtonDrawable("/back_button.png", "/back_button_press.png");

		Title_Back.setBackgroundDrawable(game_title_start);	
		Title_Back_Button.setBackgroundDrawable(back_button);	
		Title_Back_Rect.setBackgroundDrawable(game_title_start_rect);
		LogoutListen();
		saveListen();
		cancelListen();
		// The fade is applied to the outer container, so the whole screen fades in together.
		Animation	animation = AnimationUtils.loadAnimation(bg, R.anim.fade);
		this.Account_Settings_Animation_Back.startAnimation(animation);
	}
	private void LogoutListen(){
		//***********************************************//
		//**********       Logout      ***********//
		//***********************************************//
		Account_logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The null check makes a click after Dispose_Account do nothing.
				if (bg != null)
				{	bg.Media(1);
					
					BGLogoutDialog logout_dialog= new BGLogoutDialog(bg,R.style.MyDialog);
					logout_dialog.show();
				}
			}
		});
	}
	
	private void saveListen(){
		Account_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bg != null)
				{	bg.Media(1);
					e_mail = Account_E_MailEdit.getText().toString().trim();
					name = Account_UserNameEdit.getText().toString().trim();
					newpasswords = Account_PassWordsEdit.getText().toString().trim();
					String retype = Account_RetypeEdit.getText().toString().trim();
					// Nothing happens when the name and e-mail equal the stored values and both
					// password fields are empty, so an unchanged form never reaches
					// ModifyUserInfo.
					if (!name.equals(BGOnline.Name) || !e_mail.equals(bg.E_Mail)
							|| !newpasswords.equals("") || (!retype.equals("")))
					{
						// The checks run in a fixed order and stop at the first failure: empty
						// e-mail, then empty name, then the password rules.
						if (e_mail.equals("")) 
						{
							bg.inviteDialog.SetDialog(bg.getString(R.string.Login_Message2), 3);
							bg.inviteDialog.show();
						}
						else if (name.equals("")) 
						{
							bg.inviteDialog.SetDialog(bg.getString(R.string.Login_Message4), 3);
							bg.inviteDialog.show();
						}
						else 
						{
							// Name and e-mail are stored only once the password checks pass, so
							// a refused save leaves them changed for the next one.
							if (newpasswords.equals("") && (!retype.equals("")))
							{
								bg.inviteDialog.SetDialog(bg.getString(R.string.Login_Message3), 3);
								bg.inviteDialog.show();
								SetFocusOnPassws();
							}
							else if (!newpasswords.equals("") && retype.equals(""))
							{
								bg.inviteDialog.SetDialog(bg.getString(R.string.Accout_Message8), 3);
								bg.inviteDialog.show();
								SetFocusOnRetype();
							}
							else if (!newpasswords.equals(retype))
							{
								bg.inviteDialog.SetDialog(bg.getString(R.string.Accout_Message2), 3);
								bg.inviteDialog.show();
								SetFocusOnPassws();
							}
							else if (newpasswords.length() < 4 && !newpasswords.equals(""))
							{
								bg.inviteDialog.SetDialog(bg.getString(R.string.Accout_Message3), 3);
								bg.inviteDialog.show();
								SetFocusOnPassws();
							}
							else
							{
								// The new values are stored before the request, so a later reset
								// through SetFocusOnEmail or setFocusOnUserName shows these new
								// values.
								BGOnline.Name = name;
								bg.E_Mail = e_mail;
								// When only the name or e-mail changed, newpasswords is passed as
								// an empty string.
								bg.ModifyUserInfo(e_mail, name, newpasswords);
							}
						}
					}
				}
			}
		});
	}
	
	public void SetFocusOnEmail()
	{
		// Any unsaved typing in both fields is overwritten with the stored name and e-mail before
		// the e-mail field gets focus.
		Account_UserNameEdit.setText(BGOnline.Name);
		Account_E_MailEdit.setText(bg.E_Mail);
		Account_E_MailEdit.requestFocus();
	}
	
	public void setFocusOnUserName() {
		Account_UserNameEdit.setText(BGOnline.Name);
		Account_E_MailEdit.setText(bg.E_Mail);
		Account_UserNameEdit.requestFocus();
	}
	/**
	 * This only moves focus; the password fields keep what was typed.
	 */
	public void SetFocusOnPassws()
	{
		Account_PassWordsEdit.requestFocus();
	}
	private void SetFocusOnRetype()
	{
		Account_RetypeEdit.requestFocus();
	}
	
	/**
	 * This must be the last call on the object, because the focus methods use view fields that are
	 * nulled here. Setting each callback to null first detaches the drawable from its view before
	 * the reference is dropped.
	 */
	public void Dispose_Account()
	{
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
		item2.setCallback(null);
		item3.setCallback(null);
		item_head = null;
		item_head2 = null;
		item_edit_start = null;
		item_edit_end = null;
		item_edit_back = null;
		item2 = null;
		item3 = null;
		
		bg = null;
		e_mail = null;
		name = null;
		newpasswords = null;
		Account_Text 		= null;
		Account_Text_Head 	= null;
		Account_RetypeEdit 	= null;
		Account_PassWordsEdit = null;
		Account_UserNameEdit = null;
		Account_E_MailText 	= null;
		Account_Edit_End 	= null;
		Account_EditBack 	= null;
		Account_logout 		= null;
		Account_PassWordsEdit = null;
		Account_save 		= null;
	}

	private void cancelListen(){
		//**********************************************
		//                    cancel
    	//**********************************************
		Title_Back_Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(bg!=null){
						bg.Media(1);
						// Back leaves without saving and returns the activity to the Settings
						// view, so typed values are dropped.
						bg.SetView(BGOnline.Settings);
				}
			}
		});
	}
}

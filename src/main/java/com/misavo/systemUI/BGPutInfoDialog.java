/*
 * Shows a one-field input dialog whose title decides how the typed text is used to start a game.
 * The constructor keeps the host activity, the title and the game settings string. onCreate
 * inflates the putinfodialog layout, applies backgrounds and the typeface, and wires OK and
 * Cancel. OK closes the dialog, then passes the trimmed entry to the host's GameCreate as a user
 * name when the title equals the localized user-name string, or as an e-mail when it equals the
 * e-mail string. Any other title creates nothing, and Cancel only closes the dialog.
 */
package com.misavo.systemUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;

public class BGPutInfoDialog extends Dialog{
	private BGOnline bg;
	private TextView putinfo_cancel,putinfo_ok,putinfo_text;
	private LinearLayout putinfo_end2;
	private FrameLayout putinfo_back,putinfo_edit_back;
	private ImageView putinfo_end;
	private BGPutInfoDialog putinfo_dialog;//for dialog cancel
	private EditText putinfo_edit;
	private String titleString,game_Settings;
	private String UserName,E_Mail;
	
	public BGPutInfoDialog(Context context,int theme,String titleString,String game_Settings){
		super(context, theme);
		// The context has to be the BGOnline activity; any other context makes this cast throw
		// ClassCastException.
		bg = (BGOnline)context;
		this.titleString = titleString;
		this.game_Settings = game_Settings;//set variable
		// Lets the anonymous click listeners below cancel this dialog.
		putinfo_dialog = this;//set pointer to this dialog.
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.putinfodialog);//set resource to view
		
		//initialize object from ui
		putinfo_text = (TextView)findViewById(R.id.putinfo_text);
		putinfo_back = (FrameLayout)findViewById(R.id.putinfo_back);
		putinfo_edit_back = (FrameLayout)findViewById(R.id.putinfo_edit_back);
		putinfo_end = (ImageView)findViewById(R.id.putinfo_end);
		putinfo_end2 = (LinearLayout)findViewById(R.id.putinfo_end2);
		putinfo_ok = (TextView)findViewById(R.id.putinfo_button_ok);
		putinfo_cancel = (TextView)findViewById(R.id.putinfo_button_cancel);
		putinfo_edit = (EditText)findViewById(R.id.putinfo_edit);
		
		//set background of object
		putinfo_edit_back.setBackgroundDrawable(bg.getdrawable("/logout_delete_back.png"));
		putinfo_back.setBackgroundDrawable(bg.getdrawable("/info_dialog2.png"));
		putinfo_end.setBackgroundDrawable(bg.getdrawable("/info_dialog_end.png"));
		putinfo_end2.setBackgroundDrawable(bg.getdrawable("/info_dialog_end2.png"));
		putinfo_ok.setBackgroundDrawable(bg.getButtonDrawable("/info_button.png", "/info_button_press.png"));
		putinfo_cancel.setBackgroundDrawable(bg.getButtonDrawable("/info_button.png", "/info_button_press.png"));
		
		//get string from variable
		UserName = bg.getString(R.string.UserName);
		E_Mail = bg.getString(R.string.E_Mail);
		//initialize text settings
		putinfo_text.setText(titleString);//set text
		putinfo_text.setTypeface(bg.tf);
		putinfo_cancel.setTypeface(bg.tf);
		putinfo_ok.setTypeface(bg.tf);
		putinfo_edit.setTypeface(bg.tf);
		
		//set onclicklistener
		putinfo_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled before the game is created, so it closes even if
				// GameCreate takes time.
				putinfo_dialog.cancel();
				bg.Media(1);
				//create a game with the entered user name or e-mail, depending on the title
				if (titleString.equals(UserName)){
					// Only one of the first two arguments is filled. For example, with the
					// user-name title and the entry " bob ", "bob" is sent first and the e-mail
					// slot stays empty.
					bg.GameCreate(putinfo_edit.getText().toString().trim(), "", -1, "", game_Settings);
				}else if (titleString.equals(E_Mail)){
					bg.GameCreate("", putinfo_edit.getText().toString().trim(), -1, "", game_Settings);
				}
			}
		});
		putinfo_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				putinfo_dialog.cancel();
				bg.Media(1);
			}
		});
	}
}

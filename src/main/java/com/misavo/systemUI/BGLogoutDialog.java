/*
 * Logout confirmation dialog with a toggle for clearing data; its images come from files that the
 * host BGOnline loads by path. The toggle starts on, and each tap flips clear_data and swaps the
 * checkbox between the sound_on and sound_off images. Yes closes the dialog, plays the click sound
 * and calls Logout with "delete_all" when the toggle is on or "delete_remoute" when it is off. No
 * only closes the dialog and plays the sound. Closing through cancel also detaches the drawables'
 * callbacks and drops the references.
 */
package com.misavo.systemUI;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;

public class BGLogoutDialog extends Dialog implements View.OnClickListener {
	private BGOnline bg;
	private LinearLayout Logout_Delete_Back;
	private FrameLayout Logout_Dialog_Back;
	private ImageView Logout_Dialog_End;
	private LinearLayout Logout_Dialog_End2;
	private ImageView Logout_Dialog_CheckBox;
	private TextView Logout_Dialog_Delete_Text;
	private TextView Logout_Dialog_Text;
	private TextView Logout_Dialog_No;
	private TextView Logout_Dialog_Yes;
	private Drawable check_on;
	private Drawable check_off;
	private Drawable dialog_back;
	private Drawable dialog_end;
	private Drawable dialog_end2;
	private Drawable logout_delete_back;
	private Drawable item1;
	private Drawable item2;
	/**
	 * Starts true to match the check_on image set in onCreate; it decides which Logout mode Yes
	 * sends.
	 */
	private boolean clear_data = true;
	/**
	 * The context must be a BGOnline, or the cast throws ClassCastException.
	 */
	public BGLogoutDialog(Context context, int theme) {
		super(context, theme);
		bg = (BGOnline)context;
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.logout_dialog);
        // These names match PNG files that BGLogo writes to its picture folder on first run.
        dialog_back = bg.getdrawable("/info_dialog2.png");
        dialog_end = bg.getdrawable("/info_dialog_end.png");
        dialog_end2 = bg.getdrawable("/info_dialog_end2.png");
        logout_delete_back = bg.getdrawable("/logout_delete_back.png");
        item1 = bg.getButtonDrawable("/info_button.png", "/info_button_press.png");
        item2 = bg.getButtonDrawable("/info_button.png", "/info_button_press.png");
        check_on =bg.getdrawable("/sound_on.png");
        check_off =bg.getdrawable("/sound_off.png");
        Logout_Delete_Back = (LinearLayout)findViewById(R.id.logout_dialog_delete_back);
        Logout_Dialog_Back = (FrameLayout)findViewById(R.id.logout_dialog_back);
        Logout_Dialog_End = (ImageView)findViewById(R.id.logout_dialog_end);
        Logout_Dialog_End2 = (LinearLayout)findViewById(R.id.logout_dialog_end2);
        Logout_Dialog_CheckBox = (ImageView)findViewById(R.id.logout_dialog_check);
        Logout_Dialog_Text = (TextView)findViewById(R.id.logout_dialog_text);
        Logout_Dialog_Delete_Text= (TextView)findViewById(R.id.logout_dialog_delete_text);
        Logout_Dialog_Yes = (TextView)findViewById(R.id.logout_dialog_yes);
        Logout_Dialog_No = (TextView)findViewById(R.id.logout_dialog_no);
        Logout_Dialog_Text.setTypeface(bg.tf);
        Logout_Dialog_Delete_Text.setTypeface(bg.tf);
        Logout_Dialog_Yes.setTypeface(bg.tf);
        Logout_Dialog_No.setTypeface(bg.tf);
        Logout_Delete_Back.setBackgroundDrawable(logout_delete_back);
        Logout_Dialog_Back.setBackgroundDrawable(dialog_back);
        Logout_Dialog_End.setBackgroundDrawable(dialog_end);
        Logout_Dialog_End2.setBackgroundDrawable(dialog_end2);
        Logout_Dialog_Yes.setBackgroundDrawable(item1);
        Logout_Dialog_No.setBackgroundDrawable(item2);
        Logout_Dialog_CheckBox.setBackgroundDrawable(check_on);
        // One listener serves all three views and dispatches by view id in onClick.
        Logout_Dialog_CheckBox.setOnClickListener(this);
        Logout_Dialog_Yes.setOnClickListener(this);
        Logout_Dialog_No.setOnClickListener(this);
	}
	@Override
	public void cancel(){
		super.cancel();
		Dispost();
	}
	/**
	 * Clears each drawable's callback so it no longer refers back to the views, then drops the
	 * fields.
	 */
	private void Dispost(){
		dialog_back.setCallback(null);
		dialog_end.setCallback(null);
		dialog_end = null;
		dialog_end2.setCallback(null);
		dialog_end2 = null;
		check_on.setCallback(null);
		check_off.setCallback(null);
		item1.setCallback(null);
		item2.setCallback(null);
		dialog_back = null;
		check_on = null;
		check_off = null;
		item1 = null;
		item2 = null;
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.logout_dialog_check){
            clear_data = !clear_data;
            bg.Media(1);
            if(clear_data)
            	Logout_Dialog_CheckBox.setBackgroundDrawable(check_on);
            else
            	Logout_Dialog_CheckBox.setBackgroundDrawable(check_off);
        }
        else if(v.getId() == R.id.logout_dialog_yes){
            // The dialog is cancelled before Logout runs, so its drawables are released first.
            cancel();
            bg.Media(1);
            if(clear_data)
	            bg.Logout("delete_all");
            else
                bg.Logout("delete_remoute");
        }
        else if(v.getId() == R.id.logout_dialog_no){
        	cancel();
			bg.Media(1);
        }
	}

}

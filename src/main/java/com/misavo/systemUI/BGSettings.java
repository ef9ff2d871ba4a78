/*
 * Builds the settings screen inside the host activity. The constructor swaps in the settings
 * layout, sets the view status to Settings, decodes the sound-on and sound-off bitmaps from
 * BGSet.filePath, shows whichever matches bg.SoundEffect, applies drawables and the typeface, and
 * fades the content in. onClick opens the account settings view, returns to the Main view, or
 * toggles sound effects through bg.saveSound and swaps the icon. BGSettings_Dispose clears
 * drawable callbacks and recycles both bitmaps; afterwards bg is null and onClick does nothing.
 */
package com.misavo.systemUI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class BGSettings implements View.OnClickListener {
	private BGOnline bg;
	private TextView Settings_Account,Settings_Sounds,Settings_Text,Title_Back_Button;
	private ImageView Settings_Start,Settings_End,Settings_SoundImage;
	private LinearLayout Settings_Sounds_Edit_Back,Title_Back_Rect,Settings_Animation_Back;
	private FrameLayout Title_Back,Settings_Sounds_Back,Settings_Text_Head;

	
	/**
	 * Both bitmaps are kept for the life of the screen so the toggle can swap icons without
	 * decoding again. BGSettings_Dispose recycles them.
	 */
	private Bitmap Soundon,Soundoff;
	private Drawable game_title_start,back_button;
	private Drawable item_head,item_head2,item,sound_item;
	private Drawable item_edit_start,item_edit_end,item_edit_back;
	private Drawable game_title_start_rect;
	public BGSettings(BGOnline bgonline){
		bg = bgonline;
		// The layout must be set before any findViewById below, since the lookups search it.
		bg.setContentView(R.layout.settings);//linkage
		bg.NowViewStatus = BGOnline.Settings;
		
		//getting object from xml
		Settings_Animation_Back = (LinearLayout)bg.findViewById(R.id.Settings_Animation_Back);
		Settings_Sounds = (TextView)bg.findViewById(R.id.Settings_Sounds);
		Settings_Sounds_Edit_Back = (LinearLayout)bg.findViewById(R.id.Settings_Sounds_Edit_Back);
		Settings_Sounds_Back = (FrameLayout)bg.findViewById(R.id.Settings_Sounds_Back);
		Settings_Account = (TextView)bg.findViewById(R.id.Settings_Account);
		Settings_End = (ImageView)bg.findViewById(R.id.Settings_End);
		Settings_Start = (ImageView)bg.findViewById(R.id.Settings_Item_Start);
		Settings_SoundImage = (ImageView)bg.findViewById(R.id.Settings_SoundsImage);
		Soundon = BitmapFactory.decodeFile(BGSet.filePath+"/sound_on.png");
		Soundoff = BitmapFactory.decodeFile(BGSet.filePath+"/sound_off.png");
		Settings_Text = (TextView)bg.findViewById(R.id.ItemHead_Text);
		Settings_Text_Head = (FrameLayout)bg.findViewById(R.id.ItemHead_Image);
		
		//initialize text
		Settings_Text.setText(R.string.Settings);//text head settings
		Settings_Text.setTypeface(bg.tf);
		Settings_Account.setTypeface(bg.tf);
		Settings_Sounds.setTypeface(bg.tf);
		
		// The starting icon mirrors the host's current sound setting.
		if(bg.SoundEffect == true){
			Settings_SoundImage.setImageBitmap(Soundon);
		}else{
			Settings_SoundImage.setImageBitmap(Soundoff);
		}
		
		//getting resource from drawable
		item_head = bg.getdrawable("/item_head.png");
		item_head2= bg.getdrawable("/item_head2.png");
		item = bg.getButtonDrawable("/item_button.png", "/item_button_press.png");
		sound_item = bg.getdrawable("/sound_item.png");
		item_edit_start = bg.getdrawable("/item_edit_start.png");
		item_edit_end  = bg.getdrawable("/item_edit_end.png");
		item_edit_back = bg.getdrawable("/item_edit_back.png");
		
		//setting resource of object
		Settings_Text.setBackgroundDrawable(item_head2);
		Settings_Text_Head.setBackgroundDrawable(item_head);
		
		
		
		/******************** back button on title ************************/
		//getting object from xml
		Title_Back = (FrameLayout)bg.findViewById(R.id.Title_Back);
		Title_Back_Button = (TextView)bg.findViewById(R.id.Title_Back_Button);
		Title_Back_Rect = (LinearLayout)bg.findViewById(R.id.Title_Back_Rect);
		
		//getting resource of image
		game_title_start = bg.getdrawable("/game_title_start.png");
		game_title_start_rect = bg.getdrawable("/game_title_start_rect.png");
		back_button = bg.getButtonDrawable("/back_button.png", "/back_button_press.png");
		
		//setting resource to object
		Title_Back.setBackgroundDrawable(game_title_start);
		Title_Back_Button.setBackgroundDrawable(back_button);
		Title_Back_Rect.setBackgroundDrawable(game_title_start_rect);
		/******************** end setting back button on title ******************/

		Settings_Account.setBackgroundDrawable(item);
		Settings_Sounds_Back.setBackgroundDrawable(sound_item);
		Settings_End.setBackgroundDrawable(item_edit_end);
		Settings_Start.setBackgroundDrawable(item_edit_start);
		Settings_Sounds_Edit_Back.setBackgroundDrawable(item_edit_back);
		
		// The three clickable views share this listener, and onClick tells them apart by id.
		Settings_Account.setOnClickListener(this);
		Settings_Sounds_Back.setOnClickListener(this);
		Title_Back_Button.setOnClickListener(this);
		//getting animation from resource
		Animation animation = AnimationUtils.loadAnimation(bg, R.anim.fade);
		
		Settings_Animation_Back.startAnimation(animation);

	}
	//dispose all object
	public void BGSettings_Dispose(){
		// Nulling bg first is what turns later onClick calls into no-ops. The callbacks are then
		// cleared so the drawables stop referencing their views.
		bg = null;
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
		item.setCallback(null);
		sound_item.setCallback(null);
		
		item_head = null;
		item_head2 = null;
		item_edit_start = null;
		item_edit_end = null;
		item = null;
		sound_item = null;
		
		// Either is null when its file could not be decoded.
		if (Soundon != null)
			Soundon.recycle();
		Soundon = null;
		if (Soundoff != null)
			Soundoff.recycle();
		Soundoff = null;
	}

	@Override
	public void onClick(View v) {
		if(bg != null){
			// Media(1) is called on every tap before the branch by id.
			bg.Media(1);
			if(v.getId()==R.id.Settings_Account){
				bg.SetView(BGOnline.AccountSettings);
			}
			else if(v.getId()==R.id.Title_Back_Button){
				bg.SetView(BGOnline.Main);
			}
			else if(v.getId()==R.id.Settings_Sounds_Back){
				//toggle sound effects
				if(bg.SoundEffect == false){
					// The branch reads the state before the tap. If SoundEffect is false, the on
					// icon is shown and true is saved; otherwise false is saved and the off icon
					// is shown.
					Settings_SoundImage.setImageBitmap(Soundon);
					bg.saveSound(true);
				}else{
					bg.saveSound(false);
					Settings_SoundImage.setImageBitmap(Soundoff);
				}
			}
		}
	}
}

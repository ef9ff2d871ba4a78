/*
 * Builds the screen where the player picks a computer opponent's difficulty. The constructor
 * switches the BGOnline controller's content view to this layout, looks up its views, loads images
 * through the controller, sets them as view backgrounds, registers this object as the click
 * listener and starts a fade animation. Clicks then return to the game creation view, toggle
 * whether the human moves first, or start a computer game with a level constant, the settings
 * string given to the constructor and the current human-first flag. Dispose_Computer_Level
 * detaches drawable callbacks and clears references, so it must run after the constructor.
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

import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;

public class BGComputerLevel implements View.OnClickListener
{
	private BGOnline bg;					//bg controller
	/**
	 * Starts true to match the sound_on image the constructor shows in the checkbox; onClick flips
	 * it and passes the current value to every startComputerGame call.
	 */
	private boolean HumanFirst = true;
	//controls
	private LinearLayout computer_level_layout;		//computer level layout
	private LinearLayout Computer_Level_Easy_Back;
	private LinearLayout Computer_Level_Normal_Back;
	private LinearLayout Computer_Level_Hard_Back;
	private ImageView 	Computer_Level_Easy_Image;
	private ImageView 	Computer_Level_Normal_Image;
	private ImageView 	Computer_Level_Hard_Image;
	private ImageView Computer_Level_Easy_Image_Rect;
	private ImageView 	Computer_Level_Normal_Image_Rect;
	private ImageView 	Computer_Level_Hard_Image_Rect;
	
	private TextView Computer_Level_Easy_Play;					//computer level easy play button
	private TextView Computer_Level_Normal_Play;
	private TextView Computer_Level_Hard_Play;					//computer level hard play button
	
	private TextView Human_First_Text;					//human first text
	private FrameLayout Human_First_Back;				//human first back layout
	
	private ImageView Computer_Level_Start;			//computer level edit box start
	private ImageView Computer_Level_End;				//computer level edit box end
	private ImageView Human_First_CheckBox_On;	//human first checkbox
	
	private TextView Computer_Head_Text;				//computer head text
	private FrameLayout Computer_Head_Image;			//computer head image layout
	/**
	 * These values go straight to startComputerGame and are also the cases of ChangeLevel, so a
	 * change here reaches both places.
	 */
	private final int Computer_Easy = 3;
	private final int Computer_Normal = 5;
	private final int Computer_Hard = 7;
	private int Computer_Level = Computer_Easy;
	
	//drawables
	private Drawable item_head;
	private Drawable item_head2;
	private Drawable item_edit_start;
	private Drawable item_edit_end;
	private Drawable item_edit_back;
	private Drawable sound_item;
	private Drawable item1;
	private Drawable computer_easy;
	private Drawable computer_normal;
	private Drawable computer_hard;
	private Drawable play_easy_button;
	private Drawable play_normal_button;
	private Drawable play_hard_button;
	private Drawable player_image_rect;
	private Drawable sound_on;
	private Drawable sound_off;
	
	private Drawable computer_level_image_back;
	
	/**
	 * Handed unchanged to startComputerGame by each of the three play buttons.
	 */
	private String game_settings = "";
	private FrameLayout Title_Back;
	private TextView Title_Back_Button;
	private LinearLayout Title_Back_Rect;
	private Drawable game_title_start;
	private Drawable game_title_start_rect;
	private Drawable back_button;
	public BGComputerLevel(BGOnline bgonline,String game_settings)
	{
		bg = bgonline;		//controler
		this.game_settings = game_settings;
		// The status is set on the controller before any view exists, so the controller already
		// reports this screen while the layout is being built.
		bg.NowViewStatus = BGOnline.Computer_Level;		//now view type = 12
		// Every findViewById call below searches this layout, so it must be the content view
		// first; otherwise the lookups would find nothing and the later setBackgroundDrawable
		// calls would fail with NullPointerException.
		bg.setContentView(R.layout.computer_level);	//set the top layout to computer level layout
		//set resource to controler
		computer_level_layout = (LinearLayout)bg.findViewById(R.id.computer_level_Layout);
		Computer_Level_Easy_Back = (LinearLayout)bg.findViewById(R.id.Computer_Level_Easy_Back);
		Computer_Level_Normal_Back = (LinearLayout)bg.findViewById(R.id.Computer_Level_Normal_Back);
		Computer_Level_Hard_Back = (LinearLayout)bg.findViewById(R.id.Computer_Level_Hard_Back);
		Computer_Level_Easy_Image = (ImageView)bg.findViewById(R.id.Computer_Level_Easy_Image);
		Computer_Level_Normal_Image = (ImageView)bg.findViewById(R.id.Computer_Level_Normal_Image);
		Computer_Level_Hard_Image = (ImageView)bg.findViewById(R.id.Computer_Level_Hard_Image);
		this.Computer_Level_Easy_Image_Rect=(ImageView)bg.findViewById(R.id.Computer_Level_Easy_Image_Rect);
		Computer_Level_Normal_Image_Rect = (ImageView)bg.findViewById(R.id.Computer_Level_Normal_Image_Rect);
		Computer_Level_Hard_Image_Rect  = (ImageView)bg.findViewById(R.id.Computer_Level_Hard_Image_Rect);
		
		Computer_Level_Easy_Play = (TextView)bg.findViewById(R.id.Computer_Level_Easy_Play);
		Computer_Level_Normal_Play = (TextView)bg.findViewById(R.id.Computer_Level_Normal_Play);
		Computer_Level_Hard_Play = (TextView)bg.findViewById(R.id.Computer_Level_Hard_Play);
		Human_First_Text = (TextView)bg.findViewById(R.id.Computer_Level_HumanFirst);
		Human_First_Back = (FrameLayout)bg.findViewById(R.id.Computer_Level_HumanFirst_Back);
		Computer_Level_Start = (ImageView)bg.findViewById(R.id.Computer_level_Start);
		Computer_Level_End = (ImageView)bg.findViewById(R.id.Computer_Level_End);
		Human_First_CheckBox_On = (ImageView)bg.findViewById(R.id.Computer_Level_HumaFirst_CheckBox_On);
    	Computer_Head_Text = (TextView)bg.findViewById(R.id.ItemHead_Text);	
		Computer_Head_Image = (FrameLayout)bg.findViewById(R.id.ItemHead_Image);	
		
		//drawables
		item_head = bg.getdrawable("/item_head.png");
		item_head2 = bg.getdrawable("/item_head2.png");
		item_edit_start = bg.getdrawable("/item_edit_start.png");
		item_edit_end = bg.getdrawable("/item_edit_end.png");
		item_edit_back = bg.getdrawable("/item_edit_back.png");
		sound_item = bg.getdrawable("/sound_item.png");
		// The field named item1 holds the item3 image; it becomes the background of all three
		// level rows.
		item1 = bg.getdrawable("/item3.png");
		computer_easy = bg.getdrawable("/photo_3/1.png");
		computer_normal = bg.getdrawable("/photo_3/2.png");
		computer_hard = bg.getdrawable("/photo_3/3.png");
		// The three play buttons each get their own getButtonDrawable call built from the same two
		// images, while item1 and player_image_rect are each one object set on three views.
		play_easy_button = bg.getButtonDrawable("/rematch.png", "/rematch_press.png");
		play_normal_button = bg.getButtonDrawable("/rematch.png", "/rematch_press.png");
		play_hard_button = bg.getButtonDrawable("/rematch.png", "/rematch_press.png");
		player_image_rect = bg.getdrawable("/player_image_rect.png");
		sound_on=bg.getdrawable("/sound_on.png");
		sound_off=bg.getdrawable("/sound_off.png");
		computer_level_image_back = bg.getdrawable("/computer_image_back.png");
		
		//set controls' drawable
		Computer_Level_End.setBackgroundDrawable(item_edit_end);
		Computer_Level_Start.setBackgroundDrawable(item_edit_start);
		Computer_Head_Text.setBackgroundDrawable(item_head2);	
		Computer_Head_Image.setBackgroundDrawable(item_head);	
		Human_First_Back.setBackgroundDrawable(sound_item);
		Computer_Level_Easy_Image.setBackgroundDrawable(computer_easy);
		Computer_Level_Normal_Image.setBackgroundDrawable(computer_normal);
		Computer_Level_Hard_Image.setBackgroundDrawable(computer_hard);
		Computer_Level_Easy_Back.setBackgroundDrawable(item1);
		Computer_Level_Normal_Back.setBackgroundDrawable(item1);
		Computer_Level_Hard_Back.setBackgroundDrawable(item1);
		Computer_Level_Easy_Play.setBackgroundDrawable(play_easy_button);
		Computer_Level_Normal_Play.setBackgroundDrawable(play_normal_button);
		Computer_Level_Hard_Play.setBackgroundDrawable(play_hard_button);

		// The same player_image_rect object frames all three opponent pictures.
		Computer_Level_Easy_Image_Rect.setBackgroundDrawable(player_image_rect);
		Computer_Level_Normal_Image_Rect.setBackgroundDrawable(player_image_rect);
		Computer_Level_Hard_Image_Rect.setBackgroundDrawable(player_image_rect);
		//set controls' text---------------
		Human_First_CheckBox_On.setBackgroundDrawable(sound_on);
		Computer_Head_Text.setText(bg.getString(R.string.computer_select));
		Computer_Head_Text.setTypeface(bg.tf);
		Human_First_Text.setTypeface(bg.tf);
		Computer_Level_Easy_Play.setTypeface(bg.tf);
		Computer_Level_Normal_Play.setTypeface(bg.tf);
		Computer_Level_Hard_Play.setTypeface(bg.tf);
		
		Title_Back=  (FrameLayout)bg.findViewById(R.id.Title_Back);
		Title_Back_Button=  (TextView)bg.findViewById(R.id.Title_Back_Button);
		Title_Back_Rect=  (LinearLayout)bg.findViewById(R.id.Title_Back_Rect);
		game_title_start = bg.getdrawable("/game_title_start.png");
		game_title_start_rect = bg.getdrawable("/game_title_start_rect.png");
		back_button=bg.getButtonDrawable("/back_button.png","/back_button_press.png");
		Title_Back.setBackgroundDrawable(game_title_start);
		Title_Back_Button.setBackgroundDrawable(back_button);
		Title_Back_Rect.setBackgroundDrawable(game_title_start_rect);
		
		//set controls' listener---------------
		Title_Back_Button.setOnClickListener(this);
		Human_First_Back.setOnClickListener(this);
		Computer_Level_Easy_Play.setOnClickListener(this);
		Computer_Level_Normal_Play.setOnClickListener(this);
		Computer_Level_Hard_Play.setOnClickListener(this);
		
		// Sets Computer_Level to the easy value; the switch in ChangeLevel has no action in any
		// case.
		ChangeLevel(Computer_Easy);			//set computer level to easy
		
		//animation
		Animation animation = AnimationUtils.loadAnimation(bg,R.anim.fade);
		computer_level_layout.startAnimation(animation);
	}
	

	@Override
	public void onClick(View v)
	{
		if(bg != null) {
			// Media(1) runs for every click before the view id is checked, including clicks on the
			// human-first toggle.
			bg.Media(1);
			// Views are told apart by id because one listener serves all five clickable views.
			if(v.getId()==R.id.Title_Back_Button)
				bg.SetView(BGOnline.CreateGame);
			else if(v.getId()==R.id.Computer_Level_Easy_Play)			//start new game
				bg.startComputerGame(Computer_Easy,game_settings,HumanFirst);
			else if(v.getId()==R.id.Computer_Level_Normal_Play)		//start new game
				bg.startComputerGame(Computer_Normal,game_settings,HumanFirst);	
			else if(v.getId()==R.id.Computer_Level_Hard_Play)	//start new game
				bg.startComputerGame(Computer_Hard,game_settings,HumanFirst);	

			else if(v.getId() == R.id.Computer_Level_HumanFirst_Back)		//change human first or no
			{
				// Each click inverts the flag and the image follows it: starting from true, one
				// click gives false and sound_off, and a second click restores true and sound_on.
				HumanFirst = !HumanFirst;
				if(HumanFirst){
					Human_First_CheckBox_On.setBackgroundDrawable(sound_on);
				}
				else {
					Human_First_CheckBox_On.setBackgroundDrawable(sound_off);
				}
				
			}
		}
	}

	//change level
	private void ChangeLevel(final int level)
	{
		Computer_Level = level;
		// A value other than the three constants matches no case and falls through the switch
		// without any effect.
		switch(Computer_Level)
		{
		case Computer_Easy:
			break;
		case Computer_Normal:
			break;
		case Computer_Hard:
			break;
		}
	}
	
	//dispose this view
	public void Dispose_Computer_Level()
	{
		// setBackgroundDrawable registers the view as the drawable's callback, so clearing it
		// unhooks the drawable from the view before the reference is dropped.
		game_title_start.setCallback(null);
		game_title_start = null;
		game_title_start_rect.setCallback(null);
		game_title_start_rect = null;
		back_button.setCallback(null);
		back_button = null;
		
		// Once bg is null, the guard at the top of onClick turns any later click into a no-op
		// instead of a call on a cleared controller.
		bg = null;
		computer_level_layout = null;
		Human_First_Text = null;
		Computer_Head_Text = null;
		Human_First_CheckBox_On = null;
		Computer_Level_End = null;
		Computer_Level_Start = null;
		Computer_Head_Image = null;
		Human_First_Back = null;
		Computer_Level_Easy_Image = null;
		Computer_Level_Normal_Image = null;
		Computer_Level_Hard_Image = null;
		// game_settings is cleared, so a play click would no longer have the settings string; the
		// null bg above keeps onClick from reaching startComputerGame.
		game_settings = null;
		// The remaining drawables are unhooked here and their fields cleared in the block at the
		// end of this method.
		item_head.setCallback(null);
		item_head2.setCallback(null);
		item_edit_start.setCallback(null);
		item_edit_end.setCallback(null);
		item_edit_back.setCallback(null);
		sound_item.setCallback(null);
		item1.setCallback(null);
		computer_easy.setCallback(null);
		computer_normal.setCallback(null);
		computer_hard.setCallback(null);
		
		// A single setCallback(null) covers all three rect views because they share this one
		// drawable object.
		player_image_rect.setCallback(null);
		player_image_rect = null;
		play_easy_button.setCallback(null);
		play_normal_button.setCallback(null);
		play_normal_button = null;
		play_hard_button.setCallback(null);
		play_hard_button = null;
		computer_level_image_back.setCallback(null);
		sound_on.setCallback(null);
		sound_off.setCallback(null);
		// Clearing these fields after their callbacks are removed drops this object's last
		// references to the loaded images.
		item_head = null;
		item_head2 = null;
		item_edit_start = null;
		item_edit_end = null;
		item_edit_back = null;
		item1 = null;
		sound_item = null;
		computer_easy = null;
		computer_normal = null;
		computer_hard = null;
		play_easy_button = null;
		sound_on = null;
		sound_off = null;
	}
}

/*
 * Holds the state and views for an in-game board screen: it loads the button and title drawables,
 * builds a reusable chat toast, and exposes refresh methods that post their UI changes through
 * bg.handler. The constructor registers the instance with Utility.model when one exists, and
 * BGBoardLayout_Dispost undoes that, cancels the toast, detaches drawable callbacks and drops
 * references. Most view fields used by the refresh and animation methods are not assigned in this
 * class, so they must be set before those methods are called. hidButton and showButton swap the
 * end bar and the dialog panels, and Submit_AnimationOver serves as a lock between them.
 */
package com.misavo.systemUI;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misavo.facebook.Utility;
import com.misavo.gameboard.BGGame;
import com.misavo.gameboard.BGSet;
import com.misavo.gameboard.ReceviedPlayerPosition;
import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;

public class BGBoardLayout implements View.OnClickListener
{
	/**
	 * Prefix for a player's picture URL in noteChangePlayerImage, built as this prefix, then the
	 * photo value, then "/picture".
	 */
	public final String GRAPH_BASE_URL = "https://graph.facebook.com/";
	public BGOnline bg;
	public String game_gamename;
	public BGGame game_rule;
	public BGGameVs Game_Vs;
	public BGEnd end;
	public LinearLayout dialogBack;
	public LinearLayout dialogBack2;
	
	public Drawable game_title_clock;
	public Drawable game_title_end;
	public Drawable back_button;
	public Drawable submit_button;
	public Drawable submit_cancel_button;
	public Drawable game_title_start;
	public Drawable game_title_start_rect;
	public Drawable game_title_end_rect;
	public Drawable chat_button;
	public Drawable chat_unpress;
	public Drawable chat_index;
	public Drawable tundo_button; // 申請還原
	public Drawable addundo_button; // 還原
	
	public Drawable end_button; // 結束
	public Drawable end_button_unpress; // 結束
	
	public Drawable rematch_button;
	public Drawable main_item_icon;
	
	
	public int toast_offset_x;
    public int toast_offset_y;
    public Toast toast;
    public TextView chat_toast_text;

    
	public TextView Game_Button_End;
	public TextView Game_Button_Addundo;
	public TextView Game_Button_Back;
	public TextView Game_Button_Tundo;
	public TextView Game_Button_Chat;
	
	public FrameLayout Game_Button_End_Unpress;
	public TextView Game_Chat_Index;
	
	
	public TextView bt1;
	public TextView bt2;
	
	/**
	 * Lock shared by hidButton and showButton. It is false while a swap runs, so a second call
	 * during the animation is ignored. Only the end listener of the second, slide-in animation
	 * sets it back to true.
	 */
	public boolean Submit_AnimationOver=true;
		

	
	/**
	 * Order matters: NowViewStatus and onPreloadClick run on bgonline before any drawable is
	 * loaded. game_title_start_rect must also be loaded before toast_offset_y reads its intrinsic
	 * height.
	 */
	public BGBoardLayout(BGOnline bgonline, BGGame game, int game_type, String gamename)
	{
		bg = bgonline;
		game_rule = game;
		game_gamename = gamename;
		bgonline.NowViewStatus = BGOnline.Game;
		bgonline.onPreloadClick(null);
		
		// Registration with the model is skipped when Utility.model is null.
		if(Utility.model != null)
		{
			Utility.model.setBoardLayout(this);
		}
		
		game_title_clock	 	= bg.getdrawable("/game_title_clock.png");
		game_title_end	 		= bg.getdrawable("/game_title_end.png");
		addundo_button 			= bg.getButtonDrawable("/addundo_button.png", "/addundo_button_press.png");
		back_button	 			= bg.getButtonDrawable("/back_button.png", "/back_button_press.png");
		chat_button 			= bg.getButtonDrawable("/chat_button.png", "/chat_button_press.png"); // 聊天
		chat_unpress = bg.getdrawable("/chat_button_unpress.png");
		end_button 				= bg.getButtonDrawable("/end_button.png", "/end_button_press.png"); // 結束
		end_button_unpress = bg.getdrawable("/end_button_unpress.png"); 
		tundo_button 			= bg.getButtonDrawable("/tundo_button.png", "/tundo_button_press.png"); // 申請還原
		game_title_start		= bg.getdrawable("/game_title_start.png");
		chat_index 				= bg.getdrawable("/chat_index.png");
		game_title_end_rect = bg.getdrawable("/game_title_end_rect.png"); // 結束
		game_title_start_rect = bg.getdrawable("/game_title_start_rect.png");
		submit_button 			= bg.getButtonDrawable("/submit_button.png", "/submit_button_press.png");
		submit_cancel_button = bg.getButtonDrawable("/submit_cancel_button.png", "/submit_cancel_button_press.png");
		
		
		rematch_button = bgonline.getButtonDrawable("/rematch_button.png", "/rematch_button_press.png");
		
		
		// The cast truncates. With BGSet.scalesize 1.5 the toast sits 120 px from the left, and
		// with 1.33 it sits 106 px from the left.
		toast_offset_x = (int) (80 * BGSet.scalesize);
        // Places the toast just below the title strip: a 60 px tall drawable gives a top offset of
        // 102 px.
        toast_offset_y = game_title_start_rect.getIntrinsicHeight()+42;
        
        LayoutInflater inflater = bgonline.getLayoutInflater();
        // Inflated with a null parent because the view goes to the Toast and is not attached to a
        // layout. Only chat_toast_text is kept, so showChatToast and RefreshChat reuse this one
        // toast and change only its text.
        View toast_layout = inflater.inflate(R.layout.chat_toast, null);
        
        chat_toast_text = (TextView) toast_layout.findViewById(R.id.chat_toast_text);
    	chat_toast_text.setTypeface(bgonline.tf);
        toast = new Toast(bgonline.getApplicationContext());
        // Because of the TOP | LEFT gravity, both offsets are measured from the top-left corner.
        toast.setGravity(Gravity.TOP | Gravity.LEFT, toast_offset_x, toast_offset_y);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toast_layout);
	}
	
	/**
	 * Unlike RefreshChat, it does not post to bg.handler, so it must be called on a thread that
	 * may touch the text view.
	 */
	public void showChatToast(String msg)
	{
		chat_toast_text.setText(msg);
		toast.show();
	}
	
	/**
	 * These bodies are empty, so calling them on this class has no effect.
	 */
	public void RefreshCanvas(){};
	public void ChangSign(String s){};
	public void setConnectfourRecevied(final ReceviedPlayerPosition re) {}
	
	/**
	 * Posts the photo refresh through bg.handler. Player 1 uses bg's My_Photo fields and player 2
	 * uses game_rule's Player2 fields, and each lookup is given a picture URL built from
	 * GRAPH_BASE_URL.
	 */
	public void noteChangePlayerImage()
	{
		bg.handler.post(new Runnable() {
			
			@Override
			public void run() 
			{
				// Disposal clears game_rule and Game_Vs before a posted refresh may run.
				if (game_rule == null)
					return;
				Bitmap player1_photo = Utility.model.getLocationImage(bg.My_Photo_Type, bg.My_Photo_Value, GRAPH_BASE_URL + bg.My_Photo_Value + "/picture");
				Bitmap player2_photo = Utility.model.getLocationImage(game_rule.Player2_Photo_Type, game_rule.Player2_Photo_Value, GRAPH_BASE_URL + game_rule.Player2_Photo_Value + "/picture");
						

				// Both photos are set together, then postInvalidate requests a redraw of Game_Vs.
				Game_Vs.SetPlayerPhoto(player1_photo, player2_photo);
				Game_Vs.postInvalidate();
			}
		});
		
		
	}
	
	/**
	 * Teardown order matters. The model link is removed first, and the toast is cancelled so it
	 * cannot appear after the screen is gone. Callbacks are cleared on each drawable before its
	 * reference is dropped, and Game_Vs is disposed before it is nulled. Afterwards game_rule is
	 * null, which the posted runnables check. Call it at most once and only while Utility.model is
	 * set, because the drawables and Game_Vs are used without null checks.
	 */
	public void BGBoardLayout_Dispost()
	{
		Utility.model.RemoveBoardLayout();
		end = null;
		if(toast != null)
		{
			toast.cancel();
		}
	
		// setCallback(null) detaches each drawable from the view it was bound to, so the view is
		// not kept reachable through the drawable.
		rematch_button.setCallback(null);
		
		game_title_clock.setCallback(null);
		game_title_end.setCallback(null);
		
		addundo_button.setCallback(null);
		back_button.setCallback(null);
		chat_button.setCallback(null);
		chat_index.setCallback(null);
		chat_unpress.setCallback(null);
		end_button.setCallback(null);
		end_button_unpress.setCallback(null);
		tundo_button.setCallback(null);
		
		
		game_title_start.setCallback(null);
		game_title_end_rect.setCallback(null);
		game_title_start_rect.setCallback(null);
		submit_button.setCallback(null);
		submit_cancel_button.setCallback(null);
		rematch_button = null;
		
		Game_Vs.Dispose();
		Game_Vs = null;
		main_item_icon = null;
		
		game_title_clock = null;
		game_title_end = null;
		addundo_button = null;
		back_button = null;
		chat_button = null;
		chat_unpress = null;
		chat_index = null;
		end_button = null;
		end_button_unpress = null;
		tundo_button = null;
		
		game_title_start = null;
		game_title_end_rect = null;
		game_title_start_rect = null;
		submit_button = null;
		submit_cancel_button = null;
		rematch_button = null;
		
		game_rule = null;
		Game_HeadLayout = null;
		Game_BackLayout = null;
		Game_EndLayout = null;
		Game_Button_Back = null;
		Game_Button_Chat = null;
		Game_Button_Tundo = null;
		Game_Button_Addundo = null;
		Game_Button_End = null;
		Game_Chat_Index = null;

		
	
	}
	
	/**
	 * Despite its name, it only shows, hides or restyles Game_Button_End, posted through
	 * bg.handler. For GameType 2 while GameStatus is not 1, the button shows only on player 1's
	 * turn after the first step; Step 0 hides it. When GameStatus is 1, the button is shown and
	 * its background becomes rematch_button. In any other state it is shown. Once game_rule is
	 * null, the method does nothing.
	 */
	public void RefreshPlayerNameColor(final boolean player1_turn)
	{
		bg.handler.post(new Runnable(){
			
			public void run(){
				
				if(game_rule!=null)
				{
					if(game_rule.GameType == 2 && game_rule.GameStatus!=1)
					{
						if(player1_turn && game_rule.Step!=0)
						{
							
							Game_Button_End.setVisibility(View.VISIBLE);
							
						}
						else
						{
							Game_Button_End.setVisibility(View.GONE);

						}
					}
					else if(game_rule.GameStatus == 1)
					{
						// isShown also checks ancestors, so VISIBLE is set whenever the button or
						// any parent is hidden.
						if(!Game_Button_End.isShown())
							Game_Button_End.setVisibility(View.VISIBLE);
						
						Game_Button_End.setBackgroundDrawable(rematch_button);



					}
					else
					{
						Game_Button_End.setVisibility(View.VISIBLE);

					}
				}
			}
		});
		

	}
	
	/**
	 * When game_rule.Unread_Chat is nonzero, the badge shows the count, and if s is not null the
	 * chat toast pops up with s. A null s updates only the badge. Counts of 100 or more read 99+,
	 * so 7 shows 7 and 150 shows 99+. A zero count hides the badge.
	 */
	public void RefreshChat(final String s)
	{
		bg.handler.post(new Runnable()
		{
			public void run()
			{
				if (game_rule != null)
				{
					if (game_rule.Unread_Chat != 0)
					{
						
						
						if(s!=null)
						{
							chat_toast_text.setText(s);
		                    toast.show();
						}
						
						String count="";
						if (game_rule.Unread_Chat < 100)
							count=""+game_rule.Unread_Chat;
						else
							count="99+";
	                    	
						Game_Chat_Index.setText(count);
						Game_Chat_Index.setVisibility(View.VISIBLE);
					}
					else
					{
						Game_Chat_Index.setVisibility(View.GONE);
					}
				}
			}
		});

	}



	/**
	 * Slides Game_EndLayout and its rect out, and their end listener hides them, shows dialogBack
	 * and dialogBack2 and slides those in. Submit_AnimationOver is released only when that second
	 * animation ends. Calls made while a swap runs, or before Game_EndLayout is set, do nothing.
	 */
	public void hidButton() {
			
			if (Game_EndLayout != null && Submit_AnimationOver) {
				Submit_AnimationOver = false;
				// 設置動畫
				Animation myAnimation = AnimationUtils.loadAnimation(bg, R.anim.slide_bottom_out);
				
			    
			    // 加上動畫監聽器，監聽動畫的行為。
				myAnimation.setAnimationListener(new Animation.AnimationListener() {                      
			        public void onAnimationEnd(Animation animation) {
			        	
			        	Game_EndLayout.setVisibility(View.GONE);
			    		Game_EndLayout_Rect.setVisibility(View.GONE);
			    		dialogBack.setVisibility(View.VISIBLE);
			    		dialogBack2.setVisibility(View.VISIBLE);


						// 設置動畫
						Animation myAnimation2 = AnimationUtils.loadAnimation(bg, R.anim.slide_bottom_in);
					    
					    // 加上動畫監聽器，監聽動畫的行為。
						myAnimation2.setAnimationListener(new Animation.AnimationListener() {                      
					        public void onAnimationEnd(Animation animation) {
					        	Submit_AnimationOver = true;
					        }
		
					        public void onAnimationRepeat(Animation animation) {}
					       
					        public void onAnimationStart(Animation animation) {}
					    });
						dialogBack.startAnimation(myAnimation2);
			    		dialogBack2.startAnimation(myAnimation2);
			    	
			        }
			        public void onAnimationRepeat(Animation animation) {}
			       
			        public void onAnimationStart(Animation animation) {}
			    });
				
				// 啟動動畫
				Game_EndLayout.startAnimation(myAnimation);
				Game_EndLayout_Rect.startAnimation(myAnimation);

				
				
			}
		}
	
	
	/**
	 * Returns to the end bar only when bt2 is clickable and a submit is pending in CanSub. CanSub
	 * is cleared before showButton runs, so a repeated cancel does nothing.
	 */
	public void onTouchCancelSubmit()
	{
		if(bt2.isClickable() && game_rule.CanSub)
		{
			
			if(game_rule!=null)
				game_rule.CanSub = false;
			
			showButton();
		}
	}
	
	/**
	 * Works as the mirror of hidButton: dialogBack and dialogBack2 slide out, then their end
	 * listener shows Game_EndLayout and its rect, hides the dialogs and slides the end bar in. The
	 * lock is released when that finishes. The call is ignored while another swap runs or before
	 * dialogBack is set.
	 */
	public void showButton()
	{
			
		if (dialogBack != null && Submit_AnimationOver) {
			Submit_AnimationOver = false;
			// 設置動畫
			Animation myAnimation = AnimationUtils.loadAnimation(bg, R.anim.slide_bottom_out);
		    
		    // 加上動畫監聽器，監聽動畫的行為。
			myAnimation.setAnimationListener(new Animation.AnimationListener() {                      
		        public void onAnimationEnd(Animation animation) {
		        	Game_EndLayout.setVisibility(View.VISIBLE);
		    		Game_EndLayout_Rect.setVisibility(View.VISIBLE);
		    		dialogBack.setVisibility(View.GONE);
		    		dialogBack2.setVisibility(View.GONE);

					// 設置動畫
					Animation myAnimation2 = AnimationUtils.loadAnimation(bg, R.anim.slide_bottom_in);
				    
				    // 加上動畫監聽器，監聽動畫的行為。
					myAnimation2.setAnimationListener(new Animation.AnimationListener() {                      
				        public void onAnimationEnd(Animation animation) {
				        	Submit_AnimationOver = true;
				        }
	
				        public void onAnimationRepeat(Animation animation) {}
				       
				        public void onAnimationStart(Animation animation) {}
				    });
					Game_EndLayout.startAnimation(myAnimation2);
		    		Game_EndLayout_Rect.startAnimation(myAnimation2);
		    	
		        }
		        public void onAnimationRepeat(Animation animation) {}
		       
		        public void onAnimationStart(Animation animation) {}
		    });
			
			// 啟動動畫
			dialogBack.startAnimation(myAnimation);
			dialogBack2.startAnimation(myAnimation);
			
		}
	}
	
	/**
	 * Click handling is empty, so a view given this listener does nothing when clicked.
	 */
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * hidButton and showButton need Game_EndLayout and Game_EndLayout_Rect to be set, and disposal
	 * nulls only some of these fields.
	 */
	public TextView Game_HeadLayout;
	public TextView Game_EndLayout;
	public FrameLayout Game_EndLayout_Rect;
	public FrameLayout Game_HeadLayout_Rect;
	public ImageView Game_HeadLayout_Rect2;
	public TextView Game_Titile_Clock;
	public LinearLayout Game_BackLayout;

}

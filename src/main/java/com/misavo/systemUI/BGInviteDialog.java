/*
 * A modal two-button prompt hosted by the BGOnline activity, reused for many questions whose
 * meaning is chosen by an integer style code. A caller first uses one of the SetDialog overloads
 * to store the message, the style and its context (game id, game name, player id or a BGGame),
 * which also relabels or hides the accept button. Each button click cancels the dialog, plays
 * sound 1 through bg.Media and then branches on the stored style to call into the activity. The
 * fields left by the last SetDialog call therefore decide what a click does.
 */
package com.misavo.systemUI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavo.gameboard.BGGame;
import com.misavo.gameboard.BGSet;
import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;
import com.misavo.sql.SQLiteAdapter;

public class BGInviteDialog extends Dialog
{
	/**
	 * Host activity that supplies the font, drawables and every action the buttons trigger.
	 */
	private BGOnline bg;
	
	private TextView Invite;
	private LinearLayout Invite_back;
	private ImageView Dialog_End;
	private LinearLayout Dialog_End2;
	private TextView Invite_Accept;
	private TextView Invite_Cancel;
	/**
	 * Shown message, also read by SetTextGravity and compared by the style 3 close handler.
	 */
	private String InviteString;
	private int game_id;
	private int player_id;
	/**
	 * Selects both the button labels in SetDialog and the branch taken in each click handler.
	 */
	private int style;
	private String game_gamename = "";
	/**
	 * Move strings passed to GameMove and stored as the game's llastStep for draw replies and
	 * resignation.
	 */
	private String accept_draw = "EndGame_accept_draw";
	private String refused_draw = "EndGame_refused_draw";
	private final String resign = "EndGame_resign";
	
	private BGInviteDialog	invitedialog;
	/**
	 * Set only by the BGGame overload of SetDialog; the restart, resign and denied branches read
	 * it.
	 */
	private BGGame			game_rule;
	
	public BGInviteDialog(Context context, int theme)
	{
		super(context, theme);
		
		// The cast throws ClassCastException unless the dialog is created from a BGOnline
		// activity.
		bg = (BGOnline) context;
		invitedialog = this;
		
		setContentView(R.layout.invitedialog);
		// Back and outside touches do nothing, so the prompt closes only through one of its two
		// buttons.
		invitedialog.setCancelable(false);	
		Invite         = (TextView) findViewById(R.id.Invite);
		Invite_back    = (LinearLayout) findViewById(R.id.Invite_back);
		Dialog_End2    = (LinearLayout) findViewById(R.id.info_dialog_end2);
		Dialog_End     = (ImageView) findViewById(R.id.info_dialog_end);
		Invite_Accept  = (TextView) findViewById(R.id.Invite_Accept);
		Invite_Cancel  = (TextView) findViewById(R.id.Invite_Cancel);
		
		Invite.setTypeface(bg.tf);
		Invite_Accept.setTypeface(bg.tf);
		Invite_Cancel.setTypeface(bg.tf);
		
		Invite_back.setBackgroundDrawable(bg.getdrawable("/info_dialog.png"));
		Invite_Accept.setBackgroundDrawable(bg.getButtonDrawable("/info_button.png", "/info_button_press.png"));
		Invite_Cancel.setBackgroundDrawable(bg.getButtonDrawable("/info_button.png", "/info_button_press.png"));
		Dialog_End2.setBackgroundDrawable(bg.getdrawable("/info_dialog_end2.png"));
		Dialog_End.setBackgroundDrawable(bg.getdrawable("/info_dialog_end.png"));
		
		Invite_Accept.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				// The dialog is dismissed before the action, so it is already gone when a branch
				// finishes the activity or switches views.
				invitedialog.cancel();
				bg.Media(1);
				if(style == 0)
				{
					bg.InviteYouReply(game_id , game_gamename , true);
				}
				else if (style == 1)
				{
					if (game_rule != null)
					{
						game_rule.llastStep = accept_draw;
					}
					// Accepting a draw sends the accept_draw move with result "draw".
					bg.GameMove(game_id , game_rule.Step , game_gamename , 
							accept_draw , true , "draw" , "" , false, "");
				}
				else if(style == -1)
				{
					bg.finish();
					
				}
				else if(style == -2)
				{
					// Opens the store page first, then closes the activity.
					Turn_NewUpdate();
					bg.finish();
					
				}
				else if(style == -3)
				{	
		    		bg.mc.GameStart = false;
		    		// The stored player id picks the restart kind: positive recreates an online
		    		// game with that player, -3 or lower starts a computer game, -2 calls
		    		// startGame, and -1 or 0 does nothing.
		    		int player_id = SQLiteAdapter.SelectGameList_PlayerId(game_rule.Game_ID, game_rule.GameName,
		    				game_rule.GameType);
		    		bg.GameName = game_rule.GameName;
		    		
		    		boolean human_first = true;
		    		
		    		// The human moves second when their position is after player 2's, for example
		    		// GamePos 2 against Player2_Pos 1.
		    		if (game_rule.GamePos > game_rule.Player2_Pos)
		    		{
		    			human_first = false;
		    		}
		    		if (player_id > 0)
		    		{	
		    			bg.GameCreate("", "", player_id, "", "");			
		    		}
		    		else if (player_id <= -3)
		    		{
		    			// A Checkers game at computer level 6 is restarted at level 7.
		    			if (bg.GameName.equals(BGSet.Checkers) && game_rule.GameComputer_Level == 6)
	    				{
	    					game_rule.GameComputer_Level = 7;
	    				}
		    			bg.startComputerGame(game_rule.GameComputer_Level, game_rule.Game_Settings, human_first);
		    			
		    		}
		    		else if (player_id == -2)
		    		{
		    			bg.startGame(0, game_rule.Game_Settings);
		    		}
				}
				else if(style == -4)
				{
			    	// Uses the player id stored by the three-argument SetDialog.
			    	bg.LoginWithPlayerId(player_id , "device_login");
				}
				else if(style == -5)
				{
					bg.Logout("delete_all");
				}
				else if(style == -6)
				{
					bg.faceBook.Loginfacebook();
				}
				else if(style == -7)
				{
					// Resign: online games send the move, others submit locally
					if (game_rule.GameType == 2)
					{
						game_rule.llastStep = resign;
						bg.mSpinner.show();
						bg.GameMove(game_rule.Game_ID , game_rule.Step , game_rule.GameName , 
								resign , true , "lose" , "" , false, "win");
					}
					else
					{
						game_rule.llastStep = resign;
						bg.mc.Submit();
					}
				}
				else if (style == -8)
				{
					bg.StartRandomGame();
				}
			}
		});
		Invite_Cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				invitedialog.cancel();
				bg.Media(1);
				if(style == 0)
				{
					bg.InviteYouReply(game_id , game_gamename , false);
				}
				else if(style == 1)
				{
					if (game_rule != null)
					{
						game_rule.llastStep = refused_draw;
					}
					
					// Declining a draw sends refused_draw with the flag false and an empty result.
					bg.GameMove(game_id , game_rule.Step , game_gamename , 
							refused_draw , false , "" , "" , false, "");
				}
				else if(style == 2)
				{
					// Style 2 marks the game status 1 in memory and stores it locally with the end
					// reason "denied".
					game_rule.GameStatus = 1;
					
					String game_end = "denied";
					
					SQLiteAdapter.UpdateGameList_GameStatus(game_rule.Game_ID , 
							game_rule.GameName , 1 , 2 , game_end);
				}
				else if(style == 3)
				{
					// Closing goes to Settings only when the message is exactly the
					// Accout_Message1 string; any other style 3 text just closes.
					if(InviteString.equals(bg.getString(R.string.Accout_Message1)))
					{
						bg.SetView(BGOnline.Settings);
					}
				}
				else if(style == 5)
				{
					bg.ClearGame(false);
					bg.SetView(BGOnline.Welcome);
				}
				else if(style == 6)
				{
					// Shows the main view first, then removes the game that style 6 refers to from
					// it.
					if(bg.NowViewStatus != BGOnline.Main)
					{
						bg.SetView(BGOnline.Main);
					}
					
					bg.main.DeleInvialdIDGame(game_id , 2 ,game_gamename);
				}
				else if(style == -2)
				{
					bg.finish();
				}
				else if(style == 4)
				{
					bg.SetView(BGOnline.Main);
				}
				else if(style == -5)
				{
					bg.Logout("delete_remoute");
				}
				else if(style == -8)
				{
					// Closing a style -8 offer drops the pending random game, so it is not offered
					// again.
					bg.Rand_GameInfo = null;
				}
			}
		});
		
	}
	
	/**
	 * Unlike the two-argument overload, style -2 here gets the generic yes/no labels.
	 */
	public void SetDialog(String invite  , int id , String game_gamename , int style)
	{
		InviteString = invite;
		game_id = id;
		this.game_gamename = game_gamename;
		this.style = style;
		// Styles 2 and above are notices: the accept button is hidden and the other button reads
		// close.
		if(style >= 2)
		{
			Invite_Accept.setVisibility(View.GONE);
			Invite_Cancel.setText(R.string.close);
		}
		else if(style == -7 || style == -3)
		{
			Invite_Accept.setVisibility(View.VISIBLE);
			Invite_Cancel.setText(R.string.no);
			Invite_Accept.setText(R.string.yes);
		}
		else if(style <= -1)
		{
			Invite_Accept.setVisibility(View.VISIBLE);
			Invite_Cancel.setText(R.string.no);
			Invite_Accept.setText(R.string.yes);
		}
		else
		{
			Invite_Cancel.setText(R.string.Refused);
			Invite_Accept.setText(R.string.Accept);
			Invite_Accept.setVisibility(View.VISIBLE);
		}
		Invite.setText(InviteString);
		SetTextGravity();
	}
	
	/**
	 * Fields this overload does not set, such as game_id, game_gamename and player_id, keep the
	 * values from the previous SetDialog call.
	 */
	public void SetDialog(String invite , int style )
	{
		InviteString = invite;
		this.style = style;
		if(style >= 2)
		{
			String close_text = bg.getString(R.string.close);
			Invite_Accept.setVisibility(View.GONE);
			Invite_Cancel.setText(close_text);
		}
		else if (style == -8)
		{
			// Appends the offered opponent's name, so bg.Rand_GameInfo must be set before this
			// style is shown.
			InviteString = InviteString + " " + bg.Rand_GameInfo.getPlayer2Name();
			Invite_Accept.setVisibility(View.VISIBLE);
			Invite_Cancel.setText(R.string.close);
			Invite_Accept.setText(R.string.PlayNow);
		}
		else if(style == -7 || style == -3)
		{
			Invite_Accept.setVisibility(View.VISIBLE);
			Invite_Cancel.setText(R.string.no);
			Invite_Accept.setText(R.string.yes);
		}
		else if(style == -2)
		{
			// Style -2 offers Update, which opens the store, or Exit, which finishes the activity.
			Invite_Accept.setVisibility(View.VISIBLE);
			Invite_Cancel.setText(R.string.Exit);
			Invite_Accept.setText(R.string.Update);
		}
		else if(style <= -1)
		{
			Invite_Accept.setVisibility(View.VISIBLE);
			Invite_Cancel.setText(R.string.cancel);
			Invite_Accept.setText(R.string.ok);
		}
		else
		{
			Invite_Accept.setVisibility(View.VISIBLE);
		}
		
		Invite.setText(InviteString);
		SetTextGravity();
	}
	
	/**
	 * The only overload that sets player_id, which the -4 login branch uses.
	 */
	public void SetDialog(String invite , int type , int player_id)
	{
		this.player_id = player_id;
		InviteString = invite;
		style = type;
		if(type >= 2)
		{
			Invite_Accept.setVisibility(View.GONE);
			Invite_Cancel.setText(R.string.close);
		}
		else if(style == -7 || style == -3)
		{
			Invite_Accept.setVisibility(View.VISIBLE);
			Invite_Cancel.setText(R.string.no);
			Invite_Accept.setText(R.string.yes);
		}
		else if(style <= -1)
		{
			Invite_Accept.setVisibility(View.VISIBLE);
			Invite_Cancel.setText(R.string.cancel);
			Invite_Accept.setText(R.string.ok);
		}
		else
		{
			Invite_Accept.setVisibility(View.VISIBLE);
		}
		Invite.setText(InviteString);
		SetTextGravity();
	}
	
	public void SetDialog(BGGame game , String invite , int style)
	{
		InviteString = invite;
		this.style = style;
		game_rule = game;
		// Copies id and name from the game so handlers that use game_id and game_gamename match
		// game_rule.
		game_id = game_rule.Game_ID;
		game_gamename = game_rule.GameName;
		if(style >= 2)
		{
			Invite_Accept.setVisibility(View.GONE);
			Invite_Cancel.setText(R.string.close);
		}
		else if(style == -7 || style == -3)
		{
			Invite_Accept.setVisibility(View.VISIBLE);
			Invite_Cancel.setText(R.string.no);
			Invite_Accept.setText(R.string.yes);
		}
		else if(style <= -1)
		{
			Invite_Accept.setVisibility(View.VISIBLE);
			Invite_Cancel.setText(R.string.cancel);
			Invite_Accept.setText(R.string.ok);
		}
		else if(style == 1)
		{
			Invite_Accept.setVisibility(View.VISIBLE);
			Invite_Cancel.setText(R.string.cancel);
			Invite_Accept.setText(R.string.Accept);
		}
		else
		{
			Invite_Accept.setVisibility(View.VISIBLE);
		}
		Invite.setText(InviteString);
		SetTextGravity();
	}
	
	public void SetTextGravity()
	{
		// Messages of up to 45 characters are centred; a 60-character message is left-aligned and
		// vertically centred instead.
		if(InviteString.length() <= 45)
		{
			Invite.setGravity(Gravity.CENTER);
		}	
		else
		{
			Invite.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
	}
	
	private void Turn_NewUpdate()
	{	
		// A market: URI for this app's own package, which opens its store listing.
		String fullVerLink = "market://details?id="+bg.getPackageName();

		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setData(Uri.parse(fullVerLink));
		bg.startActivity(install);
	}
	
}

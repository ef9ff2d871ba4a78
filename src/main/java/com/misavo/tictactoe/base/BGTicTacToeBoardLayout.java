/*
 * Builds the tic-tac-toe game screen around one BGGame. It inflates the layout, finds the shared
 * header, footer, button and dialog views, links the board view to the game rule, and shows both
 * players' names and photos in the vs panel. Clicks are ignored until the fade on the back layout
 * ends and sets init_over. The submit and cancel buttons settle a pending move, and ChangSign
 * passes each new cell to the board view and updates the vs panel's current player.
 * BGBoardLayout_Dispost releases the board view after the base class.
 */
package com.misavo.tictactoe.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavo.facebook.Utility;
import com.misavo.gameboard.BGGame;
import com.misavo.gameboard.BGSet;
import com.misavo.gameboard.ReceviedPlayerPosition;
import com.misavo.gamewithpals.BGComputerAsHumanThread;
import com.misavo.gamewithpals.BGOnline;
import com.misavo.sql.SQLiteAdapter;
import com.misavo.systemUI.BGBoardLayout;
import com.misavo.systemUI.BGEnd;
import com.misavo.systemUI.BGGameVs;

/**
 * tictactoe board view
 * 
 * 
 */
public class BGTicTacToeBoardLayout extends BGBoardLayout {
	private BGGameBoardLayoutForTicTacToe tictactoelayout=null;
	/**
	 * Set only when the entrance fade ends; onClick does nothing before that.
	 */
	public boolean init_over;
	private boolean Player2_First;

	public BGTicTacToeBoardLayout(final BGOnline bg, BGGame game, int game_type,String game_gamename) {
		super(bg, game,game_type,game_gamename);
		game_rule = game;
		init_over = false;
		// Mirrors the turn order in NewGame: player 2 goes first unless GamePos is strictly lower,
		// so equal positions also give player 2 the first turn.
		Player2_First = game.Player2_Pos <= game.GamePos;

		// The board image is decoded only for its height. E.g. a 1280 px screen with two 100 px
		// title bars and a 720 px board leaves 360 px for the vs panel, and the bitmap is recycled
		// right after.
		Bitmap connectfour_mask = BitmapFactory.decodeFile(BGSet.filePath+"/tictactoe_board.png");
		BGSet.Game_Vs_Height = BGSet.ScreenHeight - game_title_start.getIntrinsicHeight()
				- game_title_end.getIntrinsicHeight() - connectfour_mask.getHeight();//height left for the vs panel
		connectfour_mask.recycle();

		// Every view lookup below depends on this layout being set first.
		bg.setContentView(R.layout.gamefortictactoe);
		if(tictactoelayout==null)
			tictactoelayout = (BGGameBoardLayoutForTicTacToe) bg.findViewById(R.id.game_tictactoelayout);
		tictactoelayout.SetGameRule(game);
		Game_BackLayout = (LinearLayout) bg.findViewById(R.id.Game_Backlayout);
		Game_EndLayout = (TextView) bg.findViewById(R.id.game_end_layout);
		Game_HeadLayout = (TextView) bg.findViewById(R.id.Game_HeadLayout);
		Game_EndLayout_Rect = (FrameLayout) bg.findViewById(R.id.game_end_layout_rect);
		Game_HeadLayout_Rect = (FrameLayout) bg.findViewById(R.id.Game_HeadLayout_Rect);
		Game_HeadLayout_Rect2 = (ImageView) bg.findViewById(R.id.Game_HeadLayout_Rect2);
		Game_Chat_Index = (TextView) bg.findViewById(R.id.Game_Chat_Index);
		Game_Button_Back = (TextView) bg.findViewById(R.id.Game_Button_Back);
		Game_Button_Chat = (TextView) bg.findViewById(R.id.Game_Button_Chat);
		Game_Button_Tundo = (TextView) bg.findViewById(R.id.Game_Button_Tundo);
		Game_Button_Addundo = (TextView) bg.findViewById(R.id.Game_Button_Addundo);
		Game_Button_End = (TextView) bg.findViewById(R.id.Game_Button_End);
		Game_Button_End_Unpress = (FrameLayout) bg.findViewById(R.id.Game_Button_End_Unpress);
		Game_Titile_Clock = (TextView) bg.findViewById(R.id.Game_Title_Clock);

		Game_Button_Addundo.setTypeface(bg.tf);
		Game_Button_Back.setTypeface(bg.tf);
		Game_Button_Chat.setTypeface(bg.tf);
		Game_Button_Tundo.setTypeface(bg.tf);
		Game_Button_Addundo.setOnClickListener(this);
		Game_Button_Back.setOnClickListener(this);
		Game_Button_Chat.setOnClickListener(this);
		Game_Button_Tundo.setOnClickListener(this);
		Game_Button_End.setOnClickListener(this);

		Game_Titile_Clock.setBackgroundDrawable(game_title_clock);
		Game_EndLayout.setBackgroundDrawable(game_title_end);
		Game_Button_Addundo.setBackgroundDrawable(addundo_button);
		Game_Button_Back.setBackgroundDrawable(back_button);
		// Chat is active only for GameType 2, matching the check in onClick.
		if (this.game_rule.GameType == 2)
			Game_Button_Chat.setBackgroundDrawable(chat_button);
		else
			Game_Button_Chat.setBackgroundDrawable(chat_unpress);
		// A game with GameStatus 1 turns the end button into a rematch button, which onClick
		// serves through the invite dialog.
		if (this.game_rule.GameStatus == 1)
			Game_Button_End.setBackgroundDrawable(rematch_button);
		else
			Game_Button_End.setBackgroundDrawable(end_button);
		Game_Button_End_Unpress.setBackgroundDrawable(end_button_unpress);
		Game_Button_Tundo.setBackgroundDrawable(tundo_button);
		Game_HeadLayout.setBackgroundDrawable(game_title_start);
		Game_HeadLayout_Rect.setBackgroundDrawable(game_title_start_rect);
		Game_HeadLayout_Rect2.setBackgroundDrawable(game_title_start_rect);
		Game_EndLayout_Rect.setBackgroundDrawable(game_title_end_rect);
		Game_Chat_Index.setBackgroundDrawable(chat_index);
		RefreshChat(null);

		dialogBack = (LinearLayout) bg.findViewById(R.id.dialogBack);
		dialogBack2 = (LinearLayout) bg.findViewById(R.id.dialogBack2);
		dialogBack2.setBackgroundDrawable(game_title_end_rect);
		dialogBack.setBackgroundDrawable(game_title_end);

		bt1 = (TextView) bg.findViewById(R.id.dialogButton1);
		bt2 = (TextView) bg.findViewById(R.id.dialogButton2);

		Game_Vs = (BGGameVs) bg.findViewById(R.id.Game_Game_Vs);
		Game_Vs.SetPlayerName(BGOnline.Name, game_rule.Player2Name);
		Game_Vs.SetPlayer1First(!Player2_First);
		Game_Vs.SetCurrentPlayer(!Player2_First ? true : false);

		Bitmap player1_photo = Utility.model.getLocationImage(bg.My_Photo_Type, bg.My_Photo_Value, "https://graph.facebook.com/"
				+ bg.My_Photo_Value + "/picture");
		Bitmap player2_photo = Utility.model.getLocationImage(game_rule.Player2_Photo_Type, game_rule.Player2_Photo_Value, "https://graph.facebook.com/"
				+ game_rule.Player2_Photo_Value + "/picture");

		Game_Vs.SetPlayerPhoto(player1_photo, player2_photo);
		bt1.setBackgroundDrawable(submit_button);
		bt2.setBackgroundDrawable(submit_cancel_button);

		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bg.Media(1);
				// CanSub is cleared before submitting so that a second tap cannot send the move
				// twice. A computer game that is still running hands the turn to a thread instead
				// of submitting to the server.
				if (game_rule.CanSub) {
					game_rule.CanSub = false;
					showButton();
					bg.mSpinner.show();
					if (game_rule.GameComputer && game_rule.GameStatus != 1)
						new Thread(new BGComputerAsHumanThread(game_rule)).start();
					else
						bg.mc.Submit();
				}
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				bg.Media(1);
				// Cancel acts only on a pending submit and clears the flag before telling the
				// controller.
				if (game_rule.CanSub) {
					showButton();
					if (game_rule != null)
						game_rule.CanSub = false;
					bg.mc.SubmitCancel();
				}
			}
		});

		dialogBack.setVisibility(View.GONE);
		dialogBack2.setVisibility(View.GONE);

		Animation animation = AnimationUtils.loadAnimation(bg, R.anim.fade);
		Game_BackLayout.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {

			}

			@Override
			public void onAnimationRepeat(Animation anim) {

			}

			@Override
			public void onAnimationEnd(Animation anim) {
				init_over = true;
			}
		});
		bg.NowViewStatus = BGOnline.Game;
	}

	public void ChangSign(final String last_move) {
		super.ChangSign(last_move);
		// Empty steps and EndGame markers carry no cell, so only real moves reach the board view
		// and the turn indicator.
		if (!last_move.equals("") && !last_move.startsWith("EndGame")) {
			tictactoelayout.ChangeSign(last_move);
			// Runs through bg.handler; the vs panel marks player 1 as current whenever nowIndex is
			// not OnePiece_Index, which is player 2's piece value in the game rule.
			bg.handler.post(new Runnable() {
				@Override
				public void run() {
					if (Player2_First) {
						if (game_rule.nowIndex != BGSet.OnePiece_Index)
							Game_Vs.SetCurrentPlayer(true);
						else
							Game_Vs.SetCurrentPlayer(false);
					} else {
						if (game_rule.nowIndex != BGSet.OnePiece_Index)
							Game_Vs.SetCurrentPlayer(true);
						else
							Game_Vs.SetCurrentPlayer(false);
					}
					Game_Vs.postInvalidate();
				}
			});
		}
	}
	
	@Override
	public void BGBoardLayout_Dispost(){
		super.BGBoardLayout_Dispost();		
		// The board view is disposed and dropped after the base class releases its own parts.
		tictactoelayout.BoardLayout_Dispose();
		tictactoelayout = null;
	}

	public void RefreshCanvas() {// refresh board canvas
		tictactoelayout.postInvalidate();
	}
	
	public void setConnectfourRecevied(ReceviedPlayerPosition re) {
		tictactoelayout.setHumanRecevied(re);
	}
	
	@Override
	public void onClick(View v) {
		// Every button is ignored until the fade has ended.
		if (init_over) {
			bg.Media(1);
			if (v.getId() == R.id.Game_Button_Addundo)
				game_rule.Addundo();
			else if (v.getId() == R.id.Game_Button_Tundo)
				game_rule.undo();
			else if (v.getId() == R.id.Game_Button_Back) {
				bg.SetView(BGOnline.Main);
				bg.mc.leaveGame();
				bg=null;
			} else if (v.getId() == R.id.Game_Button_Chat) {
				if (game_rule.GameType == 2) {
					bg.SetView(BGOnline.Chatting, game_rule.Game_ID, game_rule.GameName,
							game_rule.GameType);
					// Opening chat marks every message as read, both in memory and in the local
					// database, before the unread badge is redrawn.
					game_rule.Unread_Chat = 0;
					SQLiteAdapter.UpdateGameList_Unread_Char(game_rule.Game_ID,
							game_rule.GameName, game_rule.GameType,
							game_rule.Unread_Chat);
					RefreshChat(null);
				}
			} else if (v.getId() == R.id.Game_Button_End) {
				// An unfinished game opens the end dialog only on a human turn with no undo in
				// progress, no pending submit and at least one step played, and any dialog already
				// open is cancelled first. A finished game offers a rematch instead, unless a
				// submit is pending.
				if (game_rule.GameStatus != 1) {
					if (bg.mc.board.currentPlayer.isHuman && !game_rule.Undoing
							&& !game_rule.CanSub && game_rule.Step != 0) {
						game_rule.moving = true;
						if (end != null && end.isShowing()) {
							end.cancel();
						}
						end = null;
						end = new BGEnd(bg, R.style.MyDialog, game_rule);
						end.show();
					}
				} else {
					if (!game_rule.CanSub) {
						bg.inviteDialog.SetDialog(game_rule,
								bg.getString(R.string.Rematch_Message), -3);
						bg.inviteDialog.show();
					}
				}
			}
		}
	}
}

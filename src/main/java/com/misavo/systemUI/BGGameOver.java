/*
 * A game-over dialog that shows the match result and hands control back to the BGOnline activity.
 * The constructor casts the context to BGOnline, so that activity must be the context. It then
 * builds the message from GameStatus and plays a sound at once. onCreate inflates and skins the
 * layout. The OK button refreshes the main list when it is showing, plays a click sound, calls
 * onLoadButtonClick and cancels the dialog.
 */
package com.misavo.systemUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;

public class BGGameOver extends Dialog
{
	private LinearLayout gamedoneBack, gamedone_end2;
	private ImageView gamedone_end;
	private TextView	bt1;
	private TextView	gamedoneText, gamedoneWin;
	private String TextString;
	private BGGameOver	gameover;
	private BGOnline	bg;
	private int			game_id;
	private String		username, game_gamename;
	
	public BGGameOver(Context context, int theme, int GameStatus, String Winer, int gameid,
		String game_gamename, String user_name)
	{
		super(context, theme);
		this.gameover = this;
		this.game_id = gameid;
		this.game_gamename = game_gamename;
		this.username = user_name;
		this.bg = (BGOnline) context;
		
		// Statuses 0 and 1 both give the winner plus the win string, 2 gives the tie string and 3
		// gives user_name plus the resign string. Any other value leaves TextString null.
		switch (GameStatus)
		{
			case 0:
				TextString = Winer + " " + bg.getString(R.string.win);
				break;
			case 1:
				TextString = Winer + " " + bg.getString(R.string.win);
				break;
			case 2:
				TextString = bg.getString(R.string.tie);
				break;
			case 3:
				TextString = user_name + " " + bg.getString(R.string.Resign);
				break;
			default:
				break;
		}
		// Sound 3 plays for a tie. Otherwise sound 4 plays when Winer equals BGOnline.Name and
		// sound 2 when it does not. For every status except 2, including a resign, Winer is
		// dereferenced and must be non-null.
		if (GameStatus == 2)
		{
			bg.Media(3);
		} else
		{
			if (Winer.equals(BGOnline.Name))
			{
				bg.Media(4);
			} else
			{
				bg.Media(2);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamedone);
		setCanceledOnTouchOutside(true);
		gamedoneBack = (LinearLayout) this.findViewById(R.id.GameDone_back);
		gamedone_end2 = (LinearLayout) this.findViewById(R.id.GameDone_End2);
		gamedone_end = (ImageView)findViewById(R.id.GameDone_End);
		bt1 = (TextView) this.findViewById(R.id.GameDone_Ok);
		gamedoneText = (TextView) this.findViewById(R.id.GameDone_Text);
		gamedoneWin = (TextView) this.findViewById(R.id.GameDone_Win);
		gamedoneBack.setBackgroundDrawable(bg.getdrawable("/info_dialog.png"));
		bt1.setBackgroundDrawable(bg.getButtonDrawable("/info_button.png",
				"/info_button.png"));
		gamedone_end2.setBackgroundDrawable(bg.getdrawable("/info_dialog_end2.png"));
		gamedone_end.setBackgroundDrawable(bg.getdrawable("/info_dialog_end.png"));
		gamedoneText.setTypeface(bg.tf);
		gamedoneWin.setTypeface(bg.tf);
		bt1.setTypeface(bg.tf);
		gamedoneText.setText(TextString);
		// Only gamedoneText carries the message; the win line stays hidden.
		gamedoneWin.setVisibility(View.GONE);
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (bg.NowViewStatus == BGOnline.Main)
				{
					// The main list is refreshed only when the Main view is current. Status 2 is
					// passed for this game.
					bg.main.RefreshEndGame(game_id, game_gamename, 2, username);
				}
				bg.Media(1);
				bg.onLoadButtonClick(null);
				gameover.cancel();
			}
		});
	}
}

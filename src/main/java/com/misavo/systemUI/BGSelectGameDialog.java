/*
 * Reuses the three-button dialog from BGThreeDialog as a game picker, relabelling its three
 * buttons with game names. Each button closes the dialog, stores the chosen game on the host with
 * SetSelectMainCanvas, and then opens the CreateGame view.
 */
package com.misavo.systemUI;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.misavo.gameboard.BGSet;
import com.misavo.gamewithpals.BGOnline;

public class BGSelectGameDialog extends BGThreeDialog  {
	BGOnline bg;
	
	public BGSelectGameDialog(Context context, int theme) {
		super(context, theme);
		// The context must be the BGOnline activity for this cast to succeed.
		bg = (BGOnline)context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inherited button names don't match their roles here: OfferDraw shows Checkers,
		// Resign shows Connect Four and Cancel shows Chess.
		ThreeDialog_OfferDraw.setText(BGSet.Checkers);
		ThreeDialog_Resign.setText(BGSet.ConnectFour);
		ThreeDialog_Cancel.setText(BGSet.Chess);
		// Every handler selects the game before calling SetView(BGOnline.CreateGame), which always runs last.
		ThreeDialog_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bg.Media(1);
				threedialog.cancel();
				// SetSelectMainCanvas must come before SetView so the CreateGame view opens with
				// the chosen game.
				bg.SetSelectMainCanvas(BGSet.Chess);
				bg.SetView(BGOnline.CreateGame);
			}
		});
		ThreeDialog_Resign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bg.Media(1);
				threedialog.cancel();
				bg.SetSelectMainCanvas(BGSet.ConnectFour);
				bg.SetView(BGOnline.CreateGame);
			}
		});
		ThreeDialog_OfferDraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bg.Media(1);
				bg.SetSelectMainCanvas(BGSet.Checkers);
				threedialog.cancel();
				bg.SetView(BGOnline.CreateGame);
			}
		});
	}
}

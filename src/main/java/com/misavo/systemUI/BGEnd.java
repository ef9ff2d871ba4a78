/*
 * Dialog with cancel, offer-draw and resign buttons for one game, built on BGThreeDialog.
 * Offer-draw sends a draw move through bg.GameMove when the game type is 2, otherwise sets
 * llastStep to accept_draw and calls bg.mc.Submit(); resign opens bg.inviteDialog with the
 * SureResign text. cancel() also clears game_rule.moving when a game is attached.
 */
package com.misavo.systemUI;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.misavo.gameboard.BGGame;
import com.misavo.gamewithpals.R;

public class BGEnd extends BGThreeDialog {

	private final String accept_draw = "EndGame_accept_draw";
	private final String refused_draw = "EndGame_refused_draw";
	private final String draw = "EndGame_draw";

	BGGame game_rule;
	int gameId;
	int gamePos;
	int gameType;

	public BGEnd(Context context, int theme, BGGame game_rule) {
		super(context, theme);
		this.game_rule = game_rule;

		// Id, position and type are copied at construction, while Step and GameName are read from
		// game_rule at click time.
		gameId = game_rule.Game_ID;
		gamePos = game_rule.GamePos;
		gameType = game_rule.GameType;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThreeDialog_Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bg.Media(1);
				threedialog.cancel();
			}
		});

		ThreeDialog_OfferDraw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				threedialog.cancel();
				bg.Media(1);
				if (gameType == 2) {

					game_rule.llastStep = draw;

					bg.mSpinner.show();

					bg.GameMove(gameId, game_rule.Step, game_rule.GameName, draw, false, "", refused_draw,
							false, "");

				} else {

					game_rule.llastStep = accept_draw;

					bg.mc.Submit();

				}
			}
		});

		ThreeDialog_Resign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				threedialog.cancel();
				bg.Media(1);
				bg.inviteDialog.SetDialog(game_rule,
						bg.getString(R.string.SureResign), -7);
				bg.inviteDialog.show();

			}
		});
	}

	public void cancel() {
		super.cancel();

		if (game_rule != null)
			game_rule.moving = false;

	}
}

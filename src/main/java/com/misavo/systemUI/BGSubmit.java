/*
 * Bottom-anchored confirm dialog for submitting a move on a BGMainCanvas game. Confirming
 * dismisses the dialog, clears CanSub, restores the board buttons and shows the activity spinner.
 * It then either starts a BGComputerAsHumanThread or calls mc.Submit(). Cancelling, by the second
 * button or by a touch outside, runs the overridden cancel(), which clears CanSub and tells the
 * canvas through SubmitCancel().
 */
package com.misavo.systemUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavo.gamewithpals.BGComputerAsHumanThread;
import com.misavo.gamewithpals.BGMainCanvas;
import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;

public class BGSubmit extends Dialog {
	private BGOnline bg;
	private BGMainCanvas mc;
	private BGSubmit submit;
	private TextView bt1, bt2;
	private LinearLayout dialogBack;
	private LinearLayout dialogBack2;

	public BGSubmit(Context context, BGMainCanvas mc, int theme) {
		super(context, theme);
		this.mc = mc;
		// The context must be a BGOnline activity, since it supplies the drawables and the
		// spinner.
		bg = (BGOnline) context;

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		submit = this;
		setContentView(R.layout.submitdialog);
		getWindow().setWindowAnimations(R.style.dialogAnim);
		dialogBack = (LinearLayout) findViewById(R.id.dialogBack);
		dialogBack2 = (LinearLayout) findViewById(R.id.dialogBack2);

		dialogBack2.setBackgroundDrawable(bg
				.getdrawable("/game_title_end_rect.png"));
		dialogBack.setBackgroundDrawable(bg.getdrawable("/game_title_end.png"));

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		// A dim amount of zero leaves the board fully visible behind the dialog.
		params.dimAmount = 0.0f;
		getWindow().setAttributes(params);
		// A touch outside goes through cancel() below, the same path as the cancel button.
		setCanceledOnTouchOutside(true);

		bt1 = (TextView) findViewById(R.id.dialogButton1);
		bt2 = (TextView) findViewById(R.id.dialogButton2);

		bt1.setBackgroundDrawable(bg.getButtonDrawable("/submit_button.png",
				"/submit_button_press.png"));
		bt2.setBackgroundDrawable(bg.getButtonDrawable(
				"/submit_cancel_button.png",
				"/submit_cancel_button_press.png"));

		bt1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing unless the game has set CanSub.
				if (mc.game.CanSub) {
					submit.dismiss();
					mc.game.CanSub = false;
					mc.boardLayout.showButton();
					bg.mSpinner.show();
					// A computer game whose GameStatus is not 1 hands the move to a background
					// thread; every other case submits on this thread.
					if (mc.game.GameComputer
							&& mc.game.GameStatus != 1) {
						new Thread(new BGComputerAsHumanThread(mc.game))
								.start();
					} else {
						mc.Submit();
					}
				}

			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit.cancel();

			}
		});

	}

	@Override
	public void cancel() {
		super.cancel();
		if (mc.game != null)
			mc.game.CanSub = false;
		mc.SubmitCancel();
		mc.boardLayout.showButton();
	}

}

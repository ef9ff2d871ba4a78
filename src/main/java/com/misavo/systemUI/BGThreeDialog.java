/*
 * Dialog with three item buttons (cancel, offer draw and resign), styled with the BGOnline
 * activity's typeface and drawables. It sets no click listeners itself. The buttons are public
 * fields, so any behaviour must be attached from outside once onCreate has found them. The
 * overridden cancel() sets them back to null.
 */
package com.misavo.systemUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;

public class BGThreeDialog extends Dialog {
	public BGOnline bg;
	public BGThreeDialog threedialog = this;
	public TextView ThreeDialog_Cancel, ThreeDialog_OfferDraw,
			ThreeDialog_Resign;
	private LinearLayout ThreeDialog_Back;

	public BGThreeDialog(Context context, int theme) {
		super(context, theme);
		// The context must be a BGOnline activity, because onCreate uses its typeface and drawable
		// loaders.
		bg = (BGOnline) context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.threedialog);
		ThreeDialog_Back = (LinearLayout) findViewById(R.id.GameEnd_Back);
		ThreeDialog_Cancel = (TextView) findViewById(R.id.GameEnd_cancel);
		ThreeDialog_OfferDraw = (TextView) findViewById(R.id.GameEnd_OfferDraw);
		ThreeDialog_Resign = (TextView) findViewById(R.id.GameEnd_Resign);
		ThreeDialog_Cancel.setTypeface(bg.tf);
		ThreeDialog_OfferDraw.setTypeface(bg.tf);
		ThreeDialog_Resign.setTypeface(bg.tf);

		ThreeDialog_Back.setBackgroundDrawable(bg
				.getdrawable("/info_dialog_big.png"));
		ThreeDialog_Cancel.setBackgroundDrawable(bg.getButtonDrawable(
				"/item_button.png", "/item_button_press.png"));
		ThreeDialog_OfferDraw.setBackgroundDrawable(bg.getButtonDrawable(
				"/item_button.png", "/item_button_press.png"));
		ThreeDialog_Resign.setBackgroundDrawable(bg.getButtonDrawable(
				"/item_button.png", "/item_button_press.png"));
	}

	@Override
	public void cancel() {
		super.cancel();
		// After cancel() the three public button fields are null, so callers must check them
		// before use.
		ThreeDialog_Resign = null;
		ThreeDialog_OfferDraw = null;
		ThreeDialog_Cancel = null;
	}

}

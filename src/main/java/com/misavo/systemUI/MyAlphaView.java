/*
 * Full-screen overlay that fades a black rectangle in and out over the screen size taken from
 * BGSet. Each onDraw paints at the current alpha and, while a fade runs, steps alpha by 10 and
 * posts another redraw. Fading in from 0 to max_alpha 90 therefore takes nine steps, and fading
 * out steps back to 0 the same way. The view consumes all touches; a release calls the activity's
 * SpinnerClick only when fully faded in.
 */
package com.misavo.systemUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.misavo.gameboard.BGSet;
import com.misavo.gamewithpals.BGOnline;

public class MyAlphaView extends View {
	private int alpha = 0, max_alpha = 90;
	private Paint p;
	private boolean Alpha_Show = false, Alpha_Hide = false;
	private int Width = BGSet.ScreenWidth, Height = BGSet.ScreenHeight;
	private BGOnline bg;

	public MyAlphaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bg = (BGOnline) context;
		p = new Paint();
		p.setColor(0x00000000);
		Alpha_Show = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		p.setAlpha(alpha);
		canvas.drawRect(0, 0, Width, Height, p);
		canvas.restore();
		if (Alpha_Show)
			StartAlpha();
		if (Alpha_Hide)
			ResetAlpha();
	}

	public void StartAlpha() {
		Alpha_Show = true;
		Alpha_Hide = false;
		if (alpha < max_alpha) {
			alpha = alpha + 10;
			this.postInvalidate();
		} else {
			Alpha_Show = false;
		}
	}

	public void ResetAlpha() {
		Alpha_Show = false;
		Alpha_Hide = true;
		if (alpha > 0) {
			alpha = alpha - 10;
			this.postInvalidate();
		} else {
			Alpha_Hide = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			if (alpha >= max_alpha) {
				bg.main.SpinnerClick();
			}
			break;
		}
		return true;
	}

}

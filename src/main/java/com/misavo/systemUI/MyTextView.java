package com.misavo.systemUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.misavo.gamewithpals.BGOnline;

/**
 * Applies BGOnline's typeface on inflation; the context must be a BGOnline.
 */
public class MyTextView extends TextView {
	private BGOnline bg ;
	public MyTextView(Context context, AttributeSet attrs ) {
		super(context, attrs);
		bg = (BGOnline)context ;
		setTypeface(bg.tf);
	}

}

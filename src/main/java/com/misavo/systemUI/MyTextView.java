package com.misavo.systemUI;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A text view with BGOnline's typeface, as MyHelpTextView; the context must be a BGOnline.
 */
public class MyTextView extends MyHelpTextView {
	public MyTextView(Context context, AttributeSet attrs ) {
		super(context, attrs);
	}

}

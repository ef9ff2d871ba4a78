package com.misavo.facebook;

import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

/**
 * A dialog listener that logs each failure; subclasses handle onComplete.
 */
public abstract class BaseDialogListener implements DialogListener {

	public void onFacebookError(FacebookError e) {
		Log.e("Facebook", e.getMessage());
	}

	public void onError(DialogError e) {
		Log.e("Facebook", e.getMessage());
	}

	public void onCancel() {
	}
}

/*
 * Stand-in for the Facebook Android SDK's Util (a sign-in service that can't be had here).
 */
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.CookieManager;

public final class Util {

	public static void showAlert(Context context, String title, String text) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(text).create().show();
	}

	/** Sign-in keeps its cookies in the web view's store: drop them. */
	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
	}
}

/*
 * Stores a Facebook session's access token and expiry in a private preferences file, and loads
 * them back into a session. Both save and restore use the same two keys. clear empties the whole
 * file, so a later restore gets the defaults.
 */
package com.misavo.facebook;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token and its expiry in the app's preferences.
 */
public class SessionStore {

	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-session";

	/**
	 * This overload reads the token and expiry from the session and then writes them through the
	 * other overload.
	 */
	public static boolean save(Facebook session, Context context) {
		return save(session.getAccessToken(), session.getAccessExpires(), context);
	}

	public static boolean save(String token, long expires, Context context) {
		Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, token);
		editor.putLong(EXPIRES, expires);
		// commit writes synchronously and reports whether the write succeeded; save returns that
		// result.
		return editor.commit();
	}

	public static boolean restore(Facebook session, Context context) {
		android.content.SharedPreferences savedSession = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		// When nothing was saved, the token becomes null and the expiry becomes 0. The result then
		// comes entirely from the session's own validity check.
		session.setAccessToken(savedSession.getString(TOKEN, null));
		session.setAccessExpires(savedSession.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		// The result of commit is dropped here, so a failed clear goes unreported.
		editor.commit();
	}
}

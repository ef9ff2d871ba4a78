/*
 * Stand-in for Google Cloud Messaging's GCMRegistrar (a push service that can't be had here).
 * Registering gives this device a local registration id; the state is kept in the app's
 * preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Registering stores a random id at once, unlike GCM, whose register asks the service and gets the
 * id later; checkDevice and checkManifest never throw here.
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String REGISTRATION_ID = "regId";
	private static final String ON_SERVER = "onServer";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		preferences(context).edit().putString(REGISTRATION_ID, UUID.randomUUID().toString()).commit();
	}

	public static void unregister(Context context) {
		preferences(context).edit().remove(REGISTRATION_ID).remove(ON_SERVER).commit();
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(REGISTRATION_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean(ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean(ON_SERVER, flag).commit();
	}

	public static void onDestroy(Context context) {
	}
}

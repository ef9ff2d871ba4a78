/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner (a sign-in service that can't be
 * had here). Requests are answered on a background thread from the local data file
 * facebook-data.json beside this class: "me" gives the local user, an "fql.query" the friends.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Scanner;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final Bundle parameters, final RequestListener listener) {
		new Thread() {
			public void run() {
				if (!facebook.isSessionValid()) {
					listener.onFacebookError(new FacebookError("No valid session"), null);
					return;
				}
				try (InputStream in = AsyncFacebookRunner.class.getResourceAsStream("facebook-data.json")) {
					JSONObject data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					if ("me".equals(graphPath))
						listener.onComplete(data.getJSONObject("me").toString(), null);
					else if ("fql.query".equals(parameters.getString("method")))
						listener.onComplete(data.getJSONArray("friends").toString(), null);
					else
						listener.onFacebookError(new FacebookError("Unknown request " + graphPath), null);
				} catch (IOException e) {
					// Every IOException reaches onIOException here, FileNotFoundException and
					// MalformedURLException included, whereas the Facebook SDK's runner sends
					// those two to their own callbacks.
					listener.onIOException(e, null);
				} catch (JSONException e) {
					listener.onFacebookError(new FacebookError(e.getMessage()), null);
				}
			}
		}.start();
	}

	public void logout(final Context context, final RequestListener listener) {
		new Thread() {
			public void run() {
				try {
					listener.onComplete(facebook.logout(context), null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				}
			}
		}.start();
	}
}

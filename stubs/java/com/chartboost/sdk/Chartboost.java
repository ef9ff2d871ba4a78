/*
 * Stand-in for the Chartboost SDK (an ad service that can't be had here). It keeps its session
 * but never serves an ad: every interstitial asked for fails to load.
 */
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
	private static final String DEFAULT_LOCATION = "Default";
	private static Chartboost shared;

	private ChartboostDelegate delegate;
	private boolean sessionStarted;

	public static synchronized Chartboost sharedChartboost() {
		if (shared == null)
			shared = new Chartboost();
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.delegate = delegate;
	}

	public void startSession() {
		sessionStarted = true;
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	/** No interstitial is ever on screen, so the back key is never taken. */
	public boolean onBackPressed() {
		return false;
	}

	public void cacheInterstitial() {
		cacheInterstitial(DEFAULT_LOCATION);
	}

	public void cacheInterstitial(String location) {
		if (sessionStarted && delegate != null && delegate.shouldRequestInterstitial(location))
			delegate.didFailToLoadInterstitial(location);
	}

	public void showInterstitial() {
		cacheInterstitial(DEFAULT_LOCATION);
	}
}

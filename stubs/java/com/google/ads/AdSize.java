/*
 * Stand-in for the AdMob SDK's AdSize (an ad service that can't be had here).
 */
package com.google.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}

/*
 * Stand-in for the AdMob SDK's AdRequest (an ad service that can't be had here).
 */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}

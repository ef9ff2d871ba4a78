/*
 * Stand-in for the AdMob SDK's Ad (an ad service that can't be had here).
 */
package com.google.ads;

public interface Ad {
	boolean isReady();
}

/*
 * Abstract board position that subclasses set from a String and return as a String.
 */
package com.misavo.gameboard;

public abstract class BGPosition {

	public abstract void setPosition(String msg);
	public abstract String getPosition();
}

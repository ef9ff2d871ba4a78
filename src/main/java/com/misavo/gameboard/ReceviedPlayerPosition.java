/*
 * Receives a move's position string, as implemented by the human player classes.
 */
package com.misavo.gameboard;

public interface ReceviedPlayerPosition {
	public void ReceviedPositon(String p);
}

package com.misavo.gamewithpals;

//receive message when player finish move
public interface BGPlayerCallback {
	/**
	 * Called after a player's position holds its finished move.
	 */
	public void onTurnFinished();
}

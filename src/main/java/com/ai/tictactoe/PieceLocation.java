package com.ai.tictactoe;

/**
 * One piece put on the board: who owns it and its cell (x = row, y = column).
 */
public class PieceLocation {
	private int player;
	private int x;
	private int y;

	public PieceLocation(int player, int x, int y) {
		this.player = player;
		this.x = x;
		this.y = y;
	}

	public int getPlayer() {
		return player;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}

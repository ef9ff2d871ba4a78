package com.ai.tictactoe;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The computer player. It holds the -1 pieces and looks GetDiffcult() moves ahead (minimax);
 * start() gives its move as a cell number 0-8 (x = n / 3, y = n % 3).
 */
public class AI {
	private static final int COMPUTER = -1;
	private static final int HUMAN = 1;
	private static final Random random = new Random();

	private final Board copy = new Board(3);
	private final int t[][] = copy.getBoard();
	private final int depth;

	public AI(Board board) {
		// The board is drawn while the computer thinks, so it searches a copy.
		for (int x = 0; x < 3; x++)
			for (int y = 0; y < 3; y++)
				if (board.getBoard(x, y) != 0)
					copy.dropPiece(new PieceLocation(board.getBoard(x, y), x, y));
		depth = Math.max(1, board.GetDiffcult());
	}

	public int start() {
		int best = Integer.MIN_VALUE;
		List<Integer> moves = new ArrayList<Integer>();
		for (int n = 0; n < 9; n++) {
			if (t[n / 3][n % 3] != 0)
				continue;
			t[n / 3][n % 3] = COMPUTER;
			int score = search(HUMAN, depth - 1);
			t[n / 3][n % 3] = 0;
			if (score > best) {
				best = score;
				moves.clear();
			}
			if (score == best)
				moves.add(n);
		}
		return moves.isEmpty() ? -1 : moves.get(random.nextInt(moves.size()));
	}

	/** Scores the position for the computer: a sooner win scores more, a later loss less. */
	private int search(int player, int depthLeft) {
		int result = copy.check();
		if (result == COMPUTER)
			return 10 + depthLeft;
		if (result == HUMAN)
			return -10 - depthLeft;
		if (result == 0 || depthLeft == 0)
			return 0;
		int best = player == COMPUTER ? Integer.MIN_VALUE : Integer.MAX_VALUE;
		for (int n = 0; n < 9; n++) {
			if (t[n / 3][n % 3] != 0)
				continue;
			t[n / 3][n % 3] = player;
			int score = search(-player, depthLeft - 1);
			t[n / 3][n % 3] = 0;
			best = player == COMPUTER ? Math.max(best, score) : Math.min(best, score);
		}
		return best;
	}
}

/*
 * Tests the minimax player in two ways. First, direct calls to start() on fixed boards at level 3.
 * Second, an exhaustive walk through every human reply against the game rule at level 7, asserting
 * that the human never wins, whether the human or the computer moves first.
 */
package com.ai.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.misavo.gameboard.BGMainCanvasInterface;
import com.misavo.gamewithpals.BGOnePosition;
import com.misavo.tictactoe.base.BGGameRuleForTicTacToe;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AITest {
	private static final int COMPUTER = -1;

	/**
	 * Cells are read row by row: cell n goes to row n / 3, column n % 3. A 1 is the human's piece
	 * and a -1 is the computer's.
	 */
	private static Board board(int... cells) {
		Board b = new Board(3);
		b.SetDiffcult(3);
		for (int n = 0; n < 9; n++)
			if (cells[n] != 0)
				b.dropPiece(new PieceLocation(cells[n], n / 3, n % 3));
		return b;
	}

	@Test
	public void easyComputerTakesTheWinningCellBeforeBlocking() {
		// With depth 3, playing cell 5 completes the middle row at once, so search returns 10 + 2
		// = 12. That beats every blocking move, and 5 is the only best move.
		assertEquals(5, new AI(board(
				1, 1, 0,
				-1, -1, 0,
				1, 0, 0)).start());
	}

	@Test
	public void easyComputerBlocksTheHumansLine() {
		// Any move other than 2 lets the human win next at depth 1, which scores -10 - 1 = -11.
		// Cell 2 blocks that line and scores higher.
		assertEquals(2, new AI(board(
				1, 1, 0,
				-1, 0, 0,
				0, 0, 0)).start());
	}

	/** Every game the human can play against level 7, human first and computer first. */
	@Test
	public void hardComputerNeverLosesAWholeGame() {
		// The counter is a one-element array so that every recursive call adds to the same count.
		int[] games = new int[1];
		play(new ArrayList<Integer>(), true, games);
		play(new ArrayList<Integer>(), false, games);
		// Requiring many finished games catches a walk that stopped branching early.
		assertTrue(games[0] > 500);
	}

	/** Replays the moves so far on a new game, then plays on: the computer's move, or each human one. */
	private void play(List<Integer> moves, boolean humanFirst, int[] games) {
		// The two seat numbers swap with humanFirst. The final argument is the computer's level,
		// 7.
		BGGameRuleForTicTacToe rule = new BGGameRuleForTicTacToe(canvas(), 1, "", 0, 0, "Computer",
				humanFirst ? 2 : 1, 0, "", humanFirst ? 1 : 2, 0, 0, true, 7);
		rule.setPlayerIndex(0, 0);
		// Each call builds a new game and replays the move prefix first, because the rule object
		// is not shared between branches.
		for (int played = 0;; played++) {
			BGOnePosition position = new BGOnePosition();
			if (played < moves.size()) {
				position.setPosition("" + moves.get(played));
			} else if (rule.nowIndex == COMPUTER) {
				position.setPosition(rule.ComputerMove());
				int cell = Integer.parseInt(position.getPosition());
				assertEquals("computer plays an empty cell", 0, rule.getGameBoard(cell / 3, cell % 3));
				// The list is copied before the move is added, so a caller's list is never
				// changed.
				moves = new ArrayList<Integer>(moves);
				moves.add(cell);
			} else {
				// On the human's turn the walk forks into one recursive game for each empty cell.
				// This call then ends, because the branches finish the games.
				for (int n = 0; n < 9; n++) {
					if (rule.getGameBoard(n / 3, n % 3) == 0) {
						List<Integer> next = new ArrayList<Integer>(moves);
						next.add(n);
						play(next, humanFirst, games);
					}
				}
				return;
			}
			rule.turn(position, rule.nowIndex);
			rule.isGameOver();
			assertFalse("human won with " + moves, rule.GameOver && "Guest".equals(rule.winner));
			// A non-empty EndGame means the game is finished, so it is counted.
			if (!rule.EndGame.equals("")) {
				games[0]++;
				return;
			}
		}
	}

	private static BGMainCanvasInterface canvas() {
		// Every canvas call does nothing: a method returning boolean gets false, and every other
		// method gets null.
		return (BGMainCanvasInterface) Proxy.newProxyInstance(AITest.class.getClassLoader(),
				new Class<?>[] { BGMainCanvasInterface.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
	}
}

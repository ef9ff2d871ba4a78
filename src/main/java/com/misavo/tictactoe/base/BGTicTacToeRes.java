/*
 * Lists the 19 images used by the tic-tac-toe game as two parallel arrays: ResName[i] names the
 * image whose drawable id is ResId[i]. ResNum equals the length of both arrays, so an entry added
 * to one array needs a matching entry in the other and a new ResNum. Index 0 is the board, 1–6 and
 * 7–12 are the two piece sets, 13–15 the help images, and 16–18 the help row pieces.
 */
package com.misavo.tictactoe.base;

import com.misavo.gameboard.BGSet;

// 资源类
// Resource class
public class BGTicTacToeRes {
	// 资源总数
	// Total number of resources
	public static int ResNum = 19;
	
	// 动画资源列表
	// Animated resource list
	public static int Action1 = 1;
	/**
	 * Action1 to Action6 hold 1 to 6, which are the same indices as the six piece1 entries in the
	 * arrays.
	 */
	public static int Action2 = 2;
	public static int Action3 = 3;
	public static int Action4 = 4;
	public static int Action5 = 5;
	public static int Action6 = 6;
	
	// 资源名
	// Resource Name
	public static String[] ResName = {
		"tictactoe_board",
		"tictactoe_piece1_action1",
		"tictactoe_piece1_action2",
		"tictactoe_piece1_action3",
		"tictactoe_piece1_action4",
		"tictactoe_piece1_action5",
		BGSet.TicTacToe + "_piece1",
		"tictactoe_piece2_action1",
		"tictactoe_piece2_action2",
		"tictactoe_piece2_action3",
		"tictactoe_piece2_action4",
		"tictactoe_piece2_action5",
		BGSet.TicTacToe + "_piece2",
		"tictactoe_help1",
		"tictactoe_help2",
		"tictactoe_help3",
		"help_item_start",
		"help_item_mid",
		"help_item_end"
	};

	// 资源ID
	// Resource ID
	public static int[] ResId = {
		R.drawable.tictactoe_board,
		R.drawable.tictactoe_piece1_action1,
		R.drawable.tictactoe_piece1_action2,
		R.drawable.tictactoe_piece1_action3,
		R.drawable.tictactoe_piece1_action4,
		R.drawable.tictactoe_piece1_action5,
		R.drawable.tictactoe_piece1_action6,
		R.drawable.tictactoe_piece2_action1,
		R.drawable.tictactoe_piece2_action2,
		R.drawable.tictactoe_piece2_action3,
		R.drawable.tictactoe_piece2_action4,
		R.drawable.tictactoe_piece2_action5,
		R.drawable.tictactoe_piece2_action6,
		R.drawable.tictactoe_help1,
		R.drawable.tictactoe_help2,
		R.drawable.tictactoe_help3,
		R.drawable.help_item1,
		R.drawable.help_item2,
		R.drawable.help_item3
	};
};

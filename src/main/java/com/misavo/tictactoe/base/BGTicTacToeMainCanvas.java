package com.misavo.tictactoe.base;

import com.misavo.gamewithpals.BGMainCanvas;
import com.misavo.gamewithpals.BGOnline;

// 主面板主类
// The class of Main Canvas
public class BGTicTacToeMainCanvas extends BGMainCanvas {
	// 主程序运行
	// The operation of the main program
	public BGTicTacToeMainCanvas(BGOnline context) {
		super(context);
	}
	
	// 显示具体的游戏
	// Display specific games
	@Override
	public void playGame(
			int game_id, String game_gamename, String game_settings,
			int game_type, int game_status, String player2_name,
			int player2_pos, int player2_photo_type, String player2_photo_value,
			int myPos, int maxStep, int game_unread_chat, boolean computer, int game_computer)
	{	
		// 游戏画面的游戏逻辑类和调用逻辑类
		// Game Logic Class and Calling Logic Class of Game Screen
		game = new BGGameRuleForTicTacToe(this, game_id, game_settings, game_type, game_status, player2_name, player2_pos, player2_photo_type, player2_photo_value, myPos, maxStep, game_unread_chat, computer, game_computer);
		boardLayout = new BGTicTacToeBoardLayout(bg, game, game_type, game_gamename);
		super.playGame(
				game_id, game_gamename, game_settings, game_type, game_status, player2_name,
				player2_pos, player2_photo_type, player2_photo_value, myPos, maxStep, game_unread_chat, computer, game_computer);
	}
	
	// 返回游戏
	// return the game
	@Override
	public void returnGame() {
		boardLayout = null;
		// The board layout is rebuilt from the current game's type and name, so playGame must have
		// run first. If game is still null, reading game.GameType throws.
		boardLayout = new BGTicTacToeBoardLayout(bg, game, game.GameType, game.GameName);
		super.returnGame();
	}
};

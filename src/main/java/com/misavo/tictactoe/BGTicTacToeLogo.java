/*
 * A logo view that queues each image listed in BGTicTacToeRes for loading through addImagefile,
 * along with the game header and title icon, after the base class adds its own resources. MaxCount
 * is raised by the BGTicTacToeRes resource count.
 */
package com.misavo.tictactoe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.misavo.systemUI.BGLogo;
import com.misavo.tictactoe.base.BGTicTacToeRes;

@SuppressLint("DrawAllocation")
public class BGTicTacToeLogo extends BGLogo implements Runnable {
	public BGTicTacToeLogo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addGameRes() {
		super.addGameRes();
		res_num = BGTicTacToeRes.ResNum;
		game_image_name = new String[res_num];
		game_image_id = new int[res_num];
		MaxCount += res_num;
		game_image_name = BGTicTacToeRes.ResName;
		game_image_id = BGTicTacToeRes.ResId;
		for (int i = 0; i < res_num; i++) {
			addImagefile(game_image_id[i], game_image_name[i]);
		}
		addImagefile(R.drawable.game_head, "game_head");
		addImagefile(R.drawable.game_title_icon, "game_title_icon");

	}

}

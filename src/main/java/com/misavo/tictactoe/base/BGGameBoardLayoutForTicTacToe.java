/*
 * A view that draws a 3×3 tic-tac-toe board and its pieces from bitmaps decoded out of
 * BGSet.filePath, and turns taps on empty cells into move strings. The rule object given to
 * SetGameRule supplies the cell values, the cell of the latest move and its animation stage. Each
 * onDraw reads these, drawing the latest move with an animation frame chosen by piece_action and
 * every other piece with its resting image. A tap is sent to every listener in ReceviedList
 * through GiveBestMove. loadRes runs in the constructor, SetGameRule must come before any draw or
 * touch, and after BoardLayout_Dispose onDraw draws nothing.
 */
package com.misavo.tictactoe.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.misavo.gameboard.BGGame;
import com.misavo.gameboard.BGGameBoardLayout;
import com.misavo.gameboard.BGSet;
import com.misavo.gameboard.ReceviedPlayerPosition;
import com.misavo.gamewithpals.BGOnline;

import java.util.ArrayList;
import java.util.List;

public class BGGameBoardLayoutForTicTacToe extends BGGameBoardLayout {

	/**
	 * Board image; its width and height become the view's measured size.
	 */
	private Bitmap tictactoe_board;
	/**
	 * Frames 1 to 5 of the first piece's placing animation; action6 is its resting image, loaded
	 * from the file named after BGSet.TicTacToe.
	 */
	private Bitmap tictactoe_piece1_action1;
	private Bitmap tictactoe_piece1_action2;
	private Bitmap tictactoe_piece1_action3;
	private Bitmap tictactoe_piece1_action4;
	private Bitmap tictactoe_piece1_action5;
	private Bitmap tictactoe_piece1_action6;

	/**
	 * Same six frames for the second piece, with action6 again the resting image.
	 */
	private Bitmap tictactoe_piece2_action1;
	private Bitmap tictactoe_piece2_action2;
	private Bitmap tictactoe_piece2_action3;
	private Bitmap tictactoe_piece2_action4;
	private Bitmap tictactoe_piece2_action5;
	private Bitmap tictactoe_piece2_action6;

	/**
	 * Cell pitch in pixels, used both to place pieces and to hit-test taps.
	 */
	private int pieceW;
	private int pieceH;

	private int screenwidth, screenheight;
	/**
	 * Top-left corner of the grid's top-left cell.
	 */
	private float piece_startx, piece_starty;

	private BGGameRuleForTicTacToe game_rule;

	/**
	 * Cell values DrawPiece matches; a cell with any other value, such as 0 for empty, draws
	 * nothing.
	 */
	private int piece2_index = BGSet.OnePiece_Index;
	private int piece1_index = BGSet.TwoPiece_Index;
	private float scalesize = BGSet.scalesize;
	private final String filePath = BGSet.filePath;
	private Paint p;
	private boolean dispose = false;
	/**
	 * When true, DrawPiece swaps the two image sets: piece1_index cells use the piece2 bitmaps and
	 * piece2_index cells the piece1 bitmaps.
	 */
	private boolean player2_first;
	/**
	 * Listeners that receive every tapped move; filled by setHumanRecevied and set to null by
	 * BoardLayout_Dispose.
	 */
	public List<ReceviedPlayerPosition> ReceviedList;
	private BGOnline bg;
	/**
	 * The listener most recently notified by GiveBestMove.
	 */
	public ReceviedPlayerPosition HumanRecevied;

	public BGGameBoardLayoutForTicTacToe(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a BGOnline activity or this cast throws ClassCastException;
		// onTouchEvent uses it to read the submit-animation flag and to cancel a submit.
		bg = (BGOnline) context;
		p = new Paint();
		player2_first = false;
		// Loading here ensures the bitmaps and sizes exist before onMeasure or onDraw read them.
		loadRes();
	}

	@Override
	public void loadRes() {
		ReceviedList = new ArrayList<ReceviedPlayerPosition>();
		tictactoe_board = BitmapFactory.decodeFile(filePath + "/"
				+ "tictactoe_board.png");

		tictactoe_piece1_action1 = BitmapFactory.decodeFile(filePath + "/"
				+ "tictactoe_piece1_action1.png");
		tictactoe_piece1_action2 = BitmapFactory.decodeFile(filePath + "/"
				+ "tictactoe_piece1_action2.png");
		tictactoe_piece1_action3 = BitmapFactory.decodeFile(filePath + "/"
				+ "tictactoe_piece1_action3.png");
		tictactoe_piece1_action4 = BitmapFactory.decodeFile(filePath + "/"
				+ "tictactoe_piece1_action4.png");
		tictactoe_piece1_action5 = BitmapFactory.decodeFile(filePath + "/"
				+ "tictactoe_piece1_action5.png");
		tictactoe_piece1_action6 = BitmapFactory.decodeFile(filePath + "/"
				+ BGSet.TicTacToe + "_piece1.png");

		tictactoe_piece2_action1 = BitmapFactory.decodeFile(filePath + "/"
				+ "tictactoe_piece2_action1.png");
		tictactoe_piece2_action2 = BitmapFactory.decodeFile(filePath + "/"
				+ "tictactoe_piece2_action2.png");
		tictactoe_piece2_action3 = BitmapFactory.decodeFile(filePath + "/"
				+ "tictactoe_piece2_action3.png");
		tictactoe_piece2_action4 = BitmapFactory.decodeFile(filePath + "/"
				+ "tictactoe_piece2_action4.png");
		tictactoe_piece2_action5 = BitmapFactory.decodeFile(filePath + "/"
				+ "tictactoe_piece2_action5.png");
		tictactoe_piece2_action6 = BitmapFactory.decodeFile(filePath + "/"
				+ BGSet.TicTacToe + "_piece2.png");

		// The board image must decode: BitmapFactory.decodeFile returns null for a missing or
		// unreadable file, and getWidth would then throw.
		screenwidth = tictactoe_board.getWidth();
		screenheight = tictactoe_board.getHeight();
		// Piece image size plus 16 scaled pixels of spacing; for example a 100-pixel-wide frame at
		// scalesize 1.5 gives (int)(100 + 24) = 124.
		pieceW = (int) (tictactoe_piece1_action4.getWidth() + 16 * scalesize);// 晶片寬度
		pieceH = (int) (tictactoe_piece2_action4.getHeight() + 16 * scalesize);// 晶片高度
		// A 33-pixel inset scaled to the screen, for example 49.5 at scalesize 1.5.
		piece_startx = 33 * scalesize;
		piece_starty = 33 * scalesize;

	}

	@Override
	public void SetGameRule(BGGame rule) {
		this.game_rule = (BGGameRuleForTicTacToe) rule;
		// Set only when GamePos exceeds Player2_Pos; nothing in this class sets it back to false.
		if (game_rule.GamePos > game_rule.Player2_Pos)
			player2_first = true;

	}

	@Override
	public void ChangeSign(String on) {

	}

	@Override
	public void setHumanRecevied(ReceviedPlayerPosition humanRecevied) {
		// Duplicates are not checked, so a listener added twice receives each move twice.
		ReceviedList.add(humanRecevied);
	}

	@Override
	public void BoardLayout_Dispose() {
		// Set first so onDraw stops using the bitmaps below, since drawing a recycled bitmap
		// throws.
		dispose = true;
		ReceviedList = null;
		tictactoe_board.recycle();
		tictactoe_board = null;
		tictactoe_piece1_action1.recycle();
		tictactoe_piece1_action1 = null;
		tictactoe_piece1_action2.recycle();
		tictactoe_piece1_action2 = null;
		tictactoe_piece1_action3.recycle();
		tictactoe_piece1_action3 = null;
		tictactoe_piece1_action4.recycle();
		tictactoe_piece1_action4 = null;
		tictactoe_piece1_action5.recycle();
		tictactoe_piece1_action5 = null;
		tictactoe_piece1_action6.recycle();
		tictactoe_piece1_action6 = null;

		tictactoe_piece2_action1.recycle();
		tictactoe_piece2_action1 = null;
		tictactoe_piece2_action2.recycle();
		tictactoe_piece2_action2 = null;
		tictactoe_piece2_action3.recycle();
		tictactoe_piece2_action3 = null;
		tictactoe_piece2_action4.recycle();
		tictactoe_piece2_action4 = null;
		tictactoe_piece2_action5.recycle();
		tictactoe_piece2_action5 = null;
		tictactoe_piece2_action6.recycle();
		tictactoe_piece2_action6 = null;

	}

	protected void onDraw(Canvas c) {
		super.onDraw(c);
		if (!dispose) {
			DrawBoard(c);
			DrawPiece(c);

		}
	}

	private void DrawBoard(Canvas c) {
		// save and restore keep any canvas state change from leaking into later drawing.
		c.save();
		c.drawBitmap(tictactoe_board, 0, 0, p);
		c.restore();
	}

	/**
	 * Board row y is drawn at screen row 2 - y, so row 0 is at the bottom; for example cell y=0,
	 * x=1 with pieceW 124, pieceH 124 and a start of 49.5 is drawn at (173.5, 297.5).
	 */
	private void DrawPiece(Canvas c) {
		c.save();

		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 3; x++) {
				// A cell holding piece1_index; the image set depends on player2_first.
				if (game_rule.getGameBoard(y, x) == piece1_index) {
					if (player2_first)// 玩家二的畫法
					{

						// Only the cell whose index y*3+x equals game_rule.move is animated;
						// Action1 to Action6 are checked in that order and the first one
						// piece_action does not exceed picks the frame, and if piece_action
						// exceeds all six the cell is not drawn this frame.
						if (game_rule.move == y * 3 + x) {
							if (game_rule.piece_action <= BGTicTacToeRes.Action1) {
								c.drawBitmap(tictactoe_piece2_action1, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action2) {

								c.drawBitmap(tictactoe_piece2_action2, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action3) {

								c.drawBitmap(tictactoe_piece2_action3, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action4) {

								c.drawBitmap(tictactoe_piece2_action4, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action5) {

								c.drawBitmap(tictactoe_piece2_action5, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action6) {

								c.drawBitmap(tictactoe_piece2_action6, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							}

						} else {
							// Any piece other than the latest move shows its resting image.
							c.drawBitmap(tictactoe_piece2_action6, piece_startx
									+ pieceW * x, piece_starty + (2 - y)
									* pieceH, p);
						}

					} else// 玩家一的畫法
					{
						if (game_rule.move == y * 3 + x) {
							if (game_rule.piece_action <= BGTicTacToeRes.Action1) {
								c.drawBitmap(tictactoe_piece1_action1, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action2) {

								c.drawBitmap(tictactoe_piece1_action2, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action3) {

								c.drawBitmap(tictactoe_piece1_action3, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action4) {

								c.drawBitmap(tictactoe_piece1_action4, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action5) {

								c.drawBitmap(tictactoe_piece1_action5, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action6) {

								c.drawBitmap(tictactoe_piece1_action6, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							}

						} else {
							c.drawBitmap(tictactoe_piece1_action6, piece_startx
									+ pieceW * x, piece_starty + (2 - y)
									* pieceH, p);
						}

					}

				} else if (game_rule.getGameBoard(y, x) == piece2_index) {
					// Same logic as above for piece2_index cells, with the image sets swapped the
					// other way.
					if (player2_first)// 玩家二的畫法
					{
						if (game_rule.move == y * 3 + x) {
							if (game_rule.piece_action <= BGTicTacToeRes.Action1) {
								c.drawBitmap(tictactoe_piece1_action1, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action2) {

								c.drawBitmap(tictactoe_piece1_action2, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action3) {

								c.drawBitmap(tictactoe_piece1_action3, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action4) {

								c.drawBitmap(tictactoe_piece1_action4, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);

							} else if (game_rule.piece_action <= BGTicTacToeRes.Action5) {

								c.drawBitmap(tictactoe_piece1_action5, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action6) {

								c.drawBitmap(tictactoe_piece1_action6, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							}

						} else {
							c.drawBitmap(tictactoe_piece1_action6, piece_startx
									+ pieceW * x, piece_starty + (2 - y)
									* pieceH, p);
						}

					} else// 玩家一的畫法
					{
						if (game_rule.move == y * 3 + x) {
							if (game_rule.piece_action <= BGTicTacToeRes.Action1) {
								c.drawBitmap(tictactoe_piece2_action1, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action2) {
								c.drawBitmap(tictactoe_piece2_action2, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action3) {
								c.drawBitmap(tictactoe_piece2_action3, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action4) {
								c.drawBitmap(tictactoe_piece2_action4, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action5) {
								c.drawBitmap(tictactoe_piece2_action5, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							} else if (game_rule.piece_action <= BGTicTacToeRes.Action6) {
								c.drawBitmap(tictactoe_piece2_action6, piece_startx
										+ pieceW * x, piece_starty + (2 - y)
										* pieceH, p);
							}
						} else {
							c.drawBitmap(tictactoe_piece2_action6, piece_startx
									+ pieceW * x, piece_starty + (2 - y)
									* pieceH, p);
						}

					}
				}
			}
		}

		c.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view's size is fixed to the board bitmap's size, whatever the parent's measure
		// specs.
		setMeasuredDimension(screenwidth, screenheight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float px = event.getX();
		float py = event.getY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// During an undo any touch-down restores the game instead of placing a piece.
			if (game_rule.Undoing) {
				game_rule.RecoverGame();
			} else if ((game_rule.move == -1)
					&& bg.mc.boardLayout.Submit_AnimationOver
					&& !game_rule.moving) {

				// While CanSub is set, a tap cancels the pending submit instead of placing a
				// piece.
				if (game_rule.CanSub)// 是否是在判斷能不能提和模式
				{
					bg.CancelSubmit();
				} else {
					// 九宮格遊戲

					for (int y = 0; y < 3; y++) {
						for (int x = 0; x < 3; x++) {
							// Strict bounds mean a tap exactly on a cell edge matches no cell, and
							// only empty cells (value 0) accept a move; for example with start
							// 49.5 and pieceW 124, px 200 falls in column 1 because 173.5 < 200 <
							// 297.5.
							if (px > piece_startx + pieceW * x
									&& px < piece_startx + pieceW * (x + 1)
									&& py > piece_starty + (2 - y) * pieceH
									&& py < piece_starty + (2 - y + 1)
											* pieceH
									&& game_rule.getGameBoard(y, x) == 0) {
								// The move is sent as the decimal cell index, for example "6" for
								// y=2, x=0.
								GiveBestMove(y * 3 + x+"");

								// Stops after the first matching cell so at most one move is sent
								// per tap.
								return true;
							}
						}
					}
				}

			}

			break;
		}

		// Returning true for every event makes the view keep receiving the rest of each gesture.
		return true;
	}

	private void GiveBestMove(String move) {
		// Sends the move to each listener in the order they were added, leaving HumanRecevied set
		// to the last one.
		for (int i = 0; i < ReceviedList.size(); i++) {
			HumanRecevied = ReceviedList.get(i);
			HumanRecevied.ReceviedPositon(move);
		}
	}

}

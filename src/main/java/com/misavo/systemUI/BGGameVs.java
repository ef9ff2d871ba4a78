/*
 * Draws the versus panel: two stacked nine-patch boxes, player 1 on top and player 2 below. Each
 * box holds an avatar frame over an icon or photo, a clipped name, and a piece icon with an
 * optional count. loadRes computes all geometry once, from BGSet.ScreenWidth and
 * BGSet.Game_Vs_Height against a 240-unit reference width, and onMeasure always reports that fixed
 * size. The Set methods only store state and none of them calls invalidate. Dispose recycles every
 * bitmap and raises res_dispose, so later onDraw calls draw nothing.
 */
package com.misavo.systemUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.misavo.gameboard.BGSet;
import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;

public class BGGameVs extends View
{
	private int						screen_width, screen_height;
	/**
	 * game_vs_item1_y is the top box and game_vs_item2_y the bottom box; both boxes share x, width
	 * and height.
	 */
	private float					game_vs_item_width, game_vs_item_height, game_vs_item_x,
											game_vs_item1_y, game_vs_item2_y;
	/**
	 * image_scale maps the avatar frame bitmap's height onto the box height; icon_scale sizes the
	 * pieces and is never above 1.
	 */
	private float					scale_x, image_scale, icon_scale;
	private Paint					p, num_p;
	private BGOnline				bg;
	private Bitmap					game_vs_item, player_image_rect,
											player_image_icon, player_image_select_rect;
	private Bitmap					piece1, piece2, player1_photo, player2_photo;
	/**
	 * player1_first decides which piece bitmap appears in which box. current_player1 decides which
	 * box's frame uses the selection bitmap.
	 */
	private boolean					player1_first, current_player1;
	private String					filePath, player1_name, player2_name;
	private NinePatch				np;
	/**
	 * Set only by Dispose; onDraw checks it, so recycled bitmaps are never drawn.
	 */
	private boolean					res_dispose;
	/**
	 * A value of -1 means no count is drawn over that piece.
	 */
	private int						player1_num, player2_num;
	
	public BGGameVs(Context context, AttributeSet attrset)
	{
		super(context, attrset);
		screen_width = BGSet.ScreenWidth;
		screen_height = BGSet.Game_Vs_Height;
		filePath = BGSet.filePath;
		player1_photo = null;
		player2_photo = null;
		player1_first = true;
		current_player1 = true;
		player1_name = null;
		player2_name = null;
		res_dispose = false;
		player1_num = -1;
		player2_num = -1;
		// The context must be a BGOnline, because its resources, typeface, GameName and sounds are
		// used throughout.
		bg = (BGOnline) context;
		p = new Paint();
		num_p = new Paint();
		num_p.setColor(0xffffffe6);
		res_dispose = false;
		p.setTypeface(bg.tf);
		num_p.setTypeface(bg.tf);
		//抗锯齿Paint
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		// Must run after the paints exist, because GetMatchTextSize sets their text sizes.
		loadRes();
	}
	
	/**
	 * loadRes() 加载Bitmap资源
	 */
	private void loadRes()
	{
		game_vs_item = BitmapFactory.decodeResource(bg.getResources(), R.drawable.game_vs_item);
		// The nine-patch chunk lets one bitmap be stretched to any box rectangle in drawVsItem.
		np = new NinePatch(game_vs_item, game_vs_item.getNinePatchChunk(), null);
		// Example: a screen width of 480 gives scale_x 2, box width 468 and a side gap of
		// (480-468)/2 = 6. With a height of 200, each box is (200-24)/2 = 88 tall, item1_y is 6
		// and item2_y is 6+88+6 = 100.
		scale_x = screen_width / 240.0F;
		game_vs_item_width = 234.0F * scale_x;
		float item_level_height;
		item_level_height = (screen_width - game_vs_item_width) / 2.0F;
		game_vs_item_height = (screen_height - 4 * item_level_height) / 2.0F;
		// These files must decode, because later lines read their sizes. The piece files are named
		// from bg.GameName.
		player_image_rect = BitmapFactory.decodeFile(filePath + "/" + "player_image_rect.png");
		player_image_icon = BitmapFactory.decodeFile(filePath + "/" + "main_item_icon.png");
		player_image_select_rect = BitmapFactory.decodeFile(filePath + "/" + "computer_rect.png");
		piece1 = BitmapFactory.decodeFile(filePath + "/" + bg.GameName + "_piece1.png");
		piece2 = BitmapFactory.decodeFile(filePath + "/" + bg.GameName + "_piece2.png");
		game_vs_item_x = (screen_width - game_vs_item_width) / 2.0F;
		game_vs_item1_y = item_level_height;
		game_vs_item2_y = game_vs_item1_y + game_vs_item_height + item_level_height;
		image_scale = game_vs_item_height / player_image_rect.getHeight();
		// A piece fills three fifths of the box height. Example: box 88 and piece 40 give 264/200
		// = 1.32, which is capped to 1, so pieces are only ever shrunk.
		icon_scale = (game_vs_item_height * 3F) / (piece1.getHeight() * 5);
		if (icon_scale > 1F)
		{
			icon_scale = 1F;
		}
		GetMatchTextSize();
	}
	
	/**
	 * drawVsItem(Canvas c) 绘制Vs Item
	 * @param c
	 */
	public void drawVsItem(Canvas c)
	{
		float x, y;
		x = game_vs_item_x;
		y = game_vs_item1_y;
		c.save();
		RectF rect = new RectF(x, y, x + game_vs_item_width, y + game_vs_item_height);
		np.draw(c, rect);
		y = game_vs_item2_y;
		RectF rect2 = new RectF(x, y, x + game_vs_item_width, y + game_vs_item_height);
		np.draw(c, rect2);
		c.restore();
	}
	
	/**
	 * drawImage(Canvas c) 绘制Vs Item头像
	 * @param c
	 */
	private void drawImage(Canvas c)
	{
		int h = 0, w = 0;
		float x = 0, y = 0;
		Rect r;
		RectF dst;
		h = player_image_icon.getHeight();
		w = player_image_icon.getWidth();
		x = game_vs_item_x;
		y = game_vs_item1_y;
		// The icon is centred inside the scaled frame area. Example: frame 60, icon 50 and
		// image_scale 1.5 give an offset of 7.5.
		x += ((player_image_rect.getWidth() - w) * image_scale / 2.0F);
		y += ((player_image_rect.getHeight() - h) * image_scale / 2.0F);
		c.save();
		dst = new RectF(x, y, x + w * image_scale, y + h * image_scale);
		r = new Rect(0, 0, w, h);
		c.drawBitmap(player_image_icon, r, dst, p);
		if (player1_photo != null)
		{
			h = player1_photo.getHeight();
			w = player1_photo.getWidth();
			// The photo is stretched into the icon's rectangle, whatever its own size.
			c.drawBitmap(player1_photo, new Rect(0, 0, w, h), dst, p);
		}
		x = game_vs_item_x;
		y = game_vs_item1_y;
		h = player_image_rect.getHeight();
		w = player_image_rect.getWidth();
		dst = new RectF(x, y, x + w * image_scale, y + h * image_scale);
		r = new Rect(0, 0, w, h);
		// The top frame is highlighted when player 1 is current; the bottom box at the later check
		// does the opposite.
		if (current_player1)
		{
			c.drawBitmap(player_image_select_rect, r, dst, p);
		} else
		{
			c.drawBitmap(player_image_rect, r, dst, p);
		}
		c.restore();
		if (player1_name != null)
		{
			// The name starts 10 scaled units right of the frame. Its baseline is placed so the
			// glyph bounds sit centred in the box.
			x = x + w * image_scale + (10F * BGSet.scalesize);
			Rect r2 = new Rect();
			p.getTextBounds(player1_name, 0, player1_name.length(), r2);
			y = y + ((game_vs_item_height - r2.height()) / 2.0F) + r2.height();
			c.save();
			p.setColor(0xffffffe6);
			// The clip width matches MaxNameLength in GetLastPlayerName, so overlong text cannot
			// run under the piece.
			c.clipRect(x, game_vs_item1_y, x + game_vs_item_width
					- player_image_rect.getWidth() * image_scale
					- (piece1.getWidth() * icon_scale) - 30F * BGSet.scalesize, game_vs_item1_y
					+ game_vs_item_height);
			c.drawText(player1_name, x, y, p);
			c.restore();
		}
		w = piece1.getWidth();
		h = piece1.getHeight();
		x = game_vs_item_x + game_vs_item_width - (piece1.getWidth() * icon_scale) - 10F
				* BGSet.scalesize;
		y = game_vs_item1_y + ((game_vs_item_height - piece1.getHeight() * icon_scale) / 2.0F);
		dst = new RectF(x, y, x + w * icon_scale, y + h * icon_scale);
		c.save();
		// player1_first puts piece1 in the top box and piece2 in the bottom box; false swaps them.
		if (player1_first)
		{
			c.drawBitmap(piece1, new Rect(0, 0, w, h), dst, p);
		} else
		{
			c.drawBitmap(piece2, new Rect(0, 0, w, h), dst, p);
		}
		Rect r2 = new Rect();
		if (player1_num != -1)
		{
			p.getTextBounds(player1_num + "", 0, (player1_num + "").length(), r2);
			// The count is centred over the piece using its text bounds. It is drawn with num_p,
			// whose colour SetPlayerNum can change.
			x = x + (w * icon_scale - r2.width()) / 2.0F;
			y = y + (h * icon_scale - r2.height()) / 2.0F + r2.height();
			c.drawText(player1_num + "", x, y, num_p);
		}
		c.restore();
		h = player_image_icon.getHeight();
		w = player_image_icon.getWidth();
		x = game_vs_item_x;
		y = game_vs_item2_y;
		x += ((player_image_rect.getWidth() - w) * image_scale / 2.0F);
		y += ((player_image_rect.getHeight() - h) * image_scale / 2.0F);
		c.save();
		dst = new RectF(x, y, x + w * image_scale, y + h * image_scale);
		c.drawBitmap(player_image_icon, new Rect(0, 0, w, h), dst, p);
		if (player2_photo != null)
		{
			w = player2_photo.getWidth();
			h = player2_photo.getHeight();
			c.drawBitmap(player2_photo, new Rect(0, 0, w, h), dst, p);
		}
		x = game_vs_item_x;
		y = game_vs_item2_y;
		h = player_image_rect.getHeight();
		w = player_image_rect.getWidth();
		dst = new RectF(x, y, x + w * image_scale, y + h * image_scale);
		if (current_player1)
		{
			c.drawBitmap(player_image_rect, new Rect(0, 0, w, h), dst, p);
		} else
		{
			c.drawBitmap(player_image_select_rect, new Rect(0, 0, w, h), dst, p);
		}
		c.restore();
		if (player2_name != null)
		{
			x = x + w * image_scale + (10F * BGSet.scalesize);
			Rect r3 = new Rect();
			p.getTextBounds(player2_name, 0, player2_name.length(), r3);
			y = y + ((game_vs_item_height - r3.height()) / 2.0F) + r3.height();
			c.save();
			p.setColor(0xffffffe6);
			c.clipRect(x, game_vs_item2_y, x + game_vs_item_width
					- player_image_rect.getWidth() * image_scale
					- (piece1.getWidth() * icon_scale) - 30F * BGSet.scalesize, game_vs_item2_y
					+ game_vs_item_height);
			c.drawText(player2_name, x, y, p);
			c.restore();
		}
		w = piece1.getWidth();
		h = piece1.getHeight();
		x = game_vs_item_x + game_vs_item_width - (piece1.getWidth() * icon_scale) - 10F
				* BGSet.scalesize;
		y = game_vs_item2_y + ((game_vs_item_height - piece1.getHeight() * icon_scale) / 2.0F);
		dst = new RectF(x, y, x + w * icon_scale, y + h * icon_scale);
		c.save();
		// The mirror of the top box's choice, so the two boxes always show different pieces.
		if (player1_first)
		{
			c.drawBitmap(piece2, new Rect(0, 0, w, h), dst, p);
		} else
		{
			c.drawBitmap(piece1, new Rect(0, 0, w, h), dst, p);
		}
		if (player2_num != -1)
		{
			// r2 from the top box is reused here; getTextBounds overwrites it.
			p.getTextBounds(player2_num + "", 0, (player2_num + "").length(), r2);
			x = x + (w * icon_scale - r2.width()) / 2.0F;
			y = y + (h * icon_scale - r2.height()) / 2.0F + r2.height();
			c.drawText(player2_num + "", x, y, num_p);
		}
		c.restore();
	}
	
	/**
	 * GetMatchTextSize()获取最合适的字体显示大小
	 */
	private void GetMatchTextSize()
	{
		Rect r = new Rect();
		// Tries sizes from 3 to 30 sp and stops at the first whose "G" height reaches a quarter of
		// the box height. Example: a box of 88 px gives a 22 px threshold. If no size reaches it,
		// 30 sp stays set. num_p gets size minus size/6, so 40 px becomes 34.
		for (int i = 3; i <= 30; i++)
		{
			int size = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, i, bg
					.getResources().getDisplayMetrics()));
			p.setTextSize(size);
			num_p.setTextSize(size - (size / 6));
			p.getTextBounds("G", 0, 1, r);
			if (r.height() >= game_vs_item_height / 4F)
			{
				break;
			}
		}
	}
	
	/**
	 * GetLastPlayerName(String player_name) 获取适合当前区域显示的玩家名字串
	 * @param player_name 原始玩家名字串
	 * @return 修改后玩家名字串
	 */
	private String GetLastPlayerName(String player_name)
	{
		String max_player_name = player_name;
		// Example: box 468, frame 60 × 1.5 = 90, piece 40 × 1 = 40 and scalesize 1 give
		// 468-90-40-30 = 308 px.
		float MaxNameLength = game_vs_item_width - (player_image_rect.getWidth() * image_scale)
				- (piece1.getWidth() * icon_scale) - 30 * BGSet.scalesize;
		int len = player_name.length();
		// Prefixes of up to len characters are measured. At the first one that reaches the limit
		// with i > 3, the name is cut to i-3 characters plus "..". For example, overflow at i=10
		// keeps 7 characters. If no prefix overflows, or the overflow happens at i ≤ 3, the name
		// is returned unchanged. A null name throws.
		for (int i = 0; i <= len; i++)
		{
			if (p.measureText(player_name, 0, i) < MaxNameLength)
			{
				continue;
			} else if (i > 3)
			{
				max_player_name = player_name.substring(0, i - 3) + "..";
				break;
			}
		}
		return max_player_name;
	}
	
	/**
	 * SetPlayer1First(boolean player1_first) 由于Player1先走
	 * @param pl
	 */
	public void SetPlayer1First(boolean pl)
	{
		player1_first = pl;
	}
	
	/**
	 * SetCurrentPlayer(boolean 同步当前操作用户
	 * @param pl
	 */
	public void SetCurrentPlayer(boolean pl)
	{
		current_player1 = pl;
	}
	
	/**
	 * SetPlayerNum(int num1,int num2)
	 * @param num1
	 * @param num2
	 */
	public void SetPlayerNum(int num1, int num2)
	{
		player1_num = num1;
		player2_num = num2;
	}
	
	/**
	 * SetPlayerNum(int num1, int num2, int color)
	 * @param num1
	 * @param num2
	 * @param color
	 */
	public void SetPlayerNum(int num1, int num2, int color)
	{
		player1_num = num1;
		player2_num = num2;
		num_p.setColor(color);
	}
	
	/**
	 * Names are shortened once here, using the text size already set in p.
	 */
	public void SetPlayerName(String pl_name1, String pl_name2)
	{
		player1_name = GetLastPlayerName(pl_name1);
		player2_name = GetLastPlayerName(pl_name2);
	}
	
	/**
	 * The bitmaps are stored as given; Dispose recycles them, so they must not be used elsewhere
	 * after Dispose.
	 */
	public void SetPlayerPhoto(Bitmap pl_photo1, Bitmap pl_photo2)
	{
		player1_photo = pl_photo1;
		player2_photo = pl_photo2;
	}
	
	/**
	 * Dispose() 销毁Bitmap资源
	 */
	public void Dispose()
	{
		// The flag is raised first, so any draw after this point skips the recycled bitmaps.
		res_dispose = true;
		bg = null;
		np = null;
		game_vs_item.recycle();
		game_vs_item = null;
		player_image_rect.recycle();
		player_image_rect = null;
		player_image_icon.recycle();
		player_image_icon = null;
		player_image_select_rect.recycle();
		player_image_select_rect = null;
		piece1.recycle();
		piece1 = null;
		piece2.recycle();
		piece2 = null;
		if (player1_photo != null)
		{
			player1_photo.recycle();
		}
		player1_photo = null;
		if (player2_photo != null)
		{
			player2_photo.recycle();
		}
		player2_photo = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (!res_dispose)
		{
			drawVsItem(canvas);
			drawImage(canvas);
		}
	}
	
	@Override
	protected void onMeasure(int WidthMeasureSpec, int HeightMeasureSpec)
	{
		// Ignores the parent's measure specs and always takes the size fixed at construction.
		setMeasuredDimension(screen_width, screen_height);
	}
}

/*
 * Splash view that draws a centred backdrop and logo. When the stored picture version differs from
 * BGSet.Picture_Version, it also copies a fixed list of bundled drawables to PNG files under
 * BGSet.filePath and shows a progress bar while it does. The constructor loads and scales the
 * splash bitmaps, then starts a worker thread whose run loop calls logic once. logic does the
 * copy, waits until at least two seconds have passed since construction, asks the host activity to
 * show its dialog and stops the loop. The copy methods raise nowCount and call postInvalidate, so
 * onDraw on the UI thread redraws the bar from the worker's progress.
 */
package com.misavo.systemUI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.misavo.gameboard.BGSet;
import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint({ "DrawAllocation", "DrawAllocation" })
public class BGLogo extends View implements Runnable{
	private BGOnline bg;
	private int ScreenWidth = BGSet.ScreenWidth;
	private int ScreenHeight = BGSet.ScreenHeight;
	private Bitmap loading;
	private Bitmap loading_rect;
	private Bitmap loading_back;
	private Bitmap logo_back;
	private Bitmap scene_logo;
	private Paint p;
	// True when the stored "Picture_Version" preference differs from BGSet.Picture_Version; it
	// both turns on the progress bar in onDraw and gates the copy in addpicturefile.
	private boolean firstAddPicture = false;
	// Set by the add methods when an image could not be written.
	private boolean copyFailed = false;
	// Loop flag for run; logic clears it at the end of its single pass, so the worker thread ends
	// after one call.
	private boolean run = true;
	// Construction time in milliseconds, used by logic to hold the splash for at least two
	// seconds.
	private long start_time;
	private String FirstRun;
	// Divisor of the progress bar: the filled width is nowCount * bar width / MaxCount.
	public int MaxCount = 107;
	// Written by the worker thread during copying and read by onDraw on the UI thread.
	public int nowCount = 0;
	// Static, so it is shared by every instance; it is set only when copying starts.
	private static File targetDir   = null;
	public int res_num;
	public int[] game_image_id;
	public String[] game_image_name;
	// The context must be a BGOnline, or the cast throws ClassCastException. The bitmaps are
	// loaded here, before the worker starts, because onDraw uses all of them.
	public BGLogo(Context context,AttributeSet attrs) 
	{
		super(context,attrs);
		bg = (BGOnline)context;
		FirstRun = bg.getString(R.string.FirstRun);
		loadres();
		// A missing preference reads as 0, so a first install copies unless BGSet.Picture_Version
		// is itself 0.
		int picture_version = bg.share.getInt("Picture_Version", 0);
		if(BGSet.Picture_Version != picture_version){
			firstAddPicture = true;
		}
		p = new Paint();
        start_time = System.currentTimeMillis();
        p.setTypeface(bg.tf);
        // The worker is started last, after every field it reads has been set.
        new Thread(this).start();	
	}
	// Decodes the splash bitmaps from raw resources and replaces each with a scaled copy. The logo
	// and the three bar layers scale by BGSet.scalesize. The full-screen backdrop instead scales
	// by the larger of the two screen-to-reference ratios, so it covers the whole screen.
	public void loadres(){
		Bitmap bm = BitmapFactory.decodeStream(bg.getResources().openRawResource(R.drawable.scene_logo));
		loading_rect = BitmapFactory.decodeStream(bg.getResources().openRawResource(R.drawable.loading_rect));
		loading = BitmapFactory.decodeStream(bg.getResources().openRawResource(R.drawable.loading));
		loading_back = BitmapFactory.decodeStream(bg.getResources().openRawResource(R.drawable.loading_back));
		logo_back = BitmapFactory.decodeStream(bg.getResources().openRawResource(R.drawable.logo_back));
		int width = bm.getWidth();
      	int height = bm.getHeight();
      	float scaleWidth = BGSet.scalesize;
      	float scaleHeight = BGSet.scalesize;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
      	scene_logo = Bitmap.createBitmap(bm,0,0,width,height,matrix,true);
      	width = loading_rect.getWidth();
      	height = loading_rect.getHeight();
      	loading_rect = Bitmap.createBitmap(loading_rect,0,0,width,height,matrix,true);
      	width = loading_back.getWidth();
      	height = loading_back.getHeight();
      	loading_back = Bitmap.createBitmap(loading_back,0,0,width,height,matrix,true);
      	width = loading.getWidth();
      	height = loading.getHeight();
      	loading = Bitmap.createBitmap(loading,0,0,width,height,matrix,true);
      	float scale = 1;
    	// Example: a 1080x1776 screen against a 720x1280 reference gives 1.5 versus about 1.39, so
    	// scale is 1.5. The backdrop then fills the width and overflows vertically, and
    	// drawLogoBack centres it so the overflow is cropped evenly.
    	if((float)ScreenWidth/BGSet.Translate_ScreenWidth>(float)ScreenHeight/BGSet.Translate_ScreenHeight){
			scale = (float)ScreenWidth/BGSet.Translate_ScreenWidth;
		}
		else{
			scale = (float)ScreenHeight/BGSet.Translate_ScreenHeight; 
		}
		// setScale replaces the earlier scalesize transform rather than composing with it.
		matrix.setScale(scale, scale);
		width = logo_back.getWidth();
		height = logo_back.getHeight();
		logo_back = Bitmap.createBitmap(logo_back,0,0,width,height,matrix,true);
	}
	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		drawLogoBack(c);
		drawLogo(c);
		// Shown only during first-run copying; addpicturefile clears the flag when its list is
		// done, which hides the bar.
		if(firstAddPicture){
			int w = loading.getWidth();
			int h = loading.getHeight();
			// The bar is centred horizontally with its top at three quarters of the screen height.
			// All three bar layers are drawn at the same x and y, so they line up only if they are
			// the same size after scaling.
			int x = (ScreenWidth - w)/2;
			int y = ScreenHeight*3/4;
			c.save();
			c.drawBitmap(loading_back, x, y, p);
			c.restore();
			c.save();
			// Integer math: with nowCount 53, w 400 and MaxCount 107 this gives 21200/107 = 198
			// pixels. Multiplying before dividing keeps the fraction; computing nowCount/MaxCount
			// first would give 0 until the end.
			int rect_width = nowCount * w/ MaxCount;
			// Clipping to the filled width reveals the left part of the fill bitmap instead of
			// squashing it.
			c.clipRect(x, y, x+rect_width, y+h);
			c.drawBitmap(loading, x, y, p);
			c.restore();
			c.save();
			// The frame is drawn last so it sits over the fill.
			c.drawBitmap(loading_rect, x, y, p);
			c.restore();
			// Text size and colour are set on the shared Paint and stay set for any later draw
			// that uses p.
			p.setTextSize(ScreenHeight  / 40);
			p.setColor(0xff9896a6);
			x = (int) ((ScreenWidth - p.measureText(FirstRun))/2);
			// drawText places the baseline at y, so the label's baseline sits half a bar height
			// above the bar's top.
			y -= h/2;
			c.save();
			c.drawText(FirstRun, x, y, p);
			c.restore();
		}
			
	}
	private void drawLogoBack(Canvas c){
		int w = logo_back.getWidth();
		int h = logo_back.getHeight();
		// Integer division happens before the float conversion. A backdrop larger than the screen
		// gets a negative offset, which centres it and crops both sides.
		float x = (ScreenWidth - w)/2;
		float y = (ScreenHeight - h)/2;
		c.save();
		c.drawBitmap(logo_back, x, y, p);
		c.restore();
	}
	private void drawLogo(Canvas c){
		float w = scene_logo.getWidth();
		float x = (ScreenWidth - w)/2;
		// The logo's top edge is at two sevenths of the screen height, centred horizontally.
		float y = ScreenHeight*2/7;
		c.save();
		c.drawBitmap(scene_logo, x, y, p);
		c.restore();
	}
	// Runs on the worker thread. Any exception from the copy or the sleep is printed and
	// swallowed, so ShowDialog and the end of the loop still happen.
	public void logic(){
	
		try {
			addpicturefile();
			long take_time = System.currentTimeMillis() - start_time;
			// Example: if copying took 700 ms it sleeps 1300 ms; when it took 2000 ms or more
			// there is no wait.
			if(take_time<2000){
				Thread.sleep(2000-take_time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called from the worker thread, not the UI thread.
		bg.ShowDialog();
		run = false;
	}
	// Copies every listed drawable once per picture version, in the order the bar advances. The
	// last three go to the photo_3 subfolder through addImageflie.
	private void addpicturefile(){
		if(firstAddPicture == true){
			targetDir = new File(BGSet.filePath);
			// mkdir creates only the final directory, so the parent of BGSet.filePath must already
			// exist.
			if(!targetDir.exists())
				targetDir.mkdir();
			addGameRes();
			addImagefile(R.drawable.setting_button,"setting_button");
			addImagefile(R.drawable.setting_button_press,"setting_button_press");
			addImagefile(R.drawable.send_button,"send_button");
			addImagefile(R.drawable.send_button_press,"send_button_press");
			addImagefile(R.drawable.rematch,"rematch");
			addImagefile(R.drawable.rematch_press,"rematch_press");
			addImagefile(R.drawable.rematch_button,"rematch_button");
			addImagefile(R.drawable.rematch_button_press,"rematch_button_press");
			addImagefile(R.drawable.submit_button,"submit_button");
			addImagefile(R.drawable.submit_button_press,"submit_button_press");
			addImagefile(R.drawable.submit_cancel_button,"submit_cancel_button");
			addImagefile(R.drawable.submit_cancel_button_press,"submit_cancel_button_press");
			// The background alone goes through addBackGroundImagefile, which renders it at screen
			// size instead of scaling it by scalesize.
			addBackGroundImagefile(R.drawable.background,"background");
			addImagefile(R.drawable.addundo_button,"addundo_button");
			addImagefile(R.drawable.addundo_button_press,"addundo_button_press");
			addImagefile(R.drawable.tundo_button,"tundo_button");
			addImagefile(R.drawable.tundo_button_press,"tundo_button_press");
			addImagefile(R.drawable.back_button,"back_button");
			addImagefile(R.drawable.back_button_press,"back_button_press");
			addImagefile(R.drawable.end_button,"end_button");
			addImagefile(R.drawable.end_button_press,"end_button_press");
			addImagefile(R.drawable.end_button_unpress,"end_button_unpress");
			addImagefile(R.drawable.chat_button,"chat_button");
			addImagefile(R.drawable.chat_button_press,"chat_button_press");
			addImagefile(R.drawable.chat_button_unpress,"chat_button_unpress");
			addImagefile(R.drawable.game_start,"game_title_start");
			addImagefile(R.drawable.game_end,"game_title_end");
			addImagefile(R.drawable.game_vs,"game_vs");
			addImagefile(R.drawable.computer_image_back,"computer_image_back");
			addImagefile(R.drawable.sound_item,"sound_item");
			addImagefile(R.drawable.help_item,"help_item");
			addImagefile(R.drawable.ad_back,"ad_back");
			addImagefile(R.drawable.item_button,"item_button");
			addImagefile(R.drawable.item_button_press,"item_button_press");
			addImagefile(R.drawable.item_edit_end,"item_edit_end");
			addImagefile(R.drawable.item_edit_start,"item_edit_start");
			addImagefile(R.drawable.info_dialog,"info_dialog");
			addImagefile(R.drawable.info_dialog2,"info_dialog2");
			addImagefile(R.drawable.info_dialog_big,"info_dialog_big");
			addImagefile(R.drawable.info_button,"info_button");
			addImagefile(R.drawable.info_dialog_end,"info_dialog_end");
			addImagefile(R.drawable.info_dialog_end2,"info_dialog_end2");
			addImagefile(R.drawable.logout_delete_back,"logout_delete_back");
			addImagefile(R.drawable.info_button_press,"info_button_press");
			addImagefile(R.drawable.chat_index,"chat_index");
			addImagefile(R.drawable.item,"item");
			addImagefile(R.drawable.item_press,"item_press");
			addImagefile(R.drawable.item2,"item2");
			addImagefile(R.drawable.item2_press,"item2_press");
			addImagefile(R.drawable.item3,"item3");
			addImagefile(R.drawable.item3_press,"item3_press");
			addImagefile(R.drawable.item4,"item4");
			addImagefile(R.drawable.item4_press,"item4_press");
			addImagefile(R.drawable.item5,"item5");
			addImagefile(R.drawable.item5_press,"item5_press");
			addImagefile(R.drawable.item_head,"item_head");
			addImagefile(R.drawable.item_head2,"item_head2");
			addImagefile(R.drawable.item_edit_back,"item_edit_back");
			addImagefile(R.drawable.newuser_icon,"newuser_icon");
			addImagefile(R.drawable.usename_icon,"username_icon");
			addImagefile(R.drawable.e_mail_icon,"e_mail_icon");
			addImagefile(R.drawable.random_icon,"random_icon");
			addImagefile(R.drawable.passandplay_icon,"passandplay_icon");
			addImagefile(R.drawable.practice_icon,"practice_icon");
			addImagefile(R.drawable.fb_icon,"facebook_icon");
			addImagefile(R.drawable.fb_icon1,"facebook_icon1");
			addImagefile(R.drawable.game_vs_item,"game_vs_item");
			addImagefile(R.drawable.sound_on,"sound_on");
			addImagefile(R.drawable.sound_off,"sound_off");
			addImagefile(R.drawable.main_item_end_press,"main_item_end_press");
			addImagefile(R.drawable.main_item_end,"main_item_end");
			addImagefile(R.drawable.main_item_end2,"main_item_end2");
			addImagefile(R.drawable.main_item_icon,"main_item_icon");
			addImagefile(R.drawable.main_item_facebook_icon,"main_item_facebook_icon");
			addImagefile(R.drawable.main_item_to,"main_item_to");
			addImagefile(R.drawable.player_image_rect,"player_image_rect");
			addImagefile(R.drawable.main_button2_press,"main_button2_press");
			addImagefile(R.drawable.main_button2_normal,"main_button2_normal");
			addImagefile(R.drawable.computer_rect,"computer_rect");
			addImagefile(R.drawable.game_title_clock,"game_title_clock");
			addImagefile(R.drawable.game_end_rect,"game_title_end_rect");
			addImagefile(R.drawable.game_start_rect,"game_title_start_rect");
			addImagefile(R.drawable.main_ad_back,"main_ad_back");
			addImagefile(R.drawable.main_ad_help_normal,"main_ad_help_normal");
			addImagefile(R.drawable.main_ad_help_press,"main_ad_help_press");
			addImagefile(R.drawable.main_ad_settings_normal,"main_ad_settings_normal");
			addImagefile(R.drawable.main_ad_settins_press,"main_ad_settings_press");
			addImagefile(R.drawable.main_news_ad_back,"main_news_ad_back");
			addImagefile(R.drawable.main_news_button_back,"main_news_button_back");
			addImagefile(R.drawable.main_news_button_back_rect,"main_news_button_back_rect");
			addImagefile(R.drawable.main_news_down_normal,"main_news_down_normal");
			addImagefile(R.drawable.main_news_down_press,"main_news_down_press");
			addImagefile(R.drawable.main_news_up_normal,"main_news_up_normal");
			addImagefile(R.drawable.main_news_up_press,"main_news_up_press");
			addImagefile(R.drawable.connectfour_icon,"connectfour_icon");
			addImagefile(R.drawable.checkers_icon,"checkers_icon");
			addImagefile(R.drawable.chess_icon,"chess_icon");
			addImagefile(R.drawable.tictactoe_icon,"tictactoe_icon");
			addImagefile(R.drawable.othello_icon,"othello_icon");
			addImagefile(R.drawable.gomoku_icon,"gomoku_icon");
			addImagefile(R.drawable.dots_icon,"dots_icon");
			addImagefile(R.drawable.allinone_icon,"allinone_icon");
			addImageflie(R.drawable.player_computer_easy,"1","photo_3");
			addImageflie(R.drawable.player_computer_normal,"2","photo_3");
			addImageflie(R.drawable.player_computer_hard,"3","photo_3");
			// The version is stored only when every write succeeded, so a failed copy repeats on
			// the next launch.
			firstAddPicture = false;
			if (!copyFailed) {
				bg.editor.putInt("Picture_Version", BGSet.Picture_Version);
				bg.editor.commit();
			}
			System.out.println("nowCount:"+nowCount);
		}
	}
	public void addGameRes() {
	}
	// Renders a drawable into a new ScreenWidth x ScreenHeight ARGB bitmap, scaled by the same
	// cover ratio as logo_back, and writes it as bitmapname.png. The image is drawn from the
	// top-left corner, not centred, so any overflow on the right or bottom is cut off. For
	// example, a scale of 1.5 turns a 720x1280 source into 1080x1920 on a 1080x1776 canvas,
	// dropping the bottom 144 rows.
	public void addBackGroundImagefile(int id,String bitmapname)
	{
		Bitmap bm = BitmapFactory.decodeStream(bg.getResources().openRawResource(id));
		float scale = 1;
    	if((float)ScreenWidth/BGSet.Translate_ScreenWidth>(float)ScreenHeight/BGSet.Translate_ScreenHeight){
			scale = (float)ScreenWidth/BGSet.Translate_ScreenWidth;
		}
		else{
			scale = (float)ScreenHeight/BGSet.Translate_ScreenHeight; 
		}
    	Bitmap newbackground = Bitmap.createBitmap(ScreenWidth, ScreenHeight, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(newbackground);
    	canvas.drawBitmap(bm,new Rect(0,0,bm.getWidth(),bm.getHeight()), new RectF(0,0,bm.getWidth()*scale,bm.getHeight()*scale),p);
		File DateFile = new File(BGSet.filePath,bitmapname+".png");
		try {
			// If the file already exists, the output stream truncates and overwrites it.
			if (!DateFile.exists())
				DateFile.createNewFile();
			// try-with-resources closes the stream even when compress or flush throws.
			try (FileOutputStream fos = new FileOutputStream(DateFile)) {
			// The quality value is ignored for PNG, which is lossless.
			if(newbackground.compress(Bitmap.CompressFormat.PNG, 100, fos))
	    	{
		    	fos.flush();
		    	// Progress and recycling happen only on a successful write; a failure just sets
		    	// copyFailed.
		    	nowCount++;
		    	bm.recycle();
	    	}
			else copyFailed = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			copyFailed = true;
		} catch (IOException e) {
			e.printStackTrace();
			copyFailed = true;
		}
    	// postInvalidate, unlike invalidate, may be called off the UI thread, so the bar redraws
    	// with the new count.
    	postInvalidate();
	}
	// Scales a drawable by BGSet.scalesize and writes it to BGSet.filePath/bitmapname.png,
	// overwriting any earlier copy. Example: a 100x40 image with scalesize 1.5 is stored as
	// 150x60.
	public void addImagefile(int id,String bitmapname){
		Bitmap bm = BitmapFactory.decodeStream(bg.getResources().openRawResource(id));
		int width = bm.getWidth();
      	int height = bm.getHeight();
      	float scaleWidth = BGSet.scalesize;
      	float scaleHeight = BGSet.scalesize;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(bm,0,0,width,height,matrix,true);
        File DateFile = new File(BGSet.filePath,bitmapname+".png");
        try {
			if (!DateFile.exists())
				DateFile.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(DateFile)) {
			if(newbm.compress(Bitmap.CompressFormat.PNG, 100, fos))
	    	{
	    	fos.flush();
	    	// As in addBackGroundImagefile, the count rises only when compress succeeds.
	    	nowCount++;
	    	bm.recycle();
	    	}
			else copyFailed = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			copyFailed = true;
		} catch (IOException e) {
			e.printStackTrace();
			copyFailed = true;
		}
		postInvalidate();
	}
	// Like addImagefile, but writes into the subfolder Path under BGSet.filePath and creates that
	// folder if needed. Path "photo_3" with name "1" yields BGSet.filePath/photo_3/1.png.
	public void addImageflie(int id,String bitmapname,String Path){
		Bitmap bm = BitmapFactory.decodeStream(bg.getResources().openRawResource(id));
		int width = bm.getWidth();
      	int height = bm.getHeight();
      	float scaleWidth = BGSet.scalesize;
      	float scaleHeight = BGSet.scalesize;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(bm,0,0,width,height,matrix,true);
        File moregamefile = new File(BGSet.filePath+"/"+Path);
        if(!moregamefile.exists())
			moregamefile.mkdir();
        File DateFile = new File(moregamefile,bitmapname+".png");
        try {
			if (!DateFile.exists())
				DateFile.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(DateFile)) {
			if(newbm.compress(Bitmap.CompressFormat.PNG, 100, fos))
	    	{
	    	fos.flush();
	    	}
			else copyFailed = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			copyFailed = true;
		} catch (IOException e) {
			e.printStackTrace();
			copyFailed = true;
		}
		// Unlike in the other two add methods, the count rises here whether or not the write
		// succeeded, so the bar still advances past a failed file.
		nowCount++;
		postInvalidate();
	}
	@Override
	public void run() {
	    while(run)
	    {
	    	logic();
	    }
	}
}

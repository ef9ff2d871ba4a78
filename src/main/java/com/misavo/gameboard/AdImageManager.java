/*
 * Loads an ad bitmap off the UI thread, shows it in the given ImageView and hides the ProgressBar.
 * Execute it with a Boolean, a String url and two Integers. True reads a PNG already stored on the
 * device, and false passes the url to Utility.getBitmap. In the false case, onPostExecute then
 * scales the bitmap to the two sizes, shows it and writes it to the same file the true branch
 * reads. The static request_ad_image flag is raised when the work starts and lowered once a
 * non-null bitmap reaches a non-null ImageView.
 */
package com.misavo.gameboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.misavo.facebook.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AdImageManager extends AsyncTask<Object, Void, Bitmap>{

	private ImageView image_view;
	private ProgressBar progress_bar;

	private boolean location;
	private int spinner_ad_width;
	private int spinner_ad_height;
	
	/**
	 * Shared by every instance and lowered only in onPostExecute, so a null image or a null
	 * ImageView leaves it raised.
	 */
	public static boolean request_ad_image = false;
	
	public AdImageManager(ImageView img, ProgressBar progress){
		image_view = img;
		progress_bar = progress;
		
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		Bitmap bitmap = null;
		request_ad_image = true;
		// The params must be Boolean, String, Integer and Integer in this order; any other type
		// throws ClassCastException, and a null Boolean or Integer throws NullPointerException
		// when unboxed.
		location = (Boolean) params[0];
		String url = (String)params[1];
		spinner_ad_width = (Integer)params[2];
		spinner_ad_height = (Integer)params[3];
		System.out.println("this is request ad iamge:" + location);
		if(location){
			File myPath = new File(BGSet.filePath+"/Ad_Image/");    
			// With the default GameName this is
			// /data/data/com.misavo.connectfour/picture/Ad_Image/ad_image.png, because File drops
			// the trailing slash before the name is appended.
			String image_location = myPath + "/"+"ad_image"+".png";   
			bitmap = BitmapFactory.decodeFile(image_location);
		}else{
			bitmap = Utility.getBitmap(url);
		}
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
        if(image_view != null && result != null){
        	if(location){
        		image_view.setImageBitmap(result);
        		progress_bar.setVisibility(View.GONE);
        	}else{
        		addImagefile(result, "ad_image", "Ad_Image");
        	}
       		request_ad_image = false;
        }
    }

    private void addImagefile(Bitmap newbm, String bitmapname, String Path){

		int width = newbm.getWidth();  
		int height = newbm.getHeight();
		
		// Stretches the image to the exact target size without keeping its aspect ratio: a 320x50
		// image with a 480x100 target gets scales of 1.5 and 2.0.
		float scaleWidth = ((float) spinner_ad_width) / newbm.getWidth();
		float scaleHeight = ((float) spinner_ad_height) / newbm.getHeight();
		
		// create a matrix for the manipulation  
		Matrix matrix = new Matrix();  
		// resize the bit map  
		matrix.postScale(scaleWidth, scaleHeight);  
		// recreate the new Bitmap  
		Bitmap bitmap = Bitmap.createBitmap(newbm, 0, 0, width, height, matrix, true);  
		
		image_view.setImageBitmap(bitmap);
		progress_bar.setVisibility(View.GONE);
		
		File imageFolder = new File(BGSet.filePath+"/"+Path);
		
		// mkdir creates only the last folder, so BGSet.filePath must already exist or the write
		// below fails with a FileNotFoundException, which is caught and printed.
		if(!imageFolder.exists()){
			imageFolder.mkdir();    
		}
		
		File imageFile = new File(imageFolder, bitmapname+".png");
		FileOutputStream out = null;
		
		try {
			if(!imageFile.exists()){
				imageFile.createNewFile();
			}
	    	
			out = new FileOutputStream(imageFile);
	    	if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
	        out.flush();

		    }
	    } catch (FileNotFoundException e) {
	           e.printStackTrace();
	    } catch (IOException e) {
	           e.printStackTrace();
	    } finally {
	    	try {
	    		if (out != null)
	    			out.close();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    }

	}


}

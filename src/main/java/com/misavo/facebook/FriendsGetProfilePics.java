/*
 * Supplies friends' profile pictures from PNG files under filePath, the friendsImages map, and
 * downloads. getImage or getLocationImage reads a recent enough file, else getNewImageFromServer
 * returns any bitmap already in memory and starts or queues a download; until that finishes the
 * caller gets null. When a download ends, GetProfilePicAsyncTask stores the bitmap in memory and
 * on disk, tells the adapter and board layout to redraw so they ask again, and starts the next
 * queued request.
 */
package com.misavo.facebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.misavo.gameboard.BGSet;
import com.misavo.systemUI.BGBoardLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Stack;

public class FriendsGetProfilePics {
	/**
	 * At most this many downloads are started at once; later ones wait in queue.
	 */
	static final int MAX_ALLOWED_TASKS = 15; //同時最多15
	int runningCount = 0;
	private BaseAdapter listener;
	private BGBoardLayout boardlayout;
	public Hashtable<String, Bitmap> friendsImages = new Hashtable<String, Bitmap>();
	/**
	 * Marks each uid already requested so repeated calls during redraws start one download; a uid
	 * whose download returns null stays marked and is not fetched again until reset.
	 */
	Hashtable<String, String> positionRequested = new Hashtable<String, String>();
	/**
	 * A stack, so the most recently requested picture is started first when a slot frees.
	 */
	Stack<ItemPair> queue = new Stack<ItemPair>();
	private final String filePath = BGSet.filePath;
    
    class ItemPair {
        public ItemPair(String _uid, String _url) {
            uid = _uid;
            url = _url;
        }
        String uid;
        String url;
    }
    
    /**
     * Changing the adapter also drops all request marks and queued items.
     */
    public void setListener(BaseAdapter _listener) {
        listener = _listener;
        reset();
    }
    
    public void setBoardLayout(BGBoardLayout _boardlayout) {
        boardlayout = _boardlayout;
    }
    
    public void RemoveBoardLayout() {
        boardlayout = null;
    }
    
    public void reset() {
        positionRequested.clear();
        runningCount = 0;
        queue.clear();
    }
    
    public Bitmap getImage(String uid, String url)
    {
    	Bitmap bm = null;
    	try{
    		File tmp = new File(filePath+"/photo_2/"+uid+".png");
	    	Date fileDate = new Date(tmp.lastModified());
	    	Date systemDate = new Date(System.currentTimeMillis());
	    	// getDate() is the day of the month: the file is reused for 7 days within this month of
	    	// this year. A missing file has lastModified 0, which is 1970, so it goes to the server.
	    	if((fileDate.getDate()+7 > systemDate.getDate()) && (fileDate.getMonth() == systemDate.getMonth()) && (fileDate.getYear() == systemDate.getYear())){
	    		// A file saved on the 10th is decoded through the 16th, since 10+7 > 16, and
	    		// fetched again on the 17th.
	    		bm = BitmapFactory.decodeFile(filePath+"/photo_2/"+uid+".png");
    		}
	    	else{
	    		bm = getNewImageFromServer(uid, url);	//取得新圖檔(N天)
	    	}
    	}
    	catch(Exception e){
    		// Any exception on the file path falls back to the download path.
    		bm = getNewImageFromServer(uid, url);	//資料夾、檔案有問題
    	}
    	return bm;
    }
    
    public Bitmap getLocationImage(int imageType, String path, String url){
    	Bitmap bm = null;
    	switch(imageType){
    	case 2:
    		try{
    			File tmp = new File(filePath+"/photo_2/"+path+".png");
    	    	Date fileDate = new Date(tmp.lastModified());
    	    	Date systemDate = new Date(System.currentTimeMillis());
    	    	// Same day, month and year: a file saved on the 3rd is fetched again on the 4th.
    	    	if((fileDate.getDate() == systemDate.getDate()) && (fileDate.getMonth() == systemDate.getMonth()) && (fileDate.getYear() == systemDate.getYear())){
    	    		bm = BitmapFactory.decodeFile(filePath+"/photo_2/"+path+".png");
        		}
    	    	else{
    	    		bm = getNewImageFromServer(path, url);	//取得新圖檔(N天)
    	    	}
        	}
        	catch(Exception e){
        		bm = getNewImageFromServer(path, url);	//資料夾、檔案有問題
        	}
    		break;
    	case 3:
    		// Type 3 reads only from the photo_3 folder and never downloads; a path of "0" and
    		// unknown types give null.
    		if(!path.equals("0")){
    			bm = BitmapFactory.decodeFile(filePath+"/photo_3/"+path+".png");
    		}
    		break;
    	default:
    		break;
    	}
    	return bm;
    }
    
    public void getNextImage() {
        if (!queue.isEmpty()) {
            ItemPair ip = queue.pop();
            // Called from onPostExecute to start the newest queued request; an empty queue ends
            // the chain.
            new GetProfilePicAsyncTask().execute(ip.uid,ip.url);
        }
    }
    
    /**
     * Returns the in-memory bitmap, or null; only the first call for a uid starts or queues a
     * download, so later calls just wait for the redraw.
     */
    public Bitmap getNewImageFromServer(String uid, String url) {
        Bitmap im = friendsImages.get(uid);
        if (im == null) {
            if (!positionRequested.containsKey(uid)) {
                positionRequested.put(uid, "");
                if (runningCount >= MAX_ALLOWED_TASKS) {
                    queue.push(new ItemPair(uid, url));
                }
                else {
                    runningCount ++ ;
                    new GetProfilePicAsyncTask().execute(uid, url);
                }
            }
        }
        return im;
    }
    
    private class GetProfilePicAsyncTask extends AsyncTask<Object, Void, Bitmap> { 
    	String uid;
        /**
         * Runs off the UI thread; the uid is kept in a field because onPostExecute receives only
         * the bitmap.
         */
        protected Bitmap doInBackground(Object... params){ 
        	uid = (String)params[0];
            String url = (String)params[1];
            return Utility.getBitmap(url);
        }    
        protected void onPostExecute(Bitmap result) {
        	runningCount --;
            // Every finished download, failed or not, pulls the next queued item.
            if (result != null) {
            	friendsImages.put(uid, result);
            	// Writing to photo_2 lets getImage read this file on later calls instead of
            	// downloading.
            	addImagefile(result,uid,"photo_2");	//圖檔
            	
            	if(listener != null)
            		listener.notifyDataSetChanged();
            	if(boardlayout != null)
            		boardlayout.noteChangePlayerImage();
            }
            getNextImage();
        }
    }
    
    private void addImagefile(Bitmap newImage, String image_id, String file_type){
    	//create folder if not existed
        File testfolder = new File(filePath+"/"+file_type);
        // mkdir creates only the last folder, so filePath itself must already exist.
        if(!testfolder.exists()){
        	testfolder.mkdir();
        }
        
        File f = new File(testfolder, image_id+".png");
        try {
			if(!f.exists() ) {
				f.createNewFile();
			}
			try (FileOutputStream outputStream = new FileOutputStream(f)) {
			// PNG is lossless, so the quality 100 has no effect; the stream is flushed only when
			// compress succeeds and is closed either way.
			if (newImage.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
	            outputStream.flush();
			}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}

/*
 * Connects a BGOnline screen to Facebook through the Facebook SDK: the constructor restores any
 * stored session and registers one SessionListener for login and logout events. Loginfacebook
 * opens the authorize dialog, whose LoginDialogListener reports to SessionEvents; on success
 * SessionListener saves the session and calls requestUserData, and UserRequestListener then logs
 * in or binds the account depending on which view bg is showing. Request callbacks arrive on a
 * background thread, so UI work is posted through bg.handler, and each failure UserRequestListener
 * handles cancels the spinner that requestUserData showed.
 */
package com.misavo.facebook;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.misavo.gameboard.BGSet;
import com.misavo.gamewithpals.BGOnline;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookManage{
	public static final String APP_ID = BGSet.FaceBook_App_Id;

    /**
     * Used by the session restore, the authorize dialog, the request runner and the token read
     * after login, so all of them work on one session.
     */
    public Facebook mFacebook;
    public AsyncFacebookRunner mAsyncRunner;

    /**
     * One instance is registered for both auth and logout events, so a single object follows the
     * whole session lifecycle.
     */
    private SessionListener mSessionListener = new SessionListener();
    
    private BGOnline bg;
    
    public FaceBookManage(BGOnline bgo) {
    	bg = bgo;
        // Create the Facebook Object using the app id.（建立 Facebook Object）
        mFacebook = new Facebook(APP_ID);
        // Instantiate the asynrunner object for asynchronous api calls.
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
        // restore session if one exists（從 SessionStore 呼叫token）檢查憑證並還原session
        SessionStore.restore(mFacebook, bg);
        SessionEvents.addAuthListener(mSessionListener);	//登入
        SessionEvents.addLogoutListener(mSessionListener);	//登出
    }
    
    /**
     * Login button Clicked
     */
    public void Loginfacebook() {
        if (APP_ID == null) {
            Util.showAlert(bg, "Warning", "Facebook Applicaton ID must be " +
                    "specified before running this example: see Example.java");
            // 沒有App_ID將會無法執行這個範例
        }
        // The dialog runs against the bg activity; its outcome reaches LoginDialogListener rather
        // than a return value.
        mFacebook.authorize(bg, new LoginDialogListener());	
    }

    /**
     * Logout Button Clicked
     */
    public void Logoutfacebook() {
        // Logout is only sent for a live session; otherwise this method does nothing.
        if (mFacebook != null && mFacebook.isSessionValid()) {
            AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
            asyncRunner.logout(bg, new LogoutRequestListener());	
        }
    }

    
    public void getFriends()
    {
    	Bundle params = new Bundle();
    	// Asks for each friend's name, current location, uid and square picture, sorted by name;
    	// the inner select picks the uids of the signed-in user's friends.
    	String query = "select name, current_location, uid, pic_square from user where uid in " +
        		"(select uid2 from friend where uid1=me()) order by name";
    	// JSON format of query
        params.putString("method", "fql.query");

        // build the query of player status
        params.putString("query", query);
        
        // With a null graph path, the method and query parameters name the call; the answer goes
        // to FriendsRequestListener, which is given bg.
        mAsyncRunner.request(null, params, new FriendsRequestListener(bg));
    	
    }
    
    /**
     * Handles the authorization callbacks
     * and responds accordingly
     */
    private final class LoginDialogListener implements Facebook.DialogListener {
        /**
         * Each outcome of the dialog is passed on to SessionEvents; a cancel is reported as a
         * login error with a fixed message.
         */
        public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();
        }

        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }
        
        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onCancel() {
            SessionEvents.onLoginError("Action Canceled");
        }
    }


    private class LogoutRequestListener extends BaseRequestListener {
        public void onComplete(String response, final Object state) {
            // callback should be run in the original thread,
            // not the background thread
        	bg.handler.post(new Runnable() {
                public void run() {
                    SessionEvents.onLogoutFinish();	//登出
                }
            });
        }
    }

    /**
     * Event handler for Facebook session events.
     */
    private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {
        public void onAuthSucceed() {
            // The session is saved before the user data request is sent.
            SessionStore.save(mFacebook, bg);
            
            requestUserData();
        }       
        
        public void onAuthFail(String error) {
        	Toast.makeText(bg, error, Toast.LENGTH_SHORT).show();
        }
        
        public void onLogoutBegin() {
        	return;
        }
        
        public void onLogoutFinish() {
            // Clears what onAuthSucceed saved.
            SessionStore.clear(bg);
        }
    }
    
    /**
     * Asynchronous Api Methods
     */
    public void requestUserData() {
    	// The spinner is shown here; this class cancels it when the request fails.
    	bg.mSpinner.show();
    	
    	// Asks the me node for name and picture; the listener reads name and id from the reply.
    	Bundle params = new Bundle();	//user所有資料
    	params.putString("fields", "name,picture");	//請求 要名稱，大頭
        mAsyncRunner.request("me", params, new UserRequestListener());
    }
    
    /**
     * Callback for fetching current user's name, picture, uid.
     */
    public class UserRequestListener extends BaseRequestListener {
        @Override
        public void onComplete(String response, final Object state) {
      
            try {
            	// process the response here: (executed in background thread)
	            JSONObject jsonObject = new JSONObject(response);

	            final String name = jsonObject.getString("name");	//json有user的資訊
	            final String userUID = jsonObject.getString("id");	//FB ID
	            final String token = mFacebook.getAccessToken();
	            // Welcome means a fresh login; CreateGame, Main and SelectGame mean linking
	            // Facebook to the current account; in any other view the reply is dropped.
	            if(bg.NowViewStatus == BGOnline.Welcome) //登入首頁
	            	bg.LoginWithFaceBook(userUID, name, token);
	            else if(bg.NowViewStatus == BGOnline.CreateGame || bg.NowViewStatus == BGOnline.Main || bg.NowViewStatus == BGOnline.SelectGame) { //帳號綁定
	            	bg.handler.post(new Runnable(){
		            	public void run(){
		            		bg.BindFacebook(userUID, token);
		            	}
		            });
	            }
            } catch(JSONException j) {
                // A reply that cannot be parsed clears the stored session and reloads mFacebook
                // from the store, then, on the handler, hides the spinner and returns to the Main
                // view.
                SessionStore.clear(bg);
                SessionStore.restore(mFacebook, bg);
                j.printStackTrace();
                bg.handler.post(new Runnable(){
	            	public void run(){
	            		bg.mSpinner.cancel();
	            		bg.SetView(BGOnline.Main);
	            	}
	            });
            }       
        }

        @Override
        public void onFacebookError(FacebookError e, Object state) {
        	// These failures are logged and end the wait of requestUserData, so the user can try
        	// again.
        	Log.e("onFacebookError", e.getMessage());
        	e.printStackTrace();
        	cancelSpinner();
        }

        @Override
        public void onFileNotFoundException(FileNotFoundException e,
                Object state) {
        	Log.e("onFileNotFoundException", e.getMessage());
        	e.printStackTrace();
        	cancelSpinner();
        }

        @Override
        public void onIOException(IOException e, Object state) {
        	Log.e("onIOException", e.getMessage());
        	e.printStackTrace();
        	cancelSpinner();
        }

        @Override
        public void onMalformedURLException(MalformedURLException e,
                Object state) {
        	Log.e("onMalformedURLException", e.getMessage());
        	e.printStackTrace();
        	cancelSpinner();
        }

        /**
         * Posted because these callbacks run off the thread that shows the spinner.
         */
        private void cancelSpinner() {
        	bg.handler.post(new Runnable(){
        		public void run(){
        			bg.mSpinner.cancel();
        		}
        	});
        }
    }
}

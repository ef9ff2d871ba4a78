/*
 * Receives the reply to an asynchronous Facebook friends request, parses it into a JSONArray kept
 * in a field, and hands it on. An empty list shows the invite dialog, and a non-empty one goes to
 * bg.Query_Facebook_Friends. A parse failure clears and restores the stored session, then starts a
 * fresh login. The other failure callbacks cancel the spinner and post a toast with the exception
 * message. The inner FriendListAdapter reads the same jsonArray field to build list rows, so it
 * depends on onComplete having stored an array first.
 */
package com.misavo.facebook;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsRequestListener implements AsyncFacebookRunner.RequestListener {
	
	/**
	 * Selects the reply format. "graph" expects an object whose "data" array holds id, picture and
	 * location.name fields. Any other value expects a top-level array with uid, pic_square and
	 * current_location city/state fields. Nothing shown changes it from "fql".
	 */
	private String graph_or_fql="fql";
	private BGOnline bg;
	/**
	 * Shared between onComplete and FriendListAdapter, and replaced on each completed response.
	 */
	private JSONArray jsonArray;
	public FriendsRequestListener(BGOnline b)
	{
	    bg =b;  
	    
	    
	}
	public void onComplete(final String response, final Object state) {
		try {
			Log.d("FaceBook-example-friends request",
					"response.length():" + response.length());
			Log.d("FaceBook-example-friends request", "Response:" + response);

			// For example, a graph reply looks like {"data":[...]} while an fql reply is the bare
			// array [...]. A reply that does not match the expected shape throws JSONException and
			// takes the login path below.
			if (graph_or_fql.equals("graph"))
				jsonArray = (new JSONObject(response)).getJSONArray("data");
			else
				jsonArray = new JSONArray(response);
			int friendCount = 0;
			if (jsonArray != null)
				friendCount = jsonArray.length();
			Log.d("FaceBook-example-friends Request", "d.length():" + friendCount);
			// The dialog work is posted to bg.handler so it runs on the handler's thread rather
			// than the request's callback thread. The spinner is dismissed there too, before the
			// dialog is shown.
			if (friendCount == 0) {
				bg.handler.post(new Runnable() {
					public void run() {
						if (bg.mSpinner.isShowing())
							bg.mSpinner.dismiss();
						//Show box
						bg.inviteDialog.SetDialog(bg.getString(R.string.facebook_message1),3);
						

						bg.inviteDialog.show();
					}
				});
				}
			else
			bg.Query_Facebook_Friends(jsonArray);
				

		} catch (JSONException e) {
			// Clearing and then restoring the session onto bg.faceBook.mFacebook means the login
			// posted below starts from the cleared stored state instead of the one that produced
			// the unreadable reply.
			SessionStore.clear(bg);
			SessionStore.restore(bg.faceBook.mFacebook,bg);
			e.printStackTrace();
			if (bg.mSpinner.isShowing())
				bg.mSpinner.dismiss();
			
			bg.handler.post(new Runnable() {
				public void run() {
					bg.faceBook.Loginfacebook();
				}
			});
		}
	}

	/**
	 * Unlike onComplete, the spinner is cancelled directly on the callback thread, and only the
	 * toast is posted to the handler. The message is copied into a final local so the Runnable can
	 * capture it.
	 */
	public void onIOException(IOException e, Object state) {
		final String exceptionString = e.getMessage();
		bg.mSpinner.cancel();
		bg.handler.post(new Runnable() {
			public void run() {
				Toast.makeText(bg,exceptionString, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Same pattern as onIOException: cancel the spinner, then post a toast of the exception
	 * message.
	 */
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		final String exceptionString = e.getMessage();
		bg.mSpinner.cancel();
		bg.handler.post(new Runnable() {
			public void run() {
				Toast.makeText(bg, exceptionString,Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Same pattern as onIOException, for a malformed request URL.
	 */
	public void onMalformedURLException(MalformedURLException e, Object state) {
		final String exceptionString = e.getMessage();
		bg.mSpinner.cancel();

		bg.handler.post(new Runnable() {

			public void run() {
				Toast.makeText(bg, exceptionString, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Same pattern as onIOException, for an error reported by Facebook itself.
	 */
	public void onFacebookError(FacebookError e, Object state) {
		final String exceptionString = e.getMessage();
		bg.mSpinner.cancel();
		bg.handler.post(new Runnable() {
			public void run() {
				Toast.makeText(bg, exceptionString,Toast.LENGTH_SHORT).show();
			}
		});

	}


	public class FriendListAdapter extends BaseAdapter {

        

        
		/**
		 * Utility.model is created only once and shared. Each new adapter registers itself as that
		 * model's listener, taking the place of any earlier one. The inflater and three drawables
		 * are cached once per adapter. The drawables are stored in the outer fields image_icon,
		 * image_rect and item and reused for every row.
		 */
		public FriendListAdapter() {
			// Cache the LayoutInflate to avoid asking for a new one each time.

			if (Utility.model == null) {
				Utility.model = new FriendsGetProfilePics();
			}
			Utility.model.setListener(this);
			mInflater = LayoutInflater.from(bg);
			image_icon = bg.getdrawable("/main_item_icon.png");
			image_rect = bg.getdrawable("/player_image_rect.png");
			item = bg.getdrawable("/sound_item.png");
		}

		/**
		 * The number of items in the list is the number of friends in the
		 * loaded array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			// Counts every entry in jsonArray, so it requires onComplete to have stored an array.
			// Without one the field is null.
			return jsonArray.length();
		}

		/**
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return null;
		}

		/**
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types let ListView keep header rows and plain rows in separate recycling
			// pools. Because of this, the tag cast later in getView always matches the holder
			// class built for that type.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {

			// Only position 0 gets type 0, the header layout with the title. Every other position
			// gets type 1.
			return position == 0 ? 0 : 1;

		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			JSONObject jsonObject = null;

			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.

			int type = getItemViewType(position);

			try {
				// If the entry cannot be read as an object, the error is printed and jsonObject
				// stays null.
				jsonObject = jsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			View hView = convertView;
			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.

			if (hView == null) {
				// New views are inflated without a parent. All fixed backgrounds are set here
				// once, so recycled views keep them and only per-row data is bound below.
				if (type == 1) {
					hView = mInflater.inflate(R.layout.friend_item, null);
					ViewHolder holder = new ViewHolder();
					holder.profile_pic = (ImageView) hView
							.findViewById(R.id.profile_pic);
					holder.Friend_Item_End = (ImageView) hView
									.findViewById(R.id.friend_item_end);
					holder.Facebook_Friends_Image_Rect = (ImageView) hView
							.findViewById(R.id.Facebook_Friends_Image_Rect);
					holder.name = (TextView) hView.findViewById(R.id.name);
					holder.info = (TextView) hView.findViewById(R.id.info);
					holder.back = (LinearLayout) hView.findViewById(R.id.friend_item_back);
					holder.Facebook_Friends_Button = (ImageView) hView.findViewById(R.id.Facebook_Friends_Button);
					// The button gets a drawable built from two image paths, the second being the
					// pressed image.
					holder.Facebook_Friends_Button.setBackgroundDrawable(bg.getButtonDrawable("/rematch.png","/rematch_press.png"));
					holder.Facebook_Friends_Image_Rect.setBackgroundDrawable(image_rect);
					holder.profile_pic.setBackgroundDrawable(image_icon);
					holder.back.setBackgroundDrawable(item);
					hView.setTag(holder);
				}
				else{
					hView = mInflater.inflate(R.layout.friend_frist_item, null);
					ViewHolder1 holder = new ViewHolder1();
					holder.Facebook_Friends_Title_Image = (FrameLayout)hView.findViewById(R.id.ItemHead_Image);
					holder.Facebook_Friends_Image_Rect = (ImageView)hView.findViewById(R.id.Facebook_Friends_Image_Rect);
					holder.Facebook_Friends_Title_Text = (TextView)hView.findViewById(R.id.ItemHead_Text);
					holder.Friend_Item_Start = (ImageView)hView.findViewById(R.id.FacebookFriends_Item_Start);
					holder.profile_pic = (ImageView) hView
							.findViewById(R.id.profile_pic);
					holder.Friend_Item_End = (ImageView) hView
									.findViewById(R.id.friend_item_end);
					holder.name = (TextView) hView.findViewById(R.id.name);
					holder.info = (TextView) hView.findViewById(R.id.info);
					holder.back = (LinearLayout) hView.findViewById(R.id.friend_item_back);
					holder.Facebook_Friends_Button = (ImageView) hView.findViewById(R.id.Facebook_Friends_Button);
					holder.Facebook_Friends_Button.setBackgroundDrawable(bg.getButtonDrawable("/rematch.png","/rematch_press.png"));
					holder.Facebook_Friends_Title_Image.setBackgroundDrawable(bg.getdrawable("/item_head.png"));
					holder.Facebook_Friends_Title_Text.setBackgroundDrawable(bg.getdrawable("/item_head2.png"));
					holder.Facebook_Friends_Title_Text.setTypeface(bg.tf);
					holder.Facebook_Friends_Title_Text.setText(R.string.FaceBookFriends);
					holder.Friend_Item_Start.setBackgroundDrawable(bg.getdrawable("/item_edit_start.png"));
					holder.Facebook_Friends_Image_Rect.setBackgroundDrawable(image_rect);
					holder.profile_pic.setBackgroundDrawable(image_icon);
					holder.back.setBackgroundDrawable(item);
					hView.setTag(holder);
					
				}
				
				
				
			}
			// Binding runs on every call, fresh or recycled, because a recycled view still carries
			// the previous row's picture and text.
			if (type==1){
			ViewHolder holder = (ViewHolder) hView.getTag();

			try {
				// The bitmap comes from Utility.model.getImage, keyed by the friend's id and
				// picture URL. If either key is missing, the picture is cleared.
				if (graph_or_fql.equals("graph"))
					holder.profile_pic.setImageBitmap(Utility.model.getImage(
							jsonObject.getString("id"),
							jsonObject.getString("picture")));
				else
					holder.profile_pic.setImageBitmap(Utility.model.getImage(
							jsonObject.getString("uid"),
							jsonObject.getString("pic_square")));

			} catch (JSONException e) {
				holder.profile_pic.setImageBitmap(null);
			}
			try {
				holder.name.setText(jsonObject.getString("name"));
				holder.name.setTypeface(bg.tf);
			} catch (JSONException e) {
				holder.name.setText("");
			}
			try {
				if (graph_or_fql.equals("graph"))
					holder.info.setText(jsonObject.getJSONObject("location")
							.getString("name"));
				else {
					JSONObject oicurrent_location = jsonObject
							.getJSONObject("current_location");
					// For example, {"city":"Springfield","state":"Ohio"} shows "Springfield,
					// Ohio". A missing current_location, city or state throws and leaves the text
					// empty.
					holder.info.setText(oicurrent_location.getString("city")
							+ ", " + oicurrent_location.getString("state"));
				}
			} catch (JSONException e) {
				holder.info.setText("");
			}
			// The end cap shows only on the last row. With 5 friends, position 4 gets it. The
			// explicit GONE on other rows is needed because a recycled view may have been the last
			// row before.
			if(position == jsonArray.length()-1){
				holder.Friend_Item_End.setVisibility(View.VISIBLE);
				holder.Friend_Item_End.setBackgroundDrawable(bg.getdrawable("/item_edit_end.png"));
			}
			else {
				holder.Friend_Item_End.setVisibility(View.GONE);
			}
			}
			else{
				// Binds the header row the same way as a plain row. Its name is set without the
				// bg.tf typeface, which the header title received at inflation.
				ViewHolder1 holder = (ViewHolder1) hView.getTag();

				try {
					if (graph_or_fql.equals("graph"))
						holder.profile_pic.setImageBitmap(Utility.model.getImage(
								jsonObject.getString("id"),
								jsonObject.getString("picture")));
					else
						holder.profile_pic.setImageBitmap(Utility.model.getImage(
								jsonObject.getString("uid"),
								jsonObject.getString("pic_square")));

				} catch (JSONException e) {
					holder.profile_pic.setImageBitmap(null);
				}
				try {
					holder.name.setText(jsonObject.getString("name"));
				} catch (JSONException e) {
					holder.name.setText("");
				}
				try {
					if (graph_or_fql.equals("graph"))
						holder.info.setText(jsonObject.getJSONObject("location")
								.getString("name"));
					else {
						JSONObject oicurrent_location = jsonObject
								.getJSONObject("current_location");
						holder.info.setText(oicurrent_location.getString("city")
								+ ", " + oicurrent_location.getString("state"));
					}
				} catch (JSONException e) {
					holder.info.setText("");
				}
				// With a single friend, the header row is also the last row, so it can show the
				// end cap too.
				if(position == jsonArray.length()-1){
					holder.Friend_Item_End.setVisibility(View.VISIBLE);
					holder.Friend_Item_End.setBackgroundDrawable(bg.getdrawable("/item_edit_end.png"));
				}
				else {
					holder.Friend_Item_End.setVisibility(View.GONE);
				}
				
			}
			
			return hView;
		}
		/**
		 * Set once in the constructor and used by getView for both layouts.
		 */
		private LayoutInflater mInflater;
        
	}
	
	
	/**
	 * Outer-class fields, assigned by FriendListAdapter's constructor and shared by all its rows.
	 */
	private Drawable image_rect,image_icon,item;
	/**
	 * Caches the child views of a plain friend row (type 1) so getView avoids repeated
	 * findViewById lookups.
	 */
	static class ViewHolder {
		ImageView profile_pic;
		ImageView Friend_Item_End;
		TextView name;
		TextView info;
		ImageView Facebook_Friends_Button;
		ImageView Facebook_Friends_Image_Rect;
		LinearLayout back;
	}
	
	/**
	 * Holder for the header row at position 0. It has the plain row's views plus the title frame,
	 * title text and start cap.
	 */
	static class ViewHolder1 {
		FrameLayout Facebook_Friends_Title_Image;
		TextView Facebook_Friends_Title_Text;
		ImageView Facebook_Friends_Image_Rect;
		ImageView Friend_Item_Start;
		ImageView profile_pic;
		ImageView Friend_Item_End;
		TextView name;
		TextView info;
		ImageView Facebook_Friends_Button;
		LinearLayout back;
	}

}

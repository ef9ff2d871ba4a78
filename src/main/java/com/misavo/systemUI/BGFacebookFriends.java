/*
 * Builds the friends screen: the constructor loads the shared drawables, swaps the activity's
 * content to the friends layout, wires the back button and attaches a FriendListAdapter to the
 * list. The adapter reads each row from the friend JSON array, reordered through
 * friends_list_position when my_json has entries, and HasUsGame matches a friend's uid against
 * my_json to decide whether the row offers a play button or an invite. Play buttons call
 * StartGameWithPlayerId, which resumes a stored game from SQLite or creates a new one, while
 * invite buttons open an apprequests dialog. DisPose detaches drawable callbacks and nulls the
 * activity, drawable and array references that the adapter and click handlers read.
 */
package com.misavo.systemUI;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavo.facebook.BaseDialogListener;
import com.misavo.facebook.FriendsGetProfilePics;
import com.misavo.facebook.Utility;
import com.misavo.gameboard.BGSet;
import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;
import com.misavo.sql.SQLiteAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BGFacebookFriends implements OnClickListener {

	/**
	 * jsonArray holds the friend records read by uid or id, name and pic_square or picture;
	 * my_json holds entries carrying facebook_id, last_time and optionally app_name and player_id.
	 */
	private JSONArray jsonArray, my_json;
	private BGOnline bg;
	private ListView listview;
	private Drawable game_title_start, game_title_start_rect,back_button,image_icon,image_rect,item;
	private FrameLayout Title_Back, FaceBookFriend_layout;
	private TextView Title_Back_Button;
	private LinearLayout Title_Back_Rect;
	/**
	 * Fixed to "fql" here, so every lookup below takes the uid and pic_square keys rather than id
	 * and picture.
	 */
	private String graph_or_fql = "fql";
	/**
	 * Maps a list position to an index into jsonArray; it stays null when my_json is null or
	 * empty, and getView then uses the position directly.
	 */
	private List<Integer> friends_list_position = null;


	public BGFacebookFriends(BGOnline bgonline, JSONArray facebook_json, JSONArray my_json) {
		bg = bgonline;
		jsonArray = facebook_json;
		this.my_json = my_json;
		// Friends who already play are moved to the front of the list
		if(my_json != null && my_json.length() > 0) {
			// Each friend index is added exactly once: at the front on a match, at the end after
			// the last my_json entry fails to match, or at the end on a JSON error. The list
			// length therefore equals jsonArray.length(), which getCount relies on. Example:
			// friend uids [A,B,C] and facebook_ids [C,A] give 0 at the front, then 1 appended,
			// then 2 at the front, so the result is [2,0,1] and matched friends lead in reverse
			// order.
			friends_list_position = new ArrayList<Integer>();
			for(int i=0; i<jsonArray.length(); i++) {
				for(int j=0; j<my_json.length(); j++) {
					try {
						if(jsonArray.getJSONObject(i).getString("uid").equals(my_json.getJSONObject(j).getString("facebook_id"))) {
							friends_list_position.add(0, i);
							break;
						}
						else {
							if(j == my_json.length()-1)
								friends_list_position.add(i);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						friends_list_position.add(i);
						break;
					}
				}
			}
		}
		image_icon = bgonline.getdrawable("/main_item_icon.png");
		image_rect=bgonline.getdrawable("/player_image_rect.png");
		item=bgonline.getdrawable("/sound_item.png");
		game_title_start = bgonline.getdrawable("/game_title_start.png");
		game_title_start_rect = bgonline.getdrawable("/game_title_start_rect.png");
		back_button = bgonline.getButtonDrawable("/back_button.png", "/back_button_press.png");


		// The layout must be set before the findViewById calls below, since those views exist only
		// once friendslist is inflated.
		bg.setContentView(R.layout.friendslist);


		Title_Back = (FrameLayout) bgonline.findViewById(R.id.Title_Back);
		Title_Back_Button = (TextView) bgonline.findViewById(R.id.Title_Back_Button);
		Title_Back_Rect = (LinearLayout) bgonline.findViewById(R.id.Title_Back_Rect);

		Title_Back.setBackgroundDrawable(game_title_start);
		Title_Back_Button.setBackgroundDrawable(back_button);
		Title_Back_Rect.setBackgroundDrawable(game_title_start_rect);


		// Both the button and its rect get this listener, but onClick acts only on the
		// Title_Back_Button id, so a tap on the rect does nothing.
		Title_Back_Button.setOnClickListener(this);
		Title_Back_Rect.setOnClickListener(this);
		FaceBookFriend_layout = (FrameLayout) bgonline.findViewById(R.id.FaceBookFriend_layout);

		Animation animation = AnimationUtils.loadAnimation(bgonline, R.anim.fade);
		FaceBookFriend_layout.startAnimation(animation);

		listview = (ListView) bgonline.findViewById(R.id.friendslist);
		FriendListAdapter friendsadapter = new FriendListAdapter();
		listview.setAdapter(friendsadapter);
	}

	/**
	 * Returns the formatted last_time, app_name and player_id of the first my_json entry whose
	 * facebook_id equals the given id. Missing app_name or player_id leave "" in their slot. The
	 * result is null when my_json is null or when the first slot is still empty after the scan,
	 * which covers the no-match case.
	 */
	private String[] HasUsGame(String facebook_id) throws JSONException {
		String[] hasgame = {"", "", ""};
		if(my_json != null) {
			int length = my_json.length();
			for(int i=0; i<length; i++) {

				if(facebook_id.equals(my_json.getJSONObject(i).get("facebook_id"))) {
					int time = my_json.getJSONObject(i).getInt("last_time");
					hasgame[0] = BGOnline.getNowTime(time);

					if(my_json.getJSONObject(i).has("app_name")) 
						hasgame[1] = my_json.getJSONObject(i).getString("app_name");

					if(my_json.getJSONObject(i).has("player_id"))
						hasgame[2] = my_json.getJSONObject(i).getString("player_id");

					break;
				}
			}
			if(hasgame[0].equals(""))
				hasgame = null;
		}
		else
			hasgame = null;
		return hasgame;
	}

	/**
	 * Each drawable's callback is cleared before its reference is dropped. After this, bg,
	 * jsonArray and my_json are null, and getView and the row click handlers read all three.
	 */
	public void DisPose() {


		bg=null;

		image_icon.setCallback(null);
		image_icon = null;
		image_rect.setCallback(null);
		image_rect = null;
		item.setCallback(null);
		item = null;

		game_title_start.setCallback(null);
		game_title_start = null;

		game_title_start_rect.setCallback(null);
		game_title_start_rect = null;

		back_button.setCallback(null);
		back_button = null;


		jsonArray = null;
		my_json = null;

	}

	/**
	 * When a game with this player exists under bg.GameName, only the cursor's first row is read.
	 * A status other than 1 resumes that game through startGame with the stored columns. Status 1
	 * creates a fresh game instead, and so does the case where no game exists. The numeric column
	 * indices are tied to the column order of GetGameListCursor.
	 */
	private void StartGameWithPlayerId(int player_id) {
		if(SQLiteAdapter.SelectGameList_HaveGameWithPlayer(player_id, bg.GameName) > 0) {
			Cursor HaveGameCursor = SQLiteAdapter.GetGameListCursor(player_id);
			HaveGameCursor.moveToFirst();
			int GameStatus = HaveGameCursor.getInt(10);
			if(GameStatus != 1) {
				int game_currentPlayer = HaveGameCursor.getInt(9);
				int game_play1 = HaveGameCursor.getInt(4);
				int game_play2 = HaveGameCursor.getInt(5);
				int game_id = HaveGameCursor.getInt(0);
				String game_gamename = HaveGameCursor.getString(1);
				int game_type = HaveGameCursor.getInt(6);
				boolean was_contacts = (HaveGameCursor.getInt(18) == 0 ? false : true);
				int computer_level = HaveGameCursor.getInt(19);
				String Player2Name = HaveGameCursor.getString(15);
				int game_image_type = HaveGameCursor.getInt(16); 
				String game_image_value = HaveGameCursor.getString(17);
				String game_settings = HaveGameCursor.getString(2);
				int game_unread_chat = HaveGameCursor.getInt(12);
				int must_synchronization = HaveGameCursor.getInt(13);
				// Cursor and database are closed before startGame runs, and on the status 1 path
				// they are closed right after GameCreate.
				HaveGameCursor.close();
				SQLiteAdapter.close();
				bg.startGame(Player2Name, game_play2, game_image_type, game_image_value, game_play1,
						game_id, game_gamename, game_settings, game_type, GameStatus, game_unread_chat, game_currentPlayer, was_contacts, computer_level, must_synchronization);
			}
			else {
				bg.GameCreate("", "", player_id, "", "false");
				HaveGameCursor.close();
				SQLiteAdapter.close();
			}
		}
		else
			bg.GameCreate("", "", player_id, "", "false");
	}

	public class FriendListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		/**
		 * Utility.model is static and created only once, so every adapter shares the same picture
		 * loader; each new adapter registers itself as that loader's listener.
		 */
		public FriendListAdapter() {
			if (Utility.model == null) 
				Utility.model = new FriendsGetProfilePics();
			Utility.model.setListener(this);
			mInflater = LayoutInflater.from(bg);
		}

		public int getCount() {
			return jsonArray.length();
		}

		/**
		 * Rows are resolved by position inside getView, so this and getItemId return fixed values.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Two view types keep the header layout and the plain row layout in separate recycling
		 * pools, so the ViewHolder and ViewHolder1 casts on getTag match the view that was
		 * inflated.
		 */
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Only position 0 uses type 0, the header layout that also carries the section title.
		 */
		public int getItemViewType(int position) {
			int type = 1;
			if(position == 0)
				type = 0;
			return type;
		}


		public View getView(final int p, View convertView, ViewGroup parent) {	
			int type = getItemViewType(p);
			ViewHolder holder;
			ViewHolder1 holder1;
			JSONObject jResponse = null;
			final int position = p;
			// The display position is translated through friends_list_position; with the example
			// [2,0,1], row 0 shows jsonArray entry 2. On a JSON error jResponse remains null.
			try {
				if(friends_list_position != null)
					jResponse = jsonArray.getJSONObject(friends_list_position.get(position));
				else		
					jResponse = jsonArray.getJSONObject(position);
			} 
			catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Child lookups, typefaces and fixed backgrounds are set only when a view is first
			// inflated; recycled views keep them and reuse the tagged holder.
			if (convertView == null) {

				if(type == 1) {
					convertView = mInflater.inflate(R.layout.friend_item, null);
					holder = new ViewHolder();
					holder.profile_pic = (ImageView) convertView.findViewById(R.id.profile_pic);
					holder.Friend_Item_End = (ImageView) convertView.findViewById(R.id.friend_item_end);
					holder.Facebook_Friends_Image_Rect = (ImageView) convertView.findViewById(R.id.Facebook_Friends_Image_Rect);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.info = (TextView) convertView.findViewById(R.id.info);
					holder.Facebook_Friends_GameName = (TextView) convertView.findViewById(R.id.Facebook_Friends_GameName);
					holder.back = (LinearLayout) convertView.findViewById(R.id.friend_item_back);
					holder.Facebook_Friends_Button = (TextView) convertView.findViewById(R.id.Facebook_Friends_Button);

					holder.Facebook_Friends_Button.setBackgroundDrawable(bg.getButtonDrawable("/rematch.png", "/rematch_press.png"));
					holder.Facebook_Friends_Image_Rect.setBackgroundDrawable(image_rect);
					holder.name.setTypeface(bg.tf);
					holder.info.setTypeface(bg.tf);
					holder.Facebook_Friends_GameName.setTypeface(bg.tf);
					holder.Facebook_Friends_Button.setTypeface(bg.tf);

					holder.Facebook_Friends_Button.setText(R.string.InviteTitle);

					holder.profile_pic.setBackgroundDrawable(image_icon);

					holder.back.setBackgroundDrawable(item);
					convertView.setTag(holder);
				}
				else {
					convertView = mInflater.inflate(R.layout.friend_frist_item, null);
					holder1 = new ViewHolder1();

					holder1.Facebook_Friends_Title_Image = (FrameLayout) convertView.findViewById(R.id.ItemHead_Image);
					holder1.Facebook_Friends_Image_Rect = (ImageView) convertView.findViewById(R.id.Facebook_Friends_Image_Rect);
					holder1.Facebook_Friends_Title_Text = (TextView) convertView.findViewById(R.id.ItemHead_Text);
					holder1.Facebook_Friends_GameName = (TextView) convertView.findViewById(R.id.Facebook_Friends_GameName);
					holder1.Friend_Item_Start=(ImageView)convertView.findViewById(R.id.FacebookFriends_Item_Start);
					holder1.profile_pic = (ImageView) convertView.findViewById(R.id.profile_pic);
					holder1.Friend_Item_End = (ImageView) convertView.findViewById(R.id.friend_item_end);
					holder1.name = (TextView) convertView.findViewById(R.id.name);
					holder1.info = (TextView) convertView.findViewById(R.id.info);
					holder1.back = (LinearLayout) convertView.findViewById(R.id.friend_item_back);
					holder1.Facebook_Friends_Button = (TextView) convertView.findViewById(R.id.Facebook_Friends_Button);

					holder1.Facebook_Friends_Button.setBackgroundDrawable(bg.getButtonDrawable("/rematch.png", "/rematch_press.png"));

					holder1.Facebook_Friends_Title_Image.setBackgroundDrawable(bg.getdrawable("/item_head.png"));
					holder1.Facebook_Friends_Title_Text.setBackgroundDrawable(bg.getdrawable("/item_head2.png"));
					holder1.Facebook_Friends_Title_Text.setTypeface(bg.tf);

					holder1.name.setTypeface(bg.tf);
					holder1.info.setTypeface(bg.tf);
					holder1.Facebook_Friends_GameName.setTypeface(bg.tf);
					holder1.Facebook_Friends_Button.setTypeface(bg.tf);
					holder1.Facebook_Friends_Title_Text.setText(R.string.FaceBookFriends);
					holder1.Facebook_Friends_Button.setText(R.string.InviteTitle);

					holder1.Friend_Item_Start.setBackgroundDrawable(bg.getdrawable("/item_edit_start.png"));



					holder1.Facebook_Friends_Image_Rect.setBackgroundDrawable(image_rect);
					holder1.profile_pic.setBackgroundDrawable(image_icon);
					holder1.back.setBackgroundDrawable(item);

					convertView.setTag(holder1);

				}



			}





			// Everything from here runs on every bind, because a recycled view may still show a
			// different friend's state.
			if(type == 1)
			{
				holder = (ViewHolder) convertView.getTag();

				try {
					// A non-null result means the friend appears in my_json, so the row becomes a
					// play row; otherwise it becomes an invite row.
					String[] json_info = HasUsGame(jResponse.getString("uid"));
					if(json_info != null) {
						String last_move_string = bg.getString(R.string.LastPlay) + " " + bg.lastTime(json_info[0]);
						String app_id = json_info[1];
						final int player_id = Integer.parseInt(json_info[2]);

						holder.Facebook_Friends_Button.setText(R.string.PlayNow);


						holder.info.setVisibility(View.VISIBLE);
						// A database lookup on each bind decides between the have-game text and
						// the app name with the last-play time.
						if(SQLiteAdapter.SelectGameList_HaveGameWithPlayer(player_id, bg.GameName) > 0) {
							holder.Facebook_Friends_GameName.setVisibility(View.GONE);
							holder.info.setText(R.string.facebook_have_game);
						}
						else {
							holder.Facebook_Friends_GameName.setVisibility(View.VISIBLE);
							holder.Facebook_Friends_GameName.setText(app_id);
							holder.info.setText(last_move_string);
						}

						// player_id is captured as a final local so each row's listener starts the
						// game with its own player.
						holder.Facebook_Friends_Button.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								StartGameWithPlayerId(player_id);
							}
						});
					}
					else {
						// The text and visibility are reset because a recycled view may come from
						// a play row.
						holder.Facebook_Friends_Button.setText(R.string.InviteTitle);
						holder.Facebook_Friends_GameName.setText(null);
						holder.info.setText(null);
						holder.Facebook_Friends_GameName.setVisibility(View.GONE);
						holder.info.setVisibility(View.GONE);
						holder.Facebook_Friends_Button.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {

								try{
									long friendId; 
									// The index is recomputed with the same mapping used at the
									// top of getView, so the invite targets the friend shown in
									// this row.
									int index = (friends_list_position != null) ? friends_list_position.get(p) : p;

									if(graph_or_fql.equals("graph"))
										friendId = jsonArray.getJSONObject(index).getLong("id");
									else
										friendId = jsonArray.getJSONObject(index).getLong("uid");

									Bundle bParams = new Bundle();
									bParams.putString("title", "Invite Friends");
									bParams.putString("message",bg.getString(R.string.facebook_message));
									bParams.putString("to", String.valueOf(friendId));

									// Opens the apprequests dialog addressed to the single friend
									// id in "to"; the completion callback does nothing.
									bg.faceBook.mFacebook.dialog(bg, "apprequests",bParams , new BaseDialogListener() {
										public void onComplete(Bundle values)
										{}
									});
								}catch(JSONException e)
								{
									System.out.println("Error: " + e.getMessage());
								}
							}
						});
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}

				// The picture is requested from the shared loader by uid and pic_square; if either
				// key is missing, the image is cleared so a recycled row shows no stale photo.
				try {
					if(graph_or_fql.equals("graph"))
						holder.profile_pic.setImageBitmap(Utility.model.getImage(jResponse.getString("id"), jResponse.getString("picture")));
					else
						holder.profile_pic.setImageBitmap(Utility.model.getImage(jResponse.getString("uid"), jResponse.getString("pic_square")));
				} catch (JSONException e1) {
					holder.profile_pic.setImageBitmap(null);
				}
				try {
					holder.name.setText(jResponse.getString("name"));
					holder.name.setTypeface(bg.tf);
				} catch (JSONException e) {
					holder.name.setText(""); 
				}
				// Only the last row shows the end cap; with 5 friends, position 4 gets it and
				// positions 0 to 3 hide it.
				if ((position + 1) == jsonArray.length()) {

					holder.Friend_Item_End.setVisibility(View.VISIBLE);
					holder.Friend_Item_End.setBackgroundDrawable(bg.getdrawable("/item_edit_end.png"));
				} 
				else 
					holder.Friend_Item_End.setVisibility(View.GONE);
			}
			else
			{

				// Same binding as the plain rows, applied to the header row's holder; unlike that
				// branch, the name's typeface is not reapplied here.
				holder1 = (ViewHolder1) convertView.getTag();

				try {
					String[] json_info = HasUsGame(jResponse.getString("uid"));
					if(json_info != null) {
						String last_move_string = bg.getString(R.string.LastPlay) + " " + bg.lastTime(json_info[0]);
						String app_id = json_info[1];
						final int player_id = Integer.parseInt(json_info[2]);

						holder1.Facebook_Friends_Button.setText(R.string.PlayNow);


						holder1.info.setVisibility(View.VISIBLE);
						if(SQLiteAdapter.SelectGameList_HaveGameWithPlayer(player_id, bg.GameName) > 0) {
							holder1.Facebook_Friends_GameName.setVisibility(View.GONE);
							holder1.info.setText(R.string.facebook_have_game);
						}
						else {
							holder1.Facebook_Friends_GameName.setVisibility(View.VISIBLE);
							holder1.Facebook_Friends_GameName.setText(app_id);
							holder1.info.setText(last_move_string);
						}

						holder1.Facebook_Friends_Button.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								StartGameWithPlayerId(player_id);
							}
						});
					}
					else {
						holder1.Facebook_Friends_Button.setText(R.string.InviteTitle);
						holder1.Facebook_Friends_GameName.setText(null);
						holder1.info.setText(null);
						holder1.Facebook_Friends_GameName.setVisibility(View.GONE);
						holder1.info.setVisibility(View.GONE);
						holder1.Facebook_Friends_Button.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								try{
									long friendId; 
									// Same position mapping as in the plain row's invite handler.
									int index = (friends_list_position != null) ? friends_list_position.get(p) : p;

									if(graph_or_fql.equals("graph"))
										friendId = jsonArray.getJSONObject(index).getLong("id");
									else
										friendId = jsonArray.getJSONObject(index).getLong("uid");

									Bundle bParams = new Bundle();
									bParams.putString("title", "Invite Friends");
									bParams.putString("message",bg.getString(R.string.facebook_message));
									bParams.putString("to", String.valueOf(friendId));

									bg.faceBook.mFacebook.dialog(bg, "apprequests",bParams , new BaseDialogListener() {
										public void onComplete(Bundle values)
										{}
									});
								}catch(JSONException e)
								{
									System.out.println("Error: " + e.getMessage());
								}
							}
						});
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}

				// Same picture lookup as the plain rows, with the image cleared on a missing key.
				try {
					if(graph_or_fql.equals("graph"))
						holder1.profile_pic.setImageBitmap(Utility.model.getImage(jResponse.getString("id"), jResponse.getString("picture")));
					else
						holder1.profile_pic.setImageBitmap(Utility.model.getImage(jResponse.getString("uid"), jResponse.getString("pic_square")));
				} catch (JSONException e1) {
					holder1.profile_pic.setImageBitmap(null);
				}
				try {
					holder1.name.setText(jResponse.getString("name"));
				} catch (JSONException e) {
					holder1.name.setText(""); 
				}
				// The end cap appears here only when the header is also the last row, that is,
				// when jsonArray has one entry.
				if ((position + 1) == jsonArray.length()) {

					holder1.Friend_Item_End.setVisibility(View.VISIBLE);
					holder1.Friend_Item_End.setBackgroundDrawable(bg.getdrawable("/item_edit_end.png"));
				} 
				else 
					holder1.Friend_Item_End.setVisibility(View.GONE);


			}





			return convertView;
		}

	}

	/**
	 * The back button plays Media(1), then returns either to the game selection, passing
	 * FaceBookFriend, or to the main view, depending on BGSet.AllInOne.
	 */
	public void onClick(View v) {

		if(v.getId() == R.id.Title_Back_Button) {
			bg.Media(1);
			if(BGSet.AllInOne)
				bg.ShowSelectGame(BGOnline.FaceBookFriend);
			else 
				bg.SetView(BGOnline.Main);
		}


	}

	/**
	 * Caches the child views of friend_item so a bind does not repeat findViewById.
	 */
	class ViewHolder {
		ImageView profile_pic;
		TextView name, info;
		TextView Facebook_Friends_GameName;
		LinearLayout back;
		ImageView Facebook_Friends_Image_Rect;
		ImageView Friend_Item_End;
		TextView Facebook_Friends_Button;
	}

	/**
	 * Caches the friend_frist_item children: the same row views plus the section title image and
	 * text and the start cap.
	 */
	class ViewHolder1 {
		ImageView profile_pic;
		TextView name, info;
		TextView Facebook_Friends_GameName;
		LinearLayout back;
		ImageView Facebook_Friends_Image_Rect;
		FrameLayout Facebook_Friends_Title_Image;
		TextView Facebook_Friends_Title_Text;
		ImageView Friend_Item_End;
		ImageView Friend_Item_Start;
		TextView Facebook_Friends_Button;
	}

}

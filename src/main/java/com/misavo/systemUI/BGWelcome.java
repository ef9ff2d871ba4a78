/*
 * Builds the welcome screen directly on a BGOnline activity. The constructor swaps in the welcome
 * layout, records the Welcome view status, styles the header from activity drawables and fills a
 * three-row ListView leading to Facebook login, sign-up or login. Rows live in a list of maps that
 * addMap fills and WelcomeListAdapter reads by the keys "facebook", "Image" and "item_back". A
 * fade animation plays on the layout, and a prompt about an existing device account is shown once
 * when the activity flags it. BGWelcome_Dispost drops the drawables, views and list again.
 */
package com.misavo.systemUI;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BGWelcome {
	private BGOnline bg;
	private LinearLayout welcomeLayout;
	private ImageView Welcome_head,Welcome_End,Welcome_Start;
	private ListView WelcomeList;
	private TextView WelcomeText;
	private FrameLayout WelcomeText_Head;
	private List<Map<String, Object>> list;
	private Drawable item_head2,item_head,game_head,item_edit_end,item_edit_start,facebook_icon,newuser_icon,username_icon,item1,item2,item3;

	public BGWelcome(BGOnline bg) {
		this.bg = bg;
		// The content view must be replaced first, because every findViewById below looks up views
		// of the welcome layout.
		bg.setContentView(R.layout.welcome);
		bg.NowViewStatus = BGOnline.Welcome;
		welcomeLayout = (LinearLayout) bg.findViewById(R.id.welcomeLayout);
		WelcomeList = (ListView) bg.findViewById(R.id.Welcome_ListView);
		Welcome_head = (ImageView) bg.findViewById(R.id.Welcome_head);
		WelcomeText = (TextView) bg.findViewById(R.id.ItemHead_Text);
		Welcome_Start = (ImageView) bg.findViewById(R.id.Welcome_Start);
		Welcome_End = (ImageView) bg.findViewById(R.id.Welcome_End);
		WelcomeText_Head = (FrameLayout) bg.findViewById(R.id.ItemHead_Image);
		
		item_head2 = bg.getdrawable("/item_head2.png");
		item_head = bg.getdrawable("/item_head.png");
		item_edit_end = bg.getdrawable("/item_edit_end.png");
		game_head = bg.getdrawable("/game_head.png");
		item_edit_start = bg.getdrawable("/item_edit_start.png");
		facebook_icon = bg.getdrawable("/facebook_icon.png");
		newuser_icon = bg.getdrawable("/newuser_icon.png");
		username_icon = bg.getdrawable("/username_icon.png");
		
		// The images are the same, but each row gets the result of its own getButtonDrawable call.
		item1 = bg.getButtonDrawable("/item4.png","/item4_press.png");
		item2 = bg.getButtonDrawable("/item4.png","/item4_press.png");
		item3 = bg.getButtonDrawable("/item4.png","/item4_press.png");

		WelcomeText_Head.setBackgroundDrawable(item_head);
		WelcomeText.setBackgroundDrawable(item_head2);
		Welcome_head.setBackgroundDrawable(game_head);
		Welcome_End.setBackgroundDrawable(item_edit_end);
		Welcome_Start.setBackgroundDrawable(item_edit_start);

		// Row order here must match the click switch: 0 is Facebook login, 1 is sign-up
		// (SetView(BGOnline.Register)), 2 is existing user (SetView(BGOnline.Login)).
		list = new ArrayList<Map<String, Object>>();
		addMap(bg.getString(R.string.LoginWithFacebook)
				,facebook_icon,item1);

		addMap(bg.getString(R.string.NewUserSignUp)
				,newuser_icon,item2);
		addMap(bg.getString(R.string.ExitingUser)
				,username_icon,item3);

		WelcomeListAdapter adapter = new WelcomeListAdapter();
		WelcomeList.setAdapter(adapter);
		WelcomeText.setText(R.string.Welcome);
		WelcomeText.setTypeface(bg.tf);
		WelcomeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions outside 0 to 2 do nothing.
				switch (position) {
				case 0:
					BGWelcome.this.bg.Media(1);
					BGWelcome.this.bg.faceBook.Loginfacebook();
					break;
				case 1:
					BGWelcome.this.bg.Media(1);
					BGWelcome.this.bg.SetView(BGOnline.Register);
					break;
				case 2:
					BGWelcome.this.bg.Media(1);
					BGWelcome.this.bg.SetView(BGOnline.Login);
					break;
				}
			}

		});
		Animation animation = AnimationUtils.loadAnimation(bg, R.anim.fade);
		welcomeLayout.startAnimation(animation);
		
		// The flag is cleared before showing, so the prompt appears once each time the flag is
		// set. Without an inviteDialog the flag stays set for a later welcome screen.
		if(bg.ShowDeviceAccout && bg.inviteDialog != null){
			bg.ShowDeviceAccout = false;
			// The format string receives the stored device account user name, and SetDialog also
			// gets the matching player id.
			String info = String.format(bg.getString(R.string.ExitAccount_Info), bg.DeviceAccout_UserName);
			bg.inviteDialog.SetDialog(info, -4, bg.DeviceAccout_PlayerId);
			bg.inviteDialog.show();
		}

	}


	/**
	 * Renders each map in list as one row. getCount follows list.size(), while getItem and
	 * getItemId carry no row data, so clicks are told apart by position alone.
	 */
	private class WelcomeListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public WelcomeListAdapter() {
			mInflater = LayoutInflater.from(bg);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its child views are looked up once, then stored as the
			// view's tag, so a recycled convertView skips the lookups.
			ViewHolder view_holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.welcomeitem, null);
				view_holder = new ViewHolder();
				view_holder.welcome_listitem_image = (ImageView) convertView
						.findViewById(R.id.Welcome_listitem_image);
				view_holder.welcome_listitem_back = (LinearLayout) convertView
						.findViewById(R.id.Welcome_listitem_back);
				view_holder.welcome_listitem_text = (TextView) convertView
						.findViewById(R.id.Welcome_listitem_text);
				view_holder.welcome_listitem_edit_back= (FrameLayout) convertView
								.findViewById(R.id.Welcome_listitem_edit_back);
										
				convertView.setTag(view_holder);
			} else {
				view_holder = (ViewHolder) convertView.getTag();
			}
			// Every field is rebound from the row's map, because a recycled view still shows the
			// previous row's drawables and text.
			view_holder.welcome_listitem_back.setBackgroundDrawable((Drawable) list
					.get(position).get("item_back"));
			view_holder.welcome_listitem_image.setBackgroundDrawable((Drawable) list
					.get(position).get("Image"));
			view_holder.welcome_listitem_text.setTypeface(bg.tf);
			// This background is loaded from the activity again on every bind, unlike the row
			// images held in the maps.
			view_holder.welcome_listitem_edit_back.setBackgroundDrawable(bg
					.getdrawable("/item_edit_back.png"));
			view_holder.welcome_listitem_text.setText((String) list
					.get(position).get("facebook"));
			return convertView;
		}

		class ViewHolder {
			LinearLayout welcome_listitem_back;
			ImageView welcome_listitem_image;
			TextView welcome_listitem_text;
			FrameLayout welcome_listitem_edit_back ;
		}
	}

	/**
	 * The keys must stay in step with getView, which casts "item_back" and "Image" to Drawable and
	 * "facebook" to String for every row, not just the Facebook one.
	 */
	public void addMap(String text, Drawable image,Drawable item_back) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("facebook", text);
		map.put("Image", image);
		map.put("item_back", item_back);
		list.add(map);
	}

	/**
	 * Detaches the callback of each of the eleven drawables, then drops every reference the screen
	 * holds, clearing the row list before nulling it. Call it at most once: afterwards bg and list
	 * are null, and a second call reaches setCallback on null fields.
	 */
	public void BGWelcome_Dispost(){
		item_head2.setCallback(null);
		item_head.setCallback(null);
		game_head.setCallback(null);
		item_edit_end.setCallback(null);
		item_edit_start.setCallback(null);
		facebook_icon.setCallback(null);
		item1.setCallback(null);
		newuser_icon.setCallback(null);
		item2.setCallback(null);
		username_icon.setCallback(null);
		item3.setCallback(null);
		
		item_head2 = null;
		item_head = null;
		game_head = null;
		item_edit_end = null;
		item_edit_start = null;
		facebook_icon = null;
		item1 = null;
		newuser_icon = null;
		item2 = null;
		username_icon = null;
		item3 = null;
		
		bg = null;
		welcomeLayout = null;
		WelcomeList = null;
		Welcome_head = null;

		list.clear();
		list = null;

		WelcomeText = null;
		WelcomeText_Head = null;

	}
}

/*
 * Shows a list of ChatMsg entries, inflating each row from the layout id its message carries and
 * filling in name, date and text in the activity's typeface. The view-type methods split rows into
 * two kinds by layout, so recycling never hands a message a row built from the other layout. Every
 * row is disabled, so the list shows messages without item clicks or selection.
 */
package com.misavo.systemUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavo.gamewithpals.BGOnline;
import com.misavo.gamewithpals.R;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself, and getCount and getView read it on each call, so messages
	 * added to it appear once the list view refreshes.
	 */
	private ArrayList<ChatMsg> coll; // 信息集合
	private BGOnline ctx;
	private LayoutInflater mInflater;

	public ChatAdapter(Context context, ArrayList<ChatMsg> coll) {
		ctx = (BGOnline) context;
		this.coll = coll;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return coll.size();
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
		ChatMsg entity = coll.get(position);
		HoldView holdView = null;
		System.out.println("this is chat view Name:" + entity.getName()+" Date:"+entity.getDate()+" text:"+entity.getText());
		if (convertView == null) {
			// The layout comes from the message. This relies on getItemViewType handing back a
			// convertView of the matching layout.
			convertView = mInflater.inflate(entity.getLayoutID(), null);
			holdView = new HoldView();
			holdView.tvName = (TextView) convertView.findViewById(R.id.messagedetail_row_name);
			holdView.tvDate = (TextView) convertView.findViewById(R.id.messagedetail_row_date);
			holdView.tvText = (TextView) convertView.findViewById(R.id.messagedetail_row_text);
			
			holdView.tvName.setTypeface(ctx.tf);
			holdView.tvDate.setTypeface(ctx.tf);
			holdView.tvText.setTypeface(ctx.tf);
			
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}

		holdView.tvName.setText(entity.getName());
		holdView.tvDate.setText(entity.getDate());
		holdView.tvText.setText(entity.getText());

		return convertView;
	}

	/**
	 * One type for each row layout (own lines, the other side's lines), so a recycled row always
	 * has the layout of the message it shows.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// list_say_he_item is type 0 and every other layout id is type 1, so at most one layout
		// besides list_say_he_item may be used.
		return coll.get(position).getLayoutID() == R.layout.list_say_he_item ? 0 : 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	class HoldView {
		TextView tvName;
		TextView tvDate;
		TextView tvText;
	}
}

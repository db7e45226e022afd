/*
 * Feeds a list view from a list of messages that the caller owns, showing each item's content,
 * push time and an unread marker. The list is held by reference, so the caller changes it and then
 * calls notifyDataSetChanged to refresh the view. getView reuses recycled row views through a
 * holder kept in each row's tag.
 */
package com.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.model.MessageModel;
import com.hp.sunshinedoctorapp.R;

import java.util.ArrayList;

/**
 * 消息列表适配器：消息内容、未读标记（messageState 2 未读，1 已读）和推送时间
 */
public class MessageListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MessageModel> messageModels;

	public MessageListAdapter(Context context, ArrayList<MessageModel> messageModels) {
		this.context = context;
		this.messageModels = messageModels;
	}

	@Override
	public int getCount() {
		return messageModels.size();
	}

	@Override
	public MessageModel getItem(int position) {
		return messageModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when items are reordered or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is given; the holder caches the three
		// child views in the row's tag so later calls skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, null);
			holder.stateView = (ImageView) convertView.findViewById(R.id.menu_right_item_msgState);
			holder.contentView = (TextView) convertView.findViewById(R.id.menu_right_item_msg);
			holder.timeView = (TextView) convertView.findViewById(R.id.menu_right_item_msgTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.contentView.setText(messageModels.get(position).getMessageContent());
		holder.timeView.setText(messageModels.get(position).getMessageTime());
		// 未读消息显示标记
		if (messageModels.get(position).getMessageState() == 2) {
			holder.stateView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space in the row layout for read rows.
			holder.stateView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Filled once per inflated row and stored as that row's tag.
	 */
	class ViewHolder {
		ImageView stateView;
		TextView contentView;
		TextView timeView;
	}
}

/*
 * Fills list rows with the hospital, department and time of each DocRecordModel in the given list.
 * A row's views are looked up once when it is inflated, kept in a holder stored as the row's tag,
 * and reused when the list hands back a recycled row.
 */
package com.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hp.sunshinedoctorapp.R;

import java.util.List;

public class AddDocRecordAdapter extends BaseAdapter {

	private Context context;
	private String tag = "AddDocRecordAdapter";

	/**
	 * getCount and getView read this list directly on each call, so it must not be null and each
	 * position passed in must be within its size.
	 */
	private List<DocRecordModel> mDatas;
	
	

	public AddDocRecordAdapter(Context context, List<DocRecordModel> mDatas) {
		this.context = context;
		this.mDatas = mDatas;
	}



	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public DocRecordModel getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the order of the list rather than the
		// records.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetWorkHolder holder = null;
		// A null convertView means no row to recycle, so a new one is inflated and its holder
		// attached; otherwise the attached holder is reused.
		if (convertView == null) {
			// Inflating with a null parent means the layout_ attributes on the layout's root are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.electronic_medical_detail_item, null);
			holder = new NetWorkHolder();
			holder.hosText = (TextView) convertView.findViewById(R.id.electronic_medical_detail_item_hos);
			holder.deptText = (TextView) convertView.findViewById(R.id.electronic_medical_detail_item_dept);
			holder.timeText = (TextView) convertView.findViewById(R.id.electronic_medical_detail_item_time);
			convertView.setTag(holder);
		}else {
			holder = (NetWorkHolder) convertView.getTag();
		}
		
		holder.hosText.setText(mDatas.get(position).getHos());
		holder.deptText.setText(mDatas.get(position).getDept());
		holder.timeText.setText(mDatas.get(position).getTime());
		return convertView;
	}
	
	class NetWorkHolder{
		TextView hosText;
		TextView deptText;
		TextView timeText;
	}
}

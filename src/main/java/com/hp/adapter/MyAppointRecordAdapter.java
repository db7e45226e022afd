/*
 * Binds a list of appointment records to list rows: getCount and getItem read straight from the
 * list given to the constructor, and getView fills one row per position. A row is inflated once,
 * its child views are cached in a ViewHolder stored as the row's tag, and later reuse of that row
 * only resets text and visibility.
 */
package com.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.model.MyAppointRecordModel;
import com.hp.sunshinedoctorapp.R;

import java.util.ArrayList;

/**
 * 预约记录适配器
 */
public class MyAppointRecordAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept as the caller's list, not a copy, so every count and row lookup reads it as it is at
	 * call time.
	 */
	private ArrayList<MyAppointRecordModel> myAppointRecordModels;
	/**
	 * Scratch field that each getView call overwrites; it carries nothing from one row to the
	 * next.
	 */
	private String sexAndAgeText;
	
	public MyAppointRecordAdapter(Context context, ArrayList<MyAppointRecordModel> myAppointRecordModels) {
		this.context = context;
		this.myAppointRecordModels = myAppointRecordModels;
	}
	
	@Override
	public int getCount() {
		return myAppointRecordModels.size();
	}

	@Override
	public MyAppointRecordModel getItem(int position) {
		return myAppointRecordModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a record's id changes when records ahead of it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row to reuse, so a new one is inflated and
		// its views are looked up once.
		if(convertView==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.appoint_record_item, null);
			holder.patientNameView=(TextView) convertView.findViewById(R.id.my_appoint_record_item_name);
			holder.patientSexAgeView=(TextView) convertView.findViewById(R.id.my_appoint_record_item_sex_and_age);
			holder.appointContentView=(TextView) convertView.findViewById(R.id.my_appoint_record_item_content);
			holder.remindImageView=(ImageView) convertView.findViewById(R.id.my_appoint_record_item_remind_img);
			holder.appointDateView=(TextView) convertView.findViewById(R.id.my_appoint_record_item_date);
			holder.appointTimeView=(TextView) convertView.findViewById(R.id.my_appoint_record_item_time);
			
			// Storing the holder as the tag lets the else branch get the cached views back without
			// calling findViewById again.
			convertView.setTag(holder);
		}
		else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.patientNameView.setText(myAppointRecordModels.get(position).getPatientName());
		//性别（0女，其他为男）
		int sexFlag=myAppointRecordModels.get(position).getPatientSex();
		String sex = "男";
		// Only 0 gives 女; 1, 2 or any other value gives 男, so a 35-year-old with flag 0 shows
		// "女，35岁".
		if(sexFlag==0) {
			sex = "女";
		}
		sexAndAgeText=(sex+"，"+myAppointRecordModels.get(position).getPatientAge()+"岁");
		holder.patientSexAgeView.setText(sexAndAgeText);
		holder.appointContentView.setText(myAppointRecordModels.get(position).getAppointContent());
		//是否已提醒(1是）
		if(myAppointRecordModels.get(position).getIsRemind()==1) {
			holder.remindImageView.setVisibility(View.VISIBLE);
		}
		else {
			holder.remindImageView.setVisibility(View.INVISIBLE);
		}
		holder.appointDateView.setText(myAppointRecordModels.get(position).getAppointDate());
		holder.appointTimeView.setText(myAppointRecordModels.get(position).getAppointTime());
		
		return convertView;
	}
	
	class ViewHolder {
		TextView patientNameView;
		TextView patientSexAgeView;
		TextView appointContentView;
		ImageView remindImageView;
		TextView appointDateView;
		TextView appointTimeView;
	}
}

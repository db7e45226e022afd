/*
 * Binds question records to list rows, following the same inflate-once, ViewHolder-in-tag reuse as
 * the appointment list. Each row masks the patient's phone number, shows an unread marker, and
 * replaces non-text reply content with a short label. The number, masked text and sex/age text are
 * held in fields that every getView call overwrites.
 */
package com.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.log.MyLog;
import com.hp.model.QuestionRecordModel;
import com.hp.sunshinedoctorapp.R;

import java.util.ArrayList;

/**
 * 问题记录适配器
 */
public class QuestionRecordAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<QuestionRecordModel> questionRecordModels;
	private String number;
	private String pasNumber;
	private String sexAndAgeText;
	
	/**
	 * Log tag passed to MyLog for the per-row read-state trace.
	 */
	private String tag="QuestionRecordAdapter";
	
	public QuestionRecordAdapter(Context context, ArrayList<QuestionRecordModel> questionRecordModels) {
		this.context = context;
		this.questionRecordModels = questionRecordModels;
	}
	
	@Override
	public int getCount() {
		return questionRecordModels.size();
	}

	@Override
	public QuestionRecordModel getItem(int position) {
		return questionRecordModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.question_record_item, null);
			holder.numberView=(TextView) convertView.findViewById(R.id.question_record_item_number);
			holder.timeView=(TextView) convertView.findViewById(R.id.question_record_item_time);
			holder.stateImageView=(ImageView) convertView.findViewById(R.id.question_record_item_state_img);
			holder.questionView=(TextView) convertView.findViewById(R.id.question_record_item_question);
			holder.sexAndAgeView=(TextView) convertView.findViewById(R.id.question_record_item_sex_and_age);
			
			convertView.setTag(holder);
		}
		else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		//电话号码，中间四位以****遮挡
		number=questionRecordModels.get(position).getPatientNumber();
		// The first three and last four characters are kept around a fixed "****", so
		// "13812345678" becomes "138****5678".
		pasNumber=(number.substring(0, 3)+"****"+number.substring(number.length()-4));
		holder.numberView.setText(pasNumber);
		//回复时间
		holder.timeView.setText(questionRecordModels.get(position).getReplyTime());
		//阅读状态
		int stateFlag=questionRecordModels.get(position).getReadState();
		// This runs on every row bind, including when a recycled row is filled again during
		// scrolling.
		MyLog.e(tag, "stateFlag: "+stateFlag);
		//0--未阅读
		if(stateFlag==0) {
			holder.stateImageView.setVisibility(View.VISIBLE);
		}
		else {
			// GONE removes the marker's space entirely. This differs from the appointment list,
			// where INVISIBLE keeps it.
			holder.stateImageView.setVisibility(View.GONE);
		}
		
		//回复内容(回复内容类型 2：语音 3：图片 4：病历，其他显示文字内容)
		int contentType=questionRecordModels.get(position).getContentType();
		String content=questionRecordModels.get(position).getQuestionContent();
		// Only types 2, 3 and 4 replace the text: a type-3 record shows "图片" whatever its content
		// field holds, while type 1 or 5 shows getQuestionContent() unchanged.
		if(contentType==2) {
			content="语音";
		}
		else if(contentType==3) {
			content="图片";
		}
		else if(contentType==4) {
			content="病历";
		}
		holder.questionView.setText(content);
		
		//性别（0女，其他为男）
		int sexFlag=questionRecordModels.get(position).getPatientSex();
		String sex = "男";
		if(sexFlag==0) {
			sex = "女";
		}
		// The same sex rule as the appointment list applies: 0 gives 女 and everything else gives
		// 男.
		sexAndAgeText=(sex+"，"+questionRecordModels.get(position).getPatientAge()+"岁");
		holder.sexAndAgeView.setText(sexAndAgeText);
		
		return convertView;
	}
	
	class ViewHolder {
		TextView numberView;
		TextView timeView;
		ImageView stateImageView;
		TextView questionView;
		TextView sexAndAgeView;
	}
}

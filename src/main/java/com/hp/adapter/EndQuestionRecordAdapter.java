/*
 * Lists question records as rows showing a masked patient number, the reply time, a state image, a
 * question summary and a sex-and-age line. getView fills a recycled row from the
 * QuestionRecordModel at the position, computing the masked number and labels again on each bind.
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

public class EndQuestionRecordAdapter extends BaseAdapter{

	private String tag = "QuestionRecordAdapter";
	private Context context;
	private ArrayList<QuestionRecordModel> questionRecordModels;
		
	public EndQuestionRecordAdapter(Context context,
			ArrayList<QuestionRecordModel> questionRecordModels) {
		super();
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
	public long getItemId(int positiopn) {
		return positiopn;
	}

	/**
	 * Scratch values overwritten on every getView call; they carry nothing between rows.
	 */
	private String number;
	private String pasNumber;
	private String sexAndAge;
	@Override
	public View getView(int positiopn, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.question_record_item, null);

			holder.numberView = (TextView) convertView
					.findViewById(R.id.question_record_item_number);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.question_record_item_time);
			holder.stateImageView = (ImageView) convertView
					.findViewById(R.id.question_record_item_state_img);
			holder.questionView = (TextView) convertView
					.findViewById(R.id.question_record_item_question);
			holder.sexAndAgeView = (TextView) convertView
					.findViewById(R.id.question_record_item_sex_and_age);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		number = questionRecordModels.get(positiopn).getPatientNumber();
		// Keeps the first three and last four characters, e.g. "12345678901" becomes
		// "123****8901"; the substrings need at least four characters, and a shorter number such
		// as "12345" overlaps to "123****2345".
		pasNumber = number.substring(0, 3) + "****" + number.substring(number.length() - 4);
		holder.numberView.setText(pasNumber);
		holder.timeView.setText(questionRecordModels.get(positiopn).getReplyTime());
		
		int stateFlag = questionRecordModels.get(positiopn).getReadState();
		MyLog.e(tag, "stateFlag: " + stateFlag);
		// The state image is visible only for readState 0 and hidden for any other value.
		if (stateFlag == 0) {
			holder.stateImageView.setVisibility(View.VISIBLE);
		} else {
			holder.stateImageView.setVisibility(View.GONE);
		}
		
		int contentType = questionRecordModels.get(positiopn).getContentType();
		String content = questionRecordModels.get(positiopn).getQuestionContent();
		// Types 2, 3 and 4 replace the text with the labels for voice, image and medical record;
		// any other type shows the question content itself.
		if (contentType == 2) {
			content = "语音";
		} else if (contentType == 3) {
			content = "图片";
		} else if (contentType == 4) {
			content = "病历";
		}
		holder.questionView.setText(content);
		
		int sexFlag = questionRecordModels.get(positiopn).getPatientSex();
		// Sex 0 shows 女 and any other value shows 男; e.g. sex 1 and age 30 gives "男，30岁".
		String sex = "男";
		if (sexFlag == 0) {
			sex = "女";
		}
		sexAndAge = sex + "，" + questionRecordModels.get(positiopn).getPatientAge() + "岁";
		holder.sexAndAgeView.setText(sexAndAge);
		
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

/*
 * Shows the invite-friends statistics and shares an invite link. onCreate builds the views, then
 * getInviteDetail requests the details with no parameters. A reply with code 0 goes to
 * setViewText, which fills the counters, the reward totals, the light icon and the progress bar,
 * and stores the invite code and share url in fields. The invite button passes that stored url to
 * ShareMethod.showShare, so until a reply has been parsed it shares an empty string. Code 1 is
 * only logged.
 */
package com.hp.sunshinedoctorapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.demo.ShareMethod;

import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.utils.DigitalProcessUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsActivity extends Activity implements View.OnClickListener {

	private View includeView;
	private TextView includeTitleView;
	private Button includeRightBtn;
	private ImageView includeBackImg;

	// 累计邀请注册好友，累计奖励，灯塔照片
	private View inviteDetailView;
	private TextView invitedCountView;
	private TextView invitedIncomeView;
	private TextView inviteRewardView;
	private ImageView lightIconView;

	// 邀请进度，该奖项的比例，需要邀请人数,人和邀请码
	private ProgressBar progressBar;
	// 已邀请人数
	private TextView inviteProgressView;
	// 需邀请的人数
	private TextView allProgressView;
	// 已邀请人数
	private TextView invitePeopleView;
	// 还需邀请多少人
	private TextView invitePeopleNeedView;
	// 邀请码
	private TextView inviteCodeView;
	private Button inviteBtn;
	private String inviteCode;
	// 分享网址
	private String url="";

	private String tag = "InviteFriendsActivity";
	
	private Context context;
	private ConnectNet connectNet;
	
	
	/**
	 * Code 0 carries the JSON reply and updates the views; code 1 only writes a log line.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyLog.e(tag, "获取个人诊所信息 handleMessage 0");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					setViewText(response);
				}
				break;
			case 1:
				MyLog.e(tag, "获取个人诊所信息失败 handleMessage 1");
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		context=this;
		connectNet=new ConnectNet(context);
		initView();
		// initView must come first because setViewText writes into the views it looks up.
		getInviteDetail();
	}

	public void initView() {
		// 通用标题
		includeView = findViewById(R.id.activity_invite_friends_common_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("邀请好友注册");
		// Looked up from the activity root rather than includeView; findViewById searches the
		// whole hierarchy, so it still finds the title bar's image.
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);
		
		

		inviteDetailView = findViewById(R.id.activity_invite_friends_detaillayout);
		inviteDetailView.setOnClickListener(this);
		invitedCountView=(TextView)findViewById(R.id.activity_invite_friends_invitedCount);
		invitedIncomeView=(TextView)findViewById(R.id.activity_invite_friends_income);
		inviteRewardView=(TextView)findViewById(R.id.activity_invite_friends_inviteReward);
		lightIconView=(ImageView)findViewById(R.id.activity_invite_friends_light_icon);
		progressBar=(ProgressBar)findViewById(R.id.activity_invite_friends_inviteProgressbar);
		inviteProgressView=(TextView)findViewById(R.id.activity_invite_friends_inviteProgress);
		allProgressView=(TextView)findViewById(R.id.activity_invite_friends_allProgress);
		invitePeopleView=(TextView)findViewById(R.id.activity_invite_friends_invitePeople);
		invitePeopleNeedView=(TextView)findViewById(R.id.activity_invite_friends_invitePeople_need);
		inviteCodeView=(TextView)findViewById(R.id.activity_invite_friends_code);
		inviteBtn=(Button)findViewById(R.id.activity_invite_friends_inviteBtn);
		inviteBtn.setOnClickListener(this);
	}

	/**
	 * 联网操作
	 */
	public void getInviteDetail() {
		String url=UrlConfig.getInviteDetailUrl;
		Map<String, String> params = new HashMap<String, String>();
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}
	/**
	 * 解析json,更改控件内容
	 * @param response
	 */
	public void setViewText(JSONObject response){
		try {
			// Every key is required, since getInt and getString throw JSONException when a key is
			// missing; all seven integers are read before any view is set, so one missing integer
			// leaves every view unchanged, while a missing invit_url leaves only the invite code
			// updated.
			JSONObject jsonObject=response.getJSONObject("data");
			int lightCount=jsonObject.getInt("target_people");
			int successInvitedCount=jsonObject.getInt("success_invited");
			int reward=jsonObject.getInt("reward");
			// The values of invited_people and sub_reward are discarded, but the reads still make
			// both keys required.
			jsonObject.getInt("invited_people");
			int totalReward=jsonObject.getInt("total_reward");
			jsonObject.getInt("sub_reward");
			int isLight=jsonObject.getInt("is_show");
			inviteCode=jsonObject.getString("invit_code");
			inviteCodeView.setText(inviteCode);
			url=jsonObject.getString("invit_url");
			//累计邀请注册好友，累计奖励，灯塔
			invitedCountView.setText(successInvitedCount+"");
			invitedIncomeView.setText(DigitalProcessUtil.doubleTwoProcess(totalReward, 2)+"");
			inviteRewardView.setText(reward+"");
			// Only is_show equal to 1 shows the lit icon; any other value shows the gray one.
			if(isLight==1){
				lightIconView.setImageResource(R.drawable.invite_friends_light);
			}else{
				lightIconView.setImageResource(R.drawable.invite_friends_gray);
			}
			
			//邀请进度
			progressBar.setMax(lightCount);
			progressBar.setProgress(successInvitedCount);
			inviteProgressView.setText(successInvitedCount+"");
			allProgressView.setText(lightCount+"");
			invitePeopleView.setText(successInvitedCount+"");
			invitePeopleNeedView.setText((lightCount-successInvitedCount)+"");
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		case R.id.activity_invite_friends_inviteBtn:
			MyLog.e(tag, "分享");
			ShareMethod shareMethod=new ShareMethod(context);
			// The stored share url is the fifth argument; it is "" if the detail reply has not
			// been parsed yet.
			shareMethod.showShare(false, null, false, "", url, "");
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Like onResume, only logs under the "umeng" tag.
		MyLog.e("umeng", "统计onPause： " + tag);
	}

}

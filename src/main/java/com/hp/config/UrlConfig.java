package com.hp.config;

/**
 * 所有网络请求Url地址
 */
public class UrlConfig {
	/**服务器ip地址**/
	public static String ip=System.getProperty("sunshine.ip", "https://203.0.113.10");
	
	//短信验证码服务器地址
	public static String messageIp=System.getProperty("sunshine.messageIp", "https://203.0.113.11");
	
	/**一、登录界面、注册界面、忘记密码界面接口**/
	/**1、用户登录**/
	public static String userLoginUrl=ip+"/sunny_client/home/userLoginReg/doctorLogin";
	/**2、发送手机短信验证码**/
	public static String getVertifyCodeUrl=messageIp+"/sunny_client/home/userActive/sendCheckSms";
	/**3、用户注册**/
	public static String registerUrl=ip+"/sunny_client/home/userLoginReg/doctorRegister";
	/**4、手机号存在验证**/
	public static String phoneMatchUrl=ip+"/sunny_client/home/userLoginReg/phoneMatch";
	/**5、重置密码**/
	public static String resetPasswordUrl=ip+"/sunny_client/home/userLoginReg/resetPwd";
	/**6、修改密码**/
	public static String updatePasswordUrl=ip+"/sunny_client/home/userLoginReg/updatepassword";
	/**7、退出登录**/
	public static String logoutUrl=ip+"/sunny_client/home/userLoginReg/logout";
	
	/**二、app启用必要接口**/
	/**1、获取app版本号**/
	public static String getAppVersionUrl=ip+"/sunny_client/home/localUpdate/checkClientVerDataUpgrade";
	/**2、设置百度推送**/
	public static String setBaiduPushUrl=ip+"/sunny_client/home/operation/setChannelId";

	
	/**推送消息接口**/
	/**1、获取未读推送消息记录数**/
	public static String getUnreadMessagesCountUrl=ip+"/sunny_client/home/userPersonalInfo/getUnreadSystemMessageCount";
	/**2、获取推送消息列表**/
	public static String getSystemMessagesUrl=ip+"/sunny_client/home/userPersonalInfo/getSystemMessages";
	/**3、推送消息状态修改**/
	public static String updateMessageStatusUrl=ip+"/sunny_client/home/userPersonalInfo/systemMessagesStatus";
	
	/**放到侧滑菜单接口**/
	public static String getMessageCountUrl=ip+"/sunny_client/home/userPersonalInfo/getUnreadSystemMessageCount";
	/**签到**/
	/**1、返回：是否签到和签到获取的积分**/ 
	public static String getSignLoginInforUrl=ip+"/sunny_client/home/userPersonalInfo/getSignLoginInfo";  
	/**2、发送签到请求**/
	public static String sendSignInforUrl=ip+"/sunny_client/home/userActive/signLogin";
	/**用户通知列表**/
	public static String getUserNoticeUrl=ip+"/sunny_client/home/userPersonalInfo/getUserNotices";
		
	/**1、问答记录接口**/
	public static String getQuestionAnswerUrl=ip+"/sunny_client/home/userActive/getAskList";
	
	
	/**2、患者预约记录接口**/
	public static String getPatientAppointUrl=ip+"/sunny_client/home/userActive/getMyOrders";
	/**3、预约详情页接口**/
	public static String getAppointDetailUrl=ip+"/sunny_client/home/userActive/getMyOrderDetail";
	/**4、病例详情页数据接口**/
	public static String getMedicalCaseDetailUrl=ip+"/sunny_client/home/userActive/userCaseDetail";
	/**5、就诊记录详情接口**/
	public static String getVisitRecordDetailUrl=ip+"/sunny_client/home/userActive/userVisitRecordDetail";
	/**6、预约提醒接口**/
	public static String sendAppointRemindUrl=ip+"/sunny_client/home/userActive/setOrderRemind";
	
	/**3、提问主界面接口**/
	/**1 发送提问消息**/
	public static String sendQuestionUrl=ip+"/sunny_client/home/userActive/userAsk";
	/**2 我的关注主界面数据接口**/
	public static String myAttentionUrl=ip+"/sunny_client/home/userPersonalInfo/getUserCares";
	/**3 我全部的提问接口**/
	public static String getQuestionAllUrl=ip+"/sunny_client/home/userPersonalInfo/getUserQuests";
	
	/**4、问答详情接口**/
	/**1、请求问答详情数据**/
	public static String getQuestionDetailUrl=ip+"/sunny_client/home/userActive/userAskInfo";
	/**2、发送提问回复**/
	public static String sendQuestionDialogueUrl=ip+"/sunny_client/home/userActive/userSendAnswer";
	
	/**5、点击"我要回复"、"接诊"时接口**/
	public static String wantToAnswerUrl=ip+"/sunny_client/home/userActive/checkQuestStatus";
	
	/**四、我的接口**/
	/**1、查询银行卡信息**/
	public static String getBankCardInforUrl=ip+"/sunny_client/home/userPersonalInfo/getAccountInfo";
	
	/**2、更新银行卡信息**/
	public static String updateBankCardInforUrl=ip+"/sunny_client/home/userPersonalInfo/setAccountInfo";
	/**查询回复状态**/
	public static String getReplyStatusUrl=ip+"/sunny_client/home/userActive/getReplyStatus";
	
	/**我的界面接口**/
	/**1、提交用户认证数据**/
	public static String submitAuthDataUrl=ip+"/sunny_client/home/userLoginReg/authSubmit";
	/**2、更换头像**/
	public static String updateHeadIconUrl=ip+"/sunny_client/home/userPersonalInfo/updateUserHeadIcon";
	/**3、查询诊所信息**/
	public static String getClinicInforUrl=ip+"/sunny_client/home/userActive/getClinicInfo";
	/**4、查询个人简介**/
	public static String getDoctorInforUrl=ip+"/sunny_client/home/userPersonalInfo/getIntroduction";
	/**5、简介修改**/
	public static String updateDoctorInforUrl=ip+"/sunny_client/home/userActive/editIntroduction";
	/**6、会员详情**/
	public static String getMemberInfoUrl=ip+"/sunny_client/home/userPersonalInfo/getMemberInfo";
	/**7、查询所有粉丝**/
	public static String getFansDetailUrl=ip+"/sunny_client/home/userPersonalInfo/getFansInfo";
	/**8、本月积分明细**/
	public static String getMonthScoreDetailUrl=ip+"/sunny_client/home/userPersonalInfo/getScoreInfo";
	/**9、本月回答明细**/
	public static String getMonthAnswerDetailUrl=ip+"/sunny_client/home/userPersonalInfo/getAnsweredInfo";
	/**10、查询邀请码明细接口信息**/
	public static String getInviteDetailUrl=ip+"/sunny_client/home/userPersonalInfo/getInviteInfo";
	/**11、查询所有收入明细接口信息**/
	public static String getIncomeDetailUrl=ip+"/sunny_client/home/userPersonalInfo/getAmountInfo";

	/**帮助接口**/
	/**1、帮助**/
	public static String getHelpUrl=ip+"/sunny_client/home/operation/bz";
	/**2、关于我们**/
	public static String getAboutUsUrl=ip+"/sunny_client/home/operation/gywm";
	/**3、意见反馈**/
	public static String sendFeedBackUrl=ip+"/sunny_client/home/operation/feedBack";
}

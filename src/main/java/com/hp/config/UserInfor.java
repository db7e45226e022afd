/*
 * Keeps the signed-in user's profile, account counters, session flags and push-registration values
 * in Android shared preferences through SharedPreferencesMgr, and turns server result codes into
 * Chinese messages. Every member is static, so no instance is ever needed. Each stored item has a
 * public key string and a get/set pair that pass the same key and the same type code: 1 goes with
 * String casts, 2 with int casts and 3 with boolean casts. A getter returns its fallback until its
 * setter has run for that key. The other static flags live only in memory and are shared by the
 * whole process.
 */
package com.hp.config;

import android.content.Context;

import com.hp.common.MD5PasswordMgr;

/**
 * The class holds no instance state, so every caller reads and writes the same preference entries
 * and the same in-memory flags.
 */
public class UserInfor {

    //根据api接口返回的值确定
    public static final int SERVICE_EXCEPTION = -1; //服务器异常错误
    /**
     * The constants from here through AUTHING_DATA_ILLEGAL are exactly the cases getResult
     * recognizes. A new server code needs both a constant here and a case there, or getResult
     * reports it as an unknown cause.
     */
    public static final int RESULT_SUCESS = 0;
    /**
     * The codes are not contiguous (10001, then 10003, then 10014), so values such as 10002 or
     * 10010 fall through to getResult's default message.
     */
    public static final int PARAMS_ERROR = 10001;
    public static final int ILLEGAL_USER_ID = 10003;
    public static final int VERIFY_CODE_FAILE = 10004;
    public static final int RECORD_DOUBLE_ERROR = 10005;
    public static final int USER_PASSWORD_ERROR = 10006;
    public static final int ALREADY_REGISTERED = 10007 ;
    public static final int ALREADY_BLIDED_THIRD = 10008 ;
    public static final int OLD_PASSWORD_ERROR = 10009 ;
    public static final int USER_NOT_EXIST = 10014;
    public static final int QUESTION_ALREADY_ANSWER = 10015 ;//问题被回答
    public static final int USER_ALREADY_SIGN = 10016 ;//用户已签到
    public static final int AUTHING_USER_DATA = 10017 ;//用户资料正在审核
    public static final int AUTHING_DATA_ILLEGAL = 10018 ;//审核资料不合法

    /**
     * These suffixes include the leading dot and are lowercase, so an exact-case comparison would
     * not match a name ending in ".PNG".
     */
    public static String PIC_FORMAT = ".png";
    public static String PIC_FORMAT_1 = ".jpg";
    public static String PIC_FORMAT_2 = ".jpeg";

    //百度推送相关记录
    public static String APP_VERSION_CODE = "appVersionCode";
    /**
     * Key strings are public and not final, so assigning a new value at run time changes the entry
     * every later get and set use. Data saved under the old key is not moved.
     */
    public static String BAIDU_PUSH_USER_ID = "baiduPushuserId";
    public static String BAIDU_PUSH_CHANNEL_ID = "baiduPushChannelId";
    /**
     * Kept only in memory and separate from the stored BAIDU_PUSH_SUBMIT entry that
     * getIsSubmitBaiduPush reads. Nothing in this class keeps the two in step, and this one
     * returns to false whenever the process restarts.
     */
    public static boolean IS_BAIDU_PUSH_SUBMIT = false;
    public static String BAIDU_PUSH_SUBMIT = "baiduPushSubmit";

    //个人信息标签
    public static String HEAD_URL = "head_url"; //加载url
    /**
     * HEAD_PATH and HEAD_URL are separate entries, so the local picture path and the loadable
     * address can differ; setting one never updates the other.
     */
    public static String HEAD_PATH = "head_path"; //本地路径
    /**
     * The stored key is "name" although the constant is REAL_NAME. Changing this string would
     * leave values saved under the old key unread by getName.
     */
    public static String REAL_NAME = "name";
    public static String HOS = "hos";
    public static String DEPT = "dept";
    public static String TITLE = "title";
    public static String PHONE_NUMBER = "number";
    public static String DEPT_PHONE_NUMBER = "deptNumber";
    public static String WORK_CARD_PATH = "workCardPath"; //本地路径
    public static String WORK_CARD_URL =  "workCardUrl";  //加载url
    public static String DOCTOR_GOOD_FIELD = "goodAtField";
    public static String DOCTOR_BRIEF_INTRODUCTION = "briefIntroduction";
    /**
     * This entry holds the output of MD5PasswordMgr.MD5, not the text the user typed.
     */
    public static String PASSWORD = "password" ;
    public static String BANK_CARD_NAME= "bankCardName";
    public static String BANK_CARD_NUMBER = "bankCardNumber";
    public static String BANK_CARD_DEPOSIT = "bankCardDeposit";
    public static String AGE = "age" ;
    public static String SEX = "sex";


    /**
     * Used as the fallback by every profile String getter, including the token and bank fields, so
     * changing it changes what they all return before their first set.
     */
    public static String DEFAULT_USER_ID = "";
    /**
     * USER_ID and TOKEN are read with the DEFAULT_USER_ID fallback, so a missing entry cannot be
     * told apart from one explicitly set to that same value.
     */
    public static String USER_ID = "user_id";
    public static String TOKEN = "token" ;
    /**
     * Although named like a flag, this entry is stored and read as an int with fallback 0, not as
     * a boolean.
     */
    public static String IS_VIP = "is_vip";
    public static String IMEI = "imei";
    public static String SCORE = "score";//金币
    public static String ANSWER = "answer";//元宝
    public static String FANS_COUNT = "fansCount";
    public static String LOGIN_DAYS_NUMBER = "loginDaysNumber"; //连续登录天数
    public static String NEED_LOGIN_DAYS_NUMBER = "needLoginDaysNumber"; //连续登录需要的天数
    public static String ALL_NEED_LOGIN_DAYS_NUMBER = "allNeedLoginDaysNumber"; //连续登录总共需要的天数
    public static String SIGN_DAYS_NUMBER = "signDaysNumber"; //签到需要的金币数目
    /**
     * Stored as an int through getIsSigned and setIsSigned and reads 0 before the first set; it is
     * never read with the boolean type code.
     */
    public static String IS_SIGNED = "isSigned"; //是否已经签到标志

    /**
     * No accessor here uses VISITOR_LOGIN; the login state kept by getIsLogined uses the
     * USER_LOGIN key.
     */
    public static String VISITOR_LOGIN = "visitor_login"; //游客登录
    public static String USER_LOGIN = "user_login" ; //用户登录记录
    /**
     * getIsSubmitAuthenticate reads this with a fallback of true, unlike the other boolean
     * entries, which fall back to false.
     */
    public static String USER_AUTHENTICATE = "user_authenticate" ;//用户认证信息是否已提交
    public static String MESSAGE_COUNT = "messageCount";
    public static String UNREAD_QUESTION_COUNT = "unreadQuestionCount";

    /**
     * These flags are plain static fields and are not saved to preferences. They start from these
     * values on each process start, and any code in the process can change them without
     * synchronization.
     */
    public static int COLLECT_TYPE = -1;
    public static boolean USER_INFO_UPDATE = false; //用户信息是否更新标志
    public static boolean HOW_DO_SHARE = false ;
    public static boolean INFOR_SHARE = false;

    /**
     * The page size of 10 is a shared mutable value rather than a constant, so a change anywhere
     * affects every later reader.
     */
    public static int PAGE_ITEM_COUNT = 10;
    public static boolean DATA_FLAG = true;

    /**
     * This string is separate from the text getResult returns for OLD_PASSWORD_ERROR, and the two
     * differ; editing one does not change the other.
     */
    public static String OLD_PASSWORD_ERROR_text = "原密碼錯誤";

    /**
     * Returns the String "1.0" when no version has been stored, for example before
     * setAppVersionCode has ever run.
     */
    public static String getAppVersionCode(Context context) {
        // The (String) cast throws ClassCastException if the stored object is not a String, so the
        // type code here must match the one setAppVersionCode writes with.
        String version = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.APP_VERSION_CODE, 1, "1.0");
        return version;
    }

    public static void setAppVersionCode(Context context, String version) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.APP_VERSION_CODE, 1, version);
    }

    //获取百度推送userId
    public static String getBaiduPushUserId(Context context) {
        // The fallback is a string literal rather than DEFAULT_USER_ID, so changing
        // DEFAULT_USER_ID does not affect the push ids.
        String baiduPushUserId = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.BAIDU_PUSH_USER_ID, 1, "");
        return baiduPushUserId;
    }

    public static void setBaiduPushUserId(Context context, String baiduPushuserId) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.BAIDU_PUSH_USER_ID, 1, baiduPushuserId);
    }

    //获取百度推送channelId
    public static String getBaiduPushChannelId(Context context) {
        String baiduPushChannelId = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.BAIDU_PUSH_CHANNEL_ID, 1, "");
        return baiduPushChannelId;
    }

    public static void setBaiduPushChannelId(Context context, String baiduPushChannelId) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.BAIDU_PUSH_CHANNEL_ID, 1, baiduPushChannelId);
    }

    //判断是否已提交百度推送信息
    public static boolean getIsSubmitBaiduPush(Context context) {
        // The (boolean) cast unboxes a Boolean, so a null result would throw NullPointerException.
        // A device that has never recorded a submission reads false.
        boolean baiduPushSubmit = (boolean) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.BAIDU_PUSH_SUBMIT, 3, false);
        return baiduPushSubmit;
    }

    /**
     * Writes with type code 3, the same code getIsSubmitBaiduPush reads with, so the getter's
     * boolean cast gets a Boolean.
     */
    public static void setIsSubmitBaiduPush(Context context, boolean baiduPushSubmit) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.BAIDU_PUSH_SUBMIT, 3, baiduPushSubmit);
    }

    //获取头像url
    public static String getHeadUrl(Context context) {
        String headUrl = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.HEAD_URL, 1, UserInfor.DEFAULT_USER_ID);
        return headUrl;
    }

    public static void setHeadUrl(Context context, String headUrl) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.HEAD_URL, 1, headUrl);
    }

    //获取头像path
    public static String getHeadPath(Context context) {
        String headPath = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.HEAD_PATH, 1, UserInfor.DEFAULT_USER_ID);
        return headPath;
    }

    public static void setHeadPath(Context context, String headPath) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.HEAD_PATH, 1, headPath);
    }

    //获取姓名
    public static String getName(Context context) {
        String name = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.REAL_NAME, 1, UserInfor.DEFAULT_USER_ID);
        return name;
    }

    public static void setName(Context context, String name) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.REAL_NAME, 1, name);
    }


    //获取医院
    public static String getHos(Context context) {
        String hos = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.HOS, 1, UserInfor.DEFAULT_USER_ID);
        return hos;
    }

    public static void setHos(Context context, String hos) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.HOS, 1, hos);
    }

    //获取科室
    public static String getDept(Context context) {
        String dept = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.DEPT, 1, UserInfor.DEFAULT_USER_ID);
        return dept;
    }

    public static void setDept(Context context, String dept) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.DEPT, 1, dept);
    }

    //获取职称
    public static String getTitle(Context context) {
        String title = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.TITLE, 1, UserInfor.DEFAULT_USER_ID);
        return title;
    }

    public static void setTitle(Context context, String title) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.TITLE, 1, title);
    }

    //获取医生联系电话
    public static String getNumber(Context context) {
        String number = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.PHONE_NUMBER, 1, UserInfor.DEFAULT_USER_ID);
        return number;
    }

    public static void setNumber(Context context, String number) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.PHONE_NUMBER, 1, number);
    }

    //获取科室电话
    public static String getDeptNumber(Context context) {
        String deptNumber = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.DEPT_PHONE_NUMBER, 1, UserInfor.DEFAULT_USER_ID);
        return deptNumber;
    }

    public static void setDeptNumber(Context context, String deptNumber) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.DEPT_PHONE_NUMBER, 1, deptNumber);
    }

    //获取工作证path
    public static String getWorkCardPath(Context context) {
        String workCardPath = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.WORK_CARD_PATH, 1, UserInfor.DEFAULT_USER_ID);
        return workCardPath;
    }

    public static void setWorkCardPath(Context context, String workCardPath) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.WORK_CARD_PATH, 1, workCardPath);
    }

    //获取工作证url
    public static String getWorkCardUrl(Context context) {
        String workCardUrl = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.WORK_CARD_URL, 1, UserInfor.DEFAULT_USER_ID);
        return workCardUrl;
    }

    public static void setWorkCardUrl(Context context, String workCardUrl) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.WORK_CARD_URL, 1, workCardUrl);
    }

    //获取擅长领域
    public static String getGoodAtField(Context context) {
        String goodAtField = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.DOCTOR_GOOD_FIELD, 1, UserInfor.DEFAULT_USER_ID);
        return goodAtField;
    }

    public static void setGoodAtField(Context context, String goodAtField) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.DOCTOR_GOOD_FIELD, 1, goodAtField);
    }

    //获取简历
    public static String getBriefIntroduction(Context context) {
        String briefIntroduction = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.DOCTOR_BRIEF_INTRODUCTION, 1, UserInfor.DEFAULT_USER_ID);
        return briefIntroduction;
    }

    public static void setBriefIntroduction(Context context, String briefIntroduction) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.DOCTOR_BRIEF_INTRODUCTION, 1, briefIntroduction);
    }


    //获取密码的摘要
    public static String getPassword(Context context) {
        // Returns the stored digest, never the original text. To check a password the user types,
        // pass it through MD5PasswordMgr.MD5 and compare that result with this value.
        String password = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.PASSWORD, 1, UserInfor.DEFAULT_USER_ID);
        return password;
    }

    //只保存密码的摘要，不保存可用来登录的原值
    public static void setPassword(Context context, String password) {
        // The digest is computed on every call, so passing a value that is already a digest stores
        // a digest of that digest. Callers must pass the user's plain input.
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.PASSWORD, 1, MD5PasswordMgr.MD5(password));
    }

    //获取银行名
    public static String getBankCardName(Context context) {
        String bankCardName = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.BANK_CARD_NAME, 1, UserInfor.DEFAULT_USER_ID);
        return bankCardName;
    }

    public static void setBankCardName(Context context, String bankCardName) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.BANK_CARD_NAME, 1, bankCardName);
    }

    //获取银行卡号
    public static String getBankCardNumber(Context context) {
        String bankCardNumber = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.BANK_CARD_NUMBER, 1, UserInfor.DEFAULT_USER_ID);
        return bankCardNumber;
    }

    public static void setBankCardNumber(Context context, String bankCardNumber) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.BANK_CARD_NUMBER, 1, bankCardNumber);
    }

    //获取开户行
    public static String getBankCardDeposit(Context context) {
        String bankCardDeposit = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.BANK_CARD_DEPOSIT, 1, UserInfor.DEFAULT_USER_ID);
        return bankCardDeposit;
    }

    public static void setBankCardDeposit(Context context, String bankCardDeposit) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.BANK_CARD_DEPOSIT, 1, bankCardDeposit);
    }

    //获取UserID
    public static String getUserId(Context context) {
        String useId = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.USER_ID, 1, UserInfor.DEFAULT_USER_ID);
        return useId;
    }

    public static void setUserId(Context context, String userId) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_ID, 1, userId);
    }

    //获取token
    public static String getToken(Context context) {
        String token = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.TOKEN, 1, UserInfor.DEFAULT_USER_ID);
        return token;
    }

    public static void setToken(Context context, String token) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.TOKEN, 1, token);
    }

    //获取是否为会员标志
    public static int getIsVipFlag(Context context) {
        // The (int) cast unboxes an Integer. Type code 2 is used for both the get and the set, and
        // a fresh install reads 0.
        int isVipFlag = (int) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.IS_VIP, 2, 0);
        return isVipFlag;
    }

    public static void setIsVipFlag(Context context, int isVipFlag) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.IS_VIP, 2, isVipFlag);
    }

    //获取用户金币
    public static int getScore(Context context) {
        // Balances are stored only as last written; nothing here adds or subtracts. Callers store
        // the full new total, as in setScore(ctx, getScore(ctx) + 5), and two such read-then-write
        // sequences running at once can lose one update.
        int score = (int) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.SCORE, 2, 0);
        return score;
    }

    public static void setScore(Context context, int score) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.SCORE, 2, score);
    }

    //获取用户元宝
    public static int getAnswer(Context context) {
        int answer = (int) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.ANSWER, 2, 0);
        return answer;
    }

    public static void setAnswer(Context context, int answer) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.ANSWER, 2, answer);
    }

    //获取用户粉丝数
    public static int getFansCount(Context context) {
        int fansCount = (int) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.FANS_COUNT, 2, 0);
        return fansCount;
    }

    public static void setFansCount(Context context, int fansCount) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.FANS_COUNT, 2, fansCount);
    }

    //获取用户连续登录天数
    public static int getLoginDaysNumber(Context context) {
        // The three login-day counters are independent entries, and nothing here checks that
        // loginDaysNumber stays at or below allNeedLoginDaysNumber.
        int loginDaysNumber = (int) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.LOGIN_DAYS_NUMBER, 2, 0);
        return loginDaysNumber;
    }

    public static void setLoginDaysNumber(Context context, int loginDaysNumber) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.LOGIN_DAYS_NUMBER, 2, loginDaysNumber);
    }

    //获取连续登录需要的天数
    public static int getNeedLoginDaysNumber(Context context) {
        int needLoginDaysNumber = (int) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.NEED_LOGIN_DAYS_NUMBER, 2, 0);
        return needLoginDaysNumber;
    }

    public static void setNeedLoginDaysNumber(Context context, int needLoginDaysNumber) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.NEED_LOGIN_DAYS_NUMBER, 2, needLoginDaysNumber);
    }

    //获取连续登录总共需要的天数
    public static int getAllNeedLoginDaysNumber(Context context) {
        int allNeedLoginDaysNumber = (int) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.ALL_NEED_LOGIN_DAYS_NUMBER, 2, 0);
        return allNeedLoginDaysNumber;
    }

    public static void setAllNeedLoginDaysNumber(Context context, int allNeedLoginDaysNumber) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.ALL_NEED_LOGIN_DAYS_NUMBER, 2, allNeedLoginDaysNumber);
    }

    //获取签到需要的金币数目
    public static int getSignDaysNumber(Context context) {
        int signDaysNumber = (int) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.SIGN_DAYS_NUMBER, 2, 0);
        return signDaysNumber;
    }

    public static void setSignDaysNumber(Context context, int signDaysNumber) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.SIGN_DAYS_NUMBER, 2, signDaysNumber);
    }

    //获取签到标记
    public static int getIsSigned(Context context) {
        // This is an int flag with 0 as the fallback. Which nonzero value means "signed" is
        // decided by callers, not here.
        int isSigned = (int) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.IS_SIGNED, 2, 0);
        return isSigned;
    }

    public static void setIsSigned(Context context, int isSigned) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.IS_SIGNED, 2, isSigned);
    }

    //判断是否需要登录
    public static boolean getIsLogined(Context context) {
        // Returns false until setIsLogined(context, true) runs. Nothing in this class clears it,
        // so a logout must write false explicitly.
        boolean isLogined = (boolean) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.USER_LOGIN, 3, false);
        return isLogined;
    }

    public static void setIsLogined(Context context, boolean isLogined) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_LOGIN, 3, isLogined);
    }

    //判断是否已提交认证信息
    public static boolean getIsSubmitAuthenticate(Context context) {
        // Because the fallback is true, a device that has never written this entry is treated as
        // having already submitted authentication data. Only an explicit
        // setIsSubmitAuthenticate(context, false) makes it report otherwise.
        boolean IsSubmitAuthenticate = (boolean) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.USER_AUTHENTICATE, 3, true);
        return IsSubmitAuthenticate;
    }

    public static void setIsSubmitAuthenticate(Context context, boolean IsSubmitAuthenticate) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_AUTHENTICATE, 3, IsSubmitAuthenticate);
    }

    //消息数量设置
    public static int getMessageCount(Context context) {
        // Both counters are overwritten, not accumulated, and read 0 when nothing has been stored.
        int messageCount = (int) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.MESSAGE_COUNT, 2, 0);
        return messageCount;
    }

    public static void setMessageCount(Context context, int messageCount) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.MESSAGE_COUNT, 2, messageCount);
    }

    //未回答问题数目设置
    public static int getUnreadQuestionCount(Context context) {
        int unreadQuestionCount = (int) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.UNREAD_QUESTION_COUNT, 2, 0);
        return unreadQuestionCount;
    }

    public static void setUnreadQuestionCount(Context context, int unreadQuestionCount) {
        SharedPreferencesMgr.setSharedPreferences(context, UserInfor.UNREAD_QUESTION_COUNT, 2, unreadQuestionCount);
    }


    /**
     * Maps a server result code to display text. getResult(10009) returns the old-password message
     * and getResult(0) the success message. Any code without a case, such as 10002, 10013 or 500,
     * returns the default unknown-cause message, so the result is never null.
     */
    public static String getResult(int keyCode) {
        String result;
        // Case labels must be compile-time constants, so the result codes have to stay static
        // final. Removing final from any of them would stop this switch from compiling.
        switch (keyCode) {
            case SERVICE_EXCEPTION:
                result = "服务器异常错误";
                break;
            case RESULT_SUCESS:
                result = "请求成功";
                break;
            case PARAMS_ERROR:
                result = "参数错误";
                break;
            case ILLEGAL_USER_ID:
                result = "不合法的UserID";
                break;
            case VERIFY_CODE_FAILE:
                result = "验证码验证失败";
                break;
            case RECORD_DOUBLE_ERROR:
                result = "记录重复错误";
                break;
            case USER_PASSWORD_ERROR:
                result = "用户或密码错误";
                break;
            case ALREADY_REGISTERED:
                result = "此手机号已注册，您可直接登录";
                break;
            case ALREADY_BLIDED_THIRD:
                result = "此手机号已绑定其他第三方账号";
                break;
            case OLD_PASSWORD_ERROR:
                result = "原密码错误";
                break;
            case USER_NOT_EXIST:
                result = "用户不存在，请先注册！";
                break;
            case QUESTION_ALREADY_ANSWER:
                result = "问题已他人被回答";
                break;
            case USER_ALREADY_SIGN:
                result = "您今天已签到完成！";
                break;
            case AUTHING_USER_DATA:
                result = "认证资料正在审核，请耐心等待！";
                break;
            case AUTHING_DATA_ILLEGAL:
                result = "认证资料未通过，请重新填写！";
                break;
            // Catches every value outside the fifteen constants above, including codes the server
            // may add later, so callers always get displayable text.
            default:
                result = "未知原因引起";
                break;
        }
        return result;
    }

}

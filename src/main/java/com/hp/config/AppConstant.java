/*
 * Holds process-wide static values. The timeouts, push action and push extra keys are final
 * constants. The login flag, menu-visibility flags, notice switches, type codes and app-open flag
 * are plain mutable statics, so any code can read or change them, and a change is seen everywhere
 * in the process.
 */
package com.hp.config;

/**
 * 应用常量与全局变量
 */
public class AppConstant {
	/**post请求连接超时**/
	public static final int CONNECT_TIME_OUT=10000;
	/**post请求读取时间超时**/
	public static final int READ_TIME_OUT=10000;
	
	/**参数或属性说明：
	 * isLogin：用户登录标志:
	 * 		true：用户已经登录且未注销
	 * 		false：用户未登录或登录后注销
	 * RIGHT_MENU_SHOW：右侧回复方式菜单显示标志：
	 * 		true：右侧菜单显示
	 * 		false：右侧菜单隐藏
	 * LEFT_MENU_SHOW：左侧个人信息菜单显示标志：
	 * 		true：左侧菜单显示
	 * 		false：左侧菜单隐藏
	 * default_head：默认头像URL
	 */
	public static boolean isLogin=false;
	/**
	 * These menu flags start false, so both side menus are treated as hidden until some code sets
	 * them.
	 */
	public static boolean RIGHT_MENU_SHOW=false;
	public static boolean LEFT_MENU_SHOW=false;	
	public static String default_head="";
	/**
	 *  消息提醒分类（默认均为true）: 
	 *   回复提醒
	 *   工资提醒
	 *   消息提醒
	 */
	public static boolean NOTICE_REPLY_REMIND=true;
	public static boolean NOTICE_WAGE_REMIND=true;
	public static boolean NOTICE_MESSAGE_REMIND=true;
	
	/**短信验证码类型：注册时验证码，登录时验证码**/
	public static int SMS_VERIFY_CODE_REGISTER=1;
	/**
	 * Although these are used as codes, they are not final, so any assignment elsewhere changes
	 * the value every caller sends.
	 */
	public static int SMS_VERIFY_CODE_LOG=2;
	
	/**问题类型：1回复问题 2新问题 3结束问题**/
	public static int REPLY_QUESTION=1;
	public static int NEW_QUESTION=2;
	public static int END_QUESTION=3;
	
	/**app全局变量**/
	/**软件是否开启：true-开启 false-关闭**/
	public static boolean APP_OPEN=false;
	
	/**极光服务变量**/
	/**jpush服务消息action事件监听**/
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	/**通过极光推送消息，携带的键值对 们称为message  标题称为title**/	
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	/**推送消息图片等扩展属性**/
	public static final String KEY_EXTRAS = "extras";
}

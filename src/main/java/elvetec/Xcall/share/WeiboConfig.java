/*
 * Holds the app credentials, OAuth endpoints and callbacks for the two microblog services, plus a
 * static flag naming the service whose sign-in is in progress. shareToSina and shareToTencent set
 * the flag, and onNewIntent reads it.
 */
package elvetec.Xcall.share;

/**
 * 微博相关配置
 */
public class WeiboConfig {
	// ------------------------------------------------腾讯微博------------------------------------------------
	public final static String CONSUMERKEY_TENCENT = "YOUR_TENCENT_APP_KEY";
	public final static String CONSUMERSECRET_TENCENT = "YOUR_TENCENT_APP_SECRET";
	/**
	 * Passed as the redirect to every OAuthV2 instance built in ShMsgSelActivity.
	 */
	public final static String REDIRECTURL_TECENT = "http://www.tencent.com/zh-cn/index.shtml";
	// ------------------------------------------------新浪微博------------------------------------------------
	
	public final static String CONSUMERKEY_SINA = "YOUR_SINA_APP_KEY";
	public final static String CONSUMERSECRET_SINA = "YOUR_SINA_APP_SECRET";

	// Sina Weibo相关地址
	public final static String REQUESTTOKENURL_SINA = "http://api.t.sina.com.cn/oauth/request_token";
	public final static String ACCESSTOKENURL_SINA = "http://api.t.sina.com.cn/oauth/access_token";
	public final static String AUTHORIZATIONURL_SINA = "http://api.t.sina.com.cn/oauth/authorize";
	/**
	 * Given to retrieveRequestToken; the verifier arrives on a URI with this value, which
	 * onNewIntent reads.
	 */
	public final static String CALLBACKURL_SINA = "xcallapp://ShMsgSelActivity";
	

	// 当前weibo标识号
	public final static String SINAW = "sina";
	/**
	 * Compared with equals against getCurWeibo, so the values must stay distinct.
	 */
	public final static String QQW = "qq";

	/**
	 * Starts empty, so onNewIntent ignores callback data until a Sina share has set the flag.
	 */
	private static String _curWeibo = "";
	public static String getCurWeibo(){
		return _curWeibo;
	}
	public static void setCurWeibo(String curWeibo){
		_curWeibo = curWeibo;
	}
	

}// WeiboConfig

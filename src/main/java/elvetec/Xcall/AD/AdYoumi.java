/*
 * Wraps the Youmi SDK: init registers the app ID and secret with AdManager, and getAdView then
 * creates a new banner view on each call.
 */
package elvetec.Xcall.AD;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;

// 有米广告
public class AdYoumi implements IAdObject
{
	public static String AdType = "youmi";		// youmi

	// 在有米官网(youmi.net)申请的APP ID和APP SEC
	static String YoumiAppId = "YOUR_YOUMI_APP_ID";
	static String YoumiAppSec = "YOUR_YOUMI_APP_SECRET";
	
	public void init(Context context) {
		// init(Context, String, String, int, boolean)
		// 如果你的应用不是横向的应用，请设置为false
		AdManager.init(context, YoumiAppId, YoumiAppSec, 30, false);
	}

	public void release() {
	}
	
	public View getAdView(Context context) {
		// The context must be an Activity, or this cast throws; XcallAd catches and logs that.
		return new AdView((Activity) context);
	}
}

/*
 * Supplies an AdMob banner view, cached in a static field so every call and every instance reuses
 * one view until release destroys it.
 */
package elvetec.Xcall.AD;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdAdmob implements IAdObject
{
	public static String AdType = "admob";		// admob
	/**
	 * Shared by all instances; null means the next getAdView builds a fresh view.
	 */
	private static AdView admobView = null;
	
	static String AdMobPublishId = "YOUR_ADMOB_PUBLISHER_ID";// AdMob上申请的应用ID
		
	public void init(Context context) {
	}

	public void release() {
		if(admobView != null) {
			admobView.destroy();
			admobView = null;
		}
	}
	
	public View getAdView(Context context) {
		if(admobView == null) {
			// AdMob的Banner规格有:
			// BANNER(320x50), IAB_MRECT(300x250), IAB_BANNER(468x60), IAB_LEADERBOARD(728x90)
			admobView = new AdView((Activity) context, AdSize.BANNER, AdMobPublishId);
		}

		return admobView;
	}
}

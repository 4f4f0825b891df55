/*
 * Inflates a fresh copy of the ad_diandong layout on every getAdView call, with no parent; init
 * and release are empty.
 */
package elvetec.Xcall.AD;

import android.content.Context;
import android.view.View;

import elvetec.Shipian.R;

public class AdDiandong implements IAdObject
{
	public static String AdType = "diandong";		// diandong

	public void init(Context context) {
	}

	public void release() {
	}
	
	public View getAdView(Context context) {
		return View.inflate(context, R.layout.ad_diandong, null);
	}
	
	
}

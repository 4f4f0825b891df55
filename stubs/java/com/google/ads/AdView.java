// Stand-in for the old Google AdMob SDK (com.google.ads): a banner. It fetches nothing; it is a plain
// text view saying it is an ad, as high as its AdSize.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinHeight((int) (adSize.getHeight() * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0x44, 0x88, 0x44));
		setTextColor(Color.WHITE);
		setText("广告 · AdMob");
	}

	/** Ends the banner's life; the stand-in has no refresh or request to stop. */
	public void destroy() {
	}
}

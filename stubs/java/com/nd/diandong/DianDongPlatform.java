// Stand-in for the DianDong ad SDK (com.nd.diandong.DianDongPlatform): it fetches nothing; addAd puts
// a plain text bar saying it is an ad over the activity given to initAd, placed by gravity and offsets,
// and reports its showing and taps to the listener.
package com.nd.diandong;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DianDongPlatform
{
	private static Activity activity = null;
	private static AdListener listener = null;
	private static TextView adBar = null;

	/** Binds the platform to the activity the ads are shown over; appKey identifies the app. */
	public static void initAd(Activity context, String appKey) {
		activity = context;
	}

	/**
	 * Adds one ad bar to the activity. adId names the ad slot and interval is its refresh time in ms;
	 * the stand-in's bar never changes, so neither is used. x and y are margins in pixels.
	 */
	public static void addAd(int adId, int interval, int gravity, int x, int y) {
		adBar = new TextView(activity) {
			@Override
			protected void onAttachedToWindow() {
				super.onAttachedToWindow();
				if(listener != null)
					listener.onReceiveAd();
			}
		};
		float density = activity.getResources().getDisplayMetrics().density;
		adBar.setMinHeight((int) (50 * density));
		adBar.setGravity(Gravity.CENTER);
		adBar.setBackgroundColor(Color.rgb(0xAA, 0x33, 0x99));
		adBar.setTextColor(Color.WHITE);
		adBar.setText("广告 · 点动");
		adBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(listener != null)
					listener.onClickAd();
			}
		});

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
		params.setMargins(x, y, x, y);
		activity.addContentView(adBar, params);
	}

	public static void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	/** Takes the ad bar off the activity and forgets the activity and listener. */
	public static void destoryAd() {
		if(adBar != null && adBar.getParent() != null)
			((ViewGroup) adBar.getParent()).removeView(adBar);
		adBar = null;
		listener = null;
		activity = null;
	}
}

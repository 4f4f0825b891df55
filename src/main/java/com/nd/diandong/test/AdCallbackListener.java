package com.nd.diandong.test;

import android.content.Context;
import android.widget.Toast;

import com.nd.diandong.AdListener;

/**
 * DianDong ad callback of the demo screen: tells the user when the ad bar shows and when it is tapped.
 */
public class AdCallbackListener implements AdListener {
	private Context context;

	public AdCallbackListener(Context context) {
		this.context = context;
	}

	public void onReceiveAd() {
		Toast.makeText(context, "点动广告已显示", Toast.LENGTH_SHORT).show();
	}

	public void onClickAd() {
		Toast.makeText(context, "点动广告被点击", Toast.LENGTH_SHORT).show();
	}
}

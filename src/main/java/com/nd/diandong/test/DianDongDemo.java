/*
 * Runs a demo screen for the DianDong ad platform. It initializes the platform, places an ad view
 * and registers a callback listener, and hands each of two buttons to its own click listener
 * class. It releases the ad when the activity is destroyed, and it asks for confirmation before
 * the back key exits.
 */
package com.nd.diandong.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;

import com.nd.diandong.DianDongPlatform;

import elvetec.Shipian.R;

public class DianDongDemo extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_baidu);

		// Initialization comes first, with this activity as host, before the ad view is added and
		// the listener is set.
		DianDongPlatform.initAd(DianDongDemo.this, "cditz7g46n9k9k2k");
		
		// 在主界面底部居中添加一个点动广告控件
		DianDongPlatform.addAd(100, 1000, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
		DianDongPlatform.setAdListener(new AdCallbackListener(this));

		Button btnOne = (Button) this.findViewById(R.array.select_dialog_items2);
		btnOne.setOnClickListener(new ButtonOneClickListener(this));

		Button btnTwo = (Button) this.findViewById(R.array.select_dialog_days);
		btnTwo.setOnClickListener(new ButtonTwoClickListener(this));
	}

	@Override
	protected void onDestroy() {
		
		// The ad is torn down before super.onDestroy, while the activity is still alive.
		DianDongPlatform.destoryAd();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(this)
					.setTitle("点动Demo")
					.setMessage("是否确认退出点动Demo?")
					.setCancelable(false)
					.setPositiveButton("确定", new ExitConfirmListener(this))
					.setNegativeButton("取消", new ExitCancelListener(this))
					.show();
			// True is returned for back, so the default back action never finishes the activity.
			return true;
		}
		// Every key other than back keeps its default handling.
		return super.onKeyDown(keyCode, event);
	}

}

package com.nd.diandong.test;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Button one of the demo screen: tells the user that button one was pressed.
 */
public class ButtonOneClickListener implements View.OnClickListener {
	private Context context;

	public ButtonOneClickListener(Context context) {
		this.context = context;
	}

	public void onClick(View v) {
		Toast.makeText(context, "按钮一被点击", Toast.LENGTH_SHORT).show();
	}
}

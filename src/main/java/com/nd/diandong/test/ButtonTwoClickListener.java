package com.nd.diandong.test;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Button two of the demo screen: tells the user that button two was pressed.
 */
public class ButtonTwoClickListener implements View.OnClickListener {
	private Context context;

	public ButtonTwoClickListener(Context context) {
		this.context = context;
	}

	public void onClick(View v) {
		Toast.makeText(context, "按钮二被点击", Toast.LENGTH_SHORT).show();
	}
}

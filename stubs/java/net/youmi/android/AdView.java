// Stand-in for the Youmi ad SDK (net.youmi.android): a banner. It fetches nothing; it is a plain text
// view saying it is an ad.
package net.youmi.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{
	public AdView(Activity activity) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinHeight((int) (50 * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0xE0, 0x60, 0x20));
		setTextColor(Color.WHITE);
		setText("广告 · 有米");
	}
}

// Stand-in for the Domob ad SDK (cn.domob.android.ads): a banner. It fetches nothing; it is a plain
// text view saying it is an ad, sized from the banner size string ("320x50", in dp), and it tells its
// listener it has a fresh ad once it is on screen.
package cn.domob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class DomobAdView extends TextView
{
	private DomobAdListener listener = null;

	public DomobAdView(Context context, String publisherId, String size) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		int height = Integer.parseInt(size.substring(size.indexOf('x') + 1));
		setMinHeight((int) (height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0x33, 0x99, 0xCC));
		setTextColor(Color.WHITE);
		setText("广告 · 多盟");
	}

	/** Targeting data for the ad request; the stand-in requests nothing, so it is not kept. */
	public void setKeyword(String keyword) {
	}

	public void setUserGender(String gender) {
	}

	public void setUserBirthdayStr(String birthday) {
	}

	public void setUserPostcode(String postcode) {
	}

	public void setOnAdListener(DomobAdListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(listener != null)
			listener.onReceivedFreshAd(this);
	}
}

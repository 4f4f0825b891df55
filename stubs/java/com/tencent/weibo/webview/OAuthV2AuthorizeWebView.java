// Stand-in for the Tencent Weibo SDK (com.tencent.weibo.webview.OAuthV2AuthorizeWebView): the sign-in
// screen. Instead of Tencent's authorize page it shows a plain page with one button; tapping it grants
// a new token on the OAuthV2 from the "oauth" extra and returns it with result code 2 under "oauth".
// Back leaves without a token (RESULT_CANCELED).
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.UUID;

public class OAuthV2AuthorizeWebView extends Activity
{
	/** Result code of a granted sign-in. */
	public static final int RESULT_CODE = 2;

	private OAuthV2 oAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oAuth = (OAuthV2) getIntent().getSerializableExtra("oauth");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("腾讯微博授权");
		layout.addView(tv);

		Button btn = new Button(this);
		btn.setText("授权");
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				grant();
			}
		});
		layout.addView(btn);

		setContentView(layout);
	}

	private void grant() {
		oAuth.setAccessToken(UUID.randomUUID().toString().replace("-", ""));
		oAuth.setExpiresIn("604800");
		oAuth.setOpenid(UUID.randomUUID().toString().replace("-", "").toUpperCase());
		oAuth.setOpenkey(UUID.randomUUID().toString().replace("-", "").toUpperCase());

		Intent intent = new Intent();
		intent.putExtra("oauth", oAuth);
		setResult(RESULT_CODE, intent);
		finish();
	}
}

package elvetec.Xcall.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import elvetec.Shipian.R;
import elvetec.Xcall.Debug;

/**
 * Shows the Sina sign-in (authorize) page given in the "url" extra. When the page goes to
 * WeiboConfig.CALLBACKURL_SINA, the callback URL is handed back to ShMsgSelActivity as the data
 * of a new intent (onNewIntent there) and this screen closes.
 */
public class WebViewActivity extends Activity {
	private String logTag = ".WebViewActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		String url = getIntent().getStringExtra("url");
		Debug.Log(logTag, "url=" + url);

		WebView web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(WeiboConfig.CALLBACKURL_SINA)) {
					Debug.Log(logTag, "callback " + url);
					Intent intent = new Intent(WebViewActivity.this, ShMsgSelActivity.class);
					intent.setData(Uri.parse(url));
					// Back to the waiting ShMsgSelActivity itself: it gets the URL in onNewIntent.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
					return true;
				}
				return false;
			}
		});
		web.loadUrl(url);
	}
}

/*
 * Lets the user page through three share messages and send the selected one to a microblog or by
 * SMS, with the target given by the "sharetype" extra, which holds a view id. Prev and Next move
 * the index currpos, which wraps within 0..2, update the text and light the matching dot. When
 * Utils.findWeiboClient finds an installed client, sharing hands it the text by ACTION_SEND.
 * Otherwise Sina uses OAuth 1.0a, with the verifier coming back through onNewIntent, and Tencent
 * uses OAuth 2, with the result coming back through onActivityResult. Tokens persist in
 * TokenFetchStore, and WeiboConfig's current-weibo flag tells onNewIntent which flow is running.
 */
package elvetec.Xcall.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import elvetec.Shipian.R;
import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;
import elvetec.Xcall.Intf.CheckRunning;

import java.net.URLEncoder;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.json.JSONObject;

import weibo4android.Status;
import weibo4android.Weibo;

public class ShMsgSelActivity extends Activity{
	private String logTag = ".ShMsgSelActivity";
    
	private  TextView shmInfo = null;
	private ImageView[] imgs = null;
	/**
	 * The three messages, indexed by currpos; the first one is shown when the screen opens.
	 */
	private String[] shm = null;
	/**
	 * Index into both shm and imgs; setCurrPos keeps it within 0..2.
	 */
	private int currpos = 0;
	/**
	 * Holds a view id such as R.id.sina; a value matching no case keeps the layout's button label
	 * and makes the share button do nothing.
	 */
	private int sharetype = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shmsel);
        sharetype = getIntent().getIntExtra("sharetype", 0);
        
        
        
        shm = new String[3];
        shm[0] = CheckRunning.getShareMsg();
        shm[1] = CheckRunning.getShareMsg1();
        shm[2] = CheckRunning.getShareMsg2();
        
        
        shmInfo = (TextView) findViewById(R.id.shmInfo);
        shmInfo.setText(shm[0]);
        
        currpos = 0;
        imgs = new ImageView[3];
        imgs[0] = (ImageView) findViewById(R.id.img1);
        imgs[1] = (ImageView) findViewById(R.id.img2);
        imgs[2] = (ImageView) findViewById(R.id.img3);
        
        Button btn = (Button) findViewById(R.id.btnPrev);
        btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// May reach -1 here; setCurrPos wraps it back to 2.
				currpos--;
				setCurrPos(currpos);
			}
        });
        
        btn = (Button) findViewById(R.id.btnNext);
        btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				currpos++;
				setCurrPos(currpos);
			}
        });
        
     // 分享
		btn = (Button) findViewById(R.id.btnShare);
		switch(sharetype){
		case R.id.sina:
			btn.setText("分享到新浪微博");
			break;
		case R.id.tengxun:
			btn.setText("分享到腾讯微博");
			break;
		case R.id.share2sms:
			btn.setText("短信分享");
			break;
		}
        
        
    }//onCreate
    
	
	/**
	 * Any out-of-range index jumps to the other end, for example -1 becomes 2 and 3 becomes 0. It
	 * then shows that message, turns every dot off and turns only the current one on.
	 */
	private void setCurrPos(int pos){
		currpos = pos;
		if (currpos < 0)
			currpos = 2;
		else if (currpos > 2)
			currpos = 0;
		
		shmInfo.setText(shm[currpos]);
		for(int i = 0;i < 3;i++){
			imgs[i].setImageResource(R.drawable.index_off);
		}
		imgs[currpos].setImageResource(R.drawable.index_on);
	}
	
	public void titleBackOnClick(View view) {
		finish();
	}
	
	/****************************************************************************
     * 分享当前消息：有客户端则交给客户端，否则走网页授权或短信
     ****************************************************************************/
	public void btnShareOnClick(View view) {
		String[] client;
		// Uses the same view ids as the label switch in onCreate.
		switch(sharetype){
		case R.id.sina:
			// A null result means no client was found; otherwise element 0 is used as the client's
			// package name.
			client = Utils.findWeiboClient("sina.weibo");
			if (client == null) {
				shareToSina();
			} else {
				Intent it = new Intent(Intent.ACTION_SEND);
				it.setType("text/plain");
				it.putExtra(Intent.EXTRA_TEXT,shm[currpos]);
				// With the package set, the text goes straight to that app instead of opening a
				// chooser.
				it.setPackage(client[0]);// 必须!!!这里是包名已知
				startActivity(it);
			}

			break;
		case R.id.tengxun:
			client = Utils.findWeiboClient("tencent.WBlog");
			if (client == null) {
				shareToTencent(this);
			} else {
				Debug.Log(logTag, "client != null start " + client[0]);
				Intent it = new Intent(Intent.ACTION_SEND);
				it.setType("text/plain");
				it.putExtra(Intent.EXTRA_TEXT, shm[currpos]);
				it.setPackage(client[0]);// 必须!!!这里是包名已知
				startActivity(it);
			}
			break;
		case R.id.share2sms:
			Utils.showSMSDialog(ShMsgSelActivity.this,shm[currpos]);
			break;
		}
		
	}// btnShareOnClick()
    
	
	// ---------------------------------------------------------------------新浪微博-----------------------------
	private CommonsHttpOAuthConsumer httpOauthConsumer;
	/**
	 * The consumer and provider are kept as fields because the request token obtained in
	 * shareToSina is exchanged for an access token later, in onNewIntent.
	 */
	private OAuthProvider httpOauthprovider;

	/**
	 * A stored token pair is used to post at once; if either part is missing, the OAuth 1.0a
	 * sign-in starts instead.
	 */
	protected void shareToSina() {
		String[] oauth_token_array = TokenFetchStore.fetchsinatoken(this);
		String accesstoken = oauth_token_array[0];
		String accesstokensecret = oauth_token_array[1];

		// The flag is set before either branch so that onNewIntent accepts the callback URI only
		// for this flow.
		WeiboConfig.setCurWeibo(WeiboConfig.SINAW);

		if (accesstoken != null && accesstokensecret != null) {
			sendSinaWeibo(accesstoken, accesstokensecret,
					shm[currpos]);
		} else {
			httpOauthConsumer = new CommonsHttpOAuthConsumer(
					WeiboConfig.CONSUMERKEY_SINA,
					WeiboConfig.CONSUMERSECRET_SINA);
			httpOauthprovider = new DefaultOAuthProvider(
					WeiboConfig.REQUESTTOKENURL_SINA,
					WeiboConfig.ACCESSTOKENURL_SINA,
					WeiboConfig.AUTHORIZATIONURL_SINA);
			String authUrl = null;
			try {
				// This makes a network request that puts the request token into the consumer and
				// returns the sign-in URL, with CALLBACKURL_SINA as the callback that carries the
				// verifier.
				authUrl = httpOauthprovider.retrieveRequestToken(
						httpOauthConsumer, WeiboConfig.CALLBACKURL_SINA);
			} catch (OAuthMessageSignerException e) {
				Debug.printStackTrace(e);
			} catch (OAuthNotAuthorizedException e) {
				Debug.printStackTrace(e);
			} catch (OAuthExpectationFailedException e) {
				Debug.printStackTrace(e);
			} catch (OAuthCommunicationException e) {
				Debug.printStackTrace(e);
			}
			// No request token, no sign-in page to show.
			if (authUrl == null) {
				Common.showToast(ShMsgSelActivity.this, getString(R.string.sharefail));
				return;
			}
			// WebViewActivity receives the sign-in page under the "url" key.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", authUrl);
			intent.putExtras(bundle);
			intent.setClass(getApplicationContext(), WebViewActivity.class);
			startActivity(intent);
		}
	}// shareToSina

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Uri uri = intent.getData();
		// Intents without data, or arriving while the Tencent flow is current, are ignored.
		if (uri != null && WeiboConfig.getCurWeibo().equals(WeiboConfig.SINAW)) {
			String verifier = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);
			boolean isAuthorized = false;

			try {
				// OAuth 1.0a mode makes the provider send the verifier with the access-token
				// request.
				httpOauthprovider.setOAuth10a(true);
				httpOauthprovider.retrieveAccessToken(httpOauthConsumer,verifier);
				isAuthorized = true;
			} catch (OAuthMessageSignerException e) {
				Debug.printStackTrace(e);
			} catch (OAuthNotAuthorizedException e) {
				Debug.printStackTrace(e);
			} catch (OAuthExpectationFailedException e) {
				Debug.printStackTrace(e);
			} catch (OAuthCommunicationException e) {
				Debug.printStackTrace(e);
			}
			// Without an access token the request token is neither stored nor posted with.
			if (!isAuthorized) {
				Common.showToast(ShMsgSelActivity.this, getString(R.string.sharefail));
				return;
			}
			// After a successful exchange, the consumer's token and secret are the access pair,
			// not the request pair.
			String accessToken = httpOauthConsumer.getToken();
			String accessSecret = httpOauthConsumer.getTokenSecret();

			TokenFetchStore
					.storesinatoken(this, accessToken, accessSecret);
			sendSinaWeibo(accessToken, accessSecret, shm[currpos]);

		}
	}// onNewIntent

	private void sendSinaWeibo(String accessToken, String accessSecret,
			String msg) {
		// weibo4android reads its consumer key and secret from these system properties, so they
		// are set before the Weibo instance is created.
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret",
				Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(accessToken, accessSecret);

		try {

			// Byte count differs from char count only for multi-byte characters. For example, "hi"
			// has 2 chars and 2 bytes and is sent unchanged, while "分享" has 2 chars and 6 bytes in
			// UTF-8 and gets encoded.
			if (msg.getBytes().length != msg.length())
				msg = URLEncoder.encode(msg, "UTF-8");// 含非ASCII字符时先做URL编码
			Status status = weibo.updateStatus(msg);
			// A null status shows the failure toast; exceptions are only logged, with no toast.
			if(status != null)
				Common.showToast(ShMsgSelActivity.this,
					getString(R.string.shareok));
			else
				Common.showToast(ShMsgSelActivity.this,
						getString(R.string.sharefail));
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}

	}

	// -----------------------------------------------------------------腾讯微博------------
	private OAuthV2 oAuth;

	/**
	 * The stored expiresIn is an absolute time in epoch milliseconds (see onActivityResult), so it
	 * is compared with currentTimeMillis.
	 */
	protected void shareToTencent(Context context) {
		if (context != null) {
			String[] oauth_token_array = TokenFetchStore
					.fetchtxtoken(context);
			String accesstoken = oauth_token_array[0];
			String expiresIn = oauth_token_array[1];
			String openid = oauth_token_array[2];
			String openkey = oauth_token_array[3];
			Debug.Log(logTag, "shareToTencent");

			WeiboConfig.setCurWeibo(WeiboConfig.QQW);

			// All four values must be present and unexpired to post directly; otherwise the full
			// authorization runs.
			if (accesstoken != null && openid != null && openkey != null && expiresIn != null && 
					(System.currentTimeMillis() < Long.parseLong(expiresIn))) {
				Debug.Log(logTag, "start ShareEditActivity");
				oAuth = new OAuthV2(WeiboConfig.REDIRECTURL_TECENT);
				oAuth.setClientId(WeiboConfig.CONSUMERKEY_TENCENT);
				oAuth.setAccessToken(accesstoken);
				oAuth.setOpenid(openid);
				oAuth.setOpenkey(openkey);

				sendTxWeibo(shm[currpos]);
			} else {
				Debug.Log(logTag, "start OAuthV2AuthorizeWebView");
				oAuth = new OAuthV2(WeiboConfig.REDIRECTURL_TECENT);
				oAuth.setClientId(WeiboConfig.CONSUMERKEY_TENCENT);
				// The client secret is set only on the authorization path, where the sign-in
				// screen needs it.
				oAuth.setClientSecret(WeiboConfig.CONSUMERSECRET_TENCENT);
				Intent intent = new Intent(context,
						OAuthV2AuthorizeWebView.class);
				// Request code 1 is the only code onActivityResult handles.
				intent.putExtra("oauth", oAuth);
				((Activity) context).startActivityForResult(intent, 1);
			}

		}// if(context != null)

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if ( requestCode == 1 && resultCode == OAuthV2AuthorizeWebView.RESULT_CODE) {
			 oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
			 // expires_in is relative seconds, turned into an absolute millisecond time. For
			 // example, a current time of 1,000,000 ms with "3600" stores 1,000,000 + 3,600,000 =
			 // 4,600,000.
			 long time = System.currentTimeMillis() + Long.parseLong(oAuth.getExpiresIn()) * 1000;
			 TokenFetchStore.storetxtoken(this, oAuth.getAccessToken(), String.valueOf(time), oAuth.getOpenid(), oAuth.getOpenkey());
			 sendTxWeibo(shm[currpos]);
		 }
	}

	private void sendTxWeibo(String msg) {

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// A zero or negative int keeps the loopback default below; zero means the WiFi connection
		// has no address.
		int ipAddress = wifiInfo.getIpAddress();
		String strIP = "127.0.0.1";
		if(ipAddress > 0){
			strIP = Utils.intToIp(ipAddress);
		}
		TAPI weibo = new TAPI("2.a");
		try {
			// Posts msg with the JSON response format and the client IP found above.
			String responeString = weibo.add(oAuth, "json", msg, strIP);
			JSONObject reply = new JSONObject(responeString);
			int ret = reply.getInt("ret");
			// A non-zero ret writes nulls over the Tencent token, which removes those keys, so the
			// next share goes through authorization again.
			if(ret != 0){
				TokenFetchStore.storetxtoken(this, null, null, null, null);
				Common.showToast(ShMsgSelActivity.this,
						getString(R.string.sharefail));
			}else
				Common.showToast(ShMsgSelActivity.this,
						getString(R.string.shareok));
			
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		// Runs whether the post succeeded, failed or threw.
		weibo.shutdownConnection();
	}


}//ShMsgSelActivity

/*
 * Drives the app's sharing flows through Robolectric: the main screen's share buttons start
 * ShMsgSelActivity, which pages through share texts and then sends the shown text by SMS, through
 * Sina sign-in, to an installed Sina client, or through Tencent's authorization screen; the
 * chooser and the APK-over-Bluetooth paths start from the main screen itself. Before each test,
 * storage is mounted and the manifest's services are made reachable by bindService, and each test
 * then builds the main screen. Installed apps are faked by registering an activity with an
 * ACTION_SEND filter in the shadow package manager, so the app's lookups for a receiving app find
 * it.
 */
package elvetec.Xcall.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import elvetec.Shipian.R;
import elvetec.Xcall.Common;
import elvetec.Xcall.XcallActivity;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private XcallActivity main;

	/**
	 * Kept as a controller rather than an activity so later intents can be delivered to the same
	 * selection screen with newIntent.
	 */
	private ActivityController<ShMsgSelActivity> selScreen;

	@Before
	public void setUp() throws Exception {
		Device.mountStorage();
		Device.bindServices(app);
	}

	private void startMain() {
		main = Robolectric.buildActivity(XcallActivity.class).setup().get();
	}

	/** Taps one of the main screen's share buttons and opens the screen it starts. */
	private ShMsgSelActivity open(int button) {
		// Drops intents started earlier, such as during the main screen's setup, so the next
		// started activity is the one this click starts.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(button).performClick();
		selScreen = Robolectric.buildActivity(ShMsgSelActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		return selScreen.get();
	}

	private static String text(ShMsgSelActivity sel) {
		return ((TextView) sel.findViewById(R.id.shmInfo)).getText().toString();
	}

	/** Registers an app of package pkg with an activity taking shares of the given type. */
	private void install(String pkg, String type) throws Exception {
		ComponentName cn = new ComponentName(pkg, pkg + ".ShareActivity");
		// CATEGORY_DEFAULT is needed in the filter for an implicit startActivity to resolve to
		// this activity; the MIME type limits it to sends of that type.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType(type);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
	}

	@Test
	public void messagesPageAndSmsSendsTheShownOne() {
		// Offline, no server text is known: all three are the default recommendation.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		startMain();
		ShMsgSelActivity sel = open(R.id.share2sms);
		String msg = text(sel);
		assertTrue(msg, msg.contains("http://vendor.example/product.php?pid=Shipian"));
		assertTrue(msg, msg.contains("http://vendor.example/download/apk/Shipian.apk"));
		// One tap back from the first page wraps to the third, which the page indicator shows as
		// img3 lit and img1 dimmed.
		sel.findViewById(R.id.btnPrev).performClick();
		assertEquals(R.drawable.index_on, shadowOf(((ImageView) sel.findViewById(R.id.img3)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.index_off, shadowOf(((ImageView) sel.findViewById(R.id.img1)).getDrawable()).getCreatedFromResId());

		// Share asks for a phone number in a dialog; confirming it posts the send, and idling the
		// main looper runs that work before the checks.
		sel.findViewById(R.id.btnShare).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dlg).getView()).setText("13800138000");
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13800138000", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		// Every page carries the same default text offline, so the text read before paging back is
		// still the one that must be sent.
		assertEquals(msg, String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
		assertEquals(app.getString(R.string.shareok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sinaSignsInThroughOAuthAndPostsTheServersText() throws Exception {
		// The stub server becomes the JVM's HTTP proxy, so the app's URLs, and the form request
		// below, reach it unchanged.
		Device.startServer();
		startMain();
		// The server's share texts arrive with the server list that the main screen fetches.
		assertTrue(Device.runUntil(() -> new File(app.getFilesDir(), "hosts.list").exists()));
		ShMsgSelActivity sel = open(R.id.sina);
		// The second page holds a text sent by the server, not the default recommendation.
		sel.findViewById(R.id.btnNext).performClick();
		assertTrue(text(sel).startsWith("来电先查号码"));

		sel.findViewById(R.id.btnShare).performClick();
		Intent signIn = shadowOf(sel).getNextStartedActivity();
		// Building the web screen from the sign-in intent makes it load the authorization URL
		// carrying the request token.
		WebViewActivity webScreen = Robolectric.buildActivity(WebViewActivity.class, signIn).setup().get();
		WebView web = webScreen.findViewById(R.id.web);
		String authUrl = shadowOf(web).getLastLoadedUrl();
		assertTrue(authUrl, authUrl.startsWith(WeiboConfig.AUTHORIZATIONURL_SINA + "?oauth_token="));

		// The user signs in on that page; its form's answer sends the browser to the callback.
		HttpURLConnection form = (HttpURLConnection) new URL(authUrl + "&userId=me&passwd=pw").openConnection();
		// Redirects are not followed so the callback URL can be read from the Location header.
		form.setInstanceFollowRedirects(false);
		String callback = form.getHeaderField("Location");
		// Returning true means the app takes the callback itself: it finishes the web screen and
		// starts an intent back to the selection screen.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		assertTrue(webScreen.isFinishing());
		Intent back = shadowOf(webScreen).getNextStartedActivity();
		// a callback whose verifier the server refuses stores no token and posts nothing
		selScreen.newIntent(new Intent(back).setData(Uri.parse(callback.replaceFirst("oauth_verifier=[^&]*", "oauth_verifier=denied"))));
		assertNull(TokenFetchStore.fetchsinatoken(sel)[0]);
		assertEquals(app.getString(R.string.sharefail), ShadowToast.getTextOfLatestToast());
		// The unaltered callback then brings the server's real verifier, after which the access
		// token and its secret are stored and the post succeeds.
		selScreen.newIntent(back);

		String[] tokens = TokenFetchStore.fetchsinatoken(sel);
		assertTrue(tokens[0].startsWith("at") && tokens[1].startsWith("secretat"));
		assertEquals(app.getString(R.string.shareok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sinaGoesToTheInstalledClient() throws Exception {
		startMain();
		install("com.sina.weibo", "text/plain");
		ShMsgSelActivity sel = open(R.id.sina);
		sel.findViewById(R.id.btnNext).performClick();
		sel.findViewById(R.id.btnShare).performClick();
		// With a Sina client installed, Share skips sign-in and hands the shown text straight to
		// that package.
		Intent it = shadowOf(sel).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, it.getAction());
		assertEquals("com.sina.weibo", it.getPackage());
		assertEquals(text(sel), it.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void tencentSignsInStoresTokensAndPosts() {
		startMain();
		ShMsgSelActivity sel = open(R.id.tengxun);
		sel.findViewById(R.id.btnShare).performClick();
		// Tencent's sign-in runs as a started-for-result screen, so its outcome comes back only
		// through receiveResult below.
		ShadowActivity.IntentForResult auth = shadowOf(sel).getNextStartedActivityForResult();
		assertEquals(OAuthV2AuthorizeWebView.class.getName(), auth.intent.getComponent().getClassName());

		OAuthV2AuthorizeWebView web = Robolectric.buildActivity(OAuthV2AuthorizeWebView.class, auth.intent).setup().get();
		ViewGroup page = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// The click on this child of the page's root is what gives the web screen the result code
		// and intent passed back below.
		page.getChildAt(1).performClick();
		// Read before the result is delivered, as a lower bound for the stored expiry time.
		long before = System.currentTimeMillis();
		shadowOf(sel).receiveResult(auth.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

		String[] tokens = TokenFetchStore.fetchtxtoken(sel);
		assertTrue(tokens[0] != null && tokens[2] != null && tokens[3] != null);
		// The second entry is an expiry time in milliseconds: 604800 s × 1000 is seven days, so it
		// must lie at least 604800000 ms after before.
		assertTrue(Long.parseLong(tokens[1]) >= before + 604800 * 1000L);
		assertEquals(app.getString(R.string.shareok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreShareAndApkOverBluetooth() throws Exception {
		startMain();
		main.findViewById(R.id.share2more).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT; its text carries the APK
		// download link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Shipian.apk"));

		// The APK is offered as application/zip, so only an app accepting that type, here the
		// Bluetooth package, is found as the target.
		install("com.android.bluetooth", "application/zip");
		main.findViewById(R.id.shareApk).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dlg).getMessage().toString().contains("zip"));
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent bt = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.bluetooth", bt.getPackage());
		File copy = new File(((Uri) bt.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The stream points at a full copy of the installed APK, placed in the app's base path.
		assertEquals(new File(app.getApplicationInfo().sourceDir).length(), copy.length());
		assertEquals(Common.getBasePath(), copy.getParent());
	}
}

/*
 * Robolectric tests of the number-info screen. Each test reaches InfosActivity either through the
 * main screen's more-info button or with a direct intent. It then waits on Device.runUntil for the
 * screen's asynchronous loads before checking the comment rows, the base-info panel, the on-disk
 * .info cache, the tabs and the option menu. post adds comments on the server so that a later
 * refresh has newer data to fetch. rows, text and cache read back what the screen shows and what
 * it saved.
 */
package elvetec.Xcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import elvetec.Shipian.R;
import elvetec.Xcall.Intf.XcallIntfInfos;
import elvetec.Xcall.JNI.LOP;
import elvetec.Xcall.WebSearch.WebSearcher;
import elvetec.Xcall.blackwhite.BlackEditActivity;
import elvetec.Xcall.blackwhite.WhiteEditActivity;
import elvetec.Xcall.follow.FollowCommon;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class InfosTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Storage, services, the native library and the server are prepared before any activity is
		// built; downloads go to the started server and the cache lives on the mounted storage
		// under InfosActivity.infodir.
		Device.mountStorage();
		Device.bindServices(app);
		Device.installLib(app);
		Device.startServer();
	}

	/** Types the number on the main screen and taps its more-info button. */
	private InfosActivity open(String number) {
		XcallActivity main = Robolectric.buildActivity(XcallActivity.class).setup().get();
		// Stops the main activity's timer; after the click only the intent the activity started is
		// used.
		main.timer.cancel();
		((TextView) main.findViewById(R.id.edittext)).setText(number);
		main.findViewById(R.id.moreinfo).performClick();
		// The info screen is built from the intent the click queued, so it receives the number as
		// the main screen passed it.
		return Robolectric.buildActivity(InfosActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Comment texts shown, top to bottom. */
	private static String rows(InfosActivity infos) {
		StringBuilder s = new StringBuilder();
		LinearLayout content = infos.findViewById(R.id.layoutContent);
		// Rows without a txvContent view, such as the row holding the more button, are skipped, so
		// the result holds only comment texts, each followed by '|'; an empty layout gives an
		// empty string.
		for (int i = 0; i < content.getChildCount(); i++) {
			TextView t = content.getChildAt(i).findViewById(R.id.txvContent);
			if (t != null)
				s.append(t.getText()).append('|');
		}
		return s.toString();
	}

	private static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static List<XcallIntfInfos.InfoObject> cache(String number) {
		// Path of the cache file is infodir, then a folder named by the first three characters,
		// then number.info; for example 13912345678 maps to infodir/139/13912345678.info. A number
		// shorter than three characters throws in substring.
		return new XcallIntfInfos(InfosActivity.infodir + "/" + number.substring(0, 3) + "/" + number + ".info").getCTS();
	}

	private static void post(String number, String content, int v) throws Exception {
		// Adds a comment with appraisal v for the number on the server as query parameters; only
		// the content is URL-encoded, so number must need no encoding. Opening the stream sends
		// the request, and the response is discarded.
		new URL("http://appintf.vendor.example/post.php?n=" + number + "&c=" + URLEncoder.encode(content, "UTF-8") + "&v=" + v).openStream().close();
	}

	@Test
	public void commentsDownloadedCachedAndPagedWithBaseInfo() throws Exception {
		InfosActivity infos = open("13912345678");
		// The title is the number followed by its LOP location in parentheses.
		assertEquals("13912345678(" + LOP.getLocation("13912345678") + ")", text(infos, R.id.titleInfo));
		// The download is treated as done once the base-info view exists and its web-count text no
		// longer ends in a zero count.
		Device.runUntil(() -> infos.findViewById(R.id.txvWebCount) != null && !text(infos, R.id.txvWebCount).endsWith("：0"));
		assertEquals("卖保险的|又是骚扰电话|说我中奖要先交手续费|接通就挂，回拨扣费|一天打来三次，推销贷款|", rows(infos));
		// All five shown comments are also cached.
		assertEquals(5, cache("13912345678").size());
		View base = infos.findViewById(R.id.layoutBaseInfo);
		assertEquals("曝光次数：7", text(base, R.id.txvExpoCount));
		assertTrue(text(base, R.id.txvHotCount).startsWith("查询热度："));
		assertEquals("240", text(base, R.id.txvAlertIndex));
		// An alert index of 240 selects the altidx2 background.
		assertEquals(R.drawable.altidx2, shadowOf(base.findViewById(R.id.layoutAI).getBackground()).getCreatedFromResId());
		assertEquals("网页提及：7", text(base, R.id.txvWebCount));
		assertEquals("关注它", text(base, R.id.btnFollow));

		// "more" appends the older comments, before the more row
		infos.findViewById(R.id.btnMore).performClick();
		Device.runUntil(() -> rows(infos).endsWith("自称银行客服，让我转账|"));
		assertTrue(rows(infos).endsWith("|一天打来三次，推销贷款|冒充公检法，骗子|自称银行客服，让我转账|"));
		LinearLayout content = infos.findViewById(R.id.layoutContent);
		// The last child of the content layout is still the row whose first child is the more
		// button, so paged rows are inserted above it.
		assertEquals(R.id.btnMore, ((LinearLayout) content.getChildAt(content.getChildCount() - 1)).getChildAt(0).getId());
		// Paged older comments are not added to the cache, which still holds five.
		assertEquals(5, cache("13912345678").size());
	}

	@Test
	public void refreshMergesNewerAtTopAndCachesAtMost20() throws Exception {
		String number = "13700000601";
		// Seeds the cache with 19 comments old0 to old18, dated on days counting down from 20 to
		// 2, so old0 is the newest; the file uses the layout cache() reads.
		File file = new File(InfosActivity.infodir + "/137/" + number + ".info");
		file.getParentFile().mkdirs();
		StringBuilder json = new StringBuilder("{\"status\":\"OK\",\"cts\":[");
		for (int i = 0; i < 19; i++)
			json.append(i > 0 ? "," : "").append("{\"on\":\"a\",\"ed\":\"2020-01-").append(String.format("%02d", 20 - i)).append(" 08:00:00\",\"ct\":\"old").append(i).append("\",\"ol\":\"\"}");
		try (FileWriter w = new FileWriter(file)) {
			w.write(json + "]}");
		}
		InfosActivity infos = open(number);
		// With a cache present, the screen shows the cached rows and the ok_not_data toast is
		// awaited.
		Device.runUntil(() -> app.getString(R.string.ok_not_data).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(rows(infos).startsWith("old0|old1|"));

		// Posted in the order new1, new2, new3, so after refresh the newest, new3, is expected
		// first, ahead of all 19 cached comments.
		post(number, "new1", 0);
		post(number, "new2", 0);
		post(number, "new3", 0);
		infos.findViewById(R.id.btnRefresh).performClick();
		Device.runUntil(() -> rows(infos).startsWith("new3|"));
		assertTrue(rows(infos).startsWith("new3|new2|new1|old0|"));
		assertTrue(rows(infos).endsWith("old18|"));
		List<XcallIntfInfos.InfoObject> cts = cache(number);
		// 19 old plus 3 new is 22, but the cache keeps 20: new3, new2, new1 and old0 to old16,
		// dropping old17 and old18, while the screen still shows all 22 rows.
		assertEquals(20, cts.size());
		assertEquals("new3", cts.get(0).getCt());
		assertEquals("old16", cts.get(19).getCt());
	}

	@Test
	public void shortOrEscapingNumberRefused() {
		// "12" is too short for the three-character folder that cache() builds, and "../x" would
		// leave infodir; each must be refused with a toast that finishes the activity.
		for (String number : new String[] { "12", "../x" }) {
			Intent intent = new Intent(app, InfosActivity.class).putExtra("number", number);
			InfosActivity infos = Robolectric.buildActivity(InfosActivity.class, intent).setup().get();
			assertEquals("号码参数错误", ShadowToast.getTextOfLatestToast());
			assertTrue(infos.isFinishing());
		}
	}

	@Test
	public void webTabShowsBaiduThenGooglePage() throws Exception {
		InfosActivity infos = open("02188886666");
		Device.runUntil(() -> rows(infos).contains("房产中介"));
		// This number's comments select the altidx background, unlike altidx1 and altidx2 in the
		// other tests.
		assertEquals(R.drawable.altidx, shadowOf(infos.findViewById(R.id.layoutAI).getBackground()).getCreatedFromResId());
		String[] bases = { "http://www.baidu.com", "http://www.google.com.hk" };
		// Each click on the other tab loads the next search engine's page: the first with Baidu's
		// base URL, then Google's. The tab button then reads that engine's name from
		// WebSearcher.getSupportSE().
		for (int i = 0; i < 2; i++) {
			infos.findViewById(R.id.btnTabOther).performClick();
			WebView web = infos.findViewById(R.id.webview);
			ShadowWebView shadow = shadowOf(web);
			String base = bases[i];
			// base is copied into a final local so the lambda can use it; runUntil waits for the
			// asynchronous page load.
			Device.runUntil(() -> shadow.getLastLoadDataWithBaseURL() != null && base.equals(shadow.getLastLoadDataWithBaseURL().baseUrl));
			assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("房产中介，天天打"));
			assertEquals(WebSearcher.getSupportSE().get(i), text(infos, R.id.btnTabOther));
		}
	}

	@Test
	public void optionMenuItemsAct() throws Exception {
		String number = "13700000602";
		// The two appraisals, -5 and -3, sum to -8, which the check below expects as alert index
		// 80.
		post(number, "fee", -5);
		post(number, "spam", -3);
		InfosActivity infos = open(number);
		Device.runUntil(() -> infos.findViewById(R.id.layoutBaseInfo) != null);
		// alert index 10 x the negative appraisals: 51 to 100 has the middle background
		assertEquals("80", text(infos, R.id.txvAlertIndex));
		assertEquals(R.drawable.altidx1, shadowOf(infos.findViewById(R.id.layoutAI).getBackground()).getCreatedFromResId());
		// Menu positions 0 to 3. Following acts in place (null class), while report, add to black
		// and add to white each start an editor activity carrying the number.
		String[] items = { app.getString(R.string.add_to_follow), app.getString(R.string.report_it), app.getString(R.string.add_to_black), app.getString(R.string.add_to_white) };
		Class<?>[] started = { null, ReportActivity.class, BlackEditActivity.class, WhiteEditActivity.class };
		for (int i = 0; i < 4; i++) {
			// The popup is reopened on each pass, and grid item i is clicked by position.
			infos.findViewById(R.id.btnOptions).performClick();
			GridView grid = infos.popupWin.getContentView().findViewById(R.id.popup_grid);
			assertEquals(items[i], grid.getAdapter().getItem(i));
			grid.performItemClick(null, i, i);
			if (started[i] == null) {
				assertTrue(FollowCommon.isExistFollow(number));
				assertEquals("取消关注", text(infos, R.id.btnFollow));
				// Once the number is followed, the first menu item turns into the cancel-follow
				// text.
				assertEquals(app.getString(R.string.cancel_to_follow), grid.getAdapter().getItem(0));
			} else {
				Intent intent = shadowOf(infos).getNextStartedActivity();
				assertEquals(started[i].getName(), intent.getComponent().getClassName());
				assertEquals(number, intent.getStringExtra("number"));
			}
		}
	}
}

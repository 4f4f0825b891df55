/*
 * Covers the report screen opened from the main screen. Posting a report is checked against the
 * infos screen and the news feed. The tests also cover input checks and a server-side refusal,
 * adding inbox SMS text, and a prefilled ring-once report that goes on to the black list edit
 * screen. setUp readies storage, services, the library and the local server, and registers Inbox
 * for the "sms" authority. It then builds the main screen with its timer cancelled. open() types a
 * number, taps a button and builds the activity from the intent that tap started, so the new
 * screen gets the same extras.
 */
package elvetec.Xcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import elvetec.Shipian.R;
import elvetec.Xcall.blackwhite.BlackEditActivity;
import elvetec.Xcall.follow.FollowCommon;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	/** Stand-in for the phone's SMS inbox: address, body rows; "address like ?" matches by suffix. */
	public static class Inbox extends ContentProvider {
		/**
		 * Only a query on path /inbox whose first argument is "%13700000604" gets rows: two
		 * messages from that number, one with a +86 prefix. Any other query gets an empty cursor
		 * with the same columns.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "address", "person", "date", "body", "read", "type" });
			if (uri.getPath().equals("/inbox") && args[0].equals("%13700000604")) {
				// The rows come in this order, so the inbox dialog's item 1 is the second row's
				// body.
				cursor.addRow(new Object[] { 2, "+8613700000604", null, "2000", "您的贷款已到账，点击领取", 1, 1 });
				cursor.addRow(new Object[] { 1, "13700000604", null, "1000", "中奖通知", 1, 1 });
			}
			return cursor;
		}
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private Application app;
	private XcallActivity main;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Device.mountStorage();
		Device.bindServices(app);
		Device.installLib(app);
		Device.startServer();
		// Registered before the screens are built, so their queries on the sms authority reach
		// Inbox.
		ShadowContentResolver.registerProviderInternal("sms", new Inbox());
		main = Robolectric.buildActivity(XcallActivity.class).setup().get();
		// The feed then moves only when a test runs timerTask itself.
		main.timer.cancel();
	}

	/** Types the number on the main screen and taps the button that opens the next screen. */
	private <T extends android.app.Activity> T open(String number, int button, Class<T> cls) {
		((TextView) main.findViewById(R.id.edittext)).setText(number);
		main.findViewById(button).performClick();
		// Building from the started intent carries over its extras, such as the number shown in
		// edtNumber.
		return Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps post and confirms. */
	private static void post(ReportActivity report) {
		report.findViewById(R.id.btnPost).performClick();
		// Confirms with the latest dialog's positive button, then idles so the work the post
		// queues runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void postedReportShowsInInfosAndNewsFeed() throws Exception {
		String number = "13700000603";
		ReportActivity report = open(number, R.id.reportbtn, ReportActivity.class);
		assertEquals(number, text(report, R.id.edtNumber));
		// A new report starts with the appr_0_nop text as content.
		assertEquals(app.getString(R.string.appr_0_nop), text(report, R.id.edtContent));
		((Spinner) report.findViewById(R.id.spnAppraise)).setSelection(0);
		// Idling after the selection lets the spinner's change take effect before the content is
		// typed over it.
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) report.findViewById(R.id.edtContent)).setText("冒充快递理赔");
		((CheckBox) report.findViewById(R.id.ckbFollow)).setChecked(true);
		post(report);
		// Following is recorded as soon as the post is confirmed, before the screen finishes.
		assertTrue(FollowCommon.isExistFollow(number));
		Device.runUntil(report::isFinishing);
		assertEquals(app.getString(R.string.ok_post), ShadowToast.getTextOfLatestToast());

		InfosActivity infos = open(number, R.id.moreinfo, InfosActivity.class);
		LinearLayout content = infos.findViewById(R.id.layoutContent);
		// The posted text is expected in the second child, so at least two children must be in.
		Device.runUntil(() -> content.getChildCount() > 1);
		assertEquals("冒充快递理赔", ((TextView) content.getChildAt(1).findViewById(R.id.txvContent)).getText().toString());
		assertEquals("50", text(infos, R.id.txvAlertIndex));

		((TextView) main.findViewById(R.id.edittext)).setText("");
		TextView result = main.findViewById(R.id.resultInfo);
		// Ticks the feed by hand until a line with the posted content appears; runUntil's result
		// is asserted true.
		assertTrue(Device.runUntil(() -> {
			main.timerTask.run();
			shadowOf(Looper.getMainLooper()).idle();
			return result.getText().toString().contains("冒充快递理赔");
		}));
		// The feed line also carries the reported number.
		assertTrue(result.getText().toString().contains(number));
	}

	@Test
	public void postNeedsNumberAndContentAndShowsServerStatus() throws Exception {
		ReportActivity report = open("13700000605", R.id.reportbtn, ReportActivity.class);
		// Empty content and a short number both get this same refusal.
		String refused = app.getString(R.string.number_too_short_or_content_is_empty);
		((TextView) report.findViewById(R.id.edtContent)).setText("");
		report.findViewById(R.id.btnPost).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		((TextView) report.findViewById(R.id.edtContent)).setText("推销");
		((TextView) report.findViewById(R.id.edtNumber)).setText("12");
		report.findViewById(R.id.btnPost).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		// Neither refused attempt brought up a confirm dialog.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// blank content passes the screen's check; the server's status shows and the screen stays
		((TextView) report.findViewById(R.id.edtNumber)).setText("13700000605");
		((TextView) report.findViewById(R.id.edtContent)).setText("  ");
		post(report);
		// Waits for a toast other than the refusal, which is the server's reply.
		Device.runUntil(() -> !refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("number or content missing", ShadowToast.getTextOfLatestToast());
		// A server refusal leaves the screen open.
		assertFalse(report.isFinishing());
	}

	@Test
	public void addFromInboxSms() throws Exception {
		ReportActivity report = open("13700000604", R.id.reportbtn, ReportActivity.class);
		View add = report.findViewById(R.id.btnAddSMS);
		// The add-SMS button shows for the number typed on the main screen.
		assertEquals(View.VISIBLE, add.getVisibility());
		((TextView) report.findViewById(R.id.edtContent)).setText("贷款");
		add.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picking item 1 appends the second inbox body to the typed content on a new line, and the
		// dialog closes.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("贷款\n中奖通知", text(report, R.id.edtContent));
		assertFalse(dialog.isShowing());
		((TextView) report.findViewById(R.id.edtNumber)).setText("13700000605");
		// Changing the number hides the add-SMS button.
		assertEquals(View.INVISIBLE, add.getVisibility());
	}

	@Test
	public void ringOnceReportPrefilledThenBlackListEditOpens() throws Exception {
		// as the intercept records send a ring-once call
		Intent intent = new Intent(app, ReportActivity.class).putExtra("number", "13700000606").putExtra("dttype", 2);
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		// dttype 2 fills in the ring-once content and puts the spinner at position 2.
		assertEquals("响一声骚扰电话", text(report, R.id.edtContent));
		assertEquals(2, ((Spinner) report.findViewById(R.id.spnAppraise)).getSelectedItemPosition());
		((CheckBox) report.findViewById(R.id.ckbBlack)).setChecked(true);
		post(report);
		// With the black list box checked, posting starts BlackEditActivity with the reported
		// number, and the report screen then finishes.
		Intent black = shadowOf(report).getNextStartedActivity();
		assertEquals(BlackEditActivity.class.getName(), black.getComponent().getClassName());
		assertEquals("13700000606", black.getStringExtra("number"));
		Device.runUntil(report::isFinishing);
	}
}

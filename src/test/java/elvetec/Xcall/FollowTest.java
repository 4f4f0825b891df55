/*
 * Robolectric tests of following numbers: the follow button, popups and report screen that add or
 * cancel a follow, FollowActivity's list with its add dialog, reload, selection and row menus, and
 * XcallService's check that marks numbers with new comments and notifies. The follow list is a
 * JSON file at FollowCommon.filePathName, holding a date d and follows entries of number n and
 * mark m. Tests write it with store and read it back through stored. Device mounts storage, binds
 * services, installs the lib and starts a stub server. The tests call its /post.php and /infos.php
 * directly, and its /follow.php answers the app's checks.
 */
package elvetec.Xcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import elvetec.Shipian.R;
import elvetec.Xcall.Intf.XcallIntfFollow;
import elvetec.Xcall.blackwhite.BlackEditActivity;
import elvetec.Xcall.blackwhite.WhiteEditActivity;
import elvetec.Xcall.follow.FollowActivity;
import elvetec.Xcall.follow.FollowCommon;
import elvetec.Xcall.follow.FollowViewHolder;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Device.mountStorage();
		Device.bindServices(app);
		Device.installLib(app);
		Device.startServer();
		// the main screen's daily update check (J9) has run today: its downloads would outlive the test
		Config.setControlLong(app, Config.keyLastCheckTimestamp, System.currentTimeMillis());
		// Every test starts from an empty follow list.
		store("{}");
	}

	@After
	public void tearDown() throws Exception {
		store("{}");	// later tests of the JVM follow numbers of their own
	}

	/** Writes the stored follow list. */
	private static void store(String json) throws Exception {
		// The file is created if needed, and FileWriter then truncates it, so json replaces the
		// whole stored list.
		FollowCommon.createFileIfMissing(FollowCommon.filePathName);
		try (FileWriter w = new FileWriter(FollowCommon.filePathName)) {
			w.write(json);
		}
	}

	private static XcallIntfFollow stored() {
		// A fresh XcallIntfFollow is loaded on each call, so every read sees the file as it is at
		// that moment.
		XcallIntfFollow follow = new XcallIntfFollow();
		follow.loadDefault();
		return follow;
	}

	private static List<String> storedNumbers() {
		List<String> numbers = new ArrayList<>();
		// With "{}" stored there is no follows array and getFollows may be null; the result is
		// then an empty list.
		if (stored().getFollows() != null)
			for (XcallIntfFollow.FollowObject obj : stored().getFollows())
				numbers.add(obj.getN() + ":" + obj.getM());
		// Each entry reads number:mark. For example, 13800138811:1 marks a number found with new
		// comments, and :0 marks the others.
		return numbers;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private XcallActivity main() {
		return Robolectric.buildActivity(XcallActivity.class).setup().get();
	}

	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Takes the activity intent the screen started, asserts its class, then builds and sets up
		// that activity from the same intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private Intent started(Class<?> cls) {
		Intent intent;
		// Skips started services of other classes until one of cls turns up.
		while (!cls.getName().equals((intent = shadowOf(app).getNextStartedService()).getComponent().getClassName()))
			;
		return intent;
	}

	private static void post(String number, String content) throws Exception {
		// Posts a comment for the number to the stub server, reading the whole reply so the
		// comment is stored before the test goes on.
		new URL("http://appintf.vendor.example/post.php?n=" + number + "&c=" + URLEncoder.encode(content, "UTF-8") + "&v=-3").openStream().readAllBytes();
	}

	private void clickPopup(String item) {
		GridView grid = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_grid);
		int i = 0;
		// Finds the popup item by its text in the grid adapter, then clicks it by position, using
		// the position as the id too.
		while (!item.equals(grid.getAdapter().getItem(i)))
			i++;
		grid.performItemClick(null, i, i);
		idle();
	}

	private static View rowView(Activity a, int row, int id) {
		ListView lv = a.findViewById(R.id.list);
		// Idling lets the list lay out its rows after a data change; otherwise getChildAt could
		// return a stale or missing row.
		idle();
		return lv.getChildAt(row).findViewById(id);
	}

	/** A finger's tap on the view, as the screen delivers it. */
	private static void tap(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The centre of the view in window coordinates, so the decor view routes the events to
		// whatever is drawn there.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View decor = a.getWindow().getDecorView();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advancing the main looper by a second runs the click and anything posted with a delay
		// after the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String rowText(Activity a, int row, int id) {
		return ((TextView) rowView(a, row, id)).getText().toString();
	}

	@Test
	public void followAndCancelFromMainInfoAndReportScreens() throws Exception {
		// The main screen's button toggles the follow of the typed number. After each press its
		// label and the stored list change together, and the date d is set.
		XcallActivity main = main();
		((TextView) main.findViewById(R.id.edittext)).setText("13800138801");
		TextView button = main.findViewById(R.id.followbtn);
		button.performClick();
		assertEquals(app.getString(R.string.followok), toast());
		assertEquals(List.of("13800138801:0"), storedNumbers());
		assertNotNull(stored().getD());
		assertEquals("已关注", button.getText().toString());
		button.performClick();
		assertEquals("取消成功。", toast());
		assertEquals(List.of(), storedNumbers());
		assertEquals("加关注", button.getText().toString());

		main.findViewById(R.id.moreinfo).performClick();
		// The info screen's options popup adds and cancels the same follow.
		InfosActivity infos = open(main, InfosActivity.class);
		infos.findViewById(R.id.btnOptions).performClick();
		clickPopup(app.getString(R.string.add_to_follow));
		assertEquals(List.of("13800138801:0"), storedNumbers());
		infos.findViewById(R.id.btnOptions).performClick();
		clickPopup(app.getString(R.string.cancel_to_follow));
		assertEquals(List.of(), storedNumbers());

		Intent intent = new Intent(app, ReportActivity.class).putExtra("number", "13800138802");
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		((EditText) report.findViewById(R.id.edtContent)).setText("推销");
		((CheckBox) report.findViewById(R.id.ckbFollow)).setChecked(true);
		report.findViewById(R.id.btnPost).performClick();
		// Posting a report asks for confirmation first; with the follow box checked, confirming
		// also follows the number.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of("13800138802:0"), storedNumbers());
		report.findViewById(R.id.btnOptions).performClick();
		clickPopup(app.getString(R.string.add_to_follow));
		// The number is already followed, so the same popup item now removes it.
		assertEquals(List.of(), storedNumbers());
	}

	@Test
	public void addDialogFollowsAndListShowsLocation() throws Exception {
		XcallActivity main = main();
		main.findViewById(R.id.btnFollow).performClick();
		FollowActivity follow = open(main, FollowActivity.class);
		follow.findViewById(R.id.btn_add).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.report_content)).setText("13800138803");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(app.getString(R.string.followok), toast());
		// The row's second text view, with id follow_time, shows the number's location from the
		// installed lib.
		assertEquals("13800138803", rowText(follow, 0, R.id.follow_no));
		assertEquals("北京 移动", rowText(follow, 0, R.id.follow_time));
		assertEquals(List.of("13800138803:0"), storedNumbers());
	}

	@Test
	public void reloadMarksNumbersWithNewCommentsAndSavesTheDate() throws Exception {
		// The stored date is older than the comment posted next, so only 13800138811 has a comment
		// newer than d.
		store("{\"d\":\"2024-01-01 00:00:00\",\"follows\":[{\"n\":\"13800138811\",\"m\":0},{\"n\":\"13800138812\",\"m\":0}]}");
		post("13800138811", "又来推销");
		XcallActivity main = main();
		main.findViewById(R.id.btnFollow).performClick();
		FollowActivity follow = open(main, FollowActivity.class);
		follow.findViewById(R.id.btnReload).performClick();
		// The progress view is visible while the reload is running.
		assertEquals(View.VISIBLE, follow.findViewById(R.id.progress_title_reload).getVisibility());
		assertTrue(Device.runUntil(() -> app.getString(R.string.follow_new_comment).equals(toast())));
		// The number with a new comment gets mark 1 and the other keeps 0, and d moves past the
		// old date.
		assertEquals(List.of("13800138811:1", "13800138812:0"), storedNumbers());
		String d = stored().getD();
		assertTrue(d, d.compareTo("2024-01-01 00:00:00") > 0);
		assertEquals(View.VISIBLE, follow.findViewById(R.id.btnReload).getVisibility());
		// The marked row's number is styled text rather than a plain string.
		assertTrue(((TextView) rowView(follow, 0, R.id.follow_no)).getText() instanceof Spanned);

		follow.findViewById(R.id.btnReload).performClick();
		// A second reload finds nothing newer than the saved d, and d does not go back.
		assertTrue(Device.runUntil(() -> app.getString(R.string.follow_not_new_comment).equals(toast())));
		assertTrue(stored().getD().compareTo(d) >= 0);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network the reload stops at once with a toast and the button stays
		// usable.
		follow.findViewById(R.id.btnReload).performClick();
		shadowOf(cm).setActiveNetworkInfo(network);	// the app's context outlives this test
		assertEquals(app.getString(R.string.follow_net_invalid), toast());
		assertEquals(View.VISIBLE, follow.findViewById(R.id.btnReload).getVisibility());

		// A system property makes the stub server answer /follow.php with this status. It is
		// cleared in finally so that later requests get normal answers.
		System.setProperty("stubs.server.status./follow.php", "DB busy");
		try {
			follow.findViewById(R.id.btnReload).performClick();
			// The button hides during the request and comes back when it fails, with the progress
			// view hidden again.
			assertEquals(View.INVISIBLE, follow.findViewById(R.id.btnReload).getVisibility());
			assertTrue(Device.runUntil(() -> follow.findViewById(R.id.btnReload).getVisibility() == View.VISIBLE));
			assertEquals(View.INVISIBLE, follow.findViewById(R.id.progress_title_reload).getVisibility());
		} finally {
			System.clearProperty("stubs.server.status./follow.php");
		}
	}

	@Test
	public void serviceChecksWhenStartedAndNotifies() throws Exception {
		XcallActivity main = main();	// its first start turns keyChkComments on
		store("{\"d\":\"2024-01-01 00:00:00\",\"follows\":[{\"n\":\"13800138821\",\"m\":0}]}");
		post("13800138821", "骚扰");

		// The service start that the main screen makes, presumably on resume, given the variable
		// name. Started with it, the service queues no follow check.
		Intent fromResume = started(XcallService.class);
		XcallService service = Robolectric.buildService(XcallService.class, fromResume).create().startCommand(0, 1).get();
		assertFalse(service.handler.hasMessages(101));	// CHECK_FOLLOW

		// The boot broadcast starts the service again. That start does check, so the posted
		// comment leads to mark 1 and a notification.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent fromBoot = started(XcallService.class);
		Robolectric.buildService(XcallService.class, fromBoot).create().startCommand(0, 2);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Device.runUntil(() -> shadowOf(nm).getNotification(R.id.kid_follow) != null));
		Notification n = shadowOf(nm).getNotification(R.id.kid_follow);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification opens the follow list.
		assertEquals(FollowActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(List.of("13800138821:1"), storedNumbers());

		// With automatic checking turned off, even the boot start queues no check.
		Config.setControlBoolean(app, Config.keyChkComments, false);
		service = Robolectric.buildService(XcallService.class, fromBoot).create().startCommand(0, 3).get();
		assertFalse(service.handler.hasMessages(101));
	}

	@Test
	public void selectCancelDeleteRowMenuAndAutoCheckSetting() throws Exception {
		store("{\"d\":\"2024-01-01 00:00:00\",\"follows\":[{\"n\":\"13800138831\",\"m\":0},{\"n\":\"13800138832\",\"m\":0},"
				+ "{\"n\":\"13800138833\",\"m\":0},{\"n\":\"13800138834\",\"m\":0}]}");
		XcallActivity main = main();
		main.findViewById(R.id.btnFollow).performClick();
		FollowActivity follow = open(main, FollowActivity.class);
		View bar = follow.findViewById(R.id.btn_layout);
		ListView list = follow.findViewById(R.id.list);

		rowView(follow, 0, R.id.btnMenu).performClick();
		// The row menu's select mode shows the bar of selection buttons, and cancel hides it
		// again.
		clickPopup(app.getString(R.string.select_mode));
		assertEquals(View.VISIBLE, bar.getVisibility());
		follow.findViewById(R.id.btn_select).performClick();
		follow.findViewById(R.id.btn_cancel).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		// Clicking row 1 and tapping row 2's check box select 13800138832 and 13800138833, the two
		// that delete removes below.
		list.performItemClick(list.getChildAt(1), 1, 1);
		tap(follow, rowView(follow, 2, R.id.chk_box));	// the check box leaves the tap to its row
		assertTrue(((CheckBox) rowView(follow, 2, R.id.chk_box)).isChecked());
		// The selection is kept in the row's adapter map under "select".
		assertEquals(true, ((Map<?, ?>) list.getItemAtPosition(2)).get("select"));
		follow.findViewById(R.id.btn_del).performClick();
		assertEquals(List.of("13800138831:0", "13800138834:0"), storedNumbers());
		assertEquals("13800138834", rowText(follow, 1, R.id.follow_no));
		// Deleting also leaves selection mode, hiding the bar.
		assertEquals(View.GONE, bar.getVisibility());

		String[][] opens = { { app.getString(R.string.view_more_info), InfosActivity.class.getName() },
				{ app.getString(R.string.report_it), ReportActivity.class.getName() },
				{ app.getString(R.string.add_to_black), BlackEditActivity.class.getName() },
				{ app.getString(R.string.add_to_white), WhiteEditActivity.class.getName() } };
		// Each menu item opens its own screen with the row's number, now 13800138834 in row 1, as
		// the "number" extra.
		for (String[] item : opens) {
			rowView(follow, 1, R.id.btnMenu).performClick();
			clickPopup(item[0]);
			Intent intent = shadowOf(follow).getNextStartedActivity();
			assertEquals(item[1], intent.getComponent().getClassName());
			assertEquals("13800138834", intent.getStringExtra("number"));
		}
		// The row image also opens a screen for its number.
		rowView(follow, 0, R.id.follow_img).performClick();
		assertEquals("13800138831", shadowOf(follow).getNextStartedActivity().getStringExtra("number"));
		rowView(follow, 0, R.id.btnMenu).performClick();
		// Deleting from the row menu asks for confirmation first.
		clickPopup(app.getString(R.string.delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of("13800138834:0"), storedNumbers());
		assertEquals("13800138834", rowText(follow, 0, R.id.follow_no));

		CheckBox auto = follow.findViewById(R.id.ckbSet);
		// The box shows keyChkComments, which the main screen's first start turned on. Each click
		// flips both the box and the stored setting.
		assertTrue(auto.isChecked());
		auto.performClick();
		assertFalse(Config.getControlBoolean(app, Config.keyChkComments));
		assertFalse(auto.isChecked());
		auto.performClick();
		assertTrue(Config.getControlBoolean(app, Config.keyChkComments));
	}

	@Test
	public void deleteAfterTheInfoScreenCancelledAFollow() throws Exception {
		store("{\"d\":\"2024-01-01 00:00:00\",\"follows\":[{\"n\":\"13800138841\",\"m\":0},{\"n\":\"13800138842\",\"m\":0},"
				+ "{\"n\":\"13800138843\",\"m\":0}]}");
		// The list is opened directly, so it holds the three stored numbers.
		FollowActivity follow = Robolectric.buildActivity(FollowActivity.class).setup().get();
		rowView(follow, 0, R.id.follow_img).performClick();
		InfosActivity infos = open(follow, InfosActivity.class);
		infos.findViewById(R.id.btnOptions).performClick();
		// The follow list still shows 13800138841, whose follow the info screen just cancelled.
		clickPopup(app.getString(R.string.cancel_to_follow));
		ListView list = follow.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(2), 2, 2);
		follow.findViewById(R.id.btn_del).performClick();
		// Deleting row 2 writes the list without 13800138843 and does not bring back the cancelled
		// 13800138841, leaving only 13800138842.
		assertEquals(List.of("13800138842:0"), storedNumbers());
	}

	@Test
	public void reboundRowTellsItsListenerTheNewRow() {
		FollowViewHolder holder = new FollowViewHolder();
		holder.init(LayoutInflater.from(app).inflate(R.layout.follow_list_item, null));
		Object[] told = new Object[1];
		// The listener reports the position tag that the check box carries at the moment its
		// checked state changes.
		holder.setListener((box, checked) -> told[0] = box.getTag(R.id.vhk_position), null, null);
		holder.setData(0, Map.of("no", "13800138861", "lo", "", "m", 0, "select", false));
		// The box goes from unchecked to checked during this call, firing the listener. told[0] is
		// 1 only if the new position tag is set before the checked state.
		holder.setData(1, Map.of("no", "13800138862", "lo", "", "m", 0, "select", true));	// its recycled view shows another row
		assertEquals(1, told[0]);
	}

	@Test
	public void followCommonRefusesShortDuplicateAndOverTheLimit() throws Exception {
		assertFalse(FollowCommon.AddFollow("12", app, true));
		// The padded number counts as too short too, so it is refused with the invalid-number
		// toast.
		assertFalse(FollowCommon.AddFollow(" 12 ", app, true));
		assertEquals(app.getString(R.string.follow_number_invalid), toast());
		assertTrue(FollowCommon.AddFollow("123", app, true));
		assertFalse(FollowCommon.AddFollow("123", app, true));
		assertEquals(app.getString(R.string.follow_already_exists), toast());
		// i runs from 2 to 15, adding 14 numbers, 13800138912 to 13800138925, to the one "123" for
		// 15 in all. The 16th is refused with the maximum toast.
		for (int i = 2; i <= 15; i++)
			assertTrue(FollowCommon.AddFollow("138001389" + (10 + i), app, false));
		assertFalse(FollowCommon.AddFollow("13800138930", app, true));
		assertEquals(app.getString(R.string.follow_is_maximum), toast());
		assertEquals(15, storedNumbers().size());

		Activity follow = Robolectric.buildActivity(FollowActivity.class).setup().get();
		follow.findViewById(R.id.btn_add).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.report_content)).setText("13800138931");
		// The add dialog of the list screen is refused at the same limit.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(app.getString(R.string.follow_is_maximum), toast());
		assertEquals(15, storedNumbers().size());
	}

	/** What /follow.php answers, through the app's request, for the date and numbers. */
	private static Object[] ask(String d, String numbers) throws Exception {
		Object[] reply = new Object[2];
		// The request text is the date and the comma-separated numbers joined by "|". The callback
		// ignores DOING messages and keeps the final what code with its object.
		new XcallIntfFollow().loadFromRemote(d + "|" + numbers, result -> {
			Message msg = (Message) result;
			if (msg.what != WhatCode.DOING) {
				reply[0] = msg.what;
				reply[1] = msg.obj;
			}
		});
		// Waits until the final message arrives.
		assertTrue(Device.runUntil(() -> reply[0] != null));
		return reply;
	}

	@Test
	public void serverAnswersNumbersWithCommentsNewerThanTheDate() throws Exception {
		// Opening the main screen gives the request an app context whose network it can check.
		main();	// the app's context, whose network the request checks
		post("13800138851", "催收电话");
		String infos = new String(new URL("http://appintf.vendor.example/infos.php?n=13800138851").openStream().readAllBytes(), StandardCharsets.UTF_8);
		// The "ed" value of the number's info reply is taken as the date of its latest comment.
		Matcher ed = Pattern.compile("\"ed\":\"([^\"]+)\"").matcher(infos);
		assertTrue(infos, ed.find());
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The same time one second earlier, in the same format, so the posted comment is newer
		// than this date.
		String before = fmt.format(new Date(fmt.parse(ed.group(1)).getTime() - 1000));

		Object[] reply = ask(before, "13800138851,13800138852");
		assertEquals(WhatCode.END_ALL, reply[0]);
		XcallIntfFollow found = (XcallIntfFollow) reply[1];
		// Only the number with a comment newer than the date comes back, and the returned d is not
		// earlier than that comment.
		assertEquals(1, found.getFollows().size());
		assertEquals("13800138851", found.getFollows().get(0).getN());
		assertTrue(found.getD().compareTo(ed.group(1)) >= 0);

		reply = ask(ed.group(1), "13800138851,13800138852");
		// Asked with the comment's own date, nothing is newer, so the server replies NOT_NEW. The
		// reply's object is a date string that is not earlier.
		assertEquals(WhatCode.NOT_NEW, reply[0]);
		assertTrue(((String) reply[1]).compareTo(ed.group(1)) >= 0);
	}
}

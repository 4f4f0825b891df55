/*
 * Tests the daily update check and the update screen against the local server. checkedToday()
 * starts the main screen with today's check marked as done and waits for its server list to
 * settle. nextDay() closes that screen and backdates the last check by 25 hours, so a fresh main
 * screen runs the check. Results are read from the library file's first line, the next started
 * activity (an APK install intent), the NOTIF notification and the update screen's state text.
 * Server failures are set through system properties keyed by endpoint path, and these are cleared
 * in a finally block.
 */
package elvetec.Xcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import elvetec.Shipian.R;
import elvetec.Xcall.Update.UpdateActivity;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Id of the update notification. The tests check that it is posted while an APK download runs,
	 * and that it is gone after a tap on it.
	 */
	private static final int NOTIF = 19172439;
	private Application app;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Device.mountStorage();
		Device.installLib(app);
		Device.bindServices(app);
		Device.startServer();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Fails the test when Device.runUntil reports that the condition was not met.
		assertTrue(Device.runUntil(done));
	}

	/**
	 * The library counts as updated only when its first line is exactly "#XCLIB 2". A missing or
	 * empty file throws, which reads as not updated.
	 */
	private boolean libUpdated() {
		try {
			return Files.readAllLines(new File(app.getFilesDir(), "lib/lop.dat").toPath()).get(0).equals("#XCLIB 2");
		} catch (Exception e) {
			return false;
		}
	}

	private String lookup(XcallActivity main, String number) {
		((TextView) main.findViewById(R.id.edittext)).setText(number);
		// The result text is read straight after the number is set, with no wait in between.
		return ((TextView) main.findViewById(R.id.resultInfo)).getText().toString();
	}

	private void assertInstallIntent() {
		// The install intent is ACTION_VIEW with the APK MIME type, and its data must point at a
		// downloaded file that is not empty.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	/**
	 * The main screen after a start on which the day's update check was already done, once its
	 * server list has settled (the unreachable server marked FAIL).
	 */
	private ActivityController<XcallActivity> checkedToday() throws InterruptedException {
		// A last-check time of now tells the main screen that the day's check has already run.
		Config.setControlLong(app, Config.keyLastCheckTimestamp, System.currentTimeMillis());
		ActivityController<XcallActivity> main = Robolectric.buildActivity(XcallActivity.class).setup();
		String hosts = new File(app.getFilesDir(), "hosts.list").getPath();
		waitFor(() -> Common.readFileToString(hosts).contains("FAIL") && Common.readFileToString(hosts).contains("DB down"));
		return main;
	}

	/** The main screen started a day after the last check, once the given screen is closed. */
	private XcallActivity nextDay(ActivityController<XcallActivity> today) throws InterruptedException {
		// The old screen is paused, stopped and destroyed before the new one is built.
		today.pause().stop().destroy();
		// 25 × 3600 × 1000 = 90,000,000 ms, more than a day, so the new main screen finds the
		// check due.
		Config.setControlLong(app, Config.keyLastCheckTimestamp, System.currentTimeMillis() - 25 * 3600 * 1000L);
		return Robolectric.buildActivity(XcallActivity.class).setup().get();
	}

	/** The update screen, opened from the main screen's menu. */
	private UpdateActivity openUpdateScreen() throws InterruptedException {
		XcallActivity main = checkedToday().get();
		main.findViewById(R.id.moremenu).performClick();
		GridView grid = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_grid);
		// Grid position 3 opens the update screen.
		grid.performItemClick(null, 3, 3);
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Runs the start-up work the update screen posted before a test taps anything.
		shadowOf(Looper.getMainLooper()).idle();
		return update;
	}

	private String state(UpdateActivity update) {
		return ((TextView) update.findViewById(R.id.stateInfo)).getText().toString();
	}

	private void click(UpdateActivity update, int id, String result) throws InterruptedException {
		update.findViewById(id).performClick();
		// Waiting for btnCheckLib to be enabled as well as for the state text means the operation
		// has ended, not merely started.
		waitFor(() -> state(update).startsWith(result) && update.findViewById(R.id.btnCheckLib).isEnabled());
	}

	private static void confirm() {
		// Accepts the latest dialog and idles so its click handler has run before returning.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dailyCheckOnMainScreenUpdatesLibAndApk() throws Exception {
		ActivityController<XcallActivity> today = checkedToday();
		// Before the update, the lookup finds no region for this number. After the next-day check
		// it shows province, city and carrier, plus the warning hint.
		assertFalse(lookup(today.get(), "15905710000").contains("浙江"));
		XcallActivity main = nextDay(today);
		// The notification appears first; the updated library and the queued install intent may
		// arrive later and in either order.
		waitFor(() -> shadowOf(nm).getNotification(NOTIF) != null);
		waitFor(() -> libUpdated() && shadowOf(app).peekNextStartedActivity() != null);
		assertInstallIntent();
		assertTrue(lookup(main, "15905710000").contains("浙江 杭州 移动"));
		assertTrue(lookup(main, "15905710000").contains(app.getString(R.string.hint_warning)));
	}

	@Test
	public void updateBroadcastsFollowTheNetworkSettings() throws Exception {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// With wifi off and these two settings, the APK is fetched without asking, while the
		// library update waits until a dialog is confirmed.
		Config.setControlInteger(app, Config.keyNetType, 1);
		Config.setControlInteger(app, Config.keyNetLibType, 0);
		nextDay(checkedToday());
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertInstallIntent();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(libUpdated());
		confirm();
		waitFor(this::libUpdated);
	}

	@Test
	public void updateNoticesLeftUnansweredBindNothingToUnbind() throws Exception {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		ActivityController<XcallActivity> main = checkedToday();
		// Both update broadcasts reach the running main screen. Only the latest dialog is
		// declined, and the other is left unanswered.
		app.sendBroadcast(new Intent("elvetec.xcall.BC.UpdateApk"));
		app.sendBroadcast(new Intent("elvetec.xcall.BC.UpdateLib"));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// nothing is bound, and the system refuses to unbind a connection that never was
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		// From here on, unbinding a connection that was never bound throws. Destroying the screen
		// passes only if it unbinds nothing.
		shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
		main.pause().stop().destroy();
	}

	@Test
	public void updateScreenChecksUpdatesAndForcesLib() throws Exception {
		UpdateActivity update = openUpdateScreen();
		// On a fresh install the library check reports that an update is needed.
		click(update, R.id.btnCheckLib, app.getString(R.string.hint_needupdate));
		List<String> shown = new ArrayList<>();
		((TextView) update.findViewById(R.id.stateInfo)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) { shown.add(s.toString()); }
		});
		click(update, R.id.btnCheckAndUpdate, String.format(app.getString(R.string.update_completed), 1));
		assertTrue(shown.get(0).startsWith(app.getString(R.string.hint_progress_start)));
		assertTrue(shown.stream().anyMatch(t -> t.startsWith(app.getString(R.string.updating) + " :\n xclib.zip(")));
		assertTrue(libUpdated());
		// Once updated, both checks report that nothing is needed, yet the forced update still
		// downloads and completes with a count of 1.
		click(update, R.id.btnCheckLib, app.getString(R.string.hint_notneedupdate));
		click(update, R.id.btnCheckAndUpdate, app.getString(R.string.hint_notneedupdate));
		update.findViewById(R.id.btnForceUpdateLib).performClick();
		confirm();
		waitFor(() -> state(update).equals(String.format(app.getString(R.string.update_completed), 1)));
	}

	@Test
	public void updateScreenDownloadsAndInstallsNewerApk() throws Exception {
		UpdateActivity update = openUpdateScreen();
		update.findViewById(R.id.btnCheckVersion).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		confirm();
		// The notification is posted as soon as the download is accepted, before the download
		// succeeds.
		assertNotNull(shadowOf(nm).getNotification(NOTIF));
		waitFor(() -> state(update).startsWith("下载成功"));
		assertInstallIntent();
		// a tap on the notification opens the update screen again, which takes it away
		Intent tap = shadowOf(shadowOf(nm).getNotification(NOTIF).contentIntent).getSavedIntent();
		Robolectric.buildActivity(UpdateActivity.class, tap).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(nm).getNotification(NOTIF));
	}

	@Test
	public void notNeededBadStatusAndNetworkErrorAreShown() throws Exception {
		UpdateActivity update = openUpdateScreen();
		// the server's version is the one installed
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		update.findViewById(R.id.btnCheckVersion).performClick();
		waitFor(() -> state(update).startsWith("已经是最新版本"));
		// Version code 1 makes the server's version newer again for the checks below.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
		// Both check endpoints now answer with the status "DB busy". The screen shows this after
		// hint_status_not_ok, on a new line prefixed ERROR:.
		System.setProperty("stubs.server.status./xclib/check.php", "DB busy");
		System.setProperty("stubs.server.status./xcapk/checkapk.php", "DB busy");
		try {
			String busy = app.getString(R.string.hint_status_not_ok) + "\nERROR:DB busy";
			click(update, R.id.btnCheckLib, busy);
			click(update, R.id.btnCheckAndUpdate, busy);
			update.findViewById(R.id.btnForceUpdateLib).performClick();
			confirm();
			waitFor(() -> state(update).equals(busy));
			update.findViewById(R.id.btnCheckVersion).performClick();
			// The version check reports the bad status as a data-read error rather than as a
			// not-OK status.
			waitFor(() -> state(update).startsWith("读取数据错误"));
		} finally {
			System.clearProperty("stubs.server.status./xclib/check.php");
			System.clearProperty("stubs.server.status./xcapk/checkapk.php");
		}
		// None of the failed checks or the failed forced update wrote a new library.
		assertFalse(libUpdated());

		// Clears the dialogs recorded so far, so the wait below sees only the dialog from this new
		// check.
		ShadowAlertDialog.reset();
		update.findViewById(R.id.btnCheckVersion).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The network is removed after the check has answered but before its dialog is accepted,
		// so only the download fails.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// the APK download fails and gives the buttons back
		confirm();
		waitFor(() -> state(update).startsWith("网络不给力") && update.findViewById(R.id.btnCheckVersion).isEnabled());
		// Without a network, both library checks show hint_net_error, and the version check shows
		// the same failure text as the failed download.
		click(update, R.id.btnCheckLib, app.getString(R.string.hint_net_error));
		click(update, R.id.btnCheckAndUpdate, app.getString(R.string.hint_net_error));
		update.findViewById(R.id.btnCheckVersion).performClick();
		waitFor(() -> state(update).startsWith("网络不给力"));
	}
}

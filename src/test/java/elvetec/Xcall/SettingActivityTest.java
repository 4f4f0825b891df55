/*
 * Drives the settings screen under Robolectric, reaching it as a user would: set-up opens the main
 * screen, taps its config button and builds SettingActivity from the intent that tap recorded. The
 * helpers flip a switch with a raw touch-up event, pick an entry from a row's pop-up list, and
 * read text or saved booleans back through Config. Each test therefore checks both the stored
 * value and the rows it enables or disables. The tests cover the switches and choice rows, the
 * preset modes with their notification, the two update rows that broadcast through the update
 * service, and the rate row.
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
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import elvetec.Shipian.R;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private Application app;
	private SettingActivity settings;

	@Before
	public void setUp() throws Exception {
		// Storage, the lookup library, services and the server are prepared before XcallActivity
		// is built below, so its start-up sees all of them.
		app = RuntimeEnvironment.getApplication();
		Device.mountStorage();
		Device.installLib(app);
		Device.bindServices(app);
		Device.startServer();
		// the day's update check is done already
		Config.setControlLong(app, Config.keyLastCheckTimestamp, System.currentTimeMillis());
		// setup() runs create, start and resume. The config tap only records an intent in the main
		// activity's shadow, so the settings screen is built by hand from that intent.
		XcallActivity main = Robolectric.buildActivity(XcallActivity.class).setup().get();
		main.findViewById(R.id.btnConfig).performClick();
		settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private void flip(int id) {
		// The switches are driven by a single ACTION_UP at (0,0) rather than performClick. Idling
		// the main looper afterwards runs whatever the switch posted, such as the confirmation
		// dialog used in the first test.
		settings.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void choose(int rowId, int item) {
		settings.findViewById(rowId).performClick();
		// The row's tap opens a popup window, and the latest one Robolectric recorded holds the
		// list. Position and id are both set to item, so item 1 selects the second entry.
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroupList);
		list.performItemClick(null, item, item);
	}

	private String text(int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	/**
	 * Reads from the same Config store the screen writes, so a check right after a tap sees what
	 * was saved.
	 */
	private boolean pref(String key) {
		return Config.getControlBoolean(app, key);
	}

	@Test
	public void switchesAndChoiceRowsSaveAtOnce() {
		flip(R.id.slipBtn_call_inte);
		// Turning interception off asks for confirmation. The positive button accepts it, and the
		// looper is idled so the change is applied before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pref(Config.keyCallIntercept));
		// With interception off, both rows that choose how calls are handled are disabled.
		assertFalse(settings.findViewById(R.id.setting_reject_type_row).isEnabled());
		assertFalse(settings.findViewById(R.id.setting_doubtful_type_row).isEnabled());

		// Flipping auto library update twice shows that the switch toggles and that the network
		// row is enabled only while it is on.
		flip(R.id.slipBtn_auto_update_lib);
		assertFalse(pref(Config.keyAutoUpdateLib));
		assertFalse(settings.findViewById(R.id.setting_net_lib).isEnabled());
		flip(R.id.slipBtn_auto_update_lib);
		assertTrue(pref(Config.keyAutoUpdateLib));
		assertTrue(settings.findViewById(R.id.setting_net_lib).isEnabled());

		// Entry 1 on the network row is stored as the integer 1, and the condition label is
		// updated to match.
		choose(R.id.setting_net_lib, 1);
		assertEquals(1, Config.getControlInteger(app, Config.keyNetLibType));
		assertEquals("全部网络", text(R.id.setting_lib_condition));

		// Interception is switched back on so the reject-type row, disabled above, can be used
		// again.
		flip(R.id.slipBtn_call_inte);
		choose(R.id.setting_reject_type_row, 2);
		assertEquals(2, Config.getControlInteger(app, Config.keyRejectType));
		assertEquals("用户已停机", text(R.id.reject_type));
		// Besides storing the choice, the reject type dials a forwarding code as an ACTION_CALL.
		// The '#' in the code appears percent-encoded as %23 in the tel: URI.
		Intent call = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:**67*15500000000%23", call.getDataString());
		// powered off forwards busy calls too; only the first row cancels forwarding
		choose(R.id.setting_reject_type_row, 1);
		assertEquals("tel:**67*13810538911%23", shadowOf(settings).getNextStartedActivity().getDataString());
	}

	@Test
	public void modesSetTheSwitchesAndTheNotification() {
		// The presets write a whole set of switches in one tap. The checks pair the notification
		// bar setting with whether a notification under id main_notify_layout is posted.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		settings.findViewById(R.id.simple_btn).performClick();
		assertFalse(pref(Config.keyNotificationBar));
		assertTrue(pref(Config.keyCallIntercept) && pref(Config.keyMsgIntercept) && pref(Config.keyIncallLocation));
		assertFalse(pref(Config.keyChkComments) || pref(Config.keyShowComments) || pref(Config.keyAutoUpdateVer) || pref(Config.keyAutoUpdateLib));
		// The simple preset turns version auto-update off, which also disables the version network
		// row.
		assertFalse(settings.findViewById(R.id.setting_net_ver).isEnabled());
		assertNull(shadowOf(nm).getNotification(R.id.main_notify_layout));

		settings.findViewById(R.id.favorite_btn).performClick();
		assertTrue(pref(Config.keyNotificationBar) && pref(Config.keyChkComments) && pref(Config.keyShowComments));
		assertFalse(pref(Config.keyAutoUpdateVer) || pref(Config.keyAutoUpdateLib));
		assertNotNull(shadowOf(nm).getNotification(R.id.main_notify_layout));

		settings.findViewById(R.id.full_btn).performClick();
		assertTrue(pref(Config.keyAutoUpdateVer) && pref(Config.keyAutoUpdateLib));
		assertTrue(settings.findViewById(R.id.setting_net_lib).isEnabled());

		// The bar switch on its own removes the notification, and posts it again when flipped
		// back.
		flip(R.id.slipBtnBar);
		assertFalse(pref(Config.keyNotificationBar));
		assertNull(shadowOf(nm).getNotification(R.id.main_notify_layout));
		flip(R.id.slipBtnBar);
		assertNotNull(shadowOf(nm).getNotification(R.id.main_notify_layout));
	}

	private boolean broadcast(String action) {
		// Scans every broadcast the application has sent so far and returns true on the first
		// whose action matches.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				return true;
		return false;
	}

	@Test
	public void versionAndLibRowsCheckThroughUpdateService() throws Exception {
		String hosts = new File(app.getFilesDir(), "hosts.list").getPath();
		// Waits until the server list file marks one server FAIL and another DB down, so the main
		// screen's own start-up work has settled before the rows are tapped.
		assertTrue(Device.runUntil(() -> Common.readFileToString(hosts).contains("FAIL") && Common.readFileToString(hosts).contains("DB down")));
		settings.findViewById(R.id.setting_latest_lib).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The library row first shows a checking toast; the broadcast from the update service
		// arrives later, so it is waited for.
		assertEquals("正在检查库，请稍候...", ShadowToast.getTextOfLatestToast());
		assertTrue(Device.runUntil(() -> broadcast(XcallReceiver.ACT_UPDATE_LIB)));
		settings.findViewById(R.id.setting_latest_version).performClick();
		assertEquals("正在检查新版本，请稍候...", ShadowToast.getTextOfLatestToast());
		assertTrue(Device.runUntil(() -> broadcast(XcallReceiver.ACT_UPDATE_APK)));
		// the main screen updates the lib and fetches the APK it is told of, before the next test
		String lop = new File(app.getFilesDir(), "lib/lop.dat").getPath();
		// peekNextStartedActivity leaves the queued install intent in place, and the "#XCLIB 2"
		// header shows that the new library file has been written.
		assertTrue(Device.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null && Common.readFileToString(lop).startsWith("#XCLIB 2")));
	}

	@Test
	public void rateOpensTheMarket() {
		settings.findViewById(R.id.setting_rate).performClick();
		Intent market = shadowOf(settings).getNextStartedActivity();
		// The market URI carries this app's own package name as the details id.
		assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
	}
}

/*
 * Drives the main screen's side panel, buttons, menu popup and about popup in one test, checking
 * what each tap starts. The network is set to offline before the screen is built, so the update
 * check ends with the no-network message. Each call to started() takes one started-activity intent
 * off the shadow's queue. The taps and asserts must therefore stay in pairs and in this order.
 * about() reuses menuItem, so the about popup is reached the same way as the menu entries.
 */
package elvetec.Xcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import elvetec.Shipian.R;
import elvetec.Xcall.Update.UpdateActivity;
import elvetec.Xcall.Update.UpdateService;
import elvetec.Xcall.blackwhite.BlackWhiteActivity;
import elvetec.Xcall.follow.FollowActivity;
import elvetec.Xcall.intercept.record.InterceptRecordActivity;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private XcallActivity activity;

	private String started() {
		// getNextStartedActivity removes the intent it returns; a tap that started nothing leaves
		// it null, and this line then throws.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Taps item i of the menu popup (as the moremenu button opens it). */
	private void menuItem(int i) {
		activity.findViewById(R.id.moremenu).performClick();
		// Idling lets the click's queued work run, so the popup exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The latest popup window is the one the moremenu click just opened.
		GridView grid = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_grid);
		// Passes the child view, position and adapter id as a real tap on that grid cell would.
		grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
	}

	private PopupWindow about() {
		// Position 5 is the entry after the five menu entries checked in the loop below.
		menuItem(5);
		return shadowOf(app).getLatestPopupWindow();
	}

	@Test
	public void panelMenuAndAboutOpenWhatTheyName() throws Exception {
		Device.mountStorage();
		Device.bindServices(app);
		// Offline, so that only the about popup's update button starts an update check.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity = Robolectric.buildActivity(XcallActivity.class).setup().get();

		// The panel slides out 2 s after the screen opens; btnInOut slides it in again.
		View funcview = activity.findViewById(R.id.funcview);
		// Three seconds covers the 2 s delay before the panel hides.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, funcview.getVisibility());
		// Tapping btnInOut brings the panel back; one second of idling lets that finish before
		// visibility is read.
		activity.findViewById(R.id.btnInOut).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, funcview.getVisibility());

		activity.findViewById(R.id.btnBlock).performClick();
		assertEquals(InterceptRecordActivity.class.getName(), started());
		activity.findViewById(R.id.layBW).performClick();
		assertEquals(BlackWhiteActivity.class.getName(), started());
		activity.findViewById(R.id.btnFollow).performClick();
		assertEquals(FollowActivity.class.getName(), started());
		activity.findViewById(R.id.layConfig).performClick();
		assertEquals(SettingActivity.class.getName(), started());
		// Menu positions 0 to 4 must start these activities in this order.
		Class<?>[] menu = { InterceptRecordActivity.class, FollowActivity.class, BlackWhiteActivity.class, UpdateActivity.class, SettingActivity.class };
		for (int i = 0; i < menu.length; i++) {
			menuItem(i);
			assertEquals(menu[i].getName(), started());
		}

		PopupWindow about = about();
		// The about popup shows the app version.
		assertEquals("V1.0.1", ((TextView) about.getContentView().findViewById(R.id.txvVersion)).getText().toString());
		about.getContentView().findViewById(R.id.btnAppr).performClick();
		// The rate button opens the store page for the app's package.
		assertEquals("market://details?id=elvetec.Shipian", shadowOf(activity).getNextStartedActivity().getDataString());
		about.getContentView().findViewById(R.id.btnShare).performClick();
		// The share button starts a chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		// Back returns true and closes the about popup.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(about.isShowing());

		// Reopened because back closed it; the suggest button also closes it.
		about = about();
		about.getContentView().findViewById(R.id.suggestbtn).performClick();
		assertEquals(SuggestActivity.class.getName(), started());
		assertFalse(about.isShowing());

		// The update check runs in UpdateService, which tells of it and of its answer.
		about = about();
		// Drops services started while the screen was set up, so the next started service is the
		// one the update button starts.
		shadowOf(activity).clearStartedServices();
		about.getContentView().findViewById(R.id.updatebtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(about.isShowing());
		assertEquals(UpdateService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		// showedToast looks at every toast shown, while the next line looks only at the last. The
		// check message must appear first, and the no-network reply must come last.
		assertTrue(ShadowToast.showedToast("正在检查新版本，请稍候..."));
		assertEquals(app.getString(R.string.submitnonet), ShadowToast.getTextOfLatestToast());
	}
}

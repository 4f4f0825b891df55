/*
 * Types numbers into the main screen's input and checks the result text and which controls show.
 * Each test builds a fresh screen after mounting storage and binding services. The three tests
 * that install the library expect a location lookup, while the last runs without it and expects a
 * not-ready message. A normal number, a flagged number and a two-digit input give the normal hint,
 * the warning with vibration, and the main hint.
 */
package elvetec.Xcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elvetec.Shipian.R;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class NumberLookupTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Device.mountStorage();
		Device.bindServices(app);
	}

	/**
	 * The results are read without idling the looper, so the checks rely on the screen updating
	 * while setText runs.
	 */
	private XcallActivity typeNumber(String number) {
		XcallActivity activity = Robolectric.buildActivity(XcallActivity.class).setup().get();
		((TextView) activity.findViewById(R.id.edittext)).setText(number);
		return activity;
	}

	private static String result(XcallActivity activity) {
		return ((TextView) activity.findViewById(R.id.resultInfo)).getText().toString();
	}

	@Test
	public void numberShowsLocationAndNormalHint() throws Exception {
		Device.installLib(app);
		XcallActivity activity = typeNumber("13800138000");
		assertTrue(result(activity).contains("北京 移动"));
		assertTrue(result(activity).contains(app.getString(R.string.hint_normal)));
		// A normal number shows the control view but not the warning button.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ctrlview).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.warningbtn).getVisibility());
	}

	@Test
	public void badNumberWarnsAndVibrates() throws Exception {
		Device.installLib(app);
		XcallActivity activity = typeNumber("13912345678");
		assertTrue(result(activity).contains("上海 移动"));
		assertTrue(result(activity).contains(app.getString(R.string.hint_warning)));
		// A flagged number shows the warning button.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.warningbtn).getVisibility());
		// A non-null pattern means the screen vibrated with a pattern.
		assertNotNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
	}

	@Test
	public void shortInputShowsMainHint() throws Exception {
		Device.installLib(app);
		XcallActivity activity = typeNumber("13");
		// Two digits are too few for a lookup, so the main hint stays and the control view is
		// hidden.
		assertEquals(app.getString(R.string.MainHint), result(activity));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ctrlview).getVisibility());
	}

	@Test
	public void withoutDataLookupAnswersNotReady() {
		// No installLib call here, so lookup has no data.
		XcallActivity activity = typeNumber("13800138000");
		assertTrue(result(activity).contains("库未准备好"));
	}
}

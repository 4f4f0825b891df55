/*
 * Robolectric test of the DianDongDemo screen. After setup the content view holds two children,
 * the second showing text with 点动, and a toast says the ad is shown. Two views, found by ids that
 * are array resource ids, toast when clicked. The back key opens an asking dialog: its negative
 * button keeps the activity open and its positive button finishes it.
 */
package com.nd.diandong.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import elvetec.Shipian.R;

@RunWith(RobolectricTestRunner.class)
public class DianDongDemoTest {

	/**
	 * Asserts that onKeyDown consumes back, then returns the dialog that press opened, which is
	 * the latest one Robolectric recorded.
	 */
	private static AlertDialog pressBack(DianDongDemo demo) {
		assertTrue(demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void adBarButtonsAndBackAsks() {
		DianDongDemo demo = Robolectric.buildActivity(DianDongDemo.class).setup().get();
		ViewGroup content = demo.findViewById(android.R.id.content);
		assertEquals(2, content.getChildCount());
		assertTrue(((TextView) content.getChildAt(1)).getText().toString().contains("点动"));
		assertEquals("点动广告已显示", ShadowToast.getTextOfLatestToast());

		demo.findViewById(R.array.select_dialog_items2).performClick();
		assertEquals("按钮一被点击", ShadowToast.getTextOfLatestToast());
		demo.findViewById(R.array.select_dialog_days).performClick();
		assertEquals("按钮二被点击", ShadowToast.getTextOfLatestToast());

		// other keys, such as volume, are left to the system
		assertFalse(demo.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		AlertDialog ask = pressBack(demo);
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog's dismissal is posted to the main looper, so the looper is idled before
		// isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(demo.isFinishing());
		pressBack(demo).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(demo.isFinishing());
	}
}

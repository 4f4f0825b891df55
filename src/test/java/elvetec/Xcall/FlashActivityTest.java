/*
 * Checks that the splash screen starts XcallActivity no sooner than two seconds after it opens,
 * and that it finishes itself.
 */
package elvetec.Xcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

	@Test
	public void splashOpensMainScreenAfterTwoSeconds() throws Exception {
		Device.mountStorage();
		long opened = System.currentTimeMillis();
		FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// returns it.
		Device.runUntil(() -> shadowOf(flash).peekNextStartedActivity() != null);
		assertTrue(System.currentTimeMillis() - opened >= 2000);
		Intent next = shadowOf(flash).getNextStartedActivity();
		assertEquals(XcallActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(flash.isFinishing());
	}
}

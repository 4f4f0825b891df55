package elvetec.Xcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

	@Test
	public void splashOpensMainScreenAfterTwoSeconds() throws Exception {
		Device.mountStorage();
		FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(flash).getNextStartedActivity());

		Thread.sleep(800);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(flash).getNextStartedActivity();
		assertEquals(XcallActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(flash.isFinishing());
	}
}

/*
 * Checks that the main screen fills its ad container with the ad network the stub server names,
 * and not sooner than two seconds after the screen opens.
 */
package elvetec.Xcall.AD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.domob.android.ads.DomobAdView;
import elvetec.Shipian.R;
import elvetec.Xcall.XcallActivity;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class XcallAdTest {

	@Test
	public void serverNamedAdNetworkFillsContainerTwoSecondsAfterScreenOpens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Device.mountStorage();
		Device.bindServices(app);
		Device.startServer();
		// This is taken before setup, so the elapsed-time check below covers the whole delay from
		// opening the screen.
		long opened = System.currentTimeMillis();
		XcallActivity activity = Robolectric.buildActivity(XcallActivity.class).setup().get();
		LinearLayout container = activity.findViewById(R.id.adview);

		// the server's ad type is "duomeng": Domob's banner
		Device.runUntil(() -> container.getChildCount() > 0);
		assertTrue(System.currentTimeMillis() - opened >= 2000);
		// The container ends up with exactly one child, the Domob banner view.
		assertEquals(1, container.getChildCount());
		assertTrue(container.getChildAt(0) instanceof DomobAdView);
	}
}

/*
 * Checks the news feed the main screen shows while its input is empty. The feed JSON is fetched
 * straight from the local server and parsed with Gson to get the expected entries. The screen's
 * timer is then cancelled so the test runs its task by hand, one tick at a time. From twelve ticks
 * the test finds an ad and expects another six ticks later. The five lines in between must match
 * consecutive feed entries, wrapping round the list. Typing a number then freezes the result text,
 * and clearing it brings the feed back.
 */
package elvetec.Xcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import elvetec.Shipian.R;
import elvetec.Xcall.Intf.XcallIntfWhatsnew;
import elvetec.Xcall.JNI.LOP;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {
	private XcallActivity activity;
	private TextView result;

	/** One 5 s tick of the main screen's timer. */
	private String tick() {
		// The task is run directly, then the main looper is idled, so the UI updates it posts are
		// applied before the text is read.
		activity.timerTask.run();
		shadowOf(Looper.getMainLooper()).idle();
		return result.getText().toString();
	}

	@Test
	public void emptyInputShowsNextNewsEachTickAndAnAdAfterEveryFifth() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Device.mountStorage();
		Device.bindServices(app);
		Device.installLib(app);
		Device.startServer();
		// Read from the same host the screen uses, so the expected entries match the ones served.
		String json = new String(new URL("http://appintf.vendor.example/whatsnew.php").openStream().readAllBytes(), StandardCharsets.UTF_8);
		List<XcallIntfWhatsnew.NewInfoObject> news = new Gson().fromJson(json, XcallIntfWhatsnew.class).getNIS();
		activity = Robolectric.buildActivity(XcallActivity.class).setup().get();
		// Without cancelling, real ticks would interleave with the manual ones and shift the order
		// counted below.
		activity.timer.cancel();	// its ticks are run here instead
		result = activity.findViewById(R.id.resultInfo);
		// Ad lines start with the ad string in square brackets.
		String hint = app.getString(R.string.MainHint), ad = "[" + app.getString(R.string.ad) + "]";

		// the first tick loads the feed; ticks show entries once it is in
		Device.runUntil(() -> !tick().equals(hint));
		List<String> shown = new ArrayList<>();
		// With an ad every sixth tick, the first ad falls at index 5 or earlier, so first + 6 is
		// at most 11 and stays inside twelve ticks.
		for (int i = 0; i < 12; i++)
			shown.add(tick());
		int first = 0;
		while (!shown.get(first).startsWith(ad))
			first++;
		// Five news entries, then the next ad.
		assertTrue(shown.get(first + 6).startsWith(ad));
		int k = 0;
		// How many ticks runUntil took decides where in the feed the run now is. This finds the
		// entry the first line after the ad shows.
		while (!shown.get(first + 1).contains(news.get(k).getM()))
			k++;
		// k wraps modulo the list size: with three entries starting at k = 2, the five lines are
		// entries 2, 0, 1, 2, 0.
		for (int i = first + 1; i <= first + 5; i++, k = (k + 1) % news.size()) {
			XcallIntfWhatsnew.NewInfoObject entry = news.get(k);
			String text = shown.get(i);
			// Each line holds the entry's number, LOP's location for that number, the message, and
			// the date in parentheses.
			assertTrue(text, text.contains(entry.getN()) && text.contains(LOP.getLocation(entry.getN()))
					&& text.contains(entry.getM()) && text.contains("(" + entry.getD() + ")"));
		}

		// typing stops the feed, clearing the input starts it again
		TextView input = activity.findViewById(R.id.edittext);
		input.setText("13800138000");
		// The lookup result shows as soon as the text is set.
		String lookup = result.getText().toString();
		// A tick leaves the lookup result in place while input is present.
		assertEquals(lookup, tick());
		input.setText("");
		// Clearing shows the hint at once; the next tick replaces it with a feed line.
		assertEquals(hint, result.getText().toString());
		assertNotEquals(hint, tick());
	}
}

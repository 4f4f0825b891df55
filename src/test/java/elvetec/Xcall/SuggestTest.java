/*
 * Drives the suggestion screen. Set-up opens the main screen and cancels its timer. open() walks
 * the more-menu grid to the about pop-up and taps its suggest button, then builds SuggestActivity
 * from the intent that tap recorded. The tests cover submitting a suggestion and reading it back
 * with the get button, refusing blank text or a missing network, and paging through a long list
 * with the more button.
 */
package elvetec.Xcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import elvetec.Shipian.R;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class SuggestTest {
	private Application app;
	private XcallActivity main;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Device.mountStorage();
		Device.bindServices(app);
		Device.startServer();
		main = Robolectric.buildActivity(XcallActivity.class).setup().get();
		// Cancels the main screen's timer so its scheduled tasks do not keep running while the
		// tests drive the screens.
		main.timer.cancel();
	}

	/** Main menu, about, suggest. */
	private SuggestActivity open() {
		main.findViewById(R.id.moremenu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_grid);
		// The real child view is passed along with position and id 5, so the grid's item listener
		// gets the row view it expects.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.suggestbtn).performClick();
		return Robolectric.buildActivity(SuggestActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Each child of layoutContent is one suggestion row, newest first as listPagedByMore shows.
	 * The helper reads one text view inside row i.
	 */
	private static String row(SuggestActivity s, int i, int id) {
		LinearLayout content = s.findViewById(R.id.layoutContent);
		return ((TextView) content.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void sentSuggestionListedByGet() throws Exception {
		SuggestActivity suggest = open();
		((TextView) suggest.findViewById(R.id.unameedit)).setText("老陈");
		((TextView) suggest.findViewById(R.id.sugedit)).setText("能否支持号码分组");
		((RatingBar) suggest.findViewById(R.id.rbRank)).setRating(3.5f);
		suggest.findViewById(R.id.submitbtn).performClick();
		// A valid submit finishes the screen at once. The success toast arrives later with the
		// server's reply, so the test waits for it.
		assertTrue(suggest.isFinishing());
		assertTrue(Device.runUntil(() -> app.getString(R.string.submitsuccess).equals(ShadowToast.getTextOfLatestToast())));

		SuggestActivity list = open();
		list.findViewById(R.id.getbtn).performClick();
		LinearLayout content = list.findViewById(R.id.layoutContent);
		// The wait's result is not asserted; the row checks below fail anyway if nothing was
		// loaded.
		Device.runUntil(() -> content.getChildCount() > 0);
		assertEquals("老陈 " + app.getString(R.string.say) + ":", row(list, 0, R.id.txvOrigin));
		assertEquals("能否支持号码分组", row(list, 0, R.id.txvContent));
		// The version line joins the version name and the version code with a dot.
		assertEquals("版本: " + Common.getVerName(app) + "." + Common.getVerCode(app), row(list, 0, R.id.txvVersion));
		assertEquals(3.5f, ((RatingBar) content.getChildAt(0).findViewById(R.id.rtbRank)).getRating(), 0);
		// Once a list has been loaded, the get button is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.getbtn).getVisibility());
	}

	@Test
	public void blankOrOfflineNotSent() {
		SuggestActivity suggest = open();
		((TextView) suggest.findViewById(R.id.sugedit)).setText(" \n ");
		suggest.findViewById(R.id.submitbtn).performClick();
		assertEquals(app.getString(R.string.submittip), ShadowToast.getTextOfLatestToast());
		((TextView) suggest.findViewById(R.id.sugedit)).setText("好用");
		// With no active network, the submit is refused with the no-network toast and the screen
		// stays open.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		suggest.findViewById(R.id.submitbtn).performClick();
		assertEquals(app.getString(R.string.submitnonet), ShadowToast.getTextOfLatestToast());
		assertFalse(suggest.isFinishing());
	}

	@Test
	public void listPagedByMore() throws Exception {
		for (int i = 1; i <= 6; i++)
			new URL("http://appintf.vendor.example/suggest.php?ct=page" + i + "&rk=2").openStream().close();
		SuggestActivity list = open();
		LinearLayout content = list.findViewById(R.id.layoutContent);
		View more = list.findViewById(R.id.layoutMore);
		list.findViewById(R.id.getbtn).performClick();
		Device.runUntil(() -> content.getChildCount() > 0);
		// The first page holds five rows, newest first, page6 down to page2, and the more bar is
		// still visible.
		assertEquals(5, content.getChildCount());
		assertEquals("page6", row(list, 0, R.id.txvContent));
		assertEquals("page2", row(list, 4, R.id.txvContent));
		assertEquals(View.VISIBLE, more.getVisibility());
		// each tap asks from the rows shown; the last page hides "more"
		while (more.getVisibility() == View.VISIBLE) {
			int shown = content.getChildCount();
			list.findViewById(R.id.btnMore).performClick();
			// Each pass waits for the row count to grow past what was shown before the tap. The
			// loop ends once more is hidden.
			Device.runUntil(() -> content.getChildCount() > shown);
		}
		// After the paging, page1 sits at index 5, and the list ends with a row the server already
		// held before the test posted anything.
		assertEquals("page1", row(list, 5, R.id.txvContent));
		assertEquals("很好用，骚扰电话少多了", row(list, content.getChildCount() - 1, R.id.txvContent));
	}
}

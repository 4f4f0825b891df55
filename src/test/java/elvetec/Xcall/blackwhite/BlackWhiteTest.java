/*
 * Tests the black and white number lists end to end: adding numbers by hand, importing them from
 * the call log, messages and contacts, changing the type, moving, deleting, and the matching
 * rules. Phone is a content provider registered under the call log, SMS, MMS and contacts
 * authorities, and it answers only the rows a test put into it. seed() writes the list file and
 * rebuilds the static BlackWhiteInfos from it, while stored() reads the file afresh, so the checks
 * see what was saved. Screens are chained by hand: next() builds the activity a screen asked to
 * start for a result, and returnTo() hands the finished screen's result back to it.
 */
package elvetec.Xcall.blackwhite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import elvetec.Shipian.R;
import elvetec.Xcall.Common;
import elvetec.Xcall.InfosActivity;
import elvetec.Xcall.ReportActivity;
import elvetec.Xcall.XcallActivity;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class BlackWhiteTest {
	/**
	 * Stand-in for the phone's call log, SMS, MMS and contacts providers: a query answers the rows
	 * the test put under its authority and path, filtered by a "column=value" selection.
	 */
	public static class Phone extends ContentProvider {
		/**
		 * Column names per table, keyed by authority followed by path, for example
		 * "call_log/calls".
		 */
		private final Map<String, String[]> columns = new HashMap<>();
		/**
		 * Rows per table under the same key. Each row holds one value per column, in the order the
		 * columns were put.
		 */
		private final Map<String, List<Object[]>> rows = new HashMap<>();

		/**
		 * The columns are split on commas, and the values are cut into rows of that length. With 4
		 * columns and 12 values this gives rows [0,4), [4,8) and [8,12). Returning this lets
		 * several puts be chained.
		 */
		Phone put(String table, String cols, Object... values) {
			String[] c = cols.split(",");
			columns.put(table, c);
			for (int i = 0; i < values.length; i += c.length)
				rows.computeIfAbsent(table, k -> new ArrayList<>()).add(Arrays.copyOfRange(values, i, i + c.length));
			return this;
		}

		@Override	// synchronized: a test that holds the provider keeps a reading worker waiting
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String table = uri.getAuthority() + uri.getPath();
			// An unknown table yields an empty cursor with a single _id column. Projection and
			// order are ignored, and every put column is returned.
			String[] cols = columns.getOrDefault(table, new String[] { "_id" });
			MatrixCursor cursor = new MatrixCursor(cols);
			for (Object[] row : rows.getOrDefault(table, new ArrayList<>())) {
				// A selection is split at '='. A row is kept when its value in that column, turned
				// into text, equals the right side. "msg_id=7" keeps rows whose msg_id is 7, and a
				// null selection keeps every row.
				String[] kv = selection == null ? null : selection.split("=");
				if (kv == null || String.valueOf(row[Arrays.asList(cols).indexOf(kv[0])]).equals(kv[1]))
					cursor.addRow(row);
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		/**
		 * Writes are ignored and report that nothing changed.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private Application app;
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Device.mountStorage();
		Device.bindServices(app);
		Device.installLib(app);
		phone = new Phone();
		// One provider serves all four authorities, so every test fills them through phone alone.
		for (String authority : new String[] { "call_log", "sms", "mms", "com.android.contacts" })
			ShadowContentResolver.registerProviderInternal(authority, phone);
		// Every test starts from an empty list file; a test that needs entries seeds the file
		// again.
		seed("");
	}

	/** Writes the list file and loads it as a new process would (the sandbox keeps the statics). */
	private static void seed(String entries) throws Exception {
		// The file name is set before BlackWhiteInfos is rebuilt, because the new instance reads
		// the file it names.
		BlackWhiteActivity.bkwfilename = Common.getBasePath() + "/blackwhite.list";
		try (FileWriter w = new FileWriter(BlackWhiteActivity.bkwfilename)) {
			// The file holds a JSON object whose cts array holds the entries; seed("") writes
			// {"cts":[]}.
			w.write("{\"cts\":[" + entries + "]}");
		}
		BlackWhiteActivity.blackwhiteinfos = new BlackWhiteInfos(BlackWhiteActivity.bkwfilename);
	}

	/**
	 * Builds one JSON entry with an empty name and empty notes. Going by queryRules, type 1 blocks
	 * calls, type 2 blocks messages and type 0 blocks both. userType 0 puts the entry on the black
	 * tab and 1 on the white tab, and seg marks a prefix entry.
	 */
	private static String entry(String number, int type, int userType, boolean seg) {
		return "{\"number\":\"" + number + "\",\"name\":\"\",\"notes\":\"\",\"type\":" + type
				+ ",\"userType\":" + userType + ",\"seg\":" + seg + "}";
	}

	/** The list as stored in the file. */
	private static List<BlackWhiteInfo> stored() {
		return new BlackWhiteInfos(BlackWhiteActivity.bkwfilename).getCTS();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times with a 10 ms sleep, about five seconds in all. The main looper is
		// idled on each pass so results posted from worker threads get applied. The final assert
		// checks the condition once more.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private BlackWhiteActivity openLists() throws InterruptedException {
		XcallActivity main = Robolectric.buildActivity(XcallActivity.class).setup().get();
		// the screen's worker thread posts its input suggestions; left pending, they reach the next test's set-up
		waitFor(() -> ((AutoCompleteTextView) main.findViewById(R.id.edittext)).getAdapter() != null);
		main.findViewById(R.id.btnBW).performClick();
		return Robolectric.buildActivity(BlackWhiteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// peek leaves the intent queued. returnTo later takes it off with getNextStartedActivity
		// when it delivers the result.
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the started screen to finish and hands its result back to the screen that started it. */
	private static void returnTo(Activity from, Activity started) throws InterruptedException {
		waitFor(started::isFinishing);
		// The started screen's result code and result intent are delivered to the starting screen
		// as its activity result. Idling then runs what that screen posts in response.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
		idle();
	}

	private static Activity openEdit(BlackWhiteActivity lists, boolean white) {
		// The screen opens on the black tab, so only the white list needs a tab tap first.
		if (white)
			lists.findViewById(R.id.btnTabWhite).performClick();
		lists.findViewById(R.id.btnAdd).performClick();
		return white ? next(lists, WhiteEditActivity.class) : next(lists, BlackEditActivity.class);
	}

	/** Picks import choice 1 (calls), 2 (messages) or 3 (contacts) and waits for the numbers. */
	private static SelectNumberActivity importFrom(Activity edit, int choice) throws InterruptedException {
		((Spinner) edit.findViewById(R.id.numberspinner)).setSelection(choice);
		// Idling lets the spinner's selection start SelectNumberActivity. The wait that follows
		// lasts until the worker has filled the list with at least one row.
		idle();
		SelectNumberActivity select = next(edit, SelectNumberActivity.class);
		waitFor(() -> ((ListView) select.findViewById(R.id.MultiList)).getChildCount() > 0);
		return select;
	}

	private static String rowText(Activity a, int list, int row, int view) {
		// getChildAt counts only the rows laid out on screen, which is enough for the short lists
		// used here.
		return ((TextView) ((ListView) a.findViewById(list)).getChildAt(row).findViewById(view)).getText().toString();
	}

	private static String title(BlackWhiteActivity lists) {
		return ((TextView) lists.findViewById(R.id.titleInfo)).getText().toString();
	}

	private static void save(BlackWhiteActivity lists, Activity edit) throws InterruptedException {
		edit.findViewById(R.id.savebtn).performClick();
		returnTo(lists, edit);
	}

	/** Opens a row's menu and picks the item with this title. */
	private static void menu(BlackWhiteActivity lists, int row, String item) {
		((ListView) lists.findViewById(R.id.ictList)).getChildAt(row).findViewById(R.id.btnMenu).performClick();
		// The row menu lives in the activity's popupWin. Items are found by title, so their order
		// in the grid does not matter to the tests.
		GridView grid = (GridView) lists.popupWin.getContentView().findViewById(R.id.popup_grid);
		int i = 0;
		while (!item.equals(grid.getAdapter().getItem(i)))
			i++;
		grid.performItemClick(null, i, i);
		idle();
	}

	@Test
	public void addBlackByHand() throws Exception {
		BlackWhiteActivity lists = openLists();
		Activity edit = openEdit(lists, false);
		((TextView) edit.findViewById(R.id.numberedit)).setText("13800138000,13912345678 010");
		((TextView) edit.findViewById(R.id.notesedit)).setText("ad");
		((Spinner) edit.findViewById(R.id.typespinner)).setSelection(1);
		save(lists, edit);

		// Both a comma and a space separate numbers, so three entries are saved and the title
		// shows (3).
		assertEquals("黑名单(3)", title(lists));
		assertEquals("13800138000", rowText(lists, R.id.ictList, 0, R.id.topTextView));
		assertEquals("北京 移动", rowText(lists, R.id.ictList, 0, R.id.zoneTextView));
		assertEquals("ad", rowText(lists, R.id.ictList, 2, R.id.notesTextView));
		List<BlackWhiteInfo> cts = stored();
		assertEquals("010", cts.get(2).getNumber());
		// Spinner position 1 is stored as type 1, and an entry added from the black tab gets
		// userType 0.
		assertEquals(1, cts.get(2).getType());
		assertEquals(0, cts.get(2).getUserType());
	}

	@Test
	public void addWhiteSegmentByHand() throws Exception {
		BlackWhiteActivity lists = openLists();
		Activity edit = openEdit(lists, true);
		((TextView) edit.findViewById(R.id.numberedit)).setText("0755");
		((CheckBox) edit.findViewById(R.id.ckbSeg)).setChecked(true);
		save(lists, edit);

		assertEquals("白名单(1)", title(lists));
		// A segment is shown with a trailing '*'.
		assertEquals("0755*", rowText(lists, R.id.ictList, 0, R.id.topTextView));
		assertEquals("广东 深圳", rowText(lists, R.id.ictList, 0, R.id.zoneTextView));
		assertTrue(stored().get(0).isSeg());
		// A number starting 0755 matches the segment; the query returns the matched entry's user
		// type, here 1 for white.
		assertEquals(1, BlackWhiteActivity.blackwhiteinfos.queryCTSByNumberType("075588889999", true));
	}

	@Test
	public void blankNumberShowsTip() throws Exception {
		BlackWhiteActivity lists = openLists();
		Activity edit = openEdit(lists, false);
		((TextView) edit.findViewById(R.id.numberedit)).setText("  ");
		edit.findViewById(R.id.savebtn).performClick();
		// A blank number raises the numberaddtip dialog, the screen stays open and nothing is
		// written.
		assertEquals(app.getString(R.string.numberaddtip), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(edit.isFinishing());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void importFromCallLog() throws Exception {
		phone.put("call_log/calls", "number,name,type,date",
				"138 0013 8000", "Li", 1, "3000", "+8613912345678", null, 3, "2000", "13800138000", "Li", 2, "1000");
		BlackWhiteActivity lists = openLists();
		Activity edit = openEdit(lists, false);
		SelectNumberActivity select = importFrom(edit, 1);
		assertEquals(app.getString(R.string.import_recentcall), ((TextView) select.findViewById(R.id.title)).getText());
		assertEquals("13800138000  Li", rowText(select, R.id.MultiList, 0, R.id.item_tv));
		assertEquals(2, ((ListView) select.findViewById(R.id.MultiList)).getCount());
		select.findViewById(R.id.selectallbtn).performClick();
		select.findViewById(R.id.okbtn).performClick();
		returnTo(edit, select);
		// The selected numbers come back joined into the edit field, each followed by a semicolon.
		assertEquals("13800138000;13912345678;", ((TextView) edit.findViewById(R.id.numberedit)).getText().toString());
		save(lists, edit);

		assertEquals("黑名单(2)", title(lists));
		// A row with a name shows it in parentheses after the number; a row without a name shows
		// the number alone.
		assertEquals("13800138000(Li)", rowText(lists, R.id.ictList, 0, R.id.topTextView));
		assertEquals("13912345678", rowText(lists, R.id.ictList, 1, R.id.topTextView));
		assertEquals("Li", stored().get(0).getName());
	}

	@Test
	public void importFromMessages() throws Exception {
		// SMS rows are read under "sms/" and the sender's name through phone_lookup on the number.
		// The MMS sender is read from "mms/7/addr", selected by msg_id. Both SMS share one number,
		// so the list holds two numbers.
		phone.put("sms/", "_id,address,date,body,read,type", 1, "13800138000", "2000", "hi", 1, 1, 2, "13800138000", "1000", "yo", 1, 2)
				.put("com.android.contacts/phone_lookup/13800138000", "display_name", "Li")
				.put("mms/", "_id,date,read,sub,msg_box", 7, "1", 1, null, 1)
				.put("mms/7/addr", "msg_id,address", 7, "13912345678");
		BlackWhiteActivity lists = openLists();
		Activity edit = openEdit(lists, true);
		SelectNumberActivity select = importFrom(edit, 2);
		ListView list = (ListView) select.findViewById(R.id.MultiList);
		assertEquals(2, list.getCount());
		select.findViewById(R.id.selectallbtn).performClick();
		// Select all followed by cancel all clears every tick, and then only row 1 is ticked, so a
		// single number is saved.
		select.findViewById(R.id.cancelallbtn).performClick();
		list.performItemClick(list.getChildAt(1), 1, 1);
		select.findViewById(R.id.okbtn).performClick();
		returnTo(edit, select);
		save(lists, edit);

		assertEquals("白名单(1)", title(lists));
		assertEquals("13912345678", stored().get(0).getNumber());
		// An entry saved from the white tab gets userType 1.
		assertEquals(1, stored().get(0).getUserType());
	}

	@Test
	public void importFromContacts() throws Exception {
		// Contacts are joined to their phones through contact_id, and the dashes in the first
		// number are dropped.
		phone.put("com.android.contacts/contacts", "_id,display_name", 1, "Li Lei", 2, "Wang")
				.put("com.android.contacts/data/phones", "contact_id,data1", 1, "138-0013-8000", 2, "13912345678");
		BlackWhiteActivity lists = openLists();
		Activity edit = openEdit(lists, false);
		SelectNumberActivity select = importFrom(edit, 3);
		assertEquals("13912345678  Wang", rowText(select, R.id.MultiList, 1, R.id.item_tv));
		select.findViewById(R.id.selectallbtn).performClick();
		select.findViewById(R.id.okbtn).performClick();
		returnTo(edit, select);
		save(lists, edit);

		assertEquals("13800138000(Li Lei)", rowText(lists, R.id.ictList, 0, R.id.topTextView));
		assertEquals("Wang", stored().get(1).getName());
	}

	@Test
	public void importWhiteKeepsNamesWithSpaces() throws Exception {
		// One name contains a space and the other a comma. Both survive the round trip into the
		// white list intact.
		phone.put("com.android.contacts/contacts", "_id,display_name", 1, "Li Lei", 2, "Wang, Jr")
				.put("com.android.contacts/data/phones", "contact_id,data1", 1, "13800138000", 2, "13912345678");
		BlackWhiteActivity lists = openLists();
		Activity edit = openEdit(lists, true);
		SelectNumberActivity select = importFrom(edit, 3);
		select.findViewById(R.id.selectallbtn).performClick();
		select.findViewById(R.id.okbtn).performClick();
		returnTo(edit, select);
		save(lists, edit);
		assertEquals("Li Lei", stored().get(0).getName());
		assertEquals("Wang, Jr", stored().get(1).getName());
	}

	@Test
	public void separatorsAddNoBlankNumbers() throws Exception {
		BlackWhiteActivity lists = openLists();
		Activity edit = openEdit(lists, false);
		((TextView) edit.findViewById(R.id.numberedit)).setText(",13800138000, 13912345678");
		save(lists, edit);
		assertEquals("黑名单(2)", title(lists));
		edit = openEdit(lists, true);
		((TextView) edit.findViewById(R.id.numberedit)).setText(" 0755  021");
		save(lists, edit);
		assertEquals("白名单(2)", title(lists));
		assertEquals(4, stored().size());
	}

	@Test
	public void selectAllWhileNumbersLoad() throws Exception {
		phone.put("call_log/calls", "number,name,type,date", "13800138000", "Li", 1, "1000");
		Intent intent = new Intent(app, SelectNumberActivity.class).putExtra("importtype", app.getString(R.string.import_recentcall));
		SelectNumberActivity select;
		// Holding the provider's monitor blocks the synchronized query, so select all is tapped
		// while the worker still waits for its rows. The test passes if the screen copes and later
		// shows the number.
		synchronized (phone) {	// the worker's call log query waits: the numbers are still loading
			select = Robolectric.buildActivity(SelectNumberActivity.class, intent).setup().get();
			select.findViewById(R.id.selectallbtn).performClick();
		}
		waitFor(() -> ((ListView) select.findViewById(R.id.MultiList)).getChildCount() > 0);
	}

	private static Map<String, Object> row(String number, int type, int userType, boolean select) {
		// One row map for the holder; "select" decides whether its check box starts out checked.
		return Map.of("number", number, "type", type, "usertype", userType, "notes", "", "isSeg", false, "name", "", "select", select);
	}

	@Test
	public void reboundRowShowsItsIconsAndTellsItsPosition() {
		View view = LayoutInflater.from(app).inflate(R.layout.multiitem, null);
		BlackWhiteViewHolder holder = new BlackWhiteViewHolder();
		holder.init(view);
		Object[] told = new Object[1];
		// The listener records the position tag of the check box it fires for.
		holder.setListener((box, checked) -> told[0] = box.getTag(R.id.vhk_position), null, null);
		holder.setData(0, row("021", 0, 1, false));	// a white row hides the icons
		holder.setData(1, row("13800138000", 2, 0, true));	// its recycled view shows a black one
		assertEquals(View.VISIBLE, view.findViewById(R.id.callimg).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.msgimg).getVisibility());
		// The listener reported position 1, so rebinding the view updated the tag before the
		// checked state was set.
		assertEquals(1, told[0]);
	}

	@Test
	public void changeInterceptType() throws Exception {
		seed(entry("13800138000", 0, 0, false));
		BlackWhiteActivity lists = openLists();
		menu(lists, 0, app.getString(R.string.mod_inter_mode));
		// Dialog item 2 stores type 2 for the entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, stored().get(0).getType());
	}

	@Test
	public void moveBetweenLists() throws Exception {
		seed(entry("13800138000", 1, 0, false));
		BlackWhiteActivity lists = openLists();
		// Moving an entry changes its userType in the file, and the black tab's count drops to 0.
		menu(lists, 0, "转为白名单用户");
		assertEquals("黑名单(0)", title(lists));
		assertEquals(1, stored().get(0).getUserType());

		lists.findViewById(R.id.btnTabWhite).performClick();
		idle();
		assertEquals("白名单(1)", title(lists));
		menu(lists, 0, "转为黑名单用户");
		assertEquals(0, stored().get(0).getUserType());
	}

	@Test
	public void selectAllCancelAndDeleteSelected() throws Exception {
		seed(entry("13800138000", 0, 0, false) + "," + entry("13912345678", 0, 0, false) + ","
				+ entry("010", 0, 0, true) + "," + entry("021", 0, 1, false));
		BlackWhiteActivity lists = openLists();
		View bar = lists.findViewById(R.id.btnlayout);
		// Select mode shows the action bar; select all followed by cancel hides the bar again.
		menu(lists, 0, app.getString(R.string.select_mode));
		assertEquals(View.VISIBLE, bar.getVisibility());
		lists.findViewById(R.id.ict_select_btn).performClick();
		lists.findViewById(R.id.ict_cancel_btn).performClick();
		assertEquals(View.GONE, bar.getVisibility());

		ListView list = (ListView) lists.findViewById(R.id.ictList);
		// Rows 0 and 2 are ticked by tapping them. Delete removes both, leaving one black entry
		// and the white one.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(2), 2, 2);
		idle();
		assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.checkBox)).isChecked());
		lists.findViewById(R.id.ict_del_btn).performClick();
		idle();
		assertEquals("黑名单(1)", title(lists));
		List<BlackWhiteInfo> cts = stored();
		assertEquals(2, cts.size());
		assertEquals("13912345678", cts.get(0).getNumber());
		assertEquals("021", cts.get(1).getNumber());

		lists.findViewById(R.id.btnTabWhite).performClick();
		idle();
		// On the white tab, delete removes only that tab's entry, so one stored entry remains.
		list.performItemClick(list.getChildAt(0), 0, 0);
		lists.findViewById(R.id.ict_select_btn).performClick();
		lists.findViewById(R.id.ict_del_btn).performClick();
		assertEquals(1, stored().size());
	}

	@Test
	public void deleteOne() throws Exception {
		seed(entry("13800138000", 0, 0, false) + "," + entry("13912345678", 0, 0, false));
		BlackWhiteActivity lists = openLists();
		// Deleting a single row takes effect only after the dialog's positive button is pressed.
		menu(lists, 1, app.getString(R.string.delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("黑名单(1)", title(lists));
		assertEquals(1, stored().size());
		assertEquals("13800138000", stored().get(0).getNumber());
	}

	@Test
	public void rowMenuActions() throws Exception {
		seed(entry("13800138077", 0, 0, false) + "," + entry("13912345678", 0, 1, false));
		BlackWhiteActivity lists = openLists();
		menu(lists, 0, app.getString(R.string.view_more_info));
		Intent info = shadowOf(lists).getNextStartedActivity();
		assertEquals(InfosActivity.class.getName(), info.getComponent().getClassName());
		// The info screen receives the row's number as the "number" extra.
		assertEquals("13800138077", info.getStringExtra("number"));
		menu(lists, 0, app.getString(R.string.report_it));
		Intent report = shadowOf(lists).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		// Reporting a black entry passes dttype 0; the white-tab report below passes no dttype at
		// all.
		assertEquals(0, report.getIntExtra("dttype", -1));
		menu(lists, 0, app.getString(R.string.add_to_follow));
		assertEquals(app.getString(R.string.followok), ShadowToast.getTextOfLatestToast());
		menu(lists, 0, app.getString(R.string.sendmsg));
		Intent sms = shadowOf(lists).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The message and call actions target the row's number through smsto: and tel: URIs.
		assertEquals("smsto:13800138077", sms.getDataString());
		menu(lists, 0, app.getString(R.string.call));
		Intent call = shadowOf(lists).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138077", call.getDataString());

		lists.findViewById(R.id.btnTabWhite).performClick();
		idle();
		menu(lists, 0, app.getString(R.string.report_it));
		report = shadowOf(lists).getNextStartedActivity();
		assertEquals("13912345678", report.getStringExtra("number"));
		assertFalse(report.hasExtra("dttype"));
	}

	@Test
	public void queryRules() throws Exception {
		seed(entry("13800138000", 1, 0, false) + "," + entry("13912345678", 2, 1, false) + ","
				+ entry("021", 0, 1, true) + "," + entry("0215", 0, 0, true));
		BlackWhiteInfos infos = BlackWhiteActivity.blackwhiteinfos;
		// type 1: calls only; type 2: messages only; a plain entry matches the whole number
		assertEquals(0, infos.queryCTSByNumberType("13800138000", true));
		assertEquals(-1, infos.queryCTSByNumberType("13800138000", false));
		assertEquals(-1, infos.queryCTSByNumberType("13912345678", true));
		assertEquals(1, infos.queryCTSByNumberType("13912345678", false));
		// A number one digit shorter than a plain entry does not match it.
		assertEquals(-1, infos.queryCTSByNumberType("1380013800", true));
		// type 0: both; a segment matches by prefix; "021" comes first and wins over "0215"
		assertEquals(1, infos.queryCTSByNumberType("02155556666", true));
		// The result is 1 because it is the user type of "021"; a match on "0215" would have given
		// 0.
		assertEquals(1, infos.queryCTSByNumberType("02155556666", false));
		// A number shorter than every segment matches none of them.
		assertEquals(-1, infos.queryCTSByNumberType("02", false));
	}
}

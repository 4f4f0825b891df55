/*
 * Robolectric tests of call, SMS and MMS blocking and of the record screen and notification built
 * on its records. setUp resets shared static state: the black and white lists, the intercept
 * records, the notification manager field and notifyType. It also writes the server sensitive-word
 * and white-number files and registers a sink receiver that collects every SMS and MMS broadcast
 * passed on. Tests broadcast phone-state, SMS and WAP-push intents carrying built PDUs, then idle
 * the main looper so the receivers run. They then check records, ringer mode, notifications,
 * overlay windows and content-resolver statements.
 */
package elvetec.Xcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elvetec.Shipian.R;
import elvetec.Xcall.JNI.LOP;
import elvetec.Xcall.JNI.XCM;
import elvetec.Xcall.blackwhite.BlackWhiteActivity;
import elvetec.Xcall.blackwhite.BlackWhiteInfo;
import elvetec.Xcall.blackwhite.BlackEditActivity;
import elvetec.Xcall.blackwhite.WhiteEditActivity;
import elvetec.Xcall.intercept.Intercept;
import elvetec.Xcall.intercept.InterceptRecords;
import elvetec.Xcall.intercept.record.InterceptRecordActivity;
import elvetec.Xcall.notification.NotificationOp;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class InterceptTest {
	/**
	 * BLACK is put on the black list in setUp. BAD and NORMAL differ only by the native lookups:
	 * BAD is blocked under deal type 1 and shows a warning verdict. SERVER_WHITE is in the seeded
	 * server white list.
	 */
	static final String BLACK = "13700001111", BAD = "13912345678", NORMAL = "13800138000", SERVER_WHITE = "02188886666";
	private Application app;
	/**
	 * Intents that reached the sink receiver; empty means the app aborted the ordered broadcast.
	 */
	private final List<Intent> passedOn = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Device.mountStorage();
		Device.installLib(app);
		Device.routeBroadcasts(app);
		XcallActivity.setAppContext(app);
		LOP.Init();
		XCM.Init();
		Config.setDefaultConfig(app);
		// Clears the static notification manager so nothing from an earlier test's application is
		// reused, and resets notifyType.
		ReflectionHelpers.setStaticField(NotificationOp.class, "notificationManager", null);
		NotificationOp.notifyType = -1;
		// Both lists are emptied (0 black, 1 white, as addToList's userType), then BLACK is added
		// as black.
		BlackWhiteActivity.blackwhiteinfos.clearCTS(0);
		BlackWhiteActivity.blackwhiteinfos.clearCTS(1);
		addToList(BLACK, 0);
		// Collects every record id first and then deletes them in one call, instead of deleting
		// while iterating the list.
		ArrayList<Integer> ids = new ArrayList<>();
		for (InterceptRecords.InterceptObject o : Intercept.getIrList().getList())
			ids.add(o.getId());
		Intercept.getIrList().deleteRecords(ids);
		// server lists as the hourly update stores them
		write(Sensiword.fileName, "{\"status\":\"OK\",\"list\":[{\"w\":\"发票\",\"x\":\"\"}]}");
		write(WhiteNumber.fileName, "{\"status\":\"OK\",\"list\":[\"" + SERVER_WHITE + "\"]}");
		// The last-update times are set to now before update loads the files written above.
		Config.setControlLong(app, Config.keyLastUpdateSensiword, System.currentTimeMillis());
		Config.setControlLong(app, Config.keyLastUpdateWhiteNumber, System.currentTimeMillis());
		Sensiword.update(app);
		WhiteNumber.update(app);
		// the phone's messaging app, below XcallReceiver's priority
		BroadcastReceiver sink = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				passedOn.add(i);
			}
		};
		// The MMS filter carries the WAP MMS MIME type so it matches the typed broadcast that
		// mms() sends.
		app.registerReceiver(sink, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
		app.registerReceiver(sink, IntentFilter.create(Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION, "application/vnd.wap.mms-message"));
	}

	static void write(String name, String text) throws Exception {
		// Parent folders are created first; Files.write replaces an existing file.
		new File(name).getParentFile().mkdirs();
		Files.write(new File(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * userType 0 adds to the black list and 1 to the white list, as the tests use it; Save
	 * persists the change.
	 */
	static void addToList(String number, int userType) {
		BlackWhiteInfo info = new BlackWhiteInfo();
		info.setNumber(number);
		info.setUserType(userType);
		BlackWhiteActivity.blackwhiteinfos.addInfoToCTS(info);
		BlackWhiteActivity.blackwhiteinfos.Save();
	}

	private void idle() {
		// Runs everything queued on the main looper, so receivers and posted work finish before
		// the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void call(String state, String number) {
		// Sent unordered, as phone-state changes are; the number may be null, as for the idle
		// after an outgoing call.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		idle();
	}

	private void sms(String from, String body) {
		// Sent ordered so XcallReceiver can abort it before the sink sees it; the format extra
		// tells the platform parser how to read the PDU.
		app.sendOrderedBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { smsPdu(from, body) }).putExtra("format", "3gpp"), null);
		idle();
	}

	private void mms(byte[] pdu) {
		app.sendOrderedBroadcast(new Intent(Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION)
				.setType("application/vnd.wap.mms-message").putExtra("data", pdu), null);
		idle();
	}

	/** The phone's call log holding one incoming call of the number. */
	private void callLogHas(String number) {
		// Every query on the call-log URI returns this one-row cursor, giving the app an entry to
		// delete after a blocked or ring-once call.
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(CallLog.Calls._ID));
		c.setResults(new Object[][] { { 7 } });
		shadowOf(app.getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, c);
	}

	/** SMS-DELIVER (3GPP TS 23.040), UCS-2 text. */
	static byte[] smsPdu(String from, String body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0); // no SMSC
		o.write(0x04); // SMS-DELIVER, no more messages
		o.write(from.length());
		o.write(0x81);
		for (int i = 0; i < from.length(); i += 2)
			o.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4 | (from.charAt(i) - '0'));
		o.write(0); // PID
		o.write(0x08); // UCS-2
		o.writeBytes(new byte[] { 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23 });
		// The length byte counts UTF-16BE bytes, two per character for these bodies; write keeps
		// only the low eight bits, so bodies must stay within 127 characters.
		byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
		o.write(ud.length);
		o.writeBytes(ud);
		return o.toByteArray();
	}

	/** m-notification-ind (OMA MMS encapsulation 1.2). */
	static byte[] mmsPdu(String from) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] addr = (from + "/TYPE=PLMN").getBytes(StandardCharsets.US_ASCII);
		o.writeBytes(new byte[] { (byte) 0x8C, (byte) 0x82, (byte) 0x98, 'T', '1', 0, (byte) 0x8D, (byte) 0x92, (byte) 0x89 });
		// The length covers the address plus two bytes: the one written next and the zero after
		// the address.
		o.write(addr.length + 2);
		o.write(0x80);
		o.writeBytes(addr);
		o.writeBytes(new byte[] { 0, (byte) 0x8A, (byte) 0x80, (byte) 0x8E, 2, 0x10, 0, (byte) 0x88, 5, (byte) 0x81, 3, 1, 0x51, (byte) 0x80, (byte) 0x83 });
		// The notification ends with the zero-terminated content location; the restore test
		// expects this text back in the MMS inbox.
		o.writeBytes("http://mms.example/m1".getBytes(StandardCharsets.US_ASCII));
		o.write(0);
		return o.toByteArray();
	}

	private InterceptRecords.InterceptObject newest(String number) {
		// Newest stored record for the number, or null when there is none; several tests use null
		// to assert nothing was blocked.
		return Intercept.getIrList().FindNewest(number);
	}

	private String notificationText() {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		if (all.isEmpty())
			return null;
		// Inflates the latest notification's custom view to read its main text; null when nothing
		// was posted.
		View v = all.get(all.size() - 1).contentView.apply(app, null);
		return ((TextView) v.findViewById(R.id.main_notify_text)).getText().toString();
	}

	/** Counts the requests to end the call; Robolectric's own endCall only answers false. */
	@Implements(TelecomManager.class)
	public static class CountingTelecomManager extends ShadowTelecomManager {
		/**
		 * Static so tests can reset it before a call; the value otherwise carries over between
		 * tests.
		 */
		static int ended;

		@Implementation
		@Override
		public boolean endCall() {
			ended++;
			return true;
		}
	}

	@Test
	@org.robolectric.annotation.Config(shadows = CountingTelecomManager.class)
	public void blackListCallIsSilencedEndedRecordedAndNotified() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starting from normal ringer mode makes both the silencing during the ring and its undo
		// on idle visible.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		callLogHas(BLACK);
		CountingTelecomManager.ended = 0;
		call(TelephonyManager.EXTRA_STATE_RINGING, BLACK);
		// While the black-listed call rings the ringer is silent, and exactly one end-call request
		// is made.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(1, CountingTelecomManager.ended);
		// dttype 0 is the black-list reason; type 0 marks a call, while SMS records use type 1 and
		// MMS records type 2.
		assertEquals(0, newest(BLACK).getDttype());
		assertEquals(0, newest(BLACK).getType());
		assertEquals(app.getString(R.string.intercall, BLACK) + app.getString(R.string.internotes, app.getString(R.string.blacklist)), notificationText());
		call(TelephonyManager.EXTRA_STATE_IDLE, BLACK);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// Going idle restores the ringer and deletes the call from the log once.
		assertEquals(1, shadowOf(app.getContentResolver()).getDeleteStatements().size());
	}

	@Test
	public void laterCallsLeaveTheRingerModeTheUserSet() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		callLogHas(BLACK);
		call(TelephonyManager.EXTRA_STATE_RINGING, BLACK);
		call(TelephonyManager.EXTRA_STATE_IDLE, BLACK);
		// The user changes the ringer after the blocked call; the normal call that follows must
		// leave that choice in place.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		call(TelephonyManager.EXTRA_STATE_RINGING, NORMAL);
		call(TelephonyManager.EXTRA_STATE_OFFHOOK, NORMAL);
		call(TelephonyManager.EXTRA_STATE_IDLE, NORMAL);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
	}

	@Test
	public void badNumberCallBlockedOnlyWithDealTypeOne() {
		call(TelephonyManager.EXTRA_STATE_RINGING, BAD);
		call(TelephonyManager.EXTRA_STATE_OFFHOOK, BAD);
		call(TelephonyManager.EXTRA_STATE_IDLE, BAD);
		// Under the default deal type, BAD's answered call leaves no record.
		assertNull(newest(BAD));
		// Deal type 1 turns on blocking of numbers the lookup flags; the record's dttype 1 gives
		// that reason.
		Config.setControlInteger(app, Config.keyDealType, 1);
		callLogHas(BAD);
		call(TelephonyManager.EXTRA_STATE_RINGING, BAD);
		call(TelephonyManager.EXTRA_STATE_IDLE, BAD);
		assertEquals(1, newest(BAD).getDttype());
	}

	@Test
	public void whiteListAndServerWhiteNumbersPassBeforeXcm() {
		Config.setControlInteger(app, Config.keyDealType, 1);
		addToList(BAD, 1);
		// BAD, white-listed by the user, and SERVER_WHITE from the server list each ring and send
		// an SMS even under deal type 1. Neither is recorded, and both SMS reach the sink, hence
		// 2.
		for (String n : new String[] { BAD, SERVER_WHITE }) {
			call(TelephonyManager.EXTRA_STATE_RINGING, n);
			call(TelephonyManager.EXTRA_STATE_OFFHOOK, n);
			call(TelephonyManager.EXTRA_STATE_IDLE, n);
			sms(n, "hello");
			assertNull(newest(n));
		}
		assertEquals(2, passedOn.size());
	}

	@Test
	public void ringOnceCallIsRecordedAndNotified() {
		callLogHas(NORMAL);
		call(TelephonyManager.EXTRA_STATE_RINGING, NORMAL);
		call(TelephonyManager.EXTRA_STATE_IDLE, NORMAL);
		// A call that rings and goes idle without being answered is recorded as ring-once (dttype
		// 2), and its log entry is deleted.
		assertEquals(2, newest(NORMAL).getDttype());
		assertTrue(notificationText().endsWith(app.getString(R.string.internotes, app.getString(R.string.onecall))));
		assertEquals(1, shadowOf(app.getContentResolver()).getDeleteStatements().size());
	}

	@Test
	public void missedCallsCancelPassesOnATelephonyWithoutGetITelephony() {
		// A context whose telephony service is a plain Object, which has no getITelephony method;
		// the test passes only if the call returns without throwing.
		NotificationOp.cancelMissedCallsNotification(new ContextWrapper(app) {
			@Override
			public Object getSystemService(String name) {
				return TELEPHONY_SERVICE.equals(name) ? new Object() : super.getSystemService(name);
			}
		});
	}

	@Test
	public void ringOnceWindowIsUnderThreeSecondsUnanswered() throws Exception {
		call(TelephonyManager.EXTRA_STATE_RINGING, NORMAL);
		// Three seconds of ringing is too long for a ring-once call, and the answered second call
		// is not one either, so no record is expected.
		Thread.sleep(3000);
		call(TelephonyManager.EXTRA_STATE_IDLE, NORMAL);
		call(TelephonyManager.EXTRA_STATE_RINGING, NORMAL);
		call(TelephonyManager.EXTRA_STATE_OFFHOOK, NORMAL);
		call(TelephonyManager.EXTRA_STATE_IDLE, NORMAL);
		assertNull(newest(NORMAL));
	}

	private String windowText() {
		// Reads the first overlay added through the window manager as a ViewGroup of TextViews and
		// joins their texts with '|'; null when no overlay is shown.
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		if (views.isEmpty())
			return null;
		ViewGroup g = (ViewGroup) views.get(0);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++)
			s.append(((TextView) g.getChildAt(i)).getText()).append('|');
		return s.toString();
	}

	@Test
	public void unblockedCallsShowLocationWindowUntilIdle() {
		call(TelephonyManager.EXTRA_STATE_RINGING, NORMAL);
		// The overlay lists the number, its location and a short verdict; NORMAL gets
		// short_normal.
		assertEquals(NORMAL + "|北京 移动|" + app.getString(R.string.short_normal) + "|", windowText());
		call(TelephonyManager.EXTRA_STATE_OFFHOOK, NORMAL);
		call(TelephonyManager.EXTRA_STATE_IDLE, NORMAL);
		assertNull(windowText());
		// An outgoing call also opens the overlay, with BAD's short_warning verdict; the idle
		// state with no number removes it.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, BAD), null);
		idle();
		assertEquals(BAD + "|上海 移动|" + app.getString(R.string.short_warning) + "|", windowText());
		call(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertNull(windowText());
	}

	@Test
	public void smsFromBlackListIsAbortedAndRecorded() {
		sms(BLACK, "明天见");
		// The ordered broadcast was aborted, so the lower-priority sink never received it.
		assertTrue(passedOn.isEmpty());
		InterceptRecords.InterceptObject r = newest(BLACK);
		assertEquals("明天见", r.getContent());
		assertEquals(0, r.getDttype());
		assertEquals(1, r.getType());
		assertEquals(app.getString(R.string.intermessage, BLACK) + app.getString(R.string.internotes, app.getString(R.string.blacklist)), notificationText());
	}

	@Test
	public void smsFromBadNumberOrWithSensitiveWordsIsAborted() {
		sms(BAD, "你好");
		// The space inside the sensitive word still gives dttype 3; of the three messages only the
		// plain one from NORMAL reaches the sink.
		sms(NORMAL, "代开发 票");
		sms(NORMAL, "你好");
		assertEquals(1, passedOn.size());
		assertEquals(1, newest(BAD).getDttype());
		assertEquals(3, newest(NORMAL).getDttype());
	}

	@Test
	public void smsTipFollowsTipType() {
		// Tip type 1 vibrates without posting a notification. Type 2 plays the default
		// notification sound, which needs a non-zero notification volume and media info registered
		// for that URI before the shadow player can start.
		Config.setControlInteger(app, Config.keyTipType, 1);
		sms(BLACK, "a");
		assertNotNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		assertNull(notificationText());
		Config.setControlInteger(app, Config.keyTipType, 2);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo());
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
		sms(BLACK, "b");
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertNull(notificationText());
	}

	@Test
	public void getDtTypeOrderIsBlackListThenXcmThenWords() {
		// BAD with a sensitive word gives 1 while unlisted and 0 once black-listed; NORMAL gives 3
		// with the word and -1 with no match.
		assertEquals(1, Intercept.getDtType(BAD, "发票", false));
		addToList(BAD, 0);
		assertEquals(0, Intercept.getDtType(BAD, "发票", true));
		assertEquals(3, Intercept.getDtType(NORMAL, "发票", false));
		assertEquals(-1, Intercept.getDtType(NORMAL, "你好", false));
	}

	@Test
	public void mmsNotificationFromBlackListIsBlockedWithItsPdu() {
		byte[] pdu = mmsPdu(BLACK);
		mms(pdu);
		assertTrue(passedOn.isEmpty());
		InterceptRecords.InterceptObject r = newest(BLACK);
		assertEquals(2, r.getType());
		assertEquals(0, r.getDttype());
		// The record keeps the whole PDU encoded in its wapurl field, and Common.DecodeToBytes
		// must return it byte for byte.
		assertTrue(Arrays.equals(pdu, Common.DecodeToBytes(r.getWapurl())));
		// A notification from NORMAL passes through to the sink.
		mms(mmsPdu(NORMAL));
		assertEquals(1, passedOn.size());
	}

	/** A blocked call, SMS and MMS from the black-list number. */
	private void blockCallSmsMms() {
		// Leaves three records for BLACK, one call and two messages (SMS and MMS), matching the
		// counts 1 and 2 on the notification.
		callLogHas(BLACK);
		call(TelephonyManager.EXTRA_STATE_RINGING, BLACK);
		call(TelephonyManager.EXTRA_STATE_IDLE, BLACK);
		sms(BLACK, "明天见");
		mms(mmsPdu(BLACK));
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.titleInfo)).getText().toString();
	}

	@Test
	public void recordsScreenRefreshesShowsTabsMarksReadAndDeletesSelected() {
		InterceptRecordActivity a = Robolectric.buildActivity(InterceptRecordActivity.class).setup().get();
		ListView list = a.findViewById(R.id.ictList);
		// The records arrive after the screen is built, so the list refreshes on its own; the call
		// tab shows first, with the one call.
		blockCallSmsMms();
		assertEquals(1, list.getAdapter().getCount());
		a.findViewById(R.id.btnTabSMS).performClick();
		// Opening the message tab marks messages read, dropping their unread count to 0, while the
		// call stays unread until its tab is shown.
		assertEquals("拦截记录/信息(2)", title(a));
		assertEquals(0, Intercept.getIrList().getUnreadCount(1));
		assertEquals(1, Intercept.getIrList().getUnreadCount(0));
		shadowOf(list).populateItems();
		// Tapping a row selects it and shows the button bar; delete removes only that record,
		// leaving 2 of 3.
		shadowOf(list).performItemClick(0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnlayout).getVisibility());
		a.findViewById(R.id.ict_del_btn).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(2, Intercept.getIrList().getList().size());
		a.findViewById(R.id.btnTabCall).performClick();
		assertEquals(0, Intercept.getIrList().getUnreadCount(0));
	}

	private void contextMenu(ListView list, int row, int itemId) {
		// The context menu appears as an AlertDialog of MenuItems; the item with the given id is
		// clicked, and idle lets the chosen action run.
		shadowOf(list).populateItems();
		list.showContextMenuForChild(list.getChildAt(row));
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId)
				items.performItemClick(null, i, 0);
		idle();
	}

	private void rowMenu(Activity a, ListView list, int row, int idx) {
		// Taps the row's menu button, then looks for the popup grid among the activity's windows,
		// keeping the last match, and clicks position idx.
		list.getChildAt(row).findViewById(R.id.btnMenu).performClick();
		GridView menu = null;
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews())
			if (v.findViewById(R.id.popup_grid) != null)
				menu = v.findViewById(R.id.popup_grid);
		menu.performItemClick(null, idx, 0);
	}

	private ContentValues inserted(Uri uri) {
		// First insert made through the content resolver on the given URI, or null if there was
		// none.
		for (ShadowContentResolver.InsertStatement st : shadowOf(app.getContentResolver()).getInsertStatements())
			if (st.getUri().equals(uri))
				return st.getContentValues();
		return null;
	}

	@Test
	public void recordsRestoreThroughContextMenuAndRowMenu() {
		blockCallSmsMms();
		InterceptRecordActivity a = Robolectric.buildActivity(InterceptRecordActivity.class).setup().get();
		ListView list = a.findViewById(R.id.ictList);
		assertEquals("拦截记录/信息(2)", title(a)); // the last notification was a message's
		// Row 0 of the message tab is the MMS; restoring it inserts into the MMS inbox with the
		// asserted message type and the content location from the stored PDU.
		contextMenu(list, 0, R.id.kid_restoretomsg);
		assertEquals(130, (int) inserted(Telephony.Mms.Inbox.CONTENT_URI).getAsInteger(Telephony.Mms.MESSAGE_TYPE));
		assertEquals("http://mms.example/m1", inserted(Telephony.Mms.Inbox.CONTENT_URI).getAsString(Telephony.Mms.CONTENT_LOCATION));
		shadowOf(list).populateItems();
		// Row-menu position 7 restores the SMS, now row 0, into the SMS provider with its body.
		rowMenu(a, list, 0, 7);
		assertEquals("明天见", inserted(Uri.parse("content://sms")).getAsString("body"));
		a.findViewById(R.id.btnTabCall).performClick();
		contextMenu(list, 0, R.id.kid_restoretocall);
		assertEquals(BLACK, inserted(CallLog.Calls.CONTENT_URI).getAsString(CallLog.Calls.NUMBER));
		// Each restore removes its record, so after all three the list and the record store are
		// empty.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(Intercept.getIrList().getList().isEmpty());
	}

	@Test
	public void mmsRestoreThatThePhoneRefusesKeepsTheRecord() {
		blockCallSmsMms();
		InterceptRecordActivity a = Robolectric.buildActivity(InterceptRecordActivity.class).setup().get();
		ListView list = a.findViewById(R.id.ictList);
		// the phone's MMS store takes no new message
		ShadowContentResolver.registerProviderInternal("mms", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] args, String o) { return null; }
			public String getType(Uri u) { return null; }
			// A provider insert that returns null makes the restore fail.
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] args) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] args) { return 0; }
		});
		contextMenu(list, 0, R.id.kid_restoretomsg);
		// Both message rows stay on screen and all three records stay in the store.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(3, Intercept.getIrList().getList().size());
	}

	@Test
	public void recordsSelectionFollowsRestoreAndRowMenuDelete() {
		blockCallSmsMms();
		sms(BLACK, "再见");
		InterceptRecordActivity a = Robolectric.buildActivity(InterceptRecordActivity.class).setup().get();
		ListView list = a.findViewById(R.id.ictList);
		// After the MMS is restored, two SMS rows remain; row 0 is selected, then row 1 is deleted
		// through row-menu position 3 and its confirm dialog.
		contextMenu(list, 0, R.id.kid_restoretomsg);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnlayout).getVisibility());
		rowMenu(a, list, 1, 3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(2, Intercept.getIrList().getList().size());
	}

	@Test
	public void recordsContextMenuAddsTheNumberToBlackOrWhiteList() {
		blockCallSmsMms();
		InterceptRecordActivity a = Robolectric.buildActivity(InterceptRecordActivity.class).setup().get();
		ListView list = a.findViewById(R.id.ictList);
		String[] opens = { BlackEditActivity.class.getName(), WhiteEditActivity.class.getName() };
		// Choice 0 of the add-to dialog opens the black-list editor and choice 1 the white-list
		// editor, each given the record's number.
		for (int choice = 0; choice < opens.length; choice++) {
			contextMenu(list, 0, R.id.kid_addto);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			dialog.getListView().performItemClick(null, choice, choice);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			Intent intent = shadowOf(a).getNextStartedActivity();
			assertEquals(opens[choice], intent.getComponent().getClassName());
			assertEquals(BLACK, intent.getStringExtra("number"));
		}
	}

	private View notificationView() {
		// Content view of the first posted notification; all.get(0) throws when none was posted.
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		return all.get(0).contentView.apply(app, null);
	}

	@Test
	public void notificationCountsUnreadAndOpensTheMatchingTab() {
		blockCallSmsMms();
		View v = notificationView();
		// The notification counts unread records by kind: one call and two messages.
		assertEquals("1", ((TextView) v.findViewById(R.id.main_notify_call)).getText().toString());
		assertEquals("2", ((TextView) v.findViewById(R.id.main_notify_sms)).getText().toString());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		NotificationOp.notifyType = -1;
		// The screen built from the notification's saved intent opens on the message tab, because
		// a message was notified last.
		Activity a = Robolectric.buildActivity(InterceptRecordActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		assertEquals("拦截记录/信息(2)", title(a));
		// Tapping the call area of the notification view starts the record screen on the call tab.
		v.findViewById(R.id.layInterCall).performClick();
		a = Robolectric.buildActivity(InterceptRecordActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("拦截记录/来电(1)", title(a));
	}

	@Test
	public void bootCompletedPostsNotificationAndStartsService() {
		sms(BLACK, "明天见");
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(app.getString(R.string.intermessage, BLACK) + app.getString(R.string.internotes, app.getString(R.string.blacklist)), notificationText());
		assertEquals("1", ((TextView) notificationView().findViewById(R.id.main_notify_sms)).getText().toString());
		assertEquals(XcallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}

package elvetec.Xcall.intercept;

import android.content.Context;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Base64;

import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;
import elvetec.Xcall.Intf.XcallIntfResult;
import elvetec.Xcall.google.mmssys.pdu.GenericPdu;
import elvetec.Xcall.google.mmssys.pdu.PduParser;
import elvetec.Xcall.userinfo.ContactInfos;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The intercepted calls, SMS and MMS, oldest first, kept in memory in list and saved whole to the
 * file it was loaded from as Gson JSON after every change.
 * Record type: 0 call, 1 SMS, 2 MMS. The "type" arguments of getUnreadCount, updateRecordFlag and
 * FindNewest(int) name a tab instead: 0 calls, 1 messages (SMS and MMS).
 * An MMS record keeps the PDU bytes in wapurl as Base64 (NO_WRAP); Common.DecodeToBytes turns
 * them back into bytes.
 */
public class InterceptRecords extends XcallIntfResult {

	public static class InterceptObject {
		// Field names are the JSON keys of the stored file.
		private int id;
		private String number;
		private String name;
		private String time;
		/** 0 black list, 1 bad number, 2 ring-once call, 3 keyword, -1 unknown */
		private int dttype;
		/** 0 call, 1 SMS, 2 MMS */
		private int type;
		private String content;
		private String wapurl;
		private boolean read;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getNumber() {
			return number;
		}
		public void setNumber(String number) {
			this.number = number;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public int getDttype() {
			return dttype;
		}
		public void setDttype(int dttype) {
			this.dttype = dttype;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getWapurl() {
			return wapurl;
		}
		public void setWapurl(String wapurl) {
			this.wapurl = wapurl;
		}
		public boolean isRead() {
			return read;
		}
		public void setRead(boolean read) {
			this.read = read;
		}
	}

	private static final String logTag = ".InterceptRecords";
	/** Shown as the content of an MMS record; the notification carries no text. */
	private static final String MMS_CONTENT = "[彩信]";

	private ArrayList<InterceptObject> list = new ArrayList<InterceptObject>();
	/** Where the list is loaded from and saved to; transient keeps it out of the JSON. */
	private transient String fileName;

	public InterceptRecords(String fname) {
		fileName = fname;
		loadFromFile(fname);
	}

	/**
	 * Replaces the list with the loaded records; loadFromFile leaves the list empty for a missing
	 * or empty file and deletes one that is not valid JSON.
	 */
	@Override
	protected boolean Assign(XcallIntfResult r) {
		if (r == null || ((InterceptRecords) r).list == null)
			return false;
		super.Assign(r);
		list = ((InterceptRecords) r).list;
		return true;
	}

	private boolean saveToFile() {
		File dir = new File(fileName).getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		// Truncates the file, so each save replaces the whole list.
		return saveToFile(fileName);
	}

	public ArrayList<InterceptObject> getList() {
		return list;
	}

	/** The highest record id, 0 when there are no records. */
	public int getMaxId() {
		int max = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() > max)
				max = list.get(i).getId();
		}
		return max;
	}

	/** Saves an incoming call blocked by processInterceptEvent (RINGING state). */
	public void saveCallInterceptHistroy(Context context, String act, Bundle bundle, String type) {
		String number = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
		if (number == null) return;
		number = Common.filterNumber(number);
		InterceptObject obj = newRecord(number, ContactInfos.getNameByNumber(context, number), currTime(), 0,
				Intercept.getDtType(number, null, true));
		addRecord(obj);
	}

	/** Saves a ring-once call seen at IDLE; time is already formatted by the caller. */
	public void saveMinCallInterceptHistroy(String number, String name, String time) {
		InterceptObject obj = newRecord(number, name, time, 0, 2);
		addRecord(obj);
	}

	/**
	 * Saves an aborted SMS: the sender of the first non-email part and the bodies of all non-email
	 * parts joined, as in Intercept.interceptSMS.
	 */
	public void saveSMSInterceptHistroy(Context context, String act, Bundle bundle, String type) {
		Object messages[] = (Object[]) bundle.get("pdus");
		String number = null;
		StringBuilder body = new StringBuilder();
		for (int n = 0; n < messages.length; n++) {
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) messages[n]);
			if (!sms.isEmail()) {
				if (number == null)
					number = sms.getOriginatingAddress();
				if (sms.getMessageBody() != null)
					body.append(sms.getMessageBody());
			}
		}
		if (number == null) return;
		number = Common.filterNumber(number);
		String content = body.toString();
		InterceptObject obj = newRecord(number, ContactInfos.getNameByNumber(context, number), currTime(), 1,
				Intercept.getDtType(number, content, false));
		obj.setContent(content);
		addRecord(obj);
	}

	/** Saves an aborted MMS notification, keeping its PDU bytes (Base64) for a later restore. */
	public void saveMMSInterceptHistroy(Context context, String act, Bundle bundle, String type) {
		byte[] pb = bundle.getByteArray("data");
		if (pb == null) return;
		GenericPdu pdu = new PduParser(pb).parse();
		if (pdu == null || pdu.getFrom() == null) return;
		String number = Common.filterNumber(pdu.getFrom().getString());
		InterceptObject obj = newRecord(number, ContactInfos.getNameByNumber(context, number), currTime(), 2,
				Intercept.getDtType(number, null, false));
		obj.setContent(MMS_CONTENT);
		obj.setWapurl(Base64.encodeToString(pb, Base64.NO_WRAP));
		addRecord(obj);
	}

	/** The newest record of this number, or null. */
	public InterceptObject FindNewest(String number) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (number.equals(list.get(i).getNumber()))
				return list.get(i);
		}
		return null;
	}

	/** The newest record of the tab: 0 calls, 1 messages; null when there is none. */
	public InterceptObject FindNewest(int type) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (isOfTab(list.get(i), type))
				return list.get(i);
		}
		return null;
	}

	/** Unread records of the tab: 0 calls, 1 messages. */
	public int getUnreadCount(int type) {
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			InterceptObject obj = list.get(i);
			if (!obj.isRead() && isOfTab(obj, type))
				count++;
		}
		return count;
	}

	/** Marks every record of the tab (0 calls, 1 messages) read; saves if any changed. */
	public void updateRecordFlag(int type) {
		boolean changed = false;
		for (int i = 0; i < list.size(); i++) {
			InterceptObject obj = list.get(i);
			if (!obj.isRead() && isOfTab(obj, type)) {
				obj.setRead(true);
				changed = true;
			}
		}
		if (changed)
			saveToFile();
	}

	/** Removes the records with these ids and saves. */
	public void deleteRecords(ArrayList<Integer> ids) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (ids.contains(list.get(i).getId()))
				list.remove(i);
		}
		saveToFile();
	}

	private static boolean isOfTab(InterceptObject obj, int tab) {
		return (tab == 0) ? (obj.getType() == 0) : (obj.getType() != 0);
	}

	private InterceptObject newRecord(String number, String name, String time, int type, int dttype) {
		InterceptObject obj = new InterceptObject();
		obj.setId(getMaxId() + 1);
		obj.setNumber(number);
		obj.setName(name == null ? "" : name);
		obj.setTime(time);
		obj.setType(type);
		obj.setDttype(dttype);
		obj.setRead(false);
		return obj;
	}

	private void addRecord(InterceptObject obj) {
		Debug.Log(logTag, "add id=" + obj.getId() + ", number=" + obj.getNumber() + ", type=" + obj.getType());
		list.add(obj);
		saveToFile();
	}

	/** The same time format as the ring-once record in Intercept; Common.StrToTimestamp reads it back. */
	private static String currTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
	}
}

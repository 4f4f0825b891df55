package elvetec.Xcall.userinfo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;

import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * メールの情報に対しての管理
 *
 */
public class MMSHistory {

	/**メールの情報*/
	static final String MMS_URI_ALL = "content://mms/";
	/**
	 * These are box-specific tables under MMS_URI_ALL. Each getAll reader differs from the others
	 * only in which of these URIs it parses.
	 */
	static final String MMS_URI_INBOX = "content://mms/inbox";
	static final String MMS_URI_SEND = "content://mms/sent";
	static final String MMS_URI_DRAFT = "content://mms/draft";

	/**
	 * MMS情報を取得する
	 * @param context 環境
	 * @param first 開始行
	 * @param last 終了行
	 * @return MMS情報
	 */
	public static Vector<MMSInfo> getMmsInfos(Context context, int first, int last) {
		// Pages like CallHistory.getCallHistorys: newest _id first, with the limit in SQLite's
		// offset,count form, so first=0 and last=50 reads at most 50 messages. It keeps one entry
		// per space-stripped number, the newest kept, and returns null when nothing survives.
		Vector<MMSInfo> infos = null;
		if (context == null) {
			return infos;
		}
		infos = new Vector<MMSInfo>();
		Vector<String> nums = new Vector<String>();
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.parse(MMS_URI_ALL);
		Cursor cur = null;
		try {
			cur = cr.query(	uri,
						new String[] { "_id", "date" },
						null,
						null,
						"_id DESC limit " + first + "," + last);
			if (cur != null && cur.moveToFirst()) {
				do {
					MMSInfo mmsinfo = new MMSInfo();
					int id = cur.getInt(cur.getColumnIndex("_id"));
			
					// Messages with no address row are skipped, which can also make the page
					// shorter.
					mmsinfo.number = MMSHistory.getNumberById(context, id);
					if (mmsinfo.number != null) {
						mmsinfo.number = mmsinfo.number.replaceAll(" ", "");
						// The contact name is looked up on the stripped number. An unknown number
						// gets an empty name, never null.
						mmsinfo.name = MMSHistory.getNameByNumber(context, mmsinfo.number);
						if (mmsinfo.name == null) {
							mmsinfo.name = "";
						}
						// The stored date is multiplied by 1000 to put it on the same millisecond
						// scale as call-log times, e.g. 1,500,000,000 becomes 1,500,000,000,000.
						mmsinfo.time = Common.StrToLong(cur.getString(cur.getColumnIndex("date"))) * 1000;
						
						if (!nums.contains(mmsinfo.number)) {
							infos.add(mmsinfo);
							nums.add(mmsinfo.number);
						}
					}
				} while (cur.moveToNext());
			}
		} catch (SQLiteException e) {
			// An SQLite error discards everything collected so far and returns null. An
			// IllegalArgumentException, below, instead keeps the entries read before it.
			Debug.Log("SQLiteException in getAllMmsInfo",e.getMessage());
			if (cur != null) {
				cur.close();
			}
			return null;
		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}
		if (cur != null) {
			cur.close();
		}
		if (infos.size() <= 0) {
			infos = null;
		}
		return infos;
	}

	/**
	 * MMS情報をすべて取得する
	 * @param context 環境
	 * @return MMS情報
	 */
	public static Vector<MMSInfo> getAllMmsInfo(Context context) {
		// Reads every message in all boxes with no paging, duplicate removal or space stripping;
		// msg_box records which box each row came from.
		Vector<MMSInfo> infos = null;
		if (context == null) {
			return infos;
		}
		infos = new Vector<MMSInfo>();
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.parse(MMS_URI_ALL);
		Cursor cur = null;
		try {
			cur = cr.query(uri, null, null, null, null );
			if (cur != null && cur.moveToFirst()) {
				do {
					MMSInfo mmsinfo = new MMSInfo();
					mmsinfo.time = Common.StrToLong(
							cur.getString(cur.getColumnIndex("date"))) * 1000;
					mmsinfo.readflg = cur.getInt(cur.getColumnIndex("read"));
					String title = cur.getString(cur.getColumnIndex("sub"));
					if (title != null) {
						// The subject's chars are turned back into bytes one per char with
						// ISO-8859-1, and those bytes are decoded as UTF-8. So a subject read as
						// the two chars Ã© becomes é, while chars above U+00FF cannot round-trip
						// and become '?' first.
						mmsinfo.mmstitle = new String(title.getBytes("ISO8859_1"), "utf-8");
					} else {
						mmsinfo.mmstitle = "";
					}
					mmsinfo.box = cur.getInt(cur.getColumnIndex("msg_box"));
					int id = cur.getInt(cur.getColumnIndex("_id"));
					// number is null when the message has no address row. getNameByNumber then
					// returns null, and the name falls back to empty.
					mmsinfo.number = MMSHistory.getNumberById(context, id);
					mmsinfo.name = getNameByNumber(context, mmsinfo.number);
					if (mmsinfo.name == null) {
						mmsinfo.name = "";
					}
					infos.add(mmsinfo);
				} while (cur.moveToNext());
			}
		} catch (SQLiteException e) {
			Debug.Log("SQLiteException in getAllMmsInfo", e.getMessage());
			if (cur != null) {
				cur.close();
			}
			return null;
		} catch (UnsupportedEncodingException e) {
			if (cur != null) {
				cur.close();
			}
			Debug.printStackTrace(e);
			return null;
		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}
		if (cur != null) {
			cur.close();
		}
		if (infos.size() <= 0) {
			infos = null;
		}
		return infos;
	}

	/**
	 * 受信箱のMMS情報をすべて取得する
	 * @param context 環境
	 * @return 受信箱のMMS情報
	 */
	public static Vector<MMSInfo> getAllInboxMmsInfo(Context context) {
		// Uses the same field mapping as getAllMmsInfo, but reads only the inbox URI.
		Vector<MMSInfo> infos = null;
		if (context == null) {
			return infos;
		}
		infos = new Vector<MMSInfo>();
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.parse(MMS_URI_INBOX);
		Cursor cur = null;
		try {
			cur = cr.query(uri, null, null, null, null );
			if (cur != null && cur.moveToFirst()) {
				do {
					MMSInfo mmsinfo = new MMSInfo();
					mmsinfo.time = Common.StrToLong(
							cur.getString(cur.getColumnIndex("date"))) * 1000;
					mmsinfo.readflg = cur.getInt(cur.getColumnIndex("read"));
					String title = cur.getString(cur.getColumnIndex("sub"));
					if (title != null) {
						mmsinfo.mmstitle = new String(title.getBytes("ISO8859_1"), "utf-8");
					} else {
						mmsinfo.mmstitle = "";
					}
					mmsinfo.box = cur.getInt(cur.getColumnIndex("msg_box"));
					int id = cur.getInt(cur.getColumnIndex("_id"));
					mmsinfo.number = MMSHistory.getNumberById(context, id);
					mmsinfo.name = getNameByNumber(context, mmsinfo.number);
					if (mmsinfo.name == null) {
						mmsinfo.name = "";
					}
					infos.add(mmsinfo);
				} while (cur.moveToNext());
			}
		} catch (SQLiteException e) {
			Debug.Log("SQLiteException in getAllMmsInfo", e.getMessage());
			if (cur != null) {
				cur.close();
			}
			return null;
		} catch (UnsupportedEncodingException e) {
			if (cur != null) {
				cur.close();
			}
			Debug.printStackTrace(e);
			return null;
		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}
		if (cur != null) {
			cur.close();
		}
		if (infos.size() <= 0) {
			infos = null;
		}
		return infos;
	}

	/**
	 * 送信箱のMMS情報を取得する
	 * @param context 環境
	 * @return 送信箱のMMS情報
	 */
	public static Vector<MMSInfo> getAllSendMmsInfo(Context context) {
		// Uses the same field mapping as getAllMmsInfo, applied to the sent box.
		Vector<MMSInfo> infos = null;
		if (context == null) {
			return infos;
		}
		infos = new Vector<MMSInfo>();
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.parse(MMS_URI_SEND);
		Cursor cur = null;
		try {
			cur = cr.query(uri, null, null, null, null );
			if (cur != null && cur.moveToFirst()) {
				do {
					MMSInfo mmsinfo = new MMSInfo();
					mmsinfo.time = Common.StrToLong(
							cur.getString(cur.getColumnIndex("date"))) * 1000;
					mmsinfo.readflg = cur.getInt(cur.getColumnIndex("read"));
					String title = cur.getString(cur.getColumnIndex("sub"));
					if (title != null) {
						mmsinfo.mmstitle = new String(title.getBytes("ISO8859_1"), "utf-8");
					} else {
						mmsinfo.mmstitle = "";
					}
					mmsinfo.box = cur.getInt(cur.getColumnIndex("msg_box"));
					int id = cur.getInt(cur.getColumnIndex("_id"));
					mmsinfo.number = MMSHistory.getNumberById(context, id);
					mmsinfo.name = getNameByNumber(context, mmsinfo.number);
					if (mmsinfo.name == null) {
						mmsinfo.name = "";
					}
					infos.add(mmsinfo);
				} while (cur.moveToNext());
			}
		} catch (SQLiteException e) {
			Debug.Log("SQLiteException in getAllMmsInfo", e.getMessage());
			if (cur != null) {
				cur.close();
			}
			return null;
		} catch (UnsupportedEncodingException e) {
			Debug.printStackTrace(e);
			if (cur != null) {
				cur.close();
			}
			return null;
		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}
		if (cur != null) {
			cur.close();
		}
		if (infos.size() <= 0) {
			infos = null;
		}
		return infos;
	}

	/**
	  * 下書き箱のMMS情報を取得する
	 * @param context
	 * @return
	 */
	public static Vector<MMSInfo> getAllDraftMmsInfo(Context context) {
		// Uses the same field mapping as getAllMmsInfo, applied to the draft box.
		Vector<MMSInfo> infos = null;
		if (context == null) {
			return infos;
		}
		infos = new Vector<MMSInfo>();
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.parse(MMS_URI_DRAFT);
		Cursor cur = null;
		try {
			cur = cr.query(uri, null, null, null, null );
			if (cur != null && cur.moveToFirst()) {
				do {
					MMSInfo mmsinfo = new MMSInfo();
					mmsinfo.time = Common.StrToLong(
							cur.getString(cur.getColumnIndex("date"))) * 1000;
					mmsinfo.readflg = cur.getInt(cur.getColumnIndex("read"));
					String title = cur.getString(cur.getColumnIndex("sub"));
					if (title != null) {
						mmsinfo.mmstitle = new String(title.getBytes("ISO8859_1"), "utf-8");
					} else {
						mmsinfo.mmstitle = "";
					}
					mmsinfo.box = cur.getInt(cur.getColumnIndex("msg_box"));
					int id = cur.getInt(cur.getColumnIndex("_id"));
					mmsinfo.number = MMSHistory.getNumberById(context, id);
					mmsinfo.name = getNameByNumber(context, mmsinfo.number);
					if (mmsinfo.name == null) {
						mmsinfo.name = "";
					}
					infos.add(mmsinfo);
				} while (cur.moveToNext());
			}
		} catch (SQLiteException e) {
			Debug.Log("SQLiteException in getAllMmsInfo", e.getMessage());
			if (cur != null) {
				cur.close();
			}
			return null;
		} catch (UnsupportedEncodingException e) {
			Debug.printStackTrace(e);
			if (cur != null) {
				cur.close();
			}
			return null;
		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}
		if (cur != null) {
			cur.close();
		}
		if (infos.size() <= 0) {
			infos = null;
		}
		return infos;
	}

	/**
	 * メールのIDより電話番号を取得する
	 * @param context
	 * @param id
	 * @return
	 */
	private static String getNumberById(Context context, int id) {
		// Returns the address column of the first row in the message's addr sub-table, or null
		// when the table has no rows. For a message with several address rows, the result is
		// whichever one the provider lists first. The msg_id selection repeats the id already in
		// the path.
		String selectionAdd = "msg_id=" + id;
		Uri uriAddr = Uri.parse(MMS_URI_ALL + id + "/addr");
		ContentResolver cr = context.getContentResolver();
		Cursor cAdd = null;
		String number = null;
		try {
			cAdd = cr.query(uriAddr, null, selectionAdd, null, null);
			if (cAdd.moveToFirst()) {
				number = cAdd.getString(cAdd.getColumnIndex("address" )); //号码
			}
		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}
		if (cAdd != null) {
			cAdd.close();
		}
		return number;
	}

	/**
	 * 電話番号より名前を取得する
	 * @param context 環境
	 * @param number 電話番号
	 * @return 連絡先の名前
	 */
	private static String getNameByNumber(Context context, String number) {
		// Performs the same lookup as ContactInfos.getNameByNumber: a null or empty number, no
		// match, or an empty name all give null.
		String name = null;
		if (number == null || number.equals("")) {
			return name;
		}
		Uri personUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		try {
			Cursor cur = context.getContentResolver().query(personUri,
					new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
					null, null, null);
			// Only the first matching row is used, and the cursor is closed before either return.
			if (cur != null && cur.moveToFirst()) {
				final int nameIdx = cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				name = cur.getString(nameIdx);
				cur.close();
				if (name != null && !name.equals("")) {
					return name;
				} else {
					return null;
				}
			} else if (cur != null) {
				cur.close();
			}
		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}
		return name;
	}
}

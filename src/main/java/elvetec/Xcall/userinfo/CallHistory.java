/*
 * Reads and edits the Android call log through ContentResolver queries, turning each row into a
 * CallInfo. Each list reader builds a Vector, returns null when the context is null or nothing
 * usable was found, and closes its cursor itself. A query rejected with IllegalArgumentException
 * is logged through Debug and treated as an empty result. The readers differ in the columns they
 * read, their ordering, and whether they drop repeated numbers or group rows. The last two methods
 * look only at incoming and missed calls for one number, deleting or reporting the newest of them;
 * all methods are static and share no state.
 */
package elvetec.Xcall.userinfo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;

import java.util.Vector;

public class CallHistory {

	/**
	 * 通話履歴の情報を取得する
	 * @param context
	 * @param first
	 * @param last
	 * @return
	 */
	public static Vector<CallInfo> getCallHistorys(Context context, int first, int last) {
		// Returns one page of recent calls, with each number appearing once. The result is null
		// for a null context and also when the page yields no usable rows, so callers must check
		// for null rather than test for emptiness.
		Vector<CallInfo> infos = null;
		if (context == null) {
			return infos;
		}
		infos = new Vector<CallInfo>();
		// Holds the numbers already added, with spaces removed. It is checked before each add, so
		// the first and newest occurrence of a number wins and later ones on the same page are
		// dropped.
		Vector<String> nums = new Vector<String>();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			// Sorting by _ID descending puts the newest rows first. The limit is written in
			// SQLite's offset,count form, so first=20 and last=10 skips 20 rows and returns at
			// most 10. Duplicates are dropped afterwards, so a page can hold fewer than last
			// entries.
			cursor = cr.query( CallLog.Calls.CONTENT_URI, new String[] {
					CallLog.Calls._ID, CallLog.Calls.NUMBER,
					CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE }, null, null,
					CallLog.Calls._ID + " DESC limit " + first + "," + last);
		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				CallInfo info = new CallInfo();
				info.number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
				// Rows without a number are skipped entirely. Spaces are stripped so that
				// formatted and plain spellings of the same number compare equal in nums.
				if (info.number != null) {
					info.number = info.number.replaceAll(" ", "");
					info.name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
					// DATE is read as text and converted through Common.StrToLong.
					info.time = Common.StrToLong(cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.DATE)));
					if (!nums.contains(info.number)) {
						infos.add(info);
						nums.add(info.number);
					}
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		// An empty result is reported as null, the same as the null-context case.
		if (infos.size() <= 0) {
			infos = null;
		}
		return infos;
	}

	/**
	 * 通話履歴の情報を取得する
	 * @param context
	 * @return
	 */
	public static Vector<CallInfo> getAllCallHistory(Context context) {
		// Returns every call-log row in the provider's default order, with type filled in and no
		// space stripping or duplicate removal. The result is null when the context is null, the
		// query fails or the log is empty.
		Vector<CallInfo> infos = null;
		if (context == null) {
			return infos;
		}
		infos = new Vector<CallInfo>();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(	CallLog.Calls.CONTENT_URI,
							new String[] {
									CallLog.Calls.NUMBER,
									CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE
							},
							null,
							null,
							CallLog.Calls.DEFAULT_SORT_ORDER);
		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}
		// A failed query returns here, before the loop.
		if (cursor == null) {
			return null;
		}
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			CallInfo info = new CallInfo();
			info.number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
			info.name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
			// TYPE is read here so callers can tell call kinds apart; getCallHistorys leaves it at
			// the CallInfo default of -1.
			info.type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
			info.time = Common.StrToLong(cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.DATE)));
			infos.add(info);
		}
		if (cursor != null) {
			cursor.close();
		}
		if (infos.size() <= 0) {
			infos = null;
		}
		return infos;
	}

	/**
	 *通話履歴の名前ごとの最終情報を取得する
	 * @param context
	 * @return
	 */
	public static Vector<CallInfo> getCallHistoryFilterByName(Context context) {
		// Returns one entry per distinct cached name, carrying that group's number, name and type;
		// time is not read and stays 0.
		Vector<CallInfo> infos = null;
		if (context == null) {
			return infos;
		}
		infos = new Vector<CallInfo>();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			// The selection is built so that, once enclosed in parentheses as a WHERE clause, it
			// reads (1=1) group by(name). query takes no group-by argument, so the grouping
			// travels in the selection text. With max(date), SQLite takes the other bare columns
			// from the row holding the latest date, and all calls with a null cached name fall
			// into one group.
			cursor = cr.query( CallLog.Calls.CONTENT_URI, new String[] {
					"max(" + CallLog.Calls.DATE + ") as max_date",
					CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
					CallLog.Calls.TYPE }, "1=1) group by(" + CallLog.Calls.CACHED_NAME, null,
					CallLog.Calls.DEFAULT_SORT_ORDER);
		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				CallInfo info = new CallInfo();
				info.number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
				info.name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
				info.type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
				infos.add(info);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		if (infos.size() <= 0) {
			infos = null;
		}
		return infos;
	}

	/**
	 *通話履歴の電話番号ごとの最終情報を取得する
	 * @param context
	 * @return
	 */
	public static Vector<CallInfo> getCallHistoryFilterByNumber(Context context) {
		Vector<CallInfo> infos = null;
		if (context == null) {
			return infos;
		}
		infos = new Vector<CallInfo>();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			// Uses the same grouping as the by-name query but keys it on the raw number, so a
			// number stored with spaces and the same number without them form two groups.
			cursor = cr.query( CallLog.Calls.CONTENT_URI, new String[] {
					"max(" + CallLog.Calls.DATE + ") as max_date",
					CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
					CallLog.Calls.TYPE }, "1=1) group by(" + CallLog.Calls.NUMBER, null,
					CallLog.Calls.DEFAULT_SORT_ORDER);
		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				CallInfo info = new CallInfo();
				info.number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
				info.name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
				info.type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
				infos.add(info);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		if (infos.size() <= 0) {
			infos = null;
		}
		return infos;
	}

	/**
	 * 通話履歴を削除する
	 * @param context
	 * @param number
	 */
	public static void deleteCallHistory(Context context, String number) {
		// Deletes only the single newest incoming or missed call logged for exactly this number.
		// Outgoing calls are left alone, and a null context does nothing.
		if (context != null) {
			ContentResolver resolver = context.getContentResolver();
			try {
				// Sorting by _ID descending with limit 1 picks the most recent matching row. The
				// number is bound as an argument, so it must match the stored text exactly, spaces
				// included.
				Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[]
						{ CallLog.Calls._ID }, CallLog.Calls.NUMBER + "=? and "
						+ "(" + CallLog.Calls.TYPE + "=" + CallLog.Calls.INCOMING_TYPE + " or "
						+ CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + ")",
						new String[] { number }, CallLog.Calls._ID + " desc limit 1");

				if (cursor != null && cursor.moveToFirst()) {
					int id = cursor.getInt(0);
					// Deleting by _ID rather than by the original selection lets older matching
					// calls survive.
					resolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?",
							new String[] { "" + id });
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (IllegalArgumentException e) {
				Debug.printStackTrace(e);
			}
		}
	}

	/**
	 * 電話番号より通話の時間を取得する
	 * @param context
	 * @param number
	 * @return
	 */
	public static long getCallTime(Context context, String number) {
		// Stays 0 when the context is null, no incoming or missed call matches, or the query
		// throws IllegalArgumentException, so 0 means no time was found.
		long callTime = 0;
		if (context != null) {
			ContentResolver resolver = context.getContentResolver();
			try {
				Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[]
						{ CallLog.Calls._ID, CallLog.Calls.DATE },
						CallLog.Calls.NUMBER + "=? and " + "("
						+ CallLog.Calls.TYPE + "=" + CallLog.Calls.INCOMING_TYPE
						+ " or " + CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE
						+ ")", new String[] { number }, CallLog.Calls._ID + " desc limit 1");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// The DATE of the newest matching row is parsed directly with Long.parseLong
					// rather than through Common.StrToLong.
					callTime = Long.parseLong(cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.DATE)));
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (IllegalArgumentException e) {
				Debug.printStackTrace(e);
			}
		}
		return callTime;
	}
}

/*
 * Reads SMS messages from Android's sms content provider and turns each row into an SMSInfo, with
 * one provider query per public method against the all, inbox, sent or draft URI. Every row with a
 * non-null address is also passed to getNameByNumber, which runs its own PhoneLookup query, so
 * each listed message costs one extra contacts query. Lists come back in descending date or _id
 * order, and an empty result or a SQLiteException is returned as null rather than as an empty
 * Vector. getSmsInfos pages the results and keeps one entry per number, while getUserInBoxSmsInfo
 * and hasInboxSMS filter the inbox by an address suffix. The methods keep no state between calls
 * apart from the URI constants.
 */
package elvetec.Xcall.userinfo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;

import elvetec.Xcall.Common;
import elvetec.Xcall.Debug;

import java.util.Vector;

public class SMSHistory {
	
	/**
	 * Base URI for the whole SMS table; the three below narrow it to a single folder, and each
	 * query method parses one of these strings.
	 */
	static final String SMS_URI_ALL   = "content://sms/";
	static final String SMS_URI_INBOX = "content://sms/inbox";
	static final String SMS_URI_SEND  = "content://sms/sent";
	static final String SMS_URI_DRAFT = "content://sms/draft";
	
	/**
	 * start and end become SQLite's "limit start,end", so start is the number of rows skipped and
	 * end is the most rows read; for example, start 20 and end 10 read rows 21 to 30 by descending
	 * _id, and dropping repeated numbers can then leave fewer than 10 entries.
	 */
	public static Vector<SMSInfo> getSmsInfos(Context context,int start,int end) {
		
		if (context == null) {
			return null;
		}
		
		Vector<SMSInfo> infos = new Vector<SMSInfo>();
		// Numbers already added are checked before each add, with spaces stripped first, so "12
		// 34" and "1234" count as one sender; duplicates are only removed within this page.
		Vector<String> nums =  new Vector<String>();
		
		try {
			ContentResolver cr = context.getContentResolver();
			String[] projection = new String[] { "_id", "address", "date" };
			Uri uri = Uri.parse(SMS_URI_ALL);
			
			// The limit clause is carried in the sortOrder argument, which depends on the provider
			// placing it after ORDER BY.
			Cursor cur = cr.query(uri, projection, null, null,
					"_id DESC limit "+start+","+end);

			// moveToFirst is false for an empty result, so the loop is skipped and the method
			// returns null below.
			if (cur != null && cur.moveToFirst()) {

				do {

					cur.getInt(cur.getColumnIndex("_id"));
					SMSInfo smsinfo = new SMSInfo();

					smsinfo.number = cur.getString(cur.getColumnIndex("address"));

					// Rows with a null address are skipped entirely, so they are neither returned
					// nor recorded in nums.
					if (smsinfo.number != null) {
						smsinfo.number = smsinfo.number.replaceAll(" ", "");
						smsinfo.time = Common.StrToLong(cur.getString(cur.getColumnIndex("date")));
						// The contact lookup runs for every row that has an address, including
						// rows dropped a few lines later as duplicates.
						String name = getNameByNumber(context, smsinfo.number);
						if (name != null) {
							smsinfo.name = name;
						} else {
							smsinfo.name = "";
						}
						
						// keep only the newest message per number
						if (!nums.contains(smsinfo.number)) {
							 infos.add(smsinfo);
							 nums.add(smsinfo.number);						 
						}

					}

				} while (cur.moveToNext());

			}

			if (cur != null) {
				cur.close();
			}

		} catch (SQLiteException ex) {

			Debug.Log("SQLiteException in getAllSmsInfo", ex.getMessage());
			return null;

		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException is only logged, so any entries gathered before it are
			// still returned, unlike the SQLiteException path.
			Debug.printStackTrace(e);
		}

		// An empty list is reported as null, which every list method here does, so callers must
		// null-check the result before reading its size.
		if (infos.size() <= 0) {
			infos = null;
		}

		return infos;

	}
	
	
	
	/**
	 * Lists messages from all folders, newest first by date, with body, type and read values;
	 * unlike getSmsInfos it neither strips spaces nor removes repeated numbers.
	 */
	public static Vector<SMSInfo> getAllSmsInfo(Context context) {
		
		if (context == null) {
			return null;
		}
		
		Vector<SMSInfo> infos = new Vector<SMSInfo>();

		try {
			ContentResolver cr = context.getContentResolver();
			String[] projection = new String[] { "_id", "address", "person",
					"date", "body", "read", "type" };
			Uri uri = Uri.parse(SMS_URI_ALL);
			// The query has no limit, so every message is read and one contacts query is issued
			// per row that has an address.
			Cursor cur = cr.query(uri, projection, null, null, "date desc");

			if (cur != null && cur.moveToFirst()) {

				do {

					SMSInfo smsinfo = new SMSInfo();

					smsinfo.number = cur.getString(cur.getColumnIndex("address"));

					if (smsinfo.number != null) {
						String name = getNameByNumber(context, smsinfo.number);
						if (name != null) {
							smsinfo.name = name;
						} else {
							smsinfo.name = "";
						}

						smsinfo.time = Common.StrToLong(cur.getString(cur.getColumnIndex("date")));
						smsinfo.smsbody = cur.getString(cur.getColumnIndex("body"));
						// box holds the raw "type" column and readflg the raw "read" column.
						smsinfo.box = cur.getInt(cur.getColumnIndex("type"));
						smsinfo.readflg = cur.getInt(cur.getColumnIndex("read"));
						infos.add(smsinfo);
					}

				} while (cur.moveToNext());

			}

			if (cur != null) {
				cur.close();
			}

		} catch (SQLiteException ex) {

			Debug.Log("SQLiteException in getAllSmsInfo", ex.getMessage());
			return null;

		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}

		if (infos.size() <= 0) {
			infos = null;
		}

		return infos;

	}
	
	/**
	 * Same row handling as getAllSmsInfo, but it queries only the inbox URI.
	 */
	public static Vector<SMSInfo> getAllInBoxSmsInfo(Context context){
		
		if (context == null) {
			return null;
		}
		
		Vector<SMSInfo> infos = new Vector<SMSInfo>();

		try {
			ContentResolver cr = context.getContentResolver();
			String[] projection = new String[] { "_id", "address", "person",
					"date", "body", "read", "type" };
			Uri uri = Uri.parse(SMS_URI_INBOX);
			Cursor cur = cr.query(uri, projection, null, null, "date desc");

			if (cur != null && cur.moveToFirst()) {

				do {

					SMSInfo smsinfo = new SMSInfo();

					smsinfo.number = cur.getString(cur.getColumnIndex("address"));

					if (smsinfo.number != null) {
						String name = getNameByNumber(context, smsinfo.number);
						if (name != null) {
							smsinfo.name = name;
						} else {
							smsinfo.name = "";
						}

						smsinfo.time = Common.StrToLong(cur.getString(cur.getColumnIndex("date")));
						smsinfo.smsbody = cur.getString(cur.getColumnIndex("body"));
						smsinfo.box = cur.getInt(cur.getColumnIndex("type"));
						smsinfo.readflg = cur.getInt(cur.getColumnIndex("read"));
						infos.add(smsinfo);
					}

				} while (cur.moveToNext());

			}

			if (cur != null) {
				cur.close();
			}

		} catch (SQLiteException ex) {

			Debug.Log("SQLiteException in getAllInBoxSmsInfo", ex.getMessage());
			return null;

		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}

		if (infos.size() <= 0) {
			infos = null;
		}

		return infos;

	}
	
	/**
	 * Same row handling as getAllSmsInfo, but it queries only the sent URI.
	 */
	public static Vector<SMSInfo> getAllSendSmsInfo(Context context){
		
		if (context == null) {
			return null;
		}
		
		Vector<SMSInfo> infos = new Vector<SMSInfo>();

		try {
			ContentResolver cr = context.getContentResolver();
			String[] projection = new String[] { "_id", "address", "person",
					"date", "body", "read", "type" };
			Uri uri = Uri.parse(SMS_URI_SEND);
			Cursor cur = cr.query(uri, projection, null, null, "date desc");

			if (cur != null && cur.moveToFirst()) {

				do {

					SMSInfo smsinfo = new SMSInfo();

					smsinfo.number = cur.getString(cur.getColumnIndex("address"));

					if (smsinfo.number != null) {
						String name = getNameByNumber(context, smsinfo.number);
						if (name != null) {
							smsinfo.name = name;
						} else {
							smsinfo.name = "";
						}

						smsinfo.time = Common.StrToLong(cur.getString(cur.getColumnIndex("date")));
						smsinfo.smsbody = cur.getString(cur.getColumnIndex("body"));
						smsinfo.box = cur.getInt(cur.getColumnIndex("type"));
						smsinfo.readflg = cur.getInt(cur.getColumnIndex("read"));
						infos.add(smsinfo);
					}

				} while (cur.moveToNext());

			}

			if (cur != null) {
				cur.close();
			}

		} catch (SQLiteException ex) {

			Debug.Log("SQLiteException in getAllSendSmsInfo", ex.getMessage());
			return null;

		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}

		if (infos.size() <= 0) {
			infos = null;
		}

		return infos;

	}
	
	/**
	 * Same row handling as getAllSmsInfo, but it queries only the draft URI; rows there without an
	 * address are skipped.
	 */
	public static Vector<SMSInfo> getAllDraftSmsInfo(Context context){
		
		if (context == null) {
			return null;
		}
		
		Vector<SMSInfo> infos = new Vector<SMSInfo>();

		try {
			ContentResolver cr = context.getContentResolver();
			String[] projection = new String[] { "_id", "address", "person",
					"date", "body", "read", "type" };
			Uri uri = Uri.parse(SMS_URI_DRAFT);
			Cursor cur = cr.query(uri, projection, null, null, "date desc");

			if (cur != null && cur.moveToFirst()) {

				do {

					SMSInfo smsinfo = new SMSInfo();

					smsinfo.number = cur.getString(cur.getColumnIndex("address"));

					if (smsinfo.number != null) {
						String name = getNameByNumber(context, smsinfo.number);
						if (name != null) {
							smsinfo.name = name;
						} else {
							smsinfo.name = "";
						}

						smsinfo.time = Common.StrToLong(cur.getString(cur.getColumnIndex("date")));
						smsinfo.smsbody = cur.getString(cur.getColumnIndex("body"));
						smsinfo.box = cur.getInt(cur.getColumnIndex("type"));
						smsinfo.readflg = cur.getInt(cur.getColumnIndex("read"));
						infos.add(smsinfo);
					}

				} while (cur.moveToNext());

			}

			if (cur != null) {
				cur.close();
			}

		} catch (SQLiteException ex) {

			Debug.Log("SQLiteException in getAllDraftSmsInfo", ex.getMessage());
			return null;

		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}

		if (infos.size() <= 0) {
			infos = null;
		}

		return infos;

	}

	/**
	 * Resolves a number to a contact display name through the PhoneLookup filter URI, leaving the
	 * match to the contacts provider; it returns null for a null or empty number, no match, an
	 * empty name, or an IllegalArgumentException.
	 */
	private static String getNameByNumber(Context context, String number) {

		String name = null;

		if ((number != null) && (!number.equals(""))) {

			Uri personUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

			try {

				Cursor cur = context.getContentResolver().query(personUri,
						new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null,
						null);

				if (cur != null && cur.moveToFirst()) {

					int nameIdx = cur
							.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);

					// Only the first matching contact is used when several contacts share the
					// number.
					name = cur.getString(nameIdx);

					cur.close();

					// An empty display name is turned into null, so callers treat it like no match
					// and store "" instead.
					if ((name != null) && !(name.equals(""))) {
						return name;
					} else {
						return null;
					}

				} else if(cur != null){
					cur.close();
				}

			} catch (IllegalArgumentException e) {
				Debug.printStackTrace(e);
			}

		}

		return name;
	}
	
	/**
	 * Returns up to number_limit inbox messages whose address ends with number, newest _id first;
	 * "limit 0,number_limit" means no rows are skipped.
	 */
	public static Vector<SMSInfo> getUserInBoxSmsInfo(Context context,String number,int number_limit){
		
		if(context == null || number == null){
			return null;
		}
		
		Vector<SMSInfo> infos = new Vector<SMSInfo>();

		try {
			ContentResolver cr = context.getContentResolver();
			
			String[] projection = new String[] { "_id", "address", "person","date", "body", "read", "type" };
			Uri uri = Uri.parse(SMS_URI_INBOX);
			
			Cursor cur = cr.query(uri, projection,
					"address like ?", new String[] { "%" + number }, "_id desc limit 0,"+number_limit);

			if (cur != null && cur.moveToFirst()) {

				do {

					SMSInfo smsinfo = new SMSInfo();

					smsinfo.number = cur.getString(cur.getColumnIndex("address"));

					if (smsinfo.number != null) {
						
						String name = getNameByNumber(context, smsinfo.number);
						if (name != null) {
							smsinfo.name = name;
						} else {
							smsinfo.name = "";
						}

						smsinfo.time = Common.StrToLong(cur.getString(cur.getColumnIndex("date")));
						smsinfo.smsbody = cur.getString(cur.getColumnIndex("body"));
						smsinfo.box = cur.getInt(cur.getColumnIndex("type"));
						smsinfo.readflg = cur.getInt(cur.getColumnIndex("read"));
						infos.add(smsinfo);
					}

				} while (cur.moveToNext());

			}

			if (cur != null) {
				cur.close();
			}

		} catch (SQLiteException ex) {

			Debug.Log("SQLiteException in getUserInBoxSmsInfo", ex.getMessage());
			return null;

		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}

		if (infos.size() <= 0) {
			infos = null;
		}

		return infos;
		
		
	}
	
	/**
	 * True when at least one inbox address ends with number, using the same suffix match as
	 * getUserInBoxSmsInfo; only _id is fetched, and finding a first row is enough.
	 */
	public static boolean hasInboxSMS(Context context,String number){
		
		if((context == null) || (number == null)){
			return false;
		}
		
		boolean bSMSAviable = false;
		
		try {

			ContentResolver cr = context.getContentResolver();

			String[] projection = new String[] { "_id" };

			Uri uri = Uri.parse(SMS_URI_INBOX);

			Cursor cur = cr.query(uri, projection,
					"address like ?", new String[] { "%" + number }, null);

			if(cur != null && cur.moveToFirst()){
				bSMSAviable = true;
			}
			
			if(cur != null){
				cur.close();
			}

		} catch (SQLiteException ex) {

			// Query failures are logged and reported as false, the same answer as having no
			// messages.
			Debug.Log("SQLiteException in hasInboxSMS", ex.getMessage());

		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}

		return bSMSAviable;
	}

}

/*
 * Reads the Android contacts provider. One method lists every phone number of every contact, and
 * the other looks up the display name for a single number. Both are static and stateless, and both
 * log an IllegalArgumentException from the provider through Debug instead of throwing it.
 */
package elvetec.Xcall.userinfo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import elvetec.Xcall.Debug;

import java.util.Vector;

public class ContactInfos {

	/**
	 * 連絡先の電話番号と名前を取得する
	 * @param context 環境
	 * @return 連絡先の電話番号と名前
	 */
	public static Vector<ContactInfo> getAllContactInfos(Context context) {
		// Returns one entry per phone number, so a contact with three numbers appears three times
		// under the same name and a contact with none is absent. The result is null for a null
		// context or when no numbers exist at all.
		Vector<ContactInfo> infos = null;
		if (context == null) {
			return infos;
		}
		infos = new Vector<ContactInfo>();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			// Contacts come back sorted by their primary sort key ascending, and their phone rows
			// are appended in that contact order.
			cursor = cr.query(	ContactsContract.Contacts.CONTENT_URI,
								null, null, null,
								ContactsContract.Contacts.SORT_KEY_PRIMARY + " asc");			
		} catch (IllegalArgumentException e) {
			Debug.printStackTrace(e);
		}
	
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String[] PHONES_PROJECTION = {
											ContactsContract.CommonDataKinds.Phone._ID,
											ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											ContactsContract.CommonDataKinds.Phone.LABEL };
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				// A second query, run once per contact inside the outer loop, fetches that
				// contact's phone rows by CONTACT_ID. The total number of queries therefore grows
				// with the number of contacts.
				Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										PHONES_PROJECTION, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
				while (phone != null && phone.moveToNext()) {
					ContactInfo info = new ContactInfo();
					String number = phone.getString(phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// The name comes from the contact row, not from the phone row's own
					// DISPLAY_NAME column.
					info.name = name;
					info.number = number;
					infos.add(info);
				}
				if (phone != null) {
					phone.close();
				}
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
	 * 電話番号より名前を取得する
	 * @param context 環境
	 * @param number 電話番号
	 * @return 連絡先の名前
	 */
	public static String getNameByNumber(Context context, String number) {
		// Returns null for a null or empty number, when nothing matches, and when the match has an
		// empty display name, so callers see either a non-empty name or null.
		String name = null;
		if (number == null || number.equals("")) {
			return name;
		}
		// Uri.encode keeps characters such as '#' or '/' in the number from breaking the lookup
		// path. Only the first matching row's name is used.
		Uri personUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		try {
			Cursor cur = context.getContentResolver().query(personUri,
					new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
					null, null, null);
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

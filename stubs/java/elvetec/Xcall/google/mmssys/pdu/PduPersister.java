// Stand-in for the MMS library of the Android platform (com.google.android.mms.pdu.PduPersister), kept in
// the app's own package: stores a parsed MMS PDU in the system MMS provider - its header fields as one
// row of the given box, its sender as that row's "from" address.
package elvetec.Xcall.google.mmssys.pdu;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony.Mms;

import elvetec.Xcall.google.mmssys.MmsException;
import elvetec.Xcall.google.mmssys.util.SqliteWrapper;

public class PduPersister
{
	private static final int FROM = 0x89;		// Mms.Addr.TYPE of the sender (the From header octet)

	private final Context context;
	private final ContentResolver resolver;

	private PduPersister(Context context) {
		this.context = context;
		this.resolver = context.getContentResolver();
	}

	public static PduPersister getPduPersister(Context context) {
		return new PduPersister(context);
	}

	/**
	 * Inserts the PDU into the box at uri (e.g. content://mms/inbox), unread, dated now when it has no
	 * Date, and returns the new message's Uri.
	 */
	public Uri persist(GenericPdu pdu, Uri uri) throws MmsException {
		ContentValues values = new ContentValues();
		values.put(Mms.MESSAGE_TYPE, pdu.getMessageType());
		putHeader(values, Mms.MMS_VERSION, pdu.headers.get(PduParser.MMS_VERSION));
		putHeader(values, Mms.TRANSACTION_ID, pdu.headers.get(PduParser.TRANSACTION_ID));
		putHeader(values, Mms.CONTENT_LOCATION, pdu.headers.get(PduParser.CONTENT_LOCATION));
		putHeader(values, Mms.MESSAGE_SIZE, pdu.headers.get(PduParser.MESSAGE_SIZE));
		putHeader(values, Mms.EXPIRY, pdu.headers.get(PduParser.EXPIRY));
		EncodedStringValue subject = (EncodedStringValue) pdu.headers.get(PduParser.SUBJECT);
		if(subject != null) {
			values.put(Mms.SUBJECT, subject.getString());
			values.put(Mms.SUBJECT_CHARSET, subject.getCharacterSet());
		}
		Long date = (Long) pdu.headers.get(PduParser.DATE);
		values.put(Mms.DATE, date != null ? date : System.currentTimeMillis() / 1000);
		values.put(Mms.READ, 0);
		values.put(Mms.SEEN, 0);

		Uri msgUri = SqliteWrapper.insert(context, resolver, uri, values);
		if(msgUri == null)
			throw new MmsException("persist() failed: insert into " + uri + " returned null");

		EncodedStringValue from = pdu.getFrom();
		if(from != null) {
			ContentValues addr = new ContentValues(3);
			addr.put(Mms.Addr.ADDRESS, from.getString());
			addr.put(Mms.Addr.CHARSET, from.getCharacterSet());
			addr.put(Mms.Addr.TYPE, FROM);
			SqliteWrapper.insert(context, resolver,
					Uri.parse("content://mms/" + ContentUris.parseId(msgUri) + "/addr"), addr);
		}
		return msgUri;
	}

	private static void putHeader(ContentValues values, String column, Object value) {
		if(value instanceof Integer)
			values.put(column, (Integer) value);
		else if(value instanceof Long)
			values.put(column, (Long) value);
		else if(value instanceof String)
			values.put(column, (String) value);
	}
}

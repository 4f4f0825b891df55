// Stand-in for the MMS library of the Android platform (com.google.android.mms.util.SqliteWrapper), kept
// in the app's own package: content provider calls that log a database failure instead of throwing it.
package elvetec.Xcall.google.mmssys.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import elvetec.Xcall.Debug;

public class SqliteWrapper
{
	/** Returns the new row's Uri, or null when the database failed. */
	public static Uri insert(Context context, ContentResolver resolver, Uri uri, ContentValues values) {
		try {
			return resolver.insert(uri, values);
		}
		catch(SQLiteException e) {
			Debug.printStackTrace(e);
			return null;
		}
	}

	/** Returns the number of rows updated, or -1 when the database failed. */
	public static int update(Context context, ContentResolver resolver, Uri uri, ContentValues values,
			String where, String[] selectionArgs) {
		try {
			return resolver.update(uri, values, where, selectionArgs);
		}
		catch(SQLiteException e) {
			Debug.printStackTrace(e);
			return -1;
		}
	}
}

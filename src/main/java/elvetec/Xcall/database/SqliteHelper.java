package elvetec.Xcall.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import elvetec.Xcall.Debug;
import elvetec.Xcall.intercept.Intercept;

/**
 * Opens the app's SQLite database for DbOperator. It holds one table, Intercept's block-record
 * table, with the same fields as an intercept record.
 */
public class SqliteHelper extends SQLiteOpenHelper {
	private static final String logTag = ".SqliteHelper";

	public static final String DATABASE_NAME = "xcall.db";
	public static final int DATABASE_VERSION = 1;

	public SqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Debug.Log(logTag, "onCreate " + Intercept.DATABASE_BLOCKRECORDLIST_TABLE);
		// type: 0 call, 1 SMS, 2 MMS; dttype: 0 black list, 1 bad number, 2 ring-once, 3 keyword;
		// read: 0 unread, 1 read.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Intercept.DATABASE_BLOCKRECORDLIST_TABLE + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "number TEXT, "
				+ "name TEXT, "
				+ "time TEXT, "
				+ "dttype INTEGER, "
				+ "type INTEGER, "
				+ "content TEXT, "
				+ "wapurl TEXT, "
				+ "read INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Debug.Log(logTag, "onUpgrade " + oldVersion + " -> " + newVersion);
		db.execSQL("DROP TABLE IF EXISTS " + Intercept.DATABASE_BLOCKRECORDLIST_TABLE);
		onCreate(db);
	}
}

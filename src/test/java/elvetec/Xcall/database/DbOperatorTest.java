/*
 * Checks DbOperator's insert, query, update and delete on the block-record table inside a
 * Robolectric application context. The single test chains all four on one row, so each assertion
 * rests on the row left by the step before it.
 */
package elvetec.Xcall.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elvetec.Xcall.intercept.Intercept;

@RunWith(RobolectricTestRunner.class)
public class DbOperatorTest {
	private static final String TABLE = Intercept.DATABASE_BLOCKRECORDLIST_TABLE;

	/**
	 * Matches rows on the number column and closes the cursor before returning its row count, so
	 * repeated checks leave no cursor open.
	 */
	private static int count(DbOperator db, String number) {
		Cursor c = db.querySql(TABLE, null, "number=?", new String[] { number }, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void insertQueryUpdateDelete() {
		DbOperator db = new DbOperator(RuntimeEnvironment.getApplication());
		ContentValues values = new ContentValues();
		values.put("number", "13800138000");
		values.put("type", 1);
		values.put("content", "hello");
		long id = db.insertSql(TABLE, null, values);
		// A positive result is taken as the new row's id, which the query and update below use to
		// select that one row.
		assertTrue(id > 0);

		Cursor c = db.querySql(TABLE, new String[] { "content", "read" }, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("hello", c.getString(0));
		// The read column was never put, so the expected 0 is what a row gets when read is not
		// given.
		assertEquals(0, c.getInt(1));
		c.close();

		values = new ContentValues();
		values.put("number", "10086");
		// Only number changes, on the row chosen by id, so the old number's count must fall to 0
		// and the new one's rise to 1.
		db.updateSql(TABLE, values, "_id=?", new String[] { String.valueOf(id) });
		assertEquals(0, count(db, "13800138000"));
		assertEquals(1, count(db, "10086"));

		// After closeDb the next operation opens the database again.
		db.closeDb();
		db.deleteSql(TABLE, "number=?", new String[] { "10086" });
		assertEquals(0, count(db, "10086"));
		db.closeHelper();
	}
}

/*
 * Wraps one SqliteHelper and the writable SQLiteDatabase it opens, passing raw SQL, queries,
 * inserts, deletes and updates straight through to that database. Each operation reopens the
 * database through the helper when closeDb has cleared the field, so work can resume after
 * closeDb. closeHelper closes the database and then the helper and clears both fields, so it ends
 * use of the object.
 */
package elvetec.Xcall.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbOperator {
	private SqliteHelper sqliteHelper = null;
	/**
	 * Opened eagerly in the constructor; null only after closeDb or closeHelper.
	 */
	private SQLiteDatabase sqLiteDatabase = null;
	
	public DbOperator(Context context){
		this.sqliteHelper = new SqliteHelper(context);
		if(sqliteHelper != null)
			sqLiteDatabase = sqliteHelper.getWritableDatabase();
	}
	
	public void execSql(String sql)
	{
		if(sqLiteDatabase == null)
			sqLiteDatabase = sqliteHelper.getWritableDatabase();
		
		sqLiteDatabase.execSQL(sql);
	}
	
	public Cursor querySql(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, 
			String having, String orderBy)
	{
		if(sqLiteDatabase == null)
			sqLiteDatabase = sqliteHelper.getWritableDatabase();
		// Returns the Cursor from SQLiteDatabase.query as is; the caller owns it and must close
		// it.
		return sqLiteDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	public long insertSql(String table, String nullColumnHack, ContentValues values){
		if(sqLiteDatabase == null)
			sqLiteDatabase = sqliteHelper.getWritableDatabase();
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		return sqLiteDatabase.insert(table, nullColumnHack, values);
	}
	
	public void deleteSql(String table, String whereClause, String[] whereArgs){
		if(sqLiteDatabase == null)
			sqLiteDatabase = sqliteHelper.getWritableDatabase();
		
		sqLiteDatabase.delete(table, whereClause, whereArgs);
	}
	
	public void updateSql(String table, ContentValues values, String whereClause, String[] whereArgs){
		if(sqLiteDatabase == null)
			sqLiteDatabase = sqliteHelper.getWritableDatabase();
		
		sqLiteDatabase.update(table, values, whereClause, whereArgs);
	}
	
	public void closeDb(){
		if(sqLiteDatabase != null){
			sqLiteDatabase.close();
			// Clearing the field is what lets the next operation reopen through the helper.
			sqLiteDatabase = null;
		}
	}
	
	public void closeHelper(){
		
		// The database goes first so it is not left open on a closed helper.
		closeDb();
		
		if(sqliteHelper != null)
		{
			sqliteHelper.close();
			sqliteHelper = null;
		}
	}
}

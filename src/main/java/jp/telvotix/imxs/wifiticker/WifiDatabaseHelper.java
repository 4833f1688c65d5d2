/*
 * Stores Wi-Fi records keyed by ESSID in the SQLite table wifi of database wifi.db, schema version
 * 1, with an alias and a filtered flag kept as 0 or 1. queryByEssid, insertWifi and updateWifi
 * each open the database, perform one operation and close it again, with WifiRecord carrying the
 * values in and out.
 */
package jp.telvotix.imxs.wifiticker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.telvotix.imxs.util.DebugLog;

public class WifiDatabaseHelper extends SQLiteOpenHelper {

	public WifiDatabaseHelper(Context context) {
		super(context, "wifi.db", null, 1);
	}

	/**
	 * Returns null when the query throws or matches nothing; with several matching rows only the
	 * first is read.
	 */
	public WifiRecord queryByEssid(String essid){
		WifiRecord wr = null;
		SQLiteDatabase db = getWritableDatabase();
		final String[] columns = {"id","essid","aliasName","filtered"};
		final String[] selectionArgs = {essid};
		Cursor c = null;
		try{
			c = db.query("wifi", columns, "essid=?", selectionArgs, null, null, null,null); 
		}
		catch(Exception e){
			DebugLog.logError(e.getMessage());
			db.close();
			return wr;
		}
		if(c.getCount()==0){
			c.close();
			db.close();
			return wr;
		}
		c.moveToFirst();
		// Column indexes follow the columns array: 0 id, 1 essid, 2 aliasName, 3 filtered; any
		// nonzero filtered value reads as true.
		wr = new WifiRecord(c.getString(1));
		wr.rowId = c.getInt(0);
		wr.aliasName = c.getString(2);
		if(c.getInt(3) != 0){
			wr.filtered = true;
		}
		else {
			wr.filtered = false;
		}
		c.close();
		db.close();
		return wr;
	}
	
	public void insertWifi(WifiRecord wr){
		ContentValues cv = new ContentValues();
		cv.put("essid", wr.essid);
		cv.put("aliasName", wr.aliasName);
		if(wr.filtered){
			cv.put("filtered",1);
		}
		else {
			cv.put("filtered",0);
		}
		DebugLog.logInfo("DB insert wifi " + cv.toString());
		SQLiteDatabase db = getWritableDatabase();
		db.insert("wifi", "", cv);
		db.close();
	}
	
	/**
	 * Writes the filtered flag and alias to every row whose essid matches; the record's rowId is
	 * not used, and no row is added when none matches.
	 */
	public void updateWifi(WifiRecord wr){
		ContentValues cv = new ContentValues();
		if(wr.filtered){
			cv.put("filtered",1);
		}
		else {
			cv.put("filtered",0);
		}
		cv.put("aliasName", wr.aliasName);
		SQLiteDatabase db = getWritableDatabase();
		db.update("wifi", cv, "essid=?", new String[]{wr.essid});
		db.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		final String creationSql = 
				"create table if not exists " +
				"wifi(id integer primary key autoincrement not null, " +
				"essid text, " +
				"aliasName text, " +
				"filtered integer)";
		DebugLog.logError(creationSql);
		db.execSQL(creationSql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion > newVersion){
			DebugLog.logError("onUpgrade() is not implemented.");
		}
	}

}

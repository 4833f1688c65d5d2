/*
 * Keeps a connection log in a SQLite table named log in log.db, one row per ConnectLogEntry.
 * insertEntry adds a row and trims the table to the newest 256 ids. queryEntries and
 * queryLatestEntry read rows newest first into ConnectLogEntry objects, and updateEntry rewrites a
 * row by id. fixQuotedSsids chains queryEntries and updateEntry to strip surrounding quotes from
 * stored SSIDs. The insert, query, update and delete methods each open the writable database and
 * close it before returning, while onCreate builds the table on first open.
 */
package jp.telvotix.imxs.wifiticker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import jp.telvotix.imxs.util.DebugLog;

public class LogDatabase extends SQLiteOpenHelper {
    private Context context;

    public LogDatabase(Context context) {
        // Version 1; raising it makes SQLiteOpenHelper call onUpgrade, which here changes nothing.
        super(context, "log.db", null, 1);
        this.context = context;
    }

    public long insertEntry(ConnectLogEntry entry){
        ContentValues contentValues = new ContentValues();
        contentValues.put("essid",      entry.essid);
        contentValues.put("bssid",      entry.bssid);
        contentValues.put("security",   entry.security);
        contentValues.put("aliasName",  entry.aliasName);
        contentValues.put("ip_addr",    entry.ipAddr);
        contentValues.put("net_mask",   entry.netMask);
        contentValues.put("start",      entry.start);
        contentValues.put("end",        entry.end);
        contentValues.put("db_state",   entry.dbState);
        DebugLog.logInfo("DB insert log " + contentValues.toString());
        SQLiteDatabase db = getWritableDatabase();
        // insert returns the new row id, or -1 on failure, and the trim below runs only after a
        // successful insert.
        long entryId = db.insert("log", "", contentValues); // -1 when error
        if(entryId != -1L){
            // Example: new id 300 deletes ids up to 44, leaving 45..300. With AUTOINCREMENT, ids
            // are never reused, so the window follows the newest id even after rows are deleted.
            trimOldEntries(db, entryId);
        }
        db.close();
        return entryId;
    }

    /**
     * selection and selArgs form the WHERE clause, and passing null for both returns every row.
     * Rows come back newest first, and the column indexes read below follow the order of the
     * projection.
     */
    public List queryEntries(String selection, String[] selArgs){
        List<ConnectLogEntry> logs = new ArrayList<ConnectLogEntry>();
        ConnectLogEntry tmp_log;
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query("log", new String[]{
                "id",   "essid", "bssid", "security",
                "aliasName", "ip_addr", "net_mask",
                "start", "end", "db_state"
            }, selection, selArgs, null, null, "id DESC", null);
        // The loop runs getCount() times from the first row, so an empty result gives an empty
        // list.
        int num_logs = c.getCount();
        c.moveToFirst();
        for(int i = 0; i < num_logs; i++){
            tmp_log = new ConnectLogEntry();
            tmp_log.id = c.getInt(0);
            tmp_log.essid  = c.getString(1);
            tmp_log.bssid  = c.getString(2);
            tmp_log.security = c.getInt(3);
            tmp_log.aliasName = c.getString(4);
            tmp_log.ipAddr = c.getInt(5);
            tmp_log.netMask = c.getInt(6);
            tmp_log.start = c.getLong(7);
            tmp_log.end = c.getLong(8);
            tmp_log.dbState = c.getInt(9);
            logs.add(tmp_log);
            c.moveToNext();
        }
        c.close();
        db.close();
        return logs;
    }

    /**
     * Returns the row with the highest id, or null when the table is empty or the query throws.
     */
    public ConnectLogEntry queryLatestEntry(){
        ConnectLogEntry result_log = null;
        SQLiteDatabase db = getWritableDatabase();
        String[] columns = {
            "id",   "essid", "bssid", "security",
            "aliasName", "ip_addr", "net_mask",
            "start", "end", "db_state"
        };
        // query most new entry
        // order by id desc
        // limit to 1
        Cursor c = null;
        try {
            // The limit "1" together with id DESC makes the cursor hold only the newest row.
            c = db.query("log", columns, null, null, null, null,
                        "id DESC", "1");
            }catch (Exception e){
            DebugLog.logError(e.getMessage());
            db.close();
            return null;
        }
        if (c.getCount() == 0){
            // no entry
            c.close();
            db.close();
            return null;
        }
        // need to call moveToFirst() before read cursor data
        c.moveToFirst();
        result_log = new ConnectLogEntry();
        result_log.id = c.getInt(0);
        result_log.essid = c.getString(1);
        result_log.bssid = c.getString(2);
        result_log.security = c.getInt(3);
        result_log.aliasName = c.getString(4);
        result_log.ipAddr = c.getInt(5);
        result_log.netMask = c.getInt(6);
        result_log.start = c.getLong(7);
        result_log.end = c.getLong(8);
        result_log.dbState = c.getInt(9);
        c.close();
        db.close();
        return result_log;
    }



    // keeps only the newest 256 ids (newEntryId-255 .. newEntryId)
    public void trimOldEntries(SQLiteDatabase db, long newEntryId){
        // The id bound is passed as text because delete takes String arguments.
        db.delete("log", "id<=?", new String[]{
                "" + (newEntryId - 256)
        });
    }

    public void deleteAllEntries(){
        DebugLog.logInfo("DB delete log id like '%'");
        SQLiteDatabase db = getWritableDatabase();
        // The pattern '%' matches any non-null id, and id is declared not null, so this removes
        // every row.
        db.delete("log", "id like '%'", null);
        db.close();
    }

    /**
     * Writes every column except id into the row whose id equals entry.id; if no row matches,
     * nothing changes.
     */
    public void updateEntry(ConnectLogEntry entry){
        ContentValues contentValues = new ContentValues();
        contentValues.put("essid",      entry.essid);
        contentValues.put("bssid",      entry.bssid);
        contentValues.put("security",   entry.security);
        contentValues.put("aliasName",  entry.aliasName);
        contentValues.put("ip_addr",    entry.ipAddr);
        contentValues.put("net_mask",   entry.netMask);
        contentValues.put("start",      entry.start);
        contentValues.put("end",        entry.end);
        contentValues.put("db_state",   entry.dbState);
        SQLiteDatabase db = getWritableDatabase();
        db.update("log", contentValues, "id=?", new String[]{
                Integer.toString(entry.id)
        });
        db.close();
    }

    /**
     * Returns true when every matching row was updated, including when none matched. Returns false
     * if the read or any update throws; rows updated before that stay changed. Targets are
     * collected first so that all reading finishes before any write.
     */
    public boolean fixQuotedSsids(){
        List<ConnectLogEntry> entries = null;
        try {
            entries = queryEntries(null, null);
        }catch (Exception e){
            DebugLog.logError(e.getMessage());
            return false;
        }
        List<ConnectLogEntry> targets = new ArrayList<ConnectLogEntry>();
        for(ConnectLogEntry entry : entries){
            String ssid = entry.essid;
            // Only non-null essids that both start and end with a double quote are picked.
            if(ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")){
                targets.add(entry);
            }
        }
        for(ConnectLogEntry entry : targets){
            entry.essid = WifiConnectionInfo.trim(entry.essid);
            // aliasName goes through the same trim, although only essid was tested.
            entry.aliasName = WifiConnectionInfo.trim(entry.aliasName);
            try{
                DebugLog.logInfo("SSID.substringed. " + entry.essid);
                updateEntry(entry);
            }catch (Exception e){
                DebugLog.logError(e.getMessage());
                return false;
            }
        }
        return true;
    }


    //////////////////////////////////////////////

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" lets the statement run again without error. start and end are integer
        // columns that hold the long values from ConnectLogEntry.
        String create_table_stmt =
                "create table if not exists log(" +
                "id integer primary key autoincrement not null, " +
                "essid text, " +
                "bssid text, " +
                "security integer, " +
                "aliasName text, " +
                "ip_addr integer, " +
                "net_mask integer, " +
                "start integer, " +
                "end integer, " +
                "db_state integer" +
                ")";
        DebugLog.logError(create_table_stmt);
        // Errors from execSQL are logged and not rethrown.
        try {
            db.execSQL(create_table_stmt);
        }catch (Exception e){
            DebugLog.logError(e.getMessage());
        }
    }

    /**
     * Schema changes would need migration steps here; the method is empty at version 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // upgrade process when db schema changed...
    }
}

package jp.telvotix.imxs.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.telvotix.imxs.util.DebugLog;

/**
 * The history of every order the Market reported and the products still owned.
 */
public class PurchaseDatabase extends SQLiteOpenHelper {

	public PurchaseDatabase(Context context) {
		super(context, "purchase.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " order_id TEXT, state INTEGER, product_id TEXT,"
				+ " purchase_time INTEGER, developer_payload TEXT)");
		db.execSQL("CREATE TABLE purchased (_id TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Adds the order to the history; a PURCHASED order adds its product to the owned ones and a
	 * REFUNDED one takes it out.
	 *
	 * @return the history row id, or -1 on failure
	 */
	public int insertPurchase(String orderId, String productId,
			PurchaseState state, long purchaseTime, String developerPayload) {
		DebugLog.logInfo("PurchaseDatabase", "insertPurchase " + productId + " " + state);
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("order_id", orderId);
		values.put("state", state.ordinal());
		values.put("product_id", productId);
		values.put("purchase_time", purchaseTime);
		values.put("developer_payload", developerPayload);
		long rowid = db.insert("history", null, values);
		if (state == PurchaseState.PURCHASED) {
			ContentValues owned = new ContentValues();
			owned.put("_id", productId);
			db.insertWithOnConflict("purchased", null, owned,
					SQLiteDatabase.CONFLICT_IGNORE);
		} else if (state == PurchaseState.REFUNDED) {
			db.delete("purchased", "_id = ?", new String[] { productId });
		}
		return (int) rowid;
	}

	/**
	 * @return a cursor over the owned products; the column _id holds each product id
	 */
	public Cursor query() {
		return getReadableDatabase().query("purchased", new String[] { "_id" },
				null, null, null, null, null);
	}
}

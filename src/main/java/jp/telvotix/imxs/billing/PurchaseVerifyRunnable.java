/*
 * Background task that stores one purchase and then notifies the observer: run inserts the row
 * while holding the PurchaseDatabase class lock, closes the database, then reports the row id to
 * PurchaseDispatcher's listener under the dispatcher's class lock.
 */
package jp.telvotix.imxs.billing;

import android.content.Context;

class PurchaseVerifyRunnable implements Runnable {
    private final String productId;
    private final PurchaseState state;
    private final String signedData;
    private final long purchaseTime;
    private final String developerPayload;
    private final Context context;

    PurchaseVerifyRunnable(Context context, String signedData, String productId,
                           PurchaseState state, long purchaseTime, String developerPayload) {
        this.context = context;
        this.signedData = signedData;
        this.productId = productId;
        this.state = state;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    @Override
    public void run() {
        // Record the purchase in the database.
        int rowid = -1;
        // Serializes database writes with any other thread that locks the same class; the database
        // is opened and closed for each purchase.
        synchronized (PurchaseDatabase.class) {
            PurchaseDatabase db = new PurchaseDatabase(context);
            rowid = db.insertPurchase(signedData, productId, state, purchaseTime,
                    developerPayload);
            db.close();
        }
        // Holding the dispatcher class lock stops setListener or clearListener from swapping the
        // listener between the null check and the call.
        synchronized (PurchaseDispatcher.class) {
            if (PurchaseDispatcher.listener != null) {
                PurchaseDispatcher.listener.onPurchaseVerified(state, productId, rowid,
                        purchaseTime, developerPayload);
            }
        }
    }
}

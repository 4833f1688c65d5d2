/*
 * Routes billing events to a single static PurchaseObserver. Each notify or dispatch method
 * forwards to the observer only when one is registered, and otherwise drops the event without any
 * trace. startVerifyPurchase instead hands the purchase to a PurchaseVerifyRunnable on a new
 * thread, which records it and then reports back through the same listener. setListener and
 * clearListener synchronize on the class, and PurchaseVerifyRunnable takes that same lock before
 * it reads the listener.
 */
package jp.telvotix.imxs.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * This class sends messages to the registered listener.
 */
public class PurchaseDispatcher {
    /**
     * Package-visible so that PurchaseVerifyRunnable can read it under the class lock; null means
     * no observer is registered.
     */
    static PurchaseObserver listener;

    public static void dispatchIntent(PendingIntent pendingIntent, Intent intent) {
        if (listener != null) {
            listener.handleIntent(pendingIntent, intent);
        }
    }

    public static void notifySetupResult(Context context, SetupResult result,
                                         ResponseCode errorCode) {
        if (listener != null) {
            listener.onSetupFinished(result, errorCode);
        }
    }

    public static void notifyProductResult(Context context, RestoreTransactionsRequest result,
                                           ResponseCode errorCode) {
        if (listener != null) {
            listener.onProductResult(result, errorCode);
        }
    }

    public static void startVerifyPurchase(Context context, PurchaseState purchaseState, String productId,
                                    String signedData, long purchaseTime, String developerPayload) {
        PurchaseVerifyRunnable r = new PurchaseVerifyRunnable(context, signedData,
                productId, purchaseState, purchaseTime, developerPayload);
        new Thread(r).start();
    }

    public synchronized static void setListener(PurchaseObserver listener) {
        PurchaseDispatcher.listener = listener;
    }

    public static void notifyResult(boolean success, String message) {
        if (listener != null) {
            listener.onResult(success, message);
        }
    }

    public synchronized static void clearListener(PurchaseObserver listener) {
        PurchaseDispatcher.listener = null;
    }

}

/*
 * Sends a REQUEST_PURCHASE for one product, adding the item type and developer payload only when
 * they are given, and passes the returned purchase page to PurchaseDispatcher to be shown. The
 * later RESPONSE_CODE for the returned request id comes back through onResponse and goes on to
 * ResponseHandler, which tells the registered listener.
 */
package jp.telvotix.imxs.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * A REQUEST_PURCHASE request. The Market answers with the purchase page, which is handed to
 * PurchaseDispatcher, and later with a RESPONSE_CODE.
 */
public class PurchaseRequest extends BillingRequest {

    /**
     * Kept here as well as in the base class, which holds its copy privately, so onResponse can
     * pass it on as the Context.
     */
    final BillingService service;
    public final String productId;
    final String developerPayload;
    final String itemType;

    public PurchaseRequest(BillingService service, String productId,
            String developerPayload, String itemType) {
        // A startId of -1 never counts toward stopSelf in runPendingRequests.
        super(service, -1);
        this.service = service;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.itemType = itemType;
    }

    @Override
    protected long runRequest() throws RemoteException {
        Bundle request = makeRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", productId);
        if (itemType != null) {
            request.putString("ITEM_TYPE", itemType);
        }
        if (developerPayload != null) {
            request.putString("DEVELOPER_PAYLOAD", developerPayload);
        }
        Bundle response = BillingService.billingService.sendBillingRequest(request);
        PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
        // With no PURCHASE_INTENT nothing is dispatched and defaultRequestId is returned, so
        // runIfConnected still stores this request under that id.
        if (pendingIntent == null) {
            Log.e("BillingService", "Error with requestPurchase");
            return BillingConstants.defaultRequestId;
        }
        PurchaseDispatcher.dispatchIntent(pendingIntent, new Intent());
        return response.getLong("REQUEST_ID", BillingConstants.defaultRequestId);
    }

    @Override
    protected void onResponse(ResponseCode responseCode) {
        ResponseHandler.responseCodeReceived(service, this, responseCode);
    }
}

/*
 * Asks the Market for the orders behind one or more notification ids, tagging the request with a
 * nonce from NonceManager so the signed answer can be matched to it. If the remote call throws,
 * the base class drops the connection and this class also removes the nonce.
 */
package jp.telvotix.imxs.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A GET_PURCHASE_INFORMATION request for the given notification ids. The Market answers with a
 * PURCHASE_STATE_CHANGED carrying the orders.
 */
class GetPurchaseInformationRequest extends BillingRequest {

    final String[] notificationIds;
    /**
     * Nonce used in this request.
     */
    long nonce;

    public GetPurchaseInformationRequest(BillingService service,
            int startId, String[] notifyIds) {
        super(service, startId);
        notificationIds = notifyIds;
    }

    @Override
    protected void onRequestError(RemoteException e) {
        super.onRequestError(e);
        NonceManager.removeNonce(nonce);
    }

    @Override
    protected long runRequest() throws RemoteException {
        // A new nonce is made on each run, so a request that waits in the pending queue gets its
        // nonce only when it is actually sent.
        nonce = NonceManager.generateNonce();
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", nonce);
        request.putStringArray("NOTIFY_IDS", notificationIds);
        Bundle response = BillingService.billingService.sendBillingRequest(request);
        logResponseCode("getPurchaseInformation", response);
        return response.getLong("REQUEST_ID", BillingConstants.defaultRequestId);
    }
}

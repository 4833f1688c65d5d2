package jp.telvotix.imxs.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * An outgoing request to Android Market to restore transactions. Instances of
 * this class are created by {@link BillingService#restoreTransactions()}.
 *
 * RestoreTransactions - 以前のトランザクションをリストアする
 */
public class RestoreTransactionsRequest extends BillingRequest {

    final BillingService service;
    /**
     * Nonce used in this restore transactions request.
     */
    long nonce;
    
    public RestoreTransactionsRequest(BillingService s) {
        // A startId of -1 never counts toward stopSelf in runPendingRequests.
        super(s, -1);
        service = s;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRequestError(RemoteException e) {
    	super.onRequestError(e);
    	// Removing the nonce after a failed send keeps the NonceManager from holding a nonce for a
    	// request that never went out.
    	NonceManager.removeNonce(nonce);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResponse(ResponseCode responseCode) {
        // This is needed because we send RESTORE_TRANSACTIONS and get a
        // RESPONSE_CODE.
        // We will send the response to our caller.
    	ResponseHandler.responseCodeReceived(service, this, responseCode);
    }
    
    /**
     * 過去のトランザクションをマーケットから復元するリクエストを送信する
     */
    @Override
    protected long runRequest() throws RemoteException {
    	// A new nonce is made on every run and kept in the field so onRequestError can remove the
    	// one that was sent.
    	nonce = NonceManager.generateNonce();
        Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", nonce);
        Bundle response = BillingService.billingService.sendBillingRequest(request);
        logResponseCode("restoreTransactions", response);
        long requestId = response.getLong("REQUEST_ID", BillingConstants.defaultRequestId);
        return requestId;
    }

}

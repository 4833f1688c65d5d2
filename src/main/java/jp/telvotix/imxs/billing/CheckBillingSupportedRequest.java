/*
 * Asks the billing service synchronously whether in-app billing is available. The answer comes
 * back in the response bundle and is passed straight to ResponseHandler. No later RESPONSE_CODE
 * intent has to be matched to this request.
 */
package jp.telvotix.imxs.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * An outgoing request to Android Market to determine if the application
 * supports in-app billing.
 *
 * CheckBillingSupported - Marketの課金システムを利用可能かどうかを確認する
 */
class CheckBillingSupportedRequest extends BillingRequest {

    final BillingService service;
    public String itemType = null;
    
    @Deprecated
    public CheckBillingSupportedRequest(BillingService r) {
        // Start ID -1 never raises maxStartId in runPendingRequests, so running this request alone
        // does not stop the service.
        super(r, -1);
        service = r;
    }

    /**
     * 課金サポート確認リクエストを送信する
     */
    @Override
    protected long runRequest() throws RemoteException {
    	Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
        // When itemType is null, ITEM_TYPE is left out and the check covers the default item type.
        if (itemType != null) {
            request.putString("ITEM_TYPE", itemType);
        }
        Bundle response = BillingService.billingService.sendBillingRequest(request);
        int responseCode = response.getInt("RESPONSE_CODE");
        boolean billingSupported = (responseCode == ResponseCode.RESULT_OK.ordinal());
        ResponseHandler.checkBillingSupportedResponse(billingSupported,itemType);
        // Returns the default ID because the result is already complete.
        return BillingConstants.defaultRequestId;
    }
}

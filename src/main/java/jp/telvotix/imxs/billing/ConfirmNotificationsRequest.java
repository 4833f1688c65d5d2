/*
 * Tells the billing service that the listed notifications have been handled, so it can stop
 * resending them. BillingService.confirmNotifications builds it, after a CONFIRM_NOTIFICATION
 * intent or after VerifyResultHandler collects notification IDs.
 */
package jp.telvotix.imxs.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A request to send a CONFIRM NOTIFICATION message.
 */
class ConfirmNotificationsRequest extends BillingRequest {

    final String[] notificationIds;
    final BillingService service;

    public ConfirmNotificationsRequest(BillingService service, 
    		int startId, String[] notifyIds) {
        super(service, startId);
        this.service = service;
        notificationIds = notifyIds;
    }

    /**
     * 通知確認リクエストを送信する
     */
    @Override
    protected long runRequest() throws RemoteException {
        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notificationIds);
        Bundle response = BillingService.billingService.sendBillingRequest(request);
        logResponseCode("confirmNotifications", response);
        // Falls back to -1 when the response bundle carries no REQUEST_ID.
        long requestId = response.getLong("REQUEST_ID", BillingConstants.defaultRequestId);
        return requestId;
    }

}

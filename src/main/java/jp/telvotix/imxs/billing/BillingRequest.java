package jp.telvotix.imxs.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import jp.telvotix.imxs.util.DebugLog;

/**
 * The base of every request sent to the MarketBillingService. A request runs at once when the
 * service is connected; otherwise it waits in BillingService.pendingRequests until the bind
 * completes.
 */
abstract class BillingRequest {

    private final BillingService service;
    private final int startId;

    public BillingRequest(BillingService service, int startId) {
        this.service = service;
        this.startId = startId;
    }

    public int getStartId() {
        return startId;
    }

    /**
     * Runs the request now if connected, else queues it and binds.
     *
     * @return false if the MarketBillingService could not be bound
     */
    public boolean execute() {
        if (runIfConnected()) {
            return true;
        }
        if (service.bindToMarketBillingService()) {
            BillingService.pendingRequests.add(this);
            return true;
        }
        return false;
    }

    /**
     * @return true if the request has been run or has had an error; false when not connected
     */
    public boolean runIfConnected() {
        if (BillingService.billingService == null) {
            return false;
        }
        try {
            long requestId = runRequest();
            DebugLog.logInfo("BillingService", "request id: " + requestId);
            BillingService.requestsById.put(Long.valueOf(requestId), this);
        } catch (RemoteException e) {
            onRequestError(e);
        }
        return true;
    }

    /**
     * The Market's service has crashed: drop the connection so the next request binds again.
     */
    protected void onRequestError(RemoteException e) {
        Log.w("BillingService", "remote billing service crashed");
        BillingService.billingService = null;
    }

    protected Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 2);
        request.putString("PACKAGE_NAME", service.getPackageName());
        return request;
    }

    protected void logResponseCode(String method, Bundle response) {
        ResponseCode responseCode = ResponseCode.fromOrdinal(response.getInt("RESPONSE_CODE"));
        DebugLog.logInfo("BillingService", method + " received " + responseCode.toString());
    }

    /**
     * Called with the RESPONSE_CODE the Market sends for this request's id.
     */
    protected void onResponse(ResponseCode responseCode) {
    }

    /**
     * Sends the request to the MarketBillingService.
     *
     * @return the request id given by the Market
     */
    protected abstract long runRequest() throws RemoteException;
}

/*
 * Checks signed purchase data against a remote HTTP endpoint and turns it into VerifiedPurchase
 * objects. verifyPurchase starts a VerifyThread that calls parseOrders, which posts the data and
 * signature through verifyRemote2, parses the JSON, checks its nonce with NonceManager and builds
 * the list. The list, or null on failure, goes to resultHandler; a throwable escaping the thread
 * goes to VerifyExceptionHandler instead. lock guards responseListener and resultHandler, which
 * worker threads read while callers may clear them.
 */
package jp.telvotix.imxs.billing;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.telvotix.imxs.util.DebugLog;

public class RemoteVerifier {

    private AndroidHttpClient httpClient;

    private VerifyThread verifyThread;

    /**
     * Monitor also taken by VerifyThread, ResponseHandlerImpl and VerifyExceptionHandler before
     * they read responseListener or resultHandler.
     */
    Object lock = new Object();
    /**
     * Optional observer of raw HTTP outcomes: it receives the response, or null together with the
     * exception.
     */
    ResponseChecker responseListener;
    VerifyResultHandler2 resultHandler;
    private Thread.UncaughtExceptionHandler exceptionHandler;

    ResponseHandler responseHandler = new ResponseHandlerImpl(this);

    /**
     * Returns true only when the server answers HTTP 200; encoding, protocol and I/O failures give
     * false, and the last two inform responseListener first.
     */
    private boolean verifyRemote2(String signedData, String signature) {
        DebugLog.logDebug("RemoteSecurity", "verifyRemote()");
        DebugLog.logInfo("RemoteSecurity", "signature: " + signature);

        final String REMOTE_URL = "https://verify.example/api/verify/";
        final String VERSION = "2";
        boolean verified = false;
        HttpPost request = new HttpPost(REMOTE_URL);
        ArrayList<NameValuePair> forms = new ArrayList<NameValuePair>();
        // Values are URL-encoded here and then form-encoded again by UrlEncodedFormEntity, so the
        // server receives them encoded twice.
        try {
            forms.add(new BasicNameValuePair("data", URLEncoder.encode(signedData, "UTF-8")));
            forms.add(new BasicNameValuePair("sig", URLEncoder.encode(signature, "UTF-8")));
            forms.add(new BasicNameValuePair("version", URLEncoder.encode(VERSION, "UTF-8")));

            DebugLog.logInfo("RemoteSecurity", "data:" + URLEncoder.encode(signedData, "UTF-8"));
            DebugLog.logInfo("RemoteSecurity", "sig:" + URLEncoder.encode(signature, "UTF-8"));
            request.setEntity(new UrlEncodedFormEntity(forms));
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
            return verified;
        }
        DebugLog.logInfo("RemoteSecurity", "HttpClient.execute():" + request.toString());
        DebugLog.logInfo("RemoteSecurity", "  METHOD:" + request.getMethod());
        DebugLog.logInfo("RemoteSecurity", "  URL:" + request.getURI());
        try {
            // execute hands the response to responseHandler, whose Boolean depends only on the
            // status code and not on the body.
            Boolean result = (Boolean) httpClient.execute(request, responseHandler);
            return result.booleanValue();
        } catch (ClientProtocolException e) {
            DebugLog.logError(e.getMessage());
            synchronized (lock) {
                if (responseListener != null) {
                    responseListener.checkResponse(null, e);
                }
            }
        } catch (IOException e) {
            DebugLog.logError(e.getMessage());
            synchronized (lock) {
                if (responseListener != null) {
                    responseListener.checkResponse(null, e);
                }
            }
        }

        return false;
    }

    /**
     * Returns null when data is null, the remote check fails, the JSON is malformed, the nonce is
     * unknown or an order lacks a required key; otherwise returns a list, which may be empty.
     */
    final ArrayList parseOrders(String data, String signature) {
        ArrayList purchases = null;
        if (data == null) {
            Log.e("RemoteSecurity", "data is null");
            return purchases;
        }
        boolean verified = false;
        // An empty signature skips the remote call and leaves verified false, so only orders not
        // in the PURCHASED state are kept below.
        if (!TextUtils.isEmpty(signature)) {
            verified = verifyRemote2(data, signature);
            DebugLog.logInfo("RemoteSecurity", "RemoteSecurity.verifyRemote: returns:" + verified);
            if (!verified) {
                Log.w("RemoteSecurity", "signature does not match data.");
                return null;
            }
        }
        long nonce = 0;
        JSONArray orders = null;
        int numTransactions = 0;
        JSONObject json = null;
        try {
            json = new JSONObject(data);
            nonce = json.optLong("nonce");
            orders = json.optJSONArray("orders");
            if (orders != null) {
                numTransactions = orders.length();
            }
        } catch (JSONException e) {
            return purchases;
        }
        // Rejects data whose nonce NonceManager never issued or an earlier successful parse
        // already consumed; a missing nonce reads as 0.
        if (!NonceManager.isValidNonce(nonce)) {
            Log.w("RemoteSecurity", "Nonce not found: " + nonce);
            return purchases;
        }

        purchases = new ArrayList();
        // A missing purchaseState, productId, packageName or purchaseTime throws and discards the
        // whole batch; orderId defaults to an empty string and developerPayload to null.
        for (int i = 0; i < numTransactions; i++) {
            try {
                JSONObject object = orders.getJSONObject(i);
                int stateOrdinal = object.getInt("purchaseState");
                PurchaseState purchaseState = PurchaseState.fromOrdinal(stateOrdinal);
                String productId = object.getString("productId");
                String packageName = object.getString("packageName");
                long purchaseTime = object.getLong("purchaseTime");
                String orderId = object.optString("orderId", "");
                String notificationId = null;
                if (object.has("notificationId")) {
                    notificationId = object.getString("notificationId");
                }
                String developerPayload = object.optString("developerPayload",
                        null);

                // Purchased orders are only accepted when the signature was verified remotely.
                if (purchaseState != PurchaseState.PURCHASED || verified) {
                    VerifiedPurchase item = new VerifiedPurchase(purchaseState, notificationId,
                            productId, orderId, purchaseTime, developerPayload);
                    purchases.add(item);
                }
            } catch (JSONException e) {
                Log.e("RemoteSecurity", "JSON exception: ", e);
                return null;
            }
        }
        // The nonce is removed only after every order has parsed, so a failed parse leaves it
        // valid for another attempt.
        NonceManager.removeNonce(nonce);
        return purchases;
    }

    public RemoteVerifier() {
        super();
        exceptionHandler = new VerifyExceptionHandler(this);
        httpClient = AndroidHttpClient.newInstance("");
    }

    public void close() {
        httpClient.getConnectionManager().shutdown();
    }

    public void setResultHandler(VerifyResultHandler2 handler) {
        resultHandler = handler;
    }

    /**
     * Taken under lock so that the clear cannot overlap a worker thread that is in the middle of
     * calling onVerifyResult.
     */
    public void clearResultHandler() {
        synchronized (lock) {
            resultHandler = null;
        }
    }

    /**
     * Returns true at once; the outcome arrives later through resultHandler with this requestCode,
     * or with -1 and a null list if the worker throws.
     */
    public boolean verifyPurchase(int requestCode, String signedData, String signature) {
        DebugLog.logInfo("RemoteSecurity", "verifyPurchaseRemote()");

        verifyThread = new VerifyThread(this);
        verifyThread.setRequest(requestCode, signedData, signature);
        verifyThread.setUncaughtExceptionHandler(exceptionHandler);
        verifyThread.start();
        return true;
    }

}

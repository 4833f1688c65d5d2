/*
 * Converts the HTTP response of a verification request into a Boolean for RemoteVerifier:
 * handleResponse delegates to processResponse, which first passes the raw response to the owner's
 * responseListener under the owner's lock and then maps the status code.
 */
package jp.telvotix.imxs.billing;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;

import jp.telvotix.imxs.util.DebugLog;

class ResponseHandlerImpl implements ResponseHandler {
    final RemoteVerifier owner;

    ResponseHandlerImpl(RemoteVerifier securityImpl) {
        owner = securityImpl;
    }

    @Override
    public Boolean handleResponse(HttpResponse response) {
        return processResponse(response);
    }

    public Boolean processResponse(HttpResponse response) {
        DebugLog.logInfo("RemoteSecurity", "handleResponse():" + response.toString());
        DebugLog.logInfo("RemoteSecurity", response.getStatusLine().toString());
        DebugLog.logInfo("RemoteSecurity", response.getStatusLine().getStatusCode() + "");
        Boolean ret = false;
        synchronized (owner.lock) {
            if (owner.responseListener != null) {
                owner.responseListener.checkResponse(response, null);
            }
        }

        // Only 200 counts as verified; 404 and every other code, including other 2xx codes, give
        // false and differ only in the log message.
        switch (response.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                DebugLog.logInfo("RemoteSecurity", "HTTP Response:" + response.toString());
                ret = true;
                break;
            case HttpStatus.SC_NOT_FOUND:
                DebugLog.logError("RemoteSecurity", "HTTP SC_NOT_FOUND");
                ret = false;
                break;
            default:
                DebugLog.logError("RemoteSecurity", "HTTP Response:" + response.toString());
                ret = false;
                break;
        }
        return ret;
    }
}

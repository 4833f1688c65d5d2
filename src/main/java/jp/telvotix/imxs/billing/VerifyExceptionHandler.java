/*
 * Catches a throwable that escapes a VerifyThread and turns it into failure callbacks on the
 * owning RemoteVerifier: responseListener receives it as the exception, then resultHandler
 * receives request code -1 with a null list, each under the owner's lock.
 */
package jp.telvotix.imxs.billing;

import jp.telvotix.imxs.util.DebugLog;

class VerifyExceptionHandler implements Thread.UncaughtExceptionHandler {

    final RemoteVerifier owner;

    VerifyExceptionHandler(RemoteVerifier securityImpl) {
        owner = securityImpl;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        DebugLog.logDebug("RemoteSecurity", "uncaughtException()");
        DebugLog.logError("RemoteSecurity", throwable.getMessage());
        synchronized (owner.lock) {
            if (owner.responseListener != null) {
                owner.responseListener.checkResponse(null, (Exception) throwable);
            }
        }
        synchronized (owner.lock) {
            if (owner.resultHandler != null) {
                DebugLog.logInfo("call VerifyResultHandler.onResult()");
                owner.resultHandler.onVerifyResult(-1, null);
            }
        }
    }
}

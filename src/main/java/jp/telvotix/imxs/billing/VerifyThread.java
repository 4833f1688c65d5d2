/*
 * Worker thread for one RemoteVerifier request. setRequest must be called before start; run then
 * parses and verifies the data off the calling thread. It hands the resulting list, or null, to
 * the owner's resultHandler under the owner's lock.
 */
package jp.telvotix.imxs.billing;

import java.util.ArrayList;

import jp.telvotix.imxs.util.DebugLog;

class VerifyThread extends Thread {
    final RemoteVerifier owner;
    private int requestCode;
    private String data;
    private String signature;

    VerifyThread(RemoteVerifier securityImpl) {
        super();
        owner = securityImpl;
    }

    public void setRequest(int requestCode, String data, String signature) {
        this.requestCode = requestCode;
        this.data = data;
        this.signature = signature;
    }

    @Override
    public void run() {
        DebugLog.logInfo("RemoteSecurity", "verifyThread.run()");

        ArrayList purchases = owner.parseOrders(data, signature);

        synchronized (owner.lock) {
            if (owner.resultHandler != null) {
                DebugLog.logInfo("call VerifyResultHandler.onResult()");
                owner.resultHandler.onVerifyResult(requestCode, purchases);
            }
        }
    }
}

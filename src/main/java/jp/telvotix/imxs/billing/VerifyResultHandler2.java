/*
 * Callback that receives a request code and the verified purchases, or null on failure.
 */
package jp.telvotix.imxs.billing;

import java.util.ArrayList;

public abstract class VerifyResultHandler2 {
    public abstract void onVerifyResult(int requestCode, ArrayList purchases);
}

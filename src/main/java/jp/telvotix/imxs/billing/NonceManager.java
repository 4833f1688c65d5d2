/*
 * Keeps a process-wide set of random long nonces: generateNonce records each value it hands out,
 * isValidNonce checks whether a value is in the set, and removeNonce drops a value once its
 * response has been consumed.
 */
package jp.telvotix.imxs.billing;

import java.security.SecureRandom;
import java.util.HashSet;

public class NonceManager {

    private static final SecureRandom random = new SecureRandom();
    private static HashSet issuedNonces = new HashSet();

    public static long generateNonce() {
        long nonce = random.nextLong();
        issuedNonces.add(Long.valueOf(nonce));
        return nonce;
    }

    public static void removeNonce(long nonce) {
        issuedNonces.remove(nonce);
    }

    public static boolean isValidNonce(long nonce) {
        return issuedNonces.contains(nonce);
    }

}

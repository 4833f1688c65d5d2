/*
 * Holds the product ids offered for donation, as one public static array that callers read by
 * index or iterate in order.
 */
package jp.telvotix.imxs.wifiticker;

/**
 * in-app product ids for donation
 */
public class DonationProducts {
    public static final String[] donationProductIds = new String[] {
            "jp.telvotix.imxs.wifiticker.donate.099jpy", "jp.telvotix.imxs.wifiticker.donate.150jpy",
            "jp.telvotix.imxs.wifiticker.donate.198jpy", "", "",
            "android.test.canceled", "android.test.purchased",
            "android.test.item_unavailable", "android.test.refunded",
    };
}

/*
 * Robolectric tests of the donation flow that SettingActivity's donate preference opens. open()
 * either routes the billing bind action to a fake MarketBillingService or makes it unbindable,
 * then builds the activity and shows the donation dialog. choose() clicks an item in that list,
 * and purchasePage() follows the purchase request to the store's purchase activity. received() and
 * marketAnswers() feed the BillingService starts that broadcasts cause back into BillingService.
 */
package jp.telvotix.imxs.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.MarketBillingService;
import com.google.android.gms.ads.AdView;

import jp.telvotix.imxs.util.AdUtil;
import jp.telvotix.imxs.wifiticker.AppTestRunner;
import jp.telvotix.imxs.wifiticker.DonationProducts;
import jp.telvotix.imxs.wifiticker.R;
import jp.telvotix.imxs.wifiticker.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class DonationTest {
    /**
     * Bind action for the store's billing service; received() skips started-service records with
     * this action.
     */
    private static final String BIND = "com.android.vending.billing.MarketBillingService.BIND";
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestRunner.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs all tasks queued on the main looper, so posted work and delivered broadcasts finish
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingActivity open(IMarketBillingService.Stub market) {
        // With binding refused, donate() shows the not-supported dialog instead of the product
        // list.
        if (market == null) {
            shadowOf(app).declareActionUnbindable(BIND);
        } else {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(BIND).setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", "MarketBillingService"), market);
        }
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        donate(a);
        return a;
    }

    private AlertDialog donate(SettingActivity a) {
        Preference p = a.findPreference("donate");
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Reopens the list each time, so indexes refer to a fresh dialog: the tests use 0 and 1 as
     * products, 3 for the thanks dialog and 4 for restoring transactions.
     */
    private void choose(SettingActivity a, int item) {
        AlertDialog list = donate(a);
        assertTrue(list.isShowing());
        shadowOf(list).clickOnItem(item);
        idle();
    }

    /** Broadcasts the intent to the app and returns the BillingService start its receiver makes. */
    private Intent received(Intent broadcast) {
        if (broadcast != null) {
            app.sendBroadcast(broadcast.setPackage(app.getPackageName()));
        }
        idle();
        Intent i;
        // Skips bind records; a BillingService start must be queued behind them.
        do {
            i = shadowOf(app).getNextStartedService();
        } while (BIND.equals(i.getAction()));
        assertEquals(BillingService.class.getName(), i.getComponent().getClassName());
        return i;
    }

    private void marketAnswers() {
        // The fake store answers by broadcast; starting BillingService with the RESPONSE_CODE
        // intent it caused delivers that answer to the app.
        Intent i = received(null);
        assertEquals("com.android.vending.billing.RESPONSE_CODE", i.getAction());
        Robolectric.buildService(BillingService.class, i).create().startCommand(0, 1);
        idle();
    }

    private String purchasePage(SettingActivity a, int item) throws Exception {
        choose(a, item);
        // Sends the intent sender the activity last requested, which starts the store's PURCHASE
        // activity; its ITEM_ID shows which product the list item chose.
        shadowOf(a).getLastIntentSenderRequest().send();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.vending.billing.PURCHASE", page.getAction());
        return page.getStringExtra("ITEM_ID");
    }

    private void awaitMain(long ms) throws InterruptedException {
        // Work from other threads posts to the main looper; this waits, polling every 10 ms, until
        // something is queued or ms passes, then runs the queue.
        long end = System.currentTimeMillis() + ms;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        idle();
    }

    private boolean adsOn(SettingActivity a) {
        // The ad view is the last child of topLinearLayout; ads count as on only if AdUtil enables
        // them and that view is visible.
        ViewGroup top = a.findViewById(R.id.topLinearLayout);
        View ad = top.getChildAt(top.getChildCount() - 1);
        assertTrue(ad instanceof AdView);
        return AdUtil.isAdEnabled(a) && ad.getVisibility() == View.VISIBLE;
    }

    private void assertToast(int id) {
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void donateWithMarketAndWithout() throws Exception {
        Bundle[] last = new Bundle[1];
        SettingActivity a = open(new MarketBillingService(app) {
            @Override
            public Bundle sendBillingRequest(Bundle request) throws RemoteException {
                last[0] = request;
                return super.sendBillingRequest(request);
            }
        });
        assertEquals(DonationProducts.donationProductIds[1], purchasePage(a, 1));
        marketAnswers();
        // The fake store's answer to the first purchase ends in the canceled toast.
        assertToast(R.string.billing_purchase_was_canceled_message);
        assertEquals(DonationProducts.donationProductIds[0], purchasePage(a, 0));
        marketAnswers();
        choose(a, 3);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.thanks_dialog));
        choose(a, 4);
        marketAnswers();
        assertToast(R.string.billing_restore_success_message);
        // An IN_APP_NOTIFY broadcast with id n1 starts BillingService, which then asks the store
        // for purchase information on n1, as the captured request shows.
        Intent notify = received(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "n1"));
        Robolectric.buildService(BillingService.class, notify).create().startCommand(0, 2);
        assertEquals("GET_PURCHASE_INFORMATION", last[0].getString("BILLING_REQUEST"));
        assertArrayEquals(new String[] {"n1"}, last[0].getStringArray("NOTIFY_IDS"));

        // Dropping the bound service makes the next activity bind again, this time against the
        // unbindable action.
        AppTestRunner.resetSingletons();
        open(null);
        assertEquals(app.getString(R.string.billing_not_supported_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void signedPurchaseRefusedThenPurchasedAndRefunded() throws Exception {
        SettingActivity a = open(new MarketBillingService(app));
        String product = DonationProducts.donationProductIds[0];
        // The nonce comes from NonceManager so it is one the app issued; the signature extra is
        // one that verification rejects, as the empty purchase table below shows.
        String data = "{\"nonce\":" + NonceManager.generateNonce() + ",\"orders\":[{"
                + "\"notificationId\":\"n1\",\"orderId\":\"o1\",\"packageName\":\"" + app.getPackageName()
                + "\",\"productId\":\"" + product + "\",\"purchaseTime\":1,\"purchaseState\":0}]}";
        Robolectric.buildService(BillingService.class, received(
                new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                        .putExtra("inapp_signed_data", data).putExtra("inapp_signature", "c2ln")))
                .create().startCommand(0, 2);
        // Verification runs on VerifyThread; each one is joined for up to 10 s, then the main
        // looper gets 500 ms for any posted result.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof VerifyThread) {
                t.join(10000);
            }
        }
        awaitMain(500);
        PurchaseDatabase db = new PurchaseDatabase(app);
        Cursor owned = db.query();
        assertEquals(0, owned.getCount());
        owned.close();
        db.close();
        assertTrue(adsOn(a));

        // Calls the response handler directly with order o2; purchased turns ads off with the
        // thanks toast, and the refund of the same order turns them back on.
        ResponseHandler.purchaseResponse(app, PurchaseState.PURCHASED, product, "o2", 2, null);
        awaitMain(5000);
        assertFalse(adsOn(a));
        assertToast(R.string.thanks_for_donation);

        ResponseHandler.purchaseResponse(app, PurchaseState.REFUNDED, product, "o2", 3, null);
        awaitMain(5000);
        assertTrue(adsOn(a));
        assertToast(R.string.billing_purchase_was_refunded_message);
    }

    @Test
    public void remoteExceptionDropsConnectionAndNonce() throws Exception {
        // Holder for the nonce of the restore request, checked after the failure.
        long[] nonce = new long[1];
        SettingActivity a = open(new MarketBillingService(app) {
            @Override
            public Bundle sendBillingRequest(Bundle request) throws RemoteException {
                if (!"RESTORE_TRANSACTIONS".equals(request.getString("BILLING_REQUEST"))) {
                    return super.sendBillingRequest(request);
                }
                nonce[0] = request.getLong("NONCE");
                throw new RemoteException();
            }
        });
        choose(a, 4);
        // After the RemoteException, BillingService holds no service, the restore nonce no longer
        // validates and no request waits.
        assertNull(BillingService.billingService);
        assertFalse(NonceManager.isValidNonce(nonce[0]));
        assertTrue(BillingService.pendingRequests.isEmpty());
    }
}

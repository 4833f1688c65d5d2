/*
 * Test runner plus shared helpers for the app's Robolectric tests: the test classes call
 * resetSingletons in their setup to clear static state, and connectWifi fakes a connected network
 * for tests that need TickerManager to see one.
 */
package jp.telvotix.imxs.wifiticker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import jp.telvotix.imxs.billing.BillingService;
import jp.telvotix.imxs.billing.PurchaseDispatcher;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Runs the tests and the start class under Robolectric, leaving org.apache.http to httpclient
 * (android-all holds a stripped copy of it).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes matching these rules are loaded by the ordinary test class loader, so the
        // sandbox neither instruments them nor swaps in android-all's copies.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.AllowAllHostnameVerifier")
                .build();
    }

    /** The app's statics outlive a test in Robolectric's shared sandbox. */
    public static void resetSingletons() throws Exception {
        // Fields are found by name, so renaming one in the app class makes this throw
        // NoSuchFieldException.
        setStatic(TickerManager.class, "instance", null);
        setStatic(PurchaseDispatcher.class, "listener", null);
        // Clears the bound billing service, then empties its two request collections in place,
        // keeping the objects the fields hold.
        setStatic(BillingService.class, "billingService", null);
        ((Collection<?>) getStatic(BillingService.class, "pendingRequests")).clear();
        ((Map<?, ?>) getStatic(BillingService.class, "requestsById")).clear();
    }

    /** Wi-Fi connected to the given SSID, as TickerManager reads it. */
    public static void connectWifi(Context context, String ssid) {
        // Reports a connected Wi-Fi network through ConnectivityManager and the SSID through
        // WifiManager; the DhcpInfo is a fresh one with every field zero.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on cls itself, and the null target works
        // because the fields are static.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Object getStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}

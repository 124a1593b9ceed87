/*
 * TmsService started as the car-mode app starts it: foreground, car dock event, sticky ML_STATE,
 * the SCM shutdown handler and the USB tethering attempt; then the SCM shutdown intent. The
 * phone's tethering service is stood in by TetheringShadow (Robolectric has none, and the real
 * ConnectivityManager.setUsbTethering waits a minute for it); this class never loads the engine.
 * Also the engine's network manager with Wi-Fi and USB registered together.
 */
package com.sec.android.tmserver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.sec.android.tmserver.engine.TmsNwkManager;
import com.sec.android.tmserver.run.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowApplication;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * TetheringShadow stands for ConnectivityManager in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TmsServiceTest.TetheringShadow.class)
public class TmsServiceTest {
    private static final String USB_FILE = "/sys/class/android_usb/android0/terminal_version";

    @Test
    public void startGoesForegroundDocksAndTriesTethering() throws Exception {
        Application app = Phone.setUp();
        // The sticky cable-connected state is sent before the service starts, so a receiver the
        // service registers later still gets it.
        app.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        ServiceController<TmsService> service = Phone.startService(app);
        shadowOf(Looper.getMainLooper()).idle();

        // The service must have called startForeground with notification id 16321.
        assertEquals(16321, shadowOf(service.get()).getLastForegroundNotificationId());
        // The first dock event the service sends must carry dock state 10.
        assertEquals(10, Phone.sent(app, Intent.ACTION_DOCK_EVENT).get(0).getIntExtra(Intent.EXTRA_DOCK_STATE, -1));
        // The sticky ML_STATE reports mlstatus 1 once the service is up.
        assertEquals(1, mlState(app));
        assertTrue(registered(app, "samsung.intent.action.SHUTDOWN_MIRRORLINK"));
        assertTrue(registered(app, "android.net.conn.TETHER_STATE_CHANGED"));
        // the service's own actions reach it from this app only
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.getIntentFilter().hasAction("TMInitService")
                && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        assertTrue(TetheringShadow.usbTetheringRequested);
        // The tethering attempt marks NCM ready in the (stand-in) sysfs file before asking for tethering.
        assertEquals("1", Files.readString(Paths.get(USB_FILE)).trim());
    }

    @Test
    public void scmShutdownUndocksAndReportsMirrorLinkStopped() {
        Application app = Phone.setUp();
        Phone.startService(app);
        app.sendBroadcast(new Intent("samsung.intent.action.SHUTDOWN_MIRRORLINK"));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Phone.sent(app, "TMScmShutdown").isEmpty());
        List<Intent> dock = Phone.sent(app, Intent.ACTION_DOCK_EVENT);
        // The last dock event is read, because startup sent a docked one first.
        assertEquals(Intent.EXTRA_DOCK_STATE_UNDOCKED, dock.get(dock.size() - 1).getIntExtra(Intent.EXTRA_DOCK_STATE, -1));
        // Shutdown replaces the sticky ML_STATE with mlstatus 0.
        assertEquals(0, mlState(app));
    }

    @Test
    public void networkManagerAnswersForWifiAndUsbRegisteredTogether() {
        Application app = Phone.setUp();
        TmsNwkManager nwk = new TmsNwkManager(app, Looper.getMainLooper());
        Handler h = new Handler(Looper.getMainLooper());
        // Both network types go to the same handler with the same what value.
        nwk.registerForNwkEvents(h, TmsNwkManager.TMS_NWK_TYPE_WIFI, 1);
        nwk.registerForNwkEvents(h, TmsNwkManager.TMS_NWK_TYPE_USB, 1);
        assertTrue(nwk.isConnected());
        // The reported address is wlan0's, so the Wi-Fi side answers even with USB also
        // registered.
        assertEquals(Phone.wlan0(), nwk.getConnectedIpAddress());

        // Only USB is unregistered, yet no receiver declared inside TmsNwkManager may remain and
        // isConnected must turn false.
        nwk.unregisterForNwkEvents(h, TmsNwkManager.TMS_NWK_TYPE_USB);
        assertFalse(shadowOf(app).getRegisteredReceivers().stream().anyMatch(
                w -> w.getBroadcastReceiver().getClass().getEnclosingClass() == TmsNwkManager.class));
        assertFalse(nwk.isConnected());
    }

    @Implements(ConnectivityManager.class)
    public static class TetheringShadow extends ShadowConnectivityManager {
        static boolean usbTetheringRequested;

        @Implementation
        protected String[] getTetherableUsbRegexs() {
            // Matches single-digit USB interface names such as usb0.
            return new String[] {"usb\\d"};
        }

        @Implementation
        protected String[] getTetheredIfaces() {
            // No interface is tethered, so the service sees tethering still to be done.
            return new String[0];
        }

        @Implementation
        protected int setUsbTethering(boolean enable) {
            // The OR keeps the flag true once any call has enabled tethering, and it is static, so
            // a later disable does not clear it.
            usbTetheringRequested |= enable;
            return 0;
        }
    }

    private static int mlState(Application app) {
        // registerReceiver with a null receiver returns the current sticky intent; a missing
        // mlstatus extra gives -1.
        return app.registerReceiver(null, new IntentFilter("com.sec.android.tmserver.ML_STATE")).getIntExtra("mlstatus", -1);
    }

    /**
     * Checks the filter of every registered receiver for the action.
     */
    private static boolean registered(Application app, String action) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.getIntentFilter().hasAction(action))
                return true;
        return false;
    }
}

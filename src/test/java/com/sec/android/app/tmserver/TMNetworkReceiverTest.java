/*
 * The manifest receivers: TMNetworkReceiver on a USB cable whose terminal_version (the stand-in of
 * stubs/in-netns.sh) carries a usable version, and on the car-mode undock action;
 * TMLogRemovalReceiver on USB state.
 */
package com.sec.android.app.tmserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.sec.android.tmserver.run.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TMNetworkReceiverTest {
    /**
     * The test writes a version string here before the USB broadcast, so the file must be writable
     * wherever the test runs.
     */
    private static final String USB_FILE = "/sys/class/android_usb/android0/terminal_version";

    @Test
    public void usbCableWithTerminalVersionLaunchesTheCarModeApp() throws Exception {
        File version = new File(USB_FILE);
        // Fails with a readable message, rather than an IOException from the write, when the path
        // cannot be written.
        assertTrue("needs the terminal_version stand-in: run inside stubs/in-netns.sh", version.canWrite());
        Files.writeString(version.toPath(), "major 1 minor 0");
        Application app = Phone.setUp();
        // setUp leaves the car-mode app as the top task; this puts one of the launcher apps on top
        // before the cable event.
        Phone.topTask(app, "com.example.maps");
        app.sendBroadcast(usb(true));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity returns null when nothing was started, so a missing launch fails
        // with a NullPointerException on the next line.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(Phone.SCM, launch.getComponent().getPackageName());
        assertEquals("MLSERVER", launch.getStringExtra("LAUNCHTYPE"));
        // An activity started from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Unplugs the cable again and idles, so the disconnect is handled too.
        app.sendBroadcast(usb(false));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void undockActionSendsTheUndockedDockEventOnce() {
        Application app = Phone.setUp();
        app.sendBroadcast(new Intent("samsung.intent.action.ML_UNDOCK_CARMODE"));
        shadowOf(Looper.getMainLooper()).idle();

        // getBroadcastIntents also holds the test's own broadcast, so a count of one means the
        // receiver did not send the undock action again.
        assertEquals(1, Phone.sent(app, "samsung.intent.action.ML_UNDOCK_CARMODE").size());
        assertEquals(1, Phone.sent(app, Intent.ACTION_DOCK_EVENT).size());
        // The default of -1 makes a dock event without the extra fail; defaulting to 0 would equal
        // EXTRA_DOCK_STATE_UNDOCKED and pass.
        assertEquals(Intent.EXTRA_DOCK_STATE_UNDOCKED,
                Phone.sent(app, Intent.ACTION_DOCK_EVENT).get(0).getIntExtra(Intent.EXTRA_DOCK_STATE, -1));
    }

    @Test
    public void logRemovalReceiverTakesUsbState() {
        Application app = Phone.setUp();
        app.sendBroadcast(usb(false));
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver's DEBUG exit line shows that onReceive ran to its end for the USB state.
        assertTrue(ShadowLog.getLogsForTag("TMSERVER/TMLogRemovalReceiver").stream().anyMatch(
                l -> l.type == Log.DEBUG && l.msg.equals("TMLogRemovalReceiver.onReceive() Exit")));
    }

    /**
     * A USB_STATE broadcast carrying only the "connected" extra.
     */
    private static Intent usb(boolean connected) {
        return new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", connected);
    }
}

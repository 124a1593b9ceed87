/*
 * Starts the app under Robolectric as a phone does and serves its UPnP device for a set time:
 * sets up the phone (Phone), starts TmsService as the car-mode app does, sends TMInitService so
 * the chain runs through TmsEngine and the engine stand-in to TMServerDevice.start(), prints the
 * description URL, serves for -Dtms.serveSeconds (default 60), then sends TMDeinitService and logs
 * the teardown. Run inside the netns (stubs/run-app.sh); not part of the test suite.
 */
package com.sec.android.tmserver.run;

import android.app.Application;
import android.content.Intent;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TmsRun {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        String ip = Phone.wlan0();
        Assert.assertNotNull("no wlan0: run inside the network namespace (stubs/run-app.sh)", ip);
        Application app = Phone.setUp();
        Phone.startService(app);
        app.sendBroadcast(new Intent("TMInitService"));
        Client client = new Client(ip);
        boolean up = Phone.waitFor(() -> {
            String r = client.get("/description.xml");
            return r != null && r.startsWith("200");
        }, 20000);
        Assert.assertTrue("the UPnP device did not start", up);
        System.out.println("TMS description URL: " + client.descriptionUrl());

        long serve = Long.getLong("tms.serveSeconds", 60) * 1000;
        System.out.println("TMS serving for " + serve / 1000 + " s");
        Phone.pump(serve);

        System.out.println("TMS teardown: sending TMDeinitService");
        app.sendBroadcast(new Intent("TMDeinitService"));
        boolean destroyed = Phone.waitFor(() -> !Phone.sent(app, "TMDestroyService").isEmpty(), 10000);
        System.out.println("TMS teardown: TMDestroyService " + (destroyed ? "sent" : "not sent"));
        System.out.println("TMS engine calls:\n" + EngineEvents.calls());
        Assert.assertTrue(destroyed);
    }
}

/*
 * The app's UPnP jobs from its own start: TmsService started as the car-mode app does,
 * TMInitService through TmsEngine and the engine stand-in to TMServerDevice.start(), then the
 * description, icons, actions and events over HTTP as a head unit uses them, engine events,
 * build info, teardown, and the engine started again after it. Needs wlan0: mvn test
 * -Djvm=$PWD/stubs/netns-jvm/bin/java (or run inside stubs/in-netns.sh); fails elsewhere.
 */
package com.sec.android.tmserver.upnpdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.samsung.xml.XML;
import com.sec.android.tmserver.run.Client;
import com.sec.android.tmserver.run.EngineEvents;
import com.sec.android.tmserver.run.Phone;
import com.sec.android.tmserver.service.TmsService;
import com.sec.android.tmserver.service.TmsSvcManager;
import com.sec.android.tmserver.util.TmReadSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class TmsDeviceTest {
    /**
     * A client profile as a head unit sends it. Its clientID car-1 is what a later
     * SetClientProfile with car-2 on profile 0 is refused against. Its bdAddr comes back from
     * GetClientProfile as AABBCCDDEEFF, and the headset test uses it as AA:BB:CC:DD:EE:FF. Its
     * payload type 99 matches the RTP Server 99 and RTP Client 99 entries that are launched. The
     * &amp; must still be escaped after the outer response is unescaped.
     */
    private static final String PROFILE = "<clientProfile><clientID>car-1</clientID><friendlyName>Car &amp; Co</friendlyName>"
            + "<connectivity><bluetooth><bdAddr>0xAABBCCDDEEFF</bdAddr><startConnection>false</startConnection>"
            + "</bluetooth></connectivity><rtpStreaming><payloadType>99,98</payloadType>"
            + "<audioIPL>4800</audioIPL><audioMPL>9600</audioMPL></rtpStreaming></clientProfile>";

    private Application app;
    private ServiceController<TmsService> service;
    private Client client;
    /**
     * Stays null when there is no wlan0; then startChain fails its assertion and teardown does
     * nothing.
     */
    private String ip;
    private boolean tornDown;

    /**
     * The service is started before the TMInitService broadcast is sent to it. The device then
     * comes up on its own threads, so the test polls description.xml until it answers with status
     * 200. client.get gives null while nothing answers, as it does after teardown.
     */
    @Before
    public void startChain() {
        ip = Phone.wlan0();
        assertNotNull("needs wlan0: run inside stubs/in-netns.sh", ip);
        app = Phone.setUp();
        service = Phone.startService(app);
        app.sendBroadcast(new Intent("TMInitService"));
        client = new Client(ip);
        assertTrue("device started", Phone.waitFor(() -> {
            String r = client.get("/description.xml");
            return r != null && r.startsWith("200");
        }, 20000));
    }

    @After
    public void teardown() {
        // Skips the teardown when no wlan0 was found or the test already tore down, so the deinit
        // broadcast and the wait for TMDestroyService happen once per started chain.
        if (ip == null || tornDown)
            return;
        tornDown = true;
        app.sendBroadcast(new Intent("TMDeinitService"));
        assertTrue("TMDestroyService", Phone.waitFor(() -> !Phone.sent(app, "TMDestroyService").isEmpty(), 10000));
        Phone.pump(100);
    }

    @Test
    public void engineStartsTheDeviceWhichServesDescriptionAndIcons() throws Exception {
        assertTrue(EngineEvents.calls().contains("setVncParams IpAddr=" + ip + ";Port=5900"));
        assertFalse(Phone.sent(app, "samsung.intent.action.MIRRORLINK_BOOTED").isEmpty());
        String desc = client.get("/description.xml");
        assertTrue(desc.contains("<friendlyName>SAMSUNG</friendlyName>"));
        assertTrue(desc.contains("<bdAddr>001122334455</bdAddr>"));
        assertTrue(client.get("/tmapplicationserver.xml").contains("<name>LaunchApplication</name>"));
        for (String name : new String[] {"tm_deviceicon.png", "tm_homeicon.png"}) {
            // Icon URLs are taken from the description rather than built, so the test fetches
            // whatever path the device published for each name.
            Matcher m = Pattern.compile("<url>([^<]*" + name + ")</url>").matcher(desc);
            assertTrue(name, m.find());
            String icon = client.get(m.group(1));
            assertTrue(icon.startsWith("200 image/png"));
            // A response is the status and content type, a newline, then the body. The body length
            // equals the asset's byte count, so one char stands for one byte, which the ISO-8859-1
            // conversion below relies on. Bytes 16 to 23 of a PNG are the big-endian IHDR width
            // and height, so 120L << 32 | 120 means 120 by 120.
            String png = icon.substring(icon.indexOf('\n') + 1);
            assertEquals(Files.size(Paths.get("src/main/assets/Common/" + name)), png.length());
            // the PNG header's width and height, as the description declares them
            assertEquals(120L << 32 | 120, ByteBuffer.wrap(png.getBytes(StandardCharsets.ISO_8859_1)).getLong(16));
        }
        // An app icon is served under its package name plus .png; the body opens with the PNG
        // signature byte 0x89 followed by "PNG".
        assertTrue(client.get("/com.example.maps.png").startsWith("200 image/png\n\u0089PNG"));
        // the settings the engine read: stored restricted apps follow the car-mode app's entry
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("apps_in_restricted_mode", "com.example.maps;").commit();
        assertEquals("app.scm;com.example.maps;", TmReadSettings.isAppInRestrictedModeSet());
        // an app icon that is no bitmap, as adaptive icons are
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.notes", new ColorDrawable(Color.RED));
        assertTrue(client.get("/com.example.notes.png").startsWith("200 image/png\n\u0089PNG"));
    }

    @Test
    public void applicationListFilterValuesAreTextWithWildcards() {
        // the phone's apps have no description, the RTP apps have one
        String rtp = list("description=\"RTP Audio*\"");
        // Only the trailing * acts as a wildcard, so "RTP Audio*" keeps just the entries whose
        // description starts with that text.
        assertTrue(rtp, rtp.contains("<name>RTP Server 99</name>") && !rtp.contains("com.example"));
        // Only the status is checked: a filter holding a bracket must be accepted, whether or not
        // anything matches.
        assertTrue(list("name=\"com.example.maps (*\"").startsWith("200")); // a bracket is text
        // the audio content rules are a key of their own
        assertTrue(list("audioinfo@contentRules=\"0x*\"").contains("<name>com.example.maps</name>"));
        // the app holders give no icon size: 0 for width and height alike
        assertEquals(list("icon@width=\"0\""), list("icon@height=\"0\""));
    }

    @Test
    public void applicationServerListsLaunchesReportsAndTerminates() {
        String filtered = list("name=\"com.example.m*\"");
        assertTrue(filtered.contains("<name>com.example.maps</name>"));
        assertFalse(filtered.contains("RTP Server"));
        // GetMaxNumProfiles allows one profile, so only ID 0 is valid and 7 gets 830. The next
        // call leaves out AppListingFilter and gets 820.
        assertTrue(client.action(Client.APP_SERVER, "GetApplicationList", "AppListingFilter", "*",
                "ProfileID", "7").contains("<errorCode>830</errorCode>"));
        assertTrue(client.action(Client.APP_SERVER, "GetApplicationList", "ProfileID", "0")
                .contains("<errorCode>820</errorCode>"));
        // Profile 0 is set before the launches below, which use ProfileID 0.
        client.action(Client.CLIENT_PROFILE, "SetClientProfile", "ProfileID", "0", "ClientProfile", PROFILE);
        String all = list("*");

        String maps = id(all, "com.example.maps");
        assertTrue(launch(all, "com.example.maps").contains("<AppURI>VNC://" + ip + ":5900</AppURI>"));
        assertTrue(Phone.waitFor(() -> !Phone.started.isEmpty(), 3000));
        assertEquals("com.example.maps", Phone.started.poll().getComponent().getPackageName());
        // the launched app comes to the top, and the VNC app context follows it
        assertTrue(Phone.waitFor(() -> EngineEvents.calls().contains("appCntxtInfo appId=" + Integer.decode(maps) + ";"), 3000));
        // The RTP server and RTP client launches each report their own port, 10500 and 10600, and
        // each leaves its payload type in the engine calls.
        assertTrue(launch(all, "RTP Server 99").contains("<AppURI>RTP://" + ip + ":10500</AppURI>"));
        assertTrue(EngineEvents.calls().contains("rtpServer_start RtpServerPayLoad=99;RtpSelfPort=10500"));
        assertTrue(launch(all, "RTP Client 99").contains("<AppURI>RTP://" + ip + ":10600</AppURI>"));
        assertTrue(EngineEvents.calls().contains("rtpClient_start RtpClientPayLoad=99"));
        assertTrue(launch(all, "Bluetooth A2DP").contains("<AppURI>BTA2DP://"));

        // The status document arrives escaped inside the response, so it is unescaped before tags
        // are matched.
        String status = XML.unEscapeXMLChars(client.action(Client.APP_SERVER, "GetApplicationStatus", "AppID", maps));
        assertTrue(status, status.contains("<appID>" + maps + "</appID><status><profileID>0</profileID><statusType>Foreground"));
        assertTrue(client.action(Client.APP_SERVER, "TerminateApplication", "AppID", maps, "ProfileID", "0")
                .contains("<TerminationResult>true</TerminationResult>"));
        // 0x999 is not in the listing, so the launch gets 810.
        assertTrue(client.action(Client.APP_SERVER, "LaunchApplication", "AppID", "0x999", "ProfileID", "0")
                .contains("<errorCode>810</errorCode>"));
        // a later launch, too, answers once its app's status is in: the VNC app context has followed it
        CompletableFuture<String> music = CompletableFuture.supplyAsync(
                () -> launch(all, "com.example.music") + EngineEvents.calls());
        // A bounded wait on isDone makes a hung launch fail the test instead of blocking join
        // forever.
        assertTrue(Phone.waitFor(music::isDone, 5000));
        assertTrue(music.join().contains("appCntxtInfo appId=" + Integer.decode(id(all, "com.example.music")) + ";"));
    }

    @Test
    public void aHeadsetOtherThanTheClientIsDisconnectedFromHfp() {
        // Setting the profile tells the device that the client's Bluetooth address is
        // AABBCCDDEEFF; the car device below uses that address.
        client.action(Client.CLIENT_PROFILE, "SetClientProfile", "ProfileID", "0", "ClientProfile", PROFILE);
        BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:55:44:33:22:11");
        shadowOf(Phone.headset).addConnectedDevice(car);
        shadowOf(Phone.headset).addConnectedDevice(other);
        // Only the other headset is named as newly connected; afterwards it must drop off HFP
        // while the client's own headset stays connected.
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        assertTrue(Phone.waitFor(() -> !Phone.headset.getConnectedDevices().contains(other), 3000));
        assertTrue(Phone.headset.getConnectedDevices().contains(car));
    }

    @Test
    public void clientProfileIsSetAndEventsReachASubscriber() throws Exception {
        // try-with-resources closes the subscriber, and with it its listening socket, when the
        // test ends or fails.
        try (Client.Subscriber sub = new Client.Subscriber(ip)) {
            assertTrue(sub.subscribe(ip, "/TmClientProfile/event").startsWith("HTTP/1.1 200"));
            assertTrue(sub.subscribe(ip, "/TmApplicationServer/event").startsWith("HTTP/1.1 200"));
            assertTrue(client.action(Client.CLIENT_PROFILE, "GetMaxNumProfiles")
                    .contains("<NumProfilesAllowed>1</NumProfilesAllowed>"));
            String set = XML.unEscapeXMLChars(client.action(Client.CLIENT_PROFILE, "SetClientProfile",
                    "ProfileID", "0", "ClientProfile", PROFILE));
            assertTrue(set, set.contains("<ResultProfile><clientProfile><clientID>car-1</clientID>")
                    && set.contains("<friendlyName>Car &amp; Co</friendlyName>"));
            // The address set as 0xAABBCCDDEEFF comes back without its 0x prefix.
            assertTrue(XML.unEscapeXMLChars(client.action(Client.CLIENT_PROFILE, "GetClientProfile", "ProfileID", "0"))
                    .contains("<bdAddr>AABBCCDDEEFF</bdAddr>"));
            // With one profile allowed and profile 0 now in use, the notified UnusedProfileIDs
            // list is empty.
            assertTrue(Phone.waitFor(() -> sub.notifies.stream().anyMatch(
                    n -> n.contains("<UnusedProfileIDs></UnusedProfileIDs>")), 5000));
            // Profile 0 already belongs to car-1, so a profile from car-2 on the same ID gets 814.
            assertTrue(client.action(Client.CLIENT_PROFILE, "SetClientProfile", "ProfileID", "0",
                    "ClientProfile", PROFILE.replace("car-1", "car-2")).contains("<errorCode>814</errorCode>"));

            String all = list("*");
            launch(all, "com.example.music");
            String music = id(all, "com.example.music");
            assertTrue(Phone.waitFor(() -> sub.notifies.stream().anyMatch(
                    n -> n.contains("<AppStatusUpdate>") && n.contains(music)), 5000));

            Phone.install(app, "com.example.radio", Intent.CATEGORY_LAUNCHER, Color.RED);
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.radio")));
            // No comma in the AppListUpdate means the update names only one app ID, the new one.
            assertTrue(Phone.waitFor(() -> sub.notifies.stream().anyMatch(n -> n.contains("<AppListUpdate>0x")
                    && !n.contains(",")), 8000));
        }
    }

    @Test
    public void changedPackageIsReportedUnderItsNewId() throws Exception {
        try (Client.Subscriber sub = new Client.Subscriber(ip)) {
            assertTrue(sub.subscribe(ip, "/TmApplicationServer/event").startsWith("HTTP/1.1 200"));
            String before = id(list("*"), "com.example.maps");
            // the update brings a description in styled text
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.maps")
                    .applicationInfo.descriptionRes = app.getResources().getIdentifier("candidates_style", "string", "android");
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.example.maps")));
            assertTrue(Phone.waitFor(() -> sub.notifies.stream().anyMatch(n -> n.contains("<AppListUpdate>0x")
                    && !n.contains(",")), 8000));
            String after = id(list("*"), "com.example.maps");
            // The changed package gets a new ID. The AppListUpdate must name exactly that new ID,
            // not the old one.
            assertFalse(after.equals(before));
            assertTrue(sub.notifies.stream().anyMatch(n -> n.contains("<AppListUpdate>" + after + "</AppListUpdate>")));
        }
    }

    @Test
    public void carModeRowWithoutCategoryStillLetsTheDeviceStart() {
        // The running chain is torn down, and tornDown is cleared so @After tears down the chain
        // started again here.
        teardown();
        tornDown = false;
        // Replaces the car-mode app's provider, so the restarted service reads a row whose columns
        // are all null.
        Robolectric.setupContentProvider(NoCategoryScm.class, Phone.SCM);
        service = Phone.startService(app);
        app.sendBroadcast(new Intent("TMInitService"));
        // Any answer counts here, not only 200; the device just has to come up at all.
        assertTrue(Phone.waitFor(() -> client.get("/description.xml") != null, 20000));
        assertTrue(list("*").contains("Bluetooth A2DP"));
    }

    /** The car-mode app's table with one row whose columns, the categories among them, are all null. */
    public static class NoCategoryScm extends Phone.ScmProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The row is sized from the projection, so every requested column comes back null.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[projection.length]);
            return c;
        }
    }

    @Test
    public void lockedPhoneRefusesActionsWith815() {
        // Putting the keyguard in restricted input mode makes both services refuse each action
        // with 815, even a wildcard status query.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(true);
        assertTrue(client.action(Client.CLIENT_PROFILE, "GetMaxNumProfiles").contains("<errorCode>815</errorCode>"));
        assertTrue(client.action(Client.APP_SERVER, "GetApplicationStatus", "AppID", "*")
                .contains("<errorCode>815</errorCode>"));
    }

    @Test
    public void engineEventsRelaunchTheAllowedAppAndStopTheTopApp() {
        // Launches from earlier in the test are dropped, so poll returns the relaunch this event
        // causes.
        Phone.started.clear();
        assertTrue(EngineEvents.post(EngineEvents.FRAMEBUFFER_BLOCKED, 0x65, 0));
        assertTrue(Phone.waitFor(() -> !Phone.started.isEmpty(), 3000));
        Intent relaunch = Phone.started.poll();
        assertEquals("app.scm", relaunch.getComponent().getPackageName());
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings the car-mode app's existing activity forward
        // instead of stacking a new one.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(EngineEvents.post(EngineEvents.TERMINATE_TOP_APP, 0, 0));
        // After the relaunch the car-mode app is on top, so stopping the top app force-stops it.
        assertTrue(Phone.waitFor(() -> shadowOf(am).isPackageForceStopped("app.scm"), 3000));
    }

    @Test
    public void buildInfoRequestIsAnsweredWithTheEngineVersion() {
        app.sendBroadcast(new Intent("com.sec.android.tmserver.service.BUILD_INFO_REQ"));
        assertTrue(Phone.waitFor(() -> !Phone.sent(app, "com.sec.android.tmserver.service.BUILD_INFO").isEmpty(), 3000));
        // The request is answered by a separate BUILD_INFO broadcast that carries the engine's
        // version as an extra.
        assertEquals("TMS-STUB-1.0", Phone.sent(app, "com.sec.android.tmserver.service.BUILD_INFO").get(0)
                .getStringExtra("com.sec.android.tmserver.service.BUILD_VERSION"));
    }

    @Test
    public void deinitTearsDownToDestroyService() {
        teardown();
        // The engine must see stop, deinit and release as its last three calls, in that order.
        assertTrue(EngineEvents.calls().endsWith("stop \ndeinit \nrelease \n"));
        assertEquals(null, client.get("/description.xml"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Index 1 is the second dock event sent. Its state 0 is Intent.EXTRA_DOCK_STATE_UNDOCKED.
        assertEquals(0, Phone.sent(app, Intent.ACTION_DOCK_EVENT).get(1).getIntExtra(Intent.EXTRA_DOCK_STATE, -1));
        // Unregistering happens asynchronously, so the test waits until no receiver still listens
        // for BUILD_INFO_REQ.
        assertTrue(Phone.waitFor(() -> shadowOf(app).getRegisteredReceivers().stream().noneMatch(
                w -> w.getIntentFilter().hasAction("com.sec.android.tmserver.service.BUILD_INFO_REQ")), 3000));
    }

    @Test
    public void engineStartsAgainAfterTeardownThoughItsThreadComesUpSlowly() {
        teardown();
        // The log stream is saved here and restored in the finally block, so later tests log
        // normally.
        PrintStream log = ShadowLog.stream;
        // a busy phone: the service thread takes 100 ms to come up
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("TmsSvcMainThread.run() - Enter"))
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
            }
        };
        // The manager is driven directly here, not through the init and deinit broadcasts.
        TmsSvcManager svc = new TmsSvcManager(app);
        try {
            for (int round = 1; round <= 2; round++) {
                svc.init();
                // String.valueOf turns a null answer into "null", so startsWith does not throw
                // while the device is still down.
                assertTrue("round " + round, Phone.waitFor(() -> String.valueOf(client.get("/description.xml")).startsWith("200"), 20000));
                // Counts the earlier TMDestroyService broadcasts, so the wait below looks for a
                // new one from this round.
                int destroyed = Phone.sent(app, "TMDestroyService").size();
                svc.deinit();
                assertTrue(Phone.waitFor(() -> Phone.sent(app, "TMDestroyService").size() > destroyed, 10000));
            }
        } finally {
            ShadowLog.stream = log;
            // Runs even when a round fails, so the log stream and the manager's state do not leak
            // into other tests.
            svc.clean();
        }
    }

    private String launch(String listing, String name) {
        // Looks up the ID by name in an earlier listing, then launches it on profile 0.
        return client.action(Client.APP_SERVER, "LaunchApplication", "AppID", id(listing, name), "ProfileID", "0");
    }

    /**
     * The listing is escaped inside the action response. Unescaping it lets callers match its tags
     * directly.
     */
    private String list(String filter) {
        return XML.unEscapeXMLChars(client.action(Client.APP_SERVER, "GetApplicationList",
                "AppListingFilter", filter, "ProfileID", "0"));
    }

    private static String id(String listing, String name) {
        // appID must be immediately followed by the name. Pattern.quote makes dots, spaces and
        // brackets in names literal. Only the first match is used, and a missing name fails with
        // the name as the message.
        Matcher m = Pattern.compile("<appID>(0x[0-9a-f]+)</appID><name>" + Pattern.quote(name) + "</name>").matcher(listing);
        assertTrue(name, m.find());
        return m.group(1);
    }
}

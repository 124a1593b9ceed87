/*
 * The phone the app runs on, set up on Robolectric's shadows as a phone has it: Bluetooth on with
 * an address and its A2DP and headset profiles, Wi-Fi connected (pref nwk_type "Wifi"), three
 * launcher apps with bitmap icons, the car-mode app (app.scm) with its content provider, and a
 * running task. Also starts TmsService as the car-mode app does, and runs the main looper in real
 * time while the app works, making each activity that the app starts the running top task, as a
 * phone's activity manager does.
 */
package com.sec.android.tmserver.run;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.samsung.net.HostInterface;
import com.sec.android.tmserver.service.TmsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

public final class Phone {
    public static final String BT_MAC = "00:11:22:33:44:55";
    public static final String SCM = "app.scm";
    public static final String[] APPS = {"com.example.maps", "com.example.music", "com.example.notes"};
    /** The activities that the app started, oldest first (pump takes them from Robolectric's record). */
    public static final Queue<Intent> started = new ConcurrentLinkedQueue<>();
    /** The headset (HFP) profile's proxy, as the app gets it from the adapter. */
    public static BluetoothHeadset headset;

    private Phone() {
    }

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The app binds no interface of its own; undo any left pinned by other tests in this JVM.
        HostInterface.setInterface("");
        started.clear();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.RECORD_AUDIO);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setAddress(BT_MAC);
        shadowOf(bt).setState(BluetoothAdapter.STATE_ON);
        shadowOf(bt).setEnabled(true);
        shadowOf(bt).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
        shadowOf(bt).setProfileProxy(BluetoothProfile.HEADSET, headset = Shadow.newInstanceOf(BluetoothHeadset.class));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("nwk_type", "Wifi").commit();

        for (String pkg : APPS)
            install(app, pkg, Intent.CATEGORY_LAUNCHER, Color.BLUE);
        install(app, SCM, "samsung.intent.category.MIRRORLINK_MAIN_HOME", Color.GREEN);
        addCategory(app, SCM, Intent.CATEGORY_LAUNCHER);
        Robolectric.setupContentProvider(ScmProvider.class, SCM);

        topTask(app, SCM);
        return app;
    }

    /** Makes pkg the running task on top, as when the user or a launch brings it up. */
    public static void topTask(Application app, String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(pkg, pkg + ".Main");
        task.numRunning = 1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(new ArrayList<>(Collections.singletonList(task)));
    }

    /** Installs pkg with a MAIN activity of the given category and a bitmap icon. */
    public static void install(Application app, String pkg, String category, int colour) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.name = pkg;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(colour);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new BitmapDrawable(app.getResources(), icon));
    }

    /** Lets pkg's MAIN activity also answer category (e.g. LAUNCHER, for its launch intent). */
    public static void addCategory(Application app, String pkg, String category) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"), filter);
    }

    /** Starts TmsService as the car-mode app does: startService with the service's action. */
    public static ServiceController<TmsService> startService(Application app) {
        app.startService(new Intent("com.sec.android.tmserver.service.TMS_SERVICE_ACTION")
                .setPackage(app.getPackageName()));
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(TmsService.class, intent).create().startCommand(0, 1);
    }

    /** Runs the main looper in real time (clock and wall clock together) for ms; started activities go on top. */
    public static void pump(long ms) {
        Application app = RuntimeEnvironment.getApplication();
        for (long t = 0; t < ms; t += 20) {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; started.add(i)) {
                ComponentName cn = i.resolveActivity(app.getPackageManager());
                if (cn != null)
                    topTask(app, cn.getPackageName());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Pumps the main looper until cond holds or ms have passed; returns cond. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
        for (long t = 0; t < ms && !cond.getAsBoolean(); t += 50)
            pump(50);
        return cond.getAsBoolean();
    }

    /** The IPv4 address of wlan0 (the netns stand-in of the phone's Wi-Fi link), or null. */
    public static String wlan0() {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            if (ni != null)
                for (InetAddress a : Collections.list(ni.getInetAddresses()))
                    if (a instanceof Inet4Address)
                        return a.getHostAddress();
        } catch (Exception e) {
        }
        return null;
    }

    /** Broadcasts sent so far with the given action. */
    public static List<Intent> sent(Application app, String action) {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (action.equals(i.getAction()))
                out.add(i);
        return out;
    }

    /** The car-mode app's ApplicationInformation table: maps advertised, notes not advertised. */
    public static class ScmProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String pkg : APPS) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case "app_advertise": row[i] = pkg.endsWith("notes") ? "false" : "true"; break;
                        case "app_name": row[i] = pkg.substring(pkg.lastIndexOf('.') + 1); break;
                        case "app_pkg_name": row[i] = pkg; break;
                        case "app_provider_name": row[i] = "Example"; break;
                        case "app_provider_url": row[i] = "http://example.com"; break;
                        case "app_category": row[i] = pkg.endsWith("maps") ? "0x50000" : "0x10000"; break;
                        case "app_content_category": row[i] = "0x0"; break;
                        case "app_orientation": row[i] = "landscape"; break;
                        default: row[i] = null;
                    }
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

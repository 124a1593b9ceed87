/*
 * Holds constant values for the terminal-mode device: description defaults, intent action names,
 * package and activity names, UPnP service types and action names, and application icon metadata.
 */
package com.sec.android.tmserver.upnpdevice;

public final class TM_Constants
{
   //DeviceDescription related defines
   public final static int BASE_APPID = 999;

   /**
    * setDeviceParameters assigns this port to the device's HTTP server.
    */
   public final static int HTTP_PORT = 4004;

   public final static String WIFI_SERVICE = "wifi";

   public final  static int MAX_NUM_PROFILES = 1;

   /**
    * These two values match the child node names that setBtParams writes under the bluetooth
    * element, though it writes them as literals.
    */
   public final static String BLUETOOTH_MACADDR = "bdAddr";

   public final static String BT_STARTCONNECTION = "startConnection";

   /**
    * setDeviceParameters applies this friendly name to the device description.
    */
   public final static String FRIENDLY_NAME = "SAMSUNG";

   public final static String MANUFACTURE_NAME = "SAMSUNGMOBILES";

   public final static String MODEL_DESCRIPTION = "SAMSUNG terminal mode description , V1.0 supported";

   public final static String MODEL_NAME = "SAMSUNG TM V1.0";

   //Application clientProfile related defines

   public final static String SCM_BOOTED_INTENT
                           = "samsung.intent.action.MIRRORLINK_BOOTED";

   public final static String START_APP_INTENT = "StartApp";

   public final static String SCM_BOOT_COMPLETE_INTENT
                           = "samsung.intent.action.MIRRORLINK_BOOT_COMPLETED";

   public final static int ACTIVITY_STATE_CHANGED_EVENT= 100;

   public final static String CONTACTS_APP_NAME = "com.android.contacts";
   public final static String MUSIC_APP_NAME = "com.android.music";
   public final static String PHONE_APP_NAME = "com.android.phone";
   public final static String CARMODE_CALL_APP_NAME = "app.scm.call";

   public final static String CONTACT_STARTACTIVITY_GB =
                  "com.sec.android.app.contacts.ContactsEntryActivity";
   public final static String CONTACT_STARTACTIVITY_ICS =
                   "com.android.contacts.activities.PeopleActivity";

   //UPnP service ids

   public final static String CLIENT_PROFILE1 = "urn:schemas-upnp-org:service:TmClientProfile:1";

   /**
    * Together with CLIENT_PROFILE1, this is the service type getService uses to find the two
    * services in the loaded description.
    */
   public final static String APPLICATION_SERVER1 = "urn:schemas-upnp-org:service:TmApplicationServer:1";

   public final static String ACTION_GET_APPLICATION_STATUS = "GetApplicationStatus";

   public final static String ACTION_GET_APPLIST = "GetApplicationList";

   public final static String ACTION_LAUNCH_APPLCATION = "LaunchApplication";

   public final static String ACTION_TERMINATE_APPLCATION = "TerminateApplication";

   public final static String ACTION_GET_MAX_NUM_PROFILES = "GetMaxNumProfiles";

   public final static String ACTION_GET_CLIENT_PROFILE = "GetClientProfile";

   public final static String ACTION_SET_CLIENT_PROFILE = "SetClientProfile";

   public final static String APP_NAME_STRING = "AppName";

   public final static String ACTION_GET_NOTIFICATION = "GetNotification";

   public final static String ACTION_GET_SUPPORTED_APP = "GetSupportedApplications";

   public final static String ACTION_SET_ALLOWED_APP = "SetAllowedApplications";

   public final static String ACTION_INVOKE_NOTI = "InvokeNotiAction";

   /**
    * Icon metadata written for the Back, Menu and Home key icons in setDeviceParameters: a 120 by
    * 120 PNG with 32-bit depth.
    */
   public final static int APPICON_HEIGHT = 120;

   public final static int APPICON_WIDTH = 120;

   public final static int APPICON_DEPTH = 32;

   public final static String APPICON_MIME = "image/png";

   /**
    * Unlike the other constants, this one is not final, so it can be reassigned at runtime.
    */
   public static String CARMODE_APP_NAME = "app.scm";

}

/*
 * Loads app descriptions from the content provider whose authority is
 * TM_Constants.CARMODE_APP_NAME and keeps them in a map keyed by package name. queryApps reads
 * every row of the ApplicationInformation table into TMSAppInfo objects, and getApps hands that
 * map out afterwards, so queryApps must run first. The nested classes only hold column-name
 * constants used to build projections. The map is the only state the two methods share.
 */
package com.sec.android.tmserver.appmanager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.sec.android.tmserver.portinginterface.AcsLog;
import com.sec.android.tmserver.upnpdevice.TM_Constants;

import java.util.HashMap;

public class GetAppsFromScm {
    private Context mContext;
    /**
     * Null until queryApps gets a non-null cursor. Each later call with a cursor replaces it with
     * a fresh map, and a failed parse leaves it empty. getApps returns this same instance, so a
     * caller that changes it changes the stored state.
     */
    public HashMap <String,TMSAppInfo>mSamsungCertifiedApps;
    private static String TAG = "TMSAppMngr/GetAppsFromScm";

    public static String AUTHORITY = TM_Constants.CARMODE_APP_NAME;
    public static final Uri SCMIDENTIFIER_URI = Uri.parse("content://" + AUTHORITY + "/AppIdentifier");
    public static final Uri APPLICATION_URI = Uri.parse("content://" + AUTHORITY + "/ApplicationInformation");
    public static final Uri ACTIVITY_RESOURCE_URI = Uri.parse("content://" + AUTHORITY + "/MLActivityOemResource");

    String[] mScmInfo = {
            SCMIdentifier._ID,
            SCMIdentifier.TABLE_VERSION,
            SCMIdentifier.APP_ID,
            SCMIdentifier.USB_VENDOR_ID,
            SCMIdentifier.TARGET_MANUFACTURER,
            SCMIdentifier.ML_ACTIVITY_RESOURCE_ID,
            SCMIdentifier.RESERVED1,
            SCMIdentifier.RESERVED2,
            SCMIdentifier.RESERVED3
    };

    /**
     * Projection passed to the query in queryApps; each column read through getColumnIndex below
     * has to be listed here for the lookup to find it.
     */
    String[] mAppInfo = {
            ApplicationInformation.APP_ADVERTISE,
            ApplicationInformation.APP_NAME,
            ApplicationInformation.APP_PKG_NAME,
            ApplicationInformation.APP_PROVIDER_NAME,
            ApplicationInformation.APP_PROVIDER_URL,
            ApplicationInformation.APP_CATEGORY,
            ApplicationInformation.APP_CONTENT_CAGEGORY,
            ApplicationInformation.APP_ORIENTATION,
            ApplicationInformation.RESERVED1,
            ApplicationInformation.RESERVED2,
            ApplicationInformation.RESERVED3

    };

    String[] mResInfo = {
            MLActivityOemResource.DRAWABLE1,
            MLActivityOemResource.DRAWABLE2,
            MLActivityOemResource.DRAWABLE3,
            MLActivityOemResource.DRAWABLE4,
            MLActivityOemResource.DRAWABLE5,
            MLActivityOemResource.DRAWABLE6,
            MLActivityOemResource.DRAWABLE7,
            MLActivityOemResource.DRAWABLE8

    };

    // a projection to get entire data
    String[] mProjection =
    {
        SamsungCertifiedApps._ID,
        SamsungCertifiedApps.PACKAGE_NAME,
        SamsungCertifiedApps.CLASS_NAME,
        SamsungCertifiedApps.CATEGORY,
        SamsungCertifiedApps.NAME,
        SamsungCertifiedApps.CERTIFIED
    };
    // Defines a string to contain the selection clause
    private String mSelectionClause = SamsungCertifiedApps.CERTIFIED + " =?";

    // Initializes an array to contain selection arguments
    private String[] mSelectionArgs = {"1"};

    // Defines a string to contain the sort order
    private String mSortOrder = null;

    /**
     * Column names of the AppIdentifier table; the private constructor keeps this a pure constant
     * holder, and BaseColumns contributes _ID.
     */
    public final static class SCMIdentifier implements BaseColumns
    {
        private SCMIdentifier() {};

        public static final String TABLE_NAME = "AppIdentifier";
        public static final String TABLE_VERSION = "table_version";
        public static final String APP_ID = "app_id";
        public static final String USB_VENDOR_ID = "usb_vendor_id";
        public static final String TARGET_MANUFACTURER = "target_manufacturer";
        public static final String ML_ACTIVITY_RESOURCE_ID = "ml_activity_resource";
        public static final String RESERVED1 = "reserved1";
        public static final String RESERVED2 = "reserved2";
        public static final String RESERVED3 = "reserved3";
    }

    /**
     * Column names of the ApplicationInformation table, the ones mAppInfo selects and queryApps
     * reads.
     */
    public final static class ApplicationInformation implements BaseColumns
    {
        private ApplicationInformation() {};

        public static final String TABLE_NAME = "ApplicationInformation";
        public static final String APP_ADVERTISE = "app_advertise";
        public static final String APP_NAME = "app_name";
        public static final String APP_PKG_NAME = "app_pkg_name";
        public static final String APP_PROVIDER_NAME = "app_provider_name";
        public static final String APP_PROVIDER_URL = "app_provider_url";
        public static final String APP_CATEGORY = "app_category";
        public static final String APP_CONTENT_CAGEGORY = "app_content_category";
        public static final String APP_ORIENTATION = "app_orientation";
        public static final String RESERVED1 = "reserved1";
        public static final String RESERVED2 = "reserved2";
        public static final String RESERVED3 = "reserved3";

    }
    public final static class MLActivityOemResource implements BaseColumns
    {
        private MLActivityOemResource() {};

        public static final String TABLE_NAME = "MLActivityOemResource";
        public static final String DRAWABLE1 = "drawable1";
        public static final String DRAWABLE2 = "drawable2";
        public static final String DRAWABLE3 = "drawable3";
        public static final String DRAWABLE4 = "drawable4";
        public static final String DRAWABLE5 = "drawable5";
        public static final String DRAWABLE6 = "drawable6";
        public static final String DRAWABLE7 = "drawable7";
        public static final String DRAWABLE8 = "drawable8";
    }

    public final static class SamsungCertifiedApps implements BaseColumns
    {
        private SamsungCertifiedApps() {};

        public static final String PACKAGE_NAME = "package_name";
        public static final String CLASS_NAME = "class_name";
        public static final String CATEGORY = "category";
        public static final String NAME = "name";
        public static final String CERTIFIED = "certified";
    }

    /**
     * Only stores the context; nothing is queried until queryApps is called.
     */
    public GetAppsFromScm(Context cxt)
    {
        mContext = cxt;
        AcsLog.d(TAG,"GetAppsFromScm.GetAppsFromScm enter");
    }

    public void queryApps()
    {
        AcsLog.d(TAG,"GetAppsFromScm.queryApps enter");

        ContentResolver resolver = mContext.getContentResolver();
        // No selection or sort order is given, so every row of the table is read in the provider's
        // order.
        Cursor cursor = resolver.query(APPLICATION_URI, mAppInfo, null, null, null);

        // Returning here happens before the map is replaced, so a map from an earlier call
        // survives and getApps still returns it; if there was none, the field stays null.
        if(cursor==null){
            AcsLog.d(TAG,"GetAppsFromScm.queryApps mSamsungCertifiedApps = null");
            return;
        }
        // A new map replaces any earlier one, so results never accumulate across calls.
        mSamsungCertifiedApps = new HashMap<String,TMSAppInfo>();

        // Determine the results of the query
        if ((cursor.getCount() == 0))
        {
            cursor.close();
            return;
        } else {
            cursor.moveToFirst();
            do
            {
                // Get the field values
                TMSAppInfo appInfo = new TMSAppInfo();

                appInfo.mShow = cursor.getString(cursor.getColumnIndex(ApplicationInformation.APP_ADVERTISE));
                appInfo.mPackageName = cursor.getString(cursor.getColumnIndex(ApplicationInformation.APP_PKG_NAME));
                appInfo.mProviderName = cursor.getString(cursor.getColumnIndex(ApplicationInformation.APP_PROVIDER_NAME));

                // Categories are hex strings with a two-character prefix
                String categoryString  = cursor.getString(cursor.getColumnIndex(ApplicationInformation.APP_CATEGORY));
                try{
                // Parsing as a long and then casting keeps values above Integer.MAX_VALUE:
                // "0x80000001" becomes "80000001", parses to 2147483649 and casts to -2147483647,
                // where Integer.parseInt would throw.
                appInfo.mAppCategory = (int)Long.parseLong(categoryString.substring(2), 16);

                // The trust level does not come from the provider; every row gets hex 0080, which
                // is 128.
                appInfo.mTrustLevel = Integer.parseInt("0080",16);

                categoryString  = cursor.getString(cursor.getColumnIndex(ApplicationInformation.APP_CONTENT_CAGEGORY));
                appInfo.mDisplayInfoContentCategory = (int)Long.parseLong(categoryString.substring(2), 16);
                } catch(NumberFormatException | NullPointerException | IndexOutOfBoundsException e)
                {
                    // One unparseable, missing or too short category in any row discards every row
                    // already collected, leaving an empty map that getApps reports as null.
                    mSamsungCertifiedApps.clear();
                    // Close the resultset
                    cursor.close();
                    return;
                }

                appInfo.mOrientation = cursor.getString(cursor.getColumnIndex(ApplicationInformation.APP_ORIENTATION));

                // Overrides the -1 default set by the TMSAppInfo constructor.
                appInfo.mDisplayInfoContentRules = 0;
                appInfo.mProviderURL = cursor.getString(cursor.getColumnIndex(ApplicationInformation.APP_PROVIDER_URL));

                // Keyed by package name, so when rows share a package name the later row
                // overwrites the earlier one.
                mSamsungCertifiedApps.put(appInfo.mPackageName, appInfo);
            } while (cursor.moveToNext());
        }
        // Close the resultset
        cursor.close();
    }

    public HashMap <String,TMSAppInfo> getApps()
    {
        // Both the never-queried case and the queried-but-empty case give null, so callers can't
        // tell them apart and must check for null before use.
        if (((mSamsungCertifiedApps == null || mSamsungCertifiedApps.size() == 0))){
            AcsLog.d(TAG,"GetAppsFromScm.getApps returning null apps");
            return null;
        }
        AcsLog.d(TAG,"GetAppsFromScm.getApps returning" + mSamsungCertifiedApps.size() +" apps");
      return mSamsungCertifiedApps;
    }
}

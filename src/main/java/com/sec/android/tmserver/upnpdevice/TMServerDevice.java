/*
 * Publishes the phone as a UPnP device that exposes a client-profile service and an
 * application-server service. The constructor stages the device and service description XML in the
 * app's private files and loads the device description. It then calls initializeDevice, which
 * attaches the two service descriptions and their action handlers and rewrites icon entries
 * through setDeviceParameters. HTTP requests for .png paths are answered here with a staged key or
 * device icon, or with a scaled application icon; all other requests go to the base device.
 * Callers later push connection parameters through the set*Params methods and seed the evented
 * state variables with initStateVars.
 */
package com.sec.android.tmserver.upnpdevice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.samsung.http.HTTPRequest;
import com.samsung.http.HTTPResponse;
import com.samsung.upnp.Device;
import com.samsung.upnp.Service;
import com.samsung.upnp.StateVariable;
import com.samsung.upnp.UPnP;
import com.samsung.upnp.device.InvalidDescriptionException;
import com.samsung.xml.Node;
import com.samsung.xml.ParserException;
import com.sec.android.tmserver.appmanager.TMSAppInfo;
import com.sec.android.tmserver.appmanager.TMSAppManager;
import com.sec.android.tmserver.portinginterface.AcsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Keeps its state in the device description tree inherited from Device; the set methods either
 * edit that tree or forward values to the application-server service.
 */
public class TMServerDevice extends Device
{

   private static final String LOG_TAG = "TMSUPnP";

   /**
    * Default shared preferences; read only in the constructor, for the CTSTool flag and
    * screen_mode_key.
    */
   private SharedPreferences mSharedPreferences;

   private Context mContext = null;

   private TMSAppManager mDeviceAppManager = null;

   /**
    * Self-reference handed to AppStatusCb and ClientProfileEventing at construction.
    */
   private Device mDevice = this;

   private TMClientProfileService mClientProfileSrvc = null;

   private TMApplicationServerService mApplicationServerSrvc = null;

   private ClientProfileEventing mClientProfileEventing = null;

   private AppStatusCb mAppStatusCb = null;

   public TMServerDevice( Context context, TMSAppManager appManager )
   {
      super();
      AcsLog.d(LOG_TAG, "TMServerDevice.TMServerDevice enter " );
      InputStream tmDevice_desc = null;
      InputStream tmApplicationServer_desc = null;
      InputStream tmClientProfile_desc = null;

      mContext = context;
      // Both callbacks are built first with this device, but they are registered with the app
      // manager and the client-profile service only after both service descriptions open.
      mAppStatusCb = new AppStatusCb( mContext, mDevice );

      mClientProfileEventing = new ClientProfileEventing( mContext, mDevice );

      mDeviceAppManager = appManager;

      mSharedPreferences = PreferenceManager.getDefaultSharedPreferences( mContext );
      // When the CTSTool preference is set, an alternate asset is staged under the same target
      // name description.xml, so the loading code below needs no branch.
      Boolean ctsTest = mSharedPreferences.getBoolean( "CTSTool",false ); 

      if ( ctsTest ) {
         AcsLog.d(LOG_TAG, "TMServerDevice.TMServerDevice loading cts desc " );
         mDeviceAppManager.prepareTempFileFromAssets( "description_jambit.xml",
               "description.xml",false);
      } else {
         AcsLog.d(LOG_TAG, "TMServerDevice.TMServerDevice loading normal desc " );
         mDeviceAppManager.prepareTempFileFromAssets( "description.xml",
               "description.xml",false);
      }


      // Both service descriptions are staged before openFileInput reads them from the private
      // files directory below; reordering would leave the reads without their files.
      mDeviceAppManager.prepareTempFileFromAssets( "tmapplicationserver.xml",
            "tmapplicationserver.xml" ,false);

      mDeviceAppManager.prepareTempFileFromAssets( "tmclientprofile.xml",
            "tmclientprofile.xml" ,false);

      // Both service handlers are created before initializeDevice, which installs them as action
      // listeners.
      mClientProfileSrvc = new TMClientProfileService( mDeviceAppManager ,mContext);

      mApplicationServerSrvc = new TMApplicationServerService( mContext, mDeviceAppManager );

      // The screen mode is only logged here; it defaults to "1" when the preference is absent.
      String screen_mode = mSharedPreferences.getString( "screen_mode_key", "1" );
      AcsLog.d( LOG_TAG, "TMServerDevice.TMServerDevice screen mode is " + screen_mode );

      mContext.getResources( ).getAssets( );
      try
      {
         // The device description must load first, because getService in initializeDevice finds
         // services inside it. A failure is only printed; the device then has no services, and
         // initializeDevice does nothing.
         tmDevice_desc = mContext.openFileInput( "description.xml" );
         this.loadDescription( tmDevice_desc);
      }
      catch( IOException e )
      {
         e.printStackTrace( );
      }
      catch( InvalidDescriptionException e )
      {
         e.printStackTrace( );
      }

      try
      {
         tmApplicationServer_desc = mContext.openFileInput( "tmapplicationserver.xml" );
         tmClientProfile_desc = mContext.openFileInput( "tmclientprofile.xml" );
      }
      catch( IOException e )
      {
         e.printStackTrace( );
      }

      // Initialization and listener registration run only when both service descriptions opened;
      // otherwise the device keeps its bare description.
      if ( tmApplicationServer_desc == null || tmClientProfile_desc == null )
      {
         AcsLog.d( LOG_TAG, "TMServerDevice.TMServerDevice tmApplicationServer_desc or "
               + " tmClientProfile_desc is null" );
      }
      else
      {

         initializeDevice( tmApplicationServer_desc, tmClientProfile_desc );
         mDeviceAppManager.regAppStatusEventListener( mAppStatusCb );
         mClientProfileSrvc.regForClientProfileEvents( mClientProfileEventing );
      }

      // All three streams are closed here whichever path was taken.
      if ( tmDevice_desc != null )
      {
         try
         {
            tmDevice_desc.close( );
         }
         catch( IOException e )
         {
            e.printStackTrace( );
         }
      }

      if ( tmApplicationServer_desc != null )
      {
         try
         {
            tmApplicationServer_desc.close( );
         }
         catch( IOException e )
         {
            e.printStackTrace( );
         }
      }
      if ( tmClientProfile_desc != null )
      {
         try
         {
            tmClientProfile_desc.close( );
         }
         catch( IOException e )
         {
            e.printStackTrace( );
         }
      }

      AcsLog.d(LOG_TAG, "TMServerDevice.TMServerDevice exit " );

   }

   /**
    * Looks up both services by their service type constants. Only if both exist does it load their
    * SCPDs, attach the action listeners and apply the device parameters. If either service is
    * missing, nothing else happens.
    */
   public void initializeDevice( InputStream TMApplicationServer_desc,
         InputStream TMClientProfile_desc )
   {
      AcsLog.d(LOG_TAG, "TMServerDevice.initializeDevice enter " );
      Service appService = getService( TM_Constants.APPLICATION_SERVER1 );

      Service cpService = getService( TM_Constants.CLIENT_PROFILE1 );

      if ( appService != null && cpService != null )
      {
         UPnP.setEnable( UPnP.USE_ONLY_IPV4_ADDR );
         try
         {

            appService.loadSCPD( TMApplicationServer_desc );
            cpService.loadSCPD( TMClientProfile_desc );

         }
         catch( ParserException e )
         {
            // If the first loadSCPD throws, the second is skipped; either way the failure is only
            // logged and listener setup and parameter setting still run below.
            AcsLog.i(LOG_TAG, "TMServerDevice.initializeDevice loadSCPD failed" );
            e.printStackTrace( );
         }

         cpService.setActionListener( mClientProfileSrvc );
         cpService.setQueryListener( mClientProfileSrvc );
         appService.setActionListener( mApplicationServerSrvc );

         setDeviceParameters( );
         AcsLog.d(LOG_TAG, "TMServerDevice.initializeDevice exit " );
      }
   }

   /**
    * Edits the loaded device description in place. It sets the fixed friendly name and HTTP port
    * 4004, rewrites the first icon URL in iconList, and fills icon metadata for the Back, Menu and
    * Home entries under X_deviceKeys.
    */
   public void setDeviceParameters( )
   {

      AcsLog.d(LOG_TAG, "TMServerDevice. setDeviceParameters enter " );
      this.setFriendlyName( TM_Constants.FRIENDLY_NAME, false );
      this.setHTTPPort( TM_Constants.HTTP_PORT );
      Node url = null;
      // Only the first icon under iconList is considered; when either level is missing, url stays
      // null and nothing is rewritten.
      Node iconlist = this.getDeviceNode( ).getNode( "iconList" );

      if ( iconlist != null )
      {
         Node iconNode = iconlist.getNode( "icon" );

         if ( iconNode != null )
         {
            url = iconNode.getNode( "url" );
         }
      }

      // The string returned for the staged device icon becomes the icon URL; when it is null, the
      // original URL stays.
      String deviceicon = mDeviceAppManager.prepareTempFileFromAssets( "tm_deviceicon.png",
            "tm_deviceicon.png",false );
      if ( deviceicon != null && url != null )
      {
         url.setValue( deviceicon );
      }

      Node deviceKeyNode = this.getDeviceNode( ).getNode( "X_deviceKeys" );

      if ( deviceKeyNode != null )
      {

         int nNode = deviceKeyNode.getNNodes( );
         for( int n = 0; n < nNode; n++ )
         {
            Node keyNode = deviceKeyNode.getNode( n );

            // Each child of X_deviceKeys must carry a name child; keys named other than Back, Menu
            // or Home are left unchanged. For a matched key, the icon child gets mimetype
            // image/png, width and height 120, depth 32, and the staged icon's path as its url.
            if ( keyNode.getNode( "name" ).getValue( ).equals( "Back" ) )
            {
               String icon = mDeviceAppManager.prepareTempFileFromAssets( "tm_backicon.png",
                     "tm_backicon.png",false );
               if ( icon != null )
               {
                  Node iconNode = keyNode.getNode( "icon" );
                  iconNode.getNode( "mimetype" ).setValue( TM_Constants.APPICON_MIME );
                  iconNode.getNode( "width" ).setValue( TM_Constants.APPICON_WIDTH );
                  iconNode.getNode( "height" ).setValue( TM_Constants.APPICON_HEIGHT );
                  iconNode.getNode( "depth" ).setValue( TM_Constants.APPICON_DEPTH );
                  iconNode.getNode( "url" ).setValue( icon );
               }
            }

            else if ( keyNode.getNode( "name" ).getValue( ).equals( "Menu" ) )
            {
               // Same rewrite as for Back, using the staged menu icon.
               String icon = mDeviceAppManager.prepareTempFileFromAssets( "tm_menuicon.png",
                     "tm_menuicon.png",false );

               if ( icon != null )
               {
                  Node iconNode = keyNode.getNode( "icon" );
                  iconNode.getNode( "mimetype" ).setValue( TM_Constants.APPICON_MIME );
                  iconNode.getNode( "width" ).setValue( TM_Constants.APPICON_WIDTH );
                  iconNode.getNode( "height" ).setValue( TM_Constants.APPICON_HEIGHT );
                  iconNode.getNode( "depth" ).setValue( TM_Constants.APPICON_DEPTH );
                  iconNode.getNode( "url" ).setValue( icon );
               }
            }

            else if ( keyNode.getNode( "name" ).getValue( ).equals( "Home" ) )
            {
               // Same rewrite as for Back, using the staged home icon.
               String icon = mDeviceAppManager.prepareTempFileFromAssets( "tm_homeicon.png",
                     "tm_homeicon.png",false );
               if ( icon != null )
               {
                  Node iconNode = keyNode.getNode( "icon" );
                  iconNode.getNode( "mimetype" ).setValue( TM_Constants.APPICON_MIME );
                  iconNode.getNode( "width" ).setValue( TM_Constants.APPICON_WIDTH );
                  iconNode.getNode( "height" ).setValue( TM_Constants.APPICON_HEIGHT );
                  iconNode.getNode( "depth" ).setValue( TM_Constants.APPICON_DEPTH );
                  iconNode.getNode( "url" ).setValue( icon );
               }
            }

         }
      }

      AcsLog.d(LOG_TAG, "TMServerDevice.setDeviceParameters exit " );
   }

   @Override
   public boolean stop( )
   {
      // Detaches both action listeners before stopping the base device, so no further actions are
      // routed into the service handlers. Both services must exist in the description. Always
      // returns true, whatever the base stop returns.
      AcsLog.d(LOG_TAG, "TMServerDevice. stop enter " );
      Service myService = getService( TM_Constants.CLIENT_PROFILE1 );
      myService.setActionListener( null );
      myService = getService( TM_Constants.APPLICATION_SERVER1 );
      myService.setActionListener( null );
      super.stop( );
      AcsLog.d(LOG_TAG, "TMServerDevice. stop exit " );
      return true;
   }

   /**
    * Icon downloads are served here. Every other request, and any icon request that
    * httpTMGetRequestReceived declines by returning false, falls through to the base device's
    * handling.
    */
   @Override
   public  void httpRequestRecieved( HTTPRequest httpReq )
   {
      AcsLog.d(LOG_TAG, "TMServerDevice. httpRequestRecieved enter " );

      if ( httpReq == null )
      {
         AcsLog.e(LOG_TAG,"TMServerDevice.httpRequestRecieved exit." +
               "httpReq = null " );
         return;
      }
      if ( httpTMGetRequestReceived( httpReq ) )
      {
         AcsLog.d(LOG_TAG, "TMServerDevice. httpRequestRecieved finished HTTP get request ");
         return;
      }
      super.httpRequestRecieved( httpReq );
      AcsLog.d(LOG_TAG, "TMServerDevice. httpRequestRecieved exit " );
   }

   /**
    * Returns true when it has answered the request itself. Any URI containing .png or .XPM counts
    * as an icon request. The four staged device icons are served from the private files directory;
    * any other URI is read as /<package>.png and answered with that app's icon.
    */
   private boolean httpTMGetRequestReceived( HTTPRequest httpReq )
   {
      AcsLog.d(LOG_TAG, "TMServerDevice. httpTMGetRequestReceived enter " );
      String uri = httpReq.getURI( );

      Drawable drwbl = null;

      boolean isGetIcon = false;
      File file = null;

      AcsLog.d(LOG_TAG, "TMServerDevice. httpTMGetRequestReceived uri===>>>>>>>> " + uri );

      if ( uri.contains( ".png" ) || uri.contains( ".XPM" ) )
      {
         isGetIcon = true;
      }

      if ( !isGetIcon )
      {
         AcsLog.d(LOG_TAG, "TMServerDevice. httpTMGetRequestReceived exit." +
               "its not a geticon request or icon type not matching " );
         return false;
      }

      HTTPResponse httpRes = new HTTPResponse( );
      httpRes.setStatusCode( 200 );
      if ( uri.contains( ".png" ) )
         httpRes.setContentType( "image/png" );
      else if ( uri.contains( ".XPM" ) )
         httpRes.setContentType( "image/xpm" );

      String[] deviceIcons = { "tm_backicon.png", "tm_menuicon.png",
            "tm_homeicon.png", "tm_deviceicon.png" };
      String deviceIconName = null;
      // The first listed name found anywhere in the URI wins; for example, /icons/tm_homeicon.png
      // selects tm_homeicon.png.
      for( String iconName : deviceIcons )
      {
         if ( uri.contains( iconName ) )
         {
            deviceIconName = iconName;
            break;
         }
      }

      if ( deviceIconName != null )
      {
         AcsLog.d(LOG_TAG, "TMServerDevice. httpTMGetRequestReceived fetch device icons " );
         file = new File( mContext.getFilesDir( ), deviceIconName );
         uri = file.getPath( );

      }
      else
      {
         PackageManager pkgMngr = mContext.getPackageManager( );
         //Method to fetch icon for apps
         try
         {
            AcsLog.d( LOG_TAG,"TMServerDevice. httpTMGetRequestReceived " +
                  "uri.substring(1, uri.length() - 3) == " + uri.substring( 1, uri.length( ) - 4 ) );
            // Strips the leading character and the four-character extension, so
            // /com.android.music.png becomes com.android.music. An unknown package returns false,
            // leaving the request to the base handler.
            drwbl = pkgMngr.getApplicationIcon( uri.substring( 1, uri.length( ) - 4 ) );

            if ( drwbl == null )
            {
               AcsLog.d(LOG_TAG, "TMServerDevice. httpTMGetRequestReceived drwbl is null" );
               return false;
            }
         }
         catch( PackageManager.NameNotFoundException e1 )
         {
            AcsLog.e(LOG_TAG,"TMServerDevice. httpTMGetRequestReceived getting drawable " +
                  "failed " );
            e1.printStackTrace( );
            return false;
         }

         try
         {
            AcsLog.d(LOG_TAG,"TMServerDevice. httpTMGetRequestReceived getting app " +
                 "icon for app");
            // The icon is scaled to the first profile's icon width and height (the list always
            // holds the default profile 0) and re-encoded as PNG into temp_icon.png, a file that
            // every app-icon request reuses. A drawable other than a BitmapDrawable (an adaptive
            // icon, say) is first drawn into a bitmap of that size.
            int width = TMClientProfileService.mClientProfilesList.get( 0 ).mIcon_width;
            int height = TMClientProfileService.mClientProfilesList.get( 0 ).mIcon_height;
            Bitmap bitmap;
            if ( drwbl instanceof BitmapDrawable )
            {
               bitmap = ( (BitmapDrawable)drwbl ).getBitmap( );
            }
            else
            {
               bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
               drwbl.setBounds( 0, 0, width, height );
               drwbl.draw( new Canvas( bitmap ) );
            }
            Bitmap newBitmap = Bitmap.createScaledBitmap( bitmap, width, height, true );

            FileOutputStream out = mContext.openFileOutput( "temp_icon.png",
                  Context.MODE_PRIVATE );
            newBitmap.compress( Bitmap.CompressFormat.PNG, 100, out );

            out.close( );
            file = new File( mContext.getFilesDir( ) + "/" + "temp_icon.png" );
            uri = mContext.getFilesDir( ) + "/" + "temp_icon.png";

            AcsLog.d( LOG_TAG, "TMServerDevice. httpTMGetRequestReceived getting " +
                  "drawable failed " );
         }
         catch( IOException e )
         {
            AcsLog.e(LOG_TAG,"TMServerDevice. httpTMGetRequestReceived failed................ " );
            e.printStackTrace( );
         }
      }

      // file is still null only when writing the scaled icon threw before the path was set;
      // returning false hands the request to the base device.
      if ( file == null )
      {
         AcsLog.d(LOG_TAG, "TMServerDevice. httpTMGetRequestReceived file is null" );
         return false;
      }

      // The length is taken from the file before it is streamed. After a stream error, the method
      // still returns true, so the base handler is not invoked.
      httpRes.setContentLength( file.length( ) );
      try
      {
         FileInputStream fs = new FileInputStream( uri );
         httpRes.setContentInputStream( fs );
         httpReq.post( httpRes );
         fs.close( );
      }
      catch( FileNotFoundException e )
      {
         AcsLog.e(LOG_TAG, "TMServerDevice. httpTMGetRequestReceived failed................2 " );
         e.printStackTrace( );
      }
      catch( IOException e )
      {
         e.printStackTrace( );
      }

      AcsLog.d( LOG_TAG, "TMServerDevice. httpTMGetRequestReceived exit. sent icon" );
      return true;
   }

   /**
    * Derives a name-based (MD5, version 3) UUID from the MAC string's bytes in the platform
    * default charset. The same address therefore always yields the same UDN, in the form
    * uuid:xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx.
    */
   private String getUUIDFromMac( String macAddr )
   {
      AcsLog.d(LOG_TAG, "TMServerDevice. getUUIDFromMac enter" );
      String result = "uuid:"
            + UUID.nameUUIDFromBytes( macAddr.getBytes( ) ).toString( );
      AcsLog.d(LOG_TAG, "TMServerDevice. getUUIDFromMac exit" );
      return result;
   }

   /**
    * Sets one of three known evented state variables on the given device. Other names, or a
    * variable absent from the device, are ignored. stateVar must not be null, and the result is
    * always true.
    */
   public static boolean setStateVariable( Device device,
                                           String stateVar,
                                           String eventVal )
   {

      AcsLog.d( LOG_TAG, "TMServerDevice. setStateVariable enter." +
            "stateVar = ,"
            + stateVar + " eventVal= " + eventVal );
      if ( stateVar.equals( "AppStatusUpdate" ) )
      {
         AcsLog.d( LOG_TAG, "TMServerDevice. setStateVariable AppStatus Update event " +
               "received" );
         StateVariable appStatusUpdate = device.getStateVariable( "AppStatusUpdate" );

         if ( appStatusUpdate != null )
         {
            AcsLog.d( LOG_TAG, "TMServerDevice. setStateVariable Found state variable " +
                  appStatusUpdate.getName( ) );
            appStatusUpdate.setValue( eventVal );
         }
         else
            AcsLog.d( LOG_TAG, "TMServerDevice. setStateVariable AppStatus getStateVariable " +
                  "failed" );
      }
      else if ( stateVar.equals( "AppListUpdate" ) )
      {

         StateVariable appListUpdate = device.getStateVariable( "AppListUpdate" );

         if ( appListUpdate != null )
         {
            appListUpdate.setValue( eventVal );
         }

      }

      else if ( stateVar.equals( "UnusedProfileIDs" ) )
      {
         StateVariable unUsedProfileIDVar = device.getStateVariable( "UnusedProfileIDs" );

         if ( unUsedProfileIDVar != null )
         {
            unUsedProfileIDVar.setValue( eventVal );
         }
      }

      AcsLog.d(LOG_TAG,"TMServerDevice. setStateVariable exit" );
      return true;
   }

   /**
    * Forwards the VNC endpoint to the application-server service; the device description is not
    * changed.
    */
   public void setParams( String ipAddr, int port )
   {

      AcsLog.d( LOG_TAG,"TMServerDevice. setVncParams enter" +
            " ipAddr = " + ipAddr + "port =" + port );
      mApplicationServerSrvc.setVncParams( ipAddr, port );
      AcsLog.d(LOG_TAG,"TMServerDevice. setVncParams exit" );
   }

   /**
    * Forwards the RTP address and both ports unchanged to the application-server service.
    */
   public void setRtpParams( String ipAddr, int serverPort, int clientPort )
   {
      AcsLog.d( LOG_TAG, "TMServerDevice. setRtpParams enter"
            +" ipAddr = " + ipAddr + "server port =" + serverPort + " client port "
            + clientPort );
      mApplicationServerSrvc.setRtpParams( ipAddr, serverPort, clientPort );
      AcsLog.d(LOG_TAG,"TMServerDevice. setRtpParams exit" );
   }

   /**
    * Writes the Bluetooth address and start flag under X_connectivity/bluetooth in the description
    * and forwards both to the application-server service. It then replaces the device UDN with one
    * derived from the address. The UDN is replaced even when the description nodes are missing.
    */
   public void setBtParams( String macAddr, boolean startConnection )
   {
      AcsLog.d( LOG_TAG,"TMServerDevice. setBtParams enter" +
            " ipAddr = " + macAddr + "port =" + startConnection );
      Node deviceXConNode = getDeviceNode( ).getNode( "X_connectivity" );
      Node bluetoothNode;
      if ( deviceXConNode != null )
      {
         bluetoothNode = deviceXConNode.getNode( "bluetooth" );
         if ( bluetoothNode != null )
         {
            bluetoothNode.setNode( "bdAddr", macAddr );

            // startConnection is stored in the description as the text true or false.
            if ( !startConnection )
            {
               bluetoothNode.setNode( "startConnection", "false" );
            }
            else
            {
               bluetoothNode.setNode( "startConnection", "true" );
            }
         }
         else
         {
            AcsLog.e(LOG_TAG," TMServerDevice. setBtParams " +
                  "bluetooth not found" );

         }
      }
      else
         AcsLog.e(LOG_TAG," TMServerDevice. setBtParams " +
               "X_connectivity not found" );

      mApplicationServerSrvc.setBtParams( macAddr, startConnection );
      this.setUDN( getUUIDFromMac( macAddr ) );
      AcsLog.d(LOG_TAG,"TMServerDevice. setBtParams exit" );

   }

   /**
    * Forwards the DAP endpoint unchanged to the application-server service.
    */
   public void setDapParams( String ipAddr, int port )
   {

      AcsLog.d( LOG_TAG,"TMServerDevice. setDapParams enter" +
            " ipAddr = " + ipAddr + "port =" + port );
      mApplicationServerSrvc.setDapParams( ipAddr, port );
      AcsLog.d(LOG_TAG,"TMServerDevice. setDapParams exit" );
   }

   /**
    * Builds a comma-separated list of hex app IDs for apps whose mShow is the string true; for
    * example, IDs 1000 and 1001 give 0x3e8,0x3e9. The same list seeds both AppStatusUpdate and
    * AppListUpdate, and UnusedProfileIDs starts at 0. With no shown app, the list passed is null.
    */
   public void initStateVars( )
   {
      AcsLog.d(LOG_TAG,"TMServerDevice. initStateVars enter" );
      String applist = null;

      LinkedList<TMSAppInfo> apps = mDeviceAppManager.getApplicationList( );

      Iterator<TMSAppInfo> itrtr = apps.iterator( );

      while( itrtr.hasNext( ) )
      {
         TMSAppInfo app = itrtr.next( );

         if ( app.mShow.equals( "true" ) )
         {
            // The first entry starts the list and later ones follow a comma, so there is no
            // leading or trailing separator.
            if ( applist == null )
               applist = "0x"
                     + Integer.toHexString( app.mAppId );
            else
            {
               applist = applist.concat( "," );
               applist = applist.concat( "0x"
                     + Integer.toHexString( app.mAppId ) );
            }
         }

      }
      setStateVariable( this, "AppStatusUpdate", applist );
      setStateVariable( this, "AppListUpdate", applist );
      setStateVariable( this, "UnusedProfileIDs", "0" );
      AcsLog.d(LOG_TAG,"TMServerDevice. initStateVars exit" );
   }

}

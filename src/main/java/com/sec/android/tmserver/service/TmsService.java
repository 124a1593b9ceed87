/*
 * Runs as a foreground service. On start it tethers over USB, starts the shutdown relay and
 * announces car mode with a dock event and a sticky status broadcast. Engine work is driven by
 * app-only broadcasts that mAppReceiver maps to init, onScmShutdown, deinit and destroyService.
 * init creates a TmsSvcManager and queues engine start. deinit queues engine stop and tears down
 * tethering and the relay at once. When the engine stops, the manager broadcasts
 * "TMDestroyService", and destroyService unregisters, cleans up and stops the service; onDestroy
 * then ends the process.
 */
package com.sec.android.tmserver.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.sec.android.tmserver.portinginterface.AcsLog;

public class TmsService extends Service
{
	private static final String TAG = "TMSSvc";

	/**
	 * Any nonzero id works here, because startForeground rejects an id of 0.
	 */
	private final int NOTIFICATION_ID = 16321;
	private TmsSvcManager mSvcManager = null;
	private ScmEventHandler mScmHandler;
	private static final String EXTRA_ML_STATE = "mlstatus";
	
	/**
	 * Created on the first start and reused on later starts. deinit sets it back to null, so the
	 * next start builds a fresh one.
	 */
	private UsbNwkUtility mUsbNwkUtility = null;
	
	private final String INTENT_CREATE_MIRRORLINK = "com.sec.android.tmserver.service.TMS_SERVICE_ACTION";
	
	private final int ML_STARTED = 1;
	private final int ML_STOPPED = 0;

	public TmsService()
	{
		super();
	}

	@Override
	public void onCreate()
	{
		 
		AcsLog.d(TAG, "TmsService.onCreate() - Enter");

		AcsLog.d(TAG, "TmsService.onCreate() - Exit");

	}

	
	/**
	 * Runs for every start request, because onStartCommand passes each one to the superclass. Each
	 * start therefore repeats startForeground, registration of mAppReceiver, doTether, the relay
	 * init and the car-mode-on broadcasts.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		AcsLog.d(TAG, "TmsService.onStart() - Enter");
		
		// make service as foreground.
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.defaults = 0;
		notification.tickerText = "TMS Running";

		startForeground(NOTIFICATION_ID, notification);
		 
		
		registerAppReceiver();
		
		if (mUsbNwkUtility == null) 
		{
			AcsLog.d(TAG, "TmsService.onBind() - mUsbNwkUtility created");

			mUsbNwkUtility = new UsbNwkUtility(getApplicationContext());
		}
		// doTether runs on every start, even when the utility object already existed.
		mUsbNwkUtility.doTether();
		
 
		
		if (mScmHandler == null) 
		{
			AcsLog.d(TAG, "TmsService.onBind() - mScmHandler created");
			
			mScmHandler = new ScmEventHandler(getApplicationContext());
		}
		// ScmEventHandler.init registers only while it has no receiver, so repeated starts
		// register the relay once.
		mScmHandler.init();
		
		//For phoneInCarModecheck 
		setPhoneInCarMode(true);

		AcsLog.d(TAG, "TmsService.onStart() - Exit");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId ) 
	{
		AcsLog.d(TAG, "TmsService.onStartCommand() - Enter");
		
		
		// A sticky restart brings a null intent; onStart sets the service up all the same.
		super.onStartCommand(intent, flags, startId);

		AcsLog.d(TAG, "TmsService.onStartCommand() - Exit");
		// START_STICKY asks the system to recreate the service after it is killed and to call
		// onStartCommand again with a null intent.
		return START_STICKY;	
	}
	
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		AcsLog.d(TAG, "TmsService.onBind()- Enter");
		AcsLog.d(TAG, "TmsService.onBind()- Exit");
		// Returning null means binding yields no interface. Clients control the service only
		// through the broadcast actions.
		return null;
	}

	/*
	* Exit the process explicitly when the service is destroyed.
	*/
	@Override
	public void onDestroy()
	{
		AcsLog.d(TAG, "TmsService.onDestroy() - Enter");
		AcsLog.d(TAG, "TmsService.onDestroy() - Exit");
		
		AcsLog.d(TAG, "TmsService killing the process..");
		// The service never returns from here normally. The manager thread and the loaded native
		// libraries end with the process.
		System.exit(0);		
	}

	
		
	//TMInit Service Action
	private void init()
	{
		AcsLog.d(TAG, "TmsService.init() - enter");
		
		// The manager, and with it its thread, is made once. A repeated TMInitService reuses it
		// and queues another TM_INIT, which re-inits the existing engine.
		if(mSvcManager == null)
		{
			AcsLog.d(TAG, "TmsService.init() - mSvcManager = null");
			mSvcManager = new TmsSvcManager(getApplicationContext());
		}

		// This call blocks, sleeping in 10 ms steps, until the manager thread has published its
		// handler.
		if(mSvcManager != null)
			mSvcManager.init();

		AcsLog.d(TAG, "TmsService.init() - Exit");
	}
	
	//TMDeinit Service Action
        private void deinit()
        {
                AcsLog.d(TAG, "TmsService.deinit() - enter");

                // mSvcManager.deinit only queues TM_DEINIT, so the engine stops later on the
                // manager thread. The untethering and relay teardown below happen right away.
                if (mSvcManager != null)
                {
                        AcsLog.d(TAG, "TmsService.deinit() - mSvcManager.deinit");
                        mSvcManager.deinit();
                }

                if (mUsbNwkUtility != null)
                {
                    mUsbNwkUtility.doUnTether();
                    mUsbNwkUtility = null;
                }
                
                if (mScmHandler != null)
                {
                        mScmHandler.deInit();
                        mScmHandler = null;
                }
    
                //For phoneInCarModecheck
                setPhoneInCarMode(false);
                AcsLog.d(TAG, "TmsService.deinit() - exit");
    }
		
   @Override
   public boolean onUnbind (Intent intent) {
        AcsLog.d(TAG, "TmsService.onUnbind() - Enter");
        // Untethers but keeps the utility object, so a later deinit calls doUnTether on it again.
        if ( mUsbNwkUtility != null) {
           mUsbNwkUtility.doUnTether();
           setPhoneInCarMode(false);
        }
        AcsLog.d(TAG, "TmsService.onUnbind() - Exit");
        return false; //onRebind() is not needed later.
      }	
      

		
    /**
     * Does the same work as onUnbind when the relayed shutdown arrives. The returned false is not
     * used by the receiver that calls it.
     */
    public boolean onScmShutdown(){
        AcsLog.d(TAG, "TmsService.onScmShutdown() - Enter");
        if ( mUsbNwkUtility != null) {
           mUsbNwkUtility.doUnTether();
           setPhoneInCarMode(false);
        }
        AcsLog.d(TAG, "TmsService.onScmShutdown() - Exit");
        return false; 
    }
	
	private void destroyService()
	{
		AcsLog.d(TAG, "TmsService.destroy() - Enter");
		
		//unregister receiver.
		if (mAppReceiver != null) 
		{
			// mAppReceiver is set by its field initializer, so this check always passes.
			// Unregistering on the application context matches the context used to register it.
			getApplicationContext().unregisterReceiver(mAppReceiver);
		}

		AcsLog.d(TAG, "TmsService.destroy() - Enter mSvcManager cleaned");
		if (mSvcManager != null) 
		{
			mSvcManager.clean();
			// Dropping the manager means a later TMInitService would build a new manager and
			// thread.
			mSvcManager = null;
		}

		// stopSelf leads to onDestroy, which exits the process.
		stopSelf();
		AcsLog.d(TAG, "TmsService.destroy() - stopService");
		
		AcsLog.d(TAG, "TmsService.destroy() - Exit");
	}



	/**
	 * Each action is compared on its own with equals, and only one matches any given intent. The
	 * handlers run on the main thread, so init can block it while the manager thread starts.
	 */
	private BroadcastReceiver mAppReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent.getAction().equals("TMInitService"))
			{
				AcsLog.d(TAG, "TmsService.mAppReceiver.onReceive() - TMInitService");
				init();
			}

			if (intent.getAction().equals("TMScmShutdown"))
			{
				AcsLog.d(TAG, "TmsService.mAppReceiver.onReceive() - TMScmShutdown");
				onScmShutdown();
			}

			if (intent.getAction().equals("TMDeinitService"))
			{
				AcsLog.d(TAG, "TmsService.mAppReceiver.onReceive() - TMDeinitService");
				deinit();
			}

			if (intent.getAction().equals("TMDestroyService"))
			{
				AcsLog.d(TAG, "TmsService.mAppReceiver.onReceive() - TMDestroyService");
				destroyService();
			}
		}
	};


	
	
	private void registerAppReceiver()
	{		
		IntentFilter inf = new IntentFilter();
		inf.addAction("TMInitService");
		inf.addAction("TMScmShutdown");
		inf.addAction("TMDeinitService");
		inf.addAction("TMDestroyService");

		// Only this app sends these actions, so other apps may not reach the receiver.
		getApplicationContext().registerReceiver(mAppReceiver, inf, Context.RECEIVER_NOT_EXPORTED);
	}

	//To send DockEvent
	public void setPhoneInCarMode(boolean mode) {
        AcsLog.d(TAG, "TmsService.setPhoneInCarMode - enter mode = "+mode);
        Intent intent = new Intent(Intent.ACTION_DOCK_EVENT);
        if (mode) {
            // When mode is true the dock state extra is 10, and when it is false it is undocked.
            // Either way the status broadcast below follows.
            intent.putExtra(Intent.EXTRA_DOCK_STATE, 10);
        } else {
            intent.putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
        }
        getApplicationContext().sendBroadcast(intent);
        
        sendMLStatusToOtherApps(mode);
        
        AcsLog.d(TAG, "TmsService.setPhoneInCarMode - exit");
   }
    
    // send sticky broadcast to other apps saying that ML is started or stopped
    public void sendMLStatusToOtherApps(boolean mlstatus) {
        AcsLog.d(TAG, "TmsService:sendMLStatusToOtherApps: enter : mlstatus = "+mlstatus);
        Intent i = new Intent("com.sec.android.tmserver.ML_STATE");
        if (mlstatus) {
            // The key "mlstatus" equals EXTRA_ML_STATE. The values are ML_STARTED (1) and
            // ML_STOPPED (0).
            i.putExtra("mlstatus", ML_STARTED);
        } else {
            i.putExtra("mlstatus", ML_STOPPED);
        }
        // A sticky broadcast keeps its last value, so receivers that register later get the
        // current state at once.
        getApplicationContext().sendStickyBroadcast(i);
        AcsLog.d(TAG, "TmsService:sendMLStatusToOtherApps:exit");
    }
   
}

/*
 * Listens for a system shutdown broadcast and passes it on inside the app as a "TMScmShutdown"
 * broadcast. init registers one receiver on the stored context. deInit unregisters that receiver
 * and clears the field, so a later init can register a new one.
 */
package com.sec.android.tmserver.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.sec.android.tmserver.portinginterface.AcsLog;

public class ScmEventHandler {

	private static final String TAG = "TMSSvc";

	public static final int TMS_SCM_EVT_SHUTDOWN = 1;

	private Handler mEngHandler;
	/**
	 * Non-null exactly while a receiver is registered on mConxt. Both init and deInit test it, so
	 * neither registers or unregisters twice.
	 */
	private BroadcastReceiver mScmEventReceiver;
	private int mWhat;
	private Context mConxt;
	
	private static final String SCM_ACTION_SHUTDOWN = "samsung.intent.action.SHUTDOWN_MIRRORLINK";

	
	public ScmEventHandler(Context ctxt)
	{
		AcsLog.d(TAG, "ScmEventHandler.ScmEventHandler() - Enter");
		
		mConxt = ctxt;
		
		AcsLog.d(TAG, "ScmEventHandler.ScmEventHandler() - Exit");
	}
	
	public void init()
	{
		AcsLog.d(TAG, "ScmEventHandler.init() - Enter");	
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(SCM_ACTION_SHUTDOWN);

		// A second start keeps the receiver already registered.
		if (mScmEventReceiver == null)
		{
			mScmEventReceiver = new ScmEventReceiver();
			mConxt.registerReceiver(mScmEventReceiver, filter);
		}
		
		AcsLog.d(TAG, "ScmEventHandler.init() - Exit");
		
	}
	
	public void deInit()
	{
		AcsLog.d(TAG, "ScmEventHandler.deInit() - Enter");
		
		if (mScmEventReceiver != null)
        {
			// Unregistering a receiver that is not registered throws IllegalArgumentException. The
			// null check keeps a second deInit from reaching this call.
			mConxt.unregisterReceiver(mScmEventReceiver);
        }
		
		mScmEventReceiver = null;
		
		AcsLog.d(TAG, "ScmEventHandler.deInit() - Exit");
	}

	private class ScmEventReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
		    AcsLog.d(TAG, "ScmEventHandler. ScmEventReceiver.onReceive() - Enter");
		    
      		if (intent.getAction().equals(SCM_ACTION_SHUTDOWN))
            {
            	AcsLog.d(TAG, "ScmEventHandler. ScmEventReceiver.onReceive() - Enter-SCM_ACTION_SHUTDOWN");
            	
            	// "TMScmShutdown" is one of the actions TmsService's app receiver accepts. That
            	// receiver calls onScmShutdown, which undoes tethering and switches car mode off.
            	Intent stopIntent = new Intent("TMScmShutdown");    
            	context.sendBroadcast(stopIntent);
            }
			
            AcsLog.d(TAG, "ScmEventHandler. ScmEventReceiver.onReceive() - Exit");
		}			
	}
}

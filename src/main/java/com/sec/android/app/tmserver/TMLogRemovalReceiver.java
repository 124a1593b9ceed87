/*
 * Broadcast receiver that logs its entry and exit on every broadcast. Only the first call in the
 * process also reads and logs the intent action, after which the static isCalled flag suppresses
 * that step. removeFile deletes a path only when it is a regular file, and logs whether it was
 * deleted, not a file, or absent.
 */
package com.sec.android.app.tmserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

public class TMLogRemovalReceiver extends BroadcastReceiver {

    /**
     * Static, so the flag is shared by every instance and lasts for the life of the process.
     */
    private static boolean isCalled = false;
    private final String TAG = "TMSERVER/TMLogRemovalReceiver";

    public TMLogRemovalReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	Log.d(TAG,"TMLogRemovalReceiver.onReceive() Enter isCalled ="+isCalled);
		if(!isCalled)
		{
			String action = intent.getAction();
			Log.d(TAG,"TMLogRemovalReceiver.onReceive() action "+action);
        if(action.equals("android.hardware.usb.action.USB_STATE"))
        {
		}
    		isCalled = true;
		}

        Log.d(TAG,"TMLogRemovalReceiver.onReceive() Exit");
        return;
    }

    private void removeFile(String name)
    {
        Log.d(TAG,"TMLogRemovalReceiver.removeFile() Enter "+name);
        File f = new File(name);
        if (f.exists())
        {
       	  if(f.isFile() == true)
       	  {
        	   f.delete();
        	   Log.d(TAG,
        			"TMLogRemovalReceiver.removeFile() DELETED "+name);
          	   }
          	   else
          	   {
			Log.d(TAG, "TMLogRemovalReceiver.removeFile() NOT FILE "+name);
          	   }
        }
        else
        {
		Log.d(TAG, "TMLogRemovalReceiver.removeFile() NOT PRESENT "+name);
        }
    }
}

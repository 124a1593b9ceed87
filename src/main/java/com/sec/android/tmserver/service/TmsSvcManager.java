/*
 * Runs the engine on its own looper thread and hands it init and deinit requests as messages. The
 * constructor starts the thread, which prepares a looper, publishes a handler into mLooperHandler
 * and then loops. init waits for that handler and then posts TM_INIT; deinit posts TM_DEINIT. The
 * handler creates or re-inits the engine. After a successful engine deinit it broadcasts
 * "TMDestroyService" so the service can tear down. clean quits the looper, after which the thread
 * cleans the engine and ends.
 */
package com.sec.android.tmserver.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sec.android.tmserver.engine.TmsEngine;
import com.sec.android.tmserver.portinginterface.AcsLog;

public class TmsSvcManager
{
	private static final String TAG = "TMSSvc";

	private TmsSvcMainThread mThread;
	private Context mCxt;

	/**
	 * Written by the manager thread and polled by the caller's thread in init, so volatile makes
	 * the write visible to the poll.
	 */
	private volatile Handler mLooperHandler;

	static {
		// Runs once when the class loads, before any manager exists, and loads the three native
		// libraries in this order.
		try {
				AcsLog.d(TAG, "Loading resampler Library");
				System.loadLibrary("resampler");
				AcsLog.d(TAG, "System Loading tmserver Library");
				System.loadLibrary("tmserver");
			
				AcsLog.d(TAG, "System Loading tmsjni Library");
				System.loadLibrary("tmsjni");			
			
			} catch (Exception e) {
				AcsLog.e(TAG, "Loading tmserver Library Failed");
			}
	}

	public static final int TM_INIT = 1;
	public static final int TM_DEINIT = 2;


	public TmsSvcManager(Context cxt)
	{
		AcsLog.d(TAG, "TmsSvcManager.TmsSvcManager() - Enter");

		mCxt = cxt;
		// The thread starts at once, so init can be called before run has set the looper and
		// handler.
		mThread = new TmsSvcMainThread();
		mThread.start();

		AcsLog.d(TAG, "TmsSvcManager.TmsSvcManager() - Exit");
	}
	
	public void clean()
	{
		AcsLog.d(TAG, "TmsSvcManager.clean() - Enter");

		// Quitting the looper makes run leave Looper.loop and clean the engine on the manager
		// thread itself.
		mThread.terminate();

		mCxt = null;
		mThread = null;

		AcsLog.d(TAG, "TmsSvcManager.clean() - Exit");
	}

	public int init()
	{
		AcsLog.d(TAG, "TmsSvcManager.init() - Enter");

		int i = 0;
		Looper loop = null;


		// Wait for the main thread to set up its looper and handler, for as long as it runs
		while((mLooperHandler == null) || ((loop = mThread.myLooper()) == null))
		{
			try {
				if (!mThread.isAlive())
					break;

				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				AcsLog.e(TAG, "TmsSvcManager.sleep exception");
			}
			i++;
		}

		AcsLog.d(TAG, "TmsSvcManager.init() - i:"+i);

		// Reached only when the thread died before it published the handler. The handler is made
		// after the looper, so a non-null handler means the looper is set too.
		if (mLooperHandler == null) 
		{
			AcsLog.e(TAG, "TmsSvcManager.init() -(mLooperHandler == null)");
			return -1;
		}

		// A result of 0 means the request was queued, not that the engine finished init.
		Message msg = mLooperHandler.obtainMessage();
		msg.what = TM_INIT;		
		mLooperHandler.sendMessage(msg);

		AcsLog.d(TAG, "TmsSvcManager.init() - Exit");

		return 0;
	}


	public int deinit()
	{
		AcsLog.d(TAG, "TmsSvcManager.deinit() - Enter");

		// Like init, this only queues the request. Completion comes back as the "TMDestroyService"
		// broadcast.
		Message msg = mLooperHandler.obtainMessage();
		msg.what = TM_DEINIT;

		mLooperHandler.sendMessage(msg);

		AcsLog.d(TAG, "TmsSvcManager.deinit() - Exit");

		return 0;
	}

	//SvcThread.. all engine thread act via this
	private class TmsSvcMainThread extends Thread 
	{
		private Looper looper;

		/**
		 * Created, used and cleaned only on this thread.
		 */
		private TmsEngine mTmsEngine;

		public TmsSvcMainThread()
		{
			super("TMS_SVC_MAIN");
			AcsLog.d(TAG, "TmsSvcMainThread.TmsSvcMainThread() - Enter");
			AcsLog.d(TAG, "TmsSvcMainThread.TmsSvcMainThread() - Exit");
		}


		public Looper myLooper()
		{
			return looper;
		}

		public void terminate()
		{
			looper.quit();
		}


		public void run()
		{
			AcsLog.d(TAG, "TmsSvcMainThread.run() - Enter");

			// Looper.prepare must come before the no-argument Handler, which binds to the current
			// thread's looper.
			Looper.prepare();
			// Message loop is initiated
			looper = Looper.myLooper();

			// The handler is published after looper is assigned, so the wait loop in init sees
			// both once it sees the handler.
			TmsSvcManager.this.mLooperHandler = new Handler() 
			{ // Handler which runs on this same thread..
			
				public void handleMessage(Message msg)
				{
					AcsLog.d(TAG, "TmsSvcMainThread.handleMessage() - Enter");
					switch(msg.what)
					{
					case TM_INIT:
						AcsLog.i(TAG, "mLooperHandler : TM_INIT");								

						if(mTmsEngine == null)
						{
							AcsLog.d(TAG, "TmsSvcManager.init() -New Engine Init");
							// The engine gets this thread's looper, so work it posts runs on the
							// same thread as these messages.
							mTmsEngine = new TmsEngine(mCxt, looper);	

							//Always init..
							mTmsEngine.init();
						}
						else
						{
							AcsLog.d(TAG, "TmsSvcManager.init() -Old Engine");
							mTmsEngine.init();
						}
						break;

					case TM_DEINIT:
						AcsLog.i(TAG, "mLooperHandler : TM_DEINIT");
							
						if(mTmsEngine != null)
						{
							// Only a return of 1 counts as stopped. Any other value keeps the
							// engine and sends no destroy broadcast.
							if(1 == mTmsEngine.deinit())
							{
								mTmsEngine = null;

								//Notify service to stop the service.
								Intent stopIntent = new Intent("TMDestroyService");
								mCxt.sendBroadcast(stopIntent);
							}
							else
								AcsLog.i(TAG, "mLooperHandler : TM_DEINIT - mTmsEngine.deinit() return false");
						}
						else
						{
							//Notify service to stop the service.
							Intent stopIntent = new Intent("TMDestroyService");
							mCxt.sendBroadcast(stopIntent);
						}
						break;

					default:
						break;
					}
				
					AcsLog.d(TAG, "TmsSvcMainThread.handleMessage() - Exit");
				}
			};
			// Returns only after terminate has quit the looper.
			Looper.loop(); // It will wait here for the messages to arrive

			// clean() quit the looper: the service is going, so the engine lets go of the context.
			if (mTmsEngine != null)
				mTmsEngine.clean();

			AcsLog.d(TAG, "TmsSvcMainThread.run() - Exit");
		}	
	}
}

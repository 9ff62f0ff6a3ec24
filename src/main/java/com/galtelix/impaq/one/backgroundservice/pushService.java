/*
 * Runs a started, unbound service whose worker thread writes a log line every ten seconds until
 * the service is destroyed. onStartCommand clears mQuit and launches a thread, and onDestroy sets
 * mQuit, which each running thread checks before every pass.
 */
package com.galtelix.impaq.one.backgroundservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class pushService extends Service {
	
	/**
	 * Volatile so the worker threads see the flag that onDestroy sets on the main thread.
	 */
	volatile boolean mQuit;
	@Override
    public void onCreate() {
		
		super.onCreate();
    }

    @Override
    public void onDestroy(){
    	super.onDestroy();
        Log.i("push", "======StopPushService()"); 
        mQuit  = true; 
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		
		mQuit  = false; 
		NewsThread newsThread = new NewsThread(this);
		newsThread.start();
		// Each start command adds another thread, and all of them stop on the same flag;
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	class NewsThread extends Thread{

		pushService newsServiceClass;
		
		public NewsThread(pushService newsServiceClass) {
			this.newsServiceClass = newsServiceClass;
		}

		@Override
		public void run() {
			while(!mQuit){					
				Log.i("push","===================PUSH MESSAGE====================");				
					
				try{
					Thread.sleep(10000);
				}catch(InterruptedException iex){
					iex.printStackTrace();
				}
			}			
		}
	}
}

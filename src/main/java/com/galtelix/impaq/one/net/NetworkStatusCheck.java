/*
 * Polls the device's mobile-data and Wi-Fi connection state on a background thread every five
 * seconds while started. start() creates the thread and raises the flag the run loop checks, and
 * stop() lowers it; the loop then exits after its current sleep. get3GConnected() returns the
 * mobile result of the latest poll.
 */
package com.galtelix.impaq.one.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkStatusCheck implements Runnable {
 
	private ConnectivityManager cm;
	private NetworkInfo ni = null;
	private boolean is3GConn;
	/**
	 * Starts true, so the first poll logs only if mobile data is found disconnected.
	 */
	private boolean is3GConnOld = true;
	private boolean isWifiConn;
	private volatile boolean startFlag = false;
	private Context context= null;
	private  Thread statusThread;
	
	public NetworkStatusCheck(Context cxt)
	{
		context = cxt;
			
		cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 Log.i("wificheck","construct 3gconn: "+is3GConnOld);
    	}
	
	
	
	public void checkNetwork(){
		
		if(ni!=null)
		{
			ni =null;
		}
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	// A device without that radio, such as a Wi-Fi-only tablet, has no NetworkInfo for it.
    	is3GConn = ni != null && ni.isConnected();
    	if(is3GConnOld!=is3GConn)
		{
    		is3GConnOld = is3GConn ;
			Log.i("wificheck","is3GConn : "+is3GConn);
		}
    	
    	ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	isWifiConn = ni != null && ni.isConnected();
	}
	
	
	public boolean get3GConnected()
	{
		
		return is3GConn;
	}
	public void start()
	{
		statusThread = new Thread(this);
		// Set before the thread runs, so a stop() right after start() is not undone.
		startFlag=true;
		statusThread.start();
		
	}
	
	/**
	 * Only clears the flag and does not interrupt or join the thread, so one more poll may still
	 * run up to five seconds later.
	 */
	public void stop()
	{
		if(statusThread!=null)
		{
			startFlag=false;
		}
	}
 

	public void run() {
		while(startFlag)
        {
    		checkNetwork();
    		try {
    		   	Thread.sleep(5000);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		
        }

	}
	}

/*
 * Restarts the background push service after the device finishes booting, but only when 1 was
 * stored under pushAlram in the pre preferences; onReceive checks that flag and then starts
 * pushService by an explicit component in this package.
 */
package com.galtelix.impaq.one.backgroundservice;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class BootReciver extends BroadcastReceiver{
	private final String SHARED_NAME = "pre";
	private final String SHARED_KEY = "pushAlram";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			Log.i("push", "BOOT RECEIVER");			
			if( getPushServiceFlag(context))
				startService(context);
		}
	}
	
	public boolean getPushServiceFlag(Context context){
		SharedPreferences sPref;
		sPref = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		
		// A missing key yields -1, so any value but 1, including a flag never set, keeps the
		// service off.
		if(sPref.getInt(SHARED_KEY, -1) == 1){
			return true;
		}else{
			return false;
		}
	}
	
	public void startService(Context context){
		ComponentName cName = new ComponentName(context.getPackageName(), pushService.class.getName()); 
		context.startService(new Intent().setComponent(cName));
	}

}

/*
 * Asks the C2DM service in Google services to register this app for push messages. The request is
 * an intent sent with startService, and the registration id arrives later as a REGISTRATION
 * broadcast, which C2DMReceiver handles and stores.
 */
package com.galtelix.impaq.one.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class C2DMManager {

	public static final String SENDER_ID = "push-sender@mail.example";
	public static final String SENDER_ID_KEY = "sender";
	public static final String APP_ID_KEY = "app";
	public static final String SENDER_PASS = "SENDER_PASSWORD_PLACEHOLDER";
	public static final String REGISTKEY ="com.google.android.c2dm.intent.REGISTER";
	public static final String RECEIVEKEY ="com.google.android.c2dm.intent.RECEIVE";
	public static String c2dm_msg = "";
	
	private Context context;
	public C2DMManager(Context con){
		context = con;
	}
	
	public String getAppID(){
		return context.getApplicationInfo().packageName;
	}
	
	public void phoneRegistrationC2DM(){	
		//핸드폰 등록
		Intent registrationIntent = new Intent(REGISTKEY);
		// A service intent must name its package: the C2DM service lives in Google services.
		registrationIntent.setPackage("com.google.android.gsf");
		// The app extra is a broadcast PendingIntent, through which the service can tell which
		// package is asking; the sender extra names the account allowed to push to it.
		registrationIntent.putExtra(APP_ID_KEY, PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		registrationIntent.putExtra(SENDER_ID_KEY, SENDER_ID);
		context.startService(registrationIntent);
		
		System.out.println("==Registration IntentStart==");			
	}	
}

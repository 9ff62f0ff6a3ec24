/*
 * Handles two C2DM broadcasts: registration results and incoming push messages. A registration
 * result becomes a status code in the static regStatus, and a new id is saved through
 * PushXMLManager. A message is shown only once an id has been saved: PushMessageParser splits it,
 * DBHandler supplies the device name, and a system notification opens IUMS_android_Activity when
 * tapped. The database handle is opened at the start of each broadcast and closed at its end.
 */
package com.galtelix.impaq.one.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galtelix.impaq.one.DBHandler;
import com.galtelix.impaq.one.IUMS_android_Activity;
import com.galtelix.impaq.one.R;

public class C2DMReceiver extends BroadcastReceiver{
	
	/**
	 * Static, so the last id and status outlive the receiver instance that set them.
	 */
	public static String registration_id = null;
	public static int regStatus = 0;
	
	/**
	 * Status codes stored in regStatus; negative values mean the registration did not succeed.
	 */
	public static final int REG_STATUS_OK = 1;
	public static final int REG_STATUS_INIT = 0; 
	public static final int REG_STATUS_ERROR = -1;
	public static final int REG_STATUS_REJECT = -2;
	public static final int REG_STATUS_TIME_OUT = -3;
	
	public NotificationManager nm = null;
	public int msgCount = 0;
	
	private PushXMLManager pushXmlManager = null;
	private DBHandler dbHandler = null;
	private PushMessageParser pushMsgParser;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Created lazily, but reset to null at the end of onReceive, so each broadcast opens it
		// again.
		if(dbHandler == null){
			dbHandler = new DBHandler(context);
		}
		
		if(pushXmlManager == null){
			pushXmlManager = new PushXMLManager(context);
		}
		
		if(nm == null){
			nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if(intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			regStatus = handleRegistration(context, intent);
		} else if(intent.getAction().equals(C2DMManager.RECEIVEKEY)) {
			
			// getPhoneID returns GET_ID_ERR when no id was ever saved, so messages are dropped
			// until a registration has succeeded.
			if(!PushXMLManager.GET_ID_ERR.equals(pushXmlManager.getPhoneID())){
				String c2dm_msg = intent.getExtras().getString("msg");
				System.out.println("c2dm_msg======>"+c2dm_msg);
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				showNotification(context, c2dm_msg);
			}
		}
		
		// Closed only after showNotification, which needs the open handle for the device name
		// lookup.
		if(dbHandler != null){
			dbHandler.close();
			dbHandler = null;
		}
	}
	
	private void showNotification(Context context, String msg) {
		pushMsgParser = new PushMessageParser(msg, dbHandler);		
			
		int eventParse = pushMsgParser.eventParse();
		
		// A negative result means an empty or null packet (-1) or one with no '*' terminator (-2).
		if(eventParse < 0){			
			Log.i("push", "[C2DMReciver] Wrong Event.. ");			
		}else{
			String deviceName = pushMsgParser.getDB_DeviceName();
			
			// An empty name means the packet had no device address or the database has no row for
			// it.
			if("".equals(deviceName))
			{
				 Log.i("push", "[C2DMReciver] DeviceName is Database not found for mac");	
			}else{					
				long eventTime = pushMsgParser.getEventTimeConverter();
				// Zero means the packet carried no time, so the notification shows the arrival
				// time instead.
				if(eventTime == 0){
					Log.i("push", "[C2DMReciver] EventTime Covert error.");
					eventTime = System.currentTimeMillis();
				}				
				
				boolean eventType[] = new boolean[4];
				String notifyMsg = "";
				// Indexes 0 to 3 match the parser's EVENT_TYPE constants, so this order decides
				// both the test and the order of names in the text.
				for(int i = 0; i < 4 ; i++){
					eventType[i] = pushMsgParser.isEvent(i);
								
					if(eventType[i]){
						// 0: motion, 1: sensor, 2: alarm, 3: video loss
						switch(i){
						case 0:
							notifyMsg += context.getResources().getString(R.string.MOTION);
							notifyMsg += ",";
							break;
						case 1:
							notifyMsg += context.getResources().getString(R.string.SENSOR);
							notifyMsg += ",";
							break;
						case 2:
							notifyMsg += context.getResources().getString(R.string.ALARM);
							notifyMsg += ",";
							break;
						case 3:
							notifyMsg += context.getResources().getString(R.string.VIDEOLOSS);
							notifyMsg += ",";
							break;
						}
					}
				}
				
				// Drops the trailing comma: with motion and alarm set, the MOTION and ALARM
				// strings joined by one comma are followed by a space and IS_DETECTED. With no
				// event set, the text is just the space and IS_DETECTED.
				int commaIdx = 0;
				commaIdx = notifyMsg.lastIndexOf(",");
				if (commaIdx != -1) {
					notifyMsg = notifyMsg.substring(0, commaIdx);
				}
				
				notifyMsg += " ";
				notifyMsg += context.getResources().getString(R.string.IS_DETECTED);
				
				String evenMsg = context.getResources().getString(R.string.EVENT_DETECT);
				Notification notifi = new Notification(R.drawable.icon, evenMsg, eventTime);
						
				// Adds the default sound, vibration and lights; the notification clears itself
				// when tapped.
				notifi.defaults |= Notification.DEFAULT_ALL;
				notifi.flags |= Notification.FLAG_AUTO_CANCEL;
				
				Intent intent = new Intent(context, IUMS_android_Activity.class);
				// NEW_TASK is needed because the activity is started from a receiver's context,
				// not from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
				
				PendingIntent content = PendingIntent.getActivity(context, 0, intent, 0);
				notifi.setLatestEventInfo(context, context.getResources().getString(R.string.app_name), "["+deviceName+"] " +notifyMsg , content);
				
			    // msgCount stays 0 in this class, so each new notification replaces the one shown
			    // before it.
			    nm.notify(this.msgCount, notifi);
			}
		}
	}

	private void nextActivity(Context context, String msg) { 	    
		Intent intent = new Intent(context, ShowMessageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("PUSH", msg);
		context.startActivity(intent);
	}

	private int handleRegistration(Context context, Intent intent) {
		// An error extra takes precedence over unregistered. Otherwise the status is OK even if no
		// id came, and only a non-null id is saved.
		int i = REG_STATUS_INIT;
		registration_id = intent.getStringExtra("registration_id"); 
			
		if(intent.getStringExtra("error") != null) {
			i = REG_STATUS_ERROR;
			// Registration failed, should try again later.
			Log.v("C2DM_REGISTRATION", ">>>>>Registration failed, should try again later.<<<<<");
		  } 
		  else if(intent.getStringExtra("unregistered") != null) {
			i = REG_STATUS_REJECT;
	     	// unregistration done, new messages from the authorized sender will be rejected
			  Log.v("C2DM_REGISTRATION", ">>>>>unregistration done, new messages from the authorized sender will be rejected<<<<<");
		  }
		  else {
			  if(registration_id != null) {
				  System.out.println("registration_id complete!!");
				  
				  PushXMLManager pushXmlMng = new PushXMLManager(context);
				  pushXmlMng.setPhoneID(registration_id);
			  }
			  i = REG_STATUS_OK;
		  }
		  return i;		
	}
}

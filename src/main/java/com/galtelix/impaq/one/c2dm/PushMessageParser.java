/*
 * Parses one push packet into a protocol version, a device address, an event time and a channel
 * list for each event type. eventParse must run first: isEvent, the list getters, getDB_DeviceName
 * and getEventTimeConverter all read the fields it fills, and before it they see empty values.
 * getDB_DeviceName looks the address up through the DBHandler passed in, which must still be open
 * when it is called.
 */
package com.galtelix.impaq.one.c2dm;

import android.database.Cursor;
import android.util.Log;

import com.galtelix.impaq.one.DBHandler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class PushMessageParser {
	
	public static final String DELIMITERS = "$";	//String Delmeter
	public static final String PACKET_END = "*";
	
	String packet = "";
	DBHandler dbHandler = null;
	public final String LOG_TITLE = "[PushMessageParser] "; 
	
	
	public boolean parseFlag = false;
	
	public final int EVENT_TYPE_MOTION = 0;
	public final int EVENT_TYPE_SENSOR = 1;
	public final int EVENT_TYPE_ALARM = 2;
	public final int EVENT_TYPE_VIDEO_LOSS = 3;
	
	String protocolVer = "";
	String macAddr = "";
	String time  = "";
	
	/**
	 * Each event type can appear several times in a packet, so its values accumulate in arrival
	 * order.
	 */
	ArrayList<String> motion = new ArrayList<String>();
	ArrayList<String> sensor = new ArrayList<String>();
	ArrayList<String> alarm = new ArrayList<String>();
	ArrayList<String> videoLoss = new ArrayList<String>();
	
	
	public PushMessageParser(String pushMsg, DBHandler dbHandler){
		Log.i("push","PushMessageParser construct : " +pushMsg);
		this.dbHandler = dbHandler;
		packet = pushMsg;
	}
	
	/**
	 * 푸시메시지를 이벤트별로 파싱
	 */
	public int eventParse(){
		String element = "";
		// Returns -1 for an empty or null packet; the equals call comes first because it does not
		// throw on null.
		if("".equals(packet) || packet == null){
			return -1;
		}		
		
		// Everything from the first '*' on is dropped, and a packet with no '*' is rejected with
		// -2.
		if(packet.indexOf(PACKET_END) != -1){
			packet = packet.substring(0, packet.indexOf(PACKET_END));
			Log.i("push", LOG_TITLE + "'*' delete : " + packet);
		}else{
			return -2;
		}
		
		// Example: P:1$D:ABC$T:YYYYMMDDhhmmss$M:1$M:3* gives protocolVer 1, macAddr ABC, the time
		// text, and a motion list of 1 and 3.
		StringTokenizer stn = new StringTokenizer(packet, DELIMITERS);

		while(stn.hasMoreElements()) {
			element = (String)stn.nextElement();
			Log.i("push", LOG_TITLE + "push element : " + element);
			
			// A tag is matched anywhere in the token and the tags are tried in this order, so the
			// first one listed that matches wins. The value is always taken from the third
			// character on. A repeated P, D or T token overwrites the earlier one, and tokens with
			// no tag are ignored.
			if(	element.indexOf("P:") != -1){
				protocolVer = element.substring(2);
			}else if(element.indexOf("D:") != -1){
				macAddr = element.substring(2);
			}else if(element.indexOf("T:") != -1){
				time = element.substring(2);
			}else if(element.indexOf("M:") != -1){
				motion.add(element.substring(2));
			}else if(element.indexOf("S:") != -1){
				sensor.add(element.substring(2));
			}else if(element.indexOf("A:") != -1){
				alarm.add(element.substring(2));
			}else if(element.indexOf("V:") != -1){
				videoLoss.add(element.substring(2));
			}				
		}
		Log.i("push", LOG_TITLE + "=============PacketParser OK=============");
		Log.i("push", LOG_TITLE + "OriginalPacket : " + packet);
		Log.i("push", LOG_TITLE + "ProtocolVer : " + protocolVer);
		Log.i("push", LOG_TITLE + "macAddr : " + macAddr);
		Log.i("push", LOG_TITLE + "eventTime : " + time);
		Log.i("push", LOG_TITLE + "=========================================");
		if(motion.size() != 0){
			for(int i = 0; i < motion.size(); i++){
				Log.i("push", LOG_TITLE + "Motion : " + motion.get(i));	
			}			
		}
		if(sensor.size() != 0){
			for(int i = 0; i < sensor.size(); i++){
				Log.i("push", LOG_TITLE + "sensor : " + sensor.get(i));	
			}		
		}
		if(alarm.size() != 0){
			for(int i = 0; i < alarm.size(); i++){
				Log.i("push", LOG_TITLE + "alarm : " + alarm.get(i));	
			}		
		}
		if(videoLoss.size() != 0){
			for(int i = 0; i < videoLoss.size(); i++){
				Log.i("push", LOG_TITLE + "videoLoss : " + videoLoss.get(i));	
			}
		}
		
		parseFlag = true;
		
		return 0;
	}
	
	/**
	 * Any type outside 0 to 3 returns false.
	 */
	public boolean isEvent(int eventType){
		
		boolean ret = false;
		
		switch(eventType)
		{
		case EVENT_TYPE_MOTION:
			if(motion.size() > 0){
				ret = true;
			}
			break;
		case EVENT_TYPE_SENSOR:
			if(sensor.size() > 0){
				ret = true;
			}			
			break;
		case EVENT_TYPE_ALARM:
			if(alarm.size() > 0){
				ret = true;
			}			
			break;
		case EVENT_TYPE_VIDEO_LOSS:
			if(videoLoss.size() > 0){
				ret = true;
			}			
			break;
		default:
			ret = false;
			break;
		}
		
		return ret;
	}
	
	/**
	 * 이벤트별 채널을 Return
	 * @return ArrayList<String> Index
	 */
	public ArrayList<String> getMotion(){
		return motion;
	}
	
	public ArrayList<String> getSensor(){
		return sensor;
	}
	
	public ArrayList<String> getAlarm(){
		return alarm;	
	}
	
	public ArrayList<String> getVideoLoss(){
		return videoLoss;
	}
	
	/**
	 * 수신메시지에 들어온 recceMac을 기점으로 device테이블의 device_name을 가저온다.
	 * 수신된 mac이 없거나 DB에서 device_name을 가저오지 못한경우 빈 문자열을 return한다.
	 * @return Device_Name
	 */
	public String getDB_DeviceName(){
		String dbDevicName = "";
		// An empty result means no address was parsed or no device row matched.
		if("".equals(macAddr) || macAddr == null){ return dbDevicName; }
		
		String recvMac = macAddr;
		Log.i("push", LOG_TITLE + "recvMac : " + recvMac);		
		Cursor c = dbHandler.selectDevice(recvMac);
		// Only the first matching row is read, and the cursor is closed on both paths.
		if(!c.moveToFirst()){
			Log.i("push", LOG_TITLE+ ": DB ERROR");
			if(c != null) c.close();
			return dbDevicName;
		}else{
			int deviceNameIndex = c.getColumnIndexOrThrow("device_name");
			dbDevicName = c.getString(deviceNameIndex);
			Log.i("push", LOG_TITLE + "dbIp : " + dbDevicName);
			if(c != null) c.close();
		}
		
		return dbDevicName;
	}
	
	/**EventTime을  PackedPacket으로 부터 얻어와 Noticiation에 설정할 LongTime으로 변환한다.
	 * @return Long Time
	 */
	long getEventTimeConverter(){
		
		long lTime = 0;
		
		// Returns 0 when no time was parsed; the receiver then uses the current time.
		if("".equals(time)){ 
			return lTime;
		}
		
		// Expects at least 14 digits laid out as YYYYMMDDhhmmss. They are rebuilt into YYYY-MM-DD
		// hh:mm:ss.000 for Timestamp.valueOf, which reads the text in the default time zone and
		// yields epoch milliseconds.
		String year = time.substring(0, 4);
    	String mounth = time.substring(4, 6);
    	String day = time.substring(6, 8);
    	String hour = time.substring(8, 10);
    	String min =  time.substring(10, 12);
    	String sec =  time.substring(12, 14);
    	
    	String strDate = year + "-" + mounth + "-" + day + " " + hour + ":" + min + ":" + sec + ".000";
    	System.out.println(strDate);
    	Timestamp tStmp = Timestamp.valueOf(strDate);
    	lTime=tStmp.getTime();
			
		return lTime;
	}
	
}

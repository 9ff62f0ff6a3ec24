/*
 * Holds app-wide static state: device selection fields, 16 per-channel flags, and the
 * fullscreenMode flag read by MySurfaceView.
 */
package com.galtelix.impaq.one.liveviewer;

public class SelectedDeviceInfor {
	
	public static String device="";
	public static String ip="";
	public static String id="";
	public static String pass="";
	public static int port = 0;
	public static boolean[] ch = new boolean[16];
	public static boolean fullscreenMode = false;
	
	public static final int OPTIMUS_ONE_WIDTH = 320; 
	public static final int GELAXY_TAB_WIDTH = 600; 
}

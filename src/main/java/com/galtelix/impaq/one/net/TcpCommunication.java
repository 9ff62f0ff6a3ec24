/*
 * Runs one native TCP streaming session on a worker thread together with a StreamAudio player.
 * Start() ends any previous worker and creates a fresh player and thread. That thread starts audio
 * and opens the native session with the stored play mode and channel mask, then idles until Stop()
 * sets mStop, after which it closes the session and stops audio. Connection details and channel
 * selection are passed straight to native code.
 */
package com.galtelix.impaq.one.net;

import android.util.Log;

import com.galtelix.impaq.one.util.StreamAudio;

public class TcpCommunication implements Runnable {

	/**
	 * private member variables
	 */
	private volatile boolean	mStop = true;
	private Thread 		tcp = null;
	private String		mIP="";
	private	String		mPort="";
	private String		mID="";
	private	String		mPW="";
	/**
	 * Read only when the worker begins, so a setMask call after Start() reaches the native session
	 * only at the next Start().
	 */
	private	long		mask = 0;
	private int			playMode = -1;
	
	private final int DVR_PLAYBACK = 0;
	private final int DVR_LIVE = 1;
	
	private StreamAudio mStreamAudio = null;

	/**
	 * Constructor
	 * @param playMode
	 */
	public TcpCommunication(int playMode) {
		this.playMode = playMode;
		this.tcp = null;
	}

	/**
	 * 
	 * @param idx : [ 0 ~ max channel num - 1 ]
	 * @param set : 
	 */
	public void SetSelectChannel(int idx, boolean set) {
		setSelectChannel(idx, set);
	}
	
	public void setMask(long mask) {
		this.mask = mask;
	}
	
	public long getMask() {
		return this.mask;		
	}
	
	public void SetConnectInfo(String ip, int port, String id, String pw) {
		Log.i("ss","============setconninfo");
		setConnectInfo(ip, port, id, pw);
	}
	
	public int Start() {
		// Ending the earlier worker first keeps at most one session and one audio player alive per
		// instance.
		Stop();
		
		mStreamAudio = new StreamAudio();
		
		this.tcp = new Thread(this);

		mStop = false;
		this.tcp.start();
		
		return 0;
	}

	public void trackPause() {
		// Null until the first Start(), so a pause before then does nothing.
		if(mStreamAudio != null) {
			mStreamAudio.trackPause();
		}
	}
	
	/**
	 * Blocks until the worker returns, which can take one 100 ms poll, the native stop and another
	 * 100 ms pause.
	 */
	public void Stop() {
		// stop receive thread
		mStop = true;
		
		
		if(tcp != null) {
			try {
				tcp.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			tcp = null;
			// For debug
			Log.i("iums", "tcp.join(); end!!");
		}
	}
	
	public void run() {
		mStreamAudio.play();
		try {
			Thread.sleep( 100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// 0. startTcpComm()
		startTcpComm(playMode, mask);
		Log.i("pb", "PlayMode : " + playMode);

		while (!mStop) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// 1. stopTcpComm()
		this.stopTcpComm();
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		mStreamAudio.stop();

		// For debug
		Log.i("iums", "2. stopTcpComm()");
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	/** 
	 * native functions 
	 */
	/**
	 * 
	 * @param idx
	 * @param set
	 * @return
	 */
	private native int setSelectChannel(int idx, boolean set);
	
	/**
	 * 
	 * @param ip
	 * @param port
	 * @param id
	 * @param pw
	 * @return
	 */
	private native int setConnectInfo(String ip, int port, String id,
			String pw);


	/**
	 * 
	 * @param playMode
	 * @param mask
	 * @return
	 */
	private native int startTcpComm(int playMode, long mask);

	private native int stopTcpComm();

	/**
	 * native functions
	 * @param millis
	 * @return
	 */
	private native int msleep(int millis);
}

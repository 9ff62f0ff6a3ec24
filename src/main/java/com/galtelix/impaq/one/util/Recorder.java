/*
 * startRecording opens an AudioRecord with the minimum buffer size for this format, sets the
 * static flag and starts a thread that reads into a buffer of that size until the flag clears.
 * stopRecording clears the flag, joins the thread, then stops and releases the recorder.
 */
package com.galtelix.impaq.one.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads the microphone on its own thread while recording: 8 kHz mono 16-bit PCM.
 */
public class Recorder {
	public static boolean mIsRecording = false;

	private static final int SAMPLE_RATE = 8000;

	private AudioRecord recorder;
	private Thread thread;

	public void startRecording() {
		final int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size);
		recorder.startRecording();
		mIsRecording = true;

		thread = new Thread(new Runnable() {
			public void run() {
				byte[] buffer = new byte[size];
				while (mIsRecording) {
					recorder.read(buffer, 0, buffer.length);
				}
			}
		});
		thread.start();
	}

	/**
	 * Must follow startRecording, which creates the thread and the recorder; joining first means
	 * no read is still running when the recorder is released.
	 */
	public void stopRecording() {
		mIsRecording = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		recorder.stop();
		recorder.release();
		recorder = null;
	}
}

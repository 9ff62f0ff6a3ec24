/*
 * Wraps one AudioTrack in streaming mode, built with the minimum buffer for its format: play
 * starts it, trackPause pauses and empties it, and stop ends it for good.
 */
package com.galtelix.impaq.one.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * The track that plays the DVR's audio while a session runs: 8 kHz mono 16-bit PCM.
 */
public class StreamAudio {
	private static final int SAMPLE_RATE = 8000;

	private AudioTrack track;

	public StreamAudio() {
		int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
	}

	public void play() {
		track.play();
	}

	/**
	 * Pauses and drops what is queued, so a changed view does not play stale audio.
	 */
	public void trackPause() {
		track.pause();
		track.flush();
	}

	/**
	 * Releasing the track means this object cannot play again; a new StreamAudio is needed.
	 */
	public void stop() {
		track.stop();
		track.release();
	}
}

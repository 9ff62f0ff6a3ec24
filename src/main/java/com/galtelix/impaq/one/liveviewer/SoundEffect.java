/*
 * Loads one raw sound resource into a SoundPool when constructed and plays it on request; release
 * frees the pool.
 */
package com.galtelix.impaq.one.liveviewer;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.galtelix.impaq.one.R;

public class SoundEffect {

	private SoundPool captureSound;
    private int captureSoundCurrent; 
    private Context context;
    
	public SoundEffect(Context context)
	{
		this.context = context;
		
		// Pool allows up to 5 streams at once on the music audio stream.
		captureSound = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		captureSoundCurrent = captureSound.load(context, R.raw.camera,1);
	}
	
	public void soundPlay_Screenshot()
	{
		// Full volume on both sides, priority 0, no loop so it plays once, at normal rate.
		captureSound.play(captureSoundCurrent, 1f, 1f, 0, 0, 1.0f);
	}
	
	public void release()
	{
		captureSound.release();
	}
	
}

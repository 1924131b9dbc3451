package com.ixnezo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

/**
 * Click feedback of the control pages: the system key-click sound and a short vibration, each
 * only while enabled (Config's settings at init, then setSoundAndViabrate).
 */
public class SoundUtls {
	private static final long VIBRATE_MS = 40;
	private AudioManager audio;
	private Vibrator vibrator;
	private boolean soundEnable;
	private boolean vibrateEnable;

	public void initAirPlugSoundPool(Context ctx) {
		audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		Config config = Config.getInstance(ctx);
		setSoundAndViabrate(config.getSoundEnable(), config.getViabrateEnable());
	}

	public void setSoundAndViabrate(boolean sound, boolean vibrate) {
		soundEnable = sound;
		vibrateEnable = vibrate;
	}

	/** Plays the click feedback; id 1 (the only one the pages use) is the key click. */
	public void playSound(int id) {
		if (soundEnable && audio != null) {
			audio.playSoundEffect(AudioManager.FX_KEY_CLICK, -1);
		}
		if (vibrateEnable && vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(VIBRATE_MS);
		}
	}

	public void release() {
		audio = null;
		vibrator = null;
	}
}

/*
 * Stand-in for the Doro phone's partner sound service (IPartnerSound): keeps the audio profile set on it.
 */
package com.garleza.systemmanip.rom;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.doro.partner.sound.IPartnerSound;

/**
 * STAND-IN for the Doro phone's partner sound service (action com.doro.partner.sound.IPartnerSound):
 * keeps the audio profile set on it (0 normal).
 */
public class PartnerSoundService extends Service {
	private int audioMode;

	private final IPartnerSound.Stub binder = new IPartnerSound.Stub() {
		@Override
		public void setAudioMode(int mode) {
			audioMode = mode;
		}

		@Override
		public int getAudioMode() {
			return audioMode;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}

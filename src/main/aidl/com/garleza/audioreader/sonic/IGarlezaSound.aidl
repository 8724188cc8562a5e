package com.garleza.audioreader.sonic;

import com.garleza.audioreader.sonic.IGarlezaSoundListener;
import com.garleza.audioreader.utils.AudioSequence;

interface IGarlezaSound {
	void pause();
	void play();
	void stop();
	void navigate(long position);
	void registerListener(IGarlezaSoundListener listener);
	void launchSound(in AudioSequence sequence, float speed, long startTime);
	int getState();
	long getTime();
	void setSpeed(float speed);
}

package com.doro.partner.sound;

interface IPartnerSound {
	void setAudioMode(int mode);
	int getAudioMode();
}

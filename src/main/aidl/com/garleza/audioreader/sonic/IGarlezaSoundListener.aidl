package com.garleza.audioreader.sonic;

interface IGarlezaSoundListener {
	void soundFinished();
	void soundInitialized();
}

package com.garleza.music;

/**
 * What the music screens hear from MusicService, with the enums that cross the binder as ordinals
 * turned back into their constants (GarlezaMusicActivity does that).
 */
public interface MusicServiceListener
{
	public void timerChanged(int timeMilis);

	public void stateChanged(MusicService.State oldState, MusicService.State newState);

	public void shuffleModeChanged(MusicService.SHUFFLE_MODE oldMode, MusicService.SHUFFLE_MODE newMode);

	public void repeatModeChanged(MusicService.REPEAT_MODE oldMode, MusicService.REPEAT_MODE newMode);

	public void notifyError();

	public void currentTrackChanged(long id, String title, String artist, String album, long duration);
}

package com.garleza.music;

/** Callbacks of MusicService; the int arguments are ordinals of MusicService.State, SHUFFLE_MODE and REPEAT_MODE. */
oneway interface IMusicServiceListener {
    void timerChanged(int timeMilis);
    void stateChanged(int oldMusicPlayerState, int newMusicPlayerState);
    void shuffleModeChanged(int oldMode, int newMode);
    void repeatModeChanged(int oldMode, int newMode);
    void notifyError();
    void currentTrackChanged(long id, String title, String artist, String album, long duration);
}

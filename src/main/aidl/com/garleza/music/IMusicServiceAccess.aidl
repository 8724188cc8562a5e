package com.garleza.music;

import com.garleza.music.IMusicServiceListener;

/** What GarlezaMusicActivity reads from the bound MusicService. */
interface IMusicServiceAccess {
    void register(IMusicServiceListener listener);
    void unregister(IMusicServiceListener listener);
    boolean isPlaying();
    int currentPosition();
    long currentSongID();
    String currentSongTitle();
    String currentSongAlbum();
    String currentSongArtist();
    int currentSongDuration();
}

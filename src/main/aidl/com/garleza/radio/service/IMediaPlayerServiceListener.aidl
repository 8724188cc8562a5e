package com.garleza.radio.service;

/** Callbacks of MediaplayerService to the radio screens. */
interface IMediaPlayerServiceListener {
    void setServiceRadioIdLoading(int idPlaying);
    void setServiceStatus(int mode);
    void sendErrorOccured();
}

package com.garleza.radio.service;

/** Callbacks of MMSPlayerService to MediaplayerService. */
interface IMMSPlayerServiceListener {
    void setServiceStatusMMSService(int mode);
    void setMMsPlayerError();
}

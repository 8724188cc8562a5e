package com.garleza.radio.service;

import com.garleza.radio.service.IMMSPlayerServiceListener;

/** The mms:// stream player service, bound by MediaplayerService as its fallback. */
interface IMMSPlayerService {
    void play(String url);
    void stopService();
    void registerListener(IMMSPlayerServiceListener listener);
    void unregisterListener(IMMSPlayerServiceListener listener);
    int getCurrentServiceState();
}

package com.garleza.radio.service;

import com.garleza.radio.utils.RadioItem;
import com.garleza.radio.service.IMediaPlayerServiceListener;

/** The radio player service bound by GarlezaRadioActivity. */
interface IMediaPlayerService {
    void play(in RadioItem radioItem, boolean background);
    void playDelay(in RadioItem radioItem, boolean background, int delay);
    void registerListener(IMediaPlayerServiceListener listener);
    void unregisterListener(IMediaPlayerServiceListener listener);
    void needUpdateInfos();
    void setSavedlastToppositionInFragment(int position);
    int getSavedLastTopPositionInFragment();
    int getServiceRadioIdLoading();
    int getServiceStatus();
    boolean canInterruptRadioLoading();
    void setServiceUserPrefBackground(boolean value);
    boolean isServiceListenerConnected();
    void setServiceUIActive(boolean value, boolean back);
    void stopRadio();
    void setNextRadio(in RadioItem nextRadio);
}

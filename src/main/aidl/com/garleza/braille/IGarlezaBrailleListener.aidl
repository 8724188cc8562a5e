package com.garleza.braille;

import com.garleza.braille.BrailleInputEvent;

oneway interface IGarlezaBrailleListener {
    void onInputEvent(in BrailleInputEvent event);
    void onStateChanged(int state);
}

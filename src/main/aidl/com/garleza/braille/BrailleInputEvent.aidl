package com.garleza.braille;

parcelable BrailleInputEvent;

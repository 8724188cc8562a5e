package com.garleza.braille;

parcelable TableInfo;

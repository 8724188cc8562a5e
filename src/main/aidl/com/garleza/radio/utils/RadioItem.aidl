package com.garleza.radio.utils;

parcelable RadioItem;

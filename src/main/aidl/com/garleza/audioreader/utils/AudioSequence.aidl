package com.garleza.audioreader.utils;

parcelable AudioSequence;

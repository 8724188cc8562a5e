package com.garleza.systemmanip.smsapp;

parcelable SmsAppInfos;

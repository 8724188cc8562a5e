package com.garleza.apn;

parcelable InformationAPN;

package com.garleza.downloadmanager;

parcelable GarlezaDownloadElement;

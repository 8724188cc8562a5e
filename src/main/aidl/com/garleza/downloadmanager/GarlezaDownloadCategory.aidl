package com.garleza.downloadmanager;

parcelable GarlezaDownloadCategory;

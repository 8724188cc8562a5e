package com.garleza.launcher.gridlauncher.model;

parcelable GridItem;

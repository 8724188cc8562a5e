package com.garleza.launcher.gridlauncher.services;

parcelable InstalledAppsType;

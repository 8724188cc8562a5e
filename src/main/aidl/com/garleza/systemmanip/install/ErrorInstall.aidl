package com.garleza.systemmanip.install;

parcelable ErrorInstall;

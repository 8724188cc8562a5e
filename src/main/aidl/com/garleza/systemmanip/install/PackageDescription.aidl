package com.garleza.systemmanip.install;

parcelable PackageDescription;

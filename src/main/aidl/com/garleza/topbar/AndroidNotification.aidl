package com.garleza.topbar;

parcelable AndroidNotification;

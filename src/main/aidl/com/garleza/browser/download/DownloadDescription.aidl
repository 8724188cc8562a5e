package com.garleza.browser.download;

parcelable DownloadDescription;

package com.garleza.browser.download;

parcelable DownloadOrder;

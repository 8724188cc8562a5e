package com.garleza.topbar;

import com.garleza.topbar.AndroidNotification;

/** Callback of TopbarService: one call per changed field (TopbarData id, value as text). */
oneway interface ITopbarServiceListener {
    void onValueChanged(int fieldId, String value);
    void onNotificationsChanged(in AndroidNotification[] notifications);
}

package com.garleza.topbar;

import com.garleza.topbar.ITopbarServiceListener;

/** Top bar data feed (TopbarService). A registered listener first receives every known value. */
interface ITopbarService {
    void register(ITopbarServiceListener listener);
    void unregister(ITopbarServiceListener listener);
}

package com.garleza.store.services;

/** Callbacks from the store's update-checker service (IStoreUpdateChecker.registerListener). */
interface IStoreUpdateCheckerListener {
    void onUpdateCheckError(int errorCode);

    void onUpdateCheckAppsChanged();

    void onUpdateCheckRomChanged();
}

/*
 * Callback receiving a file path once its media scan has completed.
 */
package com.garleza.filemanager.main.utils;

public interface FileSavedMediaStoreListener {

    public void onSuccess(String file);

}

package com.garleza.screenshot;

/** Told by ServiceScreenShot when a shot is written or fails. */
oneway interface IServiceScreenShotListener {
    void screenShotTaken(String path);
    void screenShotFailed(String path, String message);
}

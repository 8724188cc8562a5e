package com.garleza.screenshot;

import com.garleza.screenshot.IServiceScreenShotListener;

/** Screen capture service (ServiceScreenShot): set up with the MediaProjection result, then takes shots to files. */
interface IServiceScreenShot {
    void intializeScreenshotService(in Intent activityResultIntent);
    void registerServiceScreenShotListener(IServiceScreenShotListener listener);
    void unregisterServiceScreenShotListener(IServiceScreenShotListener listener);
    void takeScreenShot(String path);
    void exitScreenshotService();
    boolean isScreenShotReady();
}

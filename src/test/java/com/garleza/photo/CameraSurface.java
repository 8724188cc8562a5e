/*
 * Gives Robolectric's SurfaceView a holder with a real surface and lets a test replay a device's
 * surface lifecycle. ready walks the activity's view tree. For each SurfaceView it calls
 * surfaceCreated on every callback registered with that view's holder, then reports a 320x240 RGBA
 * surface change. Each shadow keeps its own holder, so the callbacks a view adds are the ones
 * ready fires later.
 */
package com.garleza.photo;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/** The display's part for a camera preview: its surface exists, and is created and sized as a device's would be. */
@Implements(SurfaceView.class)
public class CameraSurface extends ShadowSurfaceView {
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        private Surface surface;

        @Override
        public Surface getSurface() {
            // Created on first request and then reused, so repeated calls return the same surface.
            if (surface == null) {
                surface = new Surface(new SurfaceTexture(0));
            }
            return surface;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** Each surface view on the screen gets its surface: created, then sized. */
    public static void ready(Activity activity) {
        ready(activity.getWindow().getDecorView());
    }

    private static void ready(View view) {
        if (view instanceof SurfaceView) {
            CameraSurface shadow = Shadow.extract(view);
            for (SurfaceHolder.Callback callback : shadow.holder.getCallbacks()) {
                callback.surfaceCreated(shadow.holder);
            }
            // Sent only after every surfaceCreated call, so sizing always follows creation, as on
            // a device.
            shadow.holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 240);
        } else if (view instanceof ViewGroup) {
            // Recursion reaches SurfaceViews nested at any depth below the decor view.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ready(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

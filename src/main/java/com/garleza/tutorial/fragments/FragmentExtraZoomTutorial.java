/*
 * Shows a tutorial screen with a message at the top, a muted looping video in the middle and a
 * closing message at the bottom. buildView lays out the three views, registers this fragment as
 * the surface callback and copies the raw video resource into the external cache directory. When
 * the surface is created, setupMediaPlayer plays the cached copy on it, or the raw resource URI if
 * no copy exists. Surface and orientation changes resize the surface view to a fixed fraction of
 * the screen, and surface destruction stops and releases the player. The surfaceHolder and
 * cacheVideo fields that setupMediaPlayer reads are set in buildView, which is also where the
 * surface callback is registered, so they are in place before any callback fires.
 */
package com.garleza.tutorial.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.settings.R;
import com.garleza.tutorial.utils.TutorialScreenCreator;
import com.garleza.tutorial.utils.TutorialStep;
import com.garleza.tutorial.views.SurfaceViewMinimumSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Enable extra zoom tutorial
 *
 */

public class FragmentExtraZoomTutorial extends AbstractFragmentTutorialMultiContent
        implements SurfaceHolder.Callback {
    /**
     * Tag used when logging a failed player setup.
     */
    private static final String TAG = FragmentExtraZoomTutorial.class.getName();

    public FragmentExtraZoomTutorial() {
    }

    /**
     * Passes the title array id, the step index and the step list straight to the superclass.
     */
    public FragmentExtraZoomTutorial(int titleArrayId, int currentStepIndex, List<TutorialStep> tutorialSteps) {
        super(titleArrayId, currentStepIndex, tutorialSteps);
    }


    /**
     * Default creator
     *
     */
    public static class Creator implements TutorialScreenCreator {
        @Override
        public FragmentScreen buildTutorialScreen(Context context, int currentStepIndex, List<TutorialStep> tutorialSteps) {
            // The context is forwarded, but createInstance does not read it; only the step index
            // and the list reach the fragment.
            return FragmentExtraZoomTutorial.createInstance(context, currentStepIndex, tutorialSteps);
        }
    }

    public static FragmentExtraZoomTutorial createInstance(Context context, int currentStepIndex, List<TutorialStep> tutorialSteps) {
        // Every instance built here gets the same extra zoom title array.
        return new FragmentExtraZoomTutorial(R.array.garleza_settings_tutorial_extrazoom_title, currentStepIndex, tutorialSteps);
    }

    private TextView textView;
    private SurfaceViewMinimumSize surfaceView;
    /**
     * Cached copy of the raw video. It stays null when no cache directory is available or the copy
     * failed, and setupMediaPlayer then falls back to the resource URI.
     */
    private File cacheVideo;

    @Override
    public View buildView() {
        RelativeLayout mainLayout = new RelativeLayout(parent.getApplicationContext());
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Surface view
        surfaceView = new SurfaceViewMinimumSize(parent);
        RelativeLayout.LayoutParams surfaceViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Places the surface under the top text view by the id assigned to that view further down.
        // RelativeLayout resolves the rule at layout time, so the id only has to match before
        // then.
        surfaceViewLayoutParams.addRule(RelativeLayout.BELOW, 9878745);
        surfaceViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(surfaceViewLayoutParams);
        // Id that the bottom text view's BELOW rule points at.
        surfaceView.setId(9878746);

        surfaceHolder = surfaceView.getHolder();
        // Registers this fragment for surface lifecycle callbacks; playback only begins once
        // surfaceCreated fires.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


        // Top text view
        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, ViewGroup.LayoutParams.MATCH_PARENT);
        textView = new TextView(parent);
        textView.setLayoutParams(textViewLayoutParams);
        textView.setText(R.string.garleza_settings_tutorial_extrazoom_message);
        textView.setId(9878745);
        // Adds 100 pixels of space below the top message, separating it from the video.
        textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom() + 100);


        // Bottom text view
        RelativeLayout.LayoutParams enableExtraZoomTextViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        enableExtraZoomTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT);
        // Anchored to both the parent bottom and the surface, so the text sits in the space below
        // the video.
        enableExtraZoomTextViewLayoutParams.addRule(RelativeLayout.BELOW, 9878746);
        TextView enableExtraZoomTextView = new TextView(parent);
        enableExtraZoomTextView.setText(R.string.garleza_settings_tutorial_extrazoom_messageCompleteTutorial);
        enableExtraZoomTextView.setLayoutParams(enableExtraZoomTextViewLayoutParams);
        // Adds 100 pixels of space above the bottom message.
        enableExtraZoomTextView.setPadding(enableExtraZoomTextView.getPaddingLeft(), enableExtraZoomTextView.getPaddingTop() + 100, enableExtraZoomTextView.getPaddingRight(), enableExtraZoomTextView.getPaddingBottom());

        mainLayout.addView(textView);
        mainLayout.addView(surfaceView);
        mainLayout.addView(enableExtraZoomTextView);
        // Runs synchronously while the view is built, so the file is written before the view, and
        // therefore its surface, exists.
        copyVideoToCache();
        return mainLayout;
    }

    private void copyVideoToCache() {
        // getExternalCacheDir can return null when external storage is unavailable; then no copy
        // is made and cacheVideo keeps its previous value.
        File cacheDir = parent.getExternalCacheDir();
        if(cacheDir != null) {
            // The fixed file name means every call overwrites the same cached file.
            cacheVideo = new File(cacheDir.getAbsolutePath() + File.separator + "garleza_settings_extrazoom_tutorial.mp4");
            InputStream in = getResources().openRawResource(R.raw.garleza_settings_extrazoom_tutorial);
            FileOutputStream out = null;
            // Copies in 1024-byte chunks; the loop ends as soon as read returns a value that is
            // not positive, which is -1 at end of stream.
            byte[] buff = new byte[1024];
            int read = 0;
            try {
                out = new FileOutputStream(cacheVideo);
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A partly written file is deleted and the field cleared, so the player falls back
                // to the resource instead of a truncated file.
                cacheVideo.delete();
                cacheVideo = null;
            } finally {
                // Both streams are closed whether or not the copy succeeded; a failure while
                // closing is only printed.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;

    private void setupMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        try {
            // Muted and looping, so the clip replays silently until the surface is destroyed.
            mediaPlayer.setVolume(0.0f, 0.0f);
            mediaPlayer.setLooping(true);
            // Prefers the cached file; when it is absent, it plays the raw resource through an
            // android.resource URI built from the package name and the resource id.
            if(cacheVideo!=null && cacheVideo.exists()) {
                mediaPlayer.setDataSource(cacheVideo.getAbsolutePath());
            } else {
                mediaPlayer.setDataSource("android.resource://" + parent.getPackageName() + "/" + R.raw.garleza_settings_extrazoom_tutorial);
            }
            mediaPlayer.setDisplay(surfaceHolder);
            // prepare blocks until the source is ready. An IOException here or from setDataSource
            // releases the player and leaves the field null.
            mediaPlayer.prepare();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (IOException e) {
            mediaPlayer.release();
            mediaPlayer = null;
            Log.d(TAG, "setupMediaPlayer: ", e);
        }

        // Only a player that was prepared without error is started, with its video scaled to fit
        // the surface.
        if(mediaPlayer!=null) {
            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            mediaPlayer.start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setupMediaPlayer();
    }

    private void updateSurfaceViewSize() {
        // surfaceChanged can arrive while no player exists, so one is created first; if that also
        // fails, no resize happens.
        if (mediaPlayer == null) {
            setupMediaPlayer();
        }
        if(mediaPlayer!=null) {
            DisplayMetrics metrics = new DisplayMetrics();
            parent.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Takes 65% of each screen dimension. Example: 1920x1080 gives 1248 and 702, which are
            // swapped below to width 702 and height 1248. A 1080x1920 screen gives the same result
            // without a swap.
            int width = Math.round(metrics.widthPixels * .65f);
            int height = Math.round(metrics.heightPixels * .65f);
            if (width > height) {
                // Swaps without a temporary variable: with 1248 and 702, width becomes 1950,
                // height becomes 1950-702=1248, and width becomes 1950-1248=702.
                width += height;
                height = width - height;
                width = width - height;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            surfaceView.setLayoutParams(layoutParams);
            // Asks for a redraw 500 ms later, after the new layout parameters have been applied.
            surfaceView.postInvalidateDelayed(500);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        updateSurfaceViewSize();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the player when the surface goes away; stop is called only while it is playing.
        if(mediaPlayer!=null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }

    /**
     * Starts at Integer.MIN_VALUE, which no orientation value equals, so the first configuration
     * change always resizes.
     */
    private int lastOrientation = Integer.MIN_VALUE;

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Ignores configuration changes that keep the same orientation, so only a rotation
        // triggers a resize.
        if(newConfiguration.orientation != lastOrientation) {
            lastOrientation = newConfiguration.orientation;
            updateSurfaceViewSize();
        }
    }

}

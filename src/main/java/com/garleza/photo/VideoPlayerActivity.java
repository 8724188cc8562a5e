/*
 * Plays the video at the launching intent's data URI in a VideoView, with an ImageView over it
 * that toggles play and pause on tap. The overlay's visibility is driven only by its image alpha:
 * 0 while playing and 255 when paused or finished. If there is no URI, or setting or starting the
 * video throws, a toast is shown and the activity finishes.
 */
package com.garleza.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Activity used to play a Video file
 *
 */
public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,View.OnClickListener{

    private static final String TAG = VideoPlayerActivity.class.getName();

    //Views
    private ImageView playButton;
    private VideoView videoView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.garleza_photo_video_player);

        videoView = (VideoView) findViewById(R.id.garleza_photo_video_player_videoview);
        playButton = (ImageView) findViewById(R.id.garleza_photo_video_player_imageview);
        // Starts hidden because playback begins right away in onCreate.
        playButton.setImageAlpha(0);
        playButton.setOnClickListener(this);

        videoView.setOnCompletionListener(this);

        // The icon is decoded from the raw resource so it can be drawn at twice its size, for
        // example 48x48 becoming 96x96 with filtering.
        InputStream is = getResources().openRawResource(R.drawable.garleza_photo_play_icon);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            Log.d(TAG, "onCreate: ", e);
        }
        if (bitmap != null) {
            int height = bitmap.getHeight()*2;
            int width = bitmap.getWidth()*2;
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // createScaledBitmap can return the same object, so the original is recycled only when
            // a new bitmap was made.
            if (newBitmap != bitmap) {
                if (!bitmap.isRecycled())
                    bitmap.recycle();
            }
            playButton.setImageBitmap(newBitmap);
        } else {
            // If decoding fails, the icon is shown from the resource at its normal size.
            playButton.setImageResource(R.drawable.garleza_photo_play_icon);
        }

        // Checked after the overlay is set up; finish() followed by return skips the playback code
        // below.
        if (getIntent() == null || getIntent().getData() == null){
            Toast.makeText(getApplicationContext(),"Can't play this video", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        try {
            videoView.setVideoURI(getIntent().getData());
            videoView.start();
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(),"Can't play this video", Toast.LENGTH_SHORT).show();
            Log.d(TAG,"onCreate: ", e);
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        // isPlaying() decides which way the tap toggles, so a finished video starts again.
        if (videoView.isPlaying()) {
            pauseVideo();
        }else{
            playVideo();
        }
    }

    private void pauseVideo(){
        videoView.pause();
        playButton.setImageAlpha(255);
    }

    private void playVideo(){
        videoView.start();
        playButton.setImageAlpha(0);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //show the play button again
        playButton.setImageAlpha(255);
    }
}

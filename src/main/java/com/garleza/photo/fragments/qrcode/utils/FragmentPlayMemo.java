/*
 * Plays the audio memo stored at a photo item's pathAudio. Playback starts on YES or, in auto
 * mode, once on the first resume. play() builds a fresh MediaPlayer each time, onPause stops and
 * releases it, and onCompletion either announces completion and offers a replay or, in auto mode,
 * closes the screen. These three paths share the single mediaPlayer field, so each one may find it
 * null.
 */
package com.garleza.photo.fragments.qrcode.utils;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.photo.R;
import com.garleza.photo.database.DBPhoto2;
import com.garleza.utilities.UtilityBox;

public class FragmentPlayMemo extends FragmentScreenScrollTextView implements MediaPlayer.OnCompletionListener
{
    private static final String TAG = FragmentPlayMemo.class.getSimpleName();

    private DBPhoto2.ItemDBPhoto currentItem = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * When true, playback starts by itself on the first resume and the fragment finishes once
     * playback completes.
     */
    private boolean autoPlay = false;
    /**
     * Makes auto mode play on the first onResume only. Later resumes, for example after onPause
     * has released the player, do not start it again.
     */
    private boolean justFirstTimePass = false;

    public  FragmentPlayMemo(final DBPhoto2.ItemDBPhoto item)
    {
        currentItem = item;
        autoPlay = false;
    }

    public  FragmentPlayMemo(final DBPhoto2.ItemDBPhoto item,final boolean auto)
    {
        currentItem = item;
        autoPlay = auto;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Only manual mode shows the start prompt. Auto mode goes straight to the playing text set
        // in play().
        if( autoPlay == false)
            setTextContent(getResources().getStringArray(R.array.garleza_photo_play_memo_start_playing)[0]);
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if( autoPlay == true && justFirstTimePass == false)
        {
            justFirstTimePass = !justFirstTimePass;
            play();
        }
    }

    public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum event)
    {
        switch (event)
        {
            case YES:
            {
                play();
            }
            break;

            default:
            {
            }break;
        }

        super.handleKeyEvent(event);
    }

    private void play()
    {
        // A player that is still playing is left alone, so repeated YES presses do not restart the
        // memo. A stopped or finished player is released and replaced.
        if( mediaPlayer == null || mediaPlayer.isPlaying() == false)
        {
            if( mediaPlayer != null )
                mediaPlayer.release();
            mediaPlayer = new MediaPlayer();

            try
            {
                setTextContent( getResources().getStringArray(R.array.garleza_photo_play_memo_is_playing)[0],
                        getResources().getStringArray(R.array.garleza_photo_play_memo_is_playing)[1],
                        UtilityBox.READ_MODE.PARAGRAPH);
                // The listener is registered before start so that onCompletion fires for this
                // player.
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setDataSource(currentItem.pathAudio);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
            catch(Exception e)
            {
                // The error text and audio appear only when a path existed. With a null item or
                // path the exception is dropped, and the playing text already set stays on screen.
                if( currentItem != null && currentItem.pathAudio != null)
                {
                    setTextContent( getResources().getStringArray(R.array.garleza_photo_play_memo_error)[0]);
                    launchAudioTask(52, getResources().getStringArray(R.array.garleza_photo_play_memo_error)[1],
                            Boolean.valueOf(true));
                }
            };
        }
    }

    @Override
    public void onPause()
    {
        // Frees the player whenever the screen pauses. Nulling the field makes the next play()
        // build a new one.
        if( mediaPlayer != null )
        {
            if( mediaPlayer.isPlaying() == true)
            {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onPause();
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Manual mode builds two comma-joined strings, one from entry 0 and one from entry 1 of
        // the completed and replay arrays. It shows both and launches audio of the entry-0 string.
        // Auto mode finishes the current fragment instead.
        if( autoPlay == false)
        {
            String msg = getResources().getStringArray(R.array.garleza_photo_play_memo_start_completed)[0] + ", " +
                         getResources().getStringArray(R.array.garleza_photo_play_memo_re_start_playing)[0];
            String textContent = getResources().getStringArray(R.array.garleza_photo_play_memo_start_completed)[1] + ", " +
                    getResources().getStringArray(R.array.garleza_photo_play_memo_re_start_playing)[1];
            setTextContent(textContent,msg, UtilityBox.READ_MODE.PARAGRAPH);
            launchAudioTask(52,msg, Boolean.valueOf(true));
        }
        else
            parent.finishCurrentFragment();
    }
}

/*
 * Plays a tag's voice memo, taking the audio file path from the tag's text. Playback starts on YES
 * or, in auto mode, once on the first resume. play() replaces the MediaPlayer each time, onPause
 * stops and releases it, and completion opens the edit-tag save menu. MENU opens that same menu as
 * a contextual screen, so both routes lead to the memo, note, delete and replay actions on the
 * same tag.
 */
package com.garleza.photo.fragments.tag;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.photo.R;
import com.garleza.utilities.UtilityBox;

public class FragmentTagPlayMemo extends FragmentScreenScrollTextView implements MediaPlayer.OnCompletionListener
{
    private static final String TAG = FragmentTagPlayMemo.class.getSimpleName();

    private final Tag tag;
    private MediaPlayer mediaPlayer = null;
    private boolean autoPlay = false;
    /**
     * Makes auto mode play on the first onResume only, not each time the screen returns.
     */
    private boolean justFirstTimePass = false;

    public  FragmentTagPlayMemo(final Tag contentTag,final boolean auto)
    {
        tag = contentTag;
        autoPlay = auto;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Only manual mode shows the start prompt. Auto mode shows the playing text once play()
        // runs.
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

            case MENU:
            {
                // Opens the global menu as a contextual screen. The base handler still runs
                // afterwards for every key.
                launchContextualMenuScreen(getGlobalMenuScreen());
            }
            break;

            default:
            {
            }break;
        }

        super.handleKeyEvent(event);
    }

    @Override
    public FragmentScreen getGlobalMenuScreen()
    {
        return new FragmentTagMenuSave(tag,R.array.garleza_photo_menu_edit_tag, R.array.garleza_photo_menu_save_tag_edit_title);
    }

    private void play()
    {
        // A running player is left alone, so repeated YES presses do not restart the memo. A
        // stopped or finished player is released first.
        if( mediaPlayer == null || mediaPlayer.isPlaying() == false)
        {
            if( mediaPlayer != null )
            {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();

            try
            {
                setTextContent( getResources().getStringArray(R.array.garleza_photo_play_memo_is_playing)[0],
                        getResources().getStringArray(R.array.garleza_photo_play_memo_is_playing)[1],
                        UtilityBox.READ_MODE.PARAGRAPH);
                mediaPlayer.setOnCompletionListener(this);
                // The tag's text holds the audio file path, which is how FragmentTagSaveMemo
                // stores a recording.
                mediaPlayer.setDataSource(tag.getText());
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // The error text and audio appear only when a path existed. Otherwise only the
                // stack trace is printed.
                if( tag != null && tag.getText() != null)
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
        // The player is freed whenever the screen pauses, and play() creates a new one afterwards.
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
        String msg = getResources().getStringArray(R.array.garleza_photo_play_memo_start_completed)[0] + ", " +
                getResources().getStringArray(R.array.garleza_photo_play_memo_re_start_playing)[0];
        String textContent = getResources().getStringArray(R.array.garleza_photo_play_memo_start_completed)[1] + ", " +
                getResources().getStringArray(R.array.garleza_photo_play_memo_re_start_playing)[1];

        // On completion, in either mode, the edit-tag save menu opens with true as the last
        // argument.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                new FragmentTagMenuSave(tag,R.array.garleza_photo_menu_edit_tag, R.array.garleza_photo_menu_save_tag_edit_title),
                true);
    }
}

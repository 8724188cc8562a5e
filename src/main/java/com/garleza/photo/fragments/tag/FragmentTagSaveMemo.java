/*
 * Records a voice memo for a tag as soon as the view is created. When YES or a touch ends the
 * recording, it deletes any earlier memo file, stores the new path as the tag's text and runs a
 * TagOperations task to persist it. NO, or a pause while recording, marks the take interrupted,
 * stops it and deletes the file. memoRecordStart, memoRecordStop, deleteRecord and onPause share
 * the recorder, file, path and the mustDelete and interrupted flags, and the mode passed in picks
 * the task code.
 */
package com.garleza.photo.fragments.tag;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.photo.R;
import com.garleza.photo.fragments.tag.task.TagOperations;

import java.io.File;
import java.io.IOException;

public class FragmentTagSaveMemo extends FragmentScreenScrollTextView
{
    private static final String TAG = FragmentTagSaveMemo.class.getSimpleName();

    private final Tag tag;

    private MediaRecorder mMediaRecorder;
    private File mRecAudioFile;
    private boolean mustDelete = false;
    private boolean interrupted = false;
    private long duration;
    private String fileName;
    private String uri;
    /**
     * Time of the last accepted touch, and -1 until the first one. For example, touches at 5000
     * and 5600 ms give a single YES, and one at 6000 gives another, since 6000 - 5000 reaches
     * 1000.
     */
    private long onTouchTimer = -1;
    /**
     * A value of 1 comes from the edit-tag menu and selects task code 4. Any other value selects
     * code 2.
     */
    private final int mode;

    public FragmentTagSaveMemo(final Tag tag, final int mode)
    {
        this.tag = tag;
        this.mode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // intercept the touch event on our ScrollView here, treating it as YES at most once per second
        if( (System.currentTimeMillis() - onTouchTimer) >= 1000 || onTouchTimer == -1)
        {
            onTouchTimer = System.currentTimeMillis();
            handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.YES);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        parent.playSound(R.raw.garleza_photo_sonrecord);
        scrollView.setForegroundImage(R.drawable.voiceshareicon);
        // Both the scroll view and its content send touches here, so a tap on either one acts as
        // YES.
        scrollView.setOnTouchListener(this);
        scrollContentView.setOnTouchListener(this);
        vibrate(500);
        memoRecordStart();

        return view;
    }

    @Override
    public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum event)
    {
        switch(event)
        {
            case YES:
            {
                memoRecordStop();
                // Cleared again even when no recorder was running, so a following onPause deletes
                // nothing.
                mustDelete = false;
                parent.finishCurrentFragment();
            }
            break;

            case NO:
            {
                // NO discards the take but, unlike YES, does not finish the fragment.
                interrupted = true;
                memoRecordStop();
                deleteRecord();
            }break;

            default:
            {
                super.handleKeyEvent(event);
            }break;
        }
    }

    public void memoRecordStart()
    {
        try
        {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
            try
            {
                duration = System.currentTimeMillis();
                fileName = System.currentTimeMillis() + ".mp3";
                // The file name is the current millisecond clock plus .mp3, placed in the app's
                // external music directory.
                mRecAudioFile = new File(parent.getExternalFilesDir(Environment.DIRECTORY_MUSIC), fileName);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
            mMediaRecorder.setAudioSamplingRate(44100);
            uri = mRecAudioFile.getAbsolutePath();
            mMediaRecorder.prepare();
            // Set before start, so a pause from this point on discards the partial file.
            mustDelete = true;
            mMediaRecorder.start();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // On a prepare failure the icon is removed and the recorder nulled, so a later
            // memoRecordStop does nothing.
            scrollView.removeForegroundImage();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    public void memoRecordStop()
    {
        // Guarded on the recorder, so a second call after the recorder has been released does
        // nothing.
        if (mMediaRecorder != null)
        {
            mMediaRecorder.stop();
            mustDelete = false;
            scrollView.removeForegroundImage();
            mMediaRecorder.release();
            mMediaRecorder = null;
            duration = System.currentTimeMillis() - duration;
            // The stop sound and vibration come before the save decision, so interrupted takes get
            // them too.
            parent.playSound(R.raw.garleza_photo_sonstop);
            vibrate(200);

            if( interrupted == false)
            {
                final String pathAudio = mRecAudioFile.getAbsolutePath();

                // The file named by the tag's current text is deleted, if it exists, before the
                // tag is pointed at the new recording.
                if( tag.getText() != null)
                {
                    File xAudio = new File(tag.getText());
                    if( xAudio != null && xAudio.exists() == true)
                        xAudio.delete();
                }
                tag.setText(pathAudio);
                TagOperations tagOperations ;
                // The task code follows the mode: 4 for mode 1 and 2 otherwise. The task receives
                // this fragment and the updated tag.
                if( mode == 1)
                {
                    tagOperations = new TagOperations(4, this, tag);
                }
                else
                {
                    tagOperations = new TagOperations(2, this, tag);
                }
                tagOperations.execute();
            }
        }
    }

    public void deleteRecord()
    {
        // Removes the file at the recorded path. The boolean result of delete is not checked.
        File file = new File(uri);
        Log.d(TAG,"deleteRecord : " + file.getName());
        file.delete();
    }

    @Override
    public void onPause()
    {
        // Only a recording that is still running is discarded here. After YES or NO, mustDelete is
        // already false, so nothing is deleted twice.
        if( mMediaRecorder != null && mustDelete == true)
        {
            interrupted = true;
            memoRecordStop();
            deleteRecord();
        }
        super.onPause();
    }
}

/*
 * Records an audio memo for a photo database item as soon as the view is created. On YES it stores
 * the recording's path on the item and in the second database from DBSingleton, then closes. NO,
 * or a pause while recording, marks the take interrupted, stops it and deletes the file.
 * memoRecordStart, memoRecordStop, deleteRecord and onPause share the recorder, output file and
 * path. The mustDelete and interrupted flags decide whether a stop saves or discards the take.
 */
package com.garleza.photo.fragments.qrcode.utils;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.photo.R;
import com.garleza.photo.database.DBPhoto2;
import com.garleza.photo.util.DBSingleton;

import java.io.File;
import java.io.IOException;

public class FragmentSaveMemo2 extends FragmentScreenScrollTextView
{
    private final DBPhoto2.ItemDBPhoto currentItem;
    /**
     * True when the item already has a memo. A finished take then only updates that row by id.
     */
    private final boolean  memoExist;

    private MediaRecorder mMediaRecorder;
    private File mRecAudioFile;
    /**
     * Set once the recorder is prepared and cleared on stop. onPause discards the recording only
     * while this is true.
     */
    private boolean mustDelete = false;
    /**
     * When set, memoRecordStop still stops the recorder but skips every database write.
     */
    private boolean interrupted = false;
    /**
     * Holds the start time in milliseconds while recording and the elapsed time after stop. For
     * example, a start at 10000 and a stop at 13500 leave 3500.
     */
    private long duration;
    private String fileName;
    private String uri;

    public FragmentSaveMemo2(final DBPhoto2.ItemDBPhoto item, final boolean update)
    {
        currentItem = item;
        memoExist = update;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        parent.playSound(R.raw.garleza_photo_sonrecord);
        scrollView.setForegroundImage(R.drawable.voiceshareicon);
        vibrate(500);
        // Recording starts at once, and the user ends it with YES or NO.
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
                // Saves the take first, then leaves the screen.
                memoRecordStop();

                parent.finishCurrentFragment();
            }
            break;

            case NO:
            {
                // The flag is set before stopping so the stop skips the database, and the file is
                // removed afterwards.
                interrupted = true;
                memoRecordStop();
                deleteRecord();
                parent.finishCurrentFragment();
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
                // The file name is the current millisecond clock plus .mp3, placed in the app's
                // external music directory.
                fileName = System.currentTimeMillis() + ".mp3";
                mRecAudioFile = new File(parent.getExternalFilesDir(Environment.DIRECTORY_MUSIC), fileName);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
            mMediaRecorder.setAudioSamplingRate(44100);
            // uri keeps the same absolute path so that deleteRecord can remove the file later.
            uri = mRecAudioFile.getAbsolutePath();
            mMediaRecorder.prepare();
            // Set before start, so a pause from this point on discards the partial file.
            mustDelete = true;
            mMediaRecorder.start();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // On a prepare failure the recorder is released and the file cleared, which makes a
            // later memoRecordStop do nothing.
            mMediaRecorder.release();
            mMediaRecorder = null;
            mRecAudioFile = null;
        }
    }

    public void memoRecordStop()
    {
        // A null file means memoRecordStart took its failure path, and then there is nothing to
        // stop.
        if (mRecAudioFile != null)
        {
            mMediaRecorder.stop();
            mustDelete = false;
            scrollView.removeForegroundImage();
            mMediaRecorder.release();
            mMediaRecorder = null;
            // After this line duration holds the elapsed time, not the start time.
            duration = System.currentTimeMillis() - duration;
            if( interrupted == false)
            {
                currentItem.pathAudio = mRecAudioFile.getAbsolutePath();
                // For an existing memo only the path is updated on the item's id. For a new memo
                // the original description is checked first, and an already saved row is updated
                // instead of a second one being inserted.
                if( memoExist == true)
                {
                    DBSingleton.DB_SINGLETON.getDB2().updateMemo(currentItem.pathAudio,currentItem.id);
                }
                else
                {
                    //Test if descriptionOriginal already exists
                    if( memoExist == false && DBSingleton.DB_SINGLETON.getDB2().isSaved(currentItem.descriptionOriginal) == true)
                    {
                        DBSingleton.DB_SINGLETON.getDB2().updateMemo(currentItem.pathAudio,currentItem.id);
                    }
                    else
                    DBSingleton.DB_SINGLETON.getDB2().insert(currentItem.descriptionOriginal,currentItem.descriptionByUser,
                                    currentItem.pathAudio,currentItem.type);
                }
            }

            // The stop sound and the short vibration follow both saved and interrupted takes.
            parent.playSound(R.raw.garleza_photo_sonstop);
            vibrate(200);
        }
    }

    /**
     * Removes the file at the recorded path. The boolean result of delete is not checked.
     */
    public void deleteRecord()
    {
        File file = new File(uri);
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

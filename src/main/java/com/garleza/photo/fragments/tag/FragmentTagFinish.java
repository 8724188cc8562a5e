/*
 * Final tag screen. It shows a given text and, after the base class has handled the key, finishes
 * the whole parent activity on YES or NO.
 */
package com.garleza.photo.fragments.tag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;

public class FragmentTagFinish extends FragmentScreenScrollTextView
{
    private String audio = null;
    private String text = null;

    public FragmentTagFinish(final String audio, final String text)
    {
        this.audio = audio;
        this.text = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Only the text is displayed; the view does not read the audio value.
        setTextContent(text);
        return v;
    }

    @Override
    public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum event)
    {
        // The base class handles every key first. YES and NO then end the activity through
        // parent.finish() rather than only this fragment.
        super.handleKeyEvent(event);

        switch(event)
        {
            case NO:
            case YES:
            {
                parent.finish();
            }

            default:
            {
            }break;
        }
    }
}

/*
 * Displays a tag and reads it aloud. The tag comes either from an intent or from an existing Tag
 * object. onCreate starts a TagOperations task with code 1 on whichever source was given, passing
 * this fragment to it. setTag and setText are the public ways to change the held tag and the shown
 * and spoken text, and MENU or YES then opens the save menu for that tag.
 */
package com.garleza.photo.fragments.tag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.photo.R;
import com.garleza.photo.fragments.tag.task.TagOperations;

public class FragmentTagReader extends FragmentScreenScrollTextView
{
    /**
     * The tag stays null in the intent form until setTag is called, and the key and resume
     * handlers check for that.
     */
    private Tag tag = null;
    private final Intent intent;

    public FragmentTagReader(final Intent intent)
    {
        this.intent = intent;
    }

    public FragmentTagReader(final Tag tag)
    {
        this.tag = tag;
        intent = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The intent takes precedence over the tag. With neither one set, no task is started.
        if( intent != null)
        {
            TagOperations retrieveTag = new TagOperations(1, this, intent);
            retrieveTag.execute();
        }
        else if(tag != null)
        {
            TagOperations retrieveTag = new TagOperations(1, this, tag);
            retrieveTag.execute();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void playAtResume(int cpt)
    {
        if( tag != null)
            launchAudioTask(52, tag.getText());
    }

    @Override
    public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum event)
    {
        // Base handling runs first. MENU and YES then open the edit-tag save menu, once a tag
        // is set.
        super.handleKeyEvent(event);

        switch(event)
        {
            case MENU:
            case YES:
            {
                if( tag != null)
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                            new FragmentTagMenuSave(tag, R.array.garleza_photo_menu_edit_tag, R.array.garleza_photo_menu_save_tag_edit_title),
                            true);
            }

            default:
            {
            }
        }
    }

    public void setTag(Tag tag)
    {
        this.tag = tag;
    }
    /**
     * Shows the message and starts speaking it in one step.
     */
    public void setText(final String msg)
    {
        setTextContent(msg);
        launchAudioTask(52,msg);
    }
}

/*
 * List menu of actions on a tag: record a voice memo, write a note, delete the tag or replay it.
 * Each action either opens a new screen or runs a TagOperations task on the same tag. The mode
 * chosen in the constructor is handed on to the memo and note screens.
 */
package com.garleza.photo.fragments.tag;

import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.photo.R;
import com.garleza.photo.fragments.tag.task.TagOperations;

public class FragmentTagMenuSave extends FragmentScreenListMenu
{
    private static final String TAG = FragmentTagMenuSave.class.getSimpleName();

    private final Tag tag;
    private final int mode;

    public  FragmentTagMenuSave(final Tag contentTag, final int id, final int title)
    {
        super(id,R.layout.layout_list_item,title);

        tag = contentTag;

        // Mode is 1 when the menu is built from the edit-tag item array and 2 for any other array.
        // FragmentTagSaveMemo turns mode 1 into task code 4 and any other mode into code 2.
        if( id == R.array.garleza_photo_menu_edit_tag)
        {
            mode = 1;
        }
        else
        {
            mode = 2;
        }
    }

    public void saveToMemo()
    {
        Log.d(TAG,"saveMemo : ");

        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                new FragmentTagSaveMemo(tag, mode),
                true);
    }
    public void saveToNote()
    {
        Log.d(TAG,"saveNote : ");

        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                new FragmentTagSaveNote(tag, mode),
                true);

    }
    public void deleteTag()
    {
        Log.d(TAG,"deleteTag : ");
        // Deletion runs as a TagOperations task with code 3, with this menu passed as its owner.
        TagOperations tagOperations = new TagOperations(3,this,tag);
        tagOperations.execute();
    }

    public void rePlay()
    {
        // Unlike the memo and note screens, the reader is launched with false as the last
        // argument.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                new FragmentTagReader(tag),
                false);
    }

    @Override
    public boolean isAutoFillList()
    {
        return true;
    }
}

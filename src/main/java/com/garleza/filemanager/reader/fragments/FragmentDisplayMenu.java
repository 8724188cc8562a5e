/*
 * Contextual list menu over the displayed text whose only action is saving it. Picking the first
 * item or pressing YES closes this menu and opens a FragmentSaveFile with the text and the source
 * file name.
 */
package com.garleza.filemanager.reader.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.filemanager.R;

public class FragmentDisplayMenu extends FragmentScreenListContextual {

    private String text = "";
    private String fileName;
    
    public FragmentDisplayMenu(String txt, String filename) {
        super(R.array.garleza_filemanager_display_menu_list,R.layout.layout_list_item, R.array.garleza_filemanager_menu_display_title);
        text = txt;
        fileName = filename;
    }

    private void launchfragLoading()
    {
        

        // Finishes this menu before launching, so the save screen opens in its place.
        parent.finishCurrentFragment();
        FragmentSaveFile frag = new FragmentSaveFile(text, fileName);
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, true);
        
        
    }
    @SuppressWarnings("rawtypes")
	@Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id)
    {
        // Only the first list entry has an action; other positions are ignored.
        if(position==0)
        {
        	launchfragLoading();
        }
    }
    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyValue) {
        switch(keyValue)
        {
        case YES:

        	launchfragLoading();
            break;
        default:
            super.handleKeyEvent(keyValue);
            break;
        }
        
    }
   
}

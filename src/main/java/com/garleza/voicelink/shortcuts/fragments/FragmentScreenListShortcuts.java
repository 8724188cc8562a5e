package com.garleza.voicelink.shortcuts.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.utilities.UtilityBox;
import com.garleza.voicelink.R;
import com.garleza.voicelink.shortcuts.adapters.ShortcutsAdapter;
import com.garleza.voicelink.shortcuts.fragments.menu.FragmentScreenListShortcutsMenu;
import com.garleza.voicelink.shortcuts.helper.ShortcutsHelper;
import com.garleza.voicelink.shortcuts.helper.ShortcutsHelper.Shortcut;

import java.util.List;

/**
 * Shortcuts screen.
 */
public class FragmentScreenListShortcuts extends FragmentScreenListDynamic {

    ShortcutsHelper helper;

    /** The index to launch when resuming. */
    int indexToLaunch = -1;

    /**
     * Close this activity when activity result from contact chosen is received.
     */
    boolean closeOnActivityResult = false;

    /**
     * Constructor.
     */
    public FragmentScreenListShortcuts() {
        super();
    }

    /**
     * Constructor.
     *
     * @param adapter    the shortcuts adapter.
     * @param titleResId the title id.
     * @param fromScreen the calling screen.
     */
    public FragmentScreenListShortcuts(ShortcutsAdapter adapter, int titleResId, ShortcutsHelper.FROM_SCREEN fromScreen) {
        super(adapter, titleResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey("com.garleza.extra.EXTRA_CALL_SHORTCUT_KEY")) {
                indexToLaunch = getArguments().getInt("com.garleza.extra.EXTRA_CALL_SHORTCUT_KEY") - 1;
            }
        }

        helper = new ShortcutsHelper(parent);
        helper.getReadableDatabase();

        List<Shortcut> shortcuts = helper.getShortcuts();

        // Fill the gaps between stored positions with empty shortcuts.
        if( shortcuts.size() != 0 ) {
            int nbNeeded = shortcuts.get(shortcuts.size() - 1).position;
            for(int i = 0; i < nbNeeded && i < shortcuts.size(); i++) {
                if(i+1 != shortcuts.get(i).position) {
                    shortcuts.add(i, new Shortcut(i + 1, "", "", ""));
                }
            }
        }

        int size = shortcuts.size();
        for (int i = size; i < size + 10; i++) {
            shortcuts.add(new Shortcut(i + 1, "", "", ""));
        }

        // Set shortcuts into adapter.
        ((ShortcutsAdapter)mAdapter).setShortcuts(shortcuts);

        helper.closeDatabase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listViewMenu.setDividerHeight(5);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (indexToLaunch != -1) {
            listViewMenu.setSelectionFromTop(indexToLaunch, 0);
            launchAction(indexToLaunch);
            indexToLaunch = -1;
            closeOnActivityResult = true;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android
     * .widget.AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // If the device is in blind mode no
        // event are fired by long hit or short hit.
        if (!parent.isBlindMode) {
            if (position < 0 || position >= getRealCount())
                return;
            vibrate();
            // Set the index cursor to clicked position.
            setIndexCursor(position);
            // Handle click on a shortcut.
            launchAction(position);
        }
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum key) {
        super.handleKeyEvent(key);
        // Execute corresponding action on the shortcut.

        int position = getIndexCursor();

        switch (key) {
            case YES:
                launchAction(position);
                break;
        }
    }

    /**
     * Opens the shortcut menu for a filled shortcut, or picks a contact for an empty one.
     *
     * @param position the shortcut position in the list.
     */
    public void launchAction(int position) {

        // If the position is within the shortcuts
        if (position < getRealCount()) {
            setIndexCursor(position);

            if (!((ShortcutsAdapter)mAdapter).getShortcuts().get(getIndexCursor()).name.equals("")) {
                FragmentScreenListShortcutsMenu fs = new FragmentScreenListShortcutsMenu(R.array.garleza_voicelink_menu_list_shortcuts_menu_box,
                        R.layout.layout_list_item, R.array.garleza_voicelink_main_list_shortcuts_title);
                fs.setPhoneNumber(((ShortcutsAdapter)mAdapter).getShortcuts().get(getIndexCursor()).number);
                launchContextualMenuScreen(fs);
            } else {
                Intent intent = new Intent("com.garleza.action.PICK_CONTACT");
                // put extra.
                intent.putExtra("GARLEZA_ACTION_FROM", "voicelink");

                // Launch this intent.
                startActivityForResult(intent, 1);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Extract data from Intent.
            String contactID = data.getExtras().getString("contact_id");
            String contactName = data.getExtras().getString("display_name");
            String numberID = data.getExtras().getString("_id");
            String number = data.getExtras().getString("data1");

            helper.getWriteDatabase();

            if (!((ShortcutsAdapter)mAdapter).getShortcuts().get(getIndexCursor()).name.equals("")) {
                helper.updateShortcut(getIndexCursor() + 1, contactID, contactName, numberID, number);
                ((ShortcutsAdapter)mAdapter).setShortcut(getIndexCursor() + 1, contactName, number);
            } else {
                helper.insertShortcut(getIndexCursor() + 1, contactID, contactName, numberID, number);
                ((ShortcutsAdapter)mAdapter).setShortcut(new Shortcut(getIndexCursor() + 1, contactName, number, UtilityBox.getFormattedNumberToDisplay(parent, number)));
            }

            helper.closeDatabase();



            if (closeOnActivityResult) {
                parent.finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        helper.closeDatabaseHelper();
    }

    /**
     * Deletes the shortcut at the current cursor position.
     */
    public void delete() {
        helper.getWriteDatabase();
        helper.deleteShortcut(getIndexCursor() + 1);
        helper.closeDatabase();
        if (mAdapter != null)
            ((ShortcutsAdapter)mAdapter).deleteShortcut(getIndexCursor() + 1);
    }
}

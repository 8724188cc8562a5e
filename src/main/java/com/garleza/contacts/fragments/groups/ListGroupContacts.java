/*
 * Shows the contacts stored for one group and lets the user add or remove them. Row 0 starts a
 * PICK_CONTACT activity, and the picked name and number are inserted into the "contacts" table
 * under this screen's group id. DEL on any other row asks for yes/no confirmation before that row
 * is deleted. After each write, refreshDB reloads the adapter and a message to mHandler calls
 * notifyDataSetChanged. Touch and the YES key both reach launchAction, but touch is ignored in
 * blind mode.
 */
package com.garleza.contacts.fragments.groups;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.contacts.R;
import com.garleza.contacts.adapter.GroupContactsAdapter;
import com.garleza.contacts.database.ContactsDatabase;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

import java.util.HashMap;
import java.util.Map;

/**
 * List screen to modify the contacts of a group.
 * 
 */
public class ListGroupContacts extends FragmentScreenListDynamic {

    /**
     * TAG
     */
    private static final String TAG = ListGroupContacts.class.getName();

    /**
     * Handler to refresh the display of the adapter.
     */
    private Handler mHandler = null;

    /**
     * Group id.
     */
    private long group_id = -1;

    /**
     * Private constructor
     * 
     * @param adapter
     *            The adapter to use.
     * @param group_id
     *            Group id.
     */
    private ListGroupContacts(final GroupContactsAdapter adapter, final long group_id) {
        // The title comes from an array resource passed to the base list screen together with the
        // adapter.
        super(adapter, R.array.title_list_group_contacts);
        this.group_id = group_id;
    }

    /**
     * Constructor to call for having a ListGroupContacts.
     * 
     * @param context
     *            The context.
     * @param _id
     *            Group id.
     * @return new instance of ListGroupContacts.
     */
    public static ListGroupContacts getInstance(final Context context, final long _id) {
        // The adapter and the screen are built with the same id, so the rows listed and the rows
        // inserted refer to one group.
        GroupContactsAdapter adapter = new GroupContactsAdapter(context, _id);
        return new ListGroupContacts(adapter, _id);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A no-argument Handler binds to the looper of the thread running onCreate, so
        // notifyDataSetChanged runs there. mHandler stays null until onCreate has run, and
        // onActivityResult and the delete runnable both use it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                getAdapter().notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // In blind mode touches do nothing, but the YES key path in handleKeyEvent still reaches
        // launchAction.
        if (!parent.isBlindMode) {
            vibrate();
            launchAction(position);
        }
    }

    /**
     * Launch the action when user click on a cell or press Yes key.
     * 
     * @param position
     *            Position in listview.
     */
    private void launchAction(final int position) {
        // Positions outside 0 to getRealCount()-1 are ignored; with 3 rows, position 3 is
        // rejected. Only position 0 has an action, and the other rows do nothing here.
        if ((position >= 0) && (position < getRealCount())) {
            try {
                if (position == 0) {
                    Intent intent = new Intent("com.garleza.action.PICK_CONTACT");
                    intent.putExtra("GARLEZA_ACTION_FROM", "voicelink");
                    // Request code 0 is the only case onActivityResult handles.
                    startActivityForResult(intent, 0);
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult resultCode=" + resultCode);
        switch (requestCode) {
        case 0:
            if (resultCode == Activity.RESULT_OK) {
                // The picker result must carry both "data1" and "display_name" as non-empty
                // strings, otherwise nothing is stored.
                String number = data.getExtras().getString("data1");
                String name = data.getExtras().getString("display_name");
                if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(name)) {
                    ContentValues values = new ContentValues();
                    values.put("contact_name", name);
                    values.put("contact_number", number);
                    // group_id ties the row to this group; ListGroups deletes a group's contacts
                    // by this same column.
                    values.put("group_id", group_id);
                    ContactsDatabase contactDB = new ContactsDatabase(parent);
                    SQLiteDatabase db = contactDB.getWritableDatabase();
                    // SQLiteDatabase.insert returns the new row id, or -1 on error, and the value
                    // is only logged.
                    long insert = db.insert("contacts", null, values);
                    Log.d(TAG, "insert=" + insert);
                    db.close();
                    // The adapter is reloaded before the redraw message is sent, so
                    // notifyDataSetChanged sees the new rows.
                    getAdapter().refreshDB();
                    mHandler.sendMessage(mHandler.obtainMessage());
                }

            }
            break;
        default:
            break;
        }
    }

    @Override
    public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum event) {
        // Row 0 is the add entry and cannot be deleted. DEL on any other valid row opens the
        // confirmation, and every other key, including DEL on row 0, goes to the else branch.
        if ((getIndexCursor() != 0) && (getIndexCursor() < getRealCount())
                && (event == FragmentKeyboard.KeyboardEventEnum.DEL)) {
            vibrate();

            launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(parent.getString(R.string.garleza_contacts_remove_from_list),
                    parent.getString(R.string.garleza_contacts_remove_from_list), new Runnable() {

                        @Override
                        public void run() {
                            ContactsDatabase contactDB = new ContactsDatabase(parent);
                            SQLiteDatabase db = contactDB.getWritableDatabase();
                            // The id is read from the cursor position when the user confirms, not
                            // when DEL was pressed.
                            db.delete("contacts", "id=" + getAdapter().getId(getIndexCursor()), null);
                            getAdapter().refreshDB();
                            mHandler.sendMessage(mHandler.obtainMessage());
                            // The cursor returns to row 0 because the deleted row no longer
                            // exists.
                            setIndexCursor(0);
                            db.close();
                        }
                    }));
        } else {
            // The base class handles navigation first, then YES acts on whatever row the cursor is
            // on.
            super.handleKeyEvent(event);
            switch (event) {
            case YES:
                launchAction(getIndexCursor());
                break;
            default:
                // nothing to do
            }
        }
    }

    @Override
    public GroupContactsAdapter getAdapter() {
        return (GroupContactsAdapter) super.getAdapter();
    }

    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
        // Only DEL is mapped, to the SCREEN destination type used by the confirmation screen.
        Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = new HashMap<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType>();
        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
        return mDestinationsTypes;
    }
}

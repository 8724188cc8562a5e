/*
 * Lists the groups stored in the "groups" table and works in two modes, chosen by the action of
 * the launching intent. In picker mode (PICK_GROUP), choosing a group returns its contacts'
 * numbers joined by ";" as the MULTI_RECIPIENTS extra and finishes the activity. In management
 * mode, row 0 opens a text screen to create a group and other rows open ListGroupContacts. Also in
 * management mode, DEL deletes a group and its contacts after confirmation, and MENU opens a menu
 * to send a message, rename the group or remove it. Every database write is followed by refreshDB
 * and a message to mHandler that calls notifyDataSetChanged. Each operation opens its own
 * ContactsDatabase and closes it when done.
 */
package com.garleza.contacts.fragments.groups;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.contacts.R;
import com.garleza.contacts.adapter.GroupsAdapter;
import com.garleza.contacts.database.ContactsDatabase;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.utilities.GarlezaConstantes;

import java.util.HashMap;
import java.util.Map;

/**
 * List of groups.
 * 
 */
public class ListGroups extends FragmentScreenListDynamic {

    /**
     * TAG
     */
    private static final String TAG = ListGroups.class.getName();

    /**
     * Handler to refresh the display of the adapter.
     */
    private Handler mHandler = null;

    /**
     * Private constructor
     * 
     * @param adapter
     *            The adapter to use.
     */
    private ListGroups(final GroupsAdapter adapter) {
        // The title comes from an array resource passed to the base list screen.
        super(adapter, R.array.title_list_groups);
    }

    /**
     * Constructor to call for having a ListGroups.
     * 
     * @param context
     *            The context.
     * @return new instance of ListGroups.
     */
    public static ListGroups getInstance(final Context context) {
        GroupsAdapter adapter = new GroupsAdapter(context);
        return new ListGroups(adapter);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the looper of the thread running onCreate; mHandler is null until then, and
        // every write path uses it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                getAdapter().notifyDataSetChanged();
            }
        };

        // preventing from showing "new group" if we are in the pick group intent.
        getAdapter().setDisplayAddLine(!isPicker());

    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // In blind mode touches do nothing, but the YES key still reaches launchAction through
        // handleKeyEvent.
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
        // Positions outside 0 to getRealCount()-1 are ignored.
        if ((position >= 0) && (position < getRealCount())) {
            try {
                // Row 0 is the add row only in management mode. In picker mode the add line is
                // hidden, so row 0 is a real group and falls through to the else branch.
                if ((position == 0) && !isPicker()) {
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollEditText(R.array.title_group_name) {
                        @Override
                        public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum event) {
                            // The base class handles the key first; only YES saves the text.
                            super.handleKeyEvent(event);
                            if (event == FragmentKeyboard.KeyboardEventEnum.YES) {
                                ContentValues values = new ContentValues();
                                String name = getEditTextContent();

                                // An empty name inserts nothing, yet the screen still closes.
                                if (!TextUtils.isEmpty(name)) {
                                    values.put("group_name", name);
                                    ContactsDatabase contactDB = new ContactsDatabase(parent);
                                    SQLiteDatabase db = contactDB.getWritableDatabase();
                                    long insert = db.insert("groups", null, values);
                                    Log.d(ListGroups.TAG, "insert=" + insert);
                                    db.close();
                                    ListGroups.this.getAdapter().refreshDB();
                                    // The ListGroups.this qualifier is needed because inside this
                                    // anonymous screen, plain getAdapter and mHandler would refer
                                    // to the edit screen's own members.
                                    ListGroups.this.mHandler.sendMessage(ListGroups.this.mHandler.obtainMessage());
                                }
                                parent.finishCurrentFragment();
                            }
                        }
                    }, true);
                } else {
                    if (!isPicker()) {
                        // Opens the contact list for the group id at this position, as a new
                        // screen.
                        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, ListGroupContacts.getInstance(parent, getAdapter().getId(position)), true);
                    } else {
                        Intent intent = new Intent();
                        // Two contacts with numbers n1 and n2 give "n1;n2"; a group with no
                        // contacts gives an empty string.
                        intent.putExtra("com.garleza.extra.MULTI_RECIPIENTS", getContactsFromGroup(getAdapter().getId(position)).toString());

                        parent.setResult(Activity.RESULT_OK, intent);
                        // Finishes the whole activity, so the result set above goes back to the
                        // caller.
                        parent.finish();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    @Override
    public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum event) {
        // DEL deletes only in management mode and never on row 0.
        if (!isPicker() && (getIndexCursor() != 0) && (getIndexCursor() < getRealCount())
                && (event == FragmentKeyboard.KeyboardEventEnum.DEL)) {
            vibrate();

            launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(parent.getString(R.string.delete_group_dialog_message,
                    getAdapter().getName(getIndexCursor())), parent.getString(R.string.delete_group_dialog_message, getAdapter()
                    .getName(getIndexCursor())), new Runnable() {

                @Override
                public void run() {
                    // delete selected group
                    ContactsDatabase contactDB = new ContactsDatabase(parent);
                    SQLiteDatabase db = contactDB.getWritableDatabase();
                    // Both deletes read getIndexCursor when the user confirms. Removing the
                    // group's contacts as well leaves no rows pointing at a deleted group id.
                    int rows = db.delete("groups", "id=" + getAdapter().getId(getIndexCursor()), null);
                    Log.d(TAG, "group row deleted=" + rows);

                    // then contacts from that group
                    rows = db.delete("contacts", "group_id=" + getAdapter().getId(getIndexCursor()), null);
                    Log.d(TAG, "contacts row deleted=" + rows);

                    getAdapter().refreshDB();
                    mHandler.sendMessage(mHandler.obtainMessage());
                    // The cursor returns to row 0 because the deleted row no longer exists.
                    setIndexCursor(0);
                    db.close();
                }
            }));

        } else {
            // The base class handles navigation first, then YES and MENU act on the current cursor
            // row.
            super.handleKeyEvent(event);
            switch (event) {
            case YES:
                launchAction(getIndexCursor());
                break;
            case MENU:
                // MENU uses the same guard as DEL, so row 0 and picker mode get no menu.
                if (!isPicker() && (getIndexCursor() != 0) && (getIndexCursor() < getRealCount())) {
                    launchContextualMenuScreen(getContextualMenuScreen(getIndexCursor()));
                }
                break;
            default:
            }
        }
    }

    @Override
    public FragmentScreen getGlobalMenuScreen() {
        return null;
    }

    @Override
    public FragmentScreen getContextualMenuScreen(final int position){
        // The menu entries come from the garleza_contacts_menu_groups array. Everything below
        // acts on the row position passed in, not on the later cursor.
        return new FragmentScreenListMenu(R.array.garleza_contacts_menu_groups, R.layout.layout_list_item, ViewGroup.LayoutParams.WRAP_CONTENT) {
           
            /**
             * Name of the group on which the context menu is launched.
             */
            private String name;
            
            /**
             * Id of the group on which the context menu is launched.
             */
            private long id;
            
            @Override
            public void onCreate(final Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Name and id are captured once, when the menu is created. Later, rename uses
                // these values even if the list has changed.
                name = ListGroups.this.getAdapter().getName(position);
                id = ListGroups.this.getAdapter().getId(position);
            }
            
            // Builds the recipient string for the group at the menu's position and closes the menu
            // fragment. It then starts SEND_SMS with the numbers as MULTI_RECIPIENTS.
            public void send_group_message() {
                String contacts = ListGroups.this.getContactsFromGroup(ListGroups.this.getAdapter().getId(position));
                parent.finishCurrentFragment();

                Intent intent = new Intent("com.garleza.action.SEND_SMS");
                // The explicit component sends the intent to the SMS activity named in
                // GarlezaConstantes, which is in this app.
                intent.setComponent(new ComponentName(parent.getPackageName(), GarlezaConstantes.SMS_CLASS_ACTIVITY_PATH));
                intent.putExtra("com.garleza.extra.MULTI_RECIPIENTS", contacts.toString());
                startActivityForResult(intent, 0);
            }

            public void edit_contact() {
                // Opens a text screen for renaming the group, pre-filled with the captured name.
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollEditText(-2) {

                    @Override
                    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
                        View view = super.onCreateView(inflater, container, savedInstanceState);

                        // The text is set after the base view is inflated, so the field exists
                        // when the name is written into it.
                        setTextContent(name);

                        return view;
                    }

                    @Override
                    public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum event) {
                        super.handleKeyEvent(event);
                        switch (event) {
                        case YES:
                            String text = getEditTextContent();

                            // An empty name saves nothing and, unlike group creation, leaves the
                            // edit screen open.
                            if (!TextUtils.isEmpty(text)) {
                                ContactsDatabase contactDB = new ContactsDatabase(parent);
                                SQLiteDatabase db = contactDB.getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("group_name", text);

                                // Only group_name changes; contacts keep their group_id because
                                // the id does not change.
                                db.update("groups", values, "id=" + id, null);
                                db.close();

                                ListGroups.this.getAdapter().refreshDB();
                                ListGroups.this.mHandler.sendMessage(ListGroups.this.mHandler.obtainMessage());
                                parent.finishCurrentFragment();
                            }
                            break;
                        default:
                            // nothing to do
                        }
                    }

                }, true);
            }

            // Performs the same two deletes as the DEL path, but takes the id from the menu's
            // position instead of the list cursor.
            public void remove_element() {
                launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(parent.getString(R.string.delete_group_dialog_message,
                        ListGroups.this.getAdapter().getName(position)), parent.getString(R.string.delete_group_dialog_message, ListGroups.this.getAdapter().getName(position)),
                        new Runnable() {

                            @Override
                            public void run() {
                                // delete selected group
                                ContactsDatabase contactDB = new ContactsDatabase(parent);
                                SQLiteDatabase db = contactDB.getWritableDatabase();
                                int rows = db.delete("groups", "id=" + ListGroups.this.getAdapter().getId(position), null);
                                Log.d(ListGroups.TAG, "group row deleted=" + rows);

                                // then contacts from that group
                                rows = db.delete("contacts", "group_id=" + ListGroups.this.getAdapter().getId(position), null);
                                Log.d(ListGroups.TAG, "contacts row deleted=" + rows);

                                ListGroups.this.getAdapter().refreshDB();
                                ListGroups.this.mHandler.sendMessage(ListGroups.this.mHandler.obtainMessage());
                                setIndexCursor(0);
                                db.close();
                            }
                        }));
            }
        };
    }
    
    /**
     * Queries the group's contacts in ascending contact_name order and joins their contact_number
     * values with ";" without a trailing separator. For three rows a, b and c it returns "a;b;c".
     * With no rows, or a null cursor, it returns an empty string.
     */
    private String getContactsFromGroup(final long group_id) {
        ContactsDatabase contactDB = new ContactsDatabase(parent);
        SQLiteDatabase db = contactDB.getReadableDatabase();
        StringBuilder builder = new StringBuilder();
        // go in the db for getting the right number.
        Cursor c = db.query("contacts", null, "group_id=" + group_id, null, null, null, "contact_name ASC");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String number = c.getString(c.getColumnIndex("contact_number"));
                    // An empty builder means nothing has been appended yet, so no leading
                    // separator is written.
                    if (TextUtils.isEmpty(builder.toString())) {
                        builder.append(number);
                    } else {
                        builder.append(";" + number);
                    }
                }
            } finally {
                // The finally block closes the cursor even if reading a row throws.
                c.close();
            }
        }
        
        db.close();
        return builder.toString();
    }

    @Override
    public GroupsAdapter getAdapter() {
        return (GroupsAdapter) super.getAdapter();
    }

    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
        Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = new HashMap<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType>();
        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
        return mDestinationsTypes;
    }

    /**
     * Is this current activity a group picker.
     * 
     * @return true if the intent started is "com.garleza.action.PICK_GROUP" false otherwise.
     */
    private boolean isPicker() {
        // The constant goes on the left of equals, so a null action gives false, and the null
        // check covers a missing intent.
        return (parent.getIntent() != null) && "com.garleza.action.PICK_GROUP".equals(parent.getIntent().getAction());
    }

    @Override
    protected String getElementAudioToReadOnScroll() {
        String result = super.getElementAudioToReadOnScroll();
        // When the base class returns no text for the current element, the "no results" string is
        // read instead, preceded by a comma.
        if (TextUtils.isEmpty(result)) {
            result = "," + parent.getString(R.string.listmenu_no_results);
        }
        return result;
    }
}

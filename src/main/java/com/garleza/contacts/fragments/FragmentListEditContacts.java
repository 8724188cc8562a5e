/*
 * Shows a contact's fields as an editable list: each row opens an editor or a ringtone chooser,
 * and the submit row writes every row to the Android contacts provider. The adapter's field list
 * is the state that all methods share. onCreate pre-fills it from the fragment arguments, key
 * events and clicks send the row under the cursor to an editor, and launchAction picks
 * createContact or updateContact from the edit type given at construction. Both writers build a
 * ContentProviderOperation batch and apply it in one applyBatch call. Neither applies anything
 * when first and last name are both empty; a yes/no prompt is shown instead. Menu keys open
 * add-field menus; addNewField and deleteElement change the field list, and deleteElement also
 * writes its removal to the provider at once.
 */
package com.garleza.contacts.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.contacts.R;
import com.garleza.contacts.adapter.ListEditableAdapter;
import com.garleza.contacts.fragments.menu.FragmentListEditContactsMenuBox;
import com.garleza.contacts.helper.ContactsHelper;
import com.garleza.contacts.utils.Utilities;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListDynamicEditable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Every method casts mAdapter to ListEditableAdapter, so whatever adapter is given must be of that
 * type.
 */
public class FragmentListEditContacts extends FragmentScreenListDynamicEditable {

    /**
     * Contact details keyed by ContactsHelper constants. _DISPLAY_NAME picks the title, and _ID
     * picks the contact that updateContact and the ringtone branch of deleteElement act on. It is
     * empty when no map is passed, which gives the new-contact title and makes EDIT close without
     * saving.
     */
    private final Map<String, String> infos;
    /**
     * Decides what the submit row does: CREATE inserts a new contact, EDIT updates the one named
     * by infos, and any other value does nothing.
     */
    private final ContactsHelper.EDIT_LIST_TYPE editType;
    // Keyboard
    private LinkedList<FragmentKeyboard.KeyboardType> keyboards = new LinkedList<FragmentKeyboard.KeyboardType>();
    /**
     * When true, a successful create finishes the whole activity instead of only closing this
     * screen; only the four-argument constructor sets it.
     */
    private boolean killApp = false;

    /**
     * Used to edit an existing contact. The given map is stored as the same object, so later
     * changes to it by the caller show up here.
     */
    public FragmentListEditContacts(ListEditableAdapter adapter, int title, Map<String, String> infos,
                                    ContactsHelper.EDIT_LIST_TYPE editType) {
        super(adapter, title);
        this.infos = infos;
        this.editType = editType;
    }

    /**
     * For a screen with no contact details: infos starts empty, so the title uses the new-contact
     * strings.
     */
    public FragmentListEditContacts(ListEditableAdapter adapter, int title, ContactsHelper.EDIT_LIST_TYPE editType) {
        super(adapter, title);
        infos = new HashMap<String, String>();
        this.editType = editType;
    }

    /**
     * Same as the three-argument form, plus the choice to finish the activity after a successful
     * create.
     */
    public FragmentListEditContacts(ListEditableAdapter adapter, int title, ContactsHelper.EDIT_LIST_TYPE editType, boolean killApp) {
        this(adapter, title, editType);
        this.killApp = killApp;
    }

    /**
     * Defaults to CREATE with empty details; no adapter or title is passed to the superclass from
     * here.
     */
    public FragmentListEditContacts() {
        infos = new HashMap<String, String>();
        editType = ContactsHelper.EDIT_LIST_TYPE.CREATE;
    }

    /**
     * Picks the keyboards for the row under the cursor. Numbers get only the localized dialer.
     * Name, email, address and birthday rows get lower letters, digits and upper letters, and
     * notes get the multiline letter variants. Any other row type, a null field or a missing
     * adapter gets FILTER plus NUMERIC. A fresh list is built on every call, so a caller may
     * change it without affecting later calls.
     */
    @Override
    public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
        Log.e("Contact", "keyBoardIndex=" + keyBoardIndex);
        if (mAdapter != null) {
            ContactsHelper.EditField field = ((ListEditableAdapter) mAdapter).getEditField(getIndexCursor());
            if (field != null) {
                switch (field.type) {
                    case NUMBER:
                        return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.DIALER_LOCALIZED));
                    case FIRST_NAME:
                    case LAST_NAME:
                    case EMAIL:
                    case ADDRESS:
                    case BIRTHDAY:
                        return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER, FragmentKeyboard.KeyboardType.NUMERIC, FragmentKeyboard.KeyboardType.LETTER_UPPER));
                    case NOTE:
                        return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER_MULTILINE, FragmentKeyboard.KeyboardType.NUMERIC, FragmentKeyboard.KeyboardType.LETTER_UPPER_MULTILINE));
                    default:
                        return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.FILTER, FragmentKeyboard.KeyboardType.NUMERIC));
                }
            }
        }
        return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.FILTER, FragmentKeyboard.KeyboardType.NUMERIC));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments nothing is pre-filled and the keyboards list stays empty.
        Bundle extras = getArguments();
        if (extras != null) {
            // Only the first NUMBER row gets "phone" and only the first EMAIL row gets "email".
            // Each value is set to null once used, so later rows of the same type keep their text.
            // With two NUMBER rows and phone "123", only the first becomes "123".
            String email = extras.getString("email");
            String phoneNumber = extras.getString("phone");
            ArrayList<ContactsHelper.EditField> fields = ((ListEditableAdapter) mAdapter).getFields();
            for (int i = 0; i < fields.size(); i++) {
                switch (fields.get(i).type) {
                    case NUMBER:
                        if (phoneNumber != null) {
                            fields.get(i).text = phoneNumber;
                            // Refreshes the list so the injected text shows without waiting for
                            // another change.
                            mAdapter.notifyDataSetChanged();
                            phoneNumber = null;
                        }
                        break;
                    case FIRST_NAME:
                        keyboards.add(FragmentKeyboard.KeyboardType.LETTER_LOWER);
                        break;
                    case LAST_NAME:
                        keyboards.add(FragmentKeyboard.KeyboardType.LETTER_LOWER);
                        break;
                    case EMAIL:
                        if (email != null) {
                            fields.get(i).text = email;
                            mAdapter.notifyDataSetChanged();
                            email = null;
                        }
                        break;
                    case ADDRESS:
                        keyboards.add(FragmentKeyboard.KeyboardType.LETTER_LOWER);
                        break;
                    case BIRTHDAY:
                        keyboards.add(FragmentKeyboard.KeyboardType.LETTER_LOWER);
                        break;
                    case NOTE:
                        keyboards.add(FragmentKeyboard.KeyboardType.LETTER_LOWER);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The super call must run first, because it supplies the view and listViewMenu used below.
        listViewMenu.setDividerHeight(5);

        // With a display name, the first two entries of the editable-fields array are each joined
        // to the name: "entry0: Ann" and "entry1, Ann,". Without one, the first two entries of the
        // new-contact title array are used as they are.
        setTitle(infos.containsKey(ContactsHelper._DISPLAY_NAME) ? parent.getResources().getStringArray(R.array.garleza_contacts_list_of_editable_fields)[0] + ": " + infos.get(ContactsHelper._DISPLAY_NAME) : parent.getResources().getStringArray(R.array.garleza_contacts_title_new_contact)[0],
                infos.containsKey(ContactsHelper._DISPLAY_NAME) ? parent.getResources().getStringArray(R.array.garleza_contacts_list_of_editable_fields)[1] + ", " + infos.get(ContactsHelper._DISPLAY_NAME) + "," : parent.getResources().getStringArray(R.array.garleza_contacts_title_new_contact)[1], false);

        // Every updated flag is cleared. If at least one was set, the cursor moves down exactly
        // one row and the list scrolls to it; two flagged rows still move it only one row.
        boolean changeRow = false;
        for (ContactsHelper.EditField f : ((ListEditableAdapter) mAdapter).getFields()) {
            if (f.updated) {
                f.updated = false;
                changeRow = true;
            }
        }
        if (changeRow) {
            setIndexCursor(getIndexCursor() + 1);
            listViewMenu.setSelection(this.getIndexCursor());
        }
        return view;
    }

    /**
     * The superclass sees the event first. Digit keys then open FragmentEditField on the cursor's
     * row, so the editor starts with that key as input. Rows of type SUBMIT or RINGTONE ignore
     * digit keys, and a null row does nothing. After that, every event also passes through the
     * YES/MENU switch at the end.
     */
    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        super.handleKeyEvent(event);

        // On a keyboard that needs no translation, ZERO to ELEVEN are handled and TWELVE is not.
        // The touched key sent is the event's own integer translation.
        if (!getCurrentKeyBoardType().needsToBeTranslated()) {
            switch (event) {
                case ZERO:
                case ONE:
                case TWO:
                case THREE:
                case FOUR:
                case FIVE:
                case SIX:
                case SEVEN:
                case EIGHT:
                case NINE:
                case TEN:
                case ELEVEN:
                    ContactsHelper.EditField editF = ((ListEditableAdapter) mAdapter).getEditField(getIndexCursor());
                    if (editF != null) {
                        if (editF.type != ContactsHelper.DATATYPE.SUBMIT && editF.type != ContactsHelper.DATATYPE.RINGTONE) {
                            FragmentScreen fragment = new FragmentEditField(editF);
                            Bundle bundle = new Bundle();
                            // The editor gets the row's current text, or "" when it is null, plus
                            // the touched key and the raw event.
                            bundle.putString("EXTRA_INITIAL_CONTENT", editF != null ? editF.text != null ? editF.text : "" : "");
                            bundle.putString("EXTRA_KEY_TOUCHED", "" + FragmentKeyboard.KeyboardEventEnum.getIntEventKeyBoardTranslation(event, parent));
                            bundle.putSerializable("EXTRA_INITIAL_KEYEVENT_CONTENT", event);
                            fragment.setArguments(bundle);
                            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragment, true);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // On a translating keyboard, TWELVE is handled as well.
            switch (event) {
                case ZERO:
                case ONE:
                case TWO:
                case THREE:
                case FOUR:
                case FIVE:
                case SIX:
                case SEVEN:
                case EIGHT:
                case NINE:
                case TEN:
                case ELEVEN:
                case TWELVE:
                    // The same SUBMIT/RINGTONE/null filter as above, written as three lookups of
                    // the cursor row.
                    if (((ListEditableAdapter) mAdapter).getEditField(getIndexCursor()) != null && ((ListEditableAdapter) mAdapter).getEditField(getIndexCursor()).type != ContactsHelper.DATATYPE.SUBMIT && ((ListEditableAdapter) mAdapter).getEditField(getIndexCursor()).type != ContactsHelper.DATATYPE.RINGTONE) {
                        // The translated index selects a row of keyboardTranslator.used, and that
                        // row's first entry is sent as the touched key. For example, index 3 sends
                        // used[3][0].
                        int position = FragmentKeyboard.KeyboardEventEnum.getIntEventKeyBoardTranslation(event, parent);
                        Bundle bundle = new Bundle();
                        try {
                            ContactsHelper.EditField editF = ((ListEditableAdapter) mAdapter).getEditField(getIndexCursor());
                            FragmentScreen fragment = new FragmentEditField(editF);
                            bundle.putString("EXTRA_INITIAL_CONTENT", editF != null ? editF.text != null ? editF.text : "" : "");
                            bundle.putString("EXTRA_KEY_TOUCHED", "" + keyboardTranslator.used[position][0]);
                            bundle.putSerializable("EXTRA_INITIAL_KEYEVENT_CONTENT", event);
                            fragment.setArguments(bundle);
                            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragment, true);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Runs for every event, after the digit handling above.
        switch (event) {
            case YES:
                // YES does the same as clicking the cursor row, including in blind mode, where
                // clicks do not act.
                launchAction(getIndexCursor());
                break;
            case MENU:
                ContactsHelper.EditField field = ((ListEditableAdapter) mAdapter).getEditField(getIndexCursor());
                if (field != null) {
                    FragmentScreen fs;
                    // Name rows get the global menu instead of a row menu. getContextualMenuScreen
                    // likewise returns null for these rows.
                    if (field.type == ContactsHelper.DATATYPE.FIRST_NAME || field.type == ContactsHelper.DATATYPE.LAST_NAME) {
                        fs = getGlobalMenuScreen();
                    } else {
                        fs = new FragmentListEditContactsMenuBox(R.array.garleza_contacts_menu_contextual_add_fields, R.layout.layout_list_item, R.array.garleza_contacts_title_new_field, getIndexCursor());
                    }
                    launchContextualMenuScreen(fs);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Positions at or past getRealCount give no vibration and no action. In blind mode a click
     * only vibrates, and YES performs the action instead.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        if (position < getRealCount()) {
            vibrate();
        }
        if (!parent.isBlindMode) {
            launchAction(position);
        }

    }

    /**
     * Does nothing for positions at or past getRealCount. A ringtone row opens the ringtone
     * chooser for slot 1. Any other non-submit row opens FragmentEditField with its current text,
     * but without a touched key. The submit row saves and closes only on success; a failed save
     * stays here, with the writer's prompt on screen.
     */
    public void launchAction(int position) {
        if (position < getRealCount()) {
            ContactsHelper.EditField editF = ((ListEditableAdapter) mAdapter).getEditField(position);
            if (editF.type != ContactsHelper.DATATYPE.SUBMIT) {
                if (editF.type == ContactsHelper.DATATYPE.RINGTONE) {
                    FragmentChooseRingtone fragment = FragmentChooseRingtone.createInstance(parent, 1, editF);
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragment, true);
                } else {
                    Bundle bundle = new Bundle();
                    FragmentScreen fragment = new FragmentEditField(editF);
                    bundle.putString("EXTRA_INITIAL_CONTENT", editF != null ? editF.text != null ? editF.text : "" : "");
                    fragment.setArguments(bundle);
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragment, true);
                }
            } else {
                switch (editType) {
                    case CREATE:
                        if (createContact()) {
                            // killApp decides whether a successful create closes the app or only
                            // this screen.
                            if (killApp) {
                                parent.finish();
                            } else {
                                parent.finishCurrentFragment();
                            }
                        }
                        break;
                    case EDIT:
                        // EDIT with no _ID in infos closes without writing anything.
                        if (infos != null && infos.containsKey(ContactsHelper._ID)) {
                            if (updateContact(infos.get(ContactsHelper._ID))) {
                                parent.finishCurrentFragment();
                            }
                        } else {
                            parent.finishCurrentFragment();
                        }
                        break;
                    default:
                        break;

                }

            }
        }
    }

    /**
     * Builds one batch for an existing contact and returns true only after applyBatch succeeds.
     * Rows with status NEW insert a Data row under the raw contact id, and rows with status UP
     * update their own Data row, selected by the field id. Name rows always update the contact's
     * StructuredName rows whatever their status, and the ringtone row always sets CUSTOM_RINGTONE
     * on the Contacts row. Any other status adds nothing for that row.
     */
    private boolean updateContact(String id) {
        boolean done = false;

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Looked up from the contact id. Inserts for NEW rows are skipped when this comes back as
        // an empty string.
        String raw_contact_id = Utilities.getRawContactId(parent.getContentResolver(), id);
        int rawContactInsertIndex = ops.size();
        ArrayList<ContactsHelper.EditField> fields = ((ListEditableAdapter) mAdapter).getFields();
        String firstName = "", familyName = "";
        for (int i = 0; i < fields.size(); i++) {
            switch (fields.get(i).type) {
                case NUMBER:
                    switch (fields.get(i).status) {
                        case NEW:
                            // A NEW number is inserted only when its text is not null or empty,
                            // and always as a mobile number.
                            if (fields.get(i).text != null && !fields.get(i).text.equals("") && !raw_contact_id.equals("")) {
                                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id)
                                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, fields.get(i).text)
                                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                        .build());
                            }
                            break;
                        // UP writes the row's text as it stands, with no emptiness check.
                        case UP:
                            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                    .withSelection(ContactsContract.Data._ID + "=?", new String[]{fields.get(i).id + ""})
                                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, fields.get(i).text)
                                    .build());
                            break;
                        default:
                            break;
                    }
                    break;
                case FIRST_NAME:
                    // Sets GIVEN_NAME and blanks MIDDLE_NAME on every StructuredName row of the
                    // contact, selected by contact id and mime type.
                    ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, "")
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, fields.get(i).text)
                            .build());
                    // A null text counts as empty in the name check below.
                    firstName = fields.get(i).text == null ? "" : fields.get(i).text;
                    break;
                case LAST_NAME:
                    // Three updates on the same selection blank PREFIX and SUFFIX, then set
                    // FAMILY_NAME. The batch applies them in this order.
                    ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, "")
                            .build());
                    ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, "")
                            .build());
                    ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, fields.get(i).text)
                            .build());
                    familyName = fields.get(i).text == null ? "" : fields.get(i).text;
                    break;
                case EMAIL:
                    switch (fields.get(i).status) {
                        case NEW:
                            // Email, address, birthday and note follow the same NEW/UP pattern as
                            // numbers; only the mime type and data column differ.
                            if (fields.get(i).text != null && !fields.get(i).text.equals("") && !raw_contact_id.equals("")) {
                                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id)
                                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, fields.get(i).text)
                                        .build());
                            }
                            break;
                        case UP:
                            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                    .withSelection(ContactsContract.Data._ID + "=?", new String[]{String.valueOf(fields.get(i).id)})
                                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, fields.get(i).text)
                                    .build());
                            break;
                        default:
                            break;
                    }

                    break;
                case ADDRESS:
                    switch (fields.get(i).status) {
                        case NEW:
                            if (fields.get(i).text != null && !fields.get(i).text.equals("") && !raw_contact_id.equals("")) {
                                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id)
                                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, fields.get(i).text)
                                        .build());
                            }
                            break;
                        case UP:
                            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                    .withSelection(ContactsContract.Data._ID + "=?", new String[]{String.valueOf(fields.get(i).id)})
                                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, fields.get(i).text)
                                    .build());
                            break;
                        default:
                            break;
                    }

                    break;
                case BIRTHDAY:
                    switch (fields.get(i).status) {
                        case NEW:
                            if (fields.get(i).text != null && !fields.get(i).text.equals("") && !raw_contact_id.equals("")) {
                                // The birthday text is stored unparsed as START_DATE of a birthday
                                // Event row.
                                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id)
                                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                                        .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                                        .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, fields.get(i).text)
                                        .build());
                            }
                            break;
                        case UP:
                            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                    .withSelection(ContactsContract.Data._ID + "=?", new String[]{String.valueOf(fields.get(i).id)})
                                    .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, fields.get(i).text)
                                    .build());
                            break;
                        default:
                            break;
                    }
                    break;
                case NOTE:
                    switch (fields.get(i).status) {
                        case NEW:
                            if (fields.get(i).text != null && !fields.get(i).text.equals("") && !raw_contact_id.equals("")) {
                                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id)
                                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                                        .withValue(ContactsContract.CommonDataKinds.Note.NOTE, fields.get(i).text)
                                        .build());
                            }
                            break;
                        case UP:
                            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                    .withSelection(ContactsContract.Data._ID + "=?", new String[]{String.valueOf(fields.get(i).id)})
                                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, fields.get(i).text)
                                    .build());
                            break;
                        default:
                            break;
                    }
                    break;
                case RINGTONE:
                    // The ringtone lives on the Contacts table, selected by contact id, not on a
                    // Data row. It is written even when the text is null.
                    ops.add(ContentProviderOperation.newUpdate(ContactsContract.Contacts.CONTENT_URI)
                            .withSelection(ContactsContract.Contacts._ID + "=?", new String[]{id})
                            .withValue(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, fields.get(i).text)
                            .build());
                    break;
                case SUBMIT:
                    break;
                default:
                    break;

            }
        }

        try {
            // The name check runs after the batch is built. If both names are empty, nothing is
            // applied and done stays false. A missing name row also leaves its name as "". With
            // first "" and last "Doe" the batch is applied; with both "" it is not.
            if (firstName.equals("") && familyName.equals("")) {
                // Run by the yes/no prompt; moves the cursor back to the first row so the user can
                // fill in a name.
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        setIndexCursor(0);
                        listViewMenu.setSelection(getIndexCursor());
                    }
                };
                launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(parent.getResources().getStringArray(R.array.garleza_contacts_contact_fields_not_filled)[0], parent.getResources().getStringArray(R.array.garleza_contacts_contact_fields_not_filled)[1], run));
            } else {
                // All operations go to the provider in one call. The results are only logged.
                ContentProviderResult result[] = parent.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                Log.e("CONTACT", "---------------------------------------------------------------------------------------");
                for (int i = 0; i < result.length; i++) {
                    Log.e("CONTACT", result[i].toString());
                }
                done = true;
            }
        } catch (Exception e) {
            Log.e("Contact", "", e);
            launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(parent.getResources().getStringArray(R.array.garleza_contacts_contact_problem_during_update)[0], parent.getResources().getStringArray(R.array.garleza_contacts_contact_problem_during_update)[1]));
        }
        return done;
    }

    /**
     * Returns true only when the batch is applied. Null or empty texts are skipped, and name texts
     * are used only for the display name.
     */
    private boolean createContact() {
        boolean done = false;
        // The first account of type "com.google" owns the new raw contact. With no such account,
        // the account type and name are both null.
        Account[] accounts = AccountManager.get(parent).getAccountsByType("com.google");
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // This is 0, because ops is still empty here. Every Data insert refers back to the result
        // at this index, so the raw-contact insert must stay first in ops.
        int rawContactInsertIndex = ops.size();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accounts.length > 0 ? accounts[0].type : null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accounts.length > 0 ? accounts[0].name : null)
                .build());
        ArrayList<ContactsHelper.EditField> fields = ((ListEditableAdapter) mAdapter).getFields();
        String firstName = "", familyName = "";
        ContactsHelper.EditField ringtoneField = null;
        for (int i = 0; i < fields.size(); i++) {
            switch (fields.get(i).type) {
                case NUMBER:
                    if (fields.get(i).text != null && !fields.get(i).text.equals("")) {
                        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, fields.get(i).text)
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                .build());
                    }
                    break;
                case FIRST_NAME:
                    // An untouched name row holds null: it counts as empty.
                    firstName = fields.get(i).text == null ? "" : fields.get(i).text;
                    break;
                case LAST_NAME:
                    familyName = fields.get(i).text == null ? "" : fields.get(i).text;
                    break;
                case EMAIL:
                    if (fields.get(i).text != null && !fields.get(i).text.equals("")) {
                        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Email.DATA, fields.get(i).text)
                                .build());
                    }

                    break;
                case ADDRESS:
                    if (fields.get(i).text != null && !fields.get(i).text.equals("")) {
                        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, fields.get(i).text)
                                .build());
                    }
                    break;
                case BIRTHDAY:
                    if (fields.get(i).text != null && !fields.get(i).text.equals("")) {
                        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                                .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, fields.get(i).text)
                                .build());
                    }
                    break;
                case NOTE:
                    if (fields.get(i).text != null && !fields.get(i).text.equals("")) {
                        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Note.NOTE, fields.get(i).text)
                                .build());
                    }
                    break;
                case RINGTONE:
                    // Kept aside because the ringtone goes on the Contacts row, whose id is only
                    // looked up after the batch runs. If several rows have this type, the last one
                    // wins.
                    ringtoneField = fields.get(i);
                    break;
                case SUBMIT:
                    break;
                default:
                    break;
            }
        }

        // The StructuredName row is always appended last, with only DISPLAY_NAME set. "Ann" and
        // "Lee" give "Ann Lee", only "Lee" gives " Lee" with a leading space, and only "Ann" gives
        // "Ann".
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, (!firstName.equals("") ? firstName : "") + (!familyName.equals("") ? " " + familyName : ""))
                .build());
        try {
            // As in updateContact: when both names are empty, the prompt is shown and nothing is
            // written.
            if (firstName.equals("") && familyName.equals("")) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        setIndexCursor(0);
                        listViewMenu.setSelection(getIndexCursor());
                    }
                };
                launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(parent.getResources().getStringArray(R.array.garleza_contacts_contact_fields_not_filled)[0], parent.getResources().getStringArray(R.array.garleza_contacts_contact_fields_not_filled)[1], run));
            } else {
                for (int i = 0; i < ops.size(); i++) {
                }
                // result[0] answers the raw-contact insert, and the last segment of its uri is the
                // new raw contact id.
                ContentProviderResult result[] = parent.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                // The ringtone is written only when its row has non-empty text.
                if (ringtoneField != null && ringtoneField.text != null && !ringtoneField.text.equals("")) {
                    if (result.length > 0) {
                        Log.e("Contact", "uri=" + result[0].uri.toString());
                        Log.e("Contact", "rawId=" + result[0].uri.getLastPathSegment() + " contact_id=" + Utilities.getContactId(parent.getContentResolver(), result[0].uri.getLastPathSegment()));
                        ContentValues values = new ContentValues();
                        values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, ringtoneField.text);
                        // Writes CUSTOM_RINGTONE on the contact whose id Utilities looks up from
                        // the new raw id. The id is built into the selection string, and the write
                        // runs outside the batch. An exception here, after the contact already
                        // exists, still shows the creation-problem prompt and returns false.
                        parent.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "=" + Utilities.getContactId(parent.getContentResolver(), result[0].uri.getLastPathSegment()), null);
                    }
                }
                done = true;
            }
        } catch (Exception e) {
            Log.e("Contact", "", e);
            launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(parent.getResources().getStringArray(R.array.garleza_contacts_contact_problem_during_creation)[0], parent.getResources().getStringArray(R.array.garleza_contacts_contact_problem_during_creation)[1]));
        }
        return done;
    }

    @Override
    protected boolean defineActionWhenButtonNOPressed() {
        return true;
    }

    @Override
    public FragmentScreen getGlobalMenuScreen() {
        return new FragmentListEditContactsMenuBox(R.array.garleza_contacts_menu_contextual_add_fields_global, R.layout.layout_list_item, R.array.garleza_contacts_title_new_field, -1);
    }

    @Override
    public FragmentScreen getContextualMenuScreen(int position) {
        ContactsHelper.EditField field = ((ListEditableAdapter) mAdapter).getFields().get(position);
        FragmentScreenListContextual fs = null;
        if (field.type != ContactsHelper.DATATYPE.FIRST_NAME && field.type != ContactsHelper.DATATYPE.LAST_NAME) {
            fs = new FragmentListEditContactsMenuBox(R.array.garleza_contacts_menu_contextual_add_fields_contextual, R.layout.layout_list_item, R.array.garleza_contacts_title_new_field, position);
        }
        return fs;
    }

    /**
     * Acts only on positions from 0 up to, but not including, getRealCount. The provider change is
     * attempted first, then the row is removed from the adapter. A failed batch is only logged,
     * and the row disappears from the list anyway.
     */
    public void deleteElement(int position) {
        if (position >= 0 && position < getRealCount()) {
            ContactsHelper.EditField field = ((ListEditableAdapter) mAdapter).getFields().get(position);
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            if (field.type == ContactsHelper.DATATYPE.RINGTONE) {
                // A ringtone row clears CUSTOM_RINGTONE on the contact. Without an _ID in infos
                // the batch stays empty and only the list row goes.
                String id = infos.get(ContactsHelper._ID);
                if (id != null) {
                    ops.add(ContentProviderOperation.newUpdate(ContactsContract.Contacts.CONTENT_URI)
                            .withSelection(ContactsContract.Contacts._ID + "=?", new String[]{id})
                            .withValue(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, null)
                            .build());
                }
            } else {
                // Other rows delete the Data row whose _id equals the field id.
                ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI).withSelection("_id=?", new String[]{"" + field.id}).build());
            }
            try {
                parent.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
                Log.e("" + this, "e=" + e);
            }

            ((ListEditableAdapter) mAdapter).removeEditField(position);
        }
    }

    /**
     * Inserts an empty NEW row of the given type at the index of the last existing row of that
     * type, so the new row lands just before it. With no row of that type, it goes before the
     * list's last row. For example, with [FIRST, LAST, NUMBER, NUMBER, SUBMIT], adding NUMBER
     * inserts at 3, and adding EMAIL inserts at 4. The cursor is set to that index, which then
     * holds the new row.
     */
    public ContactsHelper.EditField addNewField(ContactsHelper.DATATYPE type) {
        ArrayList<ContactsHelper.EditField> fields = ((ListEditableAdapter) mAdapter).getFields();
        int num = -1;
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).type == type) {
                num = i;
            }
        }
        if (num == -1) {
            num = fields.size() - 1;
        }
        setIndexCursor(Math.min(num, fields.size() - 1));
        // Only one ringtone row may exist. If one is there, nothing is added and the last ringtone
        // row is returned.
        if (type == ContactsHelper.DATATYPE.RINGTONE) {
            boolean exist = false;
            for (ContactsHelper.EditField editField : fields) {
                if (editField.type == ContactsHelper.DATATYPE.RINGTONE) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                return fields.get(num);
            }
        }

        fields.add(num, new ContactsHelper.EditField(type, null, ContactsHelper.UPDATE_STATUS.NEW));
        return fields.get(num);
    }
}

/*
 * Builds the recipient list for a group message one entry at a time. Each menu action starts a
 * contact, voice or group picker, or a number entry screen, and onActivityResult appends what
 * comes back to the recipients list shared with the FragmentChooseRecipient that opened this
 * screen. filterAdapterList hides the write-message entry until at least one recipient exists, and
 * the title shows the next recipient's position. Choosing write-message opens
 * FragmentSmsComposeEdit in MESSAGE_MULTI mode with the collected list, the forwarded text and any
 * message URI or file path.
 */
package com.garleza.sms.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.sms.R;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentChooseMultiRecipient extends FragmentChooseRecipient {

    private ArrayList<String> recipients;
    private Uri messageUri = null;
    private String filepath = null;

    /**
     * The parent's messageUri and filepath are private and stay null through the superclass
     * constructor used here, so this class keeps its own copies and passes them to the compose
     * screens. The recipients field holds the same list object the caller passed in.
     */
    public FragmentChooseMultiRecipient(int menu_array, int title_id, String fwdMessage, ArrayList<String> recipients, Uri messageUri, String filepath) {
        super(menu_array, title_id, recipients);
        this.recipients = recipients;
        super.fwdMessage = fwdMessage;
        this.messageUri = messageUri;
        this.filepath = filepath;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Re-filters each time the view is rebuilt, such as when the screen comes back after a
        // recipient was added.
        filterAdapterList();

        // With two recipients already chosen the suffix is "3", the number the next added
        // recipient would take; with a null list the suffix stays empty.
        String s = "";
        if (recipients != null) {
            s = "";
            s += (recipients.size() + 1);
        }

        // Elements 0 and 1 of the title array are the two title variants, and each gets the same
        // count suffix.
        setTitle(parent.getResources().getStringArray(R.array.garleza_sms_sms_composer_choose_recipient_multi_title)[0] + " " + s,
                parent.getResources().getStringArray(R.array.garleza_sms_sms_composer_choose_recipient_multi_title)[1] + " " + s, false);

        return v;
    }

    @Override
    public void filterAdapterList() {

        // Compares the adapter's current entries with the full menu array. For example, with a
        // four-entry menu and an empty recipient list the adapter keeps three entries; after one
        // recipient is added the write-message entry is appended back and the list has four again.
        int menu_size = parent.getResources().getStringArray(menuId).length;
        ArrayList<Integer> newList = new ArrayList<Integer>();
        int blacklist_id = R.array.garleza_sms_sms_composer_multi_section_write_message;

        if (mAdapter != null) {
            if (getAdapter().listElements.length > 0) {
                for (int i = 0; i < getAdapter().listElements.length; i++) {
                    newList.add(getAdapter().listElements[i]);
                }

                // Filter elements here
                if (newList.size() != 0) {
                    if (recipients != null && recipients.size() == 0 && (newList.size() == menu_size)) { // No recipient yet: hide the write-message entry
                        newList.remove(Integer.valueOf(blacklist_id));
                    } else if (newList.size() != menu_size && recipients != null && recipients.size() > 0) { // Recipients chosen: show the write-message entry
                        // The entry is appended at the end, whatever its place in the menu array.
                        newList.add(Integer.valueOf(blacklist_id));
                    }

                    // Write the filtered list back to the adapter
                    int[] newListArray = new int[newList.size()];
                    for (int i = 0; i < newList.size(); i++) {
                        newListArray[i] = newList.get(i);
                    }

                    // The adapter's array is replaced, and notifyDataSetChanged makes the list
                    // redraw with it.
                    getAdapter().listElements = newListArray;
                    getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Hands the accumulated list to the number entry screen in ADDRESS_MULTI mode with empty text;
     * unlike the single-recipient version, the list is not cleared first.
     */
    public void launchRecipientTypeComposeNumber() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                FragmentSmsComposeEdit.createInstance(recipients, "", FragmentSmsComposeEdit.CONTENT_TYPE.ADDRESS_MULTI, messageUri, filepath), true);
    }

    public void launchRecipientTypeSelectContact() {
        Intent intentPickContact = new Intent("com.garleza.action.PICK_CONTACT");
        intentPickContact.putExtra("GARLEZA_ACTION_FROM", "sms");
        // Request codes 0, 1 and 2 used by these launchers select the branch in onActivityResult.
        startActivityForResult(intentPickContact, 0);
    }

    public void launchRecipientTypeVoiceInput() {
        startActivityForResult(new Intent("com.garleza.action.PICK_VOICELINK"), 1);
    }

    public void launchGroupChoice() {
        Intent i = new Intent("com.garleza.action.PICK_GROUP");
        startActivityForResult(i, 2);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Replaces the parent's handler without calling it, so a returned number is added to the
        // list instead of opening a single-recipient compose screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Case 0 has no break, so a contact result is read like a voice result, from the
                // data1 extra.
                case 0: {
                    // The contact action returned
                }
                case 1: {
                    // Voice number returned
                    String phoneNumber = data.getStringExtra("data1");
                    recipients.add(phoneNumber);
                    break;
                }
                case 2: {
                    String extra = data.getStringExtra("com.garleza.extra.MULTI_RECIPIENTS");
                    // A group result is a semicolon-separated string: "a;b" adds two entries, and
                    // an empty string adds one empty entry.
                    String[] contacts = extra.split(";");
                    recipients.addAll(Arrays.asList(contacts));
                }
                break;
            }
        }

        // When this picker was opened from FragmentScreenMultiReceiversSubmit, it closes itself
        // after any result and returns to that screen.
        Fragment fs = getTargetFragment();
        if (fs instanceof FragmentScreenMultiReceiversSubmit) {
            parent.finishCurrentFragment();
        }
    }



    public void sms_composer_multi_section_write_message() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                FragmentSmsComposeEdit.createInstance(recipients, super.fwdMessage, FragmentSmsComposeEdit.CONTENT_TYPE.MESSAGE_MULTI, messageUri, filepath), true);
    }
}

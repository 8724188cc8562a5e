/*
 * Entry menu for sending or forwarding a text. Each menu action clears the recipient list, then
 * either opens the number entry screen or starts a contact or voice picker; the picker's result
 * opens FragmentSmsComposeEdit for one recipient. The multi-section action instead passes the same
 * list object to FragmentChooseMultiRecipient, which fills it. fwdMessage, messageUri and filepath
 * are carried unchanged into every compose screen.
 */
package com.garleza.sms.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.sms.R;

import java.util.ArrayList;

public class FragmentChooseRecipient extends FragmentScreenListMenu {
    /**
     * Protected so FragmentChooseMultiRecipient can set it after calling the constructor that does
     * not take it.
     */
    protected String fwdMessage = "";
    private ArrayList<String> recipients;

    private Uri messageUri = null;
    private String filepath = null;

    /**
     * Used by the multi-recipient subclass: title_id is not passed on, the superclass gets -1
     * instead, and messageUri and filepath stay null.
     */
    public FragmentChooseRecipient(int menu_array, int title_id, ArrayList<String> recipients) {
        super(menu_array, R.layout.layout_list_item, -1);
        this.recipients = recipients;
    }

    public FragmentChooseRecipient(String fwdMessage) {
        super(R.array.garleza_sms_sms_composer_choose_recipient_type_menu_main, R.layout.layout_list_item,
                R.array.garleza_sms_sms_composer_choose_recipient_type_title);
        this.fwdMessage = fwdMessage;
        recipients = new ArrayList<String>();
    } public FragmentChooseRecipient(String fwdMessage, Uri messageUri) {
        super(R.array.garleza_sms_sms_composer_choose_recipient_type_menu_main, R.layout.layout_list_item,
                R.array.garleza_sms_sms_composer_choose_recipient_type_title);
        this.fwdMessage = fwdMessage;
        recipients = new ArrayList<String>();
        this.messageUri = messageUri;
    } public FragmentChooseRecipient(String fwdMessage, String filepath) {
        super(R.array.garleza_sms_sms_composer_choose_recipient_type_menu_main, R.layout.layout_list_item,
                R.array.garleza_sms_sms_composer_choose_recipient_type_title);
        this.fwdMessage = fwdMessage;
        recipients = new ArrayList<String>();
        this.messageUri = null;
        this.filepath = filepath;
    }

    /**
     * Delegates to the text constructor with an empty forwarded message.
     */
    public FragmentChooseRecipient() {
        this("");
    }


    public void launchRecipientTypeComposeNumber() {
        // Clearing drops entries left from an earlier pick, so the compose screen starts from an
        // empty list.
        recipients.clear();

        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                FragmentSmsComposeEdit.createInstance(recipients, fwdMessage, FragmentSmsComposeEdit.CONTENT_TYPE.ADDRESS, messageUri, filepath), true);
    }

    public void launchRecipientTypeSelectContact() {
        recipients.clear();
        Intent intentPickContact = new Intent("com.garleza.action.PICK_CONTACT");
        intentPickContact.putExtra("GARLEZA_ACTION_FROM", "sms");
        startActivityForResult(intentPickContact, 0);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("SMS", "FragmentChooseRecipient: onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Case 0 falls through into case 1, so both the contact and the voice pickers must
                // return the number in the data1 extra.
                case 0: {
                    // The contact action returned
                }
                case 1: {
                    // Voice number returned
                    String phoneNumber = data.getStringExtra("data1");
                    launchComposeMessageScreen(phoneNumber);
                    break;
                }
            }
        }
    }

    public void launchRecipientTypeVoiceInput() {
        recipients.clear();
        startActivityForResult(new Intent("com.garleza.action.PICK_VOICELINK"), 1);
    }

    /**
     * Adds to the current list, which the launchers cleared, so it normally holds just this number
     * when the MESSAGE screen opens.
     */
    protected void launchComposeMessageScreen(String phoneNumber) {
        recipients.add(phoneNumber);

        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                FragmentSmsComposeEdit.createInstance(recipients, fwdMessage, FragmentSmsComposeEdit.CONTENT_TYPE.MESSAGE, messageUri, filepath), true);
    }

    /**
     * The subclass receives the same list object, so recipients it adds are also in this
     * fragment's list until a launcher clears it.
     */
    public void sms_composer_multi_section() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                new FragmentChooseMultiRecipient(R.array.garleza_sms_sms_composer_choose_recipient_type_menu_multi, -1, fwdMessage, recipients, messageUri, filepath), true);
    }
}

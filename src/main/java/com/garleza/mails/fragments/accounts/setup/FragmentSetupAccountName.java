/*
 * Final setup step, naming the account. getInstance builds a form with name, description and
 * submit rows. goToNextStep copies the two values onto the account, saves it and records
 * analytics. It then picks the next screen from the activity's launching intent: a compose screen
 * when the app was started to send mail, otherwise the account's mail list.
 */
package com.garleza.mails.fragments.accounts.setup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fsck.k9.Account;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.mails.R;
import com.garleza.mails.fragments.ModelMail;
import com.garleza.mails.fragments.accounts.AccountManager;
import com.garleza.mails.fragments.compose.fragments.FragmentComposeMessage;
import com.garleza.mails.fragments.list.mails.FragmentListMail;
import com.garleza.tracking.AnalyticsWrapper;

import java.util.Arrays;
import java.util.LinkedList;

@SuppressLint("ValidFragment")
public class FragmentSetupAccountName extends FragmentAbstractSetupAccount {

    @Deprecated
    public FragmentSetupAccountName() {
        super();
    }

    public FragmentSetupAccountName(AdapterSetupAccount aAdapter, int defaultEditTextTitle, Account aAccount, AccountData aAccountData) {
        super(aAdapter, defaultEditTextTitle, aAccount, aAccountData);
    }

    protected static FragmentSetupAccountName getInstance(Context aContext, Account aAccountToEdit, AccountData aDefaultData) {
        final int layoutId = R.array.garleza_mails_setup_name_title;
        if (aDefaultData == null) {
            aDefaultData = AccountData.createFromAccount(aContext, aAccountToEdit);
        }
        // Three rows pair by position with the three keyboard types in getKeyBoardTypeList, SUBMIT
        // getting MENU.
        AccountData.TARGET_FIELD[] columns = new AccountData.TARGET_FIELD[]{AccountData.TARGET_FIELD.NAME, AccountData.TARGET_FIELD.DESCRIPTION, AccountData.TARGET_FIELD.SUBMIT};
        AdapterSetupAccount newAdapter = new AdapterSetupAccount(aContext, aDefaultData, columns);
        return new FragmentSetupAccountName(newAdapter, layoutId, aAccountToEdit, aDefaultData);
    }

    @Override
    public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
        return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER, FragmentKeyboard.KeyboardType.LETTER_LOWER, FragmentKeyboard.KeyboardType.MENU));
    }

    @Override
    public void goToNextStep() {
        accountToEdit.setName(accountData.getRawData(AccountData.TARGET_FIELD.NAME));
        accountToEdit.setDescription(accountData.getRawData(AccountData.TARGET_FIELD.DESCRIPTION));
        AccountManager manager = new AccountManager(parent);
        manager.save(accountToEdit);
        AnalyticsWrapper.trackEvent(parent, "Setup Completed");
        // The account count is made a string by concatenating it with "", after the save above.
        AnalyticsWrapper.trackProperty(parent, AnalyticsWrapper.Property.MailAccounts, manager.countAccount() + "");

        // The compose branch needs a non-null intent and action, and then either ACTION_SENDTO,
        // one of the two app-specific send actions, or intent data with the mailto scheme. A
        // missing intent or action falls through to the mail list even for mailto data.
        if (parent.getIntent() != null && parent.getIntent().getAction() != null && (parent.getIntent().getAction().equals(Intent.ACTION_SENDTO) || parent.getIntent().getAction().equals("com.garleza.action.SEND_MAIL") ||
                parent.getIntent().getAction().equals("com.garleza.action.LAUNCH_MAIL_ON_FILE_ATTACHMENT") || (parent.getIntent().getData() != null && "mailto".equals(parent.getIntent().getData().getScheme())))) {
            String to = "";
            String subject = "";
            Bundle bundleExtra = parent.getIntent().getExtras();
            if (bundleExtra != null && bundleExtra.containsKey(Intent.EXTRA_EMAIL)) {
                String[] emails = bundleExtra.getStringArray(Intent.EXTRA_EMAIL);
                // getString can return null here, which is why to is checked for null before use
                // below.
                to = emails != null ? TextUtils.join(",", emails) : bundleExtra.getString(Intent.EXTRA_EMAIL);
            } else if (parent.getIntent().getData() != null && "mailto".equals(parent.getIntent().getData().getScheme())) {
                to = parent.getIntent().getData().getSchemeSpecificPart().split("\\?")[0];
            }

            if (bundleExtra != null && bundleExtra.containsKey(Intent.EXTRA_SUBJECT)) {
                subject = bundleExtra.getString(Intent.EXTRA_SUBJECT);
            }

            // When the image file path extra is present, the whole extras bundle goes to the
            // compose screen instead of the parsed to and subject.
            if (bundleExtra != null && bundleExtra.containsKey("com.garleza.extra.IMAGE_FILEPATH")) {
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentComposeMessage.getInstance(parent, new ModelMail(accountToEdit), bundleExtra), false);
            } else {
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentComposeMessage.getInstance(parent, new ModelMail(accountToEdit), to != null ? to : "", subject), false);
            }
        } else {
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentListMail.getInstance(parent, accountToEdit), false);
        }
    }

}

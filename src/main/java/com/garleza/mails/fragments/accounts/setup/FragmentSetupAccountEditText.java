/*
 * Edits one field of an AccountData object in a full-width text screen, where the constructor
 * records the title, the data object and which field to edit. onCreateView fills the text box with
 * that field's current value. The YES key writes the edited text back into the same AccountData
 * instance and closes the screen, so whoever holds that object sees the new value. The keyboard
 * and auto-capitalization are chosen from the target field.
 */
package com.garleza.mails.fragments.accounts.setup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.mails.R;

import java.util.Arrays;
import java.util.LinkedList;

@SuppressLint("ValidFragment")
public class FragmentSetupAccountEditText extends FragmentScreenScrollEditText {

    private String dynamicTitle = "";
    private AccountData accountData = null;
    private AccountData.TARGET_FIELD targetField = AccountData.TARGET_FIELD.NOTHING;

    @Deprecated
    public FragmentSetupAccountEditText() {
    }

    public FragmentSetupAccountEditText(String aTitle, AccountData aData, AccountData.TARGET_FIELD aField) {
        // The base title resource is an empty array; the visible title is dynamicTitle, applied in
        // onCreateView.
        super(R.array.empty_title);
        this.dynamicTitle = aTitle;
        this.accountData = aData;
        this.targetField = aField;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Change layout width
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        // container is used without a null check, so this fragment has to be placed inside a
        // parent view group.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(layoutParams);

        setTitle(dynamicTitle, false);
        FragmentKeyboard.KeyboardEventEnum keyboardEventEnum = getExtraKeyEvent();
        // getDataForEdit supplies the text shown for editing, passed together with the extra key
        // event from getExtraKeyEvent.
        setTextContent(accountData.getDataForEdit(targetField), keyboardEventEnum);

        return v;
    }

    @Override
    public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
        // Ports get a numeric-only keyboard; every other field falls back to the base class's
        // keyboard list.
        if (targetField == AccountData.TARGET_FIELD.IN_PORT || targetField == AccountData.TARGET_FIELD.OUT_PORT) {
            return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.NUMERIC));
        } else {
            return super.getKeyBoardTypeList();
        }
    }

    @Override
    public boolean isAutoUpperEnabled() {
        // Auto-capitalization is on only for the description and name fields.
        return targetField == AccountData.TARGET_FIELD.DESCRIPTION || targetField == AccountData.TARGET_FIELD.NAME;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
        // The base handler runs first; then YES commits the text to accountData for targetField
        // and closes the screen, while other events change nothing here.
        super.handleKeyEvent(keyboardEventEnum);
        switch (keyboardEventEnum) {
            case YES:
                String newValue = getEditTextContent();
                accountData.setValue(targetField, newValue);
                parent.finishCurrentFragment();
                break;
            default:
                break;
        }
    }
}

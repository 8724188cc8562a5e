/*
 * Edits one date or time field, described by the arguments that FragmentScreenListDateTime passes
 * in. On creation it reads the DateItemDescription, sets the starting text and replays the key
 * that opened it. On YES it parses the text and calls the matching adapter setter with
 * FIRE_ERROR_TO_LISTENER; if the setter returns true the screen closes, otherwise the text is
 * cleared for another try.
 */
package com.garleza.display.datetime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.R;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.utilities.UtilityBox;

import java.util.Arrays;
import java.util.LinkedList;

public class GarlezaDateSettingsEditItemFragment extends FragmentScreenScrollEditText {
    /**
     * Set in onCreateView before any key is replayed; handleKeyEvent reads it to pick the setter.
     */
    private GarlezaDateSettingsMainFragmentAdapter.DateItemDescription dateItemDescription;


    public GarlezaDateSettingsEditItemFragment() {
        super(R.array.dateItemSettingsTitle);
    }

    @Override
    public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
        return new LinkedList<>(Arrays.asList(FragmentKeyboard.KeyboardType.DIALER));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is built before the replayed key below, because handleKeyEvent needs the item.
        dateItemDescription = new GarlezaDateSettingsMainFragmentAdapter.DateItemDescription(getArguments());

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Starting text is the initial content; replaying the touched key then types (and speaks)
        // its digit, e.g. "" then "7" gives "7".
        setTextContent(getExtraContent());

        // Replay the key event that opened this screen, if any
        FragmentKeyboard.KeyboardEventEnum lKeyboardEventEnum = getExtraKeyEvent();

        if (lKeyboardEventEnum != null) {

            // The replayed digit goes to the base class and is typed; it is not YES, so nothing is
            // saved yet.
            handleKeyEvent(lKeyboardEventEnum);
        }

        return view;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum pKeyboardEventEnum) {

        // SHARP and STAR are ignored entirely, as on the list screen.
        if ((pKeyboardEventEnum == FragmentKeyboard.KeyboardEventEnum.SHARP) || (pKeyboardEventEnum == FragmentKeyboard.KeyboardEventEnum.STAR)) {
            return;
        }

        // The base class runs first, so the text read below already includes the key just pressed.
        super.handleKeyEvent(pKeyboardEventEnum);


        // The target must be the FragmentScreenListDateTime that launched this screen; any other
        // target makes the cast fail.
        FragmentScreenListDateTime fragmentScreenListDateTime = (FragmentScreenListDateTime) getTargetFragment();
        GarlezaDateSettingsMainFragmentAdapter adapter = (GarlezaDateSettingsMainFragmentAdapter)fragmentScreenListDateTime.getAdapter();
        GarlezaDateSettingsMainFragmentAdapter.DateItem ldateItem =  dateItemDescription.getDateItem();

        String lstrValue = getEditTextContent();
        // -1 is passed as the fallback when the text does not convert to an integer, e.g. empty
        // text.
        int lIntValue = UtilityBox.convertToInteger(lstrValue, -1);

        switch (pKeyboardEventEnum) {

            case YES:
                // It stays true if the item matches no case, and the screen then closes without
                // setting anything.
                boolean ldateSet = true;

                switch (ldateItem)
                {
                    case YEAR:
                        ldateSet =  adapter.setYear(lIntValue, GarlezaDateSettingsMainFragmentAdapter.ActionOnError.FIRE_ERROR_TO_LISTENER);
                        break;
                    case MONTH:
                        ldateSet =  adapter.setMonth(lIntValue, GarlezaDateSettingsMainFragmentAdapter.ActionOnError.FIRE_ERROR_TO_LISTENER);
                        break;
                    case DAY:
                        ldateSet =    adapter.setDay(lIntValue, GarlezaDateSettingsMainFragmentAdapter.ActionOnError.FIRE_ERROR_TO_LISTENER);
                        break;
                    case HOUR:
                        ldateSet =    adapter.setHour(lIntValue, GarlezaDateSettingsMainFragmentAdapter.ActionOnError.FIRE_ERROR_TO_LISTENER);
                        break;
                    case MINUTE:
                        ldateSet =    adapter.setMinute(lIntValue, GarlezaDateSettingsMainFragmentAdapter.ActionOnError.FIRE_ERROR_TO_LISTENER);
                        break;
                    case SECOND:
                        ldateSet =    adapter.setSecond(lIntValue, GarlezaDateSettingsMainFragmentAdapter.ActionOnError.FIRE_ERROR_TO_LISTENER);
                        break;

                }

                // On false the text is cleared so the user can retype.
                if (ldateSet) {
                    parent.finishCurrentFragment();
                } else {
                    setTextContent("");
                }


                break;
            default:
                break;
        }

    }

}

/*
 * Shows a dial-pad list of date and time settings whose rows come from a
 * GarlezaDateSettingsMainFragmentAdapter. Touching a row, pressing a digit or pressing YES
 * resolves the row to a DateItemDescription. The validation row closes the screen; any other row
 * opens GarlezaDateSettingsEditItemFragment with the row's bundle, and this list as its target so
 * the editor can reach the adapter. wrongSetValue builds a localized title and caption stating the
 * allowed range for a rejected value and shows them in a yes/no contextual screen.
 */
package com.garleza.display.datetime;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.R;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenListYesNo;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;

public class FragmentScreenListDateTime extends FragmentScreenListDynamic implements GarlezaDateSettingsMainFragmentListener {


    public FragmentScreenListDateTime(GarlezaDateSettingsMainFragmentAdapter pdateHoursAdapter) {
        super(pdateHoursAdapter, R.array.dateMainSettingsTitle);
    }

    /**
     * Android re-creates fragments through a public no-argument constructor; this one passes no
     * adapter or title array to the base class.
     */
    @SuppressWarnings("UnusedDeclaration")
    public FragmentScreenListDateTime() {

    }

    @Override
    public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
        // Only the dialer keyboard is offered on this screen.
        return new LinkedList<>(Arrays.asList(FragmentKeyboard.KeyboardType.DIALER));
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Clicks at or beyond getRealCount() are ignored, and so is every click while the parent
        // is in blind mode.
        if (position < getRealCount() && !this.parent.isBlindMode) {
            // The bundle starts empty here because a touch carries no key; the row description
            // fills it in launchEditDateItem.
            Bundle lBundle = new Bundle();
            launchEditDateItem(position, lBundle);
        }
    }

    /**
     * Called by launchEditDateItem just before the screen finishes on the validation row; its body
     * is empty.
     */
    public void validateAction() {


    }


    /**
     * Maps a row position to its description and acts on it; a null description does nothing. The
     * bundle may already hold key extras from handleKeyEvent, and it becomes the editor's
     * arguments.
     */
    private void launchEditDateItem(int pposition, Bundle pBundle) {
        GarlezaDateSettingsMainFragmentAdapter.DateItemDescription lDateItemDescription = ((GarlezaDateSettingsMainFragmentAdapter) mAdapter).getDateItemDescription(pposition);

        if (lDateItemDescription != null) {

            // The validation row is matched by identity with the adapter's shared constant, so
            // only that exact instance closes the screen.
            if (lDateItemDescription == GarlezaDateSettingsMainFragmentAdapter.DATE_ITEM_VALIDATION) {
                validateAction();
                parent.finishCurrentFragment();
            } else {
                // The row's own fields are added beside any extras the caller already put in the
                // bundle.
                lDateItemDescription.fillBundle(pBundle);

                GarlezaDateSettingsEditItemFragment lGarlezaDateSettingsEditItemFragment = new GarlezaDateSettingsEditItemFragment();
                lGarlezaDateSettingsEditItemFragment.setArguments(pBundle);
                // The editor reads and sets the value through this list's adapter.
                lGarlezaDateSettingsEditItemFragment.setTargetFragment(this, 0);

                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, lGarlezaDateSettingsEditItemFragment, true);
            }
        }
    }


    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum pKeyboardEventEnum) {

        // SHARP and STAR are swallowed here, so they never reach the base list handling.
        if ((pKeyboardEventEnum == FragmentKeyboard.KeyboardEventEnum.SHARP) || (pKeyboardEventEnum == FragmentKeyboard.KeyboardEventEnum.STAR)) {
            return;
        }

        // Every other key gets the base list handling first; digits and YES then also open the
        // editor for the row at the list cursor.
        super.handleKeyEvent(pKeyboardEventEnum);

        int lKeyBoardTranslation = 0;

        switch (pKeyboardEventEnum) {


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
                // The digit travels both as text and as the raw event. The edit screen starts its
                // text from the initial content, then re-handles the event, which types the digit.
                // For example, "" followed by "7" gives the field "7".
                lKeyBoardTranslation = FragmentKeyboard.KeyboardEventEnum.getIntEventKeyBoardTranslation(pKeyboardEventEnum, parent);
                // The empty initial content and the touched digit go into the same bundle that
                // launchEditDateItem then completes with the row's fields.
                Bundle lBundle = new Bundle();
                lBundle.putString("EXTRA_INITIAL_CONTENT", "");
                lBundle.putString("EXTRA_KEY_TOUCHED", String.valueOf(lKeyBoardTranslation));
                lBundle.putSerializable("EXTRA_INITIAL_KEYEVENT_CONTENT", pKeyboardEventEnum);

                launchEditDateItem(getIndexCursor(), lBundle);
                return;

            case YES:

                // YES opens the editor with empty text and no key event to replay, so the field
                // starts blank; on the validation row it closes the screen instead.
                Bundle lBundle2 = new Bundle();
                lBundle2.putString("EXTRA_INITIAL_CONTENT", "");
                launchEditDateItem(getIndexCursor(), lBundle2);
                return;

            // Any other key gets only the base handling above.
            default:
                return;

        }
    }


    /**
     * Date changes need no reaction on this screen; the body is empty.
     */
    @Override
    public void dateSettingChanged(int year, int month, int day, int hours, int minutes, int seconds) {


    }

    @Override
    public void wrongSetValue(GarlezaDateSettingsMainFragmentAdapter.DateItem dateItem,int wrongValue)
    {
        Resources lResources = getResources();

        // Each string array used here holds the title text at index 0 and the caption text at
        // index 1, so both strings are built in step with single spaces between the parts.
        StringBuilder lStringBuilderTitle = new StringBuilder(lResources.getStringArray(R.array.dateItemInvalidStart)[0]);
        StringBuilder lStringBuilderContentCaption = new StringBuilder(lResources.getStringArray(R.array.dateItemInvalidStart)[1]);

        lStringBuilderTitle.append(' ');
        lStringBuilderContentCaption.append(' ');


        // The item's own string array, from getDateID(), names the field in the message.
        lStringBuilderTitle.append(lResources.getStringArray(dateItem.getDateID())[0]);
        lStringBuilderContentCaption.append(lResources.getStringArray(dateItem.getDateID())[1]);

        lStringBuilderTitle.append(' ');
        lStringBuilderContentCaption.append(' ');

        // A MONTH value from 1 to 12 gets the "day out of bound" message with that month's length.
        // Any other value, or any other item, gets the "between min and max" message below.
        if ((dateItem == GarlezaDateSettingsMainFragmentAdapter.DateItem.MONTH)&&(wrongValue>0)&&(wrongValue<=12))
        {
            lStringBuilderTitle.append(lResources.getStringArray(R.array.dateItemInvalidMonthDayOutOfBound1)[0]);
            lStringBuilderContentCaption.append(lResources.getStringArray(R.array.dateItemInvalidMonthDayOutOfBound1)[1]);

            lStringBuilderTitle.append(' ');
            lStringBuilderContentCaption.append(' ');

            int lyear = ((GarlezaDateSettingsMainFragmentAdapter) mAdapter).getYear();
            // With a known year the month length comes from Calendar. The day is set to 1 first so
            // a current day such as the 31st cannot roll a shorter month into the next one.
            // Calendar months are 0-based, hence wrongValue - 1. For example, year 2023 and
            // wrongValue 2 give 28, and year 2024 gives 29.
            if (lyear>=0) {
                Calendar mycal = Calendar.getInstance();
                mycal.set(Calendar.DAY_OF_MONTH, 1);
                mycal.set(Calendar.YEAR, lyear);
                mycal.set(Calendar.MONTH, (wrongValue - 1));
                int daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
                lStringBuilderTitle.append(daysInMonth);
                lStringBuilderContentCaption.append(daysInMonth);
            } else

            {
                // Month numbers are 1-based here
                switch (wrongValue) {


                    // Fill 31 days max
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 10:
                    case 12:
                        lStringBuilderTitle.append("31");
                        lStringBuilderContentCaption.append("31");

                        break;
                    case 4:
                    case 6:
                    case 9:
                    case 11:
                        lStringBuilderTitle.append("30");
                        lStringBuilderContentCaption.append("30");
                        break;
                    // With no year, February is given its largest length, 29.
                    case 2:
                        lStringBuilderTitle.append("29");
                        lStringBuilderContentCaption.append("29");
                        break;
                }
            }

            // The closing phrase finishes the month-length sentence.
            lStringBuilderTitle.append(' ');
            lStringBuilderContentCaption.append(' ');
            lStringBuilderTitle.append(lResources.getStringArray(R.array.dateItemInvalidMonthDayOutOfBound2)[0]);
            lStringBuilderContentCaption.append(lResources.getStringArray(R.array.dateItemInvalidMonthDayOutOfBound2)[1]);
        }
        else {

            // The interval message reads as start, item name, interval phrase, lower bound, "and",
            // upper bound.
            lStringBuilderTitle.append(lResources.getStringArray(R.array.dateItemInvalidInterval)[0]);
            lStringBuilderContentCaption.append(lResources.getStringArray(R.array.dateItemInvalidInterval)[1]);

            lStringBuilderTitle.append(' ');
            lStringBuilderContentCaption.append(' ');

            // Month and day start at 1; second, minute, hour and year start at 0.
            switch (dateItem)
            {
                case MONTH:
                case DAY:
                    lStringBuilderTitle.append("1");
                    lStringBuilderContentCaption.append("1");

                    break;
                case SECOND:
                case MINUTE:
                case HOUR:
                case YEAR:
                    lStringBuilderTitle.append("0");
                    lStringBuilderContentCaption.append("0");
                    break;
            }

            lStringBuilderTitle.append(' ');
            lStringBuilderContentCaption.append(' ');

            lStringBuilderTitle.append(lResources.getStringArray(R.array.dateItemInvalidIntervalAnd)[0]);
            lStringBuilderContentCaption.append(lResources.getStringArray(R.array.dateItemInvalidIntervalAnd)[1]);

            lStringBuilderTitle.append(' ');
            lStringBuilderContentCaption.append(' ');

            // The upper bound depends on the item, and for DAY it also depends on the year and
            // month held by the adapter.
            switch (dateItem)
            {
                case MONTH:
                    lStringBuilderTitle.append("12");
                    lStringBuilderContentCaption.append("12");
                    break;
                case DAY:
                    int lyear = ((GarlezaDateSettingsMainFragmentAdapter) mAdapter).getYear();
                    int lmonth = ((GarlezaDateSettingsMainFragmentAdapter) mAdapter).getMonth();

                    // With a negative year the length is taken from a fixed table. A month outside
                    // 1 to 12 falls to default and gives 31, e.g. lmonth -1 gives 31.
                    if (lyear<0) {
                        switch (lmonth) {


                            // Fill 31 days max
                            case 1:
                            case 3:
                            case 5:
                            case 7:
                            case 8:
                            case 10:
                            case 12:

                                lStringBuilderTitle.append("31");
                                lStringBuilderContentCaption.append("31");

                                break;
                            case 4:
                            case 6:
                            case 9:
                            case 11:
                                lStringBuilderTitle.append("30");
                                lStringBuilderContentCaption.append("30");
                                break;
                            case 2:
                                lStringBuilderTitle.append("29");
                                lStringBuilderContentCaption.append("29");
                                break;
                            default:
                                lStringBuilderTitle.append("31");
                                lStringBuilderContentCaption.append("31");
                                break;

                        }
                    }
                    else {

                        // A known year with a negative month also gives 31.
                        if (lmonth<0) {
                            lStringBuilderTitle.append("31");
                            lStringBuilderContentCaption.append("31");
                        }
                        else
                        {
                            // This is the same Calendar method as above. For example, year 2023
                            // and month 4 set the day to 1, the year and MONTH 3, which gives 30.
                            Calendar mycal = java.util.Calendar.getInstance();
                            mycal.set(java.util.Calendar.DAY_OF_MONTH, 1);
                            mycal.set(java.util.Calendar.YEAR, lyear);
                            mycal.set(java.util.Calendar.MONTH, (lmonth - 1));
                            int daysInMonth = mycal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
                            lStringBuilderTitle.append(daysInMonth);
                            lStringBuilderContentCaption.append(daysInMonth);
                        }
                    }

                    break;
                case SECOND:
                case MINUTE:
                    lStringBuilderTitle.append("59");
                    lStringBuilderContentCaption.append("59");

                    break;
                case HOUR:
                    lStringBuilderTitle.append("23");
                    lStringBuilderContentCaption.append("23");
                    break;
                case YEAR:
                    // The year upper bound shown to the user is 10000.
                    lStringBuilderTitle.append("10000");
                    lStringBuilderContentCaption.append("10000");
                    break;
            }

        }

        String lstrTitle = lStringBuilderTitle.toString();
        String lstrContent = lStringBuilderContentCaption.toString();

        // The finished title and caption are shown in a yes/no contextual screen over the list.
        FragmentScreenListYesNo lFragmentScreenListYesNo= new FragmentScreenListYesNo(lstrTitle,lstrContent);
        launchContextualMenuScreen(lFragmentScreenListYesNo);
   }
}

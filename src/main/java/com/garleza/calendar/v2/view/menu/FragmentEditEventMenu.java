/*
 * Contextual menu for the event editor, built from a caller-supplied item array, the list of field
 * types the event already has (keys), the field currently selected and an editor callback. Each
 * add_ action asks the callback to add one field type only when keys is non-null and lacks it,
 * then closes the menu; otherwise it opens a message screen instead. remove_element opens a yes/no
 * screen whose confirm action hands currentField to callback.delete. Every message comes from a
 * two-entry string array whose first entry feeds the screen's first text and second entry its
 * second text.
 */
package com.garleza.calendar.v2.view.menu;

import com.garleza.SkeletonActivity;
import com.garleza.calendar.R;
import com.garleza.calendar.helper.CalendarHelper;
import com.garleza.calendar.v2.view.FragmentEditEvent;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;

import java.util.ArrayList;

/**
 * State is set only by the four-argument constructor; the no-arg constructor leaves all three
 * fields null, which blocks every add and makes remove_element fail on its switch.
 */
public class FragmentEditEventMenu extends FragmentScreenListContextual {

    private CalendarHelper.EventField currentField = null;
    private ArrayList<CalendarHelper.DATATYPE> keys = null;
    private FragmentEditEvent.EditEventCallback callback = null;

    public FragmentEditEventMenu(){
        super();
    }
    /**
     * The title array and layout are fixed here, and only the item array varies; the final true is
     * passed on unchanged to the superclass.
     */
    public FragmentEditEventMenu(int resArrayID, ArrayList<CalendarHelper.DATATYPE> keysUsed, CalendarHelper.EventField field, FragmentEditEvent.EditEventCallback clbk) {
        super(resArrayID, R.layout.layout_list_item, R.array.garleza_calendar_title_new_field, true);
        keys = keysUsed;
        currentField = field;
        callback = clbk;
    }

    // ----- NEW FIELD ----- //

    public void add_description() {
        // A null keys list falls into the else branch too, so the message screen is shown rather
        // than adding anything.
        if (keys != null && !keys.contains(CalendarHelper.DATATYPE.DESCRIPTION)) {
            // With no callback the field is not added, but the menu still closes below.
            if (callback != null) {
                callback.addNewField(CalendarHelper.DATATYPE.DESCRIPTION);
            }
            // Closing the menu returns to the screen that opened it, which is expected to show the
            // new field through the callback.
            parent.finishCurrentFragment();
        }
        else {
            // The same two-entry message array is read twice, entry 0 for the screen's first text
            // and entry 1 for its second.
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(
                            parent.getResources().getStringArray(R.array.garleza_calendar_message_already_exist_field)[0],
                            parent.getResources().getStringArray(R.array.garleza_calendar_message_already_exist_field)[1]),
                    true);
        }
    }

    /**
     * Same flow as add_description, keyed on LOCATION.
     */
    public void add_location() {
        if (keys != null && !keys.contains(CalendarHelper.DATATYPE.LOCATION)) {
            if (callback != null) {
                callback.addNewField(CalendarHelper.DATATYPE.LOCATION);
            }
            parent.finishCurrentFragment();
        }
        else {
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(
                            parent.getResources().getStringArray(R.array.garleza_calendar_message_already_exist_field)[0],
                            parent.getResources().getStringArray(R.array.garleza_calendar_message_already_exist_field)[1]),
                    true);
        }
    }

    /**
     * Same flow as add_description, keyed on REMINDER.
     */
    public void add_reminder() {
        if (keys != null && !keys.contains(CalendarHelper.DATATYPE.REMINDER)) {
            if (callback != null) {
                callback.addNewField(CalendarHelper.DATATYPE.REMINDER);
            }
            parent.finishCurrentFragment();
        }
        else {
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(
                            parent.getResources().getStringArray(R.array.garleza_calendar_message_already_exist_field)[0],
                            parent.getResources().getStringArray(R.array.garleza_calendar_message_already_exist_field)[1]),
                    true);
        }
    }

    /**
     * Same flow as add_description; the repetition field is stored under the RRULE type.
     */
    public void add_repetition() {
        if (keys != null && !keys.contains(CalendarHelper.DATATYPE.RRULE)) {
            if (callback != null) {
                callback.addNewField(CalendarHelper.DATATYPE.RRULE);
            }
            parent.finishCurrentFragment();
        }
        else {
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(
                            parent.getResources().getStringArray(R.array.garleza_calendar_message_already_exist_field)[0],
                            parent.getResources().getStringArray(R.array.garleza_calendar_message_already_exist_field)[1]),
                    true);
        }
    }
    // ----- END NEW FIELD ----- //

    // ----- REMOVE ELEMENT ----- //
    @Override
    public boolean isAutoFillList() {
        return true;
    }
    /**
     * Requires currentField to be non-null, since switching on a null enum throws. Unlisted types
     * keep both extras empty, so the question becomes prefix, a space, nothing and " ?".
     */
    public void remove_element() {
        String extraDisplayed = "";
        String extraRead = "";

        switch (currentField.type) {
            case DESCRIPTION :
                extraDisplayed = parent.getResources().getStringArray(R.array.garleza_calendar_event_description)[0];
                extraRead = parent.getResources().getStringArray(R.array.garleza_calendar_event_description)[1];
                break;

            case LOCATION :
                extraDisplayed = parent.getResources().getStringArray(R.array.garleza_calendar_event_location)[0];
                extraRead = parent.getResources().getStringArray(R.array.garleza_calendar_event_location)[1];
                break;

            case REMINDER :
                extraDisplayed = parent.getResources().getStringArray(R.array.garleza_calendar_event_reminder)[0];
                extraRead = parent.getResources().getStringArray(R.array.garleza_calendar_event_reminder)[1];

                break;

            case ATTENDEES:
                extraDisplayed = parent.getResources().getStringArray(R.array.garleza_calendar_event_attendees)[0];
                extraRead = parent.getResources().getStringArray(R.array.garleza_calendar_event_attendees)[1];
                break;

            // Repetition has no two-entry array, so the single repeats_label string is used for
            // both texts.
            case RRULE:
                extraDisplayed = parent.getString(R.string.repeats_label);
                extraRead = parent.getString(R.string.repeats_label);
                break;

            default :
                break;
        }

        // Each question is built as prefix + " " + field name + " ?", for example entry 0 of the
        // delete array, a space, the location label and " ?".
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(
                        parent.getResources().getStringArray(R.array.garleza_calendar_message_delete_field)[0] + " " + extraDisplayed + " ?",
                        parent.getResources().getStringArray(R.array.garleza_calendar_message_delete_field)[1] + " " + extraRead + " ?",
                        new Runnable() {
                            // Deletion happens only if the yes/no screen runs this Runnable; this
                            // method itself never deletes.
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.delete(currentField);
                                }
                            }
                        }
                ),
                true);
    }
    // ----- END REMOVE ELEMENT ----- //
}

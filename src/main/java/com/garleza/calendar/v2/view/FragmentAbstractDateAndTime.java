/*
 * Lets the user set a date or a time with dialer keys, a soft keyboard or gestures, in two modes.
 * In assisted mode the value lives in timeInMillis, UP and DOWN step it by one day or one hour,
 * and the text shown and spoken comes from DateUtils.formatDateTime with the subclass flags. A
 * digit, DEL, MENU or any other non-step key switches to manual mode, where buffer holds a
 * two-part pattern and currentIndex is a cursor that onText fills and onPressDel clears, jumping
 * over the separator. Mode never returns to assisted inside this class. Subclasses supply the
 * pattern, the flags and the title, and submit runs when YES is pressed.
 */
package com.garleza.calendar.v2.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.calendar.R;
import com.garleza.calendar.helper.CalendarHelper;
import com.garleza.calendar.v2.model.EventModel;
import com.garleza.calendar.v2.utils.AgendaHelper;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardKey;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardLayout;
import com.garleza.utilities.UtilityBox;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public abstract class FragmentAbstractDateAndTime extends FragmentScreenScrollEditText {

    /**
     * ASSISTED edits timeInMillis by whole steps; MANUAL edits buffer one character at a time.
     */
    protected enum DATE_FIELD {ASSISTED, MANUAL}

    /**
     * Starts as ASSISTED; code in this class only ever moves it to MANUAL.
     */
    protected FragmentAbstractDateAndTime.DATE_FIELD mode = FragmentAbstractDateAndTime.DATE_FIELD.ASSISTED;

    protected AgendaHelper.DestroyFragmentCallback destroyCallback;
    protected CalendarHelper.CheckFieldListener listener;
    protected EventModel mEvent;
    /**
     * Value edited in assisted mode; -1 means no starting value, and then onCreateView leaves
     * buffer as it is.
     */
    protected long timeInMillis = -1;
    /**
     * Manual-mode text; resetBuffer and the assisted paths replace the whole builder rather than
     * clearing it.
     */
    protected StringBuilder buffer = new StringBuilder(getMaxBufferSize());
    /**
     * When set before the view is created, onCreateView asks the parent to finish this fragment.
     */
    protected boolean killMe = false;
    /**
     * Makes playAtResume add the assisted help text only to the first assisted announcement of
     * this instance.
     */
    private boolean firstTime = true;
    /**
     * Cursor into buffer, from 0 to getMaxBufferSize(); equal to the size means it sits after the
     * last slot and further digits are refused.
     */
    private int currentIndex = 0;

    /**
     * Gets the maximum input buffer size.
     *
     * @return the maximum buffer size
     */
    public abstract int getMaxBufferSize();

    /**
     * Gets the separator index in the date or the time.
     *
     * @return the separator index in the date or the time.
     */
    public abstract int getSeparatorIndex();

    /**
     * Transforms the buffer to be readable in an editable text.
     */
    public abstract void transformBufferIfNeeded();

    public abstract void updateTitle(boolean addError);

    /**
     * Indicates if it is a date representation.
     *
     * @return true if it is a date
     */
    public abstract boolean isDate();

    public abstract boolean isTime();

    /**
     * Gets the separator character used in the representation of the date or the time.
     *
     * @return the separator character used in the representation of the date or the time.
     */
    public abstract char getSeparatorCharacter();

    /**
     * Gets the representation of an empty character (as the buffer is not modified) at a given
     * position.
     *
     * @param index the position to consider
     * @return the textual representation of the character
     */
    public abstract char getEmptyCharacter(int index);

    /**
     * Submits the entered value.
     */
    public abstract void submit();

    public abstract String getAssistedTTSHelp();

    /**
     * -1 until an AM/PM layout is built; then -50 while the key reads AM and -51 while it reads
     * PM.
     */
    protected int am_pm_zoom_marker = -1;

    /**
     * time may be -1 for no initial value; every instance starts in assisted mode whatever was
     * passed.
     */
    public FragmentAbstractDateAndTime(int title,
                                       EventModel event,
                                       long time,
                                       CalendarHelper.CheckFieldListener listener,
                                       AgendaHelper.DestroyFragmentCallback destroy) {
        super(title);
        destroyCallback = destroy;
        this.listener = listener;
        mEvent = event;
        timeInMillis = time;
        Log.d("FragmentAbstractDateAndTime",
                "listener=" + this.listener + " destroy=" + destroyCallback);
        mode = FragmentAbstractDateAndTime.DATE_FIELD.ASSISTED;
    }

    @Override
    public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
        // Only the dialer keyboard is offered; a new list is built on each call.
        return new LinkedList<>(Arrays.asList(FragmentKeyboard.KeyboardType.DIALER));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finishing does not return early: the view below is still built and filled.
        if (killMe) {
            parent.finishCurrentFragment();
        }
        View v = super.onCreateView(inflater, container, savedInstanceState);
        FragmentKeyboard.KeyboardEventEnum keyboardEventEnum = getExtraKeyEvent();
        String extraContent = getExtraContent();
        Log.d("FragmentAbstractDateAndTime", "onCreateView: extraContent=" + extraContent);
        // Only an assisted field with a known time and no extra content is filled from
        // timeInMillis; in every other case buffer keeps its current text.
        if (mode == FragmentAbstractDateAndTime.DATE_FIELD.ASSISTED && TextUtils.isEmpty(extraContent) && timeInMillis != -1) {
            extraContent = timeToString(timeInMillis);
            if (isTime() && is24HourFormat()) {
                buffer = new StringBuilder(getMaxBufferSize());
            } else {
                buffer = new StringBuilder();
            }
            buffer.append(extraContent);
        }
        // Where isGarlezaRom is true, the formatted text is shown without transformBufferIfNeeded
        // or a title update.
        if (!UtilityBox.isGarlezaRom(parent)) {
            transformBufferIfNeeded();
            updateTitle(false);
        }
        setTextContent(buffer.toString(), keyboardEventEnum);
        // Puts the cursor after the last slot, so if the view is rebuilt in manual mode new digits
        // are refused until DEL moves the cursor back.
        currentIndex = getMaxBufferSize();
        return v;
    }

    /**
     * Text shown and spoken for a time in assisted mode; its layout depends only on getFlags().
     */
    private String timeToString(long timeInMillis) {
        return DateUtils.formatDateTime(parent, timeInMillis, getFlags());
    }

    /**
     * Gets the flags associated with the representation of the time if it is a time.
     *
     * @return the flags associated with the representation of the time if it is a time.
     */
    public abstract int getFlags();

    protected boolean is24HourFormat() {
        return DateFormat.is24HourFormat(parent);
    }

    /**
     * Field stepped by UP and DOWN: a day for dates, an hour for times (HOUR_OF_DAY and HOUR both
     * add one hour). Anything that is neither a date nor a time also steps by a day.
     */
    private int getCalendarKeyForAssistedMode() {
        int i = Calendar.DATE;
        if (isTime()) {
            i = is24HourFormat() ? Calendar.HOUR_OF_DAY : Calendar.HOUR;
        } else if (isDate()) {
            // do nothing
        }
        return i;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        if (event == FragmentKeyboard.KeyboardEventEnum.STAR || event == FragmentKeyboard.KeyboardEventEnum.SHARP) {
            // These keys only give a haptic feedback
            vibrate();
        } else if (mode == FragmentAbstractDateAndTime.DATE_FIELD.ASSISTED
                && (event == FragmentKeyboard.KeyboardEventEnum.UP || event == FragmentKeyboard.KeyboardEventEnum.DOWN)) {
            // Calendar.add carries into larger fields, so one hour UP from 23:30 gives 00:30 on
            // the next day, and one day DOWN from 1 March gives the last day of February.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timeInMillis);
            if (event == FragmentKeyboard.KeyboardEventEnum.UP) {
                c.add(getCalendarKeyForAssistedMode(), 1);
            } else {
                c.add(getCalendarKeyForAssistedMode(), -1);
            }
            timeInMillis = c.getTimeInMillis();
            String timeInString = timeToString(timeInMillis);
            if (isTime() && is24HourFormat()) {
                buffer = new StringBuilder(getMaxBufferSize());
            } else {
                buffer = new StringBuilder();
            }
            buffer.append(timeInString);
            setTextContent(buffer.toString());
            // The new value is both spoken and confirmed by a vibration on each step.
            launchAudioTask(52, buffer.toString(), true);
            vibrate();
        } else {
            switch (event) {
                case MENU:
                    // MENU clears to the empty pattern and passes true to updateTitle, in either
                    // mode.
                    if (mode == FragmentAbstractDateAndTime.DATE_FIELD.ASSISTED) {
                        this.mode = FragmentAbstractDateAndTime.DATE_FIELD.MANUAL;
                    }
                    resetBuffer();
                    updateTitle(true);
                    currentIndex = 0;
                    vibrate();
                    break;
                // The superclass handles YES first; submit then runs with buffer as it stands.
                case YES:
                    super.handleKeyEvent(event);
                    Log.d("FragmentAbstractDateAndTime", "buffer=" + buffer.toString());
                    submit();
                    break;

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
                case DEL:
                    vibrate();
                    // Leaving assisted mode wipes the formatted text: DEL stops at the empty
                    // pattern (the break leaves the switch), while a digit goes on to eventToText
                    // and lands in slot 0.
                    if (mode == FragmentAbstractDateAndTime.DATE_FIELD.ASSISTED) {
                        this.mode = FragmentAbstractDateAndTime.DATE_FIELD.MANUAL;
                        if (event == FragmentKeyboard.KeyboardEventEnum.DEL) {
                            resetBuffer();
                            updateTitle(true);
                            currentIndex = 0;
                            break;
                        }
                        resetBuffer();
                        currentIndex = 0;
                    }
                    eventToText(event);
                    break;
                default:
                    // Any other key also ends assisted mode before the superclass handles it.
                    if (mode == FragmentAbstractDateAndTime.DATE_FIELD.ASSISTED) {
                        this.mode = FragmentAbstractDateAndTime.DATE_FIELD.MANUAL;
                    }
                    super.handleKeyEvent(event);
                    break;
            }
        }
    }

    /**
     * Builds the five-slot empty pattern: two placeholders, the separator, two placeholders. Each
     * placeholder is fetched with its own position, so onPressDel, which calls
     * getEmptyCharacter(currentIndex), puts back the same character.
     */
    public void resetBuffer() {
        buffer = new StringBuilder(getMaxBufferSize());
        buffer.append(getEmptyCharacter(0));
        buffer.append(getEmptyCharacter(1));
        buffer.append(getSeparatorCharacter());
        buffer.append(getEmptyCharacter(3));
        buffer.append(getEmptyCharacter(4));
        setTextContent(buffer.toString());
        updateTitle(false);
    }

    /**
     * The same text is passed as both arguments of the yes/no screen.
     */
    protected void launchWarningScreen(int stringId) {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                new FragmentScreenScrollYesNoSynchronous(parent.getResources().getString(stringId),
                        parent.getResources().getString(stringId)),
                true);
    }

    /**
     * Same as launchWarningScreen(int) but with arg formatted into the string resource.
     */
    protected void launchWarningScreen(int stringId, int arg) {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                new FragmentScreenScrollYesNoSynchronous(parent.getResources().getString(stringId, arg),
                        parent.getResources().getString(stringId, arg)),
                true);
    }

    @Override
    public void playAtResume(int cpt) {
        // Assisted mode announces the formatted value, plus the help text the first time only;
        // manual mode leaves the announcement to the superclass.
        if (mode == DATE_FIELD.ASSISTED) {
            String timeInString = timeToString(timeInMillis);
            if (firstTime) {
                timeInString += ". " + getAssistedTTSHelp();
                firstTime = false;
            }
            launchAudioTask(52, timeInString, true);
        } else {
            super.playAtResume(cpt);
        }
    }

    @Override
    public void onClick(GarlezaGesturesDetector detector, int nbFinger) {
        // A one-finger click does nothing unless blind mode is on; other finger counts go to the
        // superclass.
        if (nbFinger == 1) {
            if (isBlindMode()) {
                vibrate();
                onClick1Finger();
            }
        } else {
            super.onClick(detector, nbFinger);
        }
    }

    /**
     * Method launched when the users clicks with one finger.
     */
    public abstract void onClick1Finger();

    @Override
    public boolean isSoftKeyboardEnabled() {
        return true;
    }

    @Override
    public List<ZoomKeyboardLayout> getCustomSoftKeyboardLayoutList() {
        List<ZoomKeyboardLayout> list;
        // Dates and 24-hour times use the plain time layout. The system 24-hour setting is read
        // directly here, so an override of is24HourFormat() does not change this choice.
        if (isDate() || DateFormat.is24HourFormat(parent)) {
            list = Arrays.asList(new ZoomKeyboardLayout(R.xml.softkeyboard_layout_time));
        } else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timeInMillis);
            ZoomKeyboardLayout desc1 = new ZoomKeyboardLayout(R.xml.softkeyboard_layout_time_am_pm);
            // The swap rule replaces key -50 with a key for the half of the day that timeInMillis
            // falls in: code -51 labelled PM, or code -50 labelled AM.
            if (c.get(Calendar.AM_PM) == Calendar.PM) {

                desc1.addKeySwapRule(
                        new ZoomKeyboardLayout.KeySwapRule(-50,
                                new ZoomKeyboardKey(-51,
                                        parent.getString(R.string.garleza_softkeyboard_texttoread_pm))));
                am_pm_zoom_marker = -51;
            } else {
                desc1.addKeySwapRule(
                        new ZoomKeyboardLayout.KeySwapRule(-50,
                                new ZoomKeyboardKey(-50,
                                        parent.getString(R.string.garleza_softkeyboard_texttoread_am))));
                am_pm_zoom_marker = -50;
            }
            list = Arrays.asList(desc1);
        }
        return list;
    }

    @Override
    public void onPressCustomKey(ZoomKeyboardKey keyCode) {
        super.onPressCustomKey(keyCode);
        // Pressing the AM/PM key flips it: a press on -50 (AM) shows -51 (PM), and a press on -51
        // shows -50. Only the keyboard and am_pm_zoom_marker change; timeInMillis stays as it is.
        if ((keyCode.primaryCode == -50)
                || (keyCode.primaryCode == -51)) {
            ZoomKeyboardLayout desc1 = new ZoomKeyboardLayout(R.xml.softkeyboard_layout_time_am_pm);

            if (keyCode.primaryCode == -50) {

                desc1.addKeySwapRule(
                        new ZoomKeyboardLayout.KeySwapRule(-50,
                                new ZoomKeyboardKey(-51,
                                        parent.getString(R.string.garleza_softkeyboard_texttoread_pm))));
                am_pm_zoom_marker = -51;
            } else {
                desc1.addKeySwapRule(
                        new ZoomKeyboardLayout.KeySwapRule(-50,
                                new ZoomKeyboardKey(-50,
                                        parent.getString(R.string.garleza_softkeyboard_texttoread_am))));
                am_pm_zoom_marker = -50;
            }
            getFragmentSoftKeyboard().setAvailableKeyboards(Arrays.asList(desc1));
        }
    }

    @Override
    public void onPressDel() {
        // Leaving assisted mode keeps the shown value: buffer is transformed and the cursor set
        // after its end, so this delete clears the last slot.
        if (mode == FragmentAbstractDateAndTime.DATE_FIELD.ASSISTED) {
            this.mode = FragmentAbstractDateAndTime.DATE_FIELD.MANUAL;
            transformBufferIfNeeded();
            currentIndex = buffer.length();
        }
        // Example with five slots and the separator at 2: cursor 5 goes to 4 and clears slot 4;
        // from 3 it goes to 2, the separator, then to 1. At 0 it stays at 0 and clears slot 0
        // again.
        if (currentIndex > 0) {
            currentIndex--;
        }
        if (currentIndex == getSeparatorIndex()) {
            currentIndex--;
        }
        buffer.replace(currentIndex, currentIndex + 1, String.valueOf(getEmptyCharacter(currentIndex)));
        setTextContent(buffer.toString());
    }


    @Override
    public void onText(CharSequence text) {
        // Only input that starts with a digit is written here; any other text goes to the
        // superclass.
        if (!TextUtils.isEmpty(text)
                && (text.charAt(0) >= '0') && (text.charAt(0) <= '9')) {
            if (mode == FragmentAbstractDateAndTime.DATE_FIELD.ASSISTED) {
                this.mode = FragmentAbstractDateAndTime.DATE_FIELD.MANUAL;
                // The first letter entered leads to the deletion of all the content
                resetBuffer();
                currentIndex = 0;
            }
            // Overwrites one slot and advances, jumping over the separator. Example with size 5
            // and separator 2: digits go to slots 0, 1, 3 and 4, the cursor ends at 5, and this
            // check then refuses more input.
            if ((currentIndex >= 0) && (currentIndex < getMaxBufferSize())) {
                buffer.replace(currentIndex, currentIndex + 1, text.toString());
                setTextContent(buffer.toString());
                currentIndex = Math.min(getMaxBufferSize(), currentIndex + 1);
                if (currentIndex == getSeparatorIndex()) {
                    currentIndex = Math.min(getMaxBufferSize(), currentIndex + 1);
                }
            }
        } else {
            super.onText(text);
        }
    }

    /**
     * Applies one dialer key to the buffer and speaks what happened.
     */
    private void eventToText(FragmentKeyboard.KeyboardEventEnum event) {
        String eventToString = "";
        // With the cursor after the last slot a digit is not written; the end-of-text message is
        // spoken instead.
        if ((event != FragmentKeyboard.KeyboardEventEnum.DEL) && (currentIndex == getMaxBufferSize())) {
            eventToString = parent.getString(R.string.endEditTextAudio);
        } else {
            switch (event) {
                case ZERO:
                    onText("0");
                    eventToString = "0";
                    break;

                case ONE:
                    onText("1");
                    eventToString = "1";
                    break;

                case TWO:
                    onText("2");
                    eventToString = "2";
                    break;

                case THREE:
                    onText("3");
                    eventToString = "3";
                    break;

                case FOUR:
                    onText("4");
                    eventToString = "4";
                    break;

                case FIVE:
                    onText("5");
                    eventToString = "5";
                    break;

                case SIX:
                    onText("6");
                    eventToString = "6";
                    break;

                case SEVEN:
                    onText("7");
                    eventToString = "7";
                    break;

                case EIGHT:
                    onText("8");
                    eventToString = "8";
                    break;

                case NINE:
                    onText("9");
                    eventToString = "9";
                    break;

                case DEL:
                    // The old text is kept because onPressDel leaves the cursor on the cleared
                    // slot, so oldBuffer.charAt(currentIndex) is the character just removed,
                    // spoken with the delete word.
                    String oldBuffer = buffer.toString();
                    if (currentIndex != 0) {
                        onPressDel();
                        if ((currentIndex >= 0) && (currentIndex < getMaxBufferSize())) {
                            eventToString = oldBuffer.charAt(currentIndex) + " "
                                    + parent.getString(R.string.garleza_softkeyboard_texttoread_delete);
                        }
                    } else {
                        // At position 0 nothing is deleted and the beginning-of-text message is
                        // spoken.
                        eventToString = parent.getString(R.string.beginEditTextAudio);
                    }
                    break;

                default:
                    break;
            }
        }
        if (!TextUtils.isEmpty(eventToString)) {
            launchAudioTask(52, eventToString);
        }
    }

    /**
     * Empty body, so title visibility updates do nothing on this screen.
     */
    @Override
    public void updateTitleVisibility() {
    }

    @Override
    public FragmentKeyboard.SimpleKeyboardType getDefaultSimpleKeyboardType() {
        return FragmentKeyboard.SimpleKeyboardType.NAVIGATION;
    }
}

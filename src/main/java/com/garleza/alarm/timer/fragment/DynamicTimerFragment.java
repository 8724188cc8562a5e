/*
 * Runs a countdown timer screen that shows the remaining hours, minutes and seconds as HH:MM:SS
 * text, or an end label at zero. A Clock counts the time down and reports each tick through
 * OnClockEvent, which updates both the displayed text and the remaining-time fields. Key events
 * and taps map to actions: YES pauses, starts or resumes, DEL resets to the initial duration, MENU
 * opens the options screen, and UP, DOWN or a tap speak the remaining time. Alongside the in-app
 * clock, an AlarmManager broadcast to TimerReceiver is scheduled, cancelled or rescheduled, and
 * progress is kept in the "SHARED_CLOCK" preferences under "timer_pause_status" and
 * "timer_start_saved".
 */
package com.garleza.alarm.timer.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garleza.SkeletonActivity;
import com.garleza.alarm.R;
import com.garleza.alarm.mainfragment.ClockFragment;
import com.garleza.alarm.mainutils.Clock;
import com.garleza.alarm.mainutils.ClockListener;
import com.garleza.alarm.mainutils.ClockPreferences;
import com.garleza.alarm.timer.TimerReceiver;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.gestures.GarlezaGesturesDetector;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DynamicTimerFragment extends FragmentScreenScrollTextView implements ClockListener {
    /**
     * Counting engine created in onCreate from the remaining time, not the initial time. onDestroy
     * sets it back to null after detaching this listener.
     */
    private Clock clock = null;
    private PowerManager.WakeLock wakelock = null;
    private MediaPlayer mPlayer = null;

    private final int ringtoneType = RingtoneManager.TYPE_ALARM;

    /**
     * Remaining time, overwritten by every OnClockEvent and read by the display, the speech and
     * the alarm scheduling.
     */
    private int hours = 0;
    private int minutes = 0;
    private int seconds = 0;
    private int hundredths = 0;
    /**
     * Starting duration. DEL resets the clock to it, and YES compares the remaining time against
     * it to choose between a fresh start and a resume.
     */
    private int inithours = 0;
    private int initminutes = 0;
    private int initseconds = 0;

    /**
     * Set when the countdown reaches zero. The next onResume then replaces this screen with
     * ClockFragment and clears the flag.
     */
    private boolean ON_CLOCK_FINISHED = false;
    /**
     * Set only when the fragment arguments contain "timer_pause_status". It makes onResume
     * announce the stop and speak the remaining time.
     */
    private boolean ON_PAUSE_MODE = false;
    /**
     * While true, OnClockEvent draws the initial time instead of the reported values. DEL sets it,
     * and the next YES start or resume clears it.
     */
    private boolean RESET_MODE = false;

    public DynamicTimerFragment() {
        super();
    }

    /**
     * Takes the starting duration (inithh..initss) separately from the remaining time (hh..hd), so
     * a timer can be rebuilt in the middle of a count. The hundredths are stored, but the clock is
     * built without them.
     */
    public DynamicTimerFragment(int title, int inithh, int initmm, int initss, int hh, int mm, int ss, int hd) {
        super(title);
        this.hours = hh;
        this.minutes = mm;
        this.seconds = ss;
        this.hundredths = hd;
        this.inithours = inithh;
        this.initminutes = initmm;
        this.initseconds = initss;
    }

    /**
     * Logs every value and builds the fragment with the timer title array. For example,
     * createInstance(ctx, 0, 5, 0, 0, 3, 20, 0) gives a 5-minute timer with 3 minutes 20 seconds
     * left.
     */
    public static DynamicTimerFragment createInstance(Context context, int inithh, int initmm, int initss, int hh, int mm, int ss, int hundredth) {
        Log.d("DYNAMIC_TIMER_FRAGMENT", "hour init:" + Integer.toString(inithh));
        Log.d("DYNAMIC_TIMER_FRAGMENT", "minute init:" + Integer.toString(initmm));
        Log.d("DYNAMIC_TIMER_FRAGMENT", "second init:" + Integer.toString(initss));

        Log.d("DYNAMIC_TIMER_FRAGMENT", "hour:" + Integer.toString(hh));
        Log.d("DYNAMIC_TIMER_FRAGMENT", "minute:" + Integer.toString(mm));
        Log.d("DYNAMIC_TIMER_FRAGMENT", "second:" + Integer.toString(ss));
        Log.d("DYNAMIC_TIMER_FRAGMENT", "hundredth:" + Integer.toString(hundredth));

        return new DynamicTimerFragment(R.array.garleza_alarm_timer_title, inithh, initmm, initss, hh, mm, ss, hundredth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollContentView.setGravity(Gravity.CENTER);
        // Shows the remaining time as soon as the view exists, before any tick arrives, and then
        // speaks the usage rules.
        initContent(getHours(), getMinutes(), getSeconds());
        speelRuleOfUses();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The flags go on the host window before super.onCreate, so the screen can turn on and
        // appear over the lock screen while the timer is shown.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(savedInstanceState);

        try {
            clock = new Clock(getHours(), getMinutes(), getSeconds(), this);
            clock.displayHundredth(false);

            // The arguments pick one of three starts: paused (no counting, only a flag for
            // onResume), a new countdown, or continuing from the given remaining time.
            if (getArguments() != null && getArguments().containsKey("timer_pause_status")) {//re-display information
                ON_PAUSE_MODE = true;
            } else if(getArguments() != null && getArguments().containsKey("timer_new_countdown")) { //relaunch the timer
                // For a new countdown, the saved pause is cleared, the alarm is scheduled for the
                // full initial duration, and only then does counting begin.
                setPauseModeOff();
                resetTimerAlarm();
                clock.startClockDecrement(); //launch the timer
            } else { //resume the timer
                // Without either key, counting continues from the remaining time, and the alarm
                // and saved state are left as they are.
                clock.startClockDecrement(); //launch the timer
            }

        } catch (Exception e) {
            // Failures are only printed. If the Clock constructor throws, clock stays null.
            e.printStackTrace();
        }

    }

    /**
     * Called when the fragment is visible to the user and actively running. This is generally
     * tied to {@link android.app.Activity#onResume() Activity.onResume} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("TAG", "RESUME");
        // A restored paused timer announces "stop" immediately, then queues the remaining time.
        if (ON_PAUSE_MODE) {
            launchAudioTask(52, getString(R.string.garleza_alarm_timer_label_stop), true, true, false);
            speelTimeCountDown(false);
        }

        // The screen also leaves when the remaining time is already 0:00:00, for example a timer
        // rebuilt after it ended.
        if (ON_CLOCK_FINISHED || (getHours() == 0 && getMinutes() == 0 && getSeconds() == 0)) {
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new ClockFragment(), false);
            ON_CLOCK_FINISHED = false;
            setPauseModeOff();
        }

        // Brings the YES glyph in line with the clock's running state after any of the changes
        // above.
        refreshPlayPauseButtonState();

    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@link android.app.Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("TAG", "START");
    }

    @Override
    public void onPause() {


        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        try {
            Log.d("DYNAMIC_TIMER_FRAGMENT", "onDestroy");
            // Stops the clock and detaches this listener before the reference is dropped.
            if (clock != null) {
                clock.stopClock();
                clock.removeClockListener(this);
                clock = null;
            }

            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
            super.onDestroy();
        }
    }

    @Override
    public void onClick(GarlezaGesturesDetector detector, int nbFinger) {
        super.onClick(detector, nbFinger);
        // A tap speaks the remaining time at once.
        speelTimeCountDown(true);
    }


    /**
     * All three values at zero show the end label instead of "00:00:00". Otherwise each part is
     * zero-padded, so (1, 5, 9) gives "01:05:09".
     */
    public void initContent(int hh, int mm, int ss) {
        if (hh == 0 && mm == 0 && ss == 0) {
            displayTimer(getString(R.string.garleza_alarm_timer_label_end));
        } else {
            displayTimer(String.format("%02d", hh) + ":" + String.format("%02d", mm) + ":" + String.format("%02d", ss));
        }
    }

    private void speelRuleOfUses() {
        launchAudioTask(52, getString(R.string.garleza_alarm_chrono_rule_of_uses), true, true, false);
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        // The base handling runs first. YES, NO, MENU and DEL then receive the current cursor
        // index, while UP and DOWN both speak the remaining time.
        super.handleKeyEvent(event);
        switch (event) {

            case YES:
                launchYesAction(getIndexCursor());
                break;
            case NO:
                launchNoAction(getIndexCursor());
                break;
            case MENU:
                launchMenuAction(getIndexCursor());
                break;
            case DEL:
                launchDelAction(getIndexCursor());
                break;
            case DOWN:
                speelTimeCountDown(true);
                break;
            case UP:
                speelTimeCountDown(true);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a phrase that leaves out zero hours and zero minutes but always includes seconds. For
     * example, 0h 2m 5s gives "2 <minutes label> 5 <seconds label>". When all three are zero, the
     * end label is spoken instead and is always immediate. The immediately flag is passed on only
     * for the non-zero readout.
     */
    private void speelTimeCountDown(boolean immediately) {
        String spellTimeCountDown = "";

        if (getHours() > 0) {
            spellTimeCountDown = spellTimeCountDown + Integer.toString(getHours()) + " " + getString(R.string.garleza_alarm_hours_label) + " ";
        }

        if (getMinutes() > 0) {
            spellTimeCountDown = spellTimeCountDown + Integer.toString(getMinutes()) + " " + getString(R.string.garleza_alarm_minutes_label) + " ";
        }

        spellTimeCountDown = spellTimeCountDown + Integer.toString(getSeconds()) + " " + getString(R.string.garleza_alarm_seconds_label);


        if (getHours() + getMinutes() + getSeconds() > 0) {
            launchAudioTask(52, spellTimeCountDown, immediately, true, false);
        } else {
            launchAudioTask(52, getString(R.string.garleza_alarm_timer_label_end), true, true, false); //end
        }
    }

    /**
     * YES Action : pause the countdown timer, or start / resume it
     *
     * @param position
     */
    public void launchYesAction(int position) {

        try {

            // When the end label is showing, YES calls launchNoAction, which does nothing, and
            // returns from inside the try. This also skips the button refresh at the end.
            if (getTextContent().equalsIgnoreCase(getString(R.string.garleza_alarm_timer_label_end)))//end
            {
                launchNoAction(0);
                return;
            }

            // To pause, the remaining time is saved as the paused state, the system alarm is
            // cancelled, the clock is stopped, "stop" is announced, and the remaining time is
            // queued behind it.
            if ((clock != null) && (clock.isRunning())) //stop
            {
                Log.d("DYNAMIC_TIMER_FRAGMENT", "TIMER PAUSED");
                setPauseModeOn();
                stopTimerAlarm();
                clock.stopClock();
                launchAudioTask(52, getString(R.string.garleza_alarm_timer_label_stop), true, true, false); //stop
                speelTimeCountDown(false);
            } else   //start
            {
                Log.d("DYNAMIC_TIMER_FRAGMENT", "TIMER RESET");
                // Remaining time equal to the initial time means the timer never ran or was just
                // reset by DEL. In that case the alarm is set for the full duration and
                // decrementing starts from the top. Otherwise resumeTimerAlarm reschedules for
                // what is left and the clock restarts.
                if (getHours() == getInitHours() && getMinutes() == getInitMinutes() && getSeconds() == getInitSeconds()) {
                    setPauseModeOff();
                    resetTimerAlarm();
                    launchAudioTask(52, getString(R.string.garleza_alarm_timer_label_start), true, true, false); //start
                    clock.startClockDecrement();
                } else {
                    Log.d("DYNAMIC_TIMER_FRAGMENT", "TIMER RESUME");
                    setPauseModeOff();
                    resumeTimerAlarm();
                    launchAudioTask(52, getString(R.string.garleza_alarm_timer_label_resume), true, true, false); //resume
                    clock.restartClock();
                }
                // Ends the DEL display override, so OnClockEvent shows live values again.
                RESET_MODE = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshPlayPauseButtonState();
    }

    /**
     * Used by DEL: the saved paused value becomes the full initial duration rather than the last
     * remaining time.
     */
    private void setPauseModeOnWithInitValue() {
        //save the state pause
        ClockPreferences.saveData(getCurrentContext(), "SHARED_CLOCK", "timer_pause_status", getInitTime());
    }

    /**
     * set the pause status to false
     */
    private void setPauseModeOff() {
        //save the state pause
        ClockPreferences.saveData(getCurrentContext(), "SHARED_CLOCK", "timer_pause_status", null);
    }

    /**
     * set the pause status to true
     */
    private void setPauseModeOn() {
        //save the state pause
        ClockPreferences.saveData(getCurrentContext(), "SHARED_CLOCK", "timer_pause_status", getPauseTime());
    }

    /**
     * No Action : does nothing
     *
     * @param position
     */
    public void launchNoAction(int position) {
    }

    /**
     * Menu Action : launch a menu
     *
     * @param position
     */
    public void launchMenuAction(int position) {
        launchTimerMenu();
    }

    /**
     * Del Action : reset the countdown timer
     *
     * @param position
     */
    public void launchDelAction(int position) {
        // The alarm and the saved start are cleared before the reset. RESET_MODE is set before
        // resetClock, so any tick that the reset produces draws the initial time.
        stopTimerAlarm();
        setPauseModeOnWithInitValue();
        RESET_MODE = true;
        clock.resetClock(getInitHours(), getInitMinutes(), getInitSeconds());
        launchAudioTask(52, getString(R.string.garleza_alarm_timer_label_reset), true, true, false);
    }

    private void launchTimerMenu() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, getGlobalMenuScreen(), true);
    }

    @Override
    public FragmentScreen getGlobalMenuScreen() {

        // The arguments are set on the option fragment before it is returned, so they are present
        // when it is attached.
        DynamicOptionTimerFragment d = DynamicOptionTimerFragment.createInstance(getCurrentContext());
        Bundle b = new Bundle();
        b.putBoolean(DynamicOptionTimerFragment.TIMER_SETTINGS, true);
        d.setArguments(b);
        return d;

    }

    /**
     * The callback is handled as if it may arrive off the UI thread: text changes are posted
     * through runOnUiThread. For example, (0, 0, 0) sets ON_CLOCK_FINISHED and shows the end
     * label, while (0, 4, 7) shows "00:04:07".
     */
    @Override
    public void OnClockEvent(final Integer hours, final Integer minutes, final Integer seconds) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (RESET_MODE) //reset in progress
                    {
                        displayTimer(String.format("%02d", getInitHours()) + ":" + String.format("%02d", getInitMinutes()) + ":" + String.format("%02d", getInitSeconds()));
                    } else if (hours == 0 && minutes == 0 && seconds == 0) {
                        ON_CLOCK_FINISHED = true;
                        displayTimer(getString(R.string.garleza_alarm_timer_label_end)); //end
                    } else {
                        displayTimer(String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                    }
                }
            });
        }
        // The fields are set on the calling thread even when no activity is attached, so the
        // speech and alarm calculations stay current.
        setHours(hours);
        setMinutes(minutes);
        setSeconds(seconds);
    }

    @Override
    public void OnClockFinished() {
        ON_CLOCK_FINISHED = true;
        setPauseModeOff();
    }

    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
        Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> items = super.getDestinationTypesList();

        // Map.put replaces any DEL entry that the base mapping already had.
        items.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);

        return items;
    }

    /**
     * Updates at hundredth precision are ignored, because this screen shows whole seconds only.
     */
    @Override
    public void OnClockEvent(Integer hours, Integer minutes, Integer seconds, Integer hundredth) {

    }

    private String getTextContent() {
        return scrollContentView.getText().toString();
    }

    private void displayTimer(final String data) {
        // The null check covers calls that arrive before the view exists or after it is gone, such
        // as a posted OnClockEvent update.
        if ((data != null) && (scrollContentView != null)) {
            scrollContentView.setText(data);
        }
    }


    private void stopTimerAlarm() {
        // The PendingIntent uses the same receiver class, request code 0 and flags as the
        // scheduling methods, so it matches theirs and cancel removes the pending broadcast. The
        // saved start time is cleared as well.
        Intent i = new Intent(getCurrentContext(), TimerReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(getCurrentContext(), 0, i, 0);
        AlarmManager am = (AlarmManager) getCurrentContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        //save
        ClockPreferences.saveData(getCurrentContext(), "SHARED_CLOCK", "timer_start_saved", null);
    }

    /**
     * Saves the wall-clock start time as HH:mm:ss and schedules the broadcast for now plus the
     * full initial duration. For example, 0h 5m 30s gives now + 330000 ms.
     */
    private void resetTimerAlarm() {
        //manage the alarm
        Calendar c = Calendar.getInstance();
        int hh = c.get(Calendar.HOUR_OF_DAY);
        int mm = c.get(Calendar.MINUTE);
        int ss = c.get(Calendar.SECOND);
        String currentDate = String.format("%02d", hh) + ":" + String.format("%02d", mm) + ":" + String.format("%02d", ss);
        //save
        ClockPreferences.saveData(getCurrentContext(), "SHARED_CLOCK", "timer_start_saved", currentDate);

        //launch the new timer
        Intent i = new Intent(getCurrentContext(), TimerReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(getCurrentContext(), 0, i, 0);
        AlarmManager am = (AlarmManager) getCurrentContext().getSystemService(getCurrentContext().ALARM_SERVICE);
        long diff = System.currentTimeMillis() + 1000 * 3600 * getInitHours() + 1000 * 60 * getInitMinutes() + 1000 * getInitSeconds();
        // From API 23, setExactAndAllowWhileIdle is used so the alarm still fires in Doze. APIs 19
        // to 22 use setExact, because set became inexact from API 19. Older APIs use set, which is
        // exact there.
        if (Build.VERSION.SDK_INT >= 23) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, diff, pi);
        } else if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, diff, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, diff, pi);
        }
    }

    /**
     * Parses the remaining and initial durations as UTC times of day, so their difference is the
     * elapsed countdown in milliseconds. Parse failures propagate to launchYesAction's catch.
     */
    private void resumeTimerAlarm() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date current_timer = format.parse(String.format("%02d", getHours()) + ":"
                + String.format("%02d", getMinutes()) + ":" + String.format("%02d", getSeconds()));

        Date end_timer = format.parse(String.format("%02d", getInitHours()) + ":"
                + String.format("%02d", getInitMinutes()) + ":" + String.format("%02d", getInitSeconds()));

        // With nothing elapsed (remaining equals initial), nothing is saved or scheduled.
        if ((end_timer.getTime() - current_timer.getTime()) > 0) {

            long time_elapsed = end_timer.getTime() - current_timer.getTime();

            long dayMillis = 24L * 60 * 60 * 1000;
            // The start time is the current time minus the elapsed time, wrapped into one day by
            // the double modulo. For example, with the initial time 00:10:00, the remaining time
            // 00:04:00 and now 00:03:00: 180000 - 360000 = -180000, which wraps to 86220000, saved
            // as "23:57:00".
            long reelAlarmTime = ((format.parse(getCurrentTime()).getTime() - time_elapsed) % dayMillis + dayMillis) % dayMillis;

            int diffSeconds = (int) (reelAlarmTime / 1000 % 60);
            int diffMinutes = (int) (reelAlarmTime / (60 * 1000) % 60);
            int diffHours = (int) (reelAlarmTime / (60 * 60 * 1000) % 24);

            //save
            ClockPreferences.saveData(getCurrentContext(), "SHARED_CLOCK", "timer_start_saved",
                    String.format("%02d", diffHours) + ":" + String.format("%02d", diffMinutes) + ":" + String.format("%02d", diffSeconds));

            //launch the new timer
            Intent i = new Intent(getCurrentContext(), TimerReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(getCurrentContext(), 0, i, 0);
            AlarmManager am = (AlarmManager) getCurrentContext().getSystemService(getCurrentContext().ALARM_SERVICE);
            // The alarm fires after the remaining time, not the full duration. With 4 minutes
            // left, that is now + 240000 ms.
            long diff = System.currentTimeMillis() + 1000 * 3600 * getHours() + 1000 * 60 * getMinutes() + 1000 * getSeconds();
            if (Build.VERSION.SDK_INT >= 23) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, diff, pi);
            } else if (Build.VERSION.SDK_INT >= 19) {
                am.setExact(AlarmManager.RTC_WAKEUP, diff, pi);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, diff, pi);
            }
        }
    }

    /**
     * Local wall-clock time, zero-padded. resumeTimerAlarm parses it with its UTC formatter, so it
     * becomes a plain milliseconds-of-day value.
     */
    private String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        int hh = c.get(Calendar.HOUR_OF_DAY);
        int mm = c.get(Calendar.MINUTE);
        int ss = c.get(Calendar.SECOND);
        return String.format("%02d", hh) + ":" + String.format("%02d", mm) + ":" + String.format("%02d", ss);
    }

    /**
     * Remaining time in HH:MM:SS form, for example 1h 2m 3s gives "01:02:03". It is saved as the
     * paused state.
     */
    private String getPauseTime() {
        return String.format("%02d", getHours()) + ":" + String.format("%02d", getMinutes()) + ":" + String.format("%02d", getSeconds());
    }

    private String getInitTime() {
        return String.format("%02d", getInitHours()) + ":" + String.format("%02d", getInitMinutes()) + ":" + String.format("%02d", getInitSeconds());
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getInitHours() {
        return inithours;
    }

    public int getInitMinutes() {
        return initminutes;
    }

    public int getInitSeconds() {
        return initseconds;
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return new FragmentKeyboard.NavigationKeyboardBuilder()
                .addKey(FragmentKeyboard.KeyboardEventEnum.INFOS)
                .addKey(FragmentKeyboard.KeyboardEventEnum.GLOBAL_MENU)
                .addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\uE04D")
                .buildAsList();
    }

    /**
     * Switches the YES label between two glyphs according to clock.isRunning(). Does nothing while
     * clock is null.
     */
    private void refreshPlayPauseButtonState() {
        if (clock != null) {
            setNavKeyboardCustomLabelForKey(FragmentKeyboard.KeyboardEventEnum.YES,
                    clock.isRunning() ? "\uE04D" : "\uE04C");
        }
    }

}

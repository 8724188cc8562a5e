/*
 * Runs a stopwatch screen that shows elapsed minutes, seconds and hundredths above a list of
 * recorded laps, driven by keyboard events and spoken feedback. A Clock calls back OnClockEvent,
 * which stores the time under timeLock and posts the display update to the UI thread. YES starts,
 * stops or resumes the clock, ONE records a lap into the ChronoAdapter, DEL resets the clock and
 * clears laps, and NO asks for confirmation before leaving. The flags CHRONO_RESET, FIRST_TIME and
 * SPELL_RULES carry state between these handlers and the lifecycle callbacks.
 */
package com.garleza.alarm.chronometer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.alarm.R;
import com.garleza.alarm.chronometer.adapter.ChronoAdapter;
import com.garleza.alarm.mainutils.Clock;
import com.garleza.alarm.mainutils.ClockListener;
import com.garleza.customComponents.TextViewMultiContent;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboard;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboardBuilder;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.display.topbar.fragments.FragmentTopbar;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.textsize.TextSizeWrapper;

import java.util.List;
import java.util.Map;

public class DynamicChronometerFragment extends FragmentScreenListDynamic implements ClockListener {

    /**
     * Created once in onViewCreated and released in onDestroy, so a recreated view keeps the same
     * running clock.
     */
    private Clock clock = null;
    private int hours = 0;
    private int minutes = 0;
    private int seconds = 0;
    private int hundredth = 0;
    /**
     * Guards the four time fields so launchOneAction reads a consistent minutes/seconds/hundredths
     * triple while OnClockEvent may be writing them.
     */
    private final Object timeLock = new Object();

    private TextViewMultiContent chronoTextView = null;

    /**
     * While true, clock ticks render the initial values instead of the reported time; DEL and
     * clock creation set it, and YES, NO and the confirmation's "no" branch clear it.
     */
    private boolean CHRONO_RESET = false;
    /**
     * Makes the first YES call startClockIncrement; every later YES toggles between stopClock and
     * restartClock.
     */
    private boolean FIRST_TIME = true;
    /**
     * Cleared on the first onResume so the usage rules are spoken once per fragment instance.
     */
    private boolean SPELL_RULES = true;

    public DynamicChronometerFragment() {
    }

    public DynamicChronometerFragment(ChronoAdapter adapter, int titleResId) {
        super(adapter, titleResId);
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @param context the context
     * @return a new instance of DynamicChronometerFragment
     */
    public static DynamicChronometerFragment createInstance(Context context) {
        // The adapter holds lap labels as "mm:ss:hh" strings, which getLapsText parses back by
        // fixed offsets.
        ChronoAdapter adapter = new ChronoAdapter(context, R.layout.garleza_alarm_content_list_item);
        return new DynamicChronometerFragment(adapter, R.array.garleza_alarm_chrono_title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The time view is built in code and inserted at index 1 of the root, which must be a
        // LinearLayout for the cast below.
        chronoTextView = new TextViewMultiContent(getCurrentContext());

        LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsTextView.setMargins(0, 0, 0, 0);
        chronoTextView.setLayoutParams(paramsTextView);
        chronoTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        chronoTextView.setScroller(new Scroller(getCurrentContext()));
        chronoTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the time interrupts any ongoing speech and disables auto-play before
                // speaking the current time.
                if (parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()) {
                    parent.getGarlezaT2SWrapper().pause(false);
                    parent.getGarlezaT2SWrapper().setAutoPlay(false);
                }
                speelTimeCountDown(true, getMinutes(), getSeconds(), getHundredths());
            }
        });
        chronoTextView.setTextSize(TextSizeWrapper.getTextSize());
        ((LinearLayout) this.getView()).addView(chronoTextView, 1);
        initContent(getHours(), getMinutes(), getSeconds(), getHundredths());

        // The null check keeps an existing clock across view recreation; a new clock starts from
        // the current fields, which are all 0 before any tick.
        if (clock == null) {
            clock = new Clock(getInitHours(), getMinutes(), getSeconds(), getHundredths(), this);
            // Set so that ticks before the first YES keep showing the initial 00:00:00.
            CHRONO_RESET = true;
        }
    }

    protected void setTextFilterSize() {
        // Called from pinch handling; does nothing before onViewCreated has built the view.
        if (chronoTextView != null) {
            float factor = TextSizeWrapper.getTextSize();
            chronoTextView.setTextSize(factor);
        }
    }

    @Override
    public void onPinchContinuous(GarlezaGesturesDetector detector, float factor) {
        super.onPinchContinuous(detector, factor);
        // The time text is resized only when blind mode is off, zoom is not locked and the top bar
        // is not LARGE.
        if (!isBlindMode() && !parent.isZoomLocked) {
            if (parent.getTopbarType() != FragmentTopbar.TopbarType.LARGE) {
                setTextFilterSize();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Énoncer les règles d'utilisation une seule fois
        if (SPELL_RULES) {
            SPELL_RULES = false;
            launchAudioTask(52, this.getString(R.string.garleza_alarm_chrono_rule_of_uses), true, true, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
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
        super.onDestroy();
        // Stops the clock and detaches this listener so no further ticks reach a destroyed
        // fragment; nulling it lets a later onViewCreated build a fresh clock.
        try {
            if (clock != null) {
                clock.stopClock();
                clock.removeClockListener(this);
                clock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Méthode d'initialisation du contenu du fragment
     *
     * @param hours
     * @param minutes
     * @param seconds
     * @param hundredth
     */
    public void initContent(int hours, int minutes, int seconds, int hundredth) {
        // Afficher le laps de temps
        chronoTextView.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + ":" + String.format("%02d", hundredth));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }

    @Override
    public void handleKeyEvent(final KeyboardEventEnum event) {
        // Captured before the parent handler can move the cursor, so launchUpAction sees the
        // position the user pressed UP from.
        final int cursorBefore = getIndexCursor();
        // Utilisation du gestionnaire générique de la classe parent en local
        if ((event.equals(KeyboardEventEnum.UP) && getIndexCursor() - 1 < 0) || event.equals(KeyboardEventEnum.NO)) {
            // Ne pas transmettre "haut" en haut de la liste, ni "non" qui est géré localement
        } else {
            // Every event except NO and an UP at the top of the list goes through the parent's
            // generic handling first, then the local switch below runs for all events.
            super.handleKeyEvent(event);
        }

        // Écrire ici les spécialités locales
        switch (event) {
            case YES:
                launchYesAction(getIndexCursor());
                break;
            case NO:
                launchNoAction(getIndexCursor());
                break;
            case UP:
                // With cursorBefore at 0, UP is not forwarded and instead announces the elapsed
                // time.
                launchUpAction(cursorBefore, event);
                break;
            case MENU:
                launchMenuAction(getIndexCursor());
                break;
            case ONE:
                launchOneAction(getIndexCursor());
                break;
            case DEL:
                launchDelAction(getIndexCursor());
                break;
            default:
                break;
        }
    }

    /**
     * Méthode raccourci permettant de donner le temps d'un tour lisible audiblement parlant (en toutes lettres)
     *
     * @param position
     * @return
     */
    private String getLapsText(int position) {
        // Position comes from the list cursor; a null label yields an empty message.
        String laps = getAdapter().getItemLabel(position);
        String spellTimeCountDown = "";
        String msg = "";
        if (laps != null) {
            // These offsets follow the "%02d:%02d:%02d" label written by launchOneAction, so the
            // three fields hold minutes, seconds and hundredths.
            // "01:05:30" gives 1, 5 and 30. A field of three digits or more shifts the offsets,
            // and a non-numeric label throws NumberFormatException.
            int lapMinutes = Integer.parseInt(laps.substring(0, 2));
            int lapSeconds = Integer.parseInt(laps.substring(3, 5));
            int lapHundredths = Integer.parseInt(laps.substring(6, 8));
            // Zero minutes or seconds are left out, but hundredths are always spoken; for position
            // 2 and "00:05:30" the message is the measure label, "3. ", then "5" with the seconds
            // label and "30" with the hundredths label.
            if (lapMinutes > 0) {
                spellTimeCountDown += Integer.toString(lapMinutes) + " " + getString(R.string.garleza_alarm_minutes_label) + " ";
            }
            if (lapSeconds > 0) {
                spellTimeCountDown += Integer.toString(lapSeconds) + " " + getString(R.string.garleza_alarm_seconds_label) + " ";
            }
            spellTimeCountDown += Integer.toString(lapHundredths) + " " + getString(R.string.garleza_alarm_hundredths_label);
            msg = getString(R.string.garleza_alarm_chrono_label_measure) + Integer.toString(position + 1) + ". " + spellTimeCountDown;
        }
        return msg;
    }

    /**
     * Permet d'épeler aurallement le compte à rebous.
     *
     * @param flush
     * @param minutes
     * @param seconds
     * @param hundredth
     */
    private void speelTimeCountDown(boolean flush, int minutes, int seconds, int hundredth) {
        String spellTimeCountDown = "";
        // Builds the same phrase as getLapsText; e.g. 0, 12, 7 speaks "12" with the seconds label
        // then "7" with the hundredths label.
        if (minutes > 0) {
            spellTimeCountDown += Integer.toString(minutes) + " " + getString(R.string.garleza_alarm_minutes_label) + " ";
        }
        if (seconds > 0) {
            spellTimeCountDown += Integer.toString(seconds) + " " + getString(R.string.garleza_alarm_seconds_label) + " ";
        }
        spellTimeCountDown += Integer.toString(hundredth) + " " + getString(R.string.garleza_alarm_hundredths_label);
        // Nothing is spoken when all three values sum to zero, such as right after a reset.
        if (minutes + seconds + hundredth > 0) {
            launchAudioTask(52, spellTimeCountDown, flush, true, false);
        }
    }

    /**
     * Récupérer la chaine à dcire par le système
     *
     * @param minutes
     * @param seconds
     * @param hundredth
     * @return
     */
    private String getSpeelTimeCountDownString(int minutes, int seconds, int hundredth) {
        String spellTimeCountDown = "";
        if (minutes > 0) {
            spellTimeCountDown += Integer.toString(minutes) + " " + getString(R.string.garleza_alarm_minutes_label) + " ";
        }
        if (seconds > 0) {
            spellTimeCountDown += Integer.toString(seconds) + " " + getString(R.string.garleza_alarm_seconds_label) + " ";
        }
        spellTimeCountDown += Integer.toString(hundredth) + " " + getString(R.string.garleza_alarm_hundredths_label);
        // Returns an empty string for a zero total, which actionClick1Finger then passes to
        // launchAudioTask.
        if (minutes + seconds + hundredth <= 0) {
            spellTimeCountDown = "";
        }
        return spellTimeCountDown;
    }

    /**
     * Action pour la touche "y"
     *
     * @param position
     */
    public void launchYesAction(int position) {
        try {
            // The first press starts the increment clock; later presses branch on whether the
            // clock is running.
            if (FIRST_TIME) {
                CHRONO_RESET = false;
                // Lancement de l'horloge / compte à rebours
                clock.startClockIncrement(this);
                FIRST_TIME = false;
                // Confirmation du départ
                launchAudioTask(52, this.getString(R.string.garleza_alarm_chrono_label_start), true, true, false);
            } else {
                if (clock != null && clock.isRunning()) {
                    clock.stopClock();
                    // Confirmation de l'arrêt
                    launchAudioTask(52, this.getString(R.string.garleza_alarm_chrono_label_stop), true, true, false);
                    // Speaks the stopped time without flushing, so it is queued after the stop
                    // confirmation.
                    speelTimeCountDown(false, getMinutes(), getSeconds(), getHundredths());
                } else {
                    // Chooses the "start" announcement when the clock sits at its initial values
                    // and "resume" otherwise, then restarts it.
                    if (getMinutes() == getInitMinutes() && getSeconds() == getInitMinutes() && getHundredths() == getInitHundredths()) {
                        launchAudioTask(52, this.getString(R.string.garleza_alarm_chrono_label_start), true, true, false);
                    } else {
                        launchAudioTask(52, this.getString(R.string.garleza_alarm_chrono_label_resume), true, true, false);
                    }
                    CHRONO_RESET = false;
                    clock.restartClock();
                }
            }
            // Reached after each YES branch unless an exception is thrown earlier in the try
            // block.
            launchNextNavigationKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action pour la touche "n"
     *
     * @param position
     */
    public void launchNoAction(int position) {
        try {
            // The reset display flag is cleared before the leave confirmation screen opens.
            CHRONO_RESET = false;
            launchConfirmBeforeLeave();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action pour la touche "^"
     *
     * @param position
     * @param event
     */
    public void launchUpAction(int position, KeyboardEventEnum event) {
        // Only acts on UP from the first list row; other UP presses were already handled by the
        // parent as list navigation.
        if (event.equals(KeyboardEventEnum.UP) && position - 1 < 0) {
            // Annoncer le temps écoulé
            launchAudioTask(52, this.getString(R.string.garleza_alarm_chrono_label_time), true, true, false);
            speelTimeCountDown(false, getMinutes(), getSeconds(), getHundredths());
        }
    }

    /**
     * Action pour la touche "M"
     *
     * @param position
     */
    public void launchMenuAction(int position) {
    }

    /**
     * Action pour la touche "1"
     *
     * @param position
     */
    public void launchOneAction(int position) {
        final int minutes;
        final int seconds;
        final int hundredth;
        // The snapshot under timeLock keeps a tick from mixing old and new fields, e.g. seconds
        // rolling over between reading seconds and hundredths.
        synchronized (timeLock) {
            minutes = getMinutes();
            seconds = getSeconds();
            hundredth = getHundredths();
        }

        // Stored as zero-padded "mm:ss:hh" so getLapsText can slice it at offsets 0, 3 and 6.
        getAdapter().addLaps(String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + ":" + String.format("%02d", hundredth));

        // Confirmation de la prise du tour
        launchAudioTask(52, this.getString(R.string.garleza_alarm_laps_label_take), true, true, false);
        // Speaks the snapshot, not the live fields, so the announced lap matches the stored one.
        speelTimeCountDown(false, minutes, seconds, hundredth);
    }

    /**
     * Action pour la touche "DEL"
     *
     * @param position
     */
    public void launchDelAction(int position) {
        try {
            // Resets to the init values, all 0, then clears laps and redraws 00:00:00 directly
            // instead of waiting for a tick.
            clock.resetClock(getInitHours(), getInitMinutes(), getInitSeconds(), getInitHundredths());
            launchAudioTask(52, this.getString(R.string.garleza_alarm_chrono_label_reset), true, true, false);

            // Effacer la liste des tours
            getAdapter().clearLapsList();
            chronoTextView.setText(String.format("%02d", getInitMinutes()) + ":" + String.format("%02d", getInitSeconds()) + ":" + String.format("%02d", getInitHundredths() / 10));
            // Keeps later ticks showing the initial values until YES clears the flag.
            CHRONO_RESET = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action de la demande de confirmation de sortie
     */
    public void launchConfirmBeforeLeave() {
        // Index 0 runs on "yes" and index 1 on "no" in FragmentScreenScrollYesNoSynchronous.
        Runnable[] runYesNo = new Runnable[]{
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Arrêter le chrono si c'est encore le cas
                            if (clock != null && clock.isRunning()) {
                                // Stops the clock before leaving so it no longer ticks into this
                                // fragment.
                                clock.stopClock();
                            }

                            // Utiliser le framework en mode normal pour terminer la destruction de la vue courante
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Passage en mode normal vers la vue suivante...
                                    callSuperKeyEvent(KeyboardEventEnum.NO);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },

                // Si l'utilisateur clique non, alors il revient dans la fonctionnalité
                new Runnable() {
                    @Override
                    public void run() {
                        // Answering "no" returns to the stopwatch without touching the clock.
                        CHRONO_RESET = false;
                    }
                }
        };

        int index = R.array.garleza_alarm_leave_stopwatch;
        // The string array supplies two entries, passed as the question's two text arguments in
        // order.
        FragmentScreenScrollYesNoSynchronous question = new FragmentScreenScrollYesNoSynchronous(this.parent.getResources().getStringArray(index)[0], this.parent.getResources().getStringArray(index)[1], runYesNo);
        launchNewFragment(FragmentScreenType.SCREEN, question, true);

    }

    /**
     * Appeler la méthode du framework de l'application
     *
     * @param event
     */
    private void callSuperKeyEvent(KeyboardEventEnum event) {
        // Bypasses this class's handleKeyEvent, which never forwards NO, so the parent's normal NO
        // handling can close the screen.
        super.handleKeyEvent(event);
    }

    @Override
    public ChronoAdapter getAdapter() {
        // The cast holds because createInstance always passes a ChronoAdapter.
        return (ChronoAdapter) super.getAdapter();
    }

    @Override
    public void OnClockEvent(Integer hours, Integer minutes, Integer seconds) {

    }

    @Override
    public void OnClockFinished() {
    }

    @Override
    public Map<KeyboardEventEnum, FragmentScreenType> getDestinationTypesList() {
        Map<KeyboardEventEnum, FragmentScreenType> destinations = super.getDestinationTypesList();

        // Adds DEL to the parent's destination map with SCREEN as its type.
        destinations.put(KeyboardEventEnum.DEL, FragmentScreenType.SCREEN);
        return destinations;
    }

    @Override
    public boolean setDividerVisible() {
        return true;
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

    /**
     * Récupérer la valeur des heures
     *
     * @return
     */
    public int getInitHours() {
        // The init getters all return 0 and define the value DEL resets to and the "start" versus
        // "resume" test in launchYesAction.
        return 0;
    }

    /**
     * Récupérer la valeur des minutes
     *
     * @return
     */
    public int getInitMinutes() {
        return 0;
    }

    /**
     * Récupérer la valeur des secondes
     *
     * @return
     */
    public int getInitSeconds() {
        return 0;
    }

    /**
     * Récupérer la valeur des hundredth
     *
     * @return
     */
    public int getInitHundredths() {
        return 0;
    }

    public int getHundredths() {
        return hundredth;
    }

    public void setHundredths(int hundredth) {
        this.hundredth = hundredth;
    }

    @Override
    protected void actionClick1Finger() {
        // A one-finger tap acts as a toggle: it pauses speech in progress, otherwise speaks the
        // current time.
        if (parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()) {
            parent.getGarlezaT2SWrapper().pause(false);
        } else {
            launchAudioTask(52, getSpeelTimeCountDownString(getMinutes(), getSeconds(), getHundredths()), true, true, false);
        }
    }

    @Override
    protected String getAudioToReadOnScroll() {
        // Scrolling reads the lap under the cursor through getLapsText.
        return getLapsText(getIndexCursor());
    }

    @Override
    public void OnClockEvent(final Integer hours, final Integer minutes, final Integer seconds, final Integer hundredth) {
        // The UI update is skipped when the fragment is detached, but the fields below are still
        // updated.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!CHRONO_RESET) {
                        // The reported hundredth value is divided by 10 for display, e.g. 450
                        // shows as 45, matching what setHundredths stores below.
                        chronoTextView.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + ":" + String.format("%02d", (hundredth / 10)));
                    } else {
                        chronoTextView.setText(String.format("%02d", getInitMinutes()) + ":" + String.format("%02d", getInitSeconds()) + ":" + String.format("%02d", getInitHundredths() / 10));
                    }
                }
            });
        }
        // Field writes happen on the calling thread under timeLock, separate from the posted UI
        // update.
        synchronized (timeLock) {
            setHours(hours);
            setMinutes(minutes);
            setSeconds(seconds);
            setHundredths((hundredth / 10));
        }
    }

    @Override
    public List<NavigationKeyboard> getNavigationKeyboardTypes() {
        // Two keyboards are offered: the first binds YES and DEL, the second YES and ONE, both
        // with INFOS.
        NavigationKeyboard navigationKeyboardDefault = new NavigationKeyboardBuilder().addKey(KeyboardEventEnum.INFOS).addKey(KeyboardEventEnum.YES, "\ue04c").addKey(KeyboardEventEnum.DEL, "\ue05f").build();
        NavigationKeyboard navigationKeyboard = new NavigationKeyboardBuilder().addKey(KeyboardEventEnum.INFOS).addKey(KeyboardEventEnum.YES, "\ue04d").addKey(KeyboardEventEnum.ONE, "\ue05e").build();
        return NavigationKeyboardBuilder.buildAsList(navigationKeyboardDefault, navigationKeyboard);
    }

    @Override
    public boolean isHideKeyboardOnScrollEnabled() {
        // Returning false keeps the keyboard visible while scrolling the lap list.
        return false;
    }

}

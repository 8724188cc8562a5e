/*
 * Shows the calendar settings as a list menu and applies the chosen options. One class serves
 * three screens chosen by menuId: the main settings list, the first-day-of-week choice and,
 * through an anonymous subclass, the date-format choice; change_format and
 * change_first_day_of_week open the latter two as new fragments. Notification on/off and vibration
 * are toggled directly in the "calendar_preference" SharedPreferences, and the listener registered
 * in onCreate and removed in onDestroy redraws the status texts when either key changes. First-day
 * and format choices go through Utils.setSharedPreference and then close the submenu.
 */
package com.garleza.calendar.v2.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.calendar.R;
import com.garleza.calendar.adapter.CalendarsAdapter;
import com.garleza.calendar.fragments.FragmentScreenCalendars;
import com.garleza.calendar.v2.utils.Utils;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;

import java.util.Calendar;

public class FragmentCalendarParameters extends FragmentScreenListMenu implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Preferences read and toggled by this screen; set in onCreate, so it is null before then.
     */
    private SharedPreferences prefs = null;

    public FragmentCalendarParameters() {
        super();
    }

    public FragmentCalendarParameters(int menuId, int layoutListItem, int title) {
        super(menuId, layoutListItem, title, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy ties the listener to this fragment's
        // life, so a destroyed screen is not redrawn.
        prefs = parent.getSharedPreferences("calendar_preference", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Extras are filled on every view creation, so returning to the screen shows current
        // values.
        updateScreen();
        return v;
    }

    private void updateScreen() {
        // tab and days are parallel: menu entry i matches day i. With Monday as first day only the
        // Monday entry gets the " *" mark and the shown text; the other two get an empty mark and
        // the hidden text.
        if (menuId == R.array.garleza_calendar_menu_calendar_parameters_first_day_of_week) {
            int first_day_of_week = Utils.getFirstDayOfWeek(parent);
            int tab[] = {
                    R.array.garleza_calendar_menu_calendar_parameters_first_day_saturday,
                    R.array.garleza_calendar_menu_calendar_parameters_first_day_sunday,
                    R.array.garleza_calendar_menu_calendar_parameters_first_day_monday
            };
            int days[] = {
                    Calendar.SATURDAY,
                    Calendar.SUNDAY,
                    Calendar.MONDAY
            };

            for (int i = 0; i < tab.length; i++) {
                if (days[i] == first_day_of_week) {
                    setExtra(tab[i],
                            " *", parent.getString(R.string.garleza_calendar_string_is_shown));
                } else {
                    setExtra(tab[i],
                            "", parent.getString(R.string.garleza_calendar_string_is_hidden));
                }
            }
        } else {
            // Any other menuId shows notification status and vibration; both read as false when
            // never stored.
            final boolean enabled = prefs.getBoolean("status_enabled_preference", false);
            boolean vibration = prefs.getBoolean("vibrate_preference", false);

            if (enabled) {
                setExtra(R.array.garleza_calendar_menu_parameters_change_notification_status,
                        ": " + parent.getString(R.string.generic_word_enabled),
                        " " + parent.getString(R.string.generic_word_enabled));
                if (vibration) {
                    setExtra(R.array.garleza_calendar_menu_parameters_change_notification_vibration,
                            ": " + parent.getString(R.string.generic_word_enabled),
                            " " + parent.getString(R.string.generic_word_enabled));
                } else {
                    setExtra(R.array.garleza_calendar_menu_parameters_change_notification_vibration,
                            ": " + parent.getString(R.string.generic_word_disabled),
                            " " + parent.getString(R.string.generic_word_disabled));
                }
            } else {
                setExtra(R.array.garleza_calendar_menu_parameters_change_notification_status,
                        ": " + parent.getString(R.string.generic_word_disabled),
                        " " + parent.getString(R.string.generic_word_disabled));
                // With notifications off the vibration item gets an empty extra, matching
                // change_notification_vibration, which refuses to toggle in that state.
                setExtra(R.array.garleza_calendar_menu_parameters_change_notification_vibration,
                        "");
            }
        }
    }

    public void change_format() {
        // The format screen is an anonymous subclass whose onCreateView first runs updateScreen
        // through super, then adds a sample of each format.
        FragmentScreenListMenu fragment = new FragmentCalendarParameters(
                R.array.garleza_calendar_menu_calendar_parameters_date_format,
                R.layout.layout_list_item,
                R.array.garleza_calendar_title_calendar_parameters_date_format) {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View v = super.onCreateView(inflater, container, savedInstanceState);

                // Holds the current moment, used only as the value each sample format is applied
                // to.
                Calendar mDummyDate = Calendar.getInstance();
                String dateFormats[] = getResources().getStringArray(R.array.date_format_values);
                String formattedDates[] = new String[dateFormats.length];
                Settings.System.getString(
                        parent.getContentResolver(), Settings.System.DATE_FORMAT);

                for (int i = 0; i < formattedDates.length; i++) {
                    // An empty pattern means the system date format, and that sample is wrapped in
                    // the normal_date_format text. Dashes become slashes in every sample.
                    String formatted = (dateFormats[i].length() == 0
                            ? DateFormat.getDateFormat(parent).format(mDummyDate.getTime())
                            : DateFormat.format(dateFormats[i], mDummyDate.getTime()).toString())
                            .replace('-', '/');
                    if (dateFormats[i].length() == 0) {
                        formattedDates[i] =
                                getResources().getString(R.string.normal_date_format, formatted);
                    } else {
                        formattedDates[i] = formatted;
                    }
                }
                // Only the first three patterns are shown, so date_format_values needs at least
                // three entries or the array access above throws ArrayIndexOutOfBoundsException.
                setExtra(R.array.garleza_calendar_menu_calendar_parameters_format_1,
                        " " + formattedDates[0]);
                setExtra(R.array.garleza_calendar_menu_calendar_parameters_format_2,
                        " " + formattedDates[1]);
                setExtra(R.array.garleza_calendar_menu_calendar_parameters_format_3,
                        " " + formattedDates[2]);
                return v;
            }
        };
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                fragment, true);
    }

    public void change_first_day_of_week() {
        FragmentScreenListMenu fragment = new FragmentCalendarParameters(
                R.array.garleza_calendar_menu_calendar_parameters_first_day_of_week,
                R.layout.layout_list_item,
                R.array.garleza_calendar_title_calendar_parameters_first_day_of_week);
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                fragment, true);
    }

    public void choose_calendars() {
        CalendarsAdapter adapter =
                new CalendarsAdapter(parent, R.layout.garleza_calendar_content_list_item_simple);
        FragmentScreenCalendars fragment = new FragmentScreenCalendars(adapter, R.array.garleza_calendar_title_calendar_parameters_list_calendars);
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                fragment,
                true);
    }

    /**
     * Stores an empty pattern, the value the sample code treats as the system date format, then
     * closes the submenu.
     */
    public void format_1() {
        Utils.setSharedPreference(parent, "format_date_preference", "");
        parent.finishCurrentFragment();
    }

    /**
     * Stores the pattern at index 1 of date_format_values, the same one shown as the second
     * sample.
     */
    public void format_2() {
        Utils.setSharedPreference(parent, "format_date_preference", parent.getResources().getStringArray(R.array.date_format_values)[1]);
        parent.finishCurrentFragment();
    }

    public void format_3() {
        Utils.setSharedPreference(parent, "format_date_preference", parent.getResources().getStringArray(R.array.date_format_values)[2]);
        parent.finishCurrentFragment();
    }

    /**
     * Stores a Calendar day constant, the kind of value updateScreen compares with
     * Utils.getFirstDayOfWeek, then closes the submenu.
     */
    public void first_day_saturday() {
        Utils.setSharedPreference(parent, "first_day_of_week_preference", Calendar.SATURDAY);
        parent.finishCurrentFragment();
    }

    public void first_day_sunday() {
        Utils.setSharedPreference(parent, "first_day_of_week_preference", Calendar.SUNDAY);
        parent.finishCurrentFragment();
    }

    public void first_day_monday() {
        Utils.setSharedPreference(parent, "first_day_of_week_preference", Calendar.MONDAY);
        parent.finishCurrentFragment();
    }

    public void change_notification_status() {
        // Flips the stored flag; commit writes synchronously, and the registered listener then
        // calls updateScreen.
        final boolean status = prefs.getBoolean("status_enabled_preference", false);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("status_enabled_preference", !status);
        ed.commit();
    }

    /**
     * The ringtone chooser opens only while notifications are on; otherwise a warning says they
     * are disabled.
     */
    public void change_notification_sound() {
        final boolean enabled = prefs.getBoolean("status_enabled_preference", false);
        if (enabled) {
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                    FragmentChooseNotificationRingtone.createInstance(parent,
                            RingtoneManager.TYPE_NOTIFICATION),
                    true);
        } else {
            displayDisabledStateMessage();
        }
    }

    /**
     * Vibration can be toggled only while notifications are on; its change also reaches the
     * listener.
     */
    public void change_notification_vibration() {
        final boolean enabled = prefs.getBoolean("status_enabled_preference", false);
        if (enabled) {
            final boolean status = prefs.getBoolean("vibrate_preference", false);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("vibrate_preference", !status);
            ed.commit();
        } else {
            displayDisabledStateMessage();
        }
    }

    /**
     * The same message is used as both texts of the yes/no screen, shown as a contextual menu.
     */
    private void displayDisabledStateMessage() {
        FragmentScreenScrollYesNo warning = new FragmentScreenScrollYesNo(
                parent.getString(R.string.garleza_calendar_warning_notification_disabled),
                parent.getString(R.string.garleza_calendar_warning_notification_disabled));
        launchContextualMenuScreen(warning);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these two keys feed the status texts drawn from prefs, so every other key is
        // ignored.
        if ("status_enabled_preference".equals(key) || "vibrate_preference".equals(key)) {
            updateScreen();
        }
    }
}

/*
 * Parameters menu for the local adapter that shows its current discoverable timeout and its name,
 * and opens either the rename screen or a timeout picker. onCreateView reads the stored setting
 * under the "bt_discoverable_timeout" key, maps its value onto a label and then shows the adapter
 * name. set_visibility_timeout builds an anonymous list menu whose entries write a new value under
 * the same key and then close the picker.
 */
package com.garleza.settings.connection.bluetooth.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.settings.bluetooth.BluetoothWrapper;
import com.garleza.SkeletonActivity;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;

/**
 * Screen used to manage parameters of the bluetooth devices
 */
public class FragmentBluetoothParameters extends FragmentScreenListMenu{

    /**
     * May be null; the view code and the picker then skip their wrapper calls, while the rename
     * screen receives it as is.
     */
    private BluetoothWrapper wrapper;

    public FragmentBluetoothParameters(int mLayoutStringArrayRes, int mLayoutListId, int mLayoutTitleRes, BluetoothWrapper wrapper) {
        super(mLayoutStringArrayRes, mLayoutListId, mLayoutTitleRes);
        this.wrapper = wrapper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (wrapper != null) {
            int timeout = wrapper.getDiscoverableTimeout("bt_discoverable_timeout");
            // A result of -1 sets no timeout extra. Otherwise only 0, 120, 300 and 3600 map to
            // labels; for example, 300 selects the five-minutes text, and any other value also
            // sets no extra.
            if (timeout != -1) {
                Log.e("BluetoothGarleza", "timeout="+timeout);
                switch (timeout) {
                    case 0:
                        setExtra(R.array.garleza_settings_set_visibility_timeout, R.array.garleza_settings_string_timeout_no_delay);
                        break;
                    case 120:
                        setExtra(R.array.garleza_settings_set_visibility_timeout, R.array.garleza_settings_string_timeout_two_minutes);
                        break;
                    case 300:
                        setExtra(R.array.garleza_settings_set_visibility_timeout, R.array.garleza_settings_string_timeout_five_minutes);
                        break;
                    case 3600:
                        setExtra(R.array.garleza_settings_set_visibility_timeout, R.array.garleza_settings_string_timeout_one_hour);
                        break;
                    default:
                        break;
                }

            }
            // Set whenever a wrapper exists, whether or not a timeout label was found.
            setExtra(R.array.garleza_settings_whoiam," "+wrapper.getName());
        }


        return v;
    }

    /**
     * Launch the corresponding fragment
     */
    public void rename()
    {
        FragmentRenameDevice frag = new FragmentRenameDevice(R.array.garleza_settings_title_rename_screen, wrapper);
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, true);
    }


    /**
     * Launch the corresponding fragment
     */
    public void set_visibility_timeout()
    {
        // The anonymous subclass supplies the entry handlers; each handler passes an index to
        // setDiscoverableTimeout, which turns it into the string the wrapper stores.
        FragmentScreenListMenu fm = new FragmentScreenListMenu(R.array.garleza_settings_menu_bluetooth_visibility_timeout_entries,
                R.layout.layout_list_item,
                R.array.garleza_settings_title_bluetooth_visibility_timeout) {

            public void timeout_two_minutes() {
                setDiscoverableTimeout(0);
            }


            public void timeout_five_minutes() {
                setDiscoverableTimeout(1);
            }


            public void timeout_one_hour() {
                setDiscoverableTimeout(2);
            }

            public void timeout_no_delay() {
                setDiscoverableTimeout(3);
            }

            // Maps the index to a setting string: timeout_one_hour passes 2, which becomes
            // "onehour", and an unknown index falls back to "twomin". After writing the value the
            // picker closes itself, even when the wrapper is null.
            void setDiscoverableTimeout(int timeout) {
                String timeoutString;
                switch (timeout) {
                    case 0:
                        timeoutString = "twomin";
                        break;
                    case 1:
                        timeoutString = "fivemin";
                        break;
                    case 2:
                        timeoutString = "onehour";
                        break;
                    case 3:
                        timeoutString = "never";
                        break;
                    default:
                        timeoutString = "twomin";
                        break;
                }

                // "twomin" = 120 s / "fivemin" = 300 s / "onehour" = 3600 s / "never" = 0 s
                if (wrapper != null)
                    wrapper.setVisibilityTimeout("bt_discoverable_timeout", timeoutString);

                parent.finishCurrentFragment();
            }


        };
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fm, true);
    }

    @Override
    public boolean isAutoFillList() {
        return true;
    }
}

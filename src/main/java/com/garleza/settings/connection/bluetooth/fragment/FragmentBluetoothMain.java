/*
 * Main Bluetooth settings menu that keeps the local adapter discoverable while it is shown and
 * opens the paired-device, discovered-device and parameter screens. onCreate requests
 * connectable-discoverable mode, onCreateView labels the visibility entry from the current scan
 * mode, set_visibility toggles the mode and relabels the entry, and onDestroy drops back to
 * connectable-only. Every child screen receives the same BluetoothWrapper, so all of them act on
 * one adapter. The MENU key opens the parameters screen as a contextual menu.
 */
package com.garleza.settings.connection.bluetooth.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.settings.bluetooth.BluetoothWrapper;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;
import com.garleza.settings.connection.bluetooth.DeviceAdapter;

import java.util.ArrayList;
import java.util.Set;

/**
 * Screen used to manage bluetooth parameters
 */
public class FragmentBluetoothMain extends FragmentScreenListMenu{

    /**
     * Shared with every screen opened from here; the lifecycle and visibility methods tolerate
     * null, while goto_paired_device needs it set.
     */
    private BluetoothWrapper wrapper;


    public FragmentBluetoothMain(int mLayoutStringArrayRes, int mLayoutListId, int mLayoutTitleRes, BluetoothWrapper wrapper) {
        super(mLayoutStringArrayRes, mLayoutListId, mLayoutTitleRes);
        this.wrapper = wrapper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The entry offers the opposite action: when the adapter is already discoverable it shows
        // the disable text, otherwise the enable text, which is also what a null wrapper gets.
        if( wrapper != null && wrapper.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE )
            setExtra(R.array.garleza_settings_set_visibility, R.array.garleza_settings_set_visibility_disable);
        else
            setExtra(R.array.garleza_settings_set_visibility, R.array.garleza_settings_set_visibility_enable);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests discoverable mode as soon as the screen is created, passing 3600 with it;
        // onDestroy reverts this.
        if( wrapper != null )
            wrapper.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, 3600);
    }

    /**
     * Launch the corresponding fragment
     */
    public void goto_paired_device()
    {
        // Copies the bonded set into a list because DeviceAdapter takes a list; entries follow the
        // set's iteration order.
        ArrayList<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
        Set<BluetoothDevice> pairedDevices = wrapper.getBondedDevices();
        if( pairedDevices.size() > 0 ) {
            for( BluetoothDevice d : pairedDevices ) {
                list.add(d);
            }
        }

        DeviceAdapter adapter = new DeviceAdapter(parent, R.layout.garleza_settings_content_list_item, wrapper, list);

        FragmentScreen fs = new FragmentListPairedDevices(adapter, R.array.garleza_settings_title_paired_devices, wrapper);

        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fs, true);
    }

    /**
     * Launch the corresponding fragment
     */
    public void goto_discovered_device()
    {
        // Starts empty: FragmentListAvailableDevices fills it from ACTION_FOUND broadcasts once it
        // has started discovery.
        ArrayList<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
        DeviceAdapter adapter = new DeviceAdapter(parent, R.layout.garleza_settings_content_list_item, wrapper, list);
        FragmentScreen fs = new FragmentListAvailableDevices(adapter, R.array.garleza_settings_title_discovered_devices, wrapper);



        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fs, true);
    }

    /**
     * Make device visible or not
     */
    public void set_visibility() {
        // From discoverable it switches to connectable with 300 and shows the enable label;
        // otherwise it switches to discoverable with 3600 and shows the disable label. Either way
        // it announces the second string of the new label's array, and a null wrapper changes
        // nothing.
        if( wrapper != null && wrapper.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE ) {
            wrapper.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE, 300);
            setExtra(R.array.garleza_settings_set_visibility, R.array.garleza_settings_set_visibility_enable);
            launchAudioTask(52, parent.getResources().getStringArray(R.array.garleza_settings_set_visibility_enable)[1]);
        }
        else if (wrapper != null){
            wrapper.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE,3600);
            setExtra(R.array.garleza_settings_set_visibility, R.array.garleza_settings_set_visibility_disable);
            launchAudioTask(52, parent.getResources().getStringArray(R.array.garleza_settings_set_visibility_disable)[1]);
        }
    }

    /**
     * Disable bluetooth
     */
    public void disable_bluetooth()
    {
        if( wrapper != null )
            wrapper.disable_bluetooth();

        // Closes this screen whether or not an adapter was available to disable.
        parent.finishCurrentFragment();
    }

    /**
     * Override how a keypad events are handled
     */
    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        // The parent class handles every key first; MENU additionally opens the parameters screen.
        super.handleKeyEvent(event);
        switch( event ) {
            case MENU:
                launchContextualMenuScreen(getGlobalMenuScreen());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {


        // Leaves the adapter connectable but no longer discoverable once this menu is destroyed,
        // undoing the request made in onCreate.
        if( wrapper != null )
            wrapper.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE, 300);
        super.onDestroy();
    }

    @Override
    public FragmentScreen getGlobalMenuScreen() {
        return new FragmentBluetoothParameters(R.array.garleza_settings_menu_bluetooth_parameters,
                R.layout.layout_list_item,
                R.array.garleza_settings_title_bluetooth_parameters,
                wrapper);
    }

}

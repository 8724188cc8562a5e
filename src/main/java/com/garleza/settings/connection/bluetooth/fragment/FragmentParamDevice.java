/*
 * Per-device menu for a paired Bluetooth device, titled with the device's local name and offering
 * rename, unpair, connect and disconnect. Each action calls the shared wrapper and closes this
 * screen; unpair also removes the device from the paired-devices list.
 */
package com.garleza.settings.connection.bluetooth.fragment;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.settings.bluetooth.BluetoothWrapper;
import com.garleza.SkeletonActivity;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;
import com.garleza.settings.connection.bluetooth.BluetoothHelper;

public class FragmentParamDevice extends FragmentScreenListMenu{

    private BluetoothWrapper mBluetoothWrapper;
    private BluetoothDevice device;

    public FragmentParamDevice(int mLayoutStringArrayRes, int mLayoutListId, BluetoothWrapper mLocalBluetoothAdapter, BluetoothDevice device) {
        // Passes -2 rather than a title resource; onCreateView sets the title from the device.
        super(mLayoutStringArrayRes,
                mLayoutListId,
                -2);

        mBluetoothWrapper = mLocalBluetoothAdapter;
        this.device = device;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (device != null) {
            // The name comes from BluetoothHelper through the wrapper; with a null device the base
            // class's title stays.
            this.setTitle(BluetoothHelper.getLocalName(device, mBluetoothWrapper), false);
        }

        return v;
    }

    public void rename() {
        FragmentRenameRemoteDevice frag = new FragmentRenameRemoteDevice(R.array.garleza_settings_title_rename_screen, device, mBluetoothWrapper);
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, true);
    }

    public void unpair() {
        // Requires the target fragment to be a FragmentListPairedDevices; the list entry is
        // removed right after the unpair request, without waiting for any broadcast.
        mBluetoothWrapper.unpair(device);
        ((FragmentListPairedDevices) this.getTargetFragment()).removeDevice(device);
        parent.finishCurrentFragment();
    }

    /**
     * Connect and disconnect close the screen immediately; the outcome is not checked here.
     */
    public void connect() {
        mBluetoothWrapper.connect(device);

        parent.finishCurrentFragment();
    }

    public void disconnect() {
        mBluetoothWrapper.disconnect(device);

        parent.finishCurrentFragment();
    }

    @Override
    public boolean isAutoFillList() {
        return true;
    }
}

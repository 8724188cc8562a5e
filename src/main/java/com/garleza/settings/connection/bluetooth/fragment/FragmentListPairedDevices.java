/*
 * Lists bonded devices and, on selection, opens a FragmentParamDevice whose menu depends on
 * whether the device is currently connected. A device is selected by touch outside blind mode or
 * by YES on the cursor position. removeDevice lets FragmentParamDevice.unpair drop an entry from
 * the shared DeviceAdapter after unpairing.
 */
package com.garleza.settings.connection.bluetooth.fragment;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;

import com.android.settings.bluetooth.BluetoothWrapper;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.settings.R;
import com.garleza.settings.connection.bluetooth.DeviceAdapter;

import java.util.List;

public class FragmentListPairedDevices extends FragmentScreenListDynamic {

    /**
     * Left null by the no-argument constructor; launchAction needs it set.
     */
    private BluetoothWrapper mBluetoothWrapper;

    public FragmentListPairedDevices() {
    }

    public FragmentListPairedDevices(DeviceAdapter adapter, int title, BluetoothWrapper mLocalBluetoothAdapter) {
        super(adapter, title);

        mBluetoothWrapper = mLocalBluetoothAdapter;

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Touch selection is ignored in blind mode, leaving the cursor and YES path.
        if (parent.isBlindMode)
            return;

        if (position < 0 || position > getRealCount()) return;
        vibrate();
        setIndexCursor(position);
        launchAction(position);
    }

    /**
     * Called when the device selected is validated
     *
     * @param posi The position in list of the device
     */
    private void launchAction(int posi) {
        // Chooses the menu by connection state: a connected device gets the connected entries and
        // any other device the disconnected ones; both menus reuse the same wrapper and device.
        if (posi < getRealCount()) {
            List<BluetoothDevice> l = ((DeviceAdapter) mAdapter).getDevices();
            BluetoothDevice d = l.get(posi);
            if (mBluetoothWrapper.isConnected(d)) {
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                        new FragmentParamDevice(R.array.garleza_settings_menu_bluetooth_paired_device_state_connected,
                                R.layout.layout_list_item, mBluetoothWrapper, d), true);
            } else {
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                        new FragmentParamDevice(R.array.garleza_settings_menu_bluetooth_paired_device_state_disconnected,
                                R.layout.layout_list_item, mBluetoothWrapper, d), true);
            }
        }
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        super.handleKeyEvent(event);

        switch (event) {
            case YES:
                launchAction(getIndexCursor());
                break;
            default:
                break;
        }

    }

    @Override
    public boolean isPositionIndicatorEnabled() {
        return true;
    }

    /**
     * Called by FragmentParamDevice.unpair through getTargetFragment, so it is reached only when
     * this list is set as that screen's target.
     */
    public void removeDevice(BluetoothDevice removedDevice) {
        ((DeviceAdapter) mAdapter).removeDevice(removedDevice);

    }

}

/*
 * Lists nearby Bluetooth devices found by discovery and starts pairing with the one the user
 * selects. onCreate registers a broadcast receiver and starts discovery if none is running; each
 * found device is appended to the shared DeviceAdapter and the new count is announced. When a bond
 * reaches BOND_BONDED, the scan stops, the device leaves the list and the screen closes. A
 * two-finger click restarts discovery, and onDestroy unregisters the receiver and stops scanning.
 */
package com.garleza.settings.connection.bluetooth.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.settings.bluetooth.BluetoothWrapper;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.settings.R;
import com.garleza.settings.connection.bluetooth.DeviceAdapter;

import java.util.List;

/**
 * Screen used to manager the list of discoverable bluetooth devices
 */
public class FragmentListAvailableDevices extends FragmentScreenListDynamic {
    // Bluetooth broadcasts listened to while this screen is alive
    private IntentFilter filter = new IntentFilter();
    /**
     * Never changed here, so the position indicator is always reported as enabled.
     */
    private boolean isIndicatorEnabled = true;

    /**
     * Handles every broadcast matching the filter between onCreate and onDestroy; discovery start
     * and finish are received but ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.e("FragmentListAvailableDevices", "FragmentListAvailable BroadcastReceiver action: "+intent.getAction());
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                ((DeviceAdapter) mAdapter).addDevice(device);
                Log.e("FragmentListAvailableDevices", "discovered: "+device.getAddress() + " " + device.getName());
                // The spoken text is the list count followed by the device string; for example, a
                // third found device announces "3" plus that string.
                launchAudioTask(52,
                        getRealCount()+" "+parent.getString(R.string.garleza_settings_string_device),
                        true);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // nothing to do
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // nothing to do
            } else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // ERROR is the fallback when the extra is missing, and it never matches
                // BOND_BONDED.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.ERROR);
                Log.e("FragmentListAvailableDevices", "onReceive: bondState="+bondState);

                // Bond changes are received for any device, but only a completed bond triggers
                // action; other states are only logged.
                if( bondState == BluetoothDevice.BOND_BONDED ) {
                    mBluetoothWrapper.stopScanning();
                    ((DeviceAdapter)mAdapter).removeDevice(device);
                    parent.finishCurrentFragment();
                }
            } else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                // A name can arrive after ACTION_FOUND, so the list is redrawn when one changes.
                if (mAdapter != null)
                    ((DeviceAdapter) mAdapter).notifyDataSetChanged();
            }

        }
    };

    private BluetoothWrapper mBluetoothWrapper;

    public FragmentListAvailableDevices(){
        super();
    }

    /**
     * The filter is filled only here, so the no-argument constructor leaves an empty filter and a
     * null wrapper.
     */
    public FragmentListAvailableDevices(DeviceAdapter adapter, int title, BluetoothWrapper mLocalBluetoothAdapter) {
        super(adapter, title);
        mBluetoothWrapper = mLocalBluetoothAdapter;

        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must stay paired with the unregisterReceiver call in onDestroy.
        parent.registerReceiver(mReceiver, filter);


        // Discovery starts only when none is running, so a scan already in progress is not
        // restarted.
        if( mBluetoothWrapper != null && !mBluetoothWrapper.isDiscovering()) {

            boolean started = mBluetoothWrapper.startDiscovery();
            Log.e("FragmentListAvailableDevices", "startDiscovery: " + started);

        }
    }

    /**
     * Override how the screen is managed when a double tap is made
     * @param detector The detector
     * @param nbFinger The number of fingers
     */
    @Override
    public void onClick(GarlezaGesturesDetector detector, int nbFinger) {
        super.onClick(detector, nbFinger);

        // Only two-finger clicks restart discovery; other finger counts get just the parent
        // behaviour.
        if( nbFinger == 2 && mBluetoothWrapper != null && !mBluetoothWrapper.isDiscovering()) {
            boolean started = mBluetoothWrapper.startDiscovery();
            Log.e("FragmentListAvailableDevices", "startDiscovery: " + started);

        }
    }

    /**
     * Override how the screen is managed when a item is clicked
     * @param adapterView The AdapterView
     * @param view The view
     * @param position The index of the item
     * @param id The id of the item
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Touch selection is ignored in blind mode; a YES key still reaches launchAction through
        // handleKeyEvent.
        if( parent.isBlindMode )
            return;

        if( position < 0 || position > getRealCount() ) return;
        vibrate();
        setIndexCursor(position);
        launchAction(position);
    }

    /**
     * Called to pair the in position posi device
     * @param posi The position of the device in list
     */
    private void launchAction(int posi) {
        // Guards the cursor position coming from YES, so an empty list pairs nothing. Scanning
        // stops before pairing, and the pairing result is only logged; completion is detected
        // later through the bond broadcast.
        if( posi < getRealCount()) {
            List<BluetoothDevice> l = ((DeviceAdapter)mAdapter).getDevices();
            BluetoothDevice d = l.get(posi);
            mBluetoothWrapper.stopScanning();
            boolean success = mBluetoothWrapper.startPairing(d);
            Log.e("FragmentListAvailableDevices", "startPairing="+ success);
        }
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        super.handleKeyEvent(event);

        switch( event ) {
            case YES:
                launchAction(getIndexCursor());
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops listening first, so no found or bond events touch the adapter after the screen is
        // gone, and then stops any running scan.
        parent.unregisterReceiver(mReceiver);

        if( mBluetoothWrapper != null )
            mBluetoothWrapper.stopScanning();
    }

    /**
     * Indicates if the position indicator is enabled
     *
     * @return return true if enabled else false
     */
    @Override
    public boolean isPositionIndicatorEnabled() {
        return isIndicatorEnabled;
    }

}

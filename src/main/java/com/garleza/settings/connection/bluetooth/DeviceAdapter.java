/*
 * Backs a list of Bluetooth devices, showing each as one line with its display name from
 * BluetoothHelper. Rows at or beyond the device count get empty text and have their item states
 * removed. addDevice and removeDevice match devices by address and call notifyDataSetChanged so
 * the list redraws.
 */
package com.garleza.settings.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.settings.bluetooth.BluetoothWrapper;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.settings.R;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class DeviceAdapter extends ListAbstractAdapter {
	
	private ArrayList<BluetoothDevice> devices;
	private BluetoothWrapper mBluetoothWrapper;
		
	public DeviceAdapter(Context context, int layout, BluetoothWrapper bluetoothWrapper, ArrayList<BluetoothDevice> devices) {
		super(context, layout);
		this.mBluetoothWrapper = bluetoothWrapper;
		this.devices = devices;
	}
	
	@Override
	public Object getItem(int position) {
		// Positions past the device count return an empty string instead of throwing.
		if (position < getRealCount())
			return BluetoothHelper.getLocalName(devices.get(position), mBluetoothWrapper);
		else return "";
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// The holder caches the TextViewList and the text size applied to it, so a recycled row
		// can later detect that the global text size has changed.
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);

			holder = new ViewHolder();

			holder.content = (TextViewList) convertView.findViewById(R.id.garleza_settings_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

			// check to make sure textview sizes are correct.
			// will reinflate to get a new view if text
			// size doesn't match.
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();

				holder.content = (TextViewList) convertView.findViewById(R.id.garleza_settings_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}

		holder.content.setSingleLine();
		
		if (devices != null && position < getRealCount())
			holder.content.setText(BluetoothHelper.getLocalName(devices.get(position), mBluetoothWrapper));
		else
			holder.content.setText("");
		
		// Only real device rows get item states, so padding rows stay inert.
		if (position < getRealCount())
			setStatesOnItem(holder.content);
		else removeStatesOnItem(holder.content);
		
		return convertView;
	}
	
	@Override
	public int getRealCount() {
		// Counts only real devices; a null list counts as zero.
		return devices != null ? devices.size() : 0;
	}
	
	/**
	 * Returns the adapter's own list, so changes made through it skip notifyDataSetChanged.
	 */
	public ArrayList<BluetoothDevice> getDevices() {
		return devices;
	}
	
	/**
	 * Duplicates are judged by address, not by object identity, so a second instance of a known
	 * device returns false and leaves the list unchanged.
	 */
	public boolean addDevice(BluetoothDevice newDevice) {
		boolean already_exists = false;
		for (BluetoothDevice device : devices) {
			if (device.getAddress().equals(newDevice.getAddress())) {
				already_exists = true;
				break;
			}
		}

		if (already_exists) {
			return false;
		} else {
			boolean return_val = devices.add(newDevice);
			notifyDataSetChanged();
			return return_val;
		}
	}
	
	public void removeDevice(BluetoothDevice removeDevice) {
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getAddress().equals(removeDevice.getAddress())) {
				devices.remove(i);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * textSize records the size applied when the row was inflated; it is 0 until set.
	 */
	static class ViewHolder {
		TextViewList content;
		float textSize = 0;
	}

}

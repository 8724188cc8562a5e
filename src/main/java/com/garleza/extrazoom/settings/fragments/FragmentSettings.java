/*
 * Shows the top settings screen: a preview of the stored MovingStuff on a light grey panel above a
 * list of four entries. The entries live in the static LIST_ITEMS array, which every instance
 * shares. onCreate resolves each label from its string id before onCreateView hands the array to
 * an ArrayAdapter, which shows each item through toString. Tapping an entry matches its string id
 * and asks SettingsActivity to swap in the shape, size or color fragment, or opens the
 * restore-default dialog with this fragment as its listener.
 */
package com.garleza.extrazoom.settings.fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garleza.extrazoom.R;
import com.garleza.extrazoom.SharedInformation;
import com.garleza.extrazoom.model.MovingStuff;
import com.garleza.extrazoom.settings.SettingsActivity;
import com.garleza.extrazoom.settings.dialogs.RestoreDefaultConfigurationDialog;
import com.garleza.extrazoom.settings.views.MovingStuffView;

public class FragmentSettings extends Fragment implements AdapterView.OnItemClickListener,
		RestoreDefaultConfigurationDialog.RestoreDefaultConfigurationListener {
	
	private MovingStuffView movingStuffView;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Labels must be built before onCreateView creates the adapter, or toString would return
		// null for every row.
		for (ListItem listItem : LIST_ITEMS) {
			listItem.buildRes(this.getActivity());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View fragmentView = inflater.inflate(R.layout.garleza_extra_zoom_fragment_settings, container, false);
		
		fragmentView.findViewById(R.id.garlezaExtraZoomFragmentSettingsLayoutMovingStuffView)
				.setBackgroundColor(Color.LTGRAY);
		this.movingStuffView = (MovingStuffView) fragmentView.findViewById(R.id.garlezaExtraZoomFragmentSettingsMovingStuffView);
		
		SharedInformation sharedInformation;
		MovingStuff movingStuff;
		
		sharedInformation = new SharedInformation(this.getActivity());
		// Read once here for the preview, so the preview is rebuilt from storage each time the
		// view is created.
		movingStuff = sharedInformation.readMovingStuff();
		
		this.displayMovingStuff(movingStuff);
		
		this.listView = (ListView) fragmentView.findViewById(R.id.garlezaExtraZoomFragmentSettingsListView);
		ArrayAdapter<ListItem> adapter = new ArrayAdapter<ListItem>(this.getActivity(),
				android.R.layout.simple_list_item_1, LIST_ITEMS);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);
		
		return fragmentView;
	}

	private void displayMovingStuff(MovingStuff movingStuff) {
		int size = movingStuff.getSize();
		this.movingStuffView.setImageViewDimension(size, size);
		this.movingStuffView.setMovingStuff(movingStuff, true);
	}

	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		ListItem listItem;
		// The click position indexes LIST_ITEMS directly, so the adapter must keep the array's
		// order.
		listItem = LIST_ITEMS[position];
		if (listItem.resId == R.string.settingsMainList_Shape) {
			((SettingsActivity) this.getActivity()).replaceFragment(new FragmentShapes());
		}
		else if (listItem.resId == R.string.settingsMainList_Size) {
			((SettingsActivity) this.getActivity()).replaceFragment(new FragmentSizes());
		}
		else if (listItem.resId == R.string.settingsMainList_Colors) {
			((SettingsActivity) this.getActivity()).replaceFragment(new FragmentColors());
		}
		else if (listItem.resId == R.string.settingsMainList_DefaultConfiguration) {
			RestoreDefaultConfigurationDialog.show(this.getActivity(), this);
		}
	}
	
	// list items
	
	private static final ListItem[] LIST_ITEMS = {
			new ListItem(R.string.settingsMainList_Shape),
			new ListItem(R.string.settingsMainList_Size),
			new ListItem(R.string.settingsMainList_Colors),
			new ListItem(R.string.settingsMainList_DefaultConfiguration)
		};
	
	/**
	 * Pairs a string resource id with its resolved text: the id drives click handling and the text
	 * is what the list displays.
	 */
	private static class ListItem {
		public int resId;
		private String res;
		/**
		 * Only the id is set here; res stays null until buildRes is called with a Context.
		 */
		ListItem(int resId) {
			this.resId = -1;
			this.res = null;
			this.resId = resId;
		}
		
		public void buildRes(Context context) {
			this.res = context.getString(this.resId);
		}
		
		public String toString() {
			return this.res;
		}
	}
	
}

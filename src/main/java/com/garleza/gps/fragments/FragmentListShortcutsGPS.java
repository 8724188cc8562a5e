package com.garleza.gps.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.gps.R;
import com.garleza.gps.adapter.ShortcutsAdapter;

import java.util.ArrayList;

/**
 * Screen that display the list of shortcuts
 * 
 */
public class FragmentListShortcutsGPS extends FragmentScreenListDynamic {

	/**
	 * Shortcuts content, loaded once from resources
	 */
	private static ArrayList<BrowserShortcut> shortcuts = null;

	/**
	 * Constructor
	 */
	public FragmentListShortcutsGPS() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param adapter
	 *            Shortcuts adapter to use
	 */
	public FragmentListShortcutsGPS(ShortcutsAdapter adapter) {
		// Title array shown at the top of the shortcuts list.
		super(adapter, R.array.garleza_gps_gps_list_shortcuts_title);
	}

	/**
	 * Create a new instance of this fragment
	 * 
	 * @param context
	 *            context if needed
	 * @return new shortcuts list fragment
	 */
	public static FragmentListShortcutsGPS createInstance(Context context) {

		// The two-line layout must contain the keylabel and keydesc views that the adapter looks
		// up.
		ShortcutsAdapter adapter = new ShortcutsAdapter(context,
				R.layout.garleza_gps_content_2lines_list_item);

		return new FragmentListShortcutsGPS(adapter);
	}

	/**
	 * Create fragment and init content
	 * 
	 * @param savedInstanceState
	 *            save instance if needed
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onCreate runs before onCreateView, so the shared list is filled before displayContent
		// hands it to the adapter.
		super.onCreate(savedInstanceState);
		// Init content
		initContent();
	}

	/**
	 * Create view and display content
	 * 
	 * @param inflater
	 *            Layout inflater
	 * @param container
	 *            View container
	 * @param savedInstanceState
	 *            Save instance if needed
	 * @return Newly created view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Display content
		displayContent();

		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garleza.display.screen.list.FragmentScreenList#handleKeyEvent(
	 * com.garleza.display.keyboard.KeyboardEventEnum)
	 */
	@Override
	public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);

		switch (event) {
		default:
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.garleza.display.screen.list.FragmentScreenListMenu#onItemClick(android
	 * .widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// Only items of the real content can be selected
		if (!parent.isBlindMode && index >= 0 && index < this.getRealCount()) {
			// Taps are ignored in blind mode and on padding rows past the real content.
			vibrate();

			setIndexCursor(index);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garleza.display.screen.list.FragmentScreenList#getAdapter()
	 */
	@Override
	public ShortcutsAdapter getAdapter() {
		return (ShortcutsAdapter) super.getAdapter();
	}

	/**
	 * Init content to display from resources.
	 */
	public void initContent() {

		// The list is static and built once per process. Later instances reuse it, and resource
		// changes are not reloaded while the process lives.
		if (shortcuts == null) {
			shortcuts = new ArrayList<BrowserShortcut>();

			TypedArray allKeysArray = parent.getResources().obtainTypedArray(
					R.array.garleza_gps_gps_list_shortcuts_allkeys);

			// Each entry points to a typed array whose item 0 is the label string-array id and
			// item 1 the description string-array id.
			for (int i = 0; i < allKeysArray.length(); i++) {
				// Entries that are not resource references are skipped.
				int keyId = allKeysArray.getResourceId(i, -1);
				if (keyId != -1) {

					TypedArray keyArray = parent.getResources()
							.obtainTypedArray(keyId);

					int keyLabelId = keyArray.getResourceId(0, -1);
					int keyDescId = keyArray.getResourceId(1, -1);

					// Both ids are required, or the shortcut is skipped.
					if (keyLabelId != -1 && keyDescId != -1) {

						String[] keyLabel = parent.getResources()
								.getStringArray(keyLabelId);
						String[] keyDesc = parent.getResources()
								.getStringArray(keyDescId);

						if (keyLabel != null && keyDesc != null) {
							// In each string array, index 0 is the displayed text and index 1 the
							// text to read, so both arrays need two items.
							shortcuts.add(new BrowserShortcut(keyLabel[0],
									keyDesc[0], keyLabel[1], keyDesc[1]));
						}

					}

					// Recycled whether or not a shortcut was added.
					keyArray.recycle();
				}
			}

			allKeysArray.recycle();

		}

	}

	/**
	 * Display content
	 */
	public void displayContent() {
		// The adapter keeps a reference to the shared static list, not a copy.
		getAdapter().setContent(shortcuts);
	}

	/**
	 * Show dividers between list items
	 * 
	 * @return True
	 */
	@Override
	public boolean setDividerVisible() {
		return true;
	}

	/**
	 * Class used to save browser shortcuts
	 * 
	 * 
	 */
	public static class BrowserShortcut {

		/**
		 * Key label
		 */
		private String key = null;

		/**
		 * Key text to read
		 */
		private String keyRead = null;

		/**
		 * Description label
		 */
		private String description = null;

		/**
		 * Description text to read
		 */
		private String descriptionRead = null;

		/**
		 * Constructor
		 * 
		 * @param key
		 *            see {@property key}
		 * @param description
		 *            see {@property description}
		 * @param keyRead
		 *            see {@property keyRead}
		 * @param descriptionRead
		 *            see {@property descriptionRead}
		 */
		private BrowserShortcut(String key, String description,
				String keyRead, String descriptionRead) {
			// The constructor is private, so shortcuts are only built by initContent from
			// resources.
			this.key = key;

			this.keyRead = keyRead;

			this.description = description;

			this.descriptionRead = descriptionRead;
		}

		/**
		 * Get the key
		 * 
		 * @return {@property key}
		 */
		public String getKey() {
			return key;
		}

		/**
		 * Get the key to read
		 * 
		 * @return {@property keyRead}
		 */
		public String getKeyRead() {
			return keyRead;
		}

		/**
		 * Get the description
		 * 
		 * @return {@property description}
		 */
		public String getDescription() {
			return description;
		}

		/**
		 * Get the description to read
		 * 
		 * @return {@property descriptionRead}
		 */
		public String getDescriptionRead() {
			return descriptionRead;
		}
	}

}

/*
 * Lists the installed applications fetched from the grid launcher service, and either adds the
 * tapped one to the grid or launches it, depending on the mode. A single shared instance is
 * created on the first request. Later requests reuse it, overwrite its mode and app type, and mark
 * the filter to be cleared at the next resume. The list stays hidden behind a progress bar until
 * the service answers: onServiceConnected asks for apps of the stored type, and handleListApps
 * fills the adapter and removes the bar. onPause unregisters the listener and ends the adapter's
 * threads.
 */
package com.garleza.launcher.gridlauncher.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.filter.FragmentScreenListDynamicFilter;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.launcher.R;
import com.garleza.launcher.GarlezaLauncher;
import com.garleza.launcher.gridlauncher.adapters.ListAppsAdapter;
import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.gridlauncher.model.GridItemApplication;
import com.garleza.launcher.gridlauncher.model.GridItemFolder;
import com.garleza.launcher.gridlauncher.model.GridItemType;
import com.garleza.launcher.gridlauncher.services.IGridLauncherService;
import com.garleza.launcher.gridlauncher.services.InstalledAppsType;
import com.garleza.launcher.gridlauncher.services.clients.GridLauncherServiceClientListener;
import com.garleza.launcher.gridlauncher.services.clients.GridLauncherServiceClientManager;
import com.garleza.launcher.gridlauncher.utils.GridLauncherProperties;
import com.garleza.launcher.gridlauncher.utils.GridLauncherUtils;
import com.garleza.ui.span.GarlezaImageDrawableManager;

import java.util.Arrays;
import java.util.List;

/**
 * Display installed android applications and allow user
 * to add them to Grid Item List or to launch them.
 */
public class FragmentListApps extends FragmentScreenListDynamicFilter
		implements GridLauncherServiceClientListener {

	/**
	 * Static, so the adapter, filter and drawable manager are kept between getInstance calls.
	 */
	private static FragmentListApps instance = null;
	private FragmentListAppsMode mode = null;
	/**
	 * Set when getInstance returns an existing instance; onResume consumes it once and clears the
	 * filter.
	 */
	private boolean needResetFilter = false;
	/**
	 * The same object is handed to the adapter, and pinch and zoom events are forwarded to it.
	 */
	private GarlezaImageDrawableManager garlezaImageDrawableManager;
	private InstalledAppsType installedAppsType = InstalledAppsType.ALL;

	private FragmentListApps(ListAppsAdapter adapter,
							 GarlezaImageDrawableManager garlezaImageDrawableManager) {
		super(adapter, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.garlezaImageDrawableManager = garlezaImageDrawableManager;
	}

	/**
	 * Get the shared instance of this fragment class, created on first call.
	 */
	public static FragmentListApps getInstance(Context context,
											   FragmentListAppsMode mode,
											   InstalledAppsType installedAppsType) {
		// The context is read only on this first call.
		if (instance == null) {
			final GarlezaImageDrawableManager garlezaImageDrawableManager =
					new GarlezaImageDrawableManager(context);
			final ListAppsAdapter adapter =
					new ListAppsAdapter(context, garlezaImageDrawableManager);
			instance = new FragmentListApps(adapter, garlezaImageDrawableManager);
			instance.setTitle(context.getString(R.string.garleza_launcher_gridlauncher_list_apps_title), false);
		} else {
			instance.needResetFilter = true;
		}
		instance.setMode(mode);
		instance.installedAppsType = installedAppsType;
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);

		// Hidden until updateList shows it once the apps arrive.
		if (listViewMenu != null) {
			listViewMenu.setVisibility(View.GONE);
			listViewMenu.setIgnoreBigSizesBug(true);
		}

		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		// A large spinner built with the parent activity as context; updateList finds it by this
		// id to remove it.
		final ProgressBar progressBar = new ProgressBar(parent, null,
				android.R.attr.progressBarStyleLarge);
		progressBar.setLayoutParams(layoutParams);
		progressBar.setId(R.id.garleza_home_grid_launcher_list_apps_preogressbar);

		// Inserting at index 1 needs the root view to already have at least one child.
		if (view != null) {
			((ViewGroup) view).addView(progressBar, 1);
		}
		return view;
	}

	public void setMode(FragmentListAppsMode mode) {
		this.mode = mode;
	}

	private GridLauncherServiceClientManager getGridLauncherServiceClientManager() {
		return ((GarlezaLauncher) parent).getGridLauncherServiceClientManager();
	}

	/**
	 * Each step checks for null, so a result that arrives before the view exists is still stored
	 * in the adapter.
	 */
	void updateList(List<GridItem> list) {
		if (getAdapter() != null) {
			((ListAppsAdapter) getAdapter()).setContent(list);
		}
		if (listViewMenu != null) {
			listViewMenu.setVisibility(View.VISIBLE);
		}
		if (getView() != null) {
			final ProgressBar progressBar = (ProgressBar) getView().findViewById(
					R.id.garleza_home_grid_launcher_list_apps_preogressbar);
			if (progressBar != null && progressBar.getParent() != null) {
				((ViewGroup) progressBar.getParent()).removeView(progressBar);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with unregisterListener in onPause.
		getGridLauncherServiceClientManager().registerListener(this);
		if (needResetFilter) {
			needResetFilter = false;
			resetFilter();
		}
	}

	@Override
	public void onPause() {
		getGridLauncherServiceClientManager().unregisterListener(this);
		if (getAdapter() != null) {
			((ListAppsAdapter) getAdapter()).terminateThreads();
		}
		super.onPause();
	}

	@Override
	protected void onFilterUpdate(String filterText) {
		((ListAppsAdapter) getAdapter()).updateListFroFilterUpdate(filterText);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		final List<GridItem> theList = ((ListAppsAdapter) getAdapter()).getContent();
		final GridItem item;
		// A position outside the content yields null, so neither mode acts and only the filter is
		// reset.
		if (position >= 0 && position < theList.size()) {
			item = theList.get(position);
		} else {
			item = null;
		}
		if (mode == FragmentListAppsMode.ADD_APP && item != null) {
			final FragmentGridLauncher fragmentGrid = FragmentGridLauncher.getInstance();
			GridLauncherProperties.i().addNewItem(item);
			fragmentGrid.changeMode(FragmentGridLauncherViewMode.MOVE, false);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentGrid, false);
		} else if (mode == FragmentListAppsMode.LAUNCH_APP && item != null) {
			// Only APPLICATION and ACTION items respond: applications start by package and
			// activity name, and actions run their own click handler with this fragment.
			if (item.getType() == GridItemType.APPLICATION || item.getType() == GridItemType.ACTION) {
				if (item.getType() == GridItemType.APPLICATION) {
					final GridItemApplication app = (GridItemApplication) item;
					GridLauncherUtils.launchApp(parent, app.getPackageName(), app.getActivityName());
				} else
					item.actionOnClick(this);
			}
		}
		// Runs after every tap, so the search text is cleared even when nothing else happened.
		resetFilter();
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		// Launch mode offers two keyboards with the same keys, the second a copy with the dynamic
		// keyboard shown; the other mode uses the superclass keyboards.
		if (mode == FragmentListAppsMode.LAUNCH_APP) {
			final FragmentKeyboard.NavigationKeyboard neutralNavigationKeyboard =
					new FragmentKeyboard.NavigationKeyboardBuilder().
							addKey(FragmentKeyboard.KeyboardEventEnum.INFOS).
							addKey(FragmentKeyboard.KeyboardEventEnum.EXTENDED_QUESTION_MARK, "\ue045").
							addKey(FragmentKeyboard.KeyboardEventEnum.MODE, "\ue066").
							build();
			final FragmentKeyboard.NavigationKeyboard extendedNavigationKeyboard =
					new FragmentKeyboard.NavigationKeyboard(neutralNavigationKeyboard);
			extendedNavigationKeyboard.setDynamicKeyboardVisible(true);
			return Arrays.asList(neutralNavigationKeyboard, extendedNavigationKeyboard);
		} else
			return super.getNavigationKeyboardTypes();
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		switch (event) {
			// The event still reaches the superclass after the Android home screen is launched.
			case EXTENDED_QUESTION_MARK:
				GridLauncherUtils.launchAndroidHome(parent);
				break;
			case MODE:
				// Null content means the app list has not arrived yet; the key vibrates and the
				// superclass never sees the event.
				if (((ListAppsAdapter) getAdapter()).getContent() == null) {
					vibrate();
					return;
				}
				break;
		}
		super.handleKeyEvent(event);
	}

	@Override
	public void onServiceConnected(IGridLauncherService service) {
		try {
			// Asks for the type stored by the last getInstance call. The answer comes back through
			// handleListApps; a RemoteException is only printed.
			service.askInstalledApps(installedAppsType);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	//############################################################
	// IMPLEMENTATIONS
	//############################################################

	@Override
	public void onServiceDisconnected() {

	}

	/**
	 * This screen uses only the installed-apps result; the grid-list, save, delete and update
	 * callbacks do nothing.
	 */
	@Override
	public void handleListGridItems(List<GridItem> gridItems, GridItemFolder folder) {
	}

	@Override
	public void handleListApps(List<GridItem> gridItems) {
		updateList(gridItems);
	}

	@Override
	public void handleSavedGridItem(GridItem item, boolean success) {
	}

	@Override
	public void handleDeletedGridItem(GridItem gridItem, boolean success) {

	}

	@Override
	public void handleUpdateOf(List<GridItem> gridItemList) {

	}

	//############################################################
	// END IMPLEMENTATIONS
	//############################################################


	@Override
	public void onPinchContinuous(GarlezaGesturesDetector detector, float scale) {
		super.onPinchContinuous(detector, scale);
		// The superclass handles the gesture first, then the drawable manager receives the same
		// scale.
		garlezaImageDrawableManager.onPinchContinuous(detector, scale);
	}

	@Override
	public void onEndZoom() {
		super.onEndZoom();
		garlezaImageDrawableManager.onEndZoom();
	}
}

package com.garleza.launcher.gridlauncher.utils;

import android.app.Activity;
import android.content.Context;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.launcher.gridlauncher.fragments.FragmentGridLauncher;
import com.garleza.launcher.gridlauncher.model.PredefinedMenu;
import com.garleza.listeners.menu.FragmentListMenuListener;
import com.garleza.ui.fragments.FragmentListMenu;
import com.garleza.ui.menus.MenuItem;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Shows the grid launcher's predefined menus in one FragmentListMenu. A sub-menu replaces the menu
 * on screen and NO comes back to the menu below it; leaving the first menu returns to the grid, or
 * closes the activity when closeAtEnd is set (the grid settings activity has no grid to return to).
 * The selections are handed to the listener of the menu on top.
 */
public class MenuManager implements FragmentListMenuListener {

	private static final MenuManager INSTANCE = new MenuManager();

	private Activity activity = null;
	private boolean closeAtEnd = false;
	private FragmentListMenu fragmentListMenu = null;
	private final Deque<PredefinedMenu> menus = new ArrayDeque<PredefinedMenu>();

	public static MenuManager i() {
		return INSTANCE;
	}

	private MenuManager() {
	}

	public void initialize(Activity activity) {
		this.activity = activity;
	}

	public void setCloseAtEnd(boolean closeAtEnd) {
		this.closeAtEnd = closeAtEnd;
	}

	/**
	 * A new menu screen showing the given menu, the first of its stack.
	 */
	public synchronized FragmentScreen getFragmentListMenuForMenu(Context context, PredefinedMenu predefinedMenu) {
		predefinedMenu.updateItems(context);
		FragmentListMenu fragment = new FragmentListMenu(context, predefinedMenu.getMenu());
		// NO is handled here (finishCurrentMenu), not by the fragment's own back navigation.
		fragment.setLetNoExitFragment(false);
		fragment.registerFragmentListMenuListener(this);
		fragmentListMenu = fragment;
		menus.clear();
		menus.push(predefinedMenu);
		return fragment;
	}

	/**
	 * Shows a sub-menu in place of the current menu.
	 */
	public synchronized void updateMenu(final PredefinedMenu predefinedMenu) {
		menus.push(predefinedMenu);
		show(predefinedMenu);
	}

	/**
	 * Goes back to the menu below the current one, or leaves the menus when it was the first.
	 */
	public synchronized void finishCurrentMenu() {
		if (menus.size() > 1) {
			menus.pop();
			show(menus.peek());
		} else {
			exitMenu(FragmentGridLauncher.getInstance());
		}
	}

	/**
	 * Leaves the menus for the given screen, or finishes the activity when closeAtEnd is set.
	 */
	public void exitMenu(final FragmentScreen fragmentScreen) {
		final FragmentListMenu fragment = fragmentListMenu;
		final Activity target = fragment != null && fragment.getActivity() != null ? fragment.getActivity() : activity;
		if (target == null) {
			return;
		}
		target.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (closeAtEnd) {
					target.finish();
				} else if (fragmentScreen != null && fragment != null && fragment.getActivity() != null) {
					// The screen becomes the root; one shared with an earlier home (the app list)
					// must not keep that home's screen as its target.
					fragmentScreen.setTargetFragment(null, 0);
					fragment.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentScreen, false);
				}
			}
		});
	}

	private void show(final PredefinedMenu predefinedMenu) {
		final FragmentListMenu fragment = fragmentListMenu;
		if (fragment == null || fragment.getActivity() == null) {
			return;
		}
		fragment.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				predefinedMenu.updateItems(fragment.getCurrentContext());
				fragment.pushMenu(predefinedMenu.getMenu());
				// The stack of menus is kept here; the fragment's own stack would pop on NO
				// without telling the listeners.
				fragment.clearMenuStack();
			}
		});
	}

	private synchronized FragmentListMenuListener currentListener() {
		PredefinedMenu top = menus.peek();
		return top != null ? top.getFragmentListMenuListener() : null;
	}

	@Override
	public void menuItemSelected(FragmentListMenu menu, MenuItem menuItem) {
		FragmentListMenuListener listener = currentListener();
		if (listener != null) {
			listener.menuItemSelected(menu, menuItem);
		}
	}

	@Override
	public void backButtonIsPressed(FragmentListMenu menu) {
		FragmentListMenuListener listener = currentListener();
		if (listener != null) {
			listener.backButtonIsPressed(menu);
		}
	}
}

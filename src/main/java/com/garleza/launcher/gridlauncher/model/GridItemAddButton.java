/*
 * Single grid entry that opens the add-items menu on click, choosing the in-folder variant unless
 * its folder id is 0. Its label and icon come from fixed resources instead of stored fields. The
 * private constructor makes ADD_BUTTON the only instance.
 */
package com.garleza.launcher.gridlauncher.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.utils.GridLauncherUtils;
import com.garleza.launcher.gridlauncher.utils.MenuManager;

public class GridItemAddButton extends GridItem {
	
	public static final GridItemAddButton ADD_BUTTON = new GridItemAddButton();
	
	private GridItemAddButton() {
		super();
		type = GridItemType.ADD_BUTTON;
		// The fixed id is -Integer.MAX_VALUE, and the folder id starts at -1, so until it is set
		// to 0 a click opens the in-folder menu.
		setId(-Integer.MAX_VALUE);
        setIdFolder(-1);
	}

	@Override
	public void actionOnClick(FragmentScreen fragmentScreenLauncherJellyBean) {
        // Folder id 0 selects the main add menu; any other value, including the initial -1,
        // selects the in-folder menu.
        if (getIdFolder() == 0) {
            fragmentScreenLauncherJellyBean.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                    MenuManager.i().getFragmentListMenuForMenu(fragmentScreenLauncherJellyBean.getCurrentContext(), PredefinedMenu.ADD_ITEMS_MENU), true);
        } else {
            fragmentScreenLauncherJellyBean.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                    MenuManager.i().getFragmentListMenuForMenu(fragmentScreenLauncherJellyBean.getCurrentContext(), PredefinedMenu.ADD_ITEMS_MENU_IN_FOLDER), true);
        }
	}

	@Override
	public String getGoodLabel(Context context) {
        return context.getString(R.string.garleza_launcher_gridlauncher_add_items_menu_title);
	}

    @Override
    public String getLoadedLabel(Context context) {
        return getGoodLabel(context);
    }

	@Override
	public Bitmap getIcon(Context context, int idNormalEditBackground, int idOnTouchEditBackground) {
		// Both background ids and any stored icon reference are ignored; the fixed add drawable is
		// converted on every call.
		return GridLauncherUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.garleza_home_button_add));
	}
	
}

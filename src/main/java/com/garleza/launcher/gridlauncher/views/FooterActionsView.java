/*
 * Footer bar for the grid launcher whose three buttons follow the grid's view mode and adjust its
 * column count. initialize looks up the buttons, gives each a click listener and text size, and
 * applies the current mode through changeMode. changeMode shows or hides the buttons, sets the
 * main label and recolours them. Clicks either switch the fragment to edition mode, open a
 * column-count menu, or step the edition column count kept in GridLauncherProperties and ask
 * FragmentGridLauncher to refresh its columns.
 */
package com.garleza.launcher.gridlauncher.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.fragments.FragmentGridLauncher;
import com.garleza.launcher.gridlauncher.fragments.FragmentGridLauncherViewMode;
import com.garleza.launcher.gridlauncher.model.PredefinedMenu;
import com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences;
import com.garleza.launcher.gridlauncher.utils.GridLauncherProperties;
import com.garleza.launcher.gridlauncher.utils.GridLauncherThemeUtils;
import com.garleza.launcher.gridlauncher.utils.GridLauncherUtils;
import com.garleza.launcher.gridlauncher.utils.MenuManager;
import com.garleza.utilities.UtilityBox;

/**
 * The view must be inflated with its three child buttons before initialize runs, and initialize
 * must run before changeMode, updateTextSizes or a click, because all of them use the fields it
 * sets.
 */
public class FooterActionsView extends RelativeLayout implements View.OnClickListener {

    /**
     * Shared launcher state holding the current mode and the column count being tried in edition
     * mode, where -1 or any value up to 0 means no count has been chosen yet.
     */
    private GridLauncherProperties cacheInfos = null;

    private Button mainButton;
    private Button minusBUtton;
    private Button plusButton;

    public FooterActionsView(Context context) {
        super(context);
    }

    public FooterActionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterActionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initialize() {
        cacheInfos = GridLauncherProperties.i();
        mainButton = (Button)this.findViewById(R.id.garleza_launcher_gridview_footer_actions_main_button);
        minusBUtton = (Button)this.findViewById(R.id.garleza_launcher_gridview_footer_actions_minus_button);
        plusButton = (Button)this.findViewById(R.id.garleza_launcher_gridview_footer_actions_plus_button);
        initializeForEach(mainButton, minusBUtton, plusButton);
        changeMode(GridLauncherProperties.i().getMode());
    }

    /**
     * Buttons start at twice the grid item text size, while updateTextSizes later sets them to 1.5
     * times that size.
     */
    private void initializeForEach(Button ...buttons) {
        for (Button button : buttons) {
            button.setOnClickListener(this);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setTextSize(GridLauncherThemeUtils.i().getGridItemTextSize(UtilityBox.getScreenSize(getContext()), getContext()) * 2f);
        }
    }

    /**
     * Called on each accepted plus or minus click, so after the first one the buttons shrink from
     * 2x to 1.5x the grid item text size.
     */
    public void updateTextSizes() {
        float textSize = GridLauncherThemeUtils.i().getGridItemTextSize(UtilityBox.getScreenSize(getContext()), getContext()) * 1.5f;
        mainButton.setTextSize(textSize);
        minusBUtton.setTextSize(textSize);
        plusButton.setTextSize(textSize);
    }

    /**
     * In NORMAL a pressed button gets the theme foreground as its background and the background
     * colour as its text, and it is the reverse when not pressed; MOVE and EDITION invert both
     * pairs, so idle buttons are filled with the foreground colour.
     */
    private void updateColorsForEach(FragmentGridLauncherViewMode mode, Button ...buttons) {
        Context context = getContext();
        for (Button button : buttons) {
            ColorStateList csl = null;
            StateListDrawable sld = null;
            switch (mode) {
                case NORMAL:
                    sld = new StateListDrawable();
                    sld.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(GridLauncherThemeUtils.i().getForeground(context)));
                    sld.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(GridLauncherThemeUtils.i().getBackground(context)));
                    csl = new ColorStateList(new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{-android.R.attr.state_pressed}
                    },
                            new int[]{GridLauncherThemeUtils.i().getBackground(context), GridLauncherThemeUtils.i().getForeground(context)}
                    );
                    break;

                case MOVE:
                    sld = new StateListDrawable();
                    sld.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(GridLauncherThemeUtils.i().getBackground(context)));
                    sld.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(GridLauncherThemeUtils.i().getForeground(context)));
                    csl = new ColorStateList(new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{-android.R.attr.state_pressed}
                    },
                            new int[]{GridLauncherThemeUtils.i().getForeground(context), GridLauncherThemeUtils.i().getBackground(context)}
                    );
                    break;

                case EDITION:
                    sld = new StateListDrawable();
                    sld.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(GridLauncherThemeUtils.i().getBackground(context)));
                    sld.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(GridLauncherThemeUtils.i().getForeground(context)));
                    csl = new ColorStateList(new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{-android.R.attr.state_pressed}
                    },
                            new int[]{GridLauncherThemeUtils.i().getForeground(context), GridLauncherThemeUtils.i().getBackground(context)}
                    );
                    break;
            }
            button.setBackground(sld);
            button.setTextColor(csl);
        }
    }

    /**
     * Changing mode only sets visibility, labels and colours; the buttons stay hidden in MOVE
     * mode.
     */
    public void changeMode(FragmentGridLauncherViewMode mode) {
        switch (mode) {
            case NORMAL:
                // Clearing the edition column count to -1 makes the next plus or minus click start
                // again from the saved column preference.
                cacheInfos.setNumColumnsEditionMode(-1);
                mainButton.setVisibility(View.VISIBLE);
                minusBUtton.setVisibility(View.GONE);
                plusButton.setVisibility(View.GONE);
                mainButton.setText(getContext().getResources().getString(R.string.garleza_launcher_gridlauncher_edit_button_text));
                break;
            case MOVE:
                mainButton.setVisibility(View.GONE);
                minusBUtton.setVisibility(View.GONE);
                plusButton.setVisibility(View.GONE);
                break;
            case EDITION:
                mainButton.setVisibility(View.VISIBLE);
                minusBUtton.setVisibility(View.VISIBLE);
                plusButton.setVisibility(View.VISIBLE);
                // On entering edition mode, the label shows the saved column count rather than any
                // count tried earlier.
                mainButton.setText(buildNumColumnsText(GridLauncherPreferences.i().getNbColumns()));
                break;
        }
        updateColorsForEach(mode, mainButton, minusBUtton, plusButton);
    }

    @Override
    public void onClick(View view) {
        if (view == mainButton) {
            if (cacheInfos.getMode() == FragmentGridLauncherViewMode.NORMAL) {
                FragmentGridLauncher.getInstance().changeMode(FragmentGridLauncherViewMode.EDITION);
            } else if (cacheInfos.getMode() == FragmentGridLauncherViewMode.EDITION) {
                // Large devices in landscape open the landscape column menu, and all other devices
                // open the portrait one.
                PredefinedMenu predefinedMenu = (GridLauncherUtils.isLargeDevice(getContext()) && GridLauncherUtils.isInLandscape(getContext()))
                        ? PredefinedMenu.NUM_COLS_MENU_LANDSCAPE : PredefinedMenu.NUM_COLS_MENU_PORTRAIT;
                FragmentScreen fragmentMenu = MenuManager.i().getFragmentListMenuForMenu(getContext(), predefinedMenu);
                FragmentGridLauncher.getInstance().launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentMenu, true);
            }
        } else if (view == minusBUtton) {
            // Seeds the edition count from the saved preference the first time a button is
            // pressed, so a saved value of 4 makes the first minus click give 3.
            if (cacheInfos.getNumColumnsEditionMode() <= 0) {
                cacheInfos.setNumColumnsEditionMode(GridLauncherPreferences.i().getNbColumns());
            }
            int numColums = cacheInfos.getNumColumnsEditionMode() - 1;
            // The count never goes below one column, so pressing minus at 1 leaves it at 1 while
            // still refreshing the grid and the label.
            if (numColums <= 0) {
                numColums = 1;
            }
            updateTextSizes();
            // The new count is stored before the grid is refreshed, and the label is rebuilt from
            // that stored value.
            cacheInfos.setNumColumnsEditionMode(numColums);
            FragmentGridLauncher.getInstance().updateNumColumns();
            mainButton.setText(buildNumColumnsText(cacheInfos.getNumColumnsEditionMode()));
        } else if (view == plusButton) {
            if (cacheInfos.getNumColumnsEditionMode() <= 0) {
                cacheInfos.setNumColumnsEditionMode(GridLauncherPreferences.i().getNbColumns());
            }
            // Plus is ignored once the next value would pass the maximum, so with a maximum of 6 a
            // count of 6 stays at 6 and nothing is refreshed.
            if (cacheInfos.getNumColumnsEditionMode() + 1 <= GridLauncherPreferences.i().getMaxNumColumns()) {
                updateTextSizes();
                cacheInfos.setNumColumnsEditionMode(cacheInfos.getNumColumnsEditionMode() + 1);
                FragmentGridLauncher.getInstance().updateNumColumns();
                mainButton.setText(buildNumColumnsText(cacheInfos.getNumColumnsEditionMode()));
            }
        }
    }

    /**
     * Builds a label such as "3 " followed by the localised columns word; the builder's capacity
     * of 3 is only its starting size and it grows as text is appended.
     */
    private String buildNumColumnsText(int numColums) {
        StringBuilder sb = new StringBuilder(3);
        sb.append(numColums);
        sb.append(" ");
        sb.append(getContext().getResources().getString(R.string.garleza_launcher_gridlauncher_main_menu_columns));
        return sb.toString();
    }
}

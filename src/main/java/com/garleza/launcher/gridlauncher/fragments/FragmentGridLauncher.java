/*
 * Shows the launcher's grid of items (applications, folders and an add button) for the current
 * folder, and switches between the NORMAL, EDITION and MOVE view modes. The mode, the current
 * folder, the cached item list and a pending column count live in the object returned by
 * GridLauncherProperties.i(), which every handler reads and changes. onResume registers the
 * fragment with the grid launcher service client manager and onPause unregisters it. Lists reach
 * the grid through onServiceConnected and the handle callbacks, all of which end in
 * updateGridView. Keys, item clicks and changeMode branch on the stored mode, and touch handling
 * covers pinch scaling of labels plus two- and three-finger gestures.
 */
package com.garleza.launcher.gridlauncher.fragments;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garleza.SkeletonActivity;
import com.garleza.customComponents.RelativeLayoutGarlezaMain;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.topbar.fragments.FragmentTopbar;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.launcher.R;
import com.garleza.launcher.GarlezaLauncher;
import com.garleza.launcher.gridlauncher.adapters.ChooseColumnsWizardAdapter;
import com.garleza.launcher.gridlauncher.adapters.GridViewAdapter;
import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.gridlauncher.model.GridItemAddButton;
import com.garleza.launcher.gridlauncher.model.GridItemApplication;
import com.garleza.launcher.gridlauncher.model.GridItemFolder;
import com.garleza.launcher.gridlauncher.model.GridItemType;
import com.garleza.launcher.gridlauncher.model.PredefinedMenu;
import com.garleza.launcher.gridlauncher.services.IGridLauncherService;
import com.garleza.launcher.gridlauncher.services.InstalledAppsType;
import com.garleza.launcher.gridlauncher.services.clients.GridLauncherServiceClientListener;
import com.garleza.launcher.gridlauncher.services.clients.GridLauncherServiceClientManager;
import com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences;
import com.garleza.launcher.gridlauncher.utils.GridLauncherProperties;
import com.garleza.launcher.gridlauncher.utils.GridLauncherThemeUtils;
import com.garleza.launcher.gridlauncher.utils.GridLauncherTracking;
import com.garleza.launcher.gridlauncher.utils.GridLauncherUtils;
import com.garleza.launcher.gridlauncher.utils.MenuManager;
import com.garleza.launcher.gridlauncher.utils.NotificationCounterManager;
import com.garleza.launcher.gridlauncher.utils.RunnableToScrollFragmentGridLauncher;
import com.garleza.launcher.gridlauncher.utils.ScaleListener;
import com.garleza.launcher.gridlauncher.views.FooterActionsView;
import com.garleza.launcher.gridlauncher.views.GridViewFooter;
import com.garleza.launcher.utils.HomeComponentsUtils;
import com.garleza.providers.ParametersInstance;
import com.garleza.ui.menus.MenuItem;
import com.garleza.utilities.GarlezaThemeUtils;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.List;

/**
 * A single class acts as touch listener, item click and long-click listener, gesture click
 * listener, service client listener and scale callback, so the service callbacks and the input
 * handlers all work on the same adapter and views.
 */
public class FragmentGridLauncher extends FragmentScreen implements View.OnTouchListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, GarlezaGesturesDetector.ClickListener, GridLauncherServiceClientListener,
        ScaleListener.ScaleListenerCallback {

    /**
     * Holds the mode, folder, grid items, reload-texts flag and edition column count that this
     * fragment reads and writes. A new fragment from getInstance(true) reaches them through the
     * same GridLauncherProperties.i() call.
     */
    private GridLauncherProperties cacheInfos = GridLauncherProperties.i();
    private ProgressBar progressBar;
    private GridViewFooter gridView;
    private ImageView clariaLogoView;
    private TextView myTitleView;
    private FooterActionsView footerView;
    /**
     * Y positions recorded while two fingers move. The list is cleared on the second finger's down
     * and on pointer up, so each two-finger stroke is judged on its own samples.
     */
    private List<Float> onTouchWith2FingersDirections = new ArrayList<Float>();
    /**
     * Folder id for which the grid was last scrolled to the top. It starts at -1, so the first
     * non-home folder opened always triggers that scroll.
     */
    private int oldIdFolder = -1;

    /**
     * Orientation seen when the view was built. onConfigurationChanged compares against it so the
     * grid is rebuilt only on a real rotation.
     */
    private int orientation;

    /**
     * Both stay null while zoom is locked, and onTouch then skips pinch handling.
     */
    private ScaleGestureDetector scaleGestureDetector = null;
    private ScaleListener scaleListener = null;

    private static FragmentGridLauncher instance = null;

    /**
     * With forceCreate the stored instance is replaced by a new one. Otherwise a fragment is
     * created only when none is stored yet, and later calls return that same object.
     */
    public static FragmentGridLauncher getInstance(boolean forceCreate) {
        if (forceCreate || instance == null)
            instance = new FragmentGridLauncher();
        return instance;
    }

    public static FragmentGridLauncher getInstance() {
        return getInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pinch detector is built only when zoom is not locked, and only once per fragment.
        // The listener starts from the label scale saved in preferences, which onScale keeps up to
        // date.
        if (!ParametersInstance.ZOOM_LOCK(parent)) {
            if (scaleListener == null)
                scaleListener = new ScaleListener(this, 2, 1.0f, 3.0f,
                        GridLauncherPreferences.i().getScaleGridItemLabelTextSize());
            if (scaleGestureDetector == null)
                scaleGestureDetector = new ScaleGestureDetector(parent.getApplicationContext(), scaleListener);
        } else {
            // Dropping both objects on a locked zoom makes onTouch skip scaling entirely.
            scaleListener = null;
            scaleGestureDetector = null;
        }

        // The resume count bumped here is read below: the column wizard opens once it reaches 3.
        GridLauncherPreferences.i().launcherIsResuming();
        NotificationCounterManager.i().actionOnResume();
        GridLauncherTracking.sendPreferences(parent.getApplicationContext());

        // Extended gestures are managed in this fragment
        ((RelativeLayoutGarlezaMain) parent.findViewById(R.id.viewContainer)).setGarlezaGesture2FingersEnabled(false);
        ((RelativeLayoutGarlezaMain) parent.findViewById(R.id.viewContainer)).setGarlezaGesture3FingersEnabled(false);

        // Registering here and unregistering in onPause keeps service callbacks from reaching a
        // paused fragment.
        getGridLauncherServiceClientManager().registerListener(this);


        // MOVE without a stored item id (negative, as after a save sets -1) falls back to EDITION.
        if (GridLauncherPreferences.i().getLastGridItemIdInserted() < 0
                && cacheInfos.getMode() == FragmentGridLauncherViewMode.MOVE)
            changeMode(FragmentGridLauncherViewMode.EDITION);

        // In EDITION or MOVE with a stored item id, the grid scrolls to that item's position. The
        // scroll is posted so it runs after the grid has been laid out.
        if (GridLauncherPreferences.i().getLastGridItemIdInserted() >= 0 && cacheInfos.getMode() != FragmentGridLauncherViewMode.NORMAL) {
            gridView.post(RunnableToScrollFragmentGridLauncher.getInstance(
                    GridLauncherUtils.getPositionOfItemId(cacheInfos.getGridItems(),
                            GridLauncherPreferences.i().getLastGridItemIdInserted()),
                    gridView));
        }

        if (parent.getFragmentTopbar().getType() == FragmentTopbar.TopbarType.LARGE)
            parent.getFragmentTopbar().changeTopbarType(FragmentTopbar.TopbarType.SMALL);

        // The wizard opens at most once: the passed flag is set before launching, so a later
        // resume with a count of 3 or more skips this block.
        if (GridLauncherPreferences.i().getNbLauncherResuming() >= 3
                && !GridLauncherPreferences.i().isChooseColumnsWizardPassed()) {
            GridLauncherPreferences.i().setChooseColumnsWizardPassed(true);

            ChooseColumnsWizardAdapter chooseColumnsWizardAdapter = new ChooseColumnsWizardAdapter(parent
                    .getApplicationContext());
            FragmentChooseColumnsWizard fragmentChooseColumnsWizard = FragmentChooseColumnsWizard.getInstance(
                    chooseColumnsWizardAdapter, parent);

            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentChooseColumnsWizard, true);
        }
    }

    /**
     * The order is: flag texts for reload, give the two- and three-finger gestures back to the
     * container, stop the adapter's threads, call super, then unregister from the service.
     */
    @Override
    public void onPause() {
        // Reload Texts -> true
        cacheInfos.setReloadTexts(true);
        ((RelativeLayoutGarlezaMain) parent.findViewById(R.id.viewContainer)).setGarlezaGesture2FingersEnabled(true);
        ((RelativeLayoutGarlezaMain) parent.findViewById(R.id.viewContainer)).setGarlezaGesture3FingersEnabled(true);
        NotificationCounterManager.i().actionOnPause();
        // The adapter is null when no list has been shown and no rotation has happened yet.
        if (adapter != null)
            adapter.terminateThreads();

        super.onPause();
        getGridLauncherServiceClientManager().unregisterListener(this);
    }

    /**
     * The hosting activity has to be a GarlezaLauncher; the cast fails for any other parent.
     */
    private GridLauncherServiceClientManager getGridLauncherServiceClientManager() {
        return ((GarlezaLauncher) parent).getGridLauncherServiceClientManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        NotificationCounterManager.i().actionOnCreateView();

        View view = inflater.inflate(R.layout.garleza_home_gridview_apps_list, container, false);

        gridView = (GridViewFooter) view.findViewById(R.id.garleza_home_grid_launcher_gridview);
        progressBar = (ProgressBar) view.findViewById(R.id.garleza_home_grid_launcher_progressbar);
        clariaLogoView = (ImageView) view.findViewById(R.id.garleza_home_grid_launcher_claria_logo);
        myTitleView = (TextView) view.findViewById(R.id.garleza_home_grid_launcher_titleview);
        // The footer is inflated without a parent because it is attached to the grid as a footer
        // view below, followed by a second, empty view.
        footerView = (FooterActionsView) inflater.inflate(R.layout.garleza_launcher_gridview_footer_actions, null);

        View topSeparatorView = view.findViewById(R.id.lib_topscreen_separator);
        topSeparatorView.setBackground(GarlezaThemeUtils.getTopSeparatorBackground(parent, currentTheme));

        gridView.setHorizontalScrollBarEnabled(false);
        gridView.setVerticalScrollBarEnabled(false);
        myTitleView.setTextSize(GridLauncherUtils.getTitleSize());
        myTitleView.setTypeface(Typeface.DEFAULT_BOLD);

        myTitleView.setTextColor(GarlezaThemeUtils.getForegroundColor(getCurrentContext()));

        // This fragment receives raw touches first, which feed pinch scaling and the multi-finger
        // gestures before the grid handles scrolling and clicks.
        gridView.setOnTouchListener(this);
        footerView.initialize();
        footerView.changeMode(cacheInfos.getMode());
        gridView.addFooterView(footerView);
        gridView.addFooterView(new View(parent));
        // The footer shows actions for the current mode; changeMode calls this again whenever the
        // mode changes.
        updateFooterButtonState();

        updateClariaLogoView();

        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        // Set Grid Item (Icon + Title) spacing and Grid padding margins
        gridView.setHorizontalSpacing(8);
        gridView.setVerticalSpacing(8);
        gridView.setPadding(8, 8, 8, 8);

        gridView.setBackgroundColor(GarlezaThemeUtils.getBackgroundColor(parent));

        // Kept so that onConfigurationChanged can tell a rotation from other configuration
        // changes.
        orientation = parent.getResources().getConfiguration().orientation;

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCounterManager.i().actionOnCreate(parent);
    }

    @Override
    public void onDestroy() {
        NotificationCounterManager.i().actionOnDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the third-finger down event is consumed. Every other event returns false, so the
        // grid still scrolls and reports clicks.
        boolean consumed = false;

        // Every event goes to the pinch detector first, whatever else happens with it below.
        if(scaleGestureDetector != null)
            scaleGestureDetector.onTouchEvent(event);

        // ACTION_MASK strips the pointer index from the action, so ACTION_POINTER_DOWN matches
        // whichever finger just landed. With three pointers the event is consumed in every mode,
        // but the theme reset and the three-finger action run only in NORMAL.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN
                && event.getPointerCount() == 3) {

            if (cacheInfos.getMode() == FragmentGridLauncherViewMode.NORMAL) {
                adapter.resetCacheTheme();
                actionClick3Fingers();
            }
            consumed = true;
        } else {
            // getY() with no index reads the first pointer, so one Y value per move event is
            // recorded for the stroke.
            if (event.getPointerCount() == 2) {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                    onTouchWith2FingersDirections.clear();
                } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
                    // Triggered when the first recorded position is the lowest Y value
                    Float min = Float.MAX_VALUE;
                    // Screen Y grows downward, so a stroke whose first sample is the smallest
                    // moved down. Example: samples 120, 180, 240 give min 120, which is the first
                    // sample, so the blind action fires. Samples 240, 180 give min 180, so nothing
                    // fires. min holds one of the list's own Float objects and the test is strict,
                    // so a later equal value does not replace the first entry, and == compares
                    // against that stored object.
                    for (Float direction : onTouchWith2FingersDirections) {
                        if (direction < min)
                            min = direction;
                    }
                    // The size check handles a stroke with no move samples, where min would still
                    // be MAX_VALUE.
                    if (onTouchWith2FingersDirections.size() > 0 && min == onTouchWith2FingersDirections.get(0)) {
                        vibrate();
                        launchActionforTemporaryBlind();
                    }
                    onTouchWith2FingersDirections.clear();
                } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                    onTouchWith2FingersDirections.add(event.getY());
                }
            }
        }
        return consumed;
    }

    /**
     * Picks the logo drawable named after the theme suffix. Example: "Theme.Dark" gives
     * "garleza_launcher_claria_logo_dark". Without a dot past index 0, the whole theme name is
     * looked up. When no resource matches, getIdentifier returns 0 and the whiteblack default is
     * kept.
     */
    public void updateClariaLogoView() {

        // The whiteblack logo is the fallback when there is no theme name or no drawable matches
        // it.
        int logoDrawableResId = R.drawable.garleza_launcher_claria_logo_whiteblack;

        if (currentTheme != null) {
            String drawabledResName = currentTheme;
            int indexOfThemeColors = drawabledResName.indexOf(".");

            if (indexOfThemeColors > 0 && indexOfThemeColors < drawabledResName.length()) {
                drawabledResName = drawabledResName.substring(indexOfThemeColors + 1);
                drawabledResName = "garleza_launcher_claria_logo_" + drawabledResName.toLowerCase();
            }

            // getIdentifier looks the name up among this package's drawables. It returns 0 when
            // nothing matches, which the > 0 test rejects.
            int tmpLogoDrawableResId = getResources().getIdentifier(drawabledResName, "drawable",
                    parent.getPackageName());

            if (tmpLogoDrawableResId > 0)
                logoDrawableResId = tmpLogoDrawableResId;
        }

        // The logo spans the full width, and its height is the dimension resource rounded to whole
        // pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(getResources().getDimension(R.dimen.garleza_launcher_logo_dimensions)));

        Drawable logoDrawable = getResources().getDrawable(logoDrawableResId);

        clariaLogoView.setLayoutParams(layoutParams);
        clariaLogoView.setImageDrawable(logoDrawable);

        clariaLogoView.setBackgroundColor(GarlezaThemeUtils.getBackgroundColor(parent));

        // Tapping the logo acts like the YES key, except in blind mode.
        clariaLogoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!parent.isBlindMode)
                    handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.YES);
            }
        });
    }

    @Override
    public int getRealCount() {
        return 0;
    }

    @Override
    public void onBrailleCursorChanged(int curPos) {

    }

    @Override
    public void onPinchContinuous(GarlezaGesturesDetector detector, float delta) {

    }

    @Override
    public void onPinchThreshold(GarlezaGesturesDetector detector, int step) {

    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
        // Only NO is held back from super here. Whether it goes back is decided by the mode
        // handlers: NORMAL forwards it unless it is swallowed at home, and EDITION and MOVE turn
        // it into the exit-confirmation screen.
        if (keyboardEventEnum != FragmentKeyboard.KeyboardEventEnum.NO) {
            super.handleKeyEvent(keyboardEventEnum);
        }

        switch (cacheInfos.getMode()) {
            case NORMAL:
                handleKeyEventNormalMode(keyboardEventEnum);
                break;
            case EDITION:
                handleKeyEventEditionMode(keyboardEventEnum);
                break;
            case MOVE:
                handleKeyEventMoveMode(keyboardEventEnum);
                break;
        }
    }

    /**
     * Process actions when keyboard is in NORMAL mode
     * 
     * @param keyboardEventEnum
     */
    public void handleKeyEventNormalMode(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
        switch (keyboardEventEnum) {

            // ONE opens the full installed-apps list in launch mode; TWO runs the phone action.
            case ONE:
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                        FragmentListApps.getInstance(parent
                                .getApplicationContext(), FragmentListAppsMode.LAUNCH_APP, InstalledAppsType.ALL),
                        true);
                break;

            case TWO:
                GridLauncherUtils.launchPhoneAction(this);
                break;

            case NO:
                // Provides a way to go back to HOME according to folders
                // hierarchy
                if (cacheInfos.getFolder().getNewIdFolder() > 0) {
                    cacheInfos.clear();
                    reloadList();
                } else {
                    if ((cacheInfos.getFolder() == null || cacheInfos.getFolder().getNewIdFolder() <= 0)
                            && HomeComponentsUtils.isDefaultHome(parent))
                        break;
                    super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Actions for keyboard in EDITION mode
     * 
     * @param keyboardEventEnum
     */
    public void handleKeyEventEditionMode(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
        FragmentExitEditionMode fragment;
        switch (keyboardEventEnum) {
            case NO:
                // The exit screen gets the current folder id so the edit can be finished or
                // dropped for that folder.
                fragment = new FragmentExitEditionMode(cacheInfos.getIdFolder());
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragment, true);
                break;

            case YES:
                try {
                    // A column count above 0 was picked during the edit and is saved to
                    // preferences. -1 then marks that no change is pending, which
                    // onConfigurationChanged also checks.
                    if(cacheInfos.getNumColumnsEditionMode() > 0) {
                        GridLauncherPreferences.i().setNbColumns(cacheInfos.getNumColumnsEditionMode());
                        cacheInfos.setNumColumnsEditionMode(-1);
                    }
                    // The add button is taken out of the adapter's list before the list is sent,
                    // so the service receives only real items, saved by their position.
                    adapter.getContent().remove(GridItemAddButton.ADD_BUTTON);
                    getGridLauncherServiceClientManager().getIGridLauncherService()
                            .updateByListPosition(cacheInfos.getFolder(), adapter.getContent());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // The edit state is kept, with its add button, so nothing edited is lost.
                    adapter.setContent(null);
                    return;
                }
                // Reached only once the service call succeeded: the edit state ends and the
                // screen returns to NORMAL.
                GridLauncherPreferences.i().setLastGridItemIdInserted(-1);
                changeMode(FragmentGridLauncherViewMode.NORMAL);
                break;

            case MENU:
                PredefinedMenu predefinedMenu;
                // The menu variant depends on the device size: tablet or phone.
                if(GridLauncherUtils.isLargeDevice(parent))
                    predefinedMenu = PredefinedMenu.MAIN_MENU_TABLET;
                else
                    predefinedMenu = PredefinedMenu.MAIN_MENU_PHONE;
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                        MenuManager.i().getFragmentListMenuForMenu(parent, predefinedMenu), true);
                break;
        }
    }

    /**
     * Process actions when keyboard is in MOVE mode
     * 
     * @param keyboardEventEnum
     */
    public void handleKeyEventMoveMode(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
        switch (keyboardEventEnum) {
            case NO:
                // Same as EDITION: NO asks for confirmation before leaving the edit.
                FragmentExitEditionMode fragment = new FragmentExitEditionMode(cacheInfos.getIdFolder());
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragment, true);
                break;
            case YES:
                // Same as EDITION mode
                handleKeyEventEditionMode(keyboardEventEnum);
                break;
            case UP:
                // UP and DOWN move the selected item one position back or forward. scrollTo
                // ignores a negative returned position.
                int newPositionUp = adapter.changeItemPosition(adapter.getSelectedGridItem(), -1);
                scrollTo(newPositionUp);
                break;
            case DOWN:
                int newPositionDown = adapter.changeItemPosition(adapter.getSelectedGridItem(), 1);
                scrollTo(newPositionDown);
                break;
            default:
                break;
        }
    }

    /**
     * Scroll to the desired position
     * 
     * @param newPosition position to scroll to, ignored when negative
     */
    private void scrollTo(int newPosition) {
        if (newPosition >= 0) {
            gridView.post(RunnableToScrollFragmentGridLauncher.getInstance(newPosition, gridView));
        }
    }

    /**
     * Package-visible and created lazily, either here in updateGridView or in
     * onConfigurationChanged, so it stays null until a list arrives or the device rotates.
     */
    GridViewAdapter adapter = null;

    /**
     * The adapter is attached to the grid only once, and column count and item size are read from
     * preferences only at that moment. Later column changes go through updateNumColumns or
     * onConfigurationChanged. A null list keeps the adapter's current content but still shows the
     * grid and reapplies the mode.
     */
    void updateGridView(List<GridItem> gridItems) {
        if (adapter == null)
            adapter = new GridViewAdapter(parent.getApplicationContext());

        if(gridView.getAdapter() == null) {
            int numColumns = GridLauncherPreferences.i().getNbColumns();
            Point displaySize = UtilityBox.getScreenSize(parent);
            gridView.setNumColumns(numColumns);
            gridView.setAdapter(adapter);
            adapter.setItemSize(GridLauncherPreferences.i().getNbColumns(), displaySize);
            adapter.setLabelTextSizeScale(GridLauncherPreferences.i().getScaleGridItemLabelTextSize());
        }

        if (gridItems != null)
            adapter.setContent(gridItems);
        progressBar.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        adapter.changeMode(cacheInfos.getMode(), true);

        // While the old-user welcome message is pending, it is shown instead of refreshing the
        // title and the folder scroll.
        if (GridLauncherProperties.i().isWelcomeMessageForOldUsers()) {
            // If the user comes from an old version of the launcher a message is displayed
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentWelcomeMessageForOldUsers(), true);
        } else {
            updateTitleClariaView();

            // On Folder change
            if (oldIdFolder != cacheInfos.getFolder().getNewIdFolder()
                    && cacheInfos.getFolder().getNewIdFolder() != GridItemFolder.HOME_FOLDER.getNewIdFolder()) {
                oldIdFolder = cacheInfos.getFolder().getNewIdFolder();
                gridView.post(RunnableToScrollFragmentGridLauncher.getInstance(0, gridView));
            }
        }
    }

    /**
     * In NORMAL, a folder (id > 0) shows its label and home shows the logo, both in theme colours,
     * with the topbar visible. In EDITION and MOVE the topbar is hidden and the title reads the
     * edition title, plus " - " and the folder label inside a folder. Its colours are swapped so
     * the edit state stands out.
     */
    private void updateTitleClariaView() {
        // Show the logo view if we are in the home folder, the folder title otherwise
        int backgroundColor = GridLauncherThemeUtils.i().getBackground(parent);
        int foregroundColor = GridLauncherThemeUtils.i().getForeground(parent);

        if (cacheInfos.getMode() == FragmentGridLauncherViewMode.NORMAL) {

            if (cacheInfos.getFolder() != null && cacheInfos.getFolder().getNewIdFolder() > 0) {
                clariaLogoView.setVisibility(View.GONE);
                myTitleView.setText(cacheInfos.getFolder().getLabel());
                myTitleView.setVisibility(View.VISIBLE);
            } else {

                clariaLogoView.setVisibility(View.VISIBLE);
                myTitleView.setVisibility(View.GONE);
            }

            clariaLogoView.setBackgroundColor(backgroundColor);
            myTitleView.setBackgroundColor(backgroundColor);
            myTitleView.setTextColor(foregroundColor);
            parent.show(SkeletonActivity.FragmentScreenType.TOPBAR);
        } else {

            StringBuilder title = new StringBuilder();
            title.append(parent.getApplicationContext().getString(
                    R.string.garleza_launcher_gridlauncher_edition_mode_title));

            if (cacheInfos.getFolder() != null && cacheInfos.getFolder().getNewIdFolder() > 0) {
                title.append(" - ");
                title.append(cacheInfos.getFolder().getLabel());
            }

            parent.hide(SkeletonActivity.FragmentScreenType.TOPBAR);
            clariaLogoView.setVisibility(View.GONE);

            myTitleView.setBackgroundColor(foregroundColor);
            myTitleView.setTextColor(backgroundColor);
            clariaLogoView.setBackgroundColor(foregroundColor);

            myTitleView.setVisibility(View.VISIBLE);
            myTitleView.setText(title);
            myTitleView.invalidate();
        }
    }

    @Override
    public void onServiceConnected(IGridLauncherService iGridLauncherService) {
        try {
            // With no cached items, and always in NORMAL, the list for the current folder is
            // requested again from the service. In EDITION or MOVE with cached items, the cache is
            // shown directly, so the unsaved order in it is not replaced by the service's copy.
            if (cacheInfos.getGridItems() == null)
                iGridLauncherService.askGridItems(cacheInfos.getFolder().getNewIdFolder());
            else if (cacheInfos.getMode() == FragmentGridLauncherViewMode.NORMAL)
                iGridLauncherService.askGridItems(cacheInfos.getFolder().getNewIdFolder());
            else if(cacheInfos.getGridItems() != null)
                updateGridView(cacheInfos.getGridItems());
            else
                updateGridView(null);
        } catch (RemoteException e) {
            // On a remote failure the grid is left unchanged; the exception is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected() {

    }

    @Override
    public void handleListGridItems(List<GridItem> gridItems, GridItemFolder folder) {
        // The folder is stored before updateGridView because that method reads it for the title
        // and the scroll-to-top check.
        cacheInfos.setFolder(folder);
        updateGridView(gridItems);
    }

    @Override
    public void handleListApps(List<GridItem> gridItems) {
        // Nothing
    }

    @Override
    public void handleSavedGridItem(GridItem gridItem, boolean success) {
        // Nothing
    }

    @Override
    public void handleDeletedGridItem(GridItem gridItem, boolean success) {
        // Nothing
    }

    @Override
    public void handleUpdateOf(List<GridItem> gridItemList) {
        // The list is shown under the folder already stored, since this callback carries no
        // folder.
        updateGridView(gridItemList);
    }

    /**
     * Four fixed keyboard layouts are built once. navigationKeyboardBuilder points at the active
     * one, and updateKeyBoardAttribute picks it from the mode and from telephony support.
     */
    private final FragmentKeyboard.NavigationKeyboard navigationKeyboardBuilderNormalTelephony = new FragmentKeyboard.NavigationKeyboardBuilder()
            .addKey(FragmentKeyboard.KeyboardEventEnum.INFOS).addKey(FragmentKeyboard.KeyboardEventEnum.ONE, "\ue070")
            .addKey(FragmentKeyboard.KeyboardEventEnum.TWO, "\ue043", FragmentKeyboard.KeyboardEventEnum.YES).build();

    private final FragmentKeyboard.NavigationKeyboard navigationKeyboardBuilderNormalNoTelephony = new FragmentKeyboard.NavigationKeyboardBuilder()
            .addKey(FragmentKeyboard.KeyboardEventEnum.INFOS).addKey(FragmentKeyboard.KeyboardEventEnum.ONE, "\ue070").build();

    private final FragmentKeyboard.NavigationKeyboard navigationKeyboardBuilderEdition = new FragmentKeyboard.NavigationKeyboardBuilder()
            .addKey(FragmentKeyboard.KeyboardEventEnum.INFOS).addKey(FragmentKeyboard.KeyboardEventEnum.MENU)
            .addKey(FragmentKeyboard.KeyboardEventEnum.YES).build();

    private final FragmentKeyboard.NavigationKeyboard navigationKeyboardBuilderMove = new FragmentKeyboard.NavigationKeyboardBuilder()
            .addKey(FragmentKeyboard.KeyboardEventEnum.UP, "\u2196").addKey(FragmentKeyboard.KeyboardEventEnum.DOWN, "\u2198")
            .addKey(FragmentKeyboard.KeyboardEventEnum.YES).build();

    /**
     * Starts on the telephony layout until updateKeyBoardAttribute runs.
     */
    private FragmentKeyboard.NavigationKeyboard navigationKeyboardBuilder = navigationKeyboardBuilderNormalTelephony;

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        // The layout is picked again on each request, so the keyboard always matches the current
        // mode.
        updateKeyBoardAttribute();

        return FragmentKeyboard.NavigationKeyboardBuilder.buildAsList(navigationKeyboardBuilder);
    }

    @Override
    public void onItemClick(AdapterView<?> vue, View v, int pos, long id) {
        // Positions outside the adapter's items, whether negative or at or beyond the count, are
        // ignored.
        if (adapter.getContent() != null && pos >= 0 && pos < adapter.getCount()) {
            // For every item other than the add button, the current folder object takes that
            // item's folder id.
            if (!((adapter.getItem(pos).equals(GridItemAddButton.ADD_BUTTON))))
                cacheInfos.getFolder().setIdFolder(((GridItem) adapter.getItem(pos)).getIdFolder());

            switch (cacheInfos.getMode()) {
                case NORMAL:
                    GridItem gridItem = ((GridItem) adapter.getItem(pos));
                    // A folder item becomes the current folder before its click action runs.
                    if (gridItem.getType() == GridItemType.FOLDER)
                        cacheInfos.setFolder((GridItemFolder) gridItem);

                    gridItem.actionOnClick(this);

                    break;

                case EDITION:
                    gridItem = ((GridItem) adapter.getItem(pos));
                    MenuItem lastMenuItem = null;
                    PredefinedMenu menu = PredefinedMenu.EDITION_MENU;
                    // The shared add button is tagged with the current folder id, so an item added
                    // from it goes into this folder.
                    GridItemAddButton.ADD_BUTTON.setIdFolder(cacheInfos.getFolder().getNewIdFolder());

                    if (gridItem.equals(GridItemAddButton.ADD_BUTTON)) {
                        // Tapping the add button switches to MOVE before its action runs.
                        changeMode(FragmentGridLauncherViewMode.MOVE);
                        gridItem.actionOnClick(this);
                    } else {
                        // EDITION_MENU is shared across clicks, so its last entry is adjusted to
                        // the tapped item. A folder gets an "edit folder" entry appended if none
                        // ends the menu, and any other item has that entry removed when it is
                        // last. Example: tap a folder and the entry is added; tap an application
                        // next and it is removed. With an empty menu, lastMenuItem is null and
                        // neither branch runs.
                        if (menu.getMenu().menuItemCount() > 0)
                            lastMenuItem = menu.getMenu().getMenuItem(menu.getMenu().menuItemCount() - 1);

                        if (gridItem.getType() == GridItemType.FOLDER
                                && lastMenuItem != null
                                && lastMenuItem.getDisplayResource() != R.string.garleza_launcher_gridlauncher_edition_menu_edit_folder)
                            menu.getMenu().addMenuItem(
                                    new MenuItem(R.string.garleza_launcher_gridlauncher_edition_menu_edit_folder));
                        else if (gridItem.getType() != GridItemType.FOLDER
                                && lastMenuItem != null
                                && lastMenuItem.getDisplayResource() == R.string.garleza_launcher_gridlauncher_edition_menu_edit_folder)
                            menu.getMenu().removeMenuItem(menu.getMenu().menuItemCount() - 1);

                        // The menu receives the whole content list and the tapped item, and is
                        // titled with that item's label.
                        menu.setAdditionalObjects(adapter.getContent(), gridItem);
                        menu.getMenu().setTitle(gridItem.getLoadedLabel(parent));
                        MenuManager menuManager = MenuManager.i();
                        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                                menuManager.getFragmentListMenuForMenu(parent, menu), true);
                    }
                    break;
                case MOVE:
                    gridItem = ((GridItem) adapter.getItem(pos));
                    GridItemAddButton.ADD_BUTTON.setIdFolder(cacheInfos.getFolder().getNewIdFolder());

                    if (gridItem.equals(GridItemAddButton.ADD_BUTTON))
                        gridItem.actionOnClick(this);
                    else {
                        // In MOVE, tapping an item stores its id as the last inserted one and
                        // redraws the grid, so the adapter can reflect the new choice.
                        GridLauncherPreferences.i().setLastGridItemIdInserted(gridItem.getId());
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean consumed = false;
        // Bounds are checked against the cached item list, not the adapter. The parameter named
        // parent shadows the field, hence this.parent for the label.
        if (cacheInfos != null && position >= 0 && position < cacheInfos.getGridItems().size()) {
            String text = cacheInfos.getGridItems().get(position).getGoodLabel(this.parent);
            makeToast(text, Toast.LENGTH_LONG);
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onClick(GarlezaGesturesDetector launcherGesturesDetector, int pointerType) {
        super.onClick(launcherGesturesDetector, pointerType);
    }

    @Override
    protected void changeNavigationKeyboardType(FragmentKeyboard.NavigationKeyboard newKeyboard) {
        // The argument is ignored: the layout always comes from the current mode, which is why
        // updateKeyboard passes null.
        updateKeyBoardAttribute();
        super.changeNavigationKeyboardType(navigationKeyboardBuilder);

    }

    private void updateKeyBoardAttribute() {
        switch (cacheInfos.getMode()) {
            case NORMAL:
                // With no parent attached, the telephony layout is used.
                if(parent != null && !UtilityBox.hasTelephony(parent, true))
                    navigationKeyboardBuilder = navigationKeyboardBuilderNormalNoTelephony;
                else
                    navigationKeyboardBuilder = navigationKeyboardBuilderNormalTelephony;
                break;
            case EDITION:
                navigationKeyboardBuilder = navigationKeyboardBuilderEdition;
                break;
            case MOVE:
                navigationKeyboardBuilder = navigationKeyboardBuilderMove;
                break;
        }
    }

    private void updateKeyboard() {
        changeNavigationKeyboardType(null);
    }

    public void changeMode(FragmentGridLauncherViewMode mode) {
        changeMode(mode, true);
    }

    public void changeMode(FragmentGridLauncherViewMode mode, boolean updateUI) {
        // The mode is stored first because the keyboard, the footer and the title all read it back
        // from cacheInfos.
        cacheInfos.setMode(mode);

        if (updateUI) {
            updateKeyboard();
            updateFooterButtonState();
        }

        // Remove tutorial GridItem
        if (!mode.equals(FragmentGridLauncherViewMode.NORMAL)) {
            cacheInfos.getGridItems().remove(GridItemApplication.TUTO_ITEM);
        }
        if (updateUI) {
            if (adapter != null)
            switch (mode) {
                case NORMAL:
                    adapter.notifyDataSetChanged();
                    break;
                case EDITION:
                case MOVE:
                    adapter.notifyDataSetChanged();
                    break;
            }

            updateTitleClariaView();
        }
        // The adapter gets the new mode last, and only redraws itself when updateUI is true.
        if (adapter != null)
            adapter.changeMode(cacheInfos.getMode(), updateUI);

    }

    private void updateFooterButtonState() {
        footerView.changeMode(cacheInfos.getMode());
    }

    /**
     * Runs the same branch logic as a fresh connection: a cached list is reused in EDITION or
     * MOVE, and otherwise the list is requested from the service.
     */
    public void reloadList() {
        onServiceConnected(getGridLauncherServiceClientManager().getIGridLauncherService());
    }

    public void updateNumColumns() {
        // Nothing happens when the grid already has the edition column count. Otherwise the item
        // size is recomputed for the current screen, and the adapter is attached again so every
        // cell is rebuilt at the new width.
        if(gridView.getNumColumns() != cacheInfos.getNumColumnsEditionMode()) {
            gridView.setNumColumns(cacheInfos.getNumColumnsEditionMode());
            Point displaySize = UtilityBox.getScreenSize(parent);
            adapter.setItemSize(cacheInfos.getNumColumnsEditionMode(), displaySize);
            gridView.setAdapter(adapter);
            gridView.post(RunnableToScrollFragmentGridLauncher.getInstance(-89, gridView));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real rotation rebuilds the grid. Texts are flagged for reload and the footer text
        // sizes are refreshed.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            cacheInfos.setReloadTexts(true);
            footerView.updateTextSizes();
            // A pending edition count wins over the saved one. Example: edition count 4 gives 4
            // columns, while -1 falls back to the preference value.
            int nbColumns = cacheInfos.getNumColumnsEditionMode() > 0 ? cacheInfos.getNumColumnsEditionMode() : GridLauncherPreferences.i().getNbColumns();
            Point displaySize = UtilityBox.getScreenSize(parent);
            // A rotation before any list has arrived still creates the adapter, so the grid can be
            // re-attached right away.
            if (adapter == null)
                adapter = new GridViewAdapter(parent.getApplicationContext());
            adapter.setItemSize(nbColumns, displaySize);
            gridView.setNumColumns(nbColumns);
            gridView.setAdapter(adapter);

        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector, float factor) {
        // Saving the factor means the next resume seeds a new ScaleListener with it, and the next
        // first attach in updateGridView applies it to the labels. Returning true reports the
        // scale event as handled.
        GridLauncherPreferences.i().setScaleGridItemLabelTextSize(factor);
        cacheInfos.setReloadTexts(true);
        if (adapter != null) {
            adapter.setLabelTextSizeScale(factor);
        }
        return true;
    }

}

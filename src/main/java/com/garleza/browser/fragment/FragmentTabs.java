/*
 * Lists the browser tabs after a leading new-tab row, and lets the user open a tab, close it or
 * open its menu. Row 0 is that new-tab entry, so tab rows are shifted down by one before they go
 * to TabsInformation or to the activity menu. Opening or creating a tab saves the tab set and
 * returns to the browser through CommunicationHelper. Closing shows and speaks a notice, then
 * removes the tab through a delayed task. The adapter's data-set observer then pulls the list
 * scroll back inside the shorter list when needed.
 */
package com.garleza.browser.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.browser.R;
import com.garleza.browser.GarlezaBrowserManagerActivity;
import com.garleza.browser.GarlezaConstants;
import com.garleza.browser.adapter.TabsAdapter;
import com.garleza.browser.utilities.CommunicationHelper;
import com.garleza.browser.utilities.PageInformation;
import com.garleza.browser.utilities.TabInformation;
import com.garleza.browser.utilities.TabsInformation;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenList;
import com.garleza.ui.ToastManager;
import com.garleza.utilities.Debug;
import com.garleza.utilities.thread.ThreadManager;
import com.garleza.utilities.thread.ThreadedSimpleTask;

import java.util.Map;

public class FragmentTabs extends FragmentScreenList implements GarlezaConstants {
    /**
     * The row reserved for creating a new tab; real tabs start at row 1.
     */
    private static int INDEX_NEW_TAB = 0;
    private final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity;
    private final TabsAdapter tabsAdapter;
    private final TaskSpeakLater taskSpeakLater;
    private final TaskCloseTab taskCloseTab;
    /**
     * Registered on the adapter so that each data change calls tabListChanged.
     */
    private final TabListChangeManager tabListChangeManager;
    private ToastManager toastManager;

    public FragmentTabs(final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity) {
        super(-2);

        if (garlezaBrowserManagerActivity == null) {
            throw new NullPointerException("garlezaBrowserManagerActivity musn't be null !");
        }

        taskSpeakLater = new TaskSpeakLater();
        taskCloseTab = new TaskCloseTab();
        toastManager = new ToastManager(garlezaBrowserManagerActivity);
        tabListChangeManager = new TabListChangeManager();

        this.garlezaBrowserManagerActivity = garlezaBrowserManagerActivity;

        this.tabsAdapter = new TabsAdapter(this.garlezaBrowserManagerActivity);
        // With this observer in place, removals made later by TaskCloseTab can readjust the list
        // scroll.
        this.tabsAdapter.registerDataSetObserver(tabListChangeManager);

        mAdapter = tabsAdapter;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        listViewMenu.setAdapter(tabsAdapter);
        setDividerVisible();
        listViewMenu.setDividerHeight(4);
        dividerHeight = 4;

        return view;
    }

    @Override
    protected void launchAudioTaskScroll() {
        // Null or blank text is not spoken. Otherwise the text is formatted with a one-based
        // position and the total, so cursor 1 of 3 gives 2 and 3.
        String textState = tabsAdapter.getTextToSpeakAt(getIndexCursor());

        if (textState != null) {
            textState = textState.trim();
            if (textState.length() > 0) {
                textState = parent.getResources().getString(R.string.genericListMenuPosition, textState, Integer.valueOf(getIndexCursor() + 1), Integer.valueOf(getRealCount()));
                launchAudioTask(61, textState, Boolean.valueOf(true));
            }
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (!this.parent.isBlindMode) {
            openTab(position);
        }
    }

    /**
     * A long press opens the tab menu only outside blind mode; returning false in blind mode
     * leaves the event unconsumed.
     */
    @Override
    public boolean onItemLongClick(final AdapterView<?> parentView, final View view, final int position, final long id) {
        if (parent.isBlindMode) {
            return false;
        } else {
            vibrate();
            showMenu(position);
        }
        return true;
    }

    @Override
    public String getDisplayTextAtPosition(final int position) {
        return tabsAdapter.getTextAt(position);
    }

    @Override
    public int getRealCount() {
        return tabsAdapter.getRealCount();
    }

    @Override
    public void onListTop() {
    }

    @Override
    public void onListBottom() {
    }

    @Override
    public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum keyBoardEvent) {
        final int position = getIndexCursor();

        switch (keyBoardEvent) {

            // DEL, MENU and YES act on the cursor row, then reach the base handler after the
            // switch.
            case DEL:
                closeTab(position);
                break;

            case MENU:
                showMenu(position);
                break;

            case YES:
                openTab(position);
                break;

            // Returns directly, so NO never reaches the base handler.
            case NO:
                garlezaBrowserManagerActivity.returnToMainMenu();
                vibrate();
                return;

            default:
                break;
        }
        super.handleKeyEvent(keyBoardEvent);
    }

    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
        final Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> destinationTypesList = super.getDestinationTypesList();
        // Adds DEL to the key-to-destination map built by the base class, mapped to the SCREEN
        // type.
        destinationTypesList.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
        return destinationTypesList;
    }

    @Override
    public boolean setDividerVisible() {
        return true;
    }

    public void setTabsInformation(final TabsInformation tabsInformation) {
        // The cursor is set to row 0, the new-tab entry, both before and after the adapter gets
        // the new tab set, so it does not keep a row index from the previous set.
        setIndexCursorForced(0);
        tabsAdapter.setTabsInformation(tabsInformation);
        setIndexCursorForced(0);
    }

    private void openTab(final int position) {
        // Row 0 creates a tab instead of selecting one.
        if (position == INDEX_NEW_TAB) {
            final SharedPreferences settings = garlezaBrowserManagerActivity.getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
            final String urlHomeTarget = settings.getString("GARLEZA_HOME_PAGE", "");

            // With no stored home URL, only the special web-search marker triggers an action, a
            // search in a new tab. That marker is also the default when no name is stored.
            if (urlHomeTarget.length() == 0) {
                final String urlName = settings.getString("GARLEZA_HOME_PAGE_NAME", "{<$-SPECIAL_NAME_WEB_SEARCH_CLARIA_HOME_PAGE-$>}");

                if ("{<$-SPECIAL_NAME_WEB_SEARCH_CLARIA_HOME_PAGE-$>}".equals(urlName)) {
                    // if special case web search => search !
                    garlezaBrowserManagerActivity.searchInNewTab();
                }
            } else {
                final TabsInformation tabsInformation = tabsAdapter.getTabsInformation();

                // With a tab set, a new tab holding the home page is created, selected and saved
                // before returning to the browser. Without one, the home URL is sent for loading
                // with no tab set.
                if (tabsInformation != null) {
                    final PageInformation pageInformation = new PageInformation(urlHomeTarget);

                    final TabInformation tabInformation = tabsInformation.createAndAddNewTab(true, false);

                    tabInformation.addPage(pageInformation);

                    tabsInformation.selectTab(tabInformation, false);

                    tabsInformation.saveTabs(garlezaBrowserManagerActivity);

                    Debug.println("tabInformation=>", tabInformation);
                    Debug.println("tabsInformation=>", tabsInformation);

                    CommunicationHelper.justReturnToBrowser(garlezaBrowserManagerActivity, tabsInformation);
                } else {
                    Debug.println("LOAD =>", urlHomeTarget);
                    CommunicationHelper.sendLoadURL(garlezaBrowserManagerActivity, null, urlHomeTarget);
                }
            }
        } else {
            final TabInformation selectedTab = tabsAdapter.getTab(position);

            Debug.println("select : ", selectedTab);

            if (selectedTab != null) {
                // The tab set is updated only when the adapter accepts the selection. position - 1
                // turns the row into a tab index, so row 3 selects tab 2.
                if (tabsAdapter.selectTab(selectedTab)) {
                    final TabsInformation tabsInformation = tabsAdapter.getTabsInformation();

                    tabsInformation.selectTab(position - 1, false);

                    tabsInformation.saveTabs(garlezaBrowserManagerActivity);

                    // send the tab selected
                    CommunicationHelper.justReturnToBrowser(garlezaBrowserManagerActivity, tabsInformation);
                }
            }
        }
    }

    private void closeTab(final int position) {
        if (position == INDEX_NEW_TAB) {
            // No delete on + position !
        } else {
            final TabInformation selectedTab = tabsAdapter.getTab(position);

            if (selectedTab != null) {
                final String warning = parent.getResources().getString(R.string.garlezaBrowserTabDeleted);
                // The notice is shown, vibrated and queued for speech at once, while the removal
                // itself waits in a delayed task.
                toastManager.showText(warning, 2048);
                vibrate();
                // The speech gets a much smaller delay than the removal (8 against 1024), so the
                // announcement is scheduled ahead of it.
                ThreadManager.THREAD_MANAGER.delayedThread(taskSpeakLater, warning, 8L);
                ThreadManager.THREAD_MANAGER.delayedThread(taskCloseTab, position, 1024L);
            }
        }
    }

    /**
     * Package-private so that TaskCloseTab can call it; it removes the row from the adapter, then
     * saves the tab set when one exists.
     */
    void doCloseTab(final int position) {
        tabsAdapter.removeTab(position);

        final TabsInformation tabsInformation = tabsAdapter.getTabsInformation();

        if (tabsInformation != null) {
            tabsInformation.saveTabs(garlezaBrowserManagerActivity);
        }
    }

    private void showMenu(final int position) {
        // Other rows map to tab index position - 1 for the activity menu.
        if (position != INDEX_NEW_TAB) { // Not in the first position
            garlezaBrowserManagerActivity.showMenuTab(position - 1);
        }
    }

    /**
     * Reached through the adapter observer after any data change, and does nothing before the list
     * view exists.
     */
    void tabListChanged() {
        if (listViewMenu != null) {
            final int firstVisibleIndex = listViewMenu.getFirstVisiblePosition();
            final int realCount = getRealCount();

            // in case last item is removed => the first visible place can be outside the list data => re-adjust to the last visible place
            if ((firstVisibleIndex >= realCount) && (realCount > 0)) {
                // With 5 rows and row 4 first visible, removing the last tab leaves 4 rows; since
                // 4 >= 4, the list jumps to row 3. An empty list is left alone.
                listViewMenu.setSelectionFromTop(realCount - 1, 0);
            }
        }
    }

    class TabListChangeManager extends DataSetObserver {
        @Override
        public void onChanged() {
            tabListChanged();
        }
    }

    /**
     * Receives the row, boxed as an Integer, from the delayed call in closeTab.
     */
    class TaskCloseTab extends ThreadedSimpleTask<Integer> {
        @Override
        protected void doSimpleAction(final Integer position) {
            doCloseTab(position.intValue());
        }
    }

    /**
     * Speaks the close notice that closeTab passes in.
     */
    class TaskSpeakLater extends ThreadedSimpleTask<CharSequence> {
        @Override
        protected void doSimpleAction(final CharSequence text) {
            launchAudioTask(52, text.toString(), Boolean.valueOf(true));
        }
    }
}

package com.garleza.browser.utilities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garleza.utilities.Debug;
import com.garleza.utilities.UtilityBox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.gecko.Tab;
import org.mozilla.gecko.Tabs;

/**
 * Save informations on the Fennec GUI. Allow to store tabs information when fennec is onPause, useful for save/load.
 */
public class TabsInformation implements Parcelable {

    /**
     * Rebuilds through the private parcel constructor.
     */
    public static Creator<TabsInformation> CREATOR = new Parcelable.Creator<TabsInformation>() {

        @Override
        public TabsInformation createFromParcel(Parcel source) {
            return new TabsInformation(source);
        }

        @Override
        public TabsInformation[] newArray(int size) {
            return new TabsInformation[size];
        }

    };

    /**
     * Shared by all instances and restarted at 0 in each process. Tabs loaded from file may
     * already hold these ids, hence the collision loop in createAndAddNewTab.
     */
    private static final AtomicInteger NEXT_TAB_ID = new AtomicInteger(0);

    /**
     * Save all tab
     */
    private final List<TabInformation> tabInformations;

    private int selectedIndex;

    /**
     * Load and create a TabsInformation from a buffer reader.
     *
     * @param reader - the buffer reader, on line saved using saveTabs(BufferedWriter writer).
     * @return the new TabsInformation from the reader.
     * @throws IOException
     * @throws JSONException
     */
    public static TabsInformation loadTabs(BufferedReader reader) throws IOException, JSONException {
        // Only the first line is read, matching the single line that saveTabs(BufferedWriter)
        // writes.
        String line = reader.readLine();
        Debug.println("LOAD=", line);
        JSONObject json = new JSONObject(line);
        return new TabsInformation(json);
    }

    /**
     * Load and create a TabsInformation from the file &lt;cache dir&gt;/TabsInformation .
     *
     * @param ctx - the application context.
     * @return the TabsInformation loaded.
     */
    public static TabsInformation loadTabs(Context ctx) {
        // A missing file or any read or parse failure gives an empty TabsInformation; this method
        // never throws.
        File file = new File(ctx.getCacheDir(), "TabsInformation");

        TabsInformation tabsInformation;

        if (!file.exists()) {
            tabsInformation = new TabsInformation();

        } else {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                tabsInformation = TabsInformation.loadTabs(bufferedReader);
            } catch (Exception e) {
                Debug.printException(e, "Failed to read ", file.getAbsolutePath());
                tabsInformation = new TabsInformation();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return tabsInformation;
    }

    /**
     * Read order must mirror writeToParcel: selectedIndex, then tabs.
     */
    private TabsInformation(Parcel source) {
        this();

        selectedIndex = source.readInt();
        source.readTypedList(tabInformations, TabInformation.CREATOR);
    }

    public TabsInformation() {
        selectedIndex = -1;
        tabInformations = new ArrayList<TabInformation>();
    }

    public TabsInformation(JSONObject json) {
        this();

        // A missing "selectedIndex" reads as 0, and a "tabs" array must be present.
        selectedIndex = json.optInt("selectedIndex");
        JSONArray array = json.optJSONArray("tabs");
        int n = array.length();
        for (int i = 0; i < n; i++) {
            tabInformations.add(new TabInformation(array.optJSONObject(i)));
        }
    }

    /**
     * Merges other into this list. selectedIndex is taken from other. Tabs whose tabID is absent
     * from other are dropped and their Fennec tab is closed, and the new tabs from other are
     * appended. Tabs present in both keep this side's object, so their pages and Fennec ids are
     * not replaced.
     */
    private void copy(TabsInformation other) {
        selectedIndex = other.selectedIndex;

        // Walks backwards so removals do not shift entries still to be visited.
        for (int i = tabInformations.size() - 1; i >= 0; i--) {
            TabInformation t = tabInformations.get(i);

            if (other.indexOf(t) < 0) {
                int fennecID = t.getFennecTabId();
                if (fennecID >= 0) {
                    Tab fennecTab = Tabs.getInstance().getTab(fennecID);
                    if (fennecTab != null) {
                        Tabs.getInstance().closeTab(fennecTab);
                    }
                }

                tabInformations.remove(i);
            }
        }

        for (int i = 0, n = other.tabInformations.size(); i < n; i++) {
            TabInformation t = other.tabInformations.get(i);

            if (indexOf(t) < 0) {
                tabInformations.add(t);
            }
        }
    }

    /**
     * Add a Tab informations.
     */
    public void addTab(TabInformation t) {
        if (t == null) {
            throw new NullPointerException("tabInformation musn't be null !");
        }

        // No duplicate check and no change to the selection.
        tabInformations.add(t);
    }

    /**
     * Add a Tab information and try to select its.
     *
     * @param tabInformation - the tab information.
     * @param reopenTab      - true to load the selected page in a new Fennec tab if none is attached, false else.
     */
    public void addTabAndSelect(TabInformation tabInformation, boolean reopenTab) {
        addTab(tabInformation);
        // indexOf matches by tabID and returns the first hit, so an earlier tab with the same id
        // would be selected instead.
        selectTab(indexOf(tabInformation), reopenTab);
    }

    /**
     * Close all tab.
     */
    public void closeAllTabs() {
        // Walks backwards so indices stay valid. reopenTab is false, so emptying the list opens no
        // new Fennec tab.
        for (int i = tabInformations.size() - 1; i >= 0; i--) {
            removeTab(i, false, true);
        }
    }

    /**
     * Create a new tab information.
     *
     * @param select     - if the tab will be selected.
     * @param reopenTab  - true to load the selected page in a new Fennec tab when selected, false else.
     * @return the TabInformation.
     */
    public TabInformation createAndAddNewTab(boolean select, boolean reopenTab) {
        // Draws ids until one is not used by any tab here. Example: tabs with ids 0 and 1 loaded
        // and the counter at 0: 0 and 1 are skipped and 2 is used.
        int newTabID = NEXT_TAB_ID.getAndIncrement();
        boolean exists;
        do {
            exists = false;
            for (TabInformation existingTab : tabInformations) {
                if (existingTab.getTabID() == newTabID) {
                    newTabID = NEXT_TAB_ID.getAndIncrement();
                    exists = true;
                    break;
                }
            }
        } while (exists);

        TabInformation tabInformation = new TabInformation(newTabID);
        if (select) {
            addTabAndSelect(tabInformation, reopenTab);
        } else {
            addTab(tabInformation);
        }

        return tabInformation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the selected index. Used to find the selected tab in the list {@link #getTab(int)} ;
     */
    public int getKeySelectedIndex() {
        return selectedIndex;
    }

    /**
     * @return the selected TabInformation, if no one is selected, the first will be selected. If there are no tabs, null will be returned.
     */
    public TabInformation getSelectedTab() {
        // Side effects: no selection becomes 0, and an index past the end is clamped to the last
        // tab.
        if (selectedIndex < 0) {
            if (tabInformations.size() <= 0) {
                return null;
            }
            selectedIndex = 0;
        }

        if (selectedIndex >= tabInformations.size()) {
            selectedIndex = tabInformations.size() - 1;
        }

        return selectedIndex >= 0 ? tabInformations.get(selectedIndex) : null;
    }

    public int getSelectedTabIndex() {
        return selectedIndex;
    }

    /**
     * @return TabInformation at the position. If position out of bounds, null will be returned.
     */
    public TabInformation getTab(int i) {
        if (i < 0 || i >= tabInformations.size()) {
            return null;
        }
        return tabInformations.get(i);
    }

    public int getTabsCount() {
        return tabInformations.size();
    }

    /**
     * Get the indice
     *
     * @param tabInformation - the tabInformation to indice.
     * @return the indice, -1 if not found.
     */
    public int indexOf(TabInformation tabInformation) {
        return tabInformations.indexOf(tabInformation);
    }

    /**
     * @return true if no tabs are defined, false else.
     */
    public boolean isEmpty() {
        return tabInformations.isEmpty();
    }

    /**
     * Reloads the tab Fennec has selected, whatever selectedIndex says.
     */
    public void reload() {
        Tab tab = Tabs.getInstance().getSelectedTab();
        if (tab != null) {
            tab.doReload();
        }
    }

    /**
     * Try to remove at the indice the tab.
     *
     * @param atIndex       - the indice.
     * @return true if OK, false else. If selected tab was removed, the selectedIndex will be modified so try to selected the previous tab, if position out of bounds, selectedIndex will be updated.
     */
    public boolean removeTab(int atIndex, boolean reopenTab, boolean closeFennecTab) {
        Debug.println("index=", atIndex, " automaticLoad=", reopenTab);

        int size = tabInformations.size();

        Debug.println("size=", size);

        if (atIndex < 0 || atIndex >= size) {
            Debug.println("Out of bounds !");

            return false;
        }

        Debug.println("Before remove : ", this);
        // The tab leaves the list first, so size is decremented below to match before the
        // selection is adjusted.
        TabInformation tabInformation = tabInformations.remove(atIndex);
        Debug.println("Removed : ", tabInformation);
        Debug.println("After remove : ", this);

        int fennecTabID = tabInformation.getFennecTabId();
        Debug.println("tabID=", fennecTabID);
        if (fennecTabID >= 0) {
            // The Fennec tab stays open when closeFennecTab is false.
            if (closeFennecTab) {
                Tab tab = Tabs.getInstance().getTab(fennecTabID);
                Debug.println("tab=", tab);
                if (tab != null) {
                    Debug.println("Close the tab");

                    Tabs.getInstance().closeTab(tab);
                }
            }
        }

        size--;
        Debug.println("-> size=", size);

        Debug.println("this.selectedIndex=", selectedIndex);
        // Moves the selection back when a tab before it went or it fell off the end. Example: 3
        // tabs, selected 2, remove 2: selectTab(1). Removing the last tab calls selectTab(-1),
        // which fails and leaves the old index for getSelectedTab to clamp.
        if (selectedIndex > atIndex || selectedIndex >= size) {
            Debug.println("Will select : ", selectedIndex - 1);
            selectTab(selectedIndex - 1, reopenTab);
        }

        return true;
    }

    /**
     * Try to remove the tab.
     *
     * @return true if OK, false else. If selected tab was removed, the selectedIndex will be modified so try to selected the previous tab, if position out of bounds, selectedIndex will be updated.
     */
    public boolean removeTab(TabInformation tab, boolean reopenTab, boolean closeFennecSide) {
        return removeTab(indexOf(tab), reopenTab, closeFennecSide);
    }

    /**
     * Writes one line and flushes; the caller owns and closes the writer.
     */
    public void saveTabs(BufferedWriter bufferedWriter) throws IOException, JSONException {
        JSONObject json = toJSON();
        Debug.printTrace("SAVE=", json);
        bufferedWriter.write(json.toString());
        bufferedWriter.newLine();
        bufferedWriter.flush();
    }

    /**
     * Save the informations to the file &lt;cache dir&gt;/TabsInformation .
     *
     * @param ctx - the application context.
     * @return true if all right, false else.
     */
    public boolean saveTabs(Context ctx) {
        File file = new File(ctx.getCacheDir(), "TabsInformation");

        // The file is overwritten, and the result is false on any failure.
        UtilityBox.createFile(file);

        BufferedWriter bufferedWriter = null;
        // Here closed means failure: it turns false only after a complete write.
        boolean closed = true;
        try {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            saveTabs(bufferedWriter);
            closed = false;
        } catch (Exception e) {
            Debug.printException(e, "Failed to write in ", file.getAbsolutePath());
            closed = true;
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.flush();
                } catch (Exception ignored) {
                }

                try {
                    bufferedWriter.close();
                } catch (Exception ignored) {
                }
            }
        }

        return !closed;
    }

    /**
     * Try to select the tab
     *
     * @param atIndex - the indice.
     * @return true if OK, false if position out of bounds.
     */
    public boolean selectTab(int atIndex, boolean reopenTab) {
        Debug.println("index=", atIndex, " automaticLoad=", reopenTab);

        boolean result = true;
        if (atIndex < 0 || atIndex >= tabInformations.size()) {
            Debug.println("Out of bounds");

            result = false;
        } else {
            // The index is stored even when Tabs is not attached, and in that case Fennec is left
            // untouched.
            selectedIndex = atIndex;
            TabInformation tab = tabInformations.get(atIndex);
            Debug.println("tabInformation=", tab);
            int tabID = tab.getFennecTabId();
            Debug.println("tabID=", tabID);

            if (Tabs.getInstance().isAttached()) {
                Debug.println("attached : tabID=", tabID);
                if (tabID >= 0) {
                    Debug.println("Real select");
                    Tabs.getInstance().selectTab(tabID);

                } else {
                    // No Fennec tab yet: open the selected page (or the home page) in a new one
                    PageInformation pageInformation = tab.getSelectedPage();
                    Debug.println("pageInformation=", pageInformation);

                    // about:home is used when the tab has no page. getSelectedPage may select the
                    // tab's last page as a side effect.
                    String url = "about:home";
                    Debug.println("url=", url);
                    if (pageInformation != null) {
                        url = pageInformation.getKeyUrl();
                        Debug.println("=> url=", url);
                    }

                    // With reopenTab false the tab stays without a Fennec tab.
                    if (reopenTab) {
                        Tab newTab = Tabs.getInstance().loadUrl(url, Tabs.LOADURL_NEW_TAB);
                        Debug.println("tab=", newTab);
                        if (newTab != null) {
                            Debug.println("Change Fennec ID : ", newTab.getId());
                            // Reached only when the id is -1, so the once-only rule in
                            // setFennecTabId holds.
                            tab.setFennecTabId(newTab.getId());
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Try to select the tab
     *
     * @return true if OK, false if the tab is not found.
     */
    public boolean selectTab(TabInformation tab, boolean reopenTab) {
        return selectTab(indexOf(tab), reopenTab);
    }

    public JSONObject toJSON() throws JSONException {
        JSONArray array = new JSONArray();
        // The JSON of each tab leaves out its Fennec id.
        for (TabInformation tabInformation : tabInformations) {
            array.put(tabInformation.toJSON());
        }

        JSONObject json = new JSONObject();
        json.put("selectedIndex", selectedIndex);
        json.put("tabs", array);
        return json;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("{\n");
        for (TabInformation key : tabInformations) {
            s.append('\t');
            s.append(key);
            s.append('\n');
        }
        s.append('}');
        return s.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectedIndex);
        dest.writeTypedList(tabInformations);
    }

    /**
     * @return the current display page
     */
    public PageInformation getSelectedPage() {
        PageInformation selectedPage = null;
        if (tabInformations != null) {
            TabInformation selectedTab = getSelectedTab();
            if (selectedTab != null) {
                selectedPage = selectedTab.getSelectedPage();
            }
        }
        return selectedPage;
    }

    /**
     * Compare this TabsInformation with the new one and adjust GUI.
     *
     * @param newTabInformation - the tabInformation to set.
     * @return true if the current selected page is not the same.
     */
    public boolean update(TabsInformation newTabInformation) {
        // Compares the key URL of the selected page before and after the merge. Example: a page
        // before and none after gives true, and two null URLs give false.
        boolean needSelect = true;
        if (newTabInformation == null) {
            needSelect = false;

        } else {
            PageInformation currentPage = getSelectedPage();
            copy(newTabInformation);
            PageInformation newPage = getSelectedPage();
            if (currentPage == null) {
                if (newPage == null) {
                    needSelect = false;
                }

            } else if (newPage == null) {
                // needSelect stays true

            } else {
                String currentURL = currentPage.getKeyUrl();
                String newURL = newPage.getKeyUrl();
                if (currentURL == null) {
                    if (newURL == null) {
                        needSelect = false;
                    }

                } else if (currentURL.equals(newURL)) {
                    needSelect = false;
                }
            }
        }

        return needSelect;

    }
}

package com.garleza.browser.utilities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.gecko.Tab;
import org.mozilla.gecko.Tabs;

/**
 * Contain all pages visited by a tab
 */
public class TabInformation implements Parcelable {

    public static final Parcelable.Creator<TabInformation> CREATOR = new Parcelable.Creator<TabInformation>() {

        @Override
        public TabInformation createFromParcel(Parcel source) {
            return new TabInformation(source);
        }

        @Override
        public TabInformation[] newArray(int size) {
            return new TabInformation[size];
        }

    };

    /**
     * Save informations of a "tab".
     * All pages.
     */
    private final List<PageInformation> pageInformations;


    // Identification
    private final int tabID;
    private int fennecTabId;

    // Key informations
    private int selectedIndex;


    /**
     * Read order must mirror writeToParcel: tabID, fennecTabId, selectedIndex, then pages.
     */
    private TabInformation(Parcel source) {
        this(source.readInt());

        fennecTabId = source.readInt();

        selectedIndex = source.readInt();
        source.readTypedList(pageInformations, PageInformation.CREATOR);
    }

    /**
     * A new tab has no Fennec tab and no selected page, both -1.
     */
    TabInformation(int tabID) {
        this.tabID = tabID;

        fennecTabId = -1;

        selectedIndex = -1;
        pageInformations = new ArrayList<PageInformation>();
    }

    /**
     * A missing "tabID" or "selectedIndex" reads as 0. fennecTabId is not stored in JSON and stays
     * -1. A "pages" array must be present.
     */
    public TabInformation(JSONObject json) {
        this(json.optInt("tabID"));

        selectedIndex = json.optInt("selectedIndex");
        JSONArray array = json.optJSONArray("pages");
        int n = array.length();
        for (int i = 0; i < n; i++) {
            pageInformations.add(new PageInformation(array.optJSONObject(i)));
        }
    }

    /**
     * Add a Page informations.
     */
    public void addPage(PageInformation t) {
        if (t == null) {
            throw new NullPointerException("page musn't be null !");
        }

        // Pages after the selected one are dropped, as with forward history. Example: 5 pages,
        // selected 1: pages 2 to 4 go, and the new page lands at 2 and becomes selected.
        for (int i = pageInformations.size() - 1; i > selectedIndex; i--) {
            pageInformations.remove(i);
        }

        pageInformations.add(t);

        selectedIndex++;
    }

    /**
     * @return true if the current page have an next page.
     */
    public boolean asNext() {
        return selectedIndex + 1 < pageInformations.size();
    }

    /**
     * @return true if the current page have an previous page.
     */
    public boolean asPrevious() {
        return selectedIndex > 0;
    }

    /**
     * Recreate the tab with the new selected page.
     */
    public void changeFennecTab() {
        // Acts only when a Fennec tab is attached, and a page must be selected. The id is assigned
        // directly, so the once-only rule of setFennecTabId does not apply here.
        if (fennecTabId >= 0) {
            Tabs.getInstance().closeTab(Tabs.getInstance().getTab(fennecTabId));
            Tab newTab = Tabs.getInstance().loadUrl(getSelectedPage().getKeyUrl(), Tabs.LOADURL_NEW_TAB);
            fennecTabId = newTab.getId();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode rest on tabID alone, which is what indexOf and other list lookups
        // use.
        boolean result = true;
        if (o == this) {
            result = true;

        } else if (o == null) {
            result = false;

        } else if (o instanceof TabInformation) {
            if (tabID != ((TabInformation) o).tabID) {
                result = false;
            }

        } else {
            result = false;
        }
        return result;
    }

    /**
     * @return the display text of the current page.
     */
    public String getDisplayText() {
        return selectedIndex < 0 ? "" : pageInformations.get(selectedIndex).getDisplayText();
    }


    /**
     * @return the Fennec tab id, -1 if not defined.
     */
    public int getFennecTabId() {
        return fennecTabId;
    }

    /**
     * @return the selected index. Used to find the current page in the list {@link #getPage(int)} ;
     */
    public int getKeySelectedIndex() {
        return selectedIndex;
    }

    public int getNumberOfPage() {
        return pageInformations.size();
    }

    /**
     * @return PageInformation at the position. If position out of bounds, null will be returned.
     */
    public PageInformation getPage(int i) {
        if (i < 0 || i >= pageInformations.size()) {
            return null;
        }
        return pageInformations.get(i);
    }

    public int getPagesCount() {
        return pageInformations.size();
    }

    /**
     * @return the current display page
     */
    public PageInformation getSelectedPage() {
        // With no selection but some pages, the last page becomes selected as a side effect.
        if (selectedIndex < 0) {
            if (pageInformations.isEmpty()) {
                return null;
            }
            selectedIndex = pageInformations.size() - 1;
        }
        return pageInformations.get(selectedIndex);
    }

    public int getTabID() {
        return tabID;
    }

    @Override
    public int hashCode() {
        return tabID;
    }

    /**
     * @return true if no pages are defined, false else.
     */
    public boolean isEmpty() {
        return pageInformations.isEmpty();
    }

    /**
     * Try to redo.
     *
     * @return true if the current page have an next page.
     */
    public boolean next() {
        boolean result = true;
        if (!asNext()) {
            result = false;
        } else {
            selectedIndex++;
        }
        return result;
    }

    /**
     * Try to undo.
     *
     * @return true if the current page have an previous page.
     */
    public boolean previous() {
        boolean result = true;
        if (!asPrevious()) {
            result = false;
        } else {
            selectedIndex--;
        }
        return result;
    }

    /**
     * Try to remove at the indice the page.
     *
     * @param atIndex - the indice.
     * @return true if OK, false else. If selected page was removed, the selectedIndex will be modified so try to selected the previous page, if position out of bounds, selectedIndex will be updated.
     */
    public boolean removePage(int atIndex) {
        int size = pageInformations.size();
        boolean result = true;
        if (atIndex < 0 || atIndex >= size) {
            result = false;
        } else {
            pageInformations.remove(atIndex);
            size--;
            // The selection shifts down when a page before it is removed, or steps back when it
            // fell off the end. Example: 3 pages, selected 2, remove 2: selected becomes 1.
            // Removing the only page leaves -1.
            if (selectedIndex > atIndex || selectedIndex >= size) {
                selectedIndex--;
            }
        }
        return result;
    }

    public void setFennecTabId(int fennecTabId) {
        // The Fennec id can be set only once; a second call throws.
        if (this.fennecTabId >= 0) {
            throw new IllegalStateException("It have already a Fennec Tab ID !");
        }
        this.fennecTabId = fennecTabId;
    }

    /**
     * fennecTabId is left out, so Fennec tabs are not reattached after loading.
     */
    public JSONObject toJSON() throws JSONException {
        JSONArray array = new JSONArray();
        for (PageInformation pageInformation : pageInformations) {
            array.put(pageInformation.toJSON());
        }
        JSONObject json = new JSONObject();
        json.put("tabID", tabID);
        json.put("selectedIndex", selectedIndex);
        json.put("pages", array);
        return json;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("Tab ");
        s.append(tabID);
        s.append(" [");
        int n = pageInformations.size();
        if (n > 0) {
            if (selectedIndex == 0) {
                s.append("* ");
            }
            s.append(pageInformations.get(0));
            for (int i = 1; i < n; i++) {
                s.append(", ");
                if (selectedIndex == i) {
                    s.append("* ");
                }
                s.append(pageInformations.get(i));
            }
        }
        s.append(']');
        return s.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the parcel constructor.
        dest.writeInt(tabID);

        dest.writeInt(fennecTabId);

        dest.writeInt(selectedIndex);
        dest.writeTypedList(pageInformations);
    }

}

/*
 * Shows a list of URL entries and, on a tap outside blind mode or on the YES key, sends an intent
 * carrying the chosen entry's URL to a browser-launch action. createInstance wraps the URL list in
 * the nested adapter and hands it to the base class, and launchAction reads the entry back through
 * getAdapter(). The adapter pads the real entries with extra blank rows, so every index path
 * checks the position against getRealCount() before touching the list. A row shows the label with
 * the URL in parentheses when the two differ, while the spoken text from getItem joins the read
 * label and URL with a comma.
 */
package com.garleza.display.screen.list;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garleza.R;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaURL;

import java.util.ArrayList;

public class FragmentScreenListURL extends FragmentScreenListDynamic {

  

    public FragmentScreenListURL() {
        super();
    }

    public FragmentScreenListURL(GarlezaURLAdapter adapter, int stringArrayTitleID) {
        super(adapter, stringArrayTitleID);
    }

    public static FragmentScreenListURL createInstance(Context context, int stringArrayTitleID,
            ArrayList<GarlezaURL> urls) {
        GarlezaURLAdapter adapter =
                new GarlezaURLAdapter(context, R.layout.layout_list_item, urls);
        return new FragmentScreenListURL(adapter, stringArrayTitleID);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // Taps in blind mode do nothing, and so do taps on the blank padding rows past the real
        // entries; a valid tap vibrates, moves the cursor to the row and launches it.
        if (!parent.isBlindMode && (position >= 0 && position < getRealCount())) {
            vibrate();
            setIndexCursor(position);
            launchAction(position);
        }
    }


    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum eventType) {
        // The base class handles the key first, then YES launches whatever entry the cursor is on.
        super.handleKeyEvent(eventType);

        switch (eventType) {
            case YES:
                // A cursor resting on a padding row does nothing here, because launchAction
                // repeats the range check.
                launchAction(getIndexCursor());
                break;
            default:
                // Nothing.
                break;
        }
    }

    public void launchAction(int position) {

        if (position >= 0 && position < getRealCount()) {

            // Any Throwable is swallowed, including the case where no activity answers the action,
            // so the list stays on screen unchanged.
            try {
                Intent intent = new Intent("com.garleza.action.LAUNCH_BROWSER");
                intent.putExtra("com.garleza.extra.URL", getAdapter().get(position).getUrl());
                parent.startActivity(intent);
            } catch (Throwable e) {
                // Silent Failure;
            }
        }
    }


    public boolean setDividerVisible() {
        return true;
    }

    static class ViewHolder {
        TextView content;
        float textSize = 0;
    }

    static class GarlezaURLAdapter extends ListAbstractAdapter {

        /** URL list. */
        protected ArrayList<GarlezaURL> urls = new ArrayList<GarlezaURL>();

        
        public GarlezaURLAdapter(Context context, int resourceID, ArrayList<GarlezaURL> urls) {
            super(context, resourceID);
            this.urls = urls;;
        }

        @Override
        public int getCount() {
            // An empty list reports no rows at all; otherwise the real entries are followed by
            // fakeRowsNumber blank rows, e.g. 3 URLs give 3 + 30 = 33 rows.
            return getRealCount() > 0 ? getRealCount() + fakeRowsNumber : 0;
        }
        
        /**
         * Returns null for negative indexes and for padding rows.
         */
        public GarlezaURL get(int index) {
            
            if(index >= 0 && index < getRealCount()) {
                return urls.get(index);
            }
            return null;
            
        }
        
        @Override
        public Object getItem(int index) {
            String toRead = null;
            if(index >= 0 && index < getRealCount()) {
                // Get the read label.
                String readLabel = urls.get(index).getReadLabel();
                String read = urls.get(index).getUrl();
                
                // With read label L and URL U, the spoken text is "L, U"; when L equals U it is
                // just "L", so the URL is not read twice.
                toRead = readLabel + (readLabel.equals(read) ? "" : ", " + read);
            }
            return toRead;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row is inflated, its text view found and sized to the current text size, and
            // the holder is stored as the view's tag for reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(mItemLayout, null);
                holder = new ViewHolder();
                holder.content = (TextView) convertView.findViewById(R.id.listScreenItem);
                holder.content.setTextSize(TextSizeWrapper.getTextSize());
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // When the stored size differs from the current one, the recycled view is dropped
                // and a new row is built instead of being resized.
                if (holder.textSize != TextSizeWrapper.getTextSize()) {
                    convertView = mInflater.inflate(mItemLayout, null);
                    holder = new ViewHolder();
                    holder.content = (TextView) convertView.findViewById(R.id.listScreenItem);
                    holder.content.setTextSize(TextSizeWrapper.getTextSize());
                    convertView.setTag(holder);
                }
            }

            // Padding rows get empty text and lose the pressed-state colours so they stay blank.
            if (position < getRealCount()) {
    
                String label = urls.get(position).getLabel();
                String name = urls.get(position).getUrl();
                
                // Label L and URL U display as "L (U)", or as "L" alone when they are equal.
                holder.content.setText(label + (label.equals(name) ? "" : " (" + name + ")"));
                setStatesOnItem(holder.content);
            } else {
                holder.content.setText("");
                removeStatesOnItem(holder.content);
            }
            return convertView;
        }

        /**
         * Return the real items count.
         */
        public int getRealCount() {
            
            // A null list counts as empty, which also makes getCount return 0.
            return urls == null ? 0 : urls.size();
        }
    }

    @Override
    public GarlezaURLAdapter getAdapter() {
        // Relies on the base class holding the GarlezaURLAdapter given to the constructor; any
        // other adapter type makes the cast throw.
        return (GarlezaURLAdapter) super.getAdapter();
    }

    

}

/*
 * Backs a list for choosing a text-to-speech engine and language entry. It stays empty until
 * setContent supplies the entries and the current one. Each row shows the entry's getDisplay text
 * and each item value uses its getRead text. When an entry equals currentEngine, entry 0 of
 * languages_selected is put in front of the display text and entry 1 is added after the item text.
 * getCount reports 30 more positions than there are entries, and those extra rows are drawn blank
 * without item states.
 */
package com.garleza.audioreader.fragments.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.utils.TextToSpeechEngineUtils.TextToSpeechEngineAndLangInfo;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class TextToSpeechEngineAndLangInfoAdapter extends ListAbstractAdapter {
    /**
     * Null until setContent is called, and each accessor checks for that first.
     */
    private ArrayList<TextToSpeechEngineAndLangInfo> enginesList = null;
    private TextToSpeechEngineAndLangInfo currentEngine = null;

    static class ViewHolder {
        TextViewList content;
        float textSize = 0;
    }

    public TextToSpeechEngineAndLangInfoAdapter(Context context, int layout) {
        super(context, layout);
    }

    public void setContent(ArrayList<TextToSpeechEngineAndLangInfo> enginesList, TextToSpeechEngineAndLangInfo currentEngine){
        this.enginesList = enginesList;
        this.currentEngine = currentEngine;
        this.notifyDataSetChanged();
    }

    /**
     * Returns null when there is no list or the position is past the end.
     */
    public TextToSpeechEngineAndLangInfo getEngine(int position) {
        if (enginesList != null) {
            if (position < getRealCount()) {
                return enginesList.get(position);
            }
        }
        return null;
    }

    public TextToSpeechEngineAndLangInfo getCurrentEngine() {
        return currentEngine;
    }

    @Override
    public int getCount() {
        if (enginesList != null) {
            // For example, 2 entries give a count of 32, and positions 2 to 31 are drawn blank.
            return getRealCount() + 30;
        }else {
            return 0;
        }
    }

    public String getDisplay(int position) {
        if (enginesList != null) {
            if (position < getRealCount()) {
                TextToSpeechEngineAndLangInfo textToSpeechEngine = getEngine(position);

                String s = textToSpeechEngine.getDisplay();

                // The match uses the entry's equals with currentEngine, so which row gets the
                // marker depends on how that type defines equality.
                if (textToSpeechEngine.equals(currentEngine)) {
                    s = mContext.getResources().getStringArray(R.array.garleza_audioreader_languages_selected)[0] + " " + s;
                }

                return s;
            }
        }
        return "";
    }

    @Override
    public Object getItem(int position) {
        if (enginesList != null) {
            if (position < getRealCount()) {
                TextToSpeechEngineAndLangInfo textToSpeechEngine = getEngine(position);

                String s = textToSpeechEngine.getRead();

                if (textToSpeechEngine.equals(currentEngine)) {
                    s = s + " " + mContext.getResources().getStringArray(R.array.garleza_audioreader_languages_selected)[1];
                }

                return s;
            }
        }
        return "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertViewTint;
        ViewHolder holder;

        // A new row is inflated on every call and convertView is ignored, so the current text size
        // always applies.
        convertViewTint = mInflater.inflate(mItemLayout, null);
        holder = new ViewHolder();
        holder.content = (TextViewList) convertViewTint.findViewById(R.id.listScreenItem);
        holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
        convertViewTint.setTag(holder);

        holder.content.setText(this.getDisplay(position));

        if (position < getRealCount()) {
            setStatesOnItem(holder.content);
        } else {
            removeStatesOnItem(holder.content);
        }

        return convertViewTint;
    }

    @Override
    public int getRealCount() {
        return (enginesList != null ? enginesList.size() : 0);
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        // Uses the real count, so the 30 padding positions do not stop the list counting as empty.
        return (getRealCount() == 0);
    }
}

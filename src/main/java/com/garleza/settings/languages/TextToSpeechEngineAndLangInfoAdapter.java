/*
 * A list adapter for TTS engine and language pairs that follows the same pattern as the locale
 * adapter, without a cancel row. Shown and spoken text come from each entry's getDisplay and
 * getRead. The entry equal to the current engine is marked as selected. 30 blank, stateless
 * padding rows follow the real entries.
 */
package com.garleza.settings.languages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.settings.R;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class TextToSpeechEngineAndLangInfoAdapter extends ListAbstractAdapter {
    private ArrayList<TextToSpeechEngineUtils.TextToSpeechEngineAndLangInfo> enginesList=null;
    /**
     * The entry to mark as active, found through its type's equals; it is also returned by
     * getCurrentEngine.
     */
    private TextToSpeechEngineUtils.TextToSpeechEngineAndLangInfo currentEngine=null;

    public TextToSpeechEngineAndLangInfoAdapter(Context ctx, int itemLayout) {
        super(ctx, itemLayout);

        this.enginesList=null;
        this.currentEngine=null;
    }

    /**
     * Keeps the list and current entry as given, then asks the list view to redraw.
     */
    public  void setContent(ArrayList<TextToSpeechEngineUtils.TextToSpeechEngineAndLangInfo> engineList, TextToSpeechEngineUtils.TextToSpeechEngineAndLangInfo currentEng) {
        this.enginesList=engineList;
        this.currentEngine = currentEng;

        notifyDataSetChanged();
    }

    public TextToSpeechEngineUtils.TextToSpeechEngineAndLangInfo getEngine(int position) {
        // Positions map straight to list indexes; positions at or past the list size give null.
        if ((this.enginesList != null) && (position < this.getRealCount())) {

            return this.enginesList.get(position);
        }

        return null;
    }

    public TextToSpeechEngineUtils.TextToSpeechEngineAndLangInfo getCurrentEngine() {
        return this.currentEngine;
    }

    @Override
    public int getCount() {
        if(this.enginesList != null) {
            // For example, four engines give 34 rows; rows 4 to 33 draw empty text.
            return this.getRealCount()+30;
        }

        return 0;
    }

    public String getDisplay(int position) {

        String output = "";

        if ((this.enginesList != null) && (position < this.getRealCount())) {

            TextToSpeechEngineUtils.TextToSpeechEngineAndLangInfo engineToDisplay = this.getEngine(position);

            output=engineToDisplay.getDisplay();

            // The selected marker goes before the name here and after it in getItem: array index 0
            // for display, index 1 for speech.
            if(engineToDisplay.equals(currentEngine)) {
                // this item is currently active
                output = this.mContext.getResources().getStringArray(R.array.garleza_settings_settings_languages_selected)[0] + " " + output;
            }
        }

        return output;
    }

    @Override
    public Object getItem(int position) {
        String output = "";

        if((this.enginesList != null) && (position < this.getRealCount())) {

            TextToSpeechEngineUtils.TextToSpeechEngineAndLangInfo engineToRead = this.getEngine(position);

            output=engineToRead.getRead();

            if(engineToRead.equals(currentEngine)) {
                // this item is currently active
                output = output + " " + this.mContext.getResources().getStringArray(R.array.garleza_settings_settings_languages_selected)[1];
            }
        }

        return output;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused.
        View vi=mInflater.inflate(mItemLayout, null);
        ViewHolder holder = new ViewHolder();

        holder.content = (TextViewList)vi.findViewById(R.id.listScreenItem);
        holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
        vi.setTag(holder);

        holder.content.setText(this.getDisplay(position));
        // Only real entries get item states; padding rows have them removed.
        if(position < this.getRealCount()) {
            setStatesOnItem(holder.content);
        } else {
            removeStatesOnItem(holder.content);
        }

        return vi;
    }

    @Override
    public int getRealCount() {
        if(this.enginesList != null) {
            return this.enginesList.size();
        }

        return 0;
    }

    @Override
    public boolean isEmpty() {
        return (this.getRealCount()==0);
    }

    static class ViewHolder {
        TextViewList content;
        float textSize=0.0f;
    }

}

/*
 * Feeds a list screen with voice recognition languages and tracks which single entry is selected.
 * setContent keeps the given list itself and refreshes the view, so later changes to that list or
 * its selected flags show after the next refresh. The adapter reports 30 rows beyond the real
 * entries; those extra rows show empty text and have their item states removed, while real rows
 * get the states set. Position checks compare against getRealCount, so lookups return null, false
 * or "" when no list is set or the position lies past the real entries.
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
import java.util.Iterator;

public class VoiceRecoAdapter extends ListAbstractAdapter {

    /**
     * Null until setContent is called; getCount then reports zero rows and every lookup returns
     * its empty value.
     */
    private ArrayList<VoiceRecognitionUtils.VoiceRecoInfo> voiceRecoInfoList = null;

    // -----------------------------------------------------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------------------------------------------------

    public VoiceRecoAdapter(Context context, int itemLayout) {
        super(context, itemLayout);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Content management
    // -----------------------------------------------------------------------------------------------------------------

    public void setContent(ArrayList<VoiceRecognitionUtils.VoiceRecoInfo> voiceRecoInfoList){
        this.voiceRecoInfoList = voiceRecoInfoList;
        notifyDataSetChanged();
    }

    public VoiceRecognitionUtils.VoiceRecoInfo getVoiceRecoInfo(int position) {
        return ((voiceRecoInfoList != null) && (position < getRealCount())) ? voiceRecoInfoList.get(position) : null;
    }

    public boolean isSelected(int position) {
        return ((voiceRecoInfoList != null) && (position < getRealCount())) ? voiceRecoInfoList.get(position).selected : false;
    }

    /**
     * Clears the flag on every entry before setting it on position, so exactly one entry is
     * selected after the call; a position past the real entries leaves all flags unchanged and
     * skips the refresh.
     */
    public void setSelected(int position) {
        if ((voiceRecoInfoList != null) && (position < getRealCount())) {
            Iterator<VoiceRecognitionUtils.VoiceRecoInfo> iterator = voiceRecoInfoList.iterator();
            while (iterator.hasNext()) {
                iterator.next().selected = false;
            }
            voiceRecoInfoList.get(position).selected = true;
            notifyDataSetChanged();
        }
    }

    /**
     * A selected entry shows the first string of the selected resource array, a space and its
     * name; other entries show the name alone, and padding rows show "".
     */
    public String getDisplay(int position) {
        return ((voiceRecoInfoList != null) && (position < getRealCount())) ?
                ((isSelected(position)) ?
                        mContext.getResources().getStringArray(R.array.garleza_settings_settings_languages_selected)[0] + " " + voiceRecoInfoList.get(position).displayName :
                        voiceRecoInfoList.get(position).displayName
                ) :
                "";
    }

    // -----------------------------------------------------------------------------------------------------------------
    // ListAdapter mandatory methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public int getCount() {
        // With 3 languages this reports 33 rows, positions 3 to 32 being padding rows; an empty
        // but non-null list still reports 30.
        return (voiceRecoInfoList != null) ? (getRealCount() + 30) : 0 ;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getDisplay, a selected entry here is its name, a space and the second string of
        // the same array, placed after the name.
        return ((voiceRecoInfoList != null) && (position < getRealCount())) ?
                ((isSelected(position)) ?
                        voiceRecoInfoList.get(position).displayName + " " + mContext.getResources().getStringArray(R.array.garleza_settings_settings_languages_selected)[1] :
                        voiceRecoInfoList.get(position).displayName
                ) :
                "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated and tagged with a new holder on each call, and its text size comes
        // from TextSizeWrapper.getTextSize(0).
        View            view = mInflater.inflate(mItemLayout, null);
        ViewHolder      holder = new ViewHolder();

        holder.content = (TextViewList) view.findViewById(R.id.listScreenItem);
        holder.content.setTextSize(TextSizeWrapper.getTextSize(0));

        view.setTag(holder);

        holder.content.setText(getDisplay(position));

        // Padding rows sit at or past getRealCount, so they get their states removed while real
        // entries get them set.
        if (position < getRealCount()) {
            setStatesOnItem(holder.content);
        } else {
            removeStatesOnItem(holder.content);
        }

        return view;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Adapter methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public int getRealCount() {
        return (voiceRecoInfoList != null) ? voiceRecoInfoList.size() : 0;
    }

    @Override
    public boolean isEmpty() {
        // Counts only real entries, so the 30 padding rows never make the adapter non-empty.
        return (getRealCount() == 0);
    }

    static class ViewHolder {
        TextViewList content;
        float        textSize = 0.0f;
    }

}

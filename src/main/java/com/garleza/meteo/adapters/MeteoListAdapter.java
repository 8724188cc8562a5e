/*
 * Feeds a list screen with one row per DayWeatherDetails (date, short description, temperature and
 * weather icon), followed by blank padding rows. getCount reports 30 more rows than there are
 * days. getItem returns each day's speech text or "", and getView fills or blanks a recycled row.
 * getRealCount and isEmpty count only real days, so the padding does not stop the list from being
 * treated as empty.
 */
package com.garleza.meteo.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.meteo.utils.DayWeatherDetails;
import com.garleza.meteo.utils.OpenWeatherIconsSupport;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.weather.R;

import java.util.ArrayList;

/**
 * Custom adapter for the weather list items
 *
 */
public class MeteoListAdapter extends ListAbstractAdapter {

    private static final String TAG = MeteoListAdapter.class.getSimpleName();

    public ArrayList<DayWeatherDetails> allDays = null; // list of days available
    private Context context = null; // context used to inflate the item views

    /**
     *
     * @param c                                 context of the list
     * @param layout                            item to use
     * @param listDayItem                       list of days available
     */
    public MeteoListAdapter(Context c, int layout, ArrayList<DayWeatherDetails> listDayItem) {
        super(c, layout);
        this.allDays = listDayItem;
        this.context = c;
    }

    @Override
    public int getCount() {
        // For example, 7 days give 37 rows, and positions 7 to 36 are padding. A null or empty
        // list gives 0.
        return (allDays == null || allDays.size() == 0) ? 0 : allDays.size() + 30;
    }

    @Override
    public Object getItem(int position) {
        // The item of a row is the text returned by getSpeech for that day. A null list or a
        // padding position gives "".
        String speech;
        if (allDays == null || position >= allDays.size()) {
            speech = "";
        } else {
            DayWeatherDetails p = allDays.get(position);
            speech = p.getSpeech(mContext);
        }
        return speech;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is recycled, and it always uses this layout.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.garleza_weather_content_list_meteo, null);
        }

        TextView dateItem = (TextView) convertView.findViewById(R.id.garleza_weather_date_of_item);
        TextView descriptionItem = (TextView) convertView.findViewById(R.id.garleza_weather_description_of_item);
        TextView detailsItem = (TextView) convertView.findViewById(R.id.garleza_weather_details_of_item);
        ImageView imageItem = (ImageView) convertView.findViewById(R.id.garleza_weather_image_of_item);

        // All three texts take the size at index 0, and the icon's minimum size is that value plus
        // 100; a size of 20 gives 120. Real days raise it below to plus 150, which gives 170.
        dateItem.setTextSize(TextSizeWrapper.getTextSize(0));
        descriptionItem.setTextSize(TextSizeWrapper.getTextSize(0));
        detailsItem.setTextSize(TextSizeWrapper.getTextSize(0));
        imageItem.setMinimumWidth((int) TextSizeWrapper.getTextSize(0) + 100);
        imageItem.setMinimumHeight((int) TextSizeWrapper.getTextSize(0) + 100);
        Log.d(TAG, "getView : " + TextSizeWrapper.getTextSize(0));

        // allDays is read without a null check here; getCount returns 0 for a null list, so no
        // rows are asked for then.
        if (position < allDays.size()) {
            DayWeatherDetails p = allDays.get(position);
            // For a null day the views keep their current content, and only the states below are
            // set.
            if (p != null ){
                dateItem.setText(p.getFormattedShortDate());
                descriptionItem.setText(p.getResumeSimple());
                detailsItem.setText(p.getFormattedTemp());
                // OpenWeatherIconsSupport picks the drawable resource from the day's data.
                imageItem.setImageResource(OpenWeatherIconsSupport.getIconResource(p));
                imageItem.setMinimumWidth((int) TextSizeWrapper.getTextSize(0) + 150);
                imageItem.setMinimumHeight((int) TextSizeWrapper.getTextSize(0) + 150);
            }
            setStatesOnItem(dateItem);
            setStatesOnItem(descriptionItem);
            setStatesOnItem(detailsItem);
            setStatesOnItem(imageItem);
        } else {
            dateItem.setText("");
            descriptionItem.setText("");
            detailsItem.setText("");
            // Resource id 0 clears the icon of a recycled view.
            imageItem.setImageResource(0);
            removeStatesOnItem(dateItem);
            removeStatesOnItem(descriptionItem);
            removeStatesOnItem(detailsItem);
            removeStatesOnItem(imageItem);
        }
        return convertView;
    }

    @Override
    public int getRealCount() {
        return (allDays == null || allDays.size() == 0) ? 0 : allDays.size();
    }

    @Override
    public boolean isEmpty() {
        // Counting only real days keeps the 30 padding rows from making an empty forecast look
        // non-empty.
        return getRealCount() == 0;
    }
}

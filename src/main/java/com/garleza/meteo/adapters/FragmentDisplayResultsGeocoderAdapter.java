/*
 * Turns geocoder Address results into one-line strings for a list screen, followed by blank
 * padding rows. The constructor joins each address's lines once. getCount adds 30 empty rows,
 * getItem and getView return empty text for those, and getRealCount gives the true number.
 */
package com.garleza.meteo.adapters;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.weather.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentDisplayResultsGeocoderAdapter extends ListAbstractAdapter {

    public List<Address> addresses = null;
    public ArrayList<String> results = null;
    private Context context = null;

    public FragmentDisplayResultsGeocoderAdapter(Context c, List<Address> results) {
        super(c, R.layout.layout_list_item);
        this.addresses = results;
        this.context = c;
        this.results = new ArrayList<String>();
        for (Address foundAddress : addresses){
            String address = "";
            for (int i = 0; i <= foundAddress.getMaxAddressLineIndex(); i++){
                address += foundAddress.getAddressLine(i) + " ";
            }
            this.results.add(address.trim());
        }
    }

    @Override
    public int getCount() {
        // For example, three results give 33 rows, and rows 3 to 32 are blank. An empty list gives
        // 0, with no padding.
        return (results == null || results.size() == 0) ? 0 : results.size() + 30;
    }

    @Override
    public Object getItem(int position) {
        return (position < results.size()) ? results.get(position) : "";
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.garleza_weather_content_list_item, null);
        }
        TextView item = (TextView) convertView.findViewById(R.id.garleza_weather_content_list_body);
        item.setTextSize(TextSizeWrapper.getTextSize(0));

        // Padding rows get empty text and have their states removed, because a recycled view may
        // still carry the states set for a real row.
        if (position < results.size()){
            String str = results.get(position);
            item.setText(str);
            setStatesOnItem(item);
        }else{
            item.setText("");
            removeStatesOnItem(item);
        }
        return convertView;
    }

    @Override
    public int getRealCount() {
        return (results == null || results.size() == 0) ? 0 : results.size();
    }
}

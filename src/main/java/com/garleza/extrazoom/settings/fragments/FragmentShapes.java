/*
 * Shows a grid of shapes from ShapesAdapter and applies the one the user taps. A tap reads the
 * shape type from the cell's tag holder and writes it into the stored MovingStuff. The change is
 * saved, SettingsActivity is asked to refresh the service, and this fragment is then closed. The
 * activity shows its grey background while this screen is resumed.
 */
package com.garleza.extrazoom.settings.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garleza.extrazoom.R;
import com.garleza.extrazoom.SharedInformation;
import com.garleza.extrazoom.model.MovingStuff;
import com.garleza.extrazoom.settings.SettingsActivity;
import com.garleza.extrazoom.settings.adapters.ShapesAdapter;

public class FragmentShapes extends Fragment implements AdapterView.OnItemClickListener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.garleza_extra_zoom_fragment_shapes, container, false);
        
        GridView gridView = (GridView) view.findViewById(R.id.garlezaExtraZoomFragmentShapesGridView);
        gridView.setAdapter(new ShapesAdapter(this.getActivity()));
        gridView.setOnItemClickListener(this);
        
        return view;
        
	}

	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		ShapesAdapter.ShapesAdapterHolder holder;
		// Relies on ShapesAdapter having set a ShapesAdapterHolder as each cell's tag; any other
		// tag makes this cast throw.
		holder = (ShapesAdapter.ShapesAdapterHolder) view.getTag();
		
		SharedInformation sharedInformation;
		sharedInformation = new SharedInformation(this.getActivity());
		
		MovingStuff movingStuff;
		// Starting from the stored object means only the shape type changes, and size and colors
		// stay as saved.
		movingStuff = sharedInformation.readMovingStuff();
		
		movingStuff.setMovingStuffType(holder.movingStuffTypeView.getMovingStuff().getMovingStuffType());
		
		sharedInformation.storeMovingStuff(movingStuff);
		((SettingsActivity) this.getActivity()).refreshServiceMovingStuff();
		
		((SettingsActivity) this.getActivity()).finishFragment();
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	((SettingsActivity) this.getActivity()).setGreyBackground();
    }
    
    @Override
    public void onPause() {
    	((SettingsActivity) this.getActivity()).setNormalBackground();
    	super.onPause();
    }
}

/*
 * Lets the user change the main and border colors of the MovingStuff kept in SharedInformation.
 * onCreate loads the store and a working MovingStuff, and onCreateView wires both buttons, paints
 * them with the current colors and shows a preview. A button tap opens a FragmentPickColor dialog
 * keyed by a title string id. The dialog calls back onColorSelected, which uses that same id to
 * pick which color to set, then stores the result, repaints and asks SettingsActivity to refresh
 * the service. While this screen is resumed, the activity shows its grey background.
 */
package com.garleza.extrazoom.settings.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garleza.extrazoom.R;
import com.garleza.extrazoom.SharedInformation;
import com.garleza.extrazoom.model.MovingStuff;
import com.garleza.extrazoom.settings.SettingsActivity;
import com.garleza.extrazoom.settings.utils.Utils;
import com.garleza.extrazoom.settings.views.MovingStuffView;

public class FragmentColors extends Fragment implements View.OnClickListener,
		FragmentPickColor.OnColorSelectedListener {
	
	private MovingStuffView movingStuffTypeView;
	
	private Button buttonColorBorder;
	private Button buttonColorMain;
	
	private SharedInformation sharedInformation;
	/**
	 * Working copy that onColorSelected edits and stores; it is loaded only while still null, so
	 * it is not reread if onCreate runs again on this instance.
	 */
	private MovingStuff movingStuff;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (sharedInformation == null) {
			sharedInformation = new SharedInformation(getActivity());
		}
		if (movingStuff == null) {
			movingStuff = sharedInformation.readMovingStuff();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.garleza_extra_zoom_fragment_colors, container, false);
        
        this.movingStuffTypeView = (MovingStuffView) view.findViewById(
                R.id.garlezaExtraZoomFragmentColorsMovingStuffView);
        
        this.buttonColorBorder = (Button) view.findViewById(R.id.garlezaExtraZoomFragmentColorsBorderButton);
        this.buttonColorMain = (Button) view.findViewById(R.id.garlezaExtraZoomFragmentColorsMainButton);
        
        this.buttonColorBorder.setOnClickListener(this);
        this.buttonColorMain.setOnClickListener(this);
        
        // The buttons and the preview both read movingStuff, so onCreate must have loaded it
        // before the view is built.
        this.updateColorsButtons();
        
        this.displayMovingStuff();
        return view;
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
	
	private void updateColorsButtons() {
		this.buttonColorMain.setBackgroundColor(this.movingStuff.getMainColor());
    	this.buttonColorBorder.setBackgroundColor(this.movingStuff.getBorderColor());
	}
	
	/**
	 * The preview is square: both sides use the stored size.
	 */
	private void displayMovingStuff() {
		int size = this.movingStuff.getSize();
		this.movingStuffTypeView.setImageViewDimension(size, size);
		this.movingStuffTypeView.setMovingStuff(this.movingStuff, true);
	}
	
	public void onClick(View view) {
		MovingStuff movingStuff;
		
		// The dialog's starting selection comes from a fresh read of storage, not from the cached
		// movingStuff field.
		movingStuff = this.sharedInformation.readMovingStuff();
		
		if (view.getId() == R.id.garlezaExtraZoomFragmentColorsMainButton) {
			this.showPickColorDialog(
					R.string.garlezaExtraZoomMainColorTitle,
					movingStuff.getMainColor());
		}
		else if (view.getId() == R.id.garlezaExtraZoomFragmentColorsBorderButton) {
			this.showPickColorDialog(
					R.string.garlezaExtraZoomBorderColorTitle,
					movingStuff.getBorderColor());
		}
	}
	
	private void showPickColorDialog(int title, int selectedColor) {
		FragmentPickColor fragmentPickColor;
		// The title id goes to the dialog and comes back in onColorSelected, where it tells the
		// main color apart from the border color.
		fragmentPickColor = FragmentPickColor.newInstance(title,
        		Utils.getColors(this.getActivity()),
        		selectedColor,
        		4);
		// Registers this fragment so that the picked color comes back through onColorSelected.
		fragmentPickColor.setOnColorSelectedListener(this);
		fragmentPickColor.show(this.getFragmentManager(), "dash");
	}

	public void onColorSelected(int selectedColor, int titleId) {
		// A title id that matches neither string leaves both colors unchanged, but the object is
		// still stored and refreshed below.
		if (titleId == R.string.garlezaExtraZoomMainColorTitle) {
			this.movingStuff.setMainColor(selectedColor);
		}
		else if (titleId == R.string.garlezaExtraZoomBorderColorTitle) {
			this.movingStuff.setBorderColor(selectedColor);
		}
		// The object is stored first, and then the buttons and preview are repainted from that
		// same object.
		this.sharedInformation.storeMovingStuff(this.movingStuff);
		this.updateColorsButtons();
		this.movingStuffTypeView.setMovingStuff(this.movingStuff, true);
		((SettingsActivity) this.getActivity()).refreshServiceMovingStuff();
	}
}

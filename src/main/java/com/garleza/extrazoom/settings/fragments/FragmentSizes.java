/*
 * Lets the user set the MovingStuff size with a seek bar or with plus and minus buttons, inside a
 * range taken from the screen. onCreate loads the stored MovingStuff and works out minSize and
 * maxSize. The seek bar works in offsets: progress = size - minSize, with a maximum of maxSize -
 * minSize. Every change updates the working object, stores it, redraws the preview and asks
 * SettingsActivity to refresh the service.
 */
package com.garleza.extrazoom.settings.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.garleza.extrazoom.R;
import com.garleza.extrazoom.SharedInformation;
import com.garleza.extrazoom.model.MovingStuff;
import com.garleza.extrazoom.settings.SettingsActivity;
import com.garleza.extrazoom.settings.views.MovingStuffView;
import com.garleza.utilities.UtilityBox;

public class FragmentSizes extends Fragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	
	private MovingStuffView movingStuffView;
	private SeekBar seekBar;
	
	private int maxSize;
	private int minSize;
	
	private SharedInformation sharedInformation;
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
		
		Point screenSize;
		screenSize = UtilityBox.getScreenSize(this.getActivity());
		// The bounds are a third and a tenth of the shorter screen side. On a 1080 by 1920 screen
		// that gives maxSize 360 and minSize 108, so the seek bar runs from 0 to 252.
		this.maxSize = (Math.min(screenSize.x, screenSize.y) / 3);
		this.minSize = (Math.min(screenSize.x, screenSize.y) / 10);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.garleza_extra_zoom_fragment_sizes,
                container, false);
        fragmentView.findViewById(R.id.garlezaExtraZoomFragmentSizesLayoutMovingStuffView)
                .setBackgroundColor(Color.LTGRAY);
        this.movingStuffView = (MovingStuffView) fragmentView.findViewById(R.id.garlezaExtraZoomFragmentSizesMovingStuffView);
        
        this.seekBar = (SeekBar) fragmentView.findViewById(R.id.garlezaExtraZoomFragmentSizesSeekerBar);
        this.seekBar.setMax(this.maxSize - this.minSize);
        this.seekBar.setOnSeekBarChangeListener(this);
        
        this.displayMovingStuff();
        // The preview and the seek bar both read the loaded size; on that screen a stored 200
        // shows as progress 92.
        this.updateSeekBar();
        
        Button buttonPlus, buttonMinus;
        buttonPlus = (Button) fragmentView.findViewById(R.id.garlezaExtraZoomFragmentSizesButtonPlus);
        buttonMinus = (Button) fragmentView.findViewById(R.id.garlezaExtraZoomFragmentSizesButtonMinus);
        buttonPlus.setOnClickListener(this);
        buttonMinus.setOnClickListener(this);
        
        return fragmentView;
	}
	
	private void displayMovingStuff() {
		int size = this.movingStuff.getSize();
		this.movingStuffView.setImageViewDimension(size, size);
		this.movingStuffView.setMovingStuff(movingStuff, true);
	}
	
	private void updateSeekBar() {
		int currentSeekBarProgress;
		currentSeekBarProgress = movingStuff.getSize() - this.minSize;
		this.seekBar.setProgress(currentSeekBarProgress);
	}
	
	public void onClick(View view) {
		int newSize;
		boolean update;
		
		update = false;
		newSize = this.movingStuff.getSize();
		
		if (view.getId() == R.id.garlezaExtraZoomFragmentSizesButtonMinus) {
			// Progress 0 means the size is already at minSize, so the tap does nothing.
			if (this.seekBar.getProgress() > 0) {
				// Steps are 5 and clamped: from 110 the minus button gives 105, which is raised to
				// 108.
				newSize -= 5;
				if (newSize < this.minSize) {
					newSize = this.minSize;
				}
				update = true;
			}
		}
		else if (view.getId() == R.id.garlezaExtraZoomFragmentSizesButtonPlus) {
			// At full progress the size is maxSize; below it, a step of 5 is clamped to maxSize.
			if (this.seekBar.getProgress() < (this.maxSize - this.minSize)) {
				newSize += 5;
				if (newSize > this.maxSize) {
					newSize = this.maxSize;
				}
				update = true;
			}
		}
		
		if (update) {
			this.movingStuff.setSize(newSize);
			// updateSeekBar moves the bar with setProgress, which reaches onProgressChanged with
			// fromUser false, so that path does not store again.
			this.updateSeekBar();
			this.sharedInformation.storeMovingStuff(this.movingStuff);
			this.updateMovingStuffView();
			((SettingsActivity) this.getActivity()).refreshServiceMovingStuff();
		}
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			int wantedSize;
			// This is the inverse of updateSeekBar: progress 92 with minSize 108 gives size 200.
			wantedSize = seekBar.getProgress() + this.minSize;
			this.movingStuff.setSize(wantedSize);
			this.sharedInformation.storeMovingStuff(this.movingStuff);
			this.updateMovingStuffView();
			((SettingsActivity) this.getActivity()).refreshServiceMovingStuff();
		}
	}
	
	private void updateMovingStuffView() {
		// Redraws the preview with the new size, then resizes the square image area to match.
		this.movingStuffView.setMovingStuff(movingStuff, true, movingStuff
				.getSize());
		this.movingStuffView.setImageViewDimension(movingStuff.getSize(),
				movingStuff.getSize());
	}
	
	/**
	 * Required by SeekBar.OnSeekBarChangeListener; nothing happens when a touch starts or ends.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}

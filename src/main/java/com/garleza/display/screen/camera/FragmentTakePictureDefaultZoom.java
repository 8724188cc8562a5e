package com.garleza.display.screen.camera;

import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.garleza.R;
import com.garleza.camera.TakePictureViewCallback;
import com.garleza.customComponents.RelativeLayoutGarlezaMain;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.tracking.AnalyticsWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Fragment that's shown when the Camera takes pictures. It contains a preview
 * of the image and allows the user to zoom in or out, the zoom level being shown in a ProgressBar
 *
 */
public class FragmentTakePictureDefaultZoom extends FragmentTakePictureDefault {
	
	//The last measured distance between the 2 fingers on the screen
	private float currentDistance;
	//The current zooming stage. It can go from 0 (full out) to ( zoomStages().size()-1 ) (full in)
	private int currentZoomStage = 0;
	//Zoom steps, used to avoid a "jumpy" zooming behaviour
	private int zoomInSteps = 0;
	/**
	 * Counts consecutive MOVE events in one direction. Each counter is reset when the other
	 * direction moves, so the first MOVE after a reversal never changes the stage.
	 */
	private int zoomOutSteps = 0;
	//Number of stages the camera zoom range is split into. It needs to be significantly inferior to the camera maximum zooming level to avoid a jumpy behaviour. 
	private static final int N_ZOOM_STAGES = 30;
	//The List containing the different zooming values the camera will go through (they're transformed into percents so that they can be easily spoken)  
	private final ArrayList<Integer> zoomStages = new ArrayList<>();
	//The ProgressBar
	private ProgressBar barZoom = null;

	//Class methods :
	public FragmentTakePictureDefaultZoom(){
		super(null);
	}	
	
	
	
	
	
	/**
	 * The constructor of this class
	 * @param title the String resource id of the title to be displayed in the ActionBar 
	 * @param tpvc The callback used when a picture is taken
	 * @param camDirection the id of the camera the picture needs to be taken with
	 */
	public FragmentTakePictureDefaultZoom(int title,
			TakePictureViewCallback tpvc, int camDirection) {
		super(title,tpvc,camDirection);
	}




	@Override
	public void onResume() {
		//Here the 2 and 3 finger gestures are disabled, as they're needed for the camera
		super.onResume();
		((RelativeLayoutGarlezaMain)parent.findViewById(R.id.viewContainer)).setGarlezaGesture2FingersEnabled(false);
		((RelativeLayoutGarlezaMain)parent.findViewById(R.id.viewContainer)).setGarlezaGesture3FingersEnabled(false);
	}

	
	@Override
	public void onPause() {
		//Here the 2 and 3 finger gestures are reenabled, as the fragment is paused
		( (RelativeLayoutGarlezaMain) parent.findViewById(R.id.viewContainer)).setGarlezaGesture2FingersEnabled(true);
		( (RelativeLayoutGarlezaMain) parent.findViewById(R.id.viewContainer)).setGarlezaGesture3FingersEnabled(true);
		super.onPause();
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);
		barZoom = (ProgressBar)v.findViewById(R.id.progressBar_zoom);
		// Tints the progress drawable opaque yellow (ARGB) while keeping the drawable's own shape.
		barZoom.getProgressDrawable().setColorFilter(0xFFFFFF00, PorterDuff.Mode.SRC_IN);
		
		barZoom.setVisibility(View.VISIBLE);

		return v;
	}
	
	






	/**
	 * Handle the touch events on the screen, the method determines whether zooming should to be dealt with, or if not, whether an autofocus is necessary  
	 * @param view the main view where the touch happened
	 * @param event the event that we're trying to analyze
	 * @return a boolean indicating if the event has been treated, always true in this case actually
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Camera.Parameters parameters = getCameraParameters();
		int action = event.getActionMasked();

		// Two or more pointers count as a pinch, but only pointers 0 and 1 are measured.
		if (event.getPointerCount() > 1 ) { //If there are 2 fingers on the screen, the user wants to zoom
			if (action == MotionEvent.ACTION_POINTER_DOWN) {
				// Records the starting spacing so the first MOVE is compared with where the
				// fingers landed, not with the end of an earlier pinch.
				currentDistance = getFingerSpacing(event);
			}
			else if (action == MotionEvent.ACTION_MOVE && previewReady && parameters != null) {

				if(parameters.isZoomSupported()){

					//Autofocus is inactivated, if the user wants to autofocus he will put one finger on the screen	 		
					getCamera().cancelAutoFocus();

					//We go and handle the zoom event
					handleZoom(event);				
				}
			}
		} else { //a single touch on the screen will make the camera autofocus again
			// Only the lift of a single finger asks for autofocus, and only once the preview is
			// ready.
			if (action == MotionEvent.ACTION_UP && previewReady) {			
				askAutofocus();	
			}
		}
		return true;
	}

	
	/**
	 * Will determine whether the touch event is a zooming indication, if it is
	 * will determine whether the zoom should actually take place
	 * 
	 * @param event the event touch event to analyze 
	 */
	private void handleZoom(MotionEvent event){		
		float newDistance = getFingerSpacing(event);		

		//If we're at the camera start, fill the zoomStages
		if(zoomStages.size()==0) initZoomStages();


		//If we want to zoom IN
		if (newDistance > currentDistance) {	
			//this is to avoid the "jumpy"ness of the zooming, 2 steps are necessary to update the stage
			zoomOutSteps=0;
			zoomInSteps++;
			// The first MOVE in a direction only counts. From the second on, every MOVE advances
			// one stage, capped at the last index, so three outward moves in a row give two
			// stages.
			if (currentZoomStage+1 < zoomStages.size() && zoomInSteps>1 ) currentZoomStage++;	

		} else if (newDistance < currentDistance) { // If we want to zoom OUT
			//this is to avoid the "jumpy"ness of the zooming, 2 steps are necessary to update the stage
			zoomInSteps=0;
			zoomOutSteps++;
			if (currentZoomStage-1 >= 0 && zoomOutSteps>1) currentZoomStage--;

		}		
		// Each MOVE is compared with the previous one, so even a tiny change in spacing counts as
		// a step.
		currentDistance = newDistance;
		
		updateZoom(true); //updates the zooming level and informs the user
	
	}


	/**
	 * Computes the distance between the 2 fingers on the screen
	 * @param event the touch event on the screen
	 * @return the Euclidian distance between the 2 fingers of the touch event
	 */
	private float getFingerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);
	}

	/**
	 * Will initiate the zoom stages.
	 * It just fills the zoomStages arraylist with increment values based on the camera max zoom
	 */
	private void initZoomStages(){
		Camera.Parameters parameters = getCameraParameters();

		int max = parameters.getMaxZoom();


		// Integer division spreads the 30 stages over 0..max without reaching max. With max 60 the
		// stages are 0, 2, ..., 58. With max below 30 several stages share a value: max 10 gives 0
		// for stages 0 to 2.
		for(int i=0; i < N_ZOOM_STAGES;i++) zoomStages.add( (max*i)/N_ZOOM_STAGES);
	}


	/**
	 * Will update the ProgressBar for the zoom level
	 */
	private void updateZoomProgressBar(){
		// The ends are pinned to 0 and 100 because the formula would give 96 at the last stage
		// (100*29/30). In between, stage 15 shows 50.
		if(currentZoomStage == 0) barZoom.setProgress(0);
		else if(currentZoomStage == zoomStages.size() - 1 ) barZoom.setProgress(100);
		else barZoom.setProgress( (100*currentZoomStage)/N_ZOOM_STAGES  );
	}

	/**
	 * Will speak the zoom level, as the value reported by the
	 * ProgressBar
	 */
	private void launchTtsZoom(){
		//Will hold the value of the zoom, between 0 and 100
		int value = 0;
		// Same mapping as the ProgressBar, so the spoken value matches the one shown.
		if(currentZoomStage == 0) value = 0;
		else if(currentZoomStage == zoomStages.size() - 1 ) value = 100;
		else value = (100*currentZoomStage)/N_ZOOM_STAGES;

		//Constructs the TTS the parser will speak
		String tts = getString(R.string.tts_zoom_states_take_picture_fragment,value); 

		launchAudioTask(52, tts, true,true);
	}


	/**
	 * Will apply the current zoom stage to the camera and display it in the ProgressBar
	 * @param tts boolean indicating whether the zoom level must also be spoken
	 */
	private void updateZoom(boolean tts){
		Camera.Parameters parameters = getCameraParameters();
		int max = parameters.getMaxZoom();
		
		//If we're at the beginning of the camera, it means no stages have been created, let's create them
		if(zoomStages.size()==0) initZoomStages();


		//Sets the zoom, only if it's possible with the camera
		if( zoomStages.get(currentZoomStage) <= max && zoomStages.get(currentZoomStage) >= 0 ) {
			// setParameters can throw a RuntimeException. The bar and the speech are updated only
			// after the camera has accepted the new zoom.
			try{
				parameters.setZoom( zoomStages.get(currentZoomStage)  );
				getCamera().setParameters(parameters);

				//We also update the progress bar and the tts of the zoom value
				updateZoomProgressBar();
				if(tts) launchTtsZoom();
			}catch(RuntimeException e){
				e.printStackTrace();
    			AnalyticsWrapper.trackException(getCurrentContext(),e);				
			}
		}
	}



	@Override
	/**
	 * Long touch events on UP and DOWN are handled like short ones, by redirecting to handleKeyEvent
	 */
	public int handleLongKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum,
			int keyBoardLongTouchCount) {
		// Every long-touch event on UP or DOWN moves exactly one stage, like a short press. The
		// return value is 0 in every branch.
		switch(keyboardEventEnum){
		case UP: case DOWN:
			this.handleKeyEvent(keyboardEventEnum);
			break;
		default : super.handleLongKeyEvent(keyboardEventEnum, keyBoardLongTouchCount);
		return 0;
		}
		return 0;
	}


	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {		
		super.handleKeyEvent(event);
		if (previewReady){
			
			// Keys may zoom before any pinch has, so the stages can be built here too, but only
			// when the camera reports zoom support.
			if(getCameraParameters()==null 
					|| !getCameraParameters().isZoomSupported()) return;
			if(zoomStages.size()==0) initZoomStages(); 

			switch(event){
			//If we're gonna zoom in
			case UP : 
				// Stays at the last stage when already there; updateZoom still runs and speaks the
				// level.
				if (currentZoomStage+1 < zoomStages.size() )currentZoomStage++;
				updateZoom(true);
				break;
				//If we're gonna zoom out
			case DOWN :
				if (currentZoomStage-1 >= 0) currentZoomStage--;
				updateZoom(true);
				break;
			default:	
				break;
			}
		}
	}

	
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes(){
		// The second layout adds UP and DOWN, which step the zoom through handleKeyEvent.
		return FragmentKeyboard.NavigationKeyboardBuilder.buildAsList(		
				new FragmentKeyboard.NavigationKeyboardBuilder()
				.addKey(FragmentKeyboard.KeyboardEventEnum.ONE, "\ue059")
				.addKey(FragmentKeyboard.KeyboardEventEnum.YES,  "\ue057")
				.addKey(FragmentKeyboard.KeyboardEventEnum.MODE)
				.build(),

				new FragmentKeyboard.NavigationKeyboardBuilder().setNbColumns(3)
				.addKey(FragmentKeyboard.KeyboardEventEnum.UP, "\ue060")
				.addKey(FragmentKeyboard.KeyboardEventEnum.DOWN, "\ue061")
				.addRowSeparator()
				.addKey(FragmentKeyboard.KeyboardEventEnum.ONE, "\ue059")
				.addKey(FragmentKeyboard.KeyboardEventEnum.YES, 		"\ue057")
				.addKey(FragmentKeyboard.KeyboardEventEnum.MODE)
				.build()
				);
	}
	@Override
	/**
	 * Here the zoom will be reapplied as the preview is restarted.
	 * @param view the View of the fragment
	 */
	boolean initPhotoPreview(View view, boolean adjustVolumeUI) {
		boolean ret = super.initPhotoPreview(view, adjustVolumeUI);
		if(ret){
			// Reapplies the current stage silently after a preview restart, so the zoom level
			// carries over.
			if(getCameraParameters()!=null && getCameraParameters().isZoomSupported()) updateZoom(false);
		}
		return ret;
	}


}

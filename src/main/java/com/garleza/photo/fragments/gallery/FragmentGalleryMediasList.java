/*
 * Shows a gallery list whose adapter mode sets what selection does. In mode 102 a click, the YES
 * key or a pinch acts on folders, and selectFolder opens a new instance of this fragment with a
 * mode-103 adapter over the chosen folder. In mode 103 selectMedia opens FragmentNewExpoImage on
 * the chosen file. Keys are handled here first and then forwarded to the superclass, and the menu
 * and DEL keys reach FragmentMenuGalleryMedia for single files.
 */
package com.garleza.photo.fragments.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.photo.R;
import com.garleza.photo.adapters.AdapterGalleryMediasList;
import com.garleza.photo.adapters.AdapterMenuGalleryMedia;
import com.garleza.photo.util.GalleryUtilities;

import java.io.File;

public class FragmentGalleryMediasList extends FragmentScreenListDynamic {

	private final static String TAG = FragmentGalleryMediasList.class.getSimpleName();
	
	
	private String title = null;
	private String currentFolder = null;
	/**
	 * Passed unchanged to every folder fragment and media viewer opened from here, so it holds
	 * along the whole navigation.
	 */
	private boolean pickMode;
	
	public FragmentGalleryMediasList(AdapterGalleryMediasList adapter, boolean pickMode, String currentFolder) {

		super(adapter, -2);
		
		this.pickMode = pickMode;
		this.currentFolder = currentFolder;
		
	}
	
	public FragmentGalleryMediasList(AdapterGalleryMediasList adapter) {

		this(adapter,false,null);
		
	}
		
	/**
	 * Both pinch callbacks reach the superclass only when an adapter exists and is in mode 102; in
	 * other modes pinches are dropped.
	 */
	@Override
	public void onPinchContinuous(GarlezaGesturesDetector detector,
			float pinchSize) {
		// Pinch is only handled in folder mode
		if(this.Adapter() != null && this.Adapter().mode == 102) super.onPinchContinuous(detector, pinchSize);
	}

	@Override
	public void onPinchThreshold(GarlezaGesturesDetector detector,
			int gestureType) {
		if(this.Adapter() != null && this.Adapter().mode == 102) super.onPinchThreshold(detector, gestureType);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		// Touch selection is ignored in blind mode, and positions outside the list do nothing; a
		// valid click in a mode other than 102 or 103 only vibrates.
		if(!parent.isBlindMode){
		
		if ( position >= 0 && position < Adapter().getList().size() ){

			vibrate();

			if (Adapter().mode == 102){
			
				selectFolder(position);

				
			}else if (Adapter().mode == 103){

				selectMedia(position);
				
			}
			
			
		}
		
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The title, the adapter's link back to this fragment and the adapter list are all set up
		// before the superclass builds the view.
		setTitle(Adapter().getTitle(),true);
		
		((AdapterGalleryMediasList) this.getAdapter()).setFragment(this);
		Adapter().initList();
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Scroll settings are applied to listViewMenu once the superclass has returned the view,
		// keeping the fast-scroll handle always shown.
		listViewMenu.setVerticalScrollBarEnabled(true);
		listViewMenu.setScrollbarFadingEnabled(false);
		listViewMenu.setFastScrollAlwaysVisible(true);
	    listViewMenu.setFastScrollEnabled(true);
		return v;
		
		
	}
	 
	private AdapterGalleryMediasList Adapter(){
		return (AdapterGalleryMediasList) getAdapter();
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent) {

		
		
		// YES, MENU and a mode-103 DEL break out to the forwarding call at the end, so the
		// superclass also sees them. DEL in other modes is forwarded and returns at once, so it is
		// not forwarded twice. VOCALIZE is never forwarded.
		switch(keyEvent){
		case YES : {
			
			if (Adapter().mode == 102){
				selectFolder(getIndexCursor());
			}
			else if (Adapter().mode == 103){
				selectMedia(getIndexCursor());
			}
			break;
			
		}
		case MENU : {
			FragmentScreen _menu = getContextualMenuScreen(this.getIndexCursor());
			if(_menu != null) launchContextualMenuScreen(_menu);
			break;
		}
		case DEL : {

			if (Adapter().mode == 103){
				// The current row's path is read, and it counts as the last file when the list
				// holds exactly one entry; the static helper then launches the delete screen with
				// this fragment as parent.
				FragmentMenuGalleryMedia.deleteMedia(new File(Adapter().getList().get(getIndexCursor()).realElement) , GalleryUtilities.isVideo(Adapter().getList().get(getIndexCursor()).realElement), Adapter().getList().size() == 1, this);
			} else { super.handleKeyEvent(keyEvent); return; }
			
			break;
		}
		default: {
			break;
		}
		}
		
		if(keyEvent != FragmentKeyboard.KeyboardEventEnum.VOCALIZE) super.handleKeyEvent(keyEvent);
		
	}
	
	@Override
	public FragmentScreen getContextualMenuScreen(int i) {
		
		FragmentMenuGalleryMedia _menu = null;
		// Only mode 103 builds a menu; any other mode returns null, which the MENU case checks
		// before launching.
		if (Adapter().mode == 103){
			
			boolean _isLastOne = false;
			
			if (Adapter().getList().size() == 1) _isLastOne = true;
			
			AdapterMenuGalleryMedia _mamgim = new AdapterMenuGalleryMedia(Adapter().getList().get(i).realElement,this.parent.getApplicationContext(),parent.isBlindMode);
			_menu = new FragmentMenuGalleryMedia(_mamgim, Adapter().getList().get(i).realElement, _isLastOne,false,false);
			
		}
		
		return _menu;
		
	}

	private void selectMedia(int pos){
		//Create an expositor to display all the photos
		if(Adapter().getList() != null && Adapter().getList().size() != 0 && Adapter().getList().get(0).mode!=107){
			FragmentNewExpoImage expositor = new FragmentNewExpoImage(Adapter().getElement(pos).realElement, Adapter().getList(),this.pickMode);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, expositor,true);
		}
	}
	
	private void selectFolder(int pos){
		// On rentre dans un dossier
		if(Adapter().getList() != null && Adapter().getList().size() != 0 && Adapter().getList().get(0).mode!=107){
			if(Adapter().getList().get(pos).mode==108){
				makeToast(getResources().getStringArray(R.array.garleza_photo_gallery_folder_empty)[0],getResources().getStringArray(R.array.garleza_photo_gallery_folder_empty)[1]);
			} else if(!(Adapter().getList(pos).size() == 0 || 
					(Adapter().getList(pos).size() >= 1 && Adapter().getList(pos).get(0).displayElement.equals(getResources().getString(R.string.garleza_photo_gallery_empty))))) // Ce test permet d'afficher un toast si un noeud ne contient rien
            {
				// The child adapter runs in mode 103 over the current list and gets the folder's
				// display name, which also becomes the child's current folder.
				AdapterGalleryMediasList newAdapter = new AdapterGalleryMediasList(parent, 103, getNewTitle(pos), Adapter().getElement(pos).displayElement, Adapter().getList(), parent.isBlindMode);
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentGalleryMediasList(newAdapter, pickMode, Adapter().getElement(pos).displayElement), true);			
			}
            else
			{
				makeToast(getResources().getStringArray(R.array.garleza_photo_gallery_folder_empty)[0],getResources().getStringArray(R.array.garleza_photo_gallery_folder_empty)[1]);
			}
		}
	}
	


	@Override
	public void playAtResume(int i) {

		
	}
	
	@Override
	public void onDestroy() {

		// Releases the adapter's list before the superclass teardown.
		if (this.getAdapter() != null)
			((AdapterGalleryMediasList) this.getAdapter()).deleteList();
		super.onDestroy();	
		
	}

	/**
	 * For an entry displayed as Camera, the title is the title-for-medias string, a space, then
	 * Camera.
	 */
	private String getNewTitle(int pos){
		return parent.getResources().getString(R.string.garleza_photo_gallery_title_for_medias) + " " + ((AdapterGalleryMediasList) this.getAdapter()).getElement(pos).displayElement;
	}
	
	@Override
	public boolean setDividerVisible(){
		
		return true;
		
	}
	
	/**
	 * Refreshes the title with getTitle(true) and speaks the title audio followed by the item
	 * under the cursor.
	 */
	public void adapterReady(){
		setTitle(Adapter().getTitle(true),true);
		launchAudioTask(52, getTitleAudio() + ", " + Adapter().getItem(getIndexCursor()), true, true);
	}

	
}

/*
 * Offers actions on one media file as a list. doAction turns a row index into its item type and
 * opens a delete, description or details screen, or starts another activity through a custom
 * intent carrying the file path. The path sits in a static field written by each constructor, and
 * the File built from it is cached per instance on first use. Rows are chosen by touch, by YES or
 * by digit keys, and every key still reaches the superclass.
 */
package com.garleza.photo.fragments.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.photo.R;
import com.garleza.photo.adapters.AdapterMenuGalleryMedia;
import com.garleza.photo.adapters.MenuGalleryMediaItem;
import com.garleza.photo.fragments.utils.FragmentDeleteImage;
import com.garleza.photo.fragments.utils.FragmentDetailsMedia;
import com.garleza.photo.fragments.utils.FragmentEditDescription;
import com.garleza.photo.util.GalleryUtilities;

import java.io.File;

public class FragmentMenuGalleryMedia extends FragmentScreenListDynamic {

	private final static String TAG = FragmentMenuGalleryMedia.class.getSimpleName();
	
	/**
	 * Static, so constructing any menu replaces the path for all instances. The send actions read
	 * it directly, while an instance that has already built its File keeps that one.
	 */
	public static String pathofMedia =null;
	private File fileRepresentation = null;
	private boolean isLastFile = true;
	public static boolean toDelete=false;
	private boolean isFromExpo=false;
	public boolean isFromViewMode=false;
	
	public FragmentMenuGalleryMedia(AdapterMenuGalleryMedia genericadapter,String _pathofMedia,boolean _isLastFile,boolean _isFromExpo, boolean _isFromViewMode){
		super(genericadapter,R.array.garleza_photo_menu_gallery_media_title);
		pathofMedia = _pathofMedia;
		isLastFile = _isLastFile;
		isFromExpo = _isFromExpo;
		isFromViewMode = _isFromViewMode;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Set once the superclass view exists. For a path ending in a.jpg, the title is the first
		// title-array entry, a spaced hyphen, then a.jpg, with the second entry passed alongside.
		setTitle(getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_title)[0] + " - " + getFileRepresentation().getName(), getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_title)[1], false);
		return v;
		
	}
	
	@Override
	public void onResume() {
			super.onResume();
			// The menu items are rebuilt on every resume rather than once at creation.
			this.getAdapter().createMenu();
	}
	
	@Override
	public AdapterMenuGalleryMedia getAdapter(){
		return (AdapterMenuGalleryMedia) super.getAdapter();
	}
	
	private void doAction(int pos){

		// Rows outside the list are ignored, so a digit beyond the last row does nothing: with
		// three items, FOUR calls doAction(3), which fails this test.
		if(pos >=0 && pos < getAdapter().getList().size()){
			
			MenuGalleryMediaItem.MenuGalleryMediaItemType menuItem = getAdapter().getLine(pos)!=null ? getAdapter().getLine(pos).type : getAdapter().getLine(pos).type;
			
			// Create and modify share one editor; a type with no case gets a plain toast.
			switch (menuItem){
			case DELETE_DESCRIPTION			:	{this.deleteDescription();break;}
			case DELETE_VIDEO				:	{this.deleteMedia(true);break;}
			case DELETE_PHOTO				:	{this.deleteMedia(false);break;}
			case CREATE_DESCRIPTION			:	{this.modifyDescription();break;}
			case MODIFY_DESCRIPTION			:	{this.modifyDescription();break;}
			case SEND_EMAIL					:	{this.sendEmail();break;}
			case SEND_MMS					:	{this.sendMMS();break;}
			case SEND_OCR					:	{this.sendOCR();break;}
			case FILE_DETAILS				:	{this.getFileDetails();break;}
			
			default							:	{this.makeToast("object not defined");break;}
			}
			
		}
		
	}

	private void getFileDetails(){
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentDetailsMedia(this.getFileRepresentation()), true);
	}
	
	private File getFileRepresentation(){
		if (this.fileRepresentation == null)
			this.fileRepresentation = new File(pathofMedia);
		return this.fileRepresentation;
	}
	
	private void deleteDescription(){
		FragmentDeleteImage delete = new FragmentDeleteImage(getFileRepresentation(), 101);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, delete, true);
	}
	
	private void sendOCR(){
		// startActivity throws when no installed activity handles the action, and the catch turns
		// that into the resolve-failure toast. The MMS and mail helpers follow the same pattern
		// with their own actions.
		try{
			Intent i = new Intent("com.garleza.action.LAUNCH_OCR_ON_FILE");
			i.putExtra("com.garleza.extra.IMAGE_FILEPATH", pathofMedia);
			parent.startActivity(i);
		}catch (Exception e) {
			makeToast(getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_resolve_intent_fail)[0] , getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_resolve_intent_fail)[1]);
		}
	}
	
	private void sendMMS(){
		
		try{
			Intent i = new Intent("com.garleza.action.LAUNCH_SMS_ON_FILE_ATTACHMENT");
			i.putExtra("com.garleza.extra.IMAGE_FILEPATH", pathofMedia);
			parent.startActivity(i);
		}catch (Exception e) {
			makeToast(getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_resolve_intent_fail)[0] , getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_resolve_intent_fail)[1]);
		}
		
	}
	
	private void sendEmail(){
		try{
			Intent i = new Intent("com.garleza.action.LAUNCH_MAIL_ON_FILE_ATTACHMENT");
			i.putExtra("com.garleza.extra.IMAGE_FILEPATH", pathofMedia);
			parent.startActivity(i);
		}catch (Exception e) {
			makeToast(getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_resolve_intent_fail)[0] , getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_resolve_intent_fail)[1]);
		}
		
	}
	
	private void modifyDescription(){
		
		// Only a non-null path that GalleryUtilities accepts as JPEG opens the editor; anything
		// else gets the file-name error toast plus audio task 50.
		if(pathofMedia != null && GalleryUtilities.isJpeg(pathofMedia)){
		FragmentEditDescription fragment = new FragmentEditDescription(0, getFileRepresentation());
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragment, true);
		} else{
			makeToast(getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_error_file_name)[0] , getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_error_file_name)[1]);
			launchAudioTask(50, true);
		}
		
	}
	
	private void deleteMedia(boolean isVideo){
		
		FragmentDeleteImage fragmentToLaunch = null;
		// Video and photo differ only in the code 102 or 103. This instance path also passes true
		// and forwards the adapter's gallery-v2 flag and the expo and view-mode flags given at
		// construction.
		if (isVideo){
			fragmentToLaunch = new FragmentDeleteImage(getFileRepresentation(), this.isLastFile, 102,true,this.isFromExpo, this.getAdapter().isComingFromGalleryV2(),this.isFromViewMode);
		} else{
			fragmentToLaunch = new FragmentDeleteImage(getFileRepresentation(), this.isLastFile, 103,true,this.isFromExpo, this.getAdapter().isComingFromGalleryV2(),this.isFromViewMode);
		}
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentToLaunch, true);
		
	}
	
	/**
	 * Used without a menu instance, as by the gallery list's DEL key. The parent counts as coming
	 * from the viewer only when it is a FragmentNewExpoImage, and the flags the instance version
	 * forwards are passed as false.
	 */
	public static void deleteMedia(File fileToDelete,boolean isVideo ,boolean isTheLastFile,FragmentScreen myParent){
		FragmentDeleteImage fragmentToLaunch = null;
		boolean _isFromExpo = (myParent instanceof FragmentNewExpoImage);
		if (isVideo){
			fragmentToLaunch = new FragmentDeleteImage(fileToDelete, isTheLastFile, 102,false, _isFromExpo, false,false);
		} else{
			fragmentToLaunch = new FragmentDeleteImage(fileToDelete, isTheLastFile, 103,false, _isFromExpo, false,false);
		}
		myParent.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentToLaunch, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Touches are ignored in blind mode; negative positions are left to doAction's range
		// check.
		if(!isBlindMode()){
			
			if ( position < this.getAdapter().getList().size() ){

				vibrate();
				doAction(position);
				
			}
			
		}
		
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent) {

		// Digit keys map to rows from zero, so ONE runs the first row; each key, handled or not,
		// then reaches the superclass.
		switch(keyEvent){
		
			case YES : {doAction(getIndexCursor());break;}
			case ONE : {doAction(0);break;}
			case TWO : {doAction(1);break;}
			case THREE : {doAction(2);break;}
			case FOUR : {doAction(3);break;}
			case FIVE : {doAction(4);break;}
			case SIX : {doAction(5);break;}
			case SEVEN : {doAction(6);break;}
			case EIGHT : {doAction(7);break;}
			case NINE : {doAction(8);break;}
			default		: break;
		}
		super.handleKeyEvent(keyEvent);
	}
	
}

/*
 * A list menu shown after a photo is saved in blind mode, built from an operations array, a
 * list-item layout and a title array. It keeps the saved picture file so that its
 * description-editing action can pass the file on, and it adds a DEL key mapping to the
 * destinations inherited from the parent menu.
 */
package com.garleza.photo.fragments.camera;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.photo.R;
import com.garleza.photo.fragments.utils.FragmentEditDescription;

import java.io.File;
import java.util.Map;

public class FragmentMenuBlind extends FragmentScreenListMenu{

	private static final String PATH_OF_PICS = Environment.getExternalStorageDirectory()+"/DCIM/Camera/";
	private static final String PATH_OF_CARD = Environment.getExternalStorageDirectory()+"/";

	/**
	 * The picture that the description action edits; it stays null when the no-argument
	 * constructor is used, and that null is then passed to the editor.
	 */
	private File file;

	public FragmentMenuBlind() {
		super(R.array.garleza_photo_blind_operation,
				R.layout.layout_list_item,
				R.array.garleza_photo_blind_operation_title);
	}

	public FragmentMenuBlind(File file) {
		super(R.array.garleza_photo_blind_operation,
				R.layout.layout_list_item,
				R.array.garleza_photo_blind_operation_title);
		this.file = file;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Map<KeyboardEventEnum, FragmentScreenType> getDestinationTypesList() {
		Map<KeyboardEventEnum,FragmentScreenType> mDestinationsTypes =  super.getDestinationTypesList();
		// Adds DEL to the map returned by the superclass rather than building a new map, so every
		// inherited key destination stays in place.
		mDestinationsTypes.put(KeyboardEventEnum.DEL, FragmentScreenType.SCREEN);
		return mDestinationsTypes;
	}

	public void returnToCamera() {
		parent.finishCurrentFragment();
	}

	/**
	 * Closes this menu before launching the editor so that the editor is opened in its place
	 * instead of above it.
	 */
	public void blindModifyDesc(){
		parent.finishCurrentFragment();
		launchNewFragment(FragmentScreenType.SCREEN, new FragmentEditDescription(R.array.garleza_photo_custom_desc_title, file) ,true);
	}

}

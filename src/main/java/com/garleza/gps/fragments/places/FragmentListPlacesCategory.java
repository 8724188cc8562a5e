/*
 * Shows a two-level menu of place categories built from string-array resources, and at the second
 * level searches for places near a fixed location. A top-level instance lists every category name,
 * using its array position as its index. Choosing one opens a new instance listing the
 * sub-categories whose index matches it. Choosing a sub-category sends a nearby search with that
 * sub-category's key through PlacesUtils. When results arrive, it opens FragmentListPlaces with
 * them, the same location and the next-page token. The inProgress flag keeps at most one search
 * pending.
 */
package com.garleza.gps.fragments.places;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.gps.R;
import com.garleza.gps.adapter.CategoriesAdapter;
import com.garleza.gps.utils.PlacesUtils;
import com.garleza.gps.utils.models.Category;
import com.garleza.gps.utils.models.Category.TYPE;
import com.garleza.gps.utils.models.Place;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class FragmentListPlacesCategory extends FragmentScreenListDynamic{
	/**
	 * Either CATEGORY or SUB_CATEGORY, depending on which public factory was called; launchAction
	 * branches on it.
	 */
	private TYPE mType;
	private boolean inProgress = false;
	/**
	 * Reference location handed down to sub-category lists and to the result list; it must be
	 * non-null when a sub-category is chosen, because its coordinates are read then.
	 */
	private Location location;
	private static final String TAG = FragmentListPlacesCategory.class.getName();
	
	@SuppressWarnings("unused")
	public FragmentListPlacesCategory() {
	}

	private FragmentListPlacesCategory(CategoriesAdapter pAdapter, Location pLocation, TYPE pType) {
		super(pAdapter,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		location = pLocation;
		mType = pType;
	}

	public static FragmentListPlacesCategory createInstance(Context pContext, Location pLocation) {
		return createInstance(pContext, pLocation, TYPE.CATEGORY,null);
	}

	public static FragmentListPlacesCategory createInstance(Context pContext, Location pLocation, Category ancestor) {
		return createInstance(pContext, pLocation, TYPE.SUB_CATEGORY,ancestor);
	}

	/**
	 * With SUB_CATEGORY and a null ancestor, the top-level names are listed while the instance
	 * still keeps SUB_CATEGORY as its type.
	 */
	private static FragmentListPlacesCategory createInstance(Context pContext, Location pLocation, TYPE pType, Category ancestor) {
		CategoriesAdapter pAdapter = new CategoriesAdapter(pContext);
		ArrayList<Category> categories = new ArrayList<Category>();
		String[] tabParsed;
		
		if(pType == TYPE.SUB_CATEGORY && ancestor!=null){
			// The names, keys and indexes arrays are parallel, so entry i of each belongs
			// together, and names and keys need at least as many entries as indexes. Example:
			// indexes {"0","2","2"} with ancestor index 2 keep entries 1 and 2. A non-numeric
			// index throws NumberFormatException.
			String[] categoryName = pContext.getResources().getStringArray(R.array.garleza_gps_sub_category_names);
			String[] categoryKeys = pContext.getResources().getStringArray(R.array.garleza_gps_sub_category_keys);
			String[] categoryIndexes = pContext.getResources().getStringArray(R.array.garleza_gps_sub_category_indexes);
			
			for(int i=0;i<categoryIndexes.length;i++){
				if (Integer.parseInt(categoryIndexes[i]) == ancestor.getIndex()){
					categories.add(new Category(categoryName[i],categoryKeys[i] , ancestor.getIndex())); 
				}
			}
		} else{
			tabParsed = pContext.getResources().getStringArray(R.array.garleza_gps_category_names);

			for(int i = 0; i<tabParsed.length;i++){
				// Top-level categories carry no key; their index is their array position, which
				// the sub-category lookup later matches against.
				categories.add(new Category(tabParsed[i],null,i));
			}
		}
		pAdapter.setCategories(categories);
		return new FragmentListPlacesCategory(pAdapter, pLocation, pType);
	}


	@Override
	public void handleKeyEvent(KeyboardEventEnum pKeyboardEvent) {
		super.handleKeyEvent(pKeyboardEvent);
		switch (pKeyboardEvent) {
		case YES:
			launchAction(getIndexCursor());
			break;
		case MENU:
			// getContextualMenuScreen returns null for every index, so MENU opens nothing here.
			FragmentScreen pFragmentScreen = getContextualMenuScreen(getIndexCursor());

			if (pFragmentScreen != null) {
				launchContextualMenuScreen(pFragmentScreen);
			} 
			break;
		default:
			break;
		}
	}

	/**
	 * Should return the FragmentScreen that would be used as a sub-menu (FragmentScreenYesNo most of the time)
	 * That FragmentScreen should be a question that will let the user chose what he wants to do 
	 * with the selected element
	 */
	@Override
	public FragmentScreen getContextualMenuScreen(int indexCursor) {
		FragmentScreen pFragmentScreen = null;     
		if (indexCursor < getRealCount()) {

		}

		return pFragmentScreen;
	}

	private void launchAction(int indexCursor) {

		if (indexCursor < getRealCount()) {
			// A top-level choice only opens the next list and needs no network; a sub-category
			// choice starts a search, and it is skipped while another search is pending.
			if(mType == TYPE.CATEGORY){
				FragmentScreen pFragmentScreen = FragmentListPlacesCategory.createInstance(parent,location, getAdapter().getCategory(indexCursor));
				launchNewFragment(FragmentScreenType.SCREEN,pFragmentScreen, true); 
			} else{
				if(!inProgress){
					inProgress = true;
					getPlaces(location.getLatitude(),location.getLongitude(),getAdapter().getCategory(indexCursor).getKey());
				}
			}
		}
	}
	
	private void getPlaces(double latitude,double longitude, String keyType){
		PlacesUtils.getPlaces(latitude, longitude, keyType, new PlacesUtils.PlacesCallback() {
			@Override
			public void onPlacesLoaded(List<Place> places, String nextPageToken) {
				// inProgress is cleared before the isAdded check, so another sub-category can be
				// chosen after this answer even if the answer itself is dropped.
				inProgress = false;
				// An answer that comes after this list was left (NO) opens nothing.
				if(!isAdded()){
					return;
				}
				FragmentScreen pFragmentScreen = FragmentListPlaces.createInstance(parent,places, location, nextPageToken);
				launchNewFragment(FragmentScreenType.SCREEN,pFragmentScreen, true);
			}

			@Override
			public void onError(Exception e) {
				inProgress = false;
				if(!isAdded()){
					return;
				}
				// Only an unknown host error shows the no-network screen; every other error is
				// only logged.
				if(e instanceof UnknownHostException){
					Log.e(TAG, "UnknownHostException: "+ e);
					FragmentScreenScrollYesNoSynchronous pFragment = new FragmentScreenScrollYesNoSynchronous(parent.getString(R.string.garleza_gps_no_network_function_unavailable_display),parent.getString(R.string.garleza_gps_no_network_function_unavailable_display));
					launchContextualMenuScreen(pFragment);
				} else{
					Log.e(TAG, "Unknown exception: "+ e);
				}
			}
		});
	}
	 

	@Override
	public CategoriesAdapter getAdapter() {
		return (CategoriesAdapter) super.getAdapter();
	}
	
	@Override
	public boolean setDividerVisible() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> pArg0, View pArg1, int pArg2, long pArg3) {
		// Taps act only outside blind mode; in blind mode the YES key in handleKeyEvent is the way
		// to choose.
		if(!isBlindMode()){
			vibrate();
			launchAction(pArg2);
		}

	}
}

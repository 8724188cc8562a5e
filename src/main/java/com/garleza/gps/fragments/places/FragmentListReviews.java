/*
 * Lists the reviews of one place and, when one is chosen, opens a scrolling yes/no screen showing
 * that review. createInstance wraps the review array in a ReviewsAdapter. launchAction builds two
 * texts from the review, one laid out for the screen and one phrased for reading aloud, and passes
 * both to FragmentScreenScrollYesNo. An attribution image is inserted after the first child of the
 * layout once the view exists.
 */
package com.garleza.gps.fragments.places;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.gps.R;
import com.garleza.gps.adapter.ReviewsAdapter;
import com.garleza.gps.utils.models.Review;

public class FragmentListReviews extends FragmentScreenListDynamic {

	private static final String TAG  = FragmentListReviews.class.getName();
	
	@SuppressWarnings("unused")
	public FragmentListReviews() {
	}

	public static FragmentListReviews createInstance(Context pContext, Review[] pReviews) {
		ReviewsAdapter pAdapter = new ReviewsAdapter(pContext, pReviews);
		return new FragmentListReviews(pAdapter);
	}

	private FragmentListReviews(ReviewsAdapter pAdapter) {
		super(pAdapter, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
        // Inserts the attribution image at child position 1 of the root view; the root must be a
        // LinearLayout, or the cast throws ClassCastException.
        LinearLayout.LayoutParams googleLogoParameters = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView googleLogo = new ImageView(getCurrentContext());
        Drawable googleLogoDrawable = getResources().getDrawable(R.drawable.powered_by_google_on_white); 
        googleLogo.setLayoutParams(googleLogoParameters);
        googleLogo.setImageDrawable(googleLogoDrawable);
        googleLogo.setBackgroundColor(Color.WHITE);
        ((LinearLayout)getView()).addView(googleLogo, 1);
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
			// The parts present are appended in the order author, rating, message, and parts that
			// are empty or null are skipped. Example: author X, rating r and message M give the
			// displayed text "X\nr/5\nM", and a read text made of "X", a comma, the rated string
			// formatted with r and 5, then ",M".
			String messageRead = "";
			String messageDisplayed = "";
			Review review = getAdapter().getReview(indexCursor);
			if(!TextUtils.isEmpty(review.getAuthor())){
				messageRead +=review.getAuthor();
				messageDisplayed +=review.getAuthor();
			}
			// The rating is put after a separator even when no author came first, so either text
			// can begin with a newline or a comma.
			if(review.getRating()!=null){
				messageRead +=","+parent.getString(R.string.garleza_gps_rated,review.getRating(),5);
				messageDisplayed +="\n"+review.getRating()+"/5";
			}
			if(!TextUtils.isEmpty(review.getMessage())){
				messageRead +=","+review.getMessage();
				messageDisplayed += "\n"+review.getMessage();
			}

			// The displayed text is passed first and the read text second; the screen opens as a
			// full screen.
			FragmentScreenScrollYesNo fragment = new FragmentScreenScrollYesNo(messageDisplayed, messageRead);
			launchNewFragment(FragmentScreenType.SCREEN, fragment, true);
		}
	}

	@Override
	public ReviewsAdapter getAdapter() {
		return (ReviewsAdapter) super.getAdapter();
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

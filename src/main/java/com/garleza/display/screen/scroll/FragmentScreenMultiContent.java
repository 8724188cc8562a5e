package com.garleza.display.screen.scroll;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;
import com.garleza.utilities.UtilityBox;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/*
 * A fragment that can contains different objects like a scroll, images, list cards...
 */
public abstract class FragmentScreenMultiContent extends FragmentScreenScroll {

	protected LinearLayout viewContainer = null;
	protected View overscrollSpace = null;
    protected View viewContent = null;
	protected int textColor = Color.WHITE;

    /* To determine if automatic speech synthesis is computable */
    private boolean isTtsContentAutoBuildEnabled = true;
    private String textToSpeechContent = "";

    //In this list, we define the views that should be conserved with their defined parameters.
    private HashSet<View> notAdjustedViews = null;

	public FragmentScreenMultiContent() {
		super();
	}

	public FragmentScreenMultiContent(int titleId) {
		super(titleId);
	}

	/**
	 * Builds the content view of the screen
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The content is built once per fragment instance, before any view exists. Later calls to
        // onCreateView reuse it, so subclass state in it survives re-creation of the view.
        viewContent = buildView();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		textColor = GarlezaThemeUtils.getForegroundColor(parent);

		// The container outlives onCreateView calls, for example on rotation. The spacer is added
		// first, so content inserted at index 0 always sits above it.
		if (viewContainer == null) {
			viewContainer = new LinearLayout(parent);
			viewContainer.setOrientation(LinearLayout.VERTICAL);

			overscrollSpace = new View(parent);
			viewContainer.addView(overscrollSpace);
			adjustOverscrollSpaceHeight();
		}

        // Runs on every view creation, which re-applies text size, color and the speech text to
        // the reused content.
        setViewContent(viewContent);

		//If there was a container previously attached to this fragment (if for example we switch to landscape mode)
		// we have to remove it from parent before to add it a new one
		if(viewContainer.getParent() != null) {
			((ViewGroup)viewContainer.getParent()).removeView(viewContainer);
		}

		scrollView.addView(viewContainer);
        // The scroll view is new on each call, so the exclusion set must be handed to it again.
        scrollView.setNotAdjustedViews(notAdjustedViews);
		return rootView;
	}

	@Override
	protected void playAtResume(int resumeCount){
		super.playAtResume(resumeCount);
		readScreen();
	}

	@Override
	public void onDestroy() {
		//The screen is about to be destroyed, so we clear the list.
		setNotAdjustedViews();
		super.onDestroy();
	}

    @Override
    public void onClick(GarlezaGesturesDetector scrollViewGarleza, int nbFinger) {
        super.onClick(scrollViewGarleza, nbFinger);

        switch (nbFinger) {
            case 1:
                // stop the auto play if speaking, otherwise read the screen
                if(parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()){
                    parent.getGarlezaT2SWrapper().setAutoPlay(false);
                } else if(isBlindMode() || parent.isT2sBlocked) {
                    vibrate();
                    readScreen();
                }
                break;

            case 2:
                // pause the speech synthesis if speaking, otherwise launch the audio task
                if (parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()) {
                    vibrate();
                    parent.getGarlezaT2SWrapper().pause(false);
                    parent.getGarlezaT2SWrapper().setAutoPlay(false);
                } else if (isBlindMode() || parent.isT2sBlocked) {
                    vibrate();
                    launchAudioTask(50, true, true);
                }
                break;
        }
    }

	/**
	 * Method to initialize the view to display in the fragment.
	 *
	 * @return the view to display
	 */
	public abstract View buildView();

	/**
	 * Method to get if the speech synthesis content is automatically build during view building
	 *
	 * @return true if the content is build, false otherwise
	 */
    protected boolean isTtsContentAutoBuildEnabled() {
        return isTtsContentAutoBuildEnabled;
    }

	/**
	 * Method to set the computation of speech synthesis content during view building
	 *
	 * @param isTtsContentAutoBuildEnabled true to activate the computation of speech synthesis content, false otherwise
	 */
    protected void setTtsContentAutoBuildEnabled(boolean isTtsContentAutoBuildEnabled) {
        this.isTtsContentAutoBuildEnabled = isTtsContentAutoBuildEnabled;
    }

	/**
	 * Method to get the text which is read by the speech synthesis engine
	 *
	 * @return the text which is read by the speech synthesis engine
	 */
    protected String getTextToSpeechContent() {
        return textToSpeechContent;
    }

    /**
     * Method to modify the view that is at the end all added to the viewContainer
     * @param viewContent the content to assign to the container view
     */
    public void setViewContent(View viewContent) {
        // Null is ignored and the previous content is kept. Before onCreateView the view is only
        // stored, and it is adjusted once the container exists.
        if(viewContent != null) {
            textToSpeechContent = "";
            this.viewContent = viewContent;
            if(viewContainer != null) {
                // Removing first means a repeated call with the same view does not add it twice.
                viewContainer.removeView(viewContent);
                adjustViewContent();
                viewContainer.addView(viewContent, 0);
            }
        }
    }

	/**
	 * Method to read the content of the screen
	 */
	protected void readScreen() {
		launchAudioTask(52, getTextToSpeechContent());
	}

	/**
	 * Get the ratio to apply on text size. A subclass can redefine this method to apply a custom ratio or 1 (no ratio is fine).
	 * @return the ratio to apply on text size which by default is 1.
	 */
	protected float getTextSizeAdjustRatio() {
		return 1;
	}

	/**
	* Method adjusting font color and size, and building the speech synthesis content
	*/
	protected void adjustViewContent() {

        if(isTtsContentAutoBuildEnabled()) {
            // The text is cleared here so re-running after rotation rebuilds it rather than
            // appending a second copy.
            textToSpeechContent = "";
        }
        // Adjust text size for front view content and not the overscrollSpace ...
        adjustViewContentRecursive(viewContent);

		//Send the raw text information to the DynamicWrapper:
		parent.getGarlezaDynamicWrapper().insert(getTextToSpeechContent(), UtilityBox.READ_MODE.PARAGRAPH);
	}


	/**
	 * The walk is depth-first in child order. An excluded view is tested before the ViewGroup
	 * check, so excluding a group also skips its whole subtree.
	 */
	protected void adjustViewContentRecursive(View currentView) {
		// currentView can be null
		if (currentView != null && (notAdjustedViews == null || !notAdjustedViews.contains(currentView))) {

			if (currentView instanceof ViewGroup) {
				// Iterate over all views

				ViewGroup currentViewGroup = (ViewGroup) currentView;
				int cpt = 0;
				int nbChild = currentViewGroup.getChildCount();

				for (cpt = 0; cpt < nbChild; cpt++) {

					View currentChild = currentViewGroup.getChildAt(cpt);
					adjustViewContentRecursive(currentChild);
				}

			} else if(currentView instanceof TextView) {

				// Adjust current TextView

				final TextView currentTextView = (TextView) currentView;

				// For example, a ratio of 1.5 with a global size of 20 gives 30 sp.
				currentTextView.setTextSize(getTextSizeAdjustRatio() * TextSizeWrapper.getTextSize());

				// The color is changed only when the default differs, which avoids a redundant
				// update.
				if(currentTextView.getTextColors() != null && currentTextView.getTextColors().getDefaultColor() != textColor){
					currentTextView.setTextColor(textColor);
				}
				currentTextView.setSingleLine(false);

				Typeface currentTypeFace = Typeface.DEFAULT_BOLD;
				currentTextView.setTypeface(currentTypeFace);

				currentTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
				// Setting the same text again makes the new auto-link mask apply to text that is
				// already present.
				currentTextView.setText(currentTextView.getText());

				if(isTtsContentAutoBuildEnabled()) {
					// A non-empty content description replaces the visible text. Each entry ends
					// with a newline.
					if (currentTextView.getContentDescription() != null && currentTextView.getContentDescription().length() > 0) {
						textToSpeechContent += currentTextView.getContentDescription() + "\n";
					} else {
						textToSpeechContent += currentTextView.getText() + "\n";
					}
				}
			} else if (isTtsContentAutoBuildEnabled() && currentView.getContentDescription() != null && currentView.getContentDescription().length() > 0) {
				textToSpeechContent += currentView.getContentDescription() + "\n";
			}
		}
	}

	/* Method to adjust the overscroll space at the end of the content to the good height */
	protected void adjustOverscrollSpaceHeight() {
		if (overscrollSpace != null) {

			// The spacer is 65 % of the display height in landscape and 75 % in portrait. For
			// example, 1920 px × 0.75 gives 1440 px.
			float percentOfHeight = 0.65f;
			if (!UtilityBox.isLandscape(parent)) {
				percentOfHeight = 0.75f;
			}

			DisplayMetrics metrics = new DisplayMetrics();
			parent.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int heightLayout = Math.round(metrics.heightPixels * percentOfHeight);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightLayout);
			overscrollSpace.setLayoutParams(lp);
		}
	}

    /*
    * This method adds to the list the views we don't want to adjust.
    * When setNotAdjustedViews() is called without parameters, an empty list is created.
    */
    public void setNotAdjustedViews(View... notAdjustedViews) {
        // A call with no arguments gives an empty array, so an empty set results. An explicit null
        // array gives a null set, which clears the exclusions.
        HashSet<View> tmpHashSet = null;

        if(notAdjustedViews != null){
            tmpHashSet = new HashSet<View>();
            Collections.addAll(tmpHashSet, notAdjustedViews);
        }

        setNotAdjustedViews(tmpHashSet);
    }

	/*
	 * This method adds to the list the views we don't want to adjust.
	 * When called with null, the list is cleared.
	 */
	public void setNotAdjustedViews(Collection notAdjustedViews) {
		HashSet<View> tmpHashSet = null;

		if(notAdjustedViews != null){
			tmpHashSet = new HashSet<View>();
			tmpHashSet.addAll(notAdjustedViews);
		}

		setNotAdjustedViews(tmpHashSet);
	}

	/**
	 * The same set instance is shared with the scroll view, not copied.
	 */
	protected void setNotAdjustedViews(HashSet<View> notAdjustedView){
		this.notAdjustedViews = notAdjustedView;

		if(scrollView != null) {
			scrollView.setNotAdjustedViews(notAdjustedView);
		}
	}

	@Override
	public void onBrailleCursorChanged(int brailleCursor) {
	}

	@Override
	public int getRealCount() {
		return 0;
	}


	@Override
	public void onPinchThreshold(GarlezaGesturesDetector scrollViewGarleza,
			int value) {
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
	}

	/**
	* Get list of keyboard type to display at the screen opening
	* Method to override to set another list of new keyboard types
	* @return the list of keyboard types
	*/
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		// A screen with a global menu gets the keyboard list that includes the menu.
		return (getGlobalMenuScreen() == null) ? FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_TEXTVIEW : FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_TEXTVIEW_WITHMENU;
	}
	
	@Override
	public void launchActionforTemporaryBlind(){
		super.launchActionforTemporaryBlind();
		parent.getGarlezaT2SWrapper().setAutoPlay(false);
		parent.getGarlezaT2SWrapper().getGarlezaText2Speech().stop();
		readScreen();
	}

	@Override
	public void handleSwitchToPortait() {
		// redo portrait when orientation changes
		super.handleSwitchToPortait();
		// Orientation changes the spacer ratio, and the content is re-adjusted and its speech text
		// rebuilt.
		adjustOverscrollSpaceHeight();
		adjustViewContent();
	}

	@Override
	public void handleSwitchToLandscape(boolean screenOn) {
		// redo landscape when orientation changes
		super.handleSwitchToLandscape(screenOn);
		adjustOverscrollSpaceHeight();
		adjustViewContent();
	}
}

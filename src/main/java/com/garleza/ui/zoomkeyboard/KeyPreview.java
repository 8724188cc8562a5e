/*
 * Shows the label of a pressed key in a single centered, bold TextView inside a LinearLayout,
 * sized from dimension resources and drawn with the zoom keyboard font. setKeyTheme applies a
 * state-based theme to the text view. executeShortAnimation sets the text view selected for 50
 * milliseconds, so the theme's selected look flashes briefly.
 */
package com.garleza.ui.zoomkeyboard;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

class KeyPreview extends LinearLayout
{
	public KeyPreview(Context context) 
	{
		super(context);

		init();
	}

	// ----------------------------------------------------------------
	private void init() 
	{
        textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tcv_zoomkeyboard_previewtextsize));
		textView.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setSingleLine();
        textView.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.tcv_zoomkeyboard_previewminsize));
		// Applied to the text paint after the bold typeface was set, so at that point it replaces
		// it.
		textView.getPaint().setTypeface(ZoomKeyboardFont.getTypeface(getContext()));

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        
        addView(textView, layoutParams);
        
        // Created on the constructing thread, so the delayed reset runs on that thread's looper.
        shortAnimationHandler = new Handler();
	}
	
	// ================================================================
	
	public TextView getTextView() 
	{
		return textView;
	}
	
	// ----------------------------------------------------------------
	public void setLabel(String label) 
	{
		if(textView != null)
		{
			// Labels longer than three characters are shown as they are; shorter ones get a space
			// each side, for example "a" becomes " a ". A null label throws here.
			String topText = label.length() > 3 ? label : " " + label + " ";
			textView.setText(topText);
		}
	}
	
	// ----------------------------------------------------------------
	public void setKeyTheme(KeyThemeStateList keyTheme) 
	{
		if(textView != null && keyTheme != null)
		{
			keyTheme.applyTheme(textView);
		}
	}
	
	// ----------------------------------------------------------------
	public void executeShortAnimation()
	{
		if ( textView != null )
		{
			textView.setSelected(true);
			// Each call posts its own reset, so after rapid calls the earliest reset ends the
			// selected state for all of them.
			shortAnimationHandler.postDelayed(new SetSelectedFalseRunnable(textView), 50);
		}
		
	}
	
	/**
	 * Static, holding only the text view, so the posted task does not reference the preview; the
	 * reference is dropped after running.
	 */
	static class SetSelectedFalseRunnable implements Runnable
	{
		SetSelectedFalseRunnable(TextView textView) {this.textView = textView;}
		private TextView textView = null;
		
		@Override
		public void run()
		{
			if ( textView != null )
			{
				textView.setSelected(false);
			}
			
			textView = null;
		}
	}
	
	// ----------------------------------------------------------------
	
	protected TextView textView = null;
	protected Handler shortAnimationHandler = null;
}

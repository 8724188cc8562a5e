/*
 * Builds the content of a popup: a themed, padded vertical container holding one bold,
 * single-line, centered TextView per label. setLabels first brings the number of children to the
 * label count, then writes each label, so one view can be reused across displays with different
 * numbers of lines. Text size and colors come from the values passed at construction.
 */
package com.garleza.ui.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.garleza.utilities.GarlezaKeyboardTheme.KeyThemeProperties;

class PopupView {

	/**
	 * Shared by every TextView added here, so all lines use wrap-content sizing.
	 */
	protected static final LayoutParams DEFAULT_TEXTVIEW_LAYOUT_PARAMS = new LayoutParams
	(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT
	);

	protected Context context = null;

	protected LinearLayout viewContainer = null;

	protected float textSize = -1f;

	protected KeyThemeProperties keyThemeProperties = null; 	

    protected DisplayMetrics metrics = new DisplayMetrics();

	public PopupView(Context context, float textSize, KeyThemeProperties keyThemeProperties) 
	{
		this.context = context;
		this.textSize = textSize;
		this.keyThemeProperties = keyThemeProperties;
		
		WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Metrics are filled before init, which needs them to build the theme background.
        window.getDefaultDisplay().getMetrics(metrics);
		
		init();
	}

	private void init() 
	{
		viewContainer = new LinearLayout(getContext());
		viewContainer.setOrientation(LinearLayout.VERTICAL);
		viewContainer.setBackground(keyThemeProperties.getBackgroundDrawable(metrics));
		// Padding is given in raw pixels, not density-independent units.
		viewContainer.setPadding(25, 25, 25, 25);

		LayoutParams  layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
	}

	public Context getContext() {
		return context;
	}

	public View getView() {
		return viewContainer;
	}

	public void setLabels(String ... labels)
	{
		if(labels != null)
		{
			int labelsCount = labels.length;

			// Current labels count > labelsCount => remove extra textViews
			while (labelsCount < viewContainer.getChildCount())
			{
				// Views are taken from the front, so with 3 views and 1 label only the former
				// third view remains and receives that label.
				viewContainer.removeViewAt(0);
			}

			// Current labels count < labelsCount => add textViews
			if (labelsCount > viewContainer.getChildCount())
			{
				// For example 1 existing view and 3 labels adds 2 more views.
				int initialTextViewCount = viewContainer.getChildCount();

				for(int labelID = 0; labelID < labelsCount - initialTextViewCount; ++labelID)
				{
					createAndAddTextView();
				}
			}
			// Set labels
			for(int labelID = 0; labelID < labelsCount; ++labelID)
			{
				// After resizing, the child count equals labelsCount, so every index here holds a
				// TextView.
				TextView textView = (TextView) viewContainer.getChildAt(labelID);
				final String label = labels[labelID];

				setLabel(textView, label);
			}
		}		
	}
	
	protected void createAndAddTextView() 
	{		
		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(textSize);
		// setTextAlignment only exists from API 17 onward, so older devices rely on gravity alone.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			textView.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
		}
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setSingleLine();
		textView.setTextColor(keyThemeProperties.getTextColor());

		viewContainer.addView(textView, DEFAULT_TEXTVIEW_LAYOUT_PARAMS);
	}

	protected void setLabel(TextView textView, final String label) {

		if (textView != null)
		{

			// Adds a space on each side of the label; a null label becomes the text "null" through
			// string concatenation.
			String topText = " " + label + " ";

			textView.setText(topText);
		}
	}

}

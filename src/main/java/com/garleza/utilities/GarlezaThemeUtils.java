package com.garleza.utilities;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garleza.R;
import com.garleza.providers.ParametersInstance;

public class GarlezaThemeUtils {
	private static final String TAG = GarlezaThemeUtils.class.getSimpleName();

	public static int getForegroundColor(Context context) {
		// We take the foreground color according to the theme set :
		String currentTheme = ParametersInstance.THEME(context);
		return getForegroundColor(context, currentTheme);
	}
	/**
	 * The theme name is resolved as a style resource, and white is kept when that style gives no
	 * text color.
	 */
	public static int getForegroundColor(Context context, String theme) {
		// We take the theme style according to the theme set :
		int idTheme = UtilityBox.getResourceId(context, theme, "style"); 

		// We then extract the theme text color :
		TypedArray a =
				context.getTheme().obtainStyledAttributes(
						idTheme,
						new int[] { android.R.attr.textColor });
		int attributeResourceId = /*Color.WHITE*/ 0xFFFFFFFF;
		if (a != null) {
			attributeResourceId = a.getColor(0, attributeResourceId);
			// A TypedArray must be recycled once and not read afterwards, so the color is taken
			// first.
			a.recycle();
		}
		return attributeResourceId;
	}
	
	public static int getBackgroundColor(Context context) {
		// We take the background color according to the theme set :
		String currentTheme = ParametersInstance.THEME(context);
		return getBackgroundColor(context, currentTheme);
	}
	
	public static int getBackgroundColor(Context context, String theme) {
		// We take the theme style according to the theme set :
		int idTheme = UtilityBox.getResourceId(context, theme, "style"); 

		// We then extract the theme background color :
		TypedArray a =
				context.getTheme().obtainStyledAttributes(
						idTheme,
						new int[] { android.R.attr.background });
		int attributeResourceId = /*Color.BLACK*/ 0xFF000000;
		if (a != null) {
			attributeResourceId = a.getColor(0, attributeResourceId);
			a.recycle();
		}
		return attributeResourceId;
	}
	
	public static int getHintColor(Context context) {
		// We take the hint color according to the theme set :
		String currentTheme = ParametersInstance.THEME(context);
		return getHintColor(context, currentTheme);
	}
	
	public static int getHintColor(Context context, String theme) {
		// We take the theme style according to the theme set :
		int idTheme = UtilityBox.getResourceId(context, theme, "style"); 

		// We then extract the theme hint color :
		TypedArray a =
				context.getTheme().obtainStyledAttributes(
						idTheme,
						new int[] { android.R.attr.textColorHint });
		int attributeResourceId = 0xFF666666;
		if (a != null) {
			attributeResourceId = a.getColor(0, attributeResourceId);
			a.recycle();
		}
		return attributeResourceId;
	}
	
	
	/**
	 * The pressed state is filled with the foreground color and the normal state with the
	 * background color. Both keep a foreground outside color and a fully transparent line.
	 */
	public static Drawable getButtonShape(Context context, float cornerRadius, float lineOffset) {
		int foregroundColor = getForegroundColor(context);
		int backgroundColor = getBackgroundColor(context);

		// We also ask for the metrics of the default display :
		DisplayMetrics outMetrics = new DisplayMetrics(); 
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);       	  
		wm.getDefaultDisplay().getMetrics(outMetrics);


		StateListDrawable drawable = new StateListDrawable();


		// Pushed button background :
		Drawable dd = GarlezaKeyboardTheme.createShape (
				cornerRadius, /* Corner radius */
				lineOffset, /* Line offset */
				foregroundColor, /* Inside color */
				0x00000000, /* Line color */
				foregroundColor, /* Outside color */
				outMetrics
				);

		// StateListDrawable uses the first state set that matches, so the pressed state has to be
		// added before the catch-all.
		drawable.addState(new int [] {android.R.attr.state_pressed}, dd);

		// Normal button background :
		dd = GarlezaKeyboardTheme.createShape (
				cornerRadius, /* Corner radius */
				lineOffset, /* Line offset */
				backgroundColor, /* Inside color */
				0x00000000, /* Line color */
				foregroundColor, /* Outside color */
				outMetrics
				);

		// A state set starting with 0 matches every state, so this entry must stay last or it
		// would hide the pressed one.
		drawable.addState(new int [] { 0 }, dd);
		return drawable;
	}
	
	public static View setGarlezaButtonStyle(Context context, View view) {
		// The defaults are a corner radius of 6 and a line offset of 2, as passed to
		// GarlezaKeyboardTheme.createShape.
		return setGarlezaButtonStyle(context, view, 6f, 2f);
	}

	public static View setGarlezaButtonStyle(Context context, View view, float cornerRadius, float lineOffset) {
		int foregroundColor = getForegroundColor(context);
		view.setBackground(getButtonShape (context, cornerRadius, lineOffset));

		// Only TextViews also get text colors: red while pressed, the theme foreground otherwise.
		// As with the drawable, the empty default set comes last.
		if (view instanceof TextView) {
			ColorStateList csl = new ColorStateList(
					new int[][] { 
							new int[]{android.R.attr.state_pressed},
							new int[] { } //Default
					}, new int[] { 
							Color.RED, 
							foregroundColor //Color when not pressed
					} 
					);

			((TextView)view).setTextColor(csl);
		}
		return view;
	}


	public static TextView resetStyle(Context context, TextView button) {
		// Clearing the background removes the button shape; the text color is set back to the
		// plain theme foreground, with no pressed color.
		button.setBackgroundDrawable (null);
		button.setTextColor(getForegroundColor(context));
		return button;
	}
	
	
	/**
	 * Every transition type lasts 350 ms with no start delay, so moves, appearances and
	 * disappearances all play at once.
	 */
	public static LayoutTransition getDefaultLayoutTransition() {
		LayoutTransition transitionAnimation = new LayoutTransition();
		transitionAnimation.setDuration(350);

		transitionAnimation.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0); 
		transitionAnimation.setStartDelay(LayoutTransition.APPEARING, 0);
		transitionAnimation.setStartDelay(LayoutTransition.DISAPPEARING, 0);
		transitionAnimation.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
		transitionAnimation.setStartDelay(LayoutTransition.CHANGING, 0);
		
		transitionAnimation.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
		transitionAnimation.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
		transitionAnimation.enableTransitionType(LayoutTransition.APPEARING);
		transitionAnimation.enableTransitionType(LayoutTransition.DISAPPEARING);
		transitionAnimation.enableTransitionType(LayoutTransition.CHANGING);
		return transitionAnimation;
	}
	
	/**
	 * CHANGING covers layout changes not caused by adding or removing children; only that type is
	 * turned off here.
	 */
	public static LayoutTransition getNonChangingLayoutTransition() {
		LayoutTransition transitionAnimation = getDefaultLayoutTransition();
		transitionAnimation.disableTransitionType(LayoutTransition.CHANGING);
		return transitionAnimation;
	}
	
	public static int getLinkColor(Context context) {
		// We take the link color according to the theme set :
		String currentTheme = ParametersInstance.THEME(context);
		return getLinkColor(context, currentTheme);
	}
		
	public static int getLinkColor(Context context, String theme) {
		// We take the theme style according to the theme set :
		int idTheme = UtilityBox.getResourceId(context, theme, "style"); 

		// We then extract the theme link color :
		TypedArray a =
				context.getTheme().obtainStyledAttributes(
						idTheme,
						new int[] { R.attr.linkColor });
		int attributeResourceId = /*Color.BLUE*/ 0xFF0000FF;
		if (a != null) {
			attributeResourceId = a.getColor(0, attributeResourceId);
			a.recycle();
		}
		return attributeResourceId;
	}
	
	/**
	 * The alpha is dropped, because Color.rgb always returns an opaque color, so 0x80FF0000
	 * becomes 0xFF00FFFF. Zero (transparent black) is returned unchanged.
	 */
	public static int invertColor(int color) {
		return (color != 0) ? Color.rgb(255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color)) : color;
	}
	
	public static int getTopColor(Context context) {
		// We take the top color according to the theme set :
		String currentTheme = ParametersInstance.THEME(context);
		return getTopColor(context, currentTheme);
	}
	
	public static int getTopColor(Context context, String theme) {
		// We take the theme style according to the theme set :
		int idTheme = UtilityBox.getResourceId(context, theme, "style"); 

		// We then extract the theme top color :
		TypedArray a =
				context.getTheme().obtainStyledAttributes(
						idTheme,
						new int[] { R.attr.topColor });
		int attributeResourceId = /*Color.BLACK*/ 0xFF000000;
		if (a != null) {
			attributeResourceId = a.getColor(0, attributeResourceId);
			a.recycle();
		}
		return attributeResourceId;
	}
	
	public static Drawable getTopSeparatorBackground(Context context, String theme) {
		// The gradient is used only when the preferred keyboard theme name starts with "main";
		// otherwise the first separator color is drawn solid.
		boolean useGradient = ParametersInstance.PREFERRED_KEYBOARD_THEME(context).startsWith("main");

		// We take the theme style according to the theme set :
		int idTheme = UtilityBox.getResourceId(context, theme, "style"); 

		// We then extract the theme separator colors :
		TypedArray a =
				context.getTheme().obtainStyledAttributes(
						idTheme,
						new int[] { R.attr.topSeparator, R.attr.topSeparator2 });
		Drawable top = null;
		// When the theme can't supply both colors the result is null, so callers must handle
		// having no separator.
		if (a != null && a.length() >= 2) {
			int color1 = a.getColor(0, /*Color.BLACK*/ 0xFF000000);
			int color2 = a.getColor(1, /*Color.BLACK*/ 0xFF000000);
			a.recycle();
			if (!useGradient) {
				top = new ColorDrawable(color1);
			} else {
				top = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM,
						new int[] {color1, color2});
			}
		}
		return top;
	}
	
	
	

}

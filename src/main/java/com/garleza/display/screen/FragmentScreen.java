/*
 * Abstract base for screen fragments. It builds a vertical layout with an optional title bar,
 * applies the theme and the speech language and engine taken from stored parameters, and picks
 * which keyboard fragment (classic, navigation or soft zoom keyboard) and which top bar to show
 * for the current orientation. Hardware keys, gestures, braille display commands and soft keyboard
 * callbacks all end up in handleKeyEvent, which subclasses may override. The fragment keeps its
 * own blind flag, which differs from the activity's while temporary vocalization is on, and
 * onPause and onResume reconcile the two. Braille focus lives in brailleCursor, where -1 means the
 * title and -2 a popup, and subclasses supply the upper bound and react to cursor moves.
 */
package com.garleza.display.screen;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleza.R;
import com.garleza.SkeletonActivity;
import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.braille.BrailleInputEvent;
import com.garleza.braille.BrailleWrapper;
import com.garleza.braille.BrailleWrapper.BrailleContent;
import com.garleza.customComponents.RelativeLayoutGarlezaMain;
import com.garleza.display.FragmentSkeleton;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardType;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboard;
import com.garleza.display.keyboard.FragmentKeyboard.SimpleKeyboardType;
import com.garleza.display.keyboard.FragmentScreenKeyboardLanguage;
import com.garleza.display.keyboard.FragmentScreenKeyboardPicker;
import com.garleza.display.keyboard.FragmentSoftKeyboard;
import com.garleza.display.keyboard.translations.KeyBoardAbstract;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.display.topbar.fragments.FragmentTopbar;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.t2s.GarlezaText2Speech;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.tracking.AnalyticsWrapper.CrashlyticsCustomKey;
import com.garleza.tracking.AnalyticsWrapper.CrashlyticsGarlezaParamsKey;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardClientInterface;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardKey;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardLayout;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardLayout.KeySwapRule;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardLayout.Predefined;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardListener;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardManager;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardPopupMode;
import com.garleza.utilities.Debug;
import com.garleza.utilities.LocaleUtils;
import com.garleza.utilities.GarlezaConstantes;
import com.garleza.utilities.GarlezaDeviceProperties;
import com.garleza.utilities.GarlezaThemeUtils;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class FragmentScreen extends FragmentSkeleton implements View.OnTouchListener, BrailleWrapper.BrailleListener, GarlezaGesturesDetector.ClickListener, GarlezaGesturesDetector.PinchListener,
GarlezaGesturesDetector.ReleaseScreenListener, GarlezaGesturesDetector.ScrollHorizontalListener, GarlezaGesturesDetector.ScrollToShowOrHideKeyboardListener, GarlezaGesturesDetector.ScrollVerticalListener,
GarlezaGesturesDetector.TapTapListener, GarlezaGesturesDetector.TouchScreenListener, GarlezaText2Speech.OnInitializationCompleteListener, ZoomKeyboardListener.CompleteListener
{
	private static final String TAG = FragmentScreen.class.getSimpleName();

	/**
	 * Selects which stored parameters drive speech. MENU reads the menu language and engine,
	 * DYNAMIC reads the first of the speech slots. Only DYNAMIC screens can cycle languages in
	 * setTextToSpeechLanguageByPosition.
	 */
	public enum LanguageType
	{
		MENU, DYNAMIC,
	}

	/**
	 * Keyboard types that make hasAlphabeticKeyboard true, which decides whether the default soft
	 * keyboard gets letter layouts or a single numeric layout.
	 */
	private static final List<KeyboardType> ALPHABETIC_KEYBOARD_TYPES = Arrays.asList(KeyboardType.LETTER_LOWER, KeyboardType.LETTER_LOWER_MULTILINE, KeyboardType.LETTER_LOWER_SIMPLE,
			KeyboardType.LETTER_UPPER, KeyboardType.LETTER_UPPER_MULTILINE, KeyboardType.LETTER_UPPER_SIMPLE);
	/**
	 * Types that make hasMultilineKeyboard true, so the first default soft layout swaps its dot
	 * key for a newline.
	 */
	private static final List<KeyboardType> MULTILINE_KEYBOARD_TYPES = Arrays.asList(KeyboardType.LETTER_LOWER_MULTILINE, KeyboardType.LETTER_UPPER_MULTILINE);


	/**
	 * Translation for the current keyboard type and keyboard language. It is reloaded in
	 * onCreateView and onResume, and whenever the keyboard index moves to a type that needs
	 * translation.
	 */
	protected KeyBoardAbstract keyboardTranslator;

	// Fragment Keyboards
	protected int keyBoardIndex = 0;
	/**
	 * Position in getNavigationKeyboardTypes of the navigation keyboard in use;
	 * launchNextNavigationKeyboard advances it with wrap-around.
	 */
	protected int navigationKeyboardIndex = 0;
	/**
	 * Navigation and simple keyboards captured just before a three-finger theme switch, so
	 * switchToNavigationKeyboard or switchToSimpleKeyboard can restore them after the rebuild;
	 * each is cleared once consumed.
	 */
	private NavigationKeyboard navigationKeyboardBeforeTapTap = null;
	private SimpleKeyboardType simpleKeyboardBeforeTapTap = null;

	// ContextWrapper that will be used when custom theme are available
	protected ContextThemeWrapper themeWrapper;
	/**
	 * Orientation last handled in onResume or onConfigurationChanged. The value -1 never matches a
	 * real orientation, so the first onResume always runs one of the switch handlers.
	 */
	private int savedOrientation = -1;

	protected TextView titleView;

	/**
	 * dynamicTitle is drawn in the title bar, while audioTitle is spoken and shown on braille.
	 * setTitle with a resource id clears both, so the id takes over.
	 */
	private String dynamicTitle = "";
	protected String audioTitle = "";
	/**
	 * The value -2 keeps a title view but gives it zero height (see createTitleView).
	 */
	protected int title = -1;// default title : no title

	protected SharedPreferences prefs;

	/**
	 * When false, the next onResume skips the title speech and braille focus once and then resets
	 * this to true; refreshUi(false) uses it to rebuild quietly.
	 */
	public boolean playAudio_when_rebuildview = true;

	/**
	 * Number of resumes that reached playAtResume; it is passed in before being incremented.
	 */
	private int resumeCount = 0;
	/**
	 * Set in onSaveInstanceState and cleared in onResume. While it is true, refreshUi commits no
	 * transaction and onConfigurationChanged skips the orientation handlers.
	 */
	private boolean saveInstanced;

	/**
	 * Fragment-local blind flag. It is copied from the activity, but setTemporaryBlindMode turns
	 * it on or off while the activity flag stays as it is.
	 */
	private boolean isBlindMode;

	// Rates used to change speech rate via keyboard
	protected final float MAX_BOUND_RATE = 3.0f;
	protected final float MIN_BOUND_RATE = 0.4f;

	protected String currentTheme = "";

	/**
	 * Cleared when onPause finds the screen already off. onResume then keeps the local blind flag
	 * instead of recopying it, and sets this back to true.
	 */
	private boolean isScreenOn = true;

	public boolean audioScrollFromScreen = true;

	private int indexCursor = 0;
	/**
	 * Speech languages and engines are built lazily once per instance from the three stored slots,
	 * skipping empty ones, so later changes to those parameters are not picked up.
	 * languagePosition indexes both lists.
	 */
	private List<String> langageList;
	private int languagePosition = 0;
	private List<String> engineList;

	/* Returns the position of the cursor used for tracking selections in the screen */
	public int getIndexCursor()
	{
		return this.indexCursor;
	}

	/* Sets the position of the cursor used for tracking selections in the screen */
	public void setIndexCursor(int newIndexCursor)
	{
		this.indexCursor = newIndexCursor;
	}

	public FragmentScreen()
	{
		super();
	}

	/**
	 * Takes a string-array resource id; the first element of that array becomes the title text.
	 */
	public FragmentScreen(int title)
	{
		super();
		this.title = title;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Preferences are read here because the activity is only reachable once the fragment is
		// attached.
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
	}

	/**
	 * Sets separate display and spoken titles. A view is built only when createTitle is true; an
	 * existing title view keeps its old text.
	 */
	public void setTitle(String dynamicTitle, String audioTitle, boolean createTitle)
	{
		this.dynamicTitle = dynamicTitle;
		this.audioTitle = audioTitle;
		this.title = -1;
		if (createTitle)
		{
			this.createTitleView();
		}
	}

	/**
	 * With an existing title view, the text is posted as message -1 and applied later by
	 * handleMessage rather than rebuilding the view. Otherwise a view is created only on request.
	 */
	public void setTitle(String title, boolean createTitle)
	{
		this.dynamicTitle = title;
		this.audioTitle = title;
		this.title = -1;
		if (this.titleView != null)
		{
			this.postMessage(-1, title);
		}
		else if (createTitle)
		{
			this.createTitleView();
		}
	}

	/**
	 * Clears both text titles, so getTitleAudio and createTitleContent fall back to the resource
	 * id.
	 */
	public void setTitle(int title, boolean createTitle)
	{
		this.audioTitle = "";
		this.dynamicTitle = "";
		this.title = title;
		if (createTitle)
		{
			this.createTitleView();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Stores the theme name as a parameter. The UI is rebuilt only when the first optional flag is
	 * true, and onCreateView then applies the theme. Passing no flag, or false, only saves it.
	 */
	public void setNewTheme(String theme, boolean... args)
	{
		ParametersInstance.setStringParameter(this.parent, GarlezaParameters.THEME, theme);
		if (args.length > 0)
		{
			if (args[0])
			{
				this.refreshUi();
			}
		}
	}

	/**
	 * Rebuilds the view by detaching and reattaching this fragment in two transactions, which
	 * makes onCreateView run again with the current theme and keyboard. It is skipped once the
	 * state is saved, because a commit would then throw IllegalStateException, and while the
	 * activity is finishing or changing configuration. allowSpeak set to false mutes the title on
	 * the next resume.
	 */
	public void refreshUi(boolean allowSpeak)
	{
		this.playAudio_when_rebuildview = allowSpeak;
		if (!this.saveInstanced && !this.parent.isFinishing() && !this.parent.isChangingConfigurations())
		{
			FragmentTransaction ft = this.getFragmentManager().beginTransaction();
			ft.detach(this);
			ft.commit();
			ft = this.getFragmentManager().beginTransaction();
			ft.attach(this);
			ft.commit();
		}
	}

	public void refreshUi()
	{
		this.refreshUi(true);
	}

	/**
	 * Resolves the theme name to a style resource. If the lookup gives 0 or less, themeWrapper is
	 * dropped and getCurrentContext falls back to the activity. In either case currentTheme
	 * records the name, so the theme is not re-applied on every resume, and both keyboard
	 * fragments and the top bar are asked to update.
	 */
	public void setNewContextThemeWrapper(String theme)
	{
		this.currentTheme = theme;
		int idTheme = UtilityBox.getResourceId(this.getActivity(), theme, "style");
		if (idTheme <= 0)
		{
			this.themeWrapper = null;
		}
		else
		{
			this.themeWrapper = new ContextThemeWrapper(this.parent, idTheme);
			this.parent.updateBackgroundColor();
		}

		FragmentKeyboard fragmentKeyboard = this.getFragmentKeyboard();
		if (fragmentKeyboard != null)
		{
			fragmentKeyboard.requestUpdateTheme();
		}
		
		FragmentSoftKeyboard fragmentSoftKeyboard = this.getFragmentSoftKeyboard();
		if (fragmentSoftKeyboard != null)
		{
			fragmentSoftKeyboard.requestUpdateTheme();
		}

		FragmentTopbar topbar = (FragmentTopbar) this.parent.getFragmentForType(FragmentScreenType.TOPBAR);
		if (topbar != null)
		{
			topbar.requestUpdateTheme();
		}
	}

	/**
	 * Context for every view built here, so the chosen style applies to them.
	 */
	public Context getCurrentContext()
	{
		return this.themeWrapper == null ? this.parent : this.themeWrapper;
	}

	/**
	 * Speaks the title through audio mode 57, which audioTaskExecutor below handles. Nothing is
	 * queued when the title is empty.
	 */
	protected void playAtResume(int resumeCount)
	{
		if (!this.getTitleAudio().equals(""))
		{
			this.launchAudioTask(57);
		}
	}

	/**
	 * Walks the target-fragment chain for up to depth steps and stops early at the first missing
	 * target. If a target is not a FragmentScreen, the cast throws and the method returns this.
	 * Example: with depth 2, A targeting B and B having no target, the result is B.
	 */
	public FragmentScreen getTargetFragment(int depth)
	{
		FragmentScreen fs = this;
		int i = 0;
		try
		{
			while (i < depth)
			{
				FragmentScreen tmp = (FragmentScreen) fs.getTargetFragment();
				if (tmp == null)
				{
					break;
				}
				else
				{
					fs = tmp;
				}
				i++;
			}
		}
		catch (Throwable e)
		{
			Log.e("FragmentSCreen", "", e);
			fs = this;
		}
		return fs;
	}

	public FragmentKeyboard getFragmentKeyboard()
	{
		return this.parent.getFragmentKeyboard();
	}
	
	public FragmentSoftKeyboard getFragmentSoftKeyboard()
	{
		return this.parent.getFragmentSoftKeyboard();
	}

	/**
	 * Returns audioTitle plus a trailing space, else the string read for the resource id, else an
	 * empty string, which playAtResume treats as no title.
	 */
	public String getTitleAudio()
	{
		if (!"".equals(this.audioTitle))
		{
			return this.audioTitle + " ";
		}
		else if (this.title > 0)
		{
			return UtilityBox.getStringFromIDRessource(this.parent, this.title, "", false);
		}
		else
		{
			return "";
		}
	}

	/**
	 * Runs the base handling first, then handles mode 57 by reading the current title aloud as a
	 * menu item.
	 */
	@Override
	public void audioTaskExecutor(boolean background, int mode, Object... arguments)
	{
		super.audioTaskExecutor(background, mode, arguments);
		if (mode == 57)
		{
			String title = this.getTitleAudio();
			this.parent.getGarlezaT2SWrapper().audioReadMenu(title, true);
		}
	}

	protected void createTitleView()
	{
		this.createTitleView(this.getCurrentContext());
	}
	
	/**
	 * Fills the title view from dynamicTitle, or else from the first element of the string array
	 * named by title, padded on both sides with a wide space. With neither title, or with no view
	 * yet, nothing is set.
	 */
	private void createTitleContent()
	{

		if (!this.dynamicTitle.equals(""))
		{
			if (this.titleView != null)
			{
				this.titleView.setText("　" + this.dynamicTitle + "　");
			}
		}
		else if (this.title > 0)
		{
			if (this.titleView != null)
			{
				this.titleView.setText("　" + this.getResources().getStringArray(this.title)[0] + "　");
			}
		}
		
	}

	/**
	 * Builds a single-line, centred title bar and a separator, and inserts them at the top of the
	 * fragment's root, which is cast to LinearLayout.
	 */
	protected void createTitleView(Context context)
	{
		try
		{
			this.titleView = new TextView(context);
			LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			paramsTextView.setMargins(0, 0, 0, 0);
			this.titleView.setLayoutParams(paramsTextView);
			this.titleView.setSingleLine();
			this.titleView.setGravity(Gravity.CENTER);

			this.titleView.setOnTouchListener(this);
			this.titleView.setBackgroundColor(GarlezaThemeUtils.getTopColor(this.parent, this.currentTheme));
			this.titleView.setId(R.id.lib_titleview);
			this.createTitleContent();

			this.setTitleSize();

			// The root is searched by id because refreshUi or a later setTitle can run this again
			// on a view that already holds a title and separator; removing them first keeps bars
			// from stacking.
			if (this.getView() instanceof ViewGroup)
			{
				View tmpView = this.getView().findViewById(R.id.lib_titleview);
				if (tmpView != null)
				{
					((ViewGroup) this.getView()).removeView(tmpView);
				}

				tmpView = this.getView().findViewById(R.id.lib_topscreen_separator);
				if (tmpView != null)
				{
					((ViewGroup) this.getView()).removeView(tmpView);
				}				
			}

			// A title value of -2 keeps the view but collapses its height.
			if (this.title == -2)
			{
				this.titleView.setHeight(0);
			}
			// Tapping the title acts as YES for sighted users, except when the activity is the one
			// whose class name matches the incoming-call constant.
			if (!this.parent.getClass().getName().equals(GarlezaConstantes.ROMAPP_INCOMINGCALL_CLASS_ACTIVITY_PATH))
			{
				this.titleView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (!FragmentScreen.this.parent.isBlindMode)
						{
							FragmentScreen.this.handleKeyEvent(KeyboardEventEnum.YES);
						}
					}
				});
			}

			((LinearLayout) this.getView()).addView(this.titleView, 0);

			// A six-pixel separator goes at index 1, directly under the title.
			LinearLayout.LayoutParams separatorViewParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 6);
			View separatorView = new View(context);
			separatorView.setId(R.id.lib_topscreen_separator);
			separatorView.setBackground(GarlezaThemeUtils.getTopSeparatorBackground(this.parent, this.currentTheme));
			separatorView.setLayoutParams(separatorViewParam);
			((LinearLayout) this.getView()).addView(separatorView, 1);
		}
		catch (Exception e)
		{}
	}


	/**
	 * Applies a theme change, loads the keyboard translation, clamps keyBoardIndex, asks the
	 * activity to show that keyboard and runs the orientation handler. It then returns an empty
	 * vertical LinearLayout; the title is added in onViewCreated. Example: with a list of one
	 * keyboard and keyBoardIndex 3, the index becomes 0.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		String newTheme = ParametersInstance.getStringParameter(parent, GarlezaParameters.THEME, "main.WhiteBlack");
		if (!newTheme.equals(this.currentTheme))
		{
			this.setNewContextThemeWrapper(newTheme);
		}

		this.keyboardTranslator = this.getCurrentKeyBoardType().getKeyboardTranslation(ParametersInstance.KEYBOARD_LANGUAGE(this.parent));

		LinearLayout layout = new LinearLayout(this.getCurrentContext());
		LinearLayout.LayoutParams paramLinear = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(paramLinear);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(GarlezaThemeUtils.getBackgroundColor(this.parent, this.currentTheme));
		LinkedList<FragmentKeyboard.KeyboardType> keyBList = this.getKeyBoardTypeList();
		if (this.keyBoardIndex >= keyBList.size())
		{
			this.keyBoardIndex = keyBList.size() - 1;
		}
		this.parent.launchNewKeyboard(keyBList.get(this.keyBoardIndex));

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			this.handleSwitchToPortait();
		}
		else
		{
			this.handleSwitchToLandscape(true);
		}

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		this.createTitleView();
	}

	/**
	 * Replaces the keyboard or screen container with the given fragment, tagged with the
	 * destination type's value. A screen opened without a back stack also clears the activity's
	 * contextual-menu back stack. Other types are ignored, and so is every call while the activity
	 * is finishing.
	 */
	public void launchNewFragment(FragmentScreenType destinationType, FragmentSkeleton fragment, boolean isBackstackNeeded)
	{
		if (!this.parent.isFinishing())
		{
			switch (destinationType)
			{
				case KEYBOARD:
					this.parent.replaceFragment(R.id.viewContainerKeyboard, fragment, destinationType.value, isBackstackNeeded);
					break;
				case SCREEN:
					if(!isBackstackNeeded)
					{
						this.parent.backStackContextualMenus.clear();
					}
					this.parent.replaceFragment(R.id.viewContainerScreen, fragment, destinationType.value, isBackstackNeeded);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Launch a contextual menu screen
	 * 
	 * @param fragment
	 *            the contextual menu screen
	 */
	public void launchContextualMenuScreen(FragmentScreen fragment)
	{
		this.parent.replaceFragment(R.id.viewContainerScreen, fragment, SkeletonActivity.FragmentScreenType.SCREEN.value, true, true);
	}

	/**
	 * When temporary vocalization has made the local blind flag differ from the activity's, the
	 * flag is reset and speech is marked off. This happens only if the app went to the background
	 * or the screen is still on, and speech is not blocked, so temporary mode survives the screen
	 * being turned off. Speech stops if the screen is on, and the screen stops listening to the
	 * braille display.
	 */
	@Override
	public void onPause()
	{
		if(this.isBlindMode() != this.parent.isBlindMode && (this.parent.isInBackground || ((PowerManager) this.parent.getSystemService(Context.POWER_SERVICE)).isScreenOn())
				&& !this.parent.isT2sBlocked)
		{
			this.isBlindMode = this.parent.isBlindMode;
			ParametersInstance.setBooleanParameter(this.parent, GarlezaParameters.T2S_ACTIVATED, false);
			AnalyticsWrapper.updateCrashlyticsCustomKey(this.parent, CrashlyticsGarlezaParamsKey.IsTtsEnabled, "false");
			parent.getGarlezaT2SWrapper().setForced(false);
		}
		
		if (((PowerManager) this.parent.getSystemService(Context.POWER_SERVICE)).isScreenOn())// Screen is still on
		{
			this.parent.getGarlezaT2SWrapper().stop();		
		}
		else// Screen has been turned off
		{
			this.isScreenOn = false;
		}

		if (BrailleWrapper.getInstance(parent) != null)
		{
			BrailleWrapper.getInstance(parent).unregisterListener(this);
		}
		
		super.onPause();
	}

	/**
	 * Copies the activity's blind flag and writes the menu or dynamic language (see
	 * getT2sLocaleGarlezaParameters) into the active speech language parameter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.isBlindMode = this.parent.isBlindMode;

		String lang = ParametersInstance.getStringParameter(parent, this.getT2sLocaleGarlezaParameters(), this.getDefaultT2sLocaleGarlezaParameters());
		ParametersInstance.setStringParameter(this.parent, GarlezaParameters.T2S_LANGUAGE, lang);
	}

	/**
	 * Subclasses that return false are not rebuilt by onResume when the activity comes back from
	 * the background.
	 */
	public boolean isDestroyOnBackgroundEnabled()
	{
		return true;
	}

	/**
	 * Registers with the braille display and analytics first, then takes one of three paths. A
	 * theme change, or a return from the background, only triggers refreshUi. Otherwise the speech
	 * locale and engine are synced with the parameters, the orientation lock and handler are
	 * applied, the title is spoken and focused on braille, the keyboard fragment is chosen, and
	 * the top bar and zoom keyboard are adjusted.
	 */
	@Override
	public void onResume()
	{
		boolean restartT2s = false;

		super.onResume();
		

		AnalyticsWrapper.trackGarlezaParametersProperties(this.parent);
		AnalyticsWrapper.updateCrashlyticsCustomKey(this.parent, CrashlyticsCustomKey.CurrentFragment, this.getClass().getSimpleName());

		if (BrailleWrapper.getInstance(parent) != null)
		{
			BrailleWrapper.getInstance(parent).registerListener(this);
		}
		
		this.saveInstanced = false;

		// If the screen went off during onPause, the fragment keeps its temporary blind flag;
		// otherwise the flag is recopied from the activity.
		if (this.isScreenOn)
		{
			this.isBlindMode = this.parent.isBlindMode;
		}
		else
		{
			this.isScreenOn = true;
		}

		// A value of 0 keeps the classic keyboard only; 1 and 2 allow a soft keyboard (see
		// getDefaultSoftKeyboardLayoutList).
		this.preferredInputMethod = ParametersInstance.PREFERRED_INPUT_METHOD_TYPE(this.parent);

		String newTheme = ParametersInstance.getStringParameter(this.parent, GarlezaParameters.THEME, "main.WhiteBlack");
		if (!newTheme.equals(this.currentTheme))
		{
			this.setNewContextThemeWrapper(newTheme);
			this.refreshUi();
		}
		else if (this.isDestroyOnBackgroundEnabled() && this.parent.isInBackground)
		{
			this.refreshUi();
			this.parent.isInBackground = false;
		}
		else
		{
			try
			{
				String engine = ParametersInstance.getStringParameter(this.parent, this.getEngineParameter(), this.getDefaultEngineParameter());
				String currentEngine = ParametersInstance.T2S_PACKAGE_NAME(this.parent);
				String lang = ParametersInstance.getStringParameter(parent, this.getT2sLocaleGarlezaParameters(), this.getDefaultT2sLocaleGarlezaParameters());

				// An empty stored language falls back to the device locale string, such as en_US.
				if (lang == null || lang.isEmpty())
				{
					lang = Locale.getDefault().toString();
				}

				String currentLocale = null;
				if (this.parent.getGarlezaT2SWrapper() != null && this.parent.getGarlezaT2SWrapper().getGarlezaText2Speech() != null && this.parent.getGarlezaT2SWrapper().getGarlezaText2Speech().getLocale() != null)
				{
					currentLocale = this.parent.getGarlezaT2SWrapper().getGarlezaText2Speech().getLocale().toString();
				}

				// The two always differ when the engine has no locale yet, because currentLocale
				// is then null.
				if (!lang.equals(currentLocale))
				{
					ParametersInstance.setStringParameter(this.parent, GarlezaParameters.T2S_LANGUAGE, lang);
					this.parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setLocale(lang);
				}

				// The engine is restarted when the stored package differs from the running one, or
				// when no engine exists yet.
				if (!engine.equals(currentEngine) || this.parent.getGarlezaT2SWrapper().getGarlezaText2Speech() == null || this.parent.getGarlezaT2SWrapper().getGarlezaText2Speech().getTextToSpeech() == null)
				{
					restartT2s = true;
				}

				if (restartT2s)
				{
					ParametersInstance.setStringParameter(this.parent, GarlezaParameters.T2S_PACKAGE_NAME, engine);

					// Initialization is skipped for that one package unless the system setting
					// read here is 0; a missing setting counts as 1.
					if (!"com.svox.classic".equals(ParametersInstance.T2S_PACKAGE_NAME(this.parent)) || Settings.System.getInt(this.parent.getContentResolver(), "garleza_lock_state", 1) == 0)
					{
						this.parent.getGarlezaT2SWrapper().getGarlezaText2Speech().initialize(this.parent, this.parent);
					}
				}
			}
			catch (Throwable e)
			{
				Log.e("FragmentSCreen", "FragmentSCreen", e);
			}

			if(this.isKeyboardShouldAlwaysBeDisplayed())
			{
				this.showFragmentScreenType(SkeletonActivity.FragmentScreenType.KEYBOARD);
			}

			// Rotation is allowed only for sighted users with a zoom keyboard. Blind mode, or zoom
			// mode 0, locks the screen to portrait.
			if (!this.isBlindMode() && this.getZoomKeyboardMode() != 0)
			{
				this.parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}
			else
			{
				this.parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
			// The orientation handler runs only when the orientation has changed since it last
			// ran.
			if (this.savedOrientation != this.getResources().getConfiguration().orientation)
			{
				this.savedOrientation = this.getResources().getConfiguration().orientation;
				if (this.savedOrientation == Configuration.ORIENTATION_PORTRAIT)
				{
					this.handleSwitchToPortait();
				}
				else
				{
					this.handleSwitchToLandscape(true);
				}
			}

			this.keyboardTranslator = this.getCurrentKeyBoardType().getKeyboardTranslation(ParametersInstance.KEYBOARD_LANGUAGE(this.parent));
			if (this.playAudio_when_rebuildview)
			{
				// A cursor of -2 is left behind by a braille popup; it is replaced by the lowest
				// valid cursor before the title is focused.
				if (this.getBrailleCursor() == -2)
				{
					this.setBrailleCursor(this.getMinBrailleCursor());
				}
				this.brailleAtResume();
				this.playAtResume(this.resumeCount);
				this.resumeCount++;
			}
			else
			{
				this.playAudio_when_rebuildview = true;
			}
			
			
			FragmentKeyboard fragmentKeyboard = getFragmentKeyboard();
			getFragmentSoftKeyboard();
			
			// Input methods 1 and 2 use the soft keyboard when the screen supplies layouts and the
			// user is not blind. Any other value, or a failed condition, keeps the classic
			// keyboard.
			switch (preferredInputMethod)
			{
				case 2:
				case 1:
					if(this.isSoftKeyboardEnabled() && !this.parent.isBlindMode)
					{
						this.setupFragmentSoftKeyboard();
					}
					else
					{
						this.setupFragmentKeyboard();
					}
					break;
				default:
					this.setupFragmentKeyboard();
					break;
			}

			// The keyboard is shown in portrait, and in landscape only for zoom mode 2.
			if (getZoomKeyboardMode() == 2 || !UtilityBox.isLandscape(parent))
			{
				parent.show(SkeletonActivity.FragmentScreenType.KEYBOARD);
			}
			
			// In landscape with a soft keyboard the top bar is hidden; otherwise sighted users get
			// it back.
			if(!this.parent.isBlindMode && this.preferredInputMethod != 0 && this.isSoftKeyboardEnabled() && UtilityBox.isLandscape(parent))
			{
				this.hideFragmentScreenType(FragmentScreenType.TOPBAR);
			}
			else
			{
				if(!this.parent.isBlindMode)
				{
					this.showFragmentScreenType(FragmentScreenType.TOPBAR);
				}				
			}

			if (!this.parent.isBlindMode && fragmentKeyboard != null)
			{
				// Zoom mode 1 restores the simple keyboard and applies the stored zoom text size.
				// Mode 2 restores the navigation keyboard unless a soft keyboard is in use. Mode 0
				// passes -1.
				switch (getZoomKeyboardMode())
				{
					case 0:
						fragmentKeyboard.setZoomKeyboardItemTextSize(-1f);
						break;
					case 1:
						this.switchToSimpleKeyboard();
						fragmentKeyboard.setZoomKeyboardItemTextSize(ParametersInstance.ZOOM_KEYBOARD_TEXTSIZE(parent));
						break;
					case 2:
						if(this.isSoftKeyboardEnabled() && this.preferredInputMethod != 0)
						{
							break;
						}
						this.switchToNavigationKeyboard();
						fragmentKeyboard.setZoomKeyboardItemTextSize(-1f);
						break;
				}
			}
		}
	}

	/**
	 * Screens override this with DYNAMIC to speak in the user's speech languages and to allow
	 * switching between them.
	 */
	public LanguageType getLanguageType()
	{
		return LanguageType.MENU;
	}

	/**
	 * Order is the main slot, then favourites 1 and 2. Example: slots "fr", "", "en" give [fr,
	 * en].
	 */
	private List<String> getLanguagesList()
	{
		if (this.langageList == null)
		{
			ArrayList<String> languages = new ArrayList<String>();

			String main = ParametersInstance.T2S_LANGUAGE_1(this.parent);
			String fav1 = ParametersInstance.T2S_LANGUAGE_2(this.parent);
			String fav2 = ParametersInstance.T2S_LANGUAGE_3(this.parent);

			if (main != null && !main.equals(""))
			{
				languages.add(main);
			}

			if (fav1 != null && !fav1.equals(""))
			{
				languages.add(fav1);
			}
			if (fav2 != null && !fav2.equals(""))
			{
				languages.add(fav2);
			}

			this.langageList = Collections.unmodifiableList(languages);
		}

		return this.langageList;
	}

	/**
	 * Uses the same slot order as getLanguagesList, so position i of both lists comes from the
	 * same slot only when the same slots are filled.
	 */
	private List<String> getEnginesList()
	{
		if (this.engineList == null)
		{
			ArrayList<String> engines = new ArrayList<String>();

			String main = ParametersInstance.T2S_PACKAGE_NAME_1(this.parent);
			String fav1 = ParametersInstance.T2S_PACKAGE_NAME_2(this.parent);
			String fav2 = ParametersInstance.T2S_PACKAGE_NAME_3(this.parent);

			if (main != null && !main.equals(""))
			{
				engines.add(main);
			}

			if (fav1 != null && !fav1.equals(""))
			{
				engines.add(fav1);
			}
			if (fav2 != null && !fav2.equals(""))
			{
				engines.add(fav2);
			}

			this.engineList = Collections.unmodifiableList(engines);
		}

		return this.engineList;
	}

	/**
	 * Advances one language; the modulo in setTextToSpeechLanguageByPosition wraps it, so position
	 * 2 of 3 goes to 0.
	 */
	public void setNextTextToSpeechLanguage()
	{
		this.setTextToSpeechLanguageByPosition(this.languagePosition + 1);
	}

	/**
	 * Acts only on DYNAMIC screens in blind mode. With two or more languages it takes position
	 * modulo the count and stores that language. If the matching engine differs, the engine is
	 * shut down and reinitialized, and onInitializationComplete announces the language. With the
	 * same engine, or with zero or one language, the language name is announced at once. Example:
	 * with 3 languages, position 4 selects index 1.
	 */
	public void setTextToSpeechLanguageByPosition(int position)
	{
		if (this.getLanguageType() == LanguageType.DYNAMIC && this.isBlindMode())
		{
			this.vibrate();

			String tmp = ParametersInstance.T2S_LANGUAGE(this.parent);

			List<String> languageList = this.getLanguagesList();

			int numberOfLanguages = languageList.size();
			if (numberOfLanguages > 1)
			{
				this.languagePosition = position % numberOfLanguages;
				tmp = languageList.get(this.languagePosition);
				ParametersInstance.setStringParameter(this.parent, GarlezaParameters.T2S_LANGUAGE, tmp);

				String newEngine = this.getEnginesList().get(this.languagePosition);

				if(!newEngine.equals(ParametersInstance.T2S_PACKAGE_NAME(this.parent)))
				{
					ParametersInstance.setStringParameter(this.parent, GarlezaParameters.T2S_PACKAGE_NAME, newEngine);
					parent.getGarlezaT2SWrapper().getGarlezaText2Speech().shutdown();
					parent.getGarlezaT2SWrapper().getGarlezaText2Speech().initialize(this.parent, this.parent, this);
				}
				else
				{
					// The language name is written in that language itself; for example "fr" gives
					// "français".
					String message = new Locale(tmp).getDisplayLanguage(new Locale(tmp));
					this.launchAudioTask(52, message);
					this.launchAudioTask(50, true, false);
				}
			}
			else
			{
				String message = new Locale(tmp).getDisplayLanguage(new Locale(tmp));
				this.launchAudioTask(52, message);
				this.launchAudioTask(50, true, false);
			}
		}
	}
	
	/**
	 * Called by the engine after the reinitialization started in
	 * setTextToSpeechLanguageByPosition. It announces the selected language, and autoplay follows
	 * the wrapper's setting.
	 */
	@Override
	public void onInitializationComplete()
	{
		List<String> languageList = this.getLanguagesList();
		String tmp = languageList.get(this.languagePosition);
		String message = new Locale(tmp).getDisplayLanguage(new Locale(tmp));
		this.launchAudioTask(52, message);
		this.launchAudioTask(50, this.parent.getGarlezaT2SWrapper().isAutoPlay(), false);
	}

	/**
	 * MENU screens read the menu language and menu engine; DYNAMIC screens read the first speech
	 * slot.
	 */
	protected GarlezaParameters getT2sLocaleGarlezaParameters()
	{
		return this.getLanguageType() == LanguageType.DYNAMIC ? GarlezaParameters.T2S_LANGUAGE_1 : GarlezaParameters.MENU_LANGUAGE;
	}

	protected String getDefaultT2sLocaleGarlezaParameters()
	{
		return this.getLanguageType() == LanguageType.DYNAMIC ? GarlezaParameters.DEFAULT.T2S_LANGUAGE_1 : GarlezaParameters.DEFAULT.MENU_LANGUAGE;
	}

	protected GarlezaParameters getEngineParameter()
	{
		return this.getLanguageType() == LanguageType.DYNAMIC ? GarlezaParameters.T2S_PACKAGE_NAME_1 : GarlezaParameters.MENU_T2S_PACKAGE_NAME;
	}

	/**
	 * Chooses the default engine package from a device check; it is used when no engine is stored.
	 */
	protected String getDefaultEngineParameter()
	{
		return GarlezaDeviceProperties.isDoroClariaVox(this.parent) ? getLanguageType() == LanguageType.DYNAMIC ? "com.google.android.tts"
				: "com.google.android.tts" : getLanguageType() == LanguageType.DYNAMIC ? "com.svox.pico" : "com.svox.pico";

	}

	/**
	 * Marks the state as saved, so later refreshUi calls and configuration changes make no
	 * fragment changes.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		this.saveInstanced = true;
		super.onSaveInstanceState(outState);
	}

	/**
	 * Only while the state is not saved, removes the preference stored under this class's name and
	 * runs the orientation handler. Landscape passes false here, unlike in onResume. The editor is
	 * committed in both cases.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfiguration)
	{
		super.onConfigurationChanged(newConfiguration);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit();
		if (!this.saveInstanced)
		{

			editor.remove(this.getClass().getName());

			switch (newConfiguration.orientation)
			{
				case Configuration.ORIENTATION_PORTRAIT:
					this.handleSwitchToPortait();
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					this.handleSwitchToLandscape(false);
					break;
			}

			this.savedOrientation = newConfiguration.orientation;
		}
		editor.commit();
	}

	/**
	 * Negative indexes, such as the -1 set by changeNavigationKeyboardType, are reset to 0 first.
	 * An index past the end of the list is logged and falls back to MENU.
	 */
	public FragmentKeyboard.KeyboardType getCurrentKeyBoardType()
	{
		FragmentKeyboard.KeyboardType type;
		if (this.keyBoardIndex < 0)
		{
			this.keyBoardIndex = 0;
		}
		try
		{
			type = this.getKeyBoardTypeList().get(this.keyBoardIndex);
		}
		catch (Throwable e)
		{
			Log.e("FragmentSCreen", "", e);
			type = FragmentKeyboard.KeyboardType.MENU;
		}
		return type;
	}

	/**
	 * Keyboards this screen cycles through; subclasses override it. A new list is built on each
	 * call, so changes made by callers are not kept.
	 */
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList()
	{
		return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.MENU));
	}

	/**
	 * Keyboard events that the activity sends to another fragment type instead of this screen;
	 * onKeyDown reads the DEL entry.
	 */
	public Map<KeyboardEventEnum, FragmentScreenType> getDestinationTypesList()
	{
		Map<KeyboardEventEnum, FragmentScreenType> mDestinationsTypes = new HashMap<KeyboardEventEnum, SkeletonActivity.FragmentScreenType>();
		mDestinationsTypes.put(KeyboardEventEnum.DEL, FragmentScreenType.TOPBAR);
		mDestinationsTypes.put(KeyboardEventEnum.INFOS, FragmentScreenType.TOPBAR);

		return mDestinationsTypes;
	}

	/**
	 * Moves to the next keyboard with wrap-around (index 2 of 3 becomes 0), refreshes the
	 * translator when the type needs one, and shows the keyboard.
	 */
	public void launchNextKeyBoard()
	{
		this.keyBoardIndex = (this.keyBoardIndex + 1) % this.getKeyBoardTypeList().size();
		if (this.getCurrentKeyBoardType().needsToBeTranslated())
		{
			this.keyboardTranslator = this.getCurrentKeyBoardType().getKeyboardTranslation(ParametersInstance.KEYBOARD_LANGUAGE(this.parent));
		}
		this.parent.launchNewKeyboard(this.getKeyBoardTypeList().get(this.keyBoardIndex));
	}

	/**
	 * @param position
	 *            position de clavier à afficher dans la liste
	 */
	public void launchKeyBoard(int position)
	{
		this.keyBoardIndex = position % this.getKeyBoardTypeList().size();
		if (this.getCurrentKeyBoardType().needsToBeTranslated())
		{
			this.keyboardTranslator = this.getCurrentKeyBoardType().getKeyboardTranslation(ParametersInstance.KEYBOARD_LANGUAGE(this.parent));
		}

		this.parent.launchNewKeyboard(this.getKeyBoardTypeList().get(this.keyBoardIndex));
	}

	/**
	 * Base reaction to keys from every source; it vibrates first for each event. NO closes
	 * fragments, SHARP and MODE change keyboards, the EXTENDED keys change speech rate or
	 * language, GLOBAL_MENU opens the subclass's menu and VOCALIZE toggles temporary speech. Other
	 * events are left to overrides.
	 */
	public void handleKeyEvent(KeyboardEventEnum keyboardEventEnum)
	{
		this.vibrate();
		switch (keyboardEventEnum)
		{
			case NO:
				this.parent.finishCurrentFragment(this.getFinishCurrentFragmentCountOnPressNo(), true);
				break;
			case SHARP:
				this.launchNextKeyBoard();
				break;
			// In the new zoom mode, MODE walks text keyboards and then navigation keyboards;
			// otherwise it cycles keyboards and speaks the new keyboard's description.
			case MODE:
				if(!this.parent.isBlindMode &&  this.getZoomKeyboardMode() == 2 )
				{
					this.launchNextNewZoomKeyboard();
				}
				else
				{
					this.launchNextKeyBoard();
					this.launchAudioTask(51, this.getCurrentKeyBoardType().getAudioDescriptionStringId());
				}
				break;
			// When the keyboard needs translation, the rate and language keys sit one step lower:
			// FOUR slows, FIVE speeds up, and SIX to EIGHT pick languages 0 to 2. Otherwise FIVE
			// slows, SIX speeds up, and SEVEN to NINE pick languages 0 to 2. Rate keys act only in
			// blind mode or with speech blocked.
			case EXTENDED_FOUR:
				if (this.getCurrentKeyBoardType().needsToBeTranslated() && (this.isBlindMode() || this.parent.isT2sBlocked))
				{
					this.changeSpeechRate(-1);
				}
				break;
			case EXTENDED_FIVE:
				if (this.isBlindMode() || this.parent.isT2sBlocked)
				{
					if (this.getCurrentKeyBoardType().needsToBeTranslated())
					{
						// Vitesse plus rapide
						this.changeSpeechRate(1);
					}
					else
					{
						// Vitesse plus lente
						this.changeSpeechRate(-1);
					}
				}

				break;
			case EXTENDED_SIX:
				if (this.getCurrentKeyBoardType().needsToBeTranslated())
				{
					this.setTextToSpeechLanguageByPosition(0);
				}
				else if (this.isBlindMode() || this.parent.isT2sBlocked)
				{
					this.changeSpeechRate(1);
				}
				break;
			case EXTENDED_SEVEN:
				if (this.getCurrentKeyBoardType().needsToBeTranslated())
				{
					this.setTextToSpeechLanguageByPosition(1);
				}
				else
				{
					this.setTextToSpeechLanguageByPosition(0);
				}

				break;
			case EXTENDED_EIGHT:
				if (this.getCurrentKeyBoardType().needsToBeTranslated())
				{
					this.setTextToSpeechLanguageByPosition(2);
				}
				else
				{
					this.setTextToSpeechLanguageByPosition(1);
				}
				break;
			case EXTENDED_NINE:
				if (!this.getCurrentKeyBoardType().needsToBeTranslated())
				{
					this.setTextToSpeechLanguageByPosition(2);
				}
				break;

			case GLOBAL_MENU:

				FragmentScreen globalMenuScreen = this.getGlobalMenuScreen();
				if (null != globalMenuScreen)
					this.launchContextualMenuScreen(globalMenuScreen);
				break;
			// Passes mode -1 to turn temporary speech on and 1 to turn it off, through the
			// two-finger scroll handler. It is ignored when the activity is already in blind mode.
			case VOCALIZE:
				if (!this.parent.isBlindMode)
				{
					boolean enable = !this.isBlindMode();
					this.onScrollVertical2FingersThreshold(null, enable ? -1 : 1);
				}
				break;
		}
	}

	/**
	 * Nombre du fragment à finir quand on appuie sur NO.
	 * 
	 * @return
	 */
	public int getFinishCurrentFragmentCountOnPressNo()
	{
		return 1;
	}

	/**
	 * Only the first long-press repeat of MODE opens the keyboard picker and returns 1; all other
	 * calls return -1.
	 */
	public int handleLongKeyEvent(KeyboardEventEnum keyboardEventEnum, int keyBoardLongTouchCount)
	{
		int result = -1;
		switch (keyboardEventEnum)
		{
			case MODE:
				if (keyBoardLongTouchCount == 0)
				{
					this.vibrate();
					this.launchKeyboardPicker();
					result = 1;
				}
				break;
		}

		return result;
	}

	/**
	 * Outside zoom mode 2 the keyboard is hidden in landscape. In mode 2 a soft keyboard sits full
	 * width below the screen. The classic keyboard instead becomes a right-hand column under the
	 * top bar, and the screen sits to its left only when the keyboard is always shown. addRule
	 * with 0 removes a rule. Text size is then reset to the landscape value.
	 */
	@SuppressWarnings("deprecation")
	public void handleSwitchToLandscape(boolean fromResume)
	{
		Log.d(TAG, "handleSwitchToLandscape");
		// A visible soft keyboard hides the top bar in landscape.
		if(!this.parent.isBlindMode && this.preferredInputMethod != 0 && this.isSoftKeyboardEnabled() && this.getFragmentSoftKeyboard()!=null && this.getFragmentSoftKeyboard().isVisible())
		{
			this.hideFragmentScreenType(SkeletonActivity.FragmentScreenType.TOPBAR);
		}

		if(this.parent.zoomKeyboardMode != 2)
		{
			this.hideFragmentScreenType(SkeletonActivity.FragmentScreenType.KEYBOARD);
		}
		else
		{
			boolean isKeyboardShouldAlwaysBeEnabled = this.isKeyboardShouldAlwaysBeDisplayed();
			if(isKeyboardShouldAlwaysBeEnabled)
			{
				this.showFragmentScreenType(SkeletonActivity.FragmentScreenType.KEYBOARD);
			}
			
			if(this.isSoftKeyboardEnabled() && this.preferredInputMethod != 0)
			{
				RelativeLayoutGarlezaMain mainView = (RelativeLayoutGarlezaMain) this.parent.findViewById(R.id.viewContainer);
				if (mainView != null)
				{
					LinearLayout keyboardLayout = (LinearLayout) mainView.findViewById(R.id.viewContainerKeyboard);
	
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
					layoutParams.width = LayoutParams.MATCH_PARENT;
					layoutParams.height = LayoutParams.WRAP_CONTENT;
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					layoutParams.addRule(RelativeLayout.BELOW, 0);
					keyboardLayout.setLayoutParams(layoutParams);
	
					LinearLayout screenLayout = (LinearLayout) mainView.findViewById(R.id.viewContainerScreen);
					RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) screenLayout.getLayoutParams();
					layoutParams1.addRule(RelativeLayout.LEFT_OF, 0);
					layoutParams1.addRule(RelativeLayout.ABOVE, R.id.viewContainerKeyboard);
					layoutParams1.addRule(RelativeLayout.BELOW, R.id.viewContainerTopbar);
					screenLayout.setLayoutParams(layoutParams1);
				}
			}
			else
			{
				RelativeLayoutGarlezaMain mainView = (RelativeLayoutGarlezaMain) this.parent.findViewById(R.id.viewContainer);
				if (mainView != null)
				{
					LinearLayout keyboardLayout = (LinearLayout) mainView.findViewById(R.id.viewContainerKeyboard);
	
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
					layoutParams.width = LayoutParams.WRAP_CONTENT;
					layoutParams.height = LayoutParams.MATCH_PARENT;
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					layoutParams.addRule(RelativeLayout.BELOW, R.id.viewContainerTopbar);
					keyboardLayout.setLayoutParams(layoutParams);
	
					LinearLayout screenLayout = (LinearLayout) mainView.findViewById(R.id.viewContainerScreen);
					RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) screenLayout.getLayoutParams();
					layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					layoutParams1.addRule(RelativeLayout.BELOW, R.id.viewContainerTopbar);
					if(isKeyboardShouldAlwaysBeEnabled)
					{
						layoutParams1.addRule(RelativeLayout.LEFT_OF, R.id.viewContainerKeyboard);
					}
					else
					{
						layoutParams1.addRule(RelativeLayout.LEFT_OF, 0);
					}
					layoutParams1.addRule(RelativeLayout.ABOVE, 0);
					screenLayout.setLayoutParams(layoutParams1);
				}
			}
			
			FragmentKeyboard fragmentKeyboard = this.getFragmentKeyboard();
			if (fragmentKeyboard != null)
			{
				fragmentKeyboard.refreshUI();
			}
			
			FragmentSoftKeyboard fragmentSoftKeyboard = this.getFragmentSoftKeyboard();
			if (fragmentSoftKeyboard != null)
			{
				fragmentSoftKeyboard.refreshUi();
			}
		}
		TextSizeWrapper.changeZoomCoefficient(1f);
		TextSizeWrapper.changeOriginalTextSize(ParametersInstance.TEXTSIZE_LANDSCAPE(this.parent));
		this.setTitleSize();
	}

	/**
	 * The top bar shows for sighted users, and outside zoom mode 2 the keyboard is always shown.
	 * In mode 2 the keyboard goes full width under the screen. Text size is then reset to the
	 * portrait value.
	 */
	@SuppressWarnings("deprecation")
	public void handleSwitchToPortait()
	{
		if(!this.parent.isBlindMode)
		{
			this.showFragmentScreenType(SkeletonActivity.FragmentScreenType.TOPBAR);
		}

		if(this.parent.zoomKeyboardMode != 2)
		{
			this.showFragmentScreenType(SkeletonActivity.FragmentScreenType.KEYBOARD);
		}
		else
		{
			boolean isKeyboardShouldAlwaysBeEnabled = this.isKeyboardShouldAlwaysBeDisplayed();
			if(isKeyboardShouldAlwaysBeEnabled)
			{
				this.showFragmentScreenType(SkeletonActivity.FragmentScreenType.KEYBOARD);
			}
			
			RelativeLayoutGarlezaMain mainView = (RelativeLayoutGarlezaMain) this.parent.findViewById(R.id.viewContainer);
			if (mainView != null)
			{
				LinearLayout keyboardLayout = (LinearLayout) mainView.findViewById(R.id.viewContainerKeyboard);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
				layoutParams.width = LayoutParams.MATCH_PARENT;
				layoutParams.height = LayoutParams.WRAP_CONTENT;
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				layoutParams.addRule(RelativeLayout.BELOW, 0);
				keyboardLayout.setLayoutParams(layoutParams);

				LinearLayout screenLayout = (LinearLayout) mainView.findViewById(R.id.viewContainerScreen);
				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) screenLayout.getLayoutParams();
				layoutParams1.addRule(RelativeLayout.LEFT_OF, 0);
				layoutParams1.addRule(RelativeLayout.ABOVE, R.id.viewContainerKeyboard);
				layoutParams1.addRule(RelativeLayout.BELOW, R.id.viewContainerTopbar);
				screenLayout.setLayoutParams(layoutParams1);
			}
				
			FragmentKeyboard fragmentKeyboard = this.getFragmentKeyboard();
			if (fragmentKeyboard != null)
			{
				fragmentKeyboard.refreshUI();
			}
			
			FragmentSoftKeyboard fragmentSoftKeyboard = this.getFragmentSoftKeyboard();
			if (fragmentSoftKeyboard != null)
			{
				fragmentSoftKeyboard.refreshUi();
			}
		}

		TextSizeWrapper.changeZoomCoefficient(1f);
		TextSizeWrapper.changeOriginalTextSize(ParametersInstance.TEXTSIZE_PORTRAIT(this.parent));
		this.setTitleSize();
	}

	/**
	 * May differ from parent.isBlindMode while temporary vocalization is on.
	 */
	public boolean isBlindMode()
	{
		return this.isBlindMode;
	}

	public int getZoomKeyboardMode()
	{
		return this.parent.zoomKeyboardMode;
	}

	/**
	 * Indique si le nouveau Zoom Mode est activé.
	 * 
	 * @return
	 */
	public boolean isNewZoom()
	{
		return !this.parent.isBlindMode && this.getZoomKeyboardMode() == 2;
	}

	/**
	 * The keyboard is always displayed unless the screen hides it on scroll.
	 */
	protected boolean isKeyboardShouldAlwaysBeDisplayed()
	{
		return !this.isHideKeyboardOnScrollEnabled();
	}

	public boolean isHideKeyboardOnScrollEnabled()
	{
		return false;
	}

	public void onScrollToShowOrHideKeyboard(GarlezaGesturesDetector detector, boolean isScrollingUp)
	{

	}

	/**
	 * Blind mode uses size 10. Otherwise it takes 80% of the current text size, clamped to 10..40;
	 * for example 30 gives 24 and 60 gives 40.
	 */
	public void setTitleSize()
	{
		if (this.titleView != null)
		{
			if (this.isBlindMode())
			{
				this.titleView.setTextSize(10);
			}
			else
			{
				float size = 0.8f * TextSizeWrapper.getTextSize();
				this.titleView.setTextSize(Math.max(Math.min(size, 40), 10));
			}
		}
	}

	/**
	 * Only one-finger and three-finger clicks act here.
	 */
	@Override
	public void onClick(GarlezaGesturesDetector detector, int nbFinger)
	{

		switch (nbFinger)
		{
			case 1:
				this.actionClick1Finger();
				break;

			case 3:
				this.actionClick3Fingers();
				break;
		}
	}

	/**
	 * A tap while speech is playing pauses it.
	 */
	protected void actionClick1Finger()
	{
		if (this.parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking())
		{
			this.vibrate();
			this.parent.getGarlezaT2SWrapper().pause(false);
		}
	}

	protected void actionClick3Fingers()
	{
		this.actionClick3Fingers(false);
	}

	protected void actionClick3FingersForced()
	{
		this.actionClick3Fingers(true);
	}

	/**
	 * Sighted users, or forced calls, switch to the next style whose name starts with main_ and
	 * rebuild quietly; blind users switch language instead. A theme missing from the list counts
	 * as index 0, so the second theme is chosen. Example: with [a, b, c], b goes to c and c wraps
	 * to a. If the new name has no style, nothing is saved but the rebuild still runs.
	 */
	protected void actionClick3Fingers(boolean forced)
	{
		if (!this.isBlindMode() || forced)
		{

			this.vibrate();

			List<String> themeList = UtilityBox.getresourceList(R.style.class, "main_");
			int index = 0;
			String currentTheme = ParametersInstance.getStringParameter(this.parent, GarlezaParameters.THEME, "main.WhiteBlack");

			for (int i = 0; i < themeList.size(); i++)
			{
				if (themeList.get(i).equals(currentTheme))
				{
					index = i;
					break;
				}
			}

			index = (index + 1) % themeList.size();

			String theme = themeList.get(index);
			int idTheme = UtilityBox.getResourceId(this.parent, theme, "style");
			if (idTheme > 0)
			{
				ParametersInstance.setStringParameter(this.parent, GarlezaParameters.THEME, theme);
				AnalyticsWrapper.updateCrashlyticsCustomKey(this.parent, CrashlyticsGarlezaParamsKey.CurrentTheme, theme);
			}

			// The keyboard is saved before the rebuild so onResume can restore it.
			switch (this.getZoomKeyboardMode())
			{
				case 1:
					this.simpleKeyboardBeforeTapTap = this.getCurrentSimpleKeyboardType();
					break;
				case 2:
					this.navigationKeyboardBeforeTapTap = this.getCurrentNavigationKeyboardType();
					break;
			}
			this.refreshUi(false);
		}
		else if (this.isBlindMode())
		{
			this.setNextTextToSpeechLanguage();
		}
	}

	public void onBeginZoom()
	{}

	/**
	 * Saves the pinch-zoomed text size for the current orientation only.
	 */
	public void onEndZoom()
	{
		if (!this.isBlindMode())
		{
			TextSizeWrapper.saveAndResetTextSize();
			boolean isLandscape = UtilityBox.isLandscape(this.parent);
			if (isLandscape)
			{
				ParametersInstance.TEXTSIZE_LANDSCAPE(this.parent, TextSizeWrapper.getTextSize());
			}
			else
			{
				ParametersInstance.TEXTSIZE_PORTRAIT(this.parent, TextSizeWrapper.getTextSize());
			}
		}
	}

	/**
	 * Three-finger vertical scrolls change the speech rate, only in blind mode or with speech
	 * blocked.
	 */
	@Override
	public void onScrollVertical3FingersThreshold(GarlezaGesturesDetector detector, int mode)
	{
		Debug.println("this.isBlindMode()=", this.isBlindMode(), " | this.parent.isT2sBlocked=", this.parent.isT2sBlocked);
		if (this.isBlindMode() || this.parent.isT2sBlocked)
		{
			this.vibrate();
			this.changeSpeechRate(mode);
		}
	}

	/**
	 * Change speech rate when user perform a 3 finger scroll vertical
	 * 
	 * @param mode
	 */
	protected void changeSpeechRate(int mode)
	{
		Debug.println("mode=", mode);
		float currentRate = ParametersInstance.getFloatParameter(this.parent, GarlezaParameters.MENU_RATE, 1.0f);
		Debug.println("currentRate=", currentRate);
		// Steps by 0.2, clamped to 0.4..3.0: 1.0 goes to 1.2, 2.9 to 3.0 and 0.5 to 0.4. Any mode
		// above 0 speeds up; 0 or below slows down.
		if (mode > 0)
		{
			currentRate = Math.min(currentRate + 0.2f, MAX_BOUND_RATE);
		}
		else
		{
			currentRate = Math.max(currentRate - 0.2f, MIN_BOUND_RATE);
		}

		Debug.println("currentRate=", currentRate);
		// The rate is applied to the engine as a string and stored back into the menu rate
		// parameter.
		this.parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setSpeechRate("" + currentRate);
		ParametersInstance.setFloatParameter(this.parent, GarlezaParameters.MENU_RATE, currentRate);
	}

	/**
	 * Scan code 36 is checked before key codes and maps to MENU. Arrow, escape, enter and delete
	 * keys return true at once. F1 and all other keys fall through to the volume and menu checks,
	 * which set handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;

		if (event.getScanCode() == 36)
		{
			this.handleKeyEvent(KeyboardEventEnum.MENU);
			handled = true;
		}
		else
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_UP:
					this.handleKeyEvent(KeyboardEventEnum.UP);
					return true;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					this.handleKeyEvent(KeyboardEventEnum.DOWN);
					return true;
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_ESCAPE:
					this.handleKeyEvent(KeyboardEventEnum.NO);
					return true;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_ENTER:
					this.handleKeyEvent(KeyboardEventEnum.YES);
					return true;
				case KeyEvent.KEYCODE_DEL:
					// DEL goes to the fragment type mapped in getDestinationTypesList. Without a
					// mapping it goes to the screen, unless the screen is a scroll edit text.
					FragmentScreen screen = (FragmentScreen) this.getFragmentManager().findFragmentByTag(SkeletonActivity.FragmentScreenType.SCREEN.value);

					FragmentScreenType type = this.getDestinationTypesList().get(KeyboardEventEnum.DEL);
					if (type != null)
					{
						this.parent.handleKeyEvent(this.getDestinationTypesList().get(KeyboardEventEnum.DEL), KeyboardEventEnum.DEL);
					}
					else if (!(screen instanceof FragmentScreenScrollEditText))
					{
						this.parent.handleKeyEvent(FragmentScreenType.SCREEN, KeyboardEventEnum.DEL);
					}
					return true;

				case KeyEvent.KEYCODE_F1:
					if (this.getGarlezaGlobalSystemSettings() != null)
					{
						this.getGarlezaGlobalSystemSettings().Power_Settings.goToSleep();
					}
					break;
			}

			switch (keyCode)
			{
				case KeyEvent.KEYCODE_VOLUME_UP:
					// Volume keys navigate only when no music is playing, the user is sighted,
					// speech is not blocked and the parameter equals 1; otherwise they change the
					// volume.
					if (!this.parent.audioManager.isMusicActive() && !this.isBlindMode() && !this.parent.isT2sBlocked && ParametersInstance.VOLUME_BUTTONS_ACTION(this.parent) == 1)
					{
						this.handleKeyEvent(KeyboardEventEnum.UP);
					}
					else
					{
						this.vibrate();
						this.changeVolume(1);
					}
					handled = true;
					break;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if (!this.parent.audioManager.isMusicActive() && !this.isBlindMode() && !this.parent.isT2sBlocked && ParametersInstance.VOLUME_BUTTONS_ACTION(this.parent) == 1)
					{
						this.handleKeyEvent(KeyboardEventEnum.DOWN);
					}
					else
					{
						this.vibrate();
						this.changeVolume(-1);
					}
					handled = true;
					break;
				case KeyEvent.KEYCODE_MENU:
					// Repeats from a held MENU key are ignored.
					if (event.getRepeatCount() == 0)
					{
						this.handleKeyEvent(KeyboardEventEnum.MENU);
						handled = true;
					}

					break;
			}
		}

		return handled;
	}

	/**
	 * Adjust the volume of a stream
	 * 
	 * @param streamType
	 *            the type of the stream
	 * @param action
	 *            the direction for adjustement
	 */
	protected void changeVolume(int streamType, int action)
	{
		TelephonyManager manager = (TelephonyManager) this.parent.getSystemService(Context.TELEPHONY_SERVICE);

		// Every change vibrates. The system volume panel is shown for sighted users, and always
		// above KitKat.
		int setVolumeFlags = AudioManager.FLAG_VIBRATE;
		if (!this.parent.isBlindMode || Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
		{
			setVolumeFlags |= AudioManager.FLAG_SHOW_UI;
		}

		// During a call, the call volume changes instead of streamType. The new volume is clamped
		// to 0..max, so 15 of 15 plus 1 stays 15.
		if (manager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)
		{
			int volume = this.parent.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			volume = Math.max(0, Math.min(volume + action, this.parent.audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)));
			this.parent.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, setVolumeFlags); // In call volume
		}
		else
		{
			int volume = this.parent.audioManager.getStreamVolume(streamType);
			volume = Math.max(0, Math.min(volume + action, this.parent.audioManager.getStreamMaxVolume(streamType)));
			this.parent.audioManager.setStreamVolume(streamType, volume, setVolumeFlags);
		}
	}

	/**
	 * Adjust the volume for Music Streams
	 * 
	 */
	protected void changeVolume(int action)
	{
		this.changeVolume(AudioManager.STREAM_MUSIC, action);
	}

	@Override
	public void onScrollHorizontal1FingerThreshold(GarlezaGesturesDetector detector, int mode)
	{

	}

	@Override
	public void onScrollVertical1FingerThreshold(GarlezaGesturesDetector detector, int mode)
	{

	}

	/**
	 * A sighted user's two-finger scroll starts temporary speech, unless speech is already
	 * playing.
	 */
	public void actionScrollVertical2FingersThreshold_VI(boolean isSpeaking)
	{
		if (!isSpeaking)
		{
			this.launchActionforTemporaryBlind();
			this.vibrate();
		}
	}

	public void actionScrollVertical2FingersThreshold_Blind(boolean isSpeaking)
	{

	}

	/**
	 * A mode below 0 starts speech: blind screens call the blind hook, blocked speech starts
	 * temporary mode directly, and other screens go through the VI hook. A mode of 0 or above ends
	 * temporary mode only when the activity itself is not in blind mode, pausing and stopping
	 * speech.
	 */
	@Override
	public void onScrollVertical2FingersThreshold(GarlezaGesturesDetector detector, int mode)
	{
		Log.e(TAG, "onScrollVertical2FingersThreshold, mode = " + mode);
		if (mode < 0)
		{
			if (this.isBlindMode())
			{
				this.actionScrollVertical2FingersThreshold_Blind(this.parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking());
			}
			else if (this.parent.isT2sBlocked)
			{
				this.vibrate();
				this.launchActionforTemporaryBlind();
				this.actionScrollVertical2FingersThreshold_Blind(this.parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking());
			}
			else
			{
				this.actionScrollVertical2FingersThreshold_VI(this.parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking());
			}
		}
		else
		{
			if (this.isBlindMode() && !this.parent.isBlindMode)
			{
				this.actionClick1Finger();
				this.setTemporaryBlindMode(false);
				if (!this.parent.isT2sBlocked)
				{
					// Arrête le T2S
					this.parent.getGarlezaT2SWrapper().getGarlezaText2Speech().stop();
				}
				this.vibrate();
			}
		}
	}

	/**
	 * Flips the local blind flag and relabels the vocalize key. The speech parameter and the
	 * crash-report key are updated only when speech is not blocked.
	 */
	protected void setTemporaryBlindMode(boolean enabled)
	{
		if (enabled)
		{
			this.isBlindMode = true;
			if (!this.parent.isT2sBlocked)
			{
				AnalyticsWrapper.updateCrashlyticsCustomKey(this.parent, CrashlyticsGarlezaParamsKey.IsTtsEnabled, "true");
				ParametersInstance.setBooleanParameter(this.parent, GarlezaParameters.T2S_ACTIVATED, true);
			}
		}
		else
		{
			this.isBlindMode = false;
			if (!this.parent.isT2sBlocked)
			{
				AnalyticsWrapper.updateCrashlyticsCustomKey(this.parent, CrashlyticsGarlezaParamsKey.IsTtsEnabled, "false");
				ParametersInstance.setBooleanParameter(this.parent, GarlezaParameters.T2S_ACTIVATED, false);
			}
		}

		// Modifie le label du bouton Vocaliser
		this.setNavKeyboardCustomLabelForKey(KeyboardEventEnum.VOCALIZE, this.getString(enabled ? R.string.keyboard_vocalizeoff : R.string.keyboard_vocalize));
	}

	public void launchActionforTemporaryBlind()
	{
		this.setTemporaryBlindMode(true);
	}

	/**
	 * Classic zoom keyboard.
	 * 
	 * @return The default {@link SimpleKeyboardType} to use
	 */
	public SimpleKeyboardType getDefaultSimpleKeyboardType()
	{
		return SimpleKeyboardType.NAVIGATION;
	}

	/**
	 * Classic zoom keyboard
	 * 
	 * @return The current {@link SimpleKeyboardType}
	 */
	public final SimpleKeyboardType getCurrentSimpleKeyboardType()
	{
		FragmentKeyboard fragmentKeyboard = this.getFragmentKeyboard();
		SimpleKeyboardType currentSimpleKeyboardType = null;
		if (fragmentKeyboard != null)
		{
			currentSimpleKeyboardType = fragmentKeyboard.getSimpleKeyboardType();
		}
		return currentSimpleKeyboardType;
	}

	protected void changeSimpleKeyboardType(SimpleKeyboardType newKeyboard)
	{
		if (this.getZoomKeyboardMode() == 1)
		{
			FragmentKeyboard fragmentKeyboard = this.getFragmentKeyboard();
			if (fragmentKeyboard != null)
			{
				fragmentKeyboard.setSimpleKeyboardType(newKeyboard);
			}
		}
	}

	/**
	 * Restores the simple keyboard saved before a theme rebuild when it differs from the current
	 * one. With none saved, the default is applied. The saved value is cleared afterwards.
	 */
	protected void switchToSimpleKeyboard()
	{
		SimpleKeyboardType currentType = this.getCurrentSimpleKeyboardType();
		if (this.simpleKeyboardBeforeTapTap != null && (currentType == null || !currentType.equals(this.simpleKeyboardBeforeTapTap)))
		{
			this.changeSimpleKeyboardType(this.simpleKeyboardBeforeTapTap);
		}
		else if (this.simpleKeyboardBeforeTapTap == null)
		{
			SimpleKeyboardType prefType = this.getDefaultSimpleKeyboardType();
			if (prefType != null)
			{
				this.changeSimpleKeyboardType(prefType);
			}
		}

		this.simpleKeyboardBeforeTapTap = null;
	}

	/**
	 * New zoom keyboard
	 * 
	 * @return All {@link NavigationKeyboard} types to use. They will be set from the first to the last on each keyboard change event.
	 */
	public List<NavigationKeyboard> getNavigationKeyboardTypes()
	{
		return NavigationKeyboard.Lists.DEFAULT;
	}

	/**
	 * New zoom keyboard
	 * 
	 * @return The current {@link NavigationKeyboard}
	 */
	public final NavigationKeyboard getCurrentNavigationKeyboardType()
	{
		FragmentKeyboard fragmentKeyboard = this.getFragmentKeyboard();
		NavigationKeyboard currentNavigationKeyboardType = null;
		if (fragmentKeyboard != null)
		{
			currentNavigationKeyboardType = fragmentKeyboard.getCurrentNavigationKeyboard();
		}
		return currentNavigationKeyboardType;
	}

	/**
	 * Change label of a NavKeyboard key.
	 * 
	 * @param keyEvent
	 * @param customLabel
	 */
	public void setNavKeyboardCustomLabelForKey(KeyboardEventEnum keyEvent, String customLabel)
	{
		FragmentKeyboard fragmentKeyboard = this.getFragmentKeyboard();
		if (fragmentKeyboard != null && !this.parent.isBlindMode)
		{
			fragmentKeyboard.setNavKeyboardCustomLabelForKey(keyEvent, customLabel);
		}
	}

	/**
	 * When the navigation keyboard shows a text keyboard, the text keyboards are walked first and
	 * the last one moves on to the next navigation keyboard. Example: with 2 text keyboards, index
	 * 1 moves on.
	 */
	public void launchNextNewZoomKeyboard()
	{
		NavigationKeyboard currentNavigationKeyboard = this.getCurrentNavigationKeyboardType();

		if (currentNavigationKeyboard.isDynamicKeyboardVisible())
		{
			int nbDynamicKeyboards = this.getKeyBoardTypeList().size();

			if (keyBoardIndex == nbDynamicKeyboards - 1)
			{
				this.launchNextNavigationKeyboard();
			}
			else
			{
				this.launchNextKeyBoard();
			}
		}
		else
		{
			this.launchNextNavigationKeyboard();
		}
	}

	/**
	 * Also advances the text keyboard index, wrapping it to 0. With a single navigation keyboard
	 * the index stays the same and nothing else changes.
	 */
	protected void launchNextNavigationKeyboard()
	{
		int nextNavKeyboardIndex = (this.navigationKeyboardIndex + 1) % this.getNavigationKeyboardTypes().size();
		this.launchNextKeyBoard();

		if (nextNavKeyboardIndex != this.navigationKeyboardIndex)
		{
			this.navigationKeyboardIndex = nextNavKeyboardIndex;

			NavigationKeyboard newNavKeyboard = this.getNavigationKeyboardTypes().get(this.navigationKeyboardIndex);
			this.changeNavigationKeyboardType(newNavKeyboard);
		}
	}

	/**
	 * Only sighted users in zoom mode 2 get the requested keyboard. A navigation keyboard without
	 * a text keyboard sets keyBoardIndex to -1, which getCurrentKeyBoardType later resets to 0.
	 * Other modes force the default navigation keyboard.
	 */
	protected void changeNavigationKeyboardType(NavigationKeyboard newKeyboard)
	{
		if (!this.parent.isBlindMode && this.getZoomKeyboardMode() == 2)
		{
			FragmentKeyboard fragmentKeyboard = this.getFragmentKeyboard();
			if (newKeyboard != null && !newKeyboard.isDynamicKeyboardVisible())
			{
				// On n'utilise pas de clavier de texte
				this.setKeyBoardIndex(-1);
			}
			if (fragmentKeyboard != null && !newKeyboard.equals(fragmentKeyboard.getCurrentNavigationKeyboard()))
			{
				fragmentKeyboard.setNavigationKeyboardType(newKeyboard);
				parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}
		}
		else
		{
			FragmentKeyboard fragmentKeyboard = this.getFragmentKeyboard();
			if (fragmentKeyboard != null)
			{
				// On conserve la navigation par défaut
				fragmentKeyboard.setNavigationKeyboardType(NavigationKeyboard.DEFAULT);
			}
		}

	}

	/**
	 * Same restore logic as switchToSimpleKeyboard, falling back to the entry at
	 * navigationKeyboardIndex.
	 */
	protected void switchToNavigationKeyboard()
	{
		NavigationKeyboard currentType = this.getCurrentNavigationKeyboardType();
		if (this.navigationKeyboardBeforeTapTap != null && (currentType == null || !currentType.equals(this.navigationKeyboardBeforeTapTap)))
		{
			this.changeNavigationKeyboardType(this.navigationKeyboardBeforeTapTap);
		}
		else if (this.navigationKeyboardBeforeTapTap == null)
		{
			NavigationKeyboard prefType = this.getNavigationKeyboardTypes().get(navigationKeyboardIndex);
			if (prefType != null)
			{
				this.changeNavigationKeyboardType(prefType);
			}
		}

		this.navigationKeyboardBeforeTapTap = null;
	}

	/**
	 * Returns false, so touches on the title still reach its click listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return false;
	}

	/**
	 * @param keyBoardIndex
	 *            the keyBoardIndex to set
	 */
	public void setKeyBoardIndex(int keyBoardIndex)
	{
		this.keyBoardIndex = keyBoardIndex;
	}

	public FragmentScreen getGlobalMenuScreen()
	{
		return null;
	}

	@Override
	public void onBrailleStateChanged(int state)
	{
	}

	/**
	 * A cursor of -1 (title) or -2 (popup) turns navigation into leaving the popup: commands 1 and
	 * 3 go back, 2 and 4 go forward, and others exit with 0. Commands 30 and 31 toggle the braille
	 * type in every state. With a normal cursor, events go to handleBrailleEvent.
	 */
	@Override
	public final void onBrailleInputEvent(BrailleInputEvent inputEvent)
	{
		switch (inputEvent.getCommand())
		{
			case 1:
			case 3:
				if (this.getBrailleCursor() != -1 && this.getBrailleCursor() != -2)
					this.handleBrailleEvent(inputEvent);
				else
					this.onExitBraillePopup(-1);
				break;

			case 2:
			case 4:
				if (this.getBrailleCursor() != -1 && this.getBrailleCursor() != -2)
					this.handleBrailleEvent(inputEvent);
				else

					this.onExitBraillePopup(1);
				break;

			case 30:
			case 31:
				if (BrailleWrapper.getInstance(this.parent) != null)
					BrailleWrapper.getInstance(this.parent).setBrailleType(!BrailleWrapper.getInstance(this.parent).getBrailleType());
				break;

			default:
				if (this.getBrailleCursor() != -1 && this.getBrailleCursor() != -2)
					this.handleBrailleEvent(inputEvent);
				else
					this.onExitBraillePopup(0);
				break;

		}
	}

	/**
	 * Key-like commands are posted through runOnUiThread so handleKeyEvent runs on the UI thread.
	 * Command 60 with argument 0 acts as a one-finger tap.
	 */
	public void handleBrailleEvent(BrailleInputEvent inputEvent)
	{
		switch (inputEvent.getCommand())
		{
			case 1:
			case 3:
				this.setPreviousBrailleCursor();
				break;
			case 2:
			case 4:
				this.setNextBrailleCursor();
				break;
			case 93:
				this.parent.runOnUiThread(new KeyboardEventRunnable(KeyboardEventEnum.MENU));
				break;
			case 60:
				if (inputEvent.getArgument() == 0)
					actionClick1Finger();
				break;
			case 71:
				// Unless the screen turns it off, this command first shows the top bar information
				// on the display, and DEL is then sent.
				if (this.isBrailleTopBarInfosEnabled())
				{
					this.launchBrailleTopBarInfos();
				}
				// Backspace
				this.parent.runOnUiThread(new KeyboardEventRunnable(KeyboardEventEnum.DEL));
				break;
			case 20:
			case 70:
				this.parent.runOnUiThread(new KeyboardEventRunnable(KeyboardEventEnum.YES));
				break;

			case 90:
				// Escape
				this.parent.runOnUiThread(new KeyboardEventRunnable(KeyboardEventEnum.NO));
				break;
		}

	}

	/**
	 * A direction below 0 moves back, which does nothing from -1 or -2. Otherwise the cursor saved
	 * by launchBrailleCustomPopup is restored if it is valid, or the cursor moves forward, so -2
	 * goes to -1 (title) and -1 goes to 0.
	 */
	public void onExitBraillePopup(int direction)
	{
		if (direction < 0)
		{
			this.setPreviousBrailleCursor();
		}
		else
		{
			if (this.savedBrailleCursor != -1 && this.savedBrailleCursor != -2)
			{
				this.setBrailleCursor(this.savedBrailleCursor);
			}
			else
			{
				this.setNextBrailleCursor();
			}
		}
	}

	public boolean isBrailleTopBarInfosEnabled()
	{
		return true;
	}

	/**
	 * Saves the cursor, marks it -2 and shows the message. Clicking the message returns through
	 * onExitBraillePopup(0) to the saved cursor.
	 */
	public void launchBrailleCustomPopup(String message)
	{
		if (BrailleWrapper.getInstance(this.parent) != null)
		{
			this.savedBrailleCursor = this.getBrailleCursor();
			this.setBrailleCursorForced(-2);
			BrailleWrapper.getInstance(this.parent).setContentWithCallback(new BrailleContent(message)
			{
				@Override
				public void onIndexClicked(int actionType)
				{
					FragmentScreen.this.onExitBraillePopup(0);
				}
			});
		}
	}

	public void launchBrailleTopBarInfos()
	{
		FragmentTopbar topbar = this.parent.getFragmentTopbar();
		if (topbar != null)
		{
			this.launchBrailleCustomPopup(topbar.buildBrailleInfos());
		}
	}

	/**
	 * Uses audioTitle first, else the first element of the title array. Returns null when neither
	 * exists, which makes getMinBrailleCursor return 0.
	 */
	public BrailleContent getBrailleTitle()
	{
		String brailleTitleStr = null;
		if (audioTitle != null && audioTitle.length() > 0)
			brailleTitleStr = audioTitle;
		else if (title > 0)
		{
			String[] titleArray = parent.getResources().getStringArray(title);
			if (titleArray != null && titleArray.length > 0)
				brailleTitleStr = titleArray[0];
		}

		return brailleTitleStr != null ? new BrailleContent(brailleTitleStr)
		{

			@Override
			public void onIndexClicked(int actionType)
			{
				FragmentScreen.this.onExitBraillePopup(0);
			}
		} : null;
	}

	/**
	 * -1 means the title has focus and -2 a popup; the saved value is restored when the popup
	 * closes.
	 */
	private int brailleCursor = -1;
	private int savedBrailleCursor = -1;

	public int getBrailleCursor()
	{
		return this.brailleCursor;
	}

	/**
	 * With a title and a display, focus is forced to -1 and the title is shown. Otherwise the
	 * cursor is set to indexCursor, or to getMaxBrailleCursor for scroll edit text screens.
	 */
	public final void brailleAtResume()
	{
		// Focus title if exists
		BrailleContent brailleTitle = null;
		if ((brailleTitle = this.getBrailleTitle()) != null && BrailleWrapper.getInstance(this.parent) != null)
		{
			this.setBrailleCursorForced(-1);
			BrailleWrapper.getInstance(this.parent).setContentWithCallback(brailleTitle, -1);
		}
		else
		{
			int index = this.getIndexCursor();
			if (this instanceof FragmentScreenScrollEditText)
			{
				index = this.getMaxBrailleCursor();
			}
			this.setBrailleCursor(index);
		}
	}

	/**
	 * Does nothing while the title or a popup has focus.
	 */
	public final void setPreviousBrailleCursor()
	{
		if (this.getBrailleCursor() != -1 && this.getBrailleCursor() != -2)
			this.setBrailleCursor(this.getBrailleCursor() - 1);
	}

	public final void setNextBrailleCursor()
	{
		this.setBrailleCursor(this.getBrailleCursor() + 1);
	}

	/**
	 * Skips the range check and the UI callback.
	 */
	public final void setBrailleCursorForced(int index)
	{
		this.brailleCursor = index;
	}

	/**
	 * Accepts only indexes with min <= index < max; with the base maximum of 0 and a title, only
	 * -1 is valid. The reaction runs on the UI thread: -1 shows the title again, and any other
	 * index calls onBrailleCursorChanged.
	 */
	public final void setBrailleCursor(int index)
	{
		if (index >= this.getMinBrailleCursor() && index < this.getMaxBrailleCursor())
		{
			this.brailleCursor = index;
			this.parent.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					if (index == -1)
					{
						FragmentScreen.this.brailleAtResume();
					}
					else
					{
						FragmentScreen.this.onBrailleCursorChanged(index);
					}
				}
			});
		}
	}
	public abstract int getRealCount();

	public abstract void onBrailleCursorChanged(int index);

	public final int getMinBrailleCursor()
	{
		return this.getBrailleTitle() == null ? 0 : -1;
	}

	/**
	 * Exclusive upper bound of the braille cursor; subclasses raise it to cover their items.
	 */
	public int getMaxBrailleCursor()
	{
		return 0;
	}

	/**
	 * Wraps a key event so braille handling can post it to the UI thread; a null event is ignored.
	 */
	public class KeyboardEventRunnable implements Runnable
	{
		KeyboardEventEnum keyEvent = null;

		public KeyboardEventRunnable(KeyboardEventEnum keyEvent)
		{
			super();
			this.keyEvent = keyEvent;
		}

		@Override
		public void run()
		{
			if (this.keyEvent != null)
				FragmentScreen.this.handleKeyEvent(this.keyEvent);
		}
	}

	/**
	 * Joins the supported characters of each keyboard type in the list, using the default set for
	 * types without a translation; duplicates are kept.
	 */
	public String getSupportedKeyboardChars()
	{
		String supportedKeyboardChars = "";

		for (KeyboardType keyboardType : this.getKeyBoardTypeList())
		{
			KeyBoardAbstract keyboard = keyboardType.getKeyboardTranslation(ParametersInstance.KEYBOARD_LANGUAGE(parent));

			if (keyboard != null)
			{
				supportedKeyboardChars += keyboard.getSupportedChars();
			}
			else
			{
				supportedKeyboardChars += FragmentKeyboard.DEFAULT_SUPPORTED_CHARS;
			}
		}

		return supportedKeyboardChars;
	}
	
	
	/**
	 * Copy of the preferred input method parameter, refreshed in onResume.
	 */
	public int preferredInputMethod = 0;
	/**
	 * Client interface handed to the soft keyboard in initFragmentSoftKeyboardOptions.
	 */
	protected ZoomKeyboardClientInterface keyboardClientInterface = null;
	
	/**
	 * Creates the classic keyboard only if the activity has none.
	 */
	protected final void setupFragmentKeyboard()
	{
		if (this.getFragmentKeyboard() == null)
		{
			this.realSetupFragmentKeyboard();
		}
	}
	/**
	 * The new keyboard starts with the first keyboard type and the first navigation keyboard,
	 * sized to the display. It replaces whatever the keyboard container holds, under the KEYBOARD
	 * tag. In landscape the top bar is shown.
	 */
	protected final void realSetupFragmentKeyboard()
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.parent.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		FragmentKeyboard fragmentKeyboard = new FragmentKeyboard(this.getKeyBoardTypeList().get(0).getKeyboardData(), this.getNavigationKeyboardTypes().get(0), displaymetrics);
		FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.replace(R.id.viewContainerKeyboard, fragmentKeyboard, SkeletonActivity.FragmentScreenType.KEYBOARD.value);
		transaction.commit();

		if (UtilityBox.isLandscape(parent))
		{
			parent.show(SkeletonActivity.FragmentScreenType.TOPBAR);
		}
	}
	
	/**
	 * Runs only for sighted users in zoom mode 2 with layouts; an existing soft keyboard is
	 * reconfigured rather than replaced.
	 */
	protected final void setupFragmentSoftKeyboard()
	{
		if (!this.parent.isBlindMode && this.getZoomKeyboardMode() == 2 && this.isSoftKeyboardEnabled())
		{
			FragmentSoftKeyboard fragmentSoftKeyboard = this.getFragmentSoftKeyboard();
			if (fragmentSoftKeyboard == null)
			{
				this.realSetupFragmentSoftKeyboard();
			}
			else
			{
				this.initFragmentSoftKeyboardOptions(fragmentSoftKeyboard);
			}
		}
	}
	
	/**
	 * Custom layouts are used when non-empty, else the defaults. In landscape the top bar is
	 * hidden.
	 */
	private final void realSetupFragmentSoftKeyboard()
	{
		List<ZoomKeyboardLayout> softkeyboardLayoutList = this.getCustomSoftKeyboardLayoutList();
		if(softkeyboardLayoutList == null || softkeyboardLayoutList.isEmpty())
		{
			softkeyboardLayoutList = this.getDefaultSoftKeyboardLayoutList();
		}

		FragmentSoftKeyboard fragmentSoftKeyboard = new FragmentSoftKeyboard(new ZoomKeyboardListener(this), softkeyboardLayoutList);
		this.initFragmentSoftKeyboardOptions(fragmentSoftKeyboard);

		FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.replace(R.id.viewContainerKeyboard, fragmentSoftKeyboard, SkeletonActivity.FragmentScreenType.KEYBOARD.value);
		transaction.commit();

		if (UtilityBox.isLandscape(parent))
		{
			parent.hide(SkeletonActivity.FragmentScreenType.TOPBAR);
		}
	}
	
	/**
	 * Resets the listener, suggestion bar, layouts and client interface on each call, then tells
	 * the client that its data changed.
	 */
	private void initFragmentSoftKeyboardOptions(FragmentSoftKeyboard fragmentSoftKeyboard)
	{
		if(fragmentSoftKeyboard != null)
		{
			fragmentSoftKeyboard.setSoftKeyboardListener(new ZoomKeyboardListener(this));
			// Suggestions need both the screen's consent and the stored parameter.
			fragmentSoftKeyboard.setCandidatesViewShown(this.isSuggestionsEnabled() && ParametersInstance.ZOOMKEYBOARD_SUGGESTIONS_ENABLED(this.parent));

			List<ZoomKeyboardLayout> softkeyboardLayoutList = this.getCustomSoftKeyboardLayoutList();
			if (softkeyboardLayoutList == null || softkeyboardLayoutList.isEmpty())
			{
				softkeyboardLayoutList = this.getDefaultSoftKeyboardLayoutList();
			}
			fragmentSoftKeyboard.setAvailableKeyboards(softkeyboardLayoutList);

			this.keyboardClientInterface = this.getDefaultKeyboardClientInterface();
			fragmentSoftKeyboard.setClientInterface(this.keyboardClientInterface);

			if (this.keyboardClientInterface != null)
			{
				keyboardClientInterface.notifyDataInvalidated();
			}
		}
	}
	
	protected boolean isSuggestionsEnabled()
	{
		return true;
	}
	
	/**
	 * True only when the screen supplies its own non-empty layout list.
	 */
	public boolean isSoftKeyboardEnabled()
	{
		List<ZoomKeyboardLayout> softkeyboardLayoutList = this.getCustomSoftKeyboardLayoutList();
		return softkeyboardLayoutList != null && !softkeyboardLayoutList.isEmpty();
	}
	
	protected boolean hasAlphabeticKeyboard()
	{
		return !Collections.disjoint(this.getKeyBoardTypeList(), ALPHABETIC_KEYBOARD_TYPES);
	}

	protected boolean hasMultilineKeyboard()
	{
		return !Collections.disjoint(this.getKeyBoardTypeList(), MULTILINE_KEYBOARD_TYPES);
	}
	
	/**
	 * Method 0 gives null. Alphabetic screens get the Abcdef layouts for method 2, or the
	 * alphabetic layouts otherwise, in the keyboard language. Other screens get a single numeric
	 * layout.
	 */
	public final List<ZoomKeyboardLayout> getDefaultSoftKeyboardLayoutList()
	{
		if(this.preferredInputMethod == 0)
		{
			return null;
		}
		else if(this.hasAlphabeticKeyboard())
		{
			String keyboardLanguage = ParametersInstance.KEYBOARD_LANGUAGE(parent);
			Locale locale = LocaleUtils.createLocaleFromString(keyboardLanguage);
			
			boolean isMultilineEnabled = this.hasMultilineKeyboard();
			List<ZoomKeyboardLayout> zoomKeyboardLayouts;
			if(this.preferredInputMethod == 2)
			{
				zoomKeyboardLayouts = ZoomKeyboardManager.getDefaultAbcdefKeyboards(parent, locale);
			}
			else
			{
				zoomKeyboardLayouts = ZoomKeyboardManager.getDefaultAlphabeticKeyboards(parent, locale);
			}
			
			if(isMultilineEnabled)
			{
				// Changes only the first returned layout, so a newline replaces the dot there.
				zoomKeyboardLayouts.get(0).addKeySwapRule(KeySwapRule.DOT_TO_NEWLINE);
			}
			
			return zoomKeyboardLayouts;
		}
		else
		{
			return Arrays.asList(Predefined.Numeric.buildKeyboardLayout());
		}
	}
	
	public List<ZoomKeyboardLayout> getCustomSoftKeyboardLayoutList()
	{
		return null;
	}
	
	protected ZoomKeyboardClientInterface getDefaultKeyboardClientInterface()
	{
		return null;
	}
	
	public ZoomKeyboardClientInterface getKeyboardClientInterface()
	{
		return this.keyboardClientInterface;
	}

	
	@Override
	public void onText(CharSequence text)
	{
	}

	@Override
	public void onPressDel()
	{
		// En appuyant sur Del, on efface l'élément en cours
		this.handleKeyEvent(KeyboardEventEnum.DEL);
	}

	@Override
	public void onPressDone()
	{
		this.handleKeyEvent(KeyboardEventEnum.YES);
	}

	@Override
	public void onPressCancel()
	{
		this.handleKeyEvent(KeyboardEventEnum.NO);
	}

	@Override
	public void onPressCustomKey(ZoomKeyboardKey keyCode)
	{
	}

	/**
	 * A long press on the key whose primary code is -2 opens the keyboard picker once, on the
	 * first press.
	 */
	@Override
	public void onLongPressCustomKey(ZoomKeyboardKey key, boolean isFirstPress)
	{
		if (key.primaryCode == -2)
		{
			if (isFirstPress)
			{
				launchKeyboardPicker();
			}
		}
	}

	@Override
	public void onSuggestedText(String suggestedText)
	{
	}

	@Override
	public void onPressShift()
	{
	}

	@Override
	public void onPressAlt()
	{
	}

	@Override
	public void onPressMode()
	{
	}
	

	@Override
	public void onPopupModePreloaded(ZoomKeyboardPopupMode keyboardPopupMode)
	{
	}

	@Override
	public void onPopupModeChanged(ZoomKeyboardPopupMode keyboardPopupMode)
	{
	}

	@Override
	public void onKeyboardLayoutChanged(ZoomKeyboardLayout keyboardLayout)
	{
	}

	/**
	 * Text read out by the soft keyboard is spoken through audio mode 52.
	 */
	@Override
	public void onSpeechRequest(String textToRead)
	{
		this.launchAudioTask(52, textToRead, true, false);
	}
		
	/**
	 * Sighted users in zoom mode 2 get FragmentScreenKeyboardPicker; everyone else gets
	 * FragmentScreenKeyboardLanguage. Both open as contextual menus.
	 */
	protected void launchKeyboardPicker()
	{
			if(!this.parent.isBlindMode && this.getZoomKeyboardMode() == 2)
			{
				this.launchContextualMenuScreen(FragmentScreenKeyboardPicker.createInstance());
			}
			else
			{
				this.launchContextualMenuScreen(FragmentScreenKeyboardLanguage.createInstance());
			}
	}
	
	/**
	 * Hiding the keyboard shows the top bar for sighted users. Together with
	 * showFragmentScreenType, this keeps the two from showing at the same time in landscape
	 * soft-keyboard mode. There is no loop, because each override reacts only to KEYBOARD.
	 */
	@Override
	public void hideFragmentScreenType(FragmentScreenType fragmentScreenType)
	{
		super.hideFragmentScreenType(fragmentScreenType);
		
		if(fragmentScreenType == SkeletonActivity.FragmentScreenType.KEYBOARD && !this.parent.isBlindMode)
		{
			this.showFragmentScreenType(SkeletonActivity.FragmentScreenType.TOPBAR);
		}
	}
	
	/**
	 * Showing the keyboard in landscape with a soft keyboard hides the top bar.
	 */
	@Override
	public void showFragmentScreenType(FragmentScreenType fragmentScreenType)
	{
		super.showFragmentScreenType(fragmentScreenType);
		
		if(fragmentScreenType == SkeletonActivity.FragmentScreenType.KEYBOARD && !this.parent.isBlindMode && this.preferredInputMethod != 0 && this.isSoftKeyboardEnabled() && UtilityBox.isLandscape(parent))
		{
			this.hideFragmentScreenType(SkeletonActivity.FragmentScreenType.TOPBAR);
		}
	}

	public void postMessage(int what)
	{
		this.postMessage(what, 0, 0, null);
	}

	public void postMessage(int what, Object object)
	{
		this.postMessage(what, 0, 0, object);
	}

	/**
	 * Every message goes through the activity's postMessage.
	 */
	public void postMessage(int what, int parameter1, int parameter2, Object object)
	{
		this.parent.postMessage(what, parameter1, parameter2, object);
	}

	/**
	 * Message -1 is the one setTitle(String, boolean) posts with the new text.
	 */
	public void handleMessage(Message message)
	{
		switch (message.what)
		{
			case -1:
				// Update the dynamic title text
				this.titleView.setText((CharSequence) message.obj);
				this.titleView.invalidate();
				break;
			default:
				break;
		}
	}
}

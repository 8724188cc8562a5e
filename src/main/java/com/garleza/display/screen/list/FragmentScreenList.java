/*
 * Base for list screens: onCreateView builds a ListViewGarleza and routes its touch, gesture,
 * scroll and click callbacks back to this fragment, which keeps an index cursor in step with the
 * list selection, the braille display and speech. The cursor moves on keyboard events, finger
 * scrolls (onScroll) and braille cursor moves. Each path checks getRealCount before it calls
 * setIndexCursor, then re-reads the row through launchAudioTaskScroll and launchBrailleTaskScroll.
 * After each handled scroll, the top readable row is checked for truncated single-line text and
 * animated horizontally if it has any. The animated item is shared with the touch handler, so
 * manual horizontal drags act on it.
 */
package com.garleza.display.screen.list;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.SingleLineTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleza.SkeletonActivity;
import com.garleza.braille.BrailleWrapper;
import com.garleza.customComponents.HorizontalAutoScrollItem;
import com.garleza.customComponents.HorizontalScrollTouchHandler;
import com.garleza.customComponents.ListViewGarleza;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.topbar.fragments.FragmentTopbar;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.providers.ParametersInstance;
import com.garleza.utilities.GarlezaThemeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Gestion du ListView
 * 
 */
public abstract class FragmentScreenList extends FragmentScreen implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Reflective handles on AbsListView's private fling runnable field and its endFling method,
	 * looked up once for the class; mFlingEndMethod is null whenever the lookup fails, so it must
	 * be checked before it is invoked.
	 */
	static protected Field mFlingEndField=null;
	static protected Method mFlingEndMethod=null;

	static {
		// The lookup runs once at class load; any failure is logged and does not stop class
		// initialization.
		try {
			mFlingEndField = AbsListView.class.getDeclaredField ("mFlingRunnable");
			mFlingEndField.setAccessible (true);

			mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
			mFlingEndMethod.setAccessible(true);
		}
		catch (Exception e)  {
			Log.e ("FragmentScreenList", "", e);
			mFlingEndMethod=null;
		}
	}


	/**
	 * Le listView
	 */
	public ListViewGarleza listViewMenu;

	/**
	 * Adapter behind listViewMenu, set by subclasses; null is checked before the state-color
	 * refresh in onCreateView and in the three-finger actions.
	 */
	protected ListAbstractAdapter mAdapter;
	protected final int fakeRowsNumber = 30;

	/**
	 * Divider height in pixels, applied by mSetDivider when setDividerVisible returns true.
	 */
	protected int dividerHeight = 3;

	/**
	 * Gestion du scroll automatique en horizontal
	 */
	private android.os.Handler horizontalScrollAnimationHandler = null;

	/**
	 * Fonctionnalite d'animation de scrolling horizontal
	 */
	protected boolean isHorizontalAutoScrollEnabled = true;

	/**
	 * Indexes pour lesquels l'animation horizontale doit ne PAS etre lancee
	 */
	protected HashSet<Integer> horizontalAutoScrollDisabledIndexes = new HashSet<Integer>();


	/**
	 * Row currently animated horizontally; animateFirstReadableElement replaces it and
	 * onDestroyView releases it.
	 */
	protected HorizontalAutoScrollItem currentHorizontalAutoScrolledItem = null;
	protected boolean isHorizontalManualScrollEnabled = true;

	/**
	 * Installed only in sighted mode with manual horizontal scroll enabled and null otherwise,
	 * which setHorizontalScrollTouchHandler tolerates.
	 */
	private HorizontalScrollTouchHandler horizontalScrollTouchHandler = null;

	public FragmentScreenList() {
		super();
	}

	public FragmentScreenList(int titleID) {
		super(titleID);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Handler() binds to the looper of the thread running onCreate, which for a fragment is
		// the main thread; it is passed to every HorizontalAutoScrollItem to drive its animation.
		horizontalScrollAnimationHandler = new android.os.Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// The list is rebuilt on each view creation and reports touch and release events back to
		// this fragment.
		listViewMenu = new ListViewGarleza(getCurrentContext());
		listViewMenu.setCacheColorHint(Color.TRANSPARENT);
		listViewMenu.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listViewMenu.setVerticalScrollBarEnabled(false);
		listViewMenu.setTouchScreenListener(this);
		listViewMenu.setReleaseScreenListener(this);
		listViewMenu.setFocusable(false);

		LinearLayout.LayoutParams infos = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		infos.setMargins(10, 0, 10, 0);
		listViewMenu.setLayoutParams(infos);

		if(mAdapter != null) {
			mAdapter.updateStateColors();
		}
		setUpListener();

		if (setDividerVisible()) {
			// On mets en place le divider entre les elements de la liste
			mSetDivider();
		}

		// Une fois les donnees ajoutees, on pioche l'index demande
		((ViewGroup)v).addView(listViewMenu);
		// The cursor is clamped before the row is selected. It is reset to 0 when negative, or
		// when a sighted user in zoom keyboard mode 2 has scroll-to-top enabled; otherwise a
		// cursor past the end is pulled back to the last row, e.g. cursor 7 with 5 rows becomes 4.
		// With 0 rows, a positive cursor is left as is.
		if ((!parent.isBlindMode && getZoomKeyboardMode() == 2 && isScrollToTopOnCreateViewEnabled()) || getIndexCursor() < 0) {
			setIndexCursor(0);
		}
		else if (getIndexCursor() >= getRealCount() && getRealCount() > 0) {
			setIndexCursor(getRealCount() - 1);
		}

		listViewMenu.setSelectionFromTop(getIndexCursor(), 0);

		// Manual horizontal dragging is offered only to sighted users; blind mode keeps the
		// default list touch handling.
		if (!parent.isBlindMode && isHorizontalManualScrollEnabled()) {
			horizontalScrollTouchHandler = new HorizontalScrollTouchHandler(listViewMenu);
			listViewMenu.setCustomTouchEventHandler(horizontalScrollTouchHandler);
		}

		return v;
	}

	/**
	 * Si en creant la vue, la liste doit revenir automatiquement au top
	 * (sinon, on garde l'index actuellement present)
	 */
	public boolean isScrollToTopOnCreateViewEnabled() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * The divider is off by default; subclasses return true to have onCreateView call mSetDivider.
	 */
	public boolean setDividerVisible() {
		return false;
	}

	/**
	 * Mis en forme du Divider entre les elements du menu
	 */
	public void mSetDivider(){
		// The divider color follows the hint color of the current theme.
		int dividerColor = GarlezaThemeUtils.getHintColor(parent, currentTheme);
		Drawable divider = new ColorDrawable(dividerColor);

		listViewMenu.setDivider(divider);
		listViewMenu.setDividerHeight(dividerHeight);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Detaches the list callbacks and the custom touch handler, then releases the animation
		// item and touch handler and drops both references.
		listViewMenu.setOnScrollListener(null);
		listViewMenu.setOnItemClickListener(null);
		listViewMenu.setOnItemLongClickListener(null);

		listViewMenu.setCustomTouchEventHandler(null);

		if (currentHorizontalAutoScrolledItem != null) {
			currentHorizontalAutoScrolledItem.release();
			currentHorizontalAutoScrolledItem = null;
		}

		if (horizontalScrollTouchHandler != null) {
			horizontalScrollTouchHandler.release();
			horizontalScrollTouchHandler = null;
		}
	}


	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);
		// DOWN and UP move one row within 0 to getRealCount()-1, syncing braille and the list and
		// reading the new row. At an edge the cursor stays put and onListBottom or onListTop runs
		// instead. With an empty list and cursor 0, neither DOWN branch matches, so nothing
		// happens.
		switch (event) {
			case DOWN:
				if (getIndexCursor() < getRealCount() - 1) {
					setIndexCursor(getIndexCursor() + 1);
					setBrailleCursor(getIndexCursor());
					listViewMenu.setSelectionFromTop(getIndexCursor(), 0);
					launchAudioTaskScroll();
				}
				else if (getIndexCursor() == getRealCount() - 1) {
					onListBottom();
					setBrailleCursor(getIndexCursor());
				}
				break;
			case EXTENDED_DOWN:
				// On force le passage a la fin de la liste
				listViewMenu.setSelection(Math.max(0, getRealCount() - 1));
				break;

			case UP:
				if (getIndexCursor() >= 1) {
					setIndexCursor(getIndexCursor() - 1);
					setBrailleCursor(getIndexCursor());
					listViewMenu.setSelectionFromTop(getIndexCursor(), 0);
					launchAudioTaskScroll();
				}
				else if (getIndexCursor() == 0) {
					onListTop();
					setBrailleCursor(getIndexCursor());
				}
				break;
			case EXTENDED_UP:
				// On force le passage au debut de la liste
				listViewMenu.setSelection(0);
				break;
		}


	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any automatic list scrolling while the screen is paused.
		listViewMenu.endAutoScroll();
	}

	/**
	 * Subclasses speak the row at the index cursor; this class calls it after each cursor move it
	 * makes.
	 */
	abstract protected void launchAudioTaskScroll();

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public ListAbstractAdapter getAdapter() {
		return mAdapter;
	}


	public void setUpListener(){
		// This fragment is the single receiver of every list callback: item clicks, long clicks,
		// scrolling, double taps, pinch, vertical scroll, clicks, touch and the keyboard show/hide
		// scroll.
		listViewMenu.setOnScrollListener(this);
		listViewMenu.setOnItemClickListener(this);
		listViewMenu.setOnItemLongClickListener(this);

		listViewMenu.setTapTapListener(this);
		listViewMenu.setPinchListener(this);
		listViewMenu.setScrollVerticalListener(this);
		listViewMenu.setClickListener(this);
		listViewMenu.setOnTouchListener(this);
		listViewMenu.setScrollToShowOrHideKeyboardListener(this);

	}

	/**
	 * MAJ du texte sur la liste, zoom du texte
	 */
	@Override
	public void onPinchContinuous(GarlezaGesturesDetector gestures,float scaleFactor) {
		// Text zoom applies only to sighted users, when zoom is not locked and the top bar is not
		// LARGE; the scale goes to the adapter and the title size follows it.
		if (!isBlindMode() && !parent.isZoomLocked && parent.getTopbarType() != FragmentTopbar.TopbarType.LARGE) {
			getAdapter().setZoom(scaleFactor);
			setTitleSize();
		}
	}

	@Override
	public void onPinchThreshold(GarlezaGesturesDetector gestures, int pinchMode) {
	}


	public abstract String getDisplayTextAtPosition(int index);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// audioScrollFromScreen acts as a one-shot skip: when it is false, this scroll callback
		// only sets it back to true and nothing is read or animated.
		if (totalItemCount > 0) {
			if (!audioScrollFromScreen) {
				audioScrollFromScreen = true;
			} else {
				try{
					listViewMenu.dispatchSetSelected(false);

					int lastIndex = getIndexCursor();

					int numberOfItems = getRealCount();

					// Si l'objet commence apres la liste, on le ramene
					if (firstVisibleItem >= numberOfItems && numberOfItems > 0) {
						// Rows at or past getRealCount are not real entries. E.g. with 10 real
						// rows and first visible 12, the index becomes 9 and the list scrolls back
						// smoothly over one second.
						firstVisibleItem = numberOfItems - 1;
						listViewMenu.smoothScrollToPositionFromTop(firstVisibleItem, 0, 1000);

					}

					// Audio and braille are relaunched only when the first visible row actually
					// changed and is a real row.
					if(lastIndex != firstVisibleItem && firstVisibleItem < numberOfItems) {
						setIndexCursor(firstVisibleItem);
						launchAudioTaskScroll();
						setBrailleCursorByScroll(firstVisibleItem);
					}
				}catch(Throwable e){
					Log.e("FragmentScreenList", "", e);
				}
				// Runs after every handled scroll, even when the cursor did not change, so the
				// animation follows the row that is really on top.
				animateFirstReadableElement();
			}
		}
	}

	@Override
	public void launchActionforTemporaryBlind() {
		super.launchActionforTemporaryBlind();
		launchAudioTaskScroll();
		launchBrailleTaskScroll();
	}


	@Override
	protected void actionClick1Finger() {
		// A single tap pauses speech in progress; otherwise it re-reads the current row and sends
		// it to braille again.
		if (parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()) {
			parent.getGarlezaT2SWrapper().pause(false);
		} else {
			// Comportement normal de clic simple
			launchAudioTaskScroll();
			launchBrailleTaskScroll();
		}
	};

	@Override
	protected void actionClick3Fingers() {
		// Adapter colors are refreshed before the base three-finger action, and only in sighted
		// mode; the forced variant below refreshes them in any mode.
		if(!isBlindMode() && mAdapter != null) {
			mAdapter.updateStateColors();
		}		
		super.actionClick3Fingers();
	}

	@Override
	protected void actionClick3FingersForced() {
		if(mAdapter != null) {
			mAdapter.updateStateColors();
		}
		super.actionClick3FingersForced();
	}

	/**
	 * On autorise ou pas le fait de cacher le clavier en scrollant dans la liste
	 */
	@Override
	public boolean isHideKeyboardOnScrollEnabled() {
		return true;
	}

	/**
	 * Surcharge de la fonction en cas de scroll par le haut/par le bas, pour afficher/cacher le clavier
	 */
	@Override
	public void onScrollToShowOrHideKeyboard(GarlezaGesturesDetector gestures, boolean isScrollUp) {
		// Applies only to sighted users in zoom keyboard mode 2. Scrolling up shows the keyboard;
		// scrolling down hides it unless the cursor is on the last row, so the keyboard stays
		// visible at the end of the list.
		if (!parent.isBlindMode && isHideKeyboardOnScrollEnabled() && getZoomKeyboardMode() == 2) {
			if (isScrollUp) {
				showFragmentScreenType(SkeletonActivity.FragmentScreenType.KEYBOARD);
			}
			else {
				if (getIndexCursor() < getRealCount() - 1) {
					hideFragmentScreenType(SkeletonActivity.FragmentScreenType.KEYBOARD);
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v,MotionEvent event){
		// Touches on the title are also dispatched to the list; the event then continues through
		// the checks below.
		if (v.equals(titleView)) {
			listViewMenu.dispatchTouchEvent(event);
		}

		// In blind mode with the list scroll-block parameter set, a one-finger move is consumed
		// and never reaches the list; moves with more fingers and all other actions go to the base
		// handler.
		if (parent.isBlindMode && ParametersInstance.SCROLL_BLOCK_VOX_LIST(parent)) {

			switch (event.getAction()) {
				// Deplacement d'un seul doigt : on bloque le scroll
				case MotionEvent.ACTION_MOVE:
					if (event.getPointerCount() == 1) {
						return true;
					}
					break;
			}
		}

		return super.onTouch(v, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Digit keys 0 to 9 become keyboard events and are reported as handled; every other key
		// returns the base result.
		boolean returnValue = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_0:
				handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.ZERO);
				break;
			case KeyEvent.KEYCODE_1:
				handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.ONE);
				break;
			case KeyEvent.KEYCODE_2:
				handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.TWO);
				break;
			case KeyEvent.KEYCODE_3:
				handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.THREE);
				break;
			case KeyEvent.KEYCODE_4:
				handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.FOUR);
				break;
			case KeyEvent.KEYCODE_5:
				handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.FIVE);
				break;
			case KeyEvent.KEYCODE_6:
				handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.SIX);
				break;
			case KeyEvent.KEYCODE_7:
				handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.SEVEN);
				break;
			case KeyEvent.KEYCODE_8:
				handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.EIGHT);
				break;
			case KeyEvent.KEYCODE_9:
				handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NINE);
				break;
			default:
				returnValue = super.onKeyDown(keyCode, event);
				break;
		}

		return returnValue;
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parentView, View view, int index, long id) {
		boolean returnValue = false;
		// A long press applies only to sighted users on a real row; it returns false, leaving the
		// event unconsumed, when no contextual menu exists.
		if (!parent.isBlindMode && index >= 0 && index < getRealCount()) {
			// On recupere si on peut lancer un menu contextuel
			FragmentScreen contextualMenuScreen = getContextualMenuScreen(index);
			if (contextualMenuScreen != null) {
				vibrate();
				// On lance le menu contextuel et edit
				launchContextualMenuScreen(contextualMenuScreen);

				returnValue = true;
			}
		}
		return returnValue;
	}

	/**
	 * Le menu contextuel a lancer
	 */
	public FragmentScreen getContextualMenuScreen(int index) {
		// The default null disables the contextual menu on long press; subclasses return a screen
		// to enable it.
		return null;
	}

	abstract public void onListBottom();
	abstract public void onListTop();

	/**
	 * Extraction de toutes les textviews d'un layout qui sont tronquees (et donc respectent les conditions pour le scroll horizontal automatique
	 * 
	 * @param parentView
	 *            Layout ou chercher les Views
	 * @return Les views qui sont SingleLine, et dont la longueur est plus grande que la views
	 */
	public static ArrayList<TextView> extractAllSingleLinedTextView(View parentView) {
		// Recurses through the view tree. A TextView qualifies when it uses a single-line
		// transformation and its measured text is wider than its measured width, e.g. 320 px of
		// text in a 200 px view. Because the check uses the measured width, an unmeasured view
		// (width 0) qualifies for any non-empty text.
		ArrayList<TextView> textViews = new ArrayList<TextView>();

		if (parentView instanceof TextView) {
			TextView textView = (TextView) parentView;

			// On vérifie qu'il s'agit d'un textview monolignee
			if (textView.getTransformationMethod() instanceof SingleLineTransformationMethod) {
				// On regarde si on a besoin de scroll horizontalement
				CharSequence text = textView.getText();
				float textLength = textView.getPaint().measureText(text, 0, text.length());

				if (textLength > textView.getMeasuredWidth()) {
					textViews.add(textView);
				}
			}

		} else if (parentView instanceof ViewGroup) {
			ViewGroup layout = (ViewGroup) parentView;

			int childCount = layout.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				ArrayList<TextView> subTextViews = extractAllSingleLinedTextView(layout.getChildAt(i));

				if (subTextViews != null && subTextViews.size() > 0) {
					textViews.addAll(subTextViews);
				}
			}
		}

		return textViews;
	}

	/**
	 * Si la fonctionnalite de scroll horizontal est active pour une liste
	 */
	public boolean isHorizontalManualScrollEnabled() {
		return isHorizontalManualScrollEnabled;
	}

	public boolean isHorizontalAutoScrollEnabled() {
		return isHorizontalAutoScrollEnabled;
	}

	public HashSet<Integer> getHorizontalAutoScrollDisabledIndexes() {
		return horizontalAutoScrollDisabledIndexes;
	}

	/**
	 * Set les indexes auquel l'animation horizontale doit ne PAS etre lancee. Attention, l'ensemble est clear, et remplace par ces indexes.
	 */
	public void setHorizontalAutoScrollDisabledIndexes(Integer... horizontalAutoScrollDisabledIndexes) {
		// The set is replaced, not merged: calling with no arguments leaves it empty, which allows
		// the animation on every row.
		this.horizontalAutoScrollDisabledIndexes.clear();

		if (horizontalAutoScrollDisabledIndexes != null && horizontalAutoScrollDisabledIndexes.length > 0) {
			Collections.addAll(this.horizontalAutoScrollDisabledIndexes, horizontalAutoScrollDisabledIndexes);
		}
	}


	/**
	 *  Tentative de lancement de l'animation sur la premier element de la liste accessible par scroll vertical
	 */
	public void animateFirstReadableElement() {
		if(listViewMenu != null) {
			if (isHorizontalAutoScrollEnabled()) {
				// Picks the row that is actually readable on top. If row 0's bottom is below half
				// its own height and below half the list height, row 0 is mostly scrolled off, so
				// row 1 is used and the position shifts by one. E.g. row height 100, bottom 40,
				// list height 800: 40 < 50 and 40 < 400, so row 1 is chosen.
				int position = listViewMenu.getFirstVisiblePosition();
				View firstReallyVisibleElement = listViewMenu.getChildAt(0);

				if (firstReallyVisibleElement != null) {
					if ((firstReallyVisibleElement.getBottom() < firstReallyVisibleElement.getMeasuredHeight() * 0.5) && firstReallyVisibleElement.getBottom() < listViewMenu.getMeasuredHeight()*0.5) {
						firstReallyVisibleElement = listViewMenu.getChildAt(1);
						++position;
					}

					// The animation restarts only when the position or the row view differs, since
					// a recycled view can show another position; the old item is released and
					// unbound from the touch handler first.
					if (firstReallyVisibleElement != null && (currentHorizontalAutoScrolledItem == null || position != currentHorizontalAutoScrolledItem.getIndex() || firstReallyVisibleElement != currentHorizontalAutoScrolledItem.getParentView())) {
						if (currentHorizontalAutoScrolledItem != null) {
							currentHorizontalAutoScrolledItem.release();
							currentHorizontalAutoScrolledItem = null;
							setHorizontalScrollTouchHandler(currentHorizontalAutoScrolledItem);
						}

						// When the chosen position is in the disabled set, the old animation is
						// still stopped but no new one starts.
						if (getHorizontalAutoScrollDisabledIndexes() == null || getHorizontalAutoScrollDisabledIndexes().isEmpty() || !getHorizontalAutoScrollDisabledIndexes().contains(position)) {
							List<TextView> views = FragmentScreenList.extractAllSingleLinedTextView(firstReallyVisibleElement);
							if (views != null && !views.isEmpty()) {
								// Only rows with truncated single-line text get an item; it shares
								// the main-thread handler and is bound to the touch handler before
								// it starts animating.
								currentHorizontalAutoScrolledItem = new HorizontalAutoScrollItem(horizontalScrollAnimationHandler, position, firstReallyVisibleElement, views);
								setHorizontalScrollTouchHandler(currentHorizontalAutoScrolledItem);

								currentHorizontalAutoScrolledItem.animate();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Set le touchhandler de l'item en cours d'animation horizontal. Celui-ci peut etre NULL si on n'a plus d'animation
	 */
	private void setHorizontalScrollTouchHandler(HorizontalAutoScrollItem horizontalAutoScrollItem) {
		if (horizontalScrollTouchHandler != null) {
			horizontalScrollTouchHandler.setHorizontalAutoScrolledItem(horizontalAutoScrollItem);
		}
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		// The menu variant of the navigation keyboard is used only when a global menu screen
		// exists.
		return getGlobalMenuScreen() == null ? FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_LIST : FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_LIST_WITHMENU;
	}

	public void launchBrailleTaskScroll() {
		// Braille gets the current row's text only when the cursor is on a real row, the text is
		// non-empty and a braille instance exists. A click on any braille cell becomes a YES
		// keyboard event run on the UI thread.
		if (getIndexCursor() >= 0 && getIndexCursor() < getRealCount()) {
			String displayText = getDisplayTextAtPosition(getIndexCursor());
			if (displayText != null && displayText.length() > 0 && BrailleWrapper.getInstance(parent) != null) {
				BrailleWrapper.getInstance(parent).setContentWithCallback(new BrailleWrapper.BrailleContent(displayText) {
					@Override
					public void onIndexClicked(int index) {
						FragmentScreenList.this.parent.runOnUiThread(new KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.YES));
					}
				});
			}
		}
	}

	@Override
	public int getMaxBrailleCursor() {
		// The braille cursor ranges over the real rows only, up to getRealCount.
		return getRealCount();
	}

	@Override
	public void onBrailleCursorChanged(int index) {
		// A braille cursor move drives the list selection, the index cursor, the braille text and
		// speech, in that order; out-of-range indexes are ignored.
		if (listViewMenu != null && index >= 0 && index < getRealCount()) {
			listViewMenu.setSelectionFromTop(index, 0);
			setIndexCursor(index);
			launchBrailleTaskScroll();
			launchAudioTaskScroll();
		}
	}

	/**
	 * Used for finger scrolls: the braille cursor is set through the forced setter, then the new
	 * row's text is sent.
	 */
	public void setBrailleCursorByScroll(int index) {
		if (listViewMenu != null && index >= 0 && index < getRealCount()) {
			setBrailleCursorForced(index);
			launchBrailleTaskScroll();
		}
	}

	@Override
	public void onExitBraillePopup(int resultCode) {
		// The braille cursor is re-synced on popup exit, except when the cursor is 0 and the
		// result code is -1.
		if (!(getIndexCursor() == 0 && resultCode == -1)) {
			setBrailleCursor(getIndexCursor());
		}
	}

	private boolean forcedIndex;
	public void setIndexCursorForced(int forcedIndex) {
		// Raises forcedIndex before delegating to setIndexCursor.
		this.forcedIndex = true;
		setIndexCursor(forcedIndex);
	}
}

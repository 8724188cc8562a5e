/*
 * Shows a menu as a list, built from a typed resource array whose entries are string-array ids,
 * one per row. A tap, the YES key, a number key or a braille digit picks a row and passes the last
 * string of that row's array to callMethod. The adapter holds three parallel arrays: listElements
 * (resource ids), extraElements (display suffix) and extraElementsAudio (spoken suffix). Every add
 * or remove in this class keeps those three arrays the same length. An optional extra row may be
 * added at index 0 or at the end; choosing it runs its own Runnable instead of callMethod. These
 * row changes are posted to the UI thread, then the adapter is refreshed and the current row is
 * spoken again.
 */
package com.garleza.display.screen.list;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.MyLog;
import com.garleza.R;
import com.garleza.braille.BrailleInputEvent;
import com.garleza.braille.BrailleWrapper;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.adapters.ListMenuAdapter;
import com.garleza.utilities.UtilityBox;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FragmentScreenListMenu extends FragmentScreenList {
	private static final String TAG = FragmentScreenListMenu.class.getSimpleName();

	/**
	 * Resource id of the typed array read in onAttach; each entry is the id of one row's string
	 * array.
	 */
	protected int menuId;
	protected int layoutListItem;
	/**
	 * When true, callMethodFromPosition also passes the row index to callMethod.
	 */
	protected boolean indicatePosition = false;

	public FragmentScreenListMenu() {
	}

	public FragmentScreenListMenu(int menu, int layoutListItem, int titleId) {
		super(titleId);
		this.layoutListItem = layoutListItem;
		menuId = menu;
	}

	public FragmentScreenListMenu(int menu, int layoutListItem, int titleId, boolean indicatePosition) {
		super(titleId);
		this.indicatePosition = indicatePosition;
		this.layoutListItem = layoutListItem;
		menuId = menu;
	}


	/**
	 * True while an added row sits at index 0. Number keys then map straight to indices, and the
	 * spoken position counts that row as 0.
	 */
	private boolean hasElementZero = false;
	private Runnable elementZeroRunnable = null;

	/**
	 * True while an added row sits at the end; callMethodFromPosition then sends the final index
	 * to lastElementRunnable.
	 */
	private boolean hasLastElement = false;
	private Runnable lastElementRunnable = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The adapter is created here, before onCreateView, which sets it on the list view.
		// filterAdapterList runs right after, so a subclass can prune the arrays before the first
		// display.
		mAdapter = new ListMenuAdapter(getCurrentContext(), layoutListItem,
				UtilityBox.getTypedResourceArrayFromId(parent, menuId));
		filterAdapterList();
	}

	public void filterAdapterList() {
		//To override, if you want to filter you list.
	}

	public boolean isAutoFillList() {
		//To override, if you want to change the autoFill of the list
		return true;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		Log.e(TAG, "handleKeyEvent [0-9]: " + event);

		super.handleKeyEvent(event);

		switch (event) {
			case YES:
				try {
					// An index past the list is ignored. Any exception from the action is logged
					// rather than passed on to the key handling.
					if (getIndexCursor() < getAdapter().listElements.length)
						callMethodFromPosition(getIndexCursor());
				} catch (Throwable e) {
					Log.e(TAG, "", e);
				}
				// In zoom keyboard mode 2 the cursor goes back to the first row after each action,
				// because isScrollToTopOnCreateViewEnabled returns true here.
				if (getZoomKeyboardMode() == 2 && isScrollToTopOnCreateViewEnabled())
					setIndexCursor(0);
				break;
			case ZERO:
				// With a row zero, ZERO picks index 0. Otherwise ZERO acts as the tenth entry
				// (index 9) when the list has at least ten rows.
				if (hasElementZero()) {
					callMethodFromPosition(0);
				} else {
					try {
						if (9 < getAdapter().listElements.length) {
							setIndexCursor(9);
							callMethodFromPosition(9);
						}
					} catch (Throwable e) {
						Log.e(TAG, "", e);
					}
				}
				break;
			case ONE:
			case TWO:
			case THREE:
			case FOUR:
			case FIVE:
			case SIX:
			case SEVEN:
			case EIGHT:
			case NINE:
				try {
					Log.e(TAG, "handleKeyEvent [0-9]: " + event);
					// The key's translation is parsed as a number. Without a row zero the user's
					// numbering starts at 1, so key 3 gives index 2; with a row zero, key 3 gives
					// index 3. A translation that is not a number throws, and the catch below logs
					// it.
					int numberElement = Integer.valueOf((FragmentKeyboard.KeyboardEventEnum.getEventKeyBoardTranslation(event,
							parent))) + (hasElementZero() ? 0 : -1);
					if (numberElement < getAdapter().listElements.length) {
						setIndexCursor(numberElement);
						callMethodFromPosition(numberElement);
					}
				} catch (Throwable e) {
					Log.e(TAG, "", e);
				}
				if (getZoomKeyboardMode() == 2 && isScrollToTopOnCreateViewEnabled())
					setIndexCursor(0);
				break;
			default:
				break;
		}

	}


	@Override
	public void playAtResume(int resumeTitleCpt) {
			// Speaks the title followed by ", " when the title is non-empty, then the current row
			// and its position.
			launchAudioTask(61, (getTitleAudio().equals("") ? "" : getTitleAudio() + ", ") +
					getAudioToReadOnScroll(), true);

	}

	@Override
	public void changeSpeechRate(int rate) {
		super.changeSpeechRate(rate);
		// Speaks the current row again so the new rate is heard at once.
		launchAudioTaskScroll();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mAdapter.setNewLayoutInflater(getCurrentContext());
		listViewMenu.setAdapter(mAdapter);
		// Autofill is on only if the subclass allows it and the app is in blind mode or the zoom
		// keyboard mode is not 2.
		if (getAdapter() != null)
			getAdapter().setAutoFill((isAutoFillList() && (parent.isBlindMode || getZoomKeyboardMode() != 2)));

		// Outside blind mode in zoom mode 2 the list opens at the top; in every other case it
		// opens at the cursor row.
		if (!parent.isBlindMode && getZoomKeyboardMode() == 2
				&& isScrollToTopOnCreateViewEnabled())
			listViewMenu.setSelectionFromTop(0, 0);
		else
			listViewMenu.setSelectionFromTop(getIndexCursor(), 0);

		return view;
	}

	/**
	 * Picks one of three actions. Row zero and the last row run their Runnable, each on its own
	 * single-thread executor, so it does not run on the calling thread; shutdown lets that thread
	 * end once the Runnable is done. Any other row uses its resource array.
	 */
	private void callMethodFromPosition(int position) {
		if (position < getAdapter().listElements.length) {
			if (hasElementZero() && position == 0 && elementZeroRunnable != null) {
				try {
					ExecutorService executor = Executors.newSingleThreadExecutor();
					executor.execute(elementZeroRunnable);
					executor.shutdown();
				} catch (Throwable t) {
					Log.e(TAG, "", t);
				}
			} else if (hasLastElement() && position == getRealCount() - 1 && lastElementRunnable != null) {
				try {
					ExecutorService executor = Executors.newSingleThreadExecutor();
					executor.execute(lastElementRunnable);
					executor.shutdown();
				} catch (Throwable t) {
					Log.e(TAG, "", t);
				}
			} else {
				// Entry 0 of a row's string array is its display text (see
				// getDisplayTextAtPosition); the last entry names the action to call.
				String[] elements = getResources().getStringArray(getAdapter().listElements[position]);

				if (indicatePosition)
					callMethod(elements[elements.length - 1], position);
				else
					callMethod(elements[elements.length - 1]);
			}
		}
	}

	/**
	 * The extraId array holds display text at index 0 and audio at index 1. Each gets a leading
	 * space so it reads as a suffix after the row label.
	 */
	public void setExtra(int elementIdToSet, int extraId) {
		String[] elements = parent.getResources().getStringArray(extraId);
		String elementToSet = " " + elements[0];
		String elementAudioToSet = " " + elements[1];
		setExtra(elementIdToSet, elementToSet, elementAudioToSet);
	}
	
	public void setExtra(int elementIdToSet, String extra) {
		setExtra(elementIdToSet, extra, extra);
	}

	/**
	 * Rows are matched by resource id, and only the first match is updated; no match leaves
	 * everything unchanged. The arrays are written on the calling thread, and only the refresh is
	 * posted to the UI thread.
	 */
	public void setExtra(int elementIdToSet, String extra, String audioExtra) {
		for (int i = 0; i < getAdapter().listElements.length; i++) {
			if (getAdapter().listElements[i] == elementIdToSet) {
				getAdapter().extraElements[i] = extra;
				getAdapter().extraElementsAudio[i] = audioExtra;
				parent.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getAdapter().notifyDataSetChanged();
					}
				});
				break;
			}
		}
	}

	@Override
	public int getRealCount() {
		return getAdapter().listElements.length;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
		try {
			// Taps are ignored in blind mode and on positions at or past the real row count.
			if (position < getRealCount() && !this.parent.isBlindMode) {
				vibrate();

				if (getZoomKeyboardMode() == 2 && isScrollToTopOnCreateViewEnabled())
					setIndexCursor(0);
				else
					setIndexCursor(position);
				callMethodFromPosition(position);
			}
		} catch (Throwable t) {
			Log.e(TAG, "", t);
		}
	}

	@Override
	final protected void launchAudioTaskScroll() {
		// Passes the row's resource id and then the spoken text: the extra audio plus the position
		// phrase. The cursor must be within listElements.
		launchAudioTask(60,
				Integer.valueOf(getAdapter().listElements[getIndexCursor()]),
				getElementExtraAudioToReadOnScroll() + getPositionIndicationAudioToReadOnScroll());
	}

	protected String getElementExtraAudioToReadOnScroll() {
		String elementAudioToReadOnScroll = "";
		// A null adapter or a null audio entry both give an empty string.
		if (mAdapter != null)
			elementAudioToReadOnScroll = getAdapter().extraElementsAudio[getIndexCursor()];
		if (elementAudioToReadOnScroll == null)
			elementAudioToReadOnScroll = "";
		return elementAudioToReadOnScroll;
	}

	protected String getElementAudioToReadOnScroll() {
		String elementAudioToReadOnScroll = "";
		// The cursor is range-checked before the resource lookup; an out-of-range cursor gives an
		// empty string.
		if (mAdapter != null && getAdapter().listElements != null
				&& getAdapter().listElements.length > getIndexCursor())
			elementAudioToReadOnScroll = UtilityBox.getStringFromIDRessource(parent, getAdapter().listElements[getIndexCursor()],
						getAdapter().extraElementsAudio[getIndexCursor()], false);
		if (elementAudioToReadOnScroll == null)
			elementAudioToReadOnScroll = "";
		return elementAudioToReadOnScroll;
	}

	protected String getPositionIndicationAudioToReadOnScroll() {
		String positionIndication = "";
		if (isPositionIndicatorEnabled()) {
			// With 5 rows and no row zero, cursor 2 gives " 3 <of> 5". With a row zero and 5 rows,
			// cursor 2 gives " 2 <of> 4", so the added row itself reads as position 0.
			positionIndication += " " + (hasElementZero ? getIndexCursor() : getIndexCursor() + 1) + " "
					+ parent.getResources().getString(R.string.listmenu_suffix_of) + " "
					+ (hasElementZero ? getRealCount() - 1	: getRealCount());
		}
		return positionIndication;
	}

	protected String getAudioToReadOnScroll() {
		return getElementAudioToReadOnScroll()
				+ getPositionIndicationAudioToReadOnScroll();
	}

	public boolean isPositionIndicatorEnabled() {
		// The position is only spoken when the list has more than one row.
		return getRealCount() > 1;
	}

	@Override
	public void onListTop() {
		// Hitting either end of the list gives an error buzz and repeats the current row.
		vibrateError();
		launchAudioTaskScroll();
	}

	@Override
	public void onListBottom() {
		vibrateError();
		launchAudioTaskScroll();

	}

	/**
	 * Clears the pressed state of each visible row, after logging its pressed, selected and
	 * activated flags.
	 */
	Runnable postReleased = new Runnable() {
		public void run() {
			for (int i = 0; i < listViewMenu.getChildCount(); i++) {
				MyLog.log(this, "isPressed()= " + listViewMenu.getChildAt(i).isPressed() +
						"  isSelected()= " + listViewMenu.getChildAt(i).isSelected()
						+ "  isActivated()= " + listViewMenu.getChildAt(i).isActivated());

				if (listViewMenu.getChildAt(i).isPressed()) {
					listViewMenu.getChildAt(i).setPressed(false);

				}
			}


		}
	};

	@Override
	public ListMenuAdapter getAdapter() {
		return (ListMenuAdapter) mAdapter;
	}

	public boolean hasElementZero() {
		return hasElementZero;
	}

	/**
	 * Does nothing without a row zero. Otherwise it drops index 0 from all three arrays on the UI
	 * thread. If the cursor was on the old final index it moves to the new final index: with 6
	 * rows, cursor 5 becomes 4. Any other cursor value is kept as it is. The onElementZeroRemoved
	 * hook runs last.
	 */
	public void removeElementZero() {
		if (hasElementZero)
			parent.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hasElementZero = false;
					getAdapter().setHasElementZero(false);
					elementZeroRunnable = null;
					int nbElements = getRealCount();
					getAdapter().listElements = Arrays.copyOfRange(getAdapter().listElements, 1, nbElements);
					getAdapter().extraElements = Arrays.copyOfRange(getAdapter().extraElements, 1, nbElements);
					getAdapter().extraElementsAudio = Arrays.copyOfRange(getAdapter().extraElementsAudio, 1, nbElements);
					getAdapter().notifyDataSetChanged();
					if (getIndexCursor() == nbElements - 1) {
						setIndexCursor(nbElements-2);
						listViewMenu.setSelectionFromTop(nbElements-2, 0);
					}
					onElementZeroRemoved();
				}
			});
	}

	/**
	 * Changes only the text, audio and Runnable of the existing row zero; listElements[0] is kept.
	 * Does nothing when there is no row zero.
	 */
	public void replaceElementZero(final String elementZeroString, final String elementZeroAudio,
								   final Runnable elementZeroAudioRunnable) {
		if (hasElementZero)
			parent.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					elementZeroRunnable = elementZeroAudioRunnable;
					getAdapter().extraElements[0] = elementZeroString;
					getAdapter().extraElementsAudio[0] = elementZeroAudio;
					getAdapter().notifyDataSetChanged();
					onElementZeroModified();
				}
			});
	}

	/**
	 * If a row zero exists, the call goes to replaceElementZero. Otherwise a row with
	 * R.array.empty_title as its id is put at index 0 and every existing row moves up one index;
	 * the cursor is not adjusted.
	 */
	public void setElementZero(final String elementZeroString, final String elementZeroAudio,
			final Runnable elementZeroAudioRunnable) {
		if (hasElementZero) {
			replaceElementZero(elementZeroString, elementZeroAudio, elementZeroAudioRunnable);
		} else
			parent.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hasElementZero = true;
					elementZeroRunnable = elementZeroAudioRunnable;
					getAdapter().setHasElementZero(true);
					int nbElements = getRealCount();
					int[] newListElements = new int[nbElements + 1];
					String[] newExtraElements = new String[nbElements + 1];
					String[] newExtraElementsAudio = new String[nbElements + 1];
					newListElements[0] = R.array.empty_title;
					newExtraElements[0] = elementZeroString;
					newExtraElementsAudio[0] = elementZeroAudio;
					for (int i = 0; i < nbElements; i++) {
						newListElements[i + 1] = getAdapter().listElements[i];
						newExtraElements[i + 1] = getAdapter().extraElements[i];
						newExtraElementsAudio[i + 1] = getAdapter().extraElementsAudio[i];
					}
					getAdapter().listElements = newListElements;
					getAdapter().extraElements = newExtraElements;
					getAdapter().extraElementsAudio = newExtraElementsAudio;
					getAdapter().notifyDataSetChanged();
					onElementZeroModified();
				}
			});
	}


	/**
	 * Both hooks speak the current row by default; a subclass can override them to react to
	 * row-zero changes.
	 */
	public void onElementZeroRemoved() {
		launchAudioTaskScroll();
	}
	
	public void onElementZeroModified() {
		launchAudioTaskScroll();
	}

	public boolean hasLastElement() {
		return hasLastElement;
	}

	/**
	 * Works like removeElementZero but trims the final index. The same cursor clamp applies: with
	 * 4 rows, cursor 3 becomes 2.
	 */
	public void removeLastElement() {
		if (hasLastElement)
			parent.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hasLastElement = false;
					lastElementRunnable = null;
					int nbElements = getRealCount();
					getAdapter().listElements = Arrays.copyOfRange(getAdapter().listElements, 0, nbElements - 1);
					getAdapter().extraElements = Arrays.copyOfRange(getAdapter().extraElements, 0, nbElements - 1);
					getAdapter().extraElementsAudio = Arrays.copyOfRange(getAdapter().extraElementsAudio, 0, nbElements - 1);
					getAdapter().notifyDataSetChanged();
					if (getIndexCursor() == nbElements - 1) {
						setIndexCursor(nbElements - 2);
						listViewMenu.setSelectionFromTop(nbElements-2, 0);
					}
					onLastElementRemoved();
				}
			});
	}

	/**
	 * nbElement - 1 is the index of the added last row. Only its text, audio and Runnable change.
	 */
	public void replaceLastElement(final String lastElementString, final String lastElementAudio,
			final Runnable lastElementAudioRunnable) {
		if (hasLastElement)
			parent.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int nbElement = getRealCount();
					lastElementRunnable = lastElementAudioRunnable;
					getAdapter().extraElements[nbElement - 1] = lastElementString;
					getAdapter().extraElementsAudio[nbElement - 1] = lastElementAudio;
					getAdapter().notifyDataSetChanged();
					onLastElementModified();
				}
			});
	}

	/**
	 * Arrays.copyOf pads each array to the new length, and the final slot is then filled with the
	 * new row. The cursor is unchanged.
	 */
	public void setLastElement(final String lastElementString, final String lastElementAudio,
			final Runnable lastElementAudioRunnable) {
		if (hasLastElement) {
			replaceLastElement(lastElementString, lastElementAudio, lastElementAudioRunnable);
		} else
			parent.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hasLastElement = true;
					lastElementRunnable = lastElementAudioRunnable;
					int nbElement = getRealCount();

					int[] newListElements = Arrays.copyOf(getAdapter().listElements, nbElement + 1);
					String[] newExtraElements = Arrays.copyOf(getAdapter().extraElements, nbElement + 1);
					String[] newExtraElementsAudio = Arrays.copyOf(getAdapter().extraElementsAudio, nbElement + 1);
					newListElements[nbElement] = R.array.empty_title;
					newExtraElements[nbElement] = lastElementString;
					newExtraElementsAudio[nbElement] = lastElementAudio;
					getAdapter().listElements = newListElements;
					getAdapter().extraElements = newExtraElements;
					getAdapter().extraElementsAudio = newExtraElementsAudio;

					getAdapter().notifyDataSetChanged();
					onLastElementModified();
				}
			});
	}


	public void onLastElementRemoved() {
		launchAudioTaskScroll();
	}
	
	public void onLastElementModified() {
		launchAudioTaskScroll();
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		// When a global menu screen is set, the keyboard list that includes a menu key is used.
		if (getGlobalMenuScreen() != null)
			return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_MENU_WITHMENU;
		return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_MENU;
	}
	
	@Override
	public boolean isScrollToTopOnCreateViewEnabled() {
		return true;
	}
	
	@Override
	public String getDisplayTextAtPosition(int position) {
		String text = null;
		if (getAdapter() != null) {
			if (isAutoFillList()) {
				if (text == null)
					text = "";
				text += (position + 1) + "- "; 
			}
			if (getAdapter().listElements != null && getAdapter().listElements[position] > 0) {
				if (text == null)
					text = "";
				text += parent.getResources().getStringArray(getAdapter().listElements[position])[0];
			}
			if (getAdapter().extraElements != null && getAdapter().extraElements.length > position && getAdapter().extraElements[position] != null) {
				if (text == null)
					text = "";
				text += getAdapter().extraElements[position];
			}
		}
		return text;
	}

	@Override
	public void handleBrailleEvent(BrailleInputEvent event) {
		
		// For command 60, a digit character is turned into the matching number-key event and
		// posted to the UI thread. Any other character goes to super. The return stops super from
		// being called a second time. If BrailleWrapper has no instance, control falls through to
		// the call at the end.
		switch (event.getCommand()) {
			case 60:
				if (BrailleWrapper.getInstance(parent) != null) {
					String charInput = BrailleWrapper.getInstance(parent).extractCharInput(event);
					if (charInput.matches("[0-9]")) {
						switch (Integer.parseInt(charInput)) {
							case 0: parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.ZERO)); break;
							case 1: parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.ONE)); break;
							case 2: parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.TWO)); break;
							case 3: parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.THREE)); break;
							case 4: parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.FOUR)); break;
							case 5: parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.FIVE)); break;
							case 6: parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.SIX)); break;
							case 7: parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.SEVEN)); break;
							case 8: parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.EIGHT)); break;
							case 9: parent.runOnUiThread(new FragmentScreen.KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.NINE)); break;
							default: super.handleBrailleEvent(event); break;
						}
					} else {
						super.handleBrailleEvent(event);
					}
					return;
				}
				break;
			default:
				break;
		}
		
		// This runs for every event not already handled in the switch.
		super.handleBrailleEvent(event);
	}
	
}

/*
 * Shows the station being played by a bound media player service as scrolling text, spoken text
 * and braille, and maps keys to play, favourite and return-to-list actions. onResume registers a
 * Binder listener whose callbacks are turned into Handler messages, so state changes are handled
 * on the thread that created the Handler. Each of those messages can end in update(), which
 * redraws the text and the play and favourite key labels. onPause unregisters the listener when
 * the service is connected. The service status integer is queried remotely on every check, so one
 * update() may call the service several times.
 */
package com.garleza.radio.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboard;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboardBuilder;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.radio.R;
import com.garleza.radio.GarlezaRadioActivity;
import com.garleza.radio.adapters.RadioListAdapter;
import com.garleza.radio.service.IMediaPlayerServiceListener;
import com.garleza.radio.utils.PreferencesUtils;
import com.garleza.radio.utils.RadioItem;
import com.garleza.utilities.UtilityBox.READ_MODE;

import java.util.List;

public class FragmentRadioPlayer extends FragmentScreenScrollTextView {
	
	private static final String TAG = FragmentRadioPlayer.class.getSimpleName();

	/**
	 * Station shown. It may be null until the service reports one through message 0, and in that
	 * case onCreateView skips the first update.
	 */
	private RadioItem playRadio;

	/**
	 * Built lazily by getNavigationKeyboardTypes, so the play label reflects the service status at
	 * the moment the keyboard is first requested.
	 */
	private List<NavigationKeyboard> navigationButtonList;

	/**
	 * Kept so that onPause unregisters the same listener instance that attachListener registered.
	 */
	private IMediaPlayerServiceListenerImplementation iMediaPlayerServiceListenerImplementation;

	private HandlerServiceToUI handler;

	public FragmentRadioPlayer(RadioItem playRadio) {
		super(LayoutParams.WRAP_CONTENT);
		this.playRadio = playRadio;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		scrollContentView.setGravity(Gravity.CENTER_HORIZONTAL);
		// Without a station there is no name to print, so the screen stays empty until the service
		// sends one.
		if(playRadio != null)
			update();
		return v;
	}

	@Override
	public void playAtResume(int cpt) {
		//do nothing
	}

	/**
	 * Shows the text, reads the speech text aloud and sends the text to the braille display.
	 * 
	 * @param textContent
	 * @param ttsTextContent
	 */
	public void setTextContent(String textContent, String ttsTextContent) {
		scrollContentView.setText(textContent);
		// The speech text is queued separately from the on-screen text, so the spoken version can
		// differ, for example a name joined to a phrase by a period instead of line breaks.
		parent.getGarlezaDynamicWrapper().insert(ttsTextContent, READ_MODE.SENTENCE);

		setBrailleContent(textContent);
	}
	
	@Override
    public void onResume() {
	    super.onResume();
	    
	    if(FromActivity().isConnectedervice &&FromActivity().mediaPlayerService != null){
        	// The listener is registered before needUpdateInfos is called, so any callback that
        	// call triggers already reaches this fragment's handler.
        	attachListener();
        	try {
        		FromActivity().mediaPlayerService.needUpdateInfos();
        	} catch (RemoteException e) {
        		Log.e(TAG, "", e);
        	}
		}
	    
    }
	
	@Override
	public void onPause() {
		// Unregistering before super.onPause stops service callbacks from posting updates while
		// the fragment is paused.
		if(FromActivity().isConnectedervice && FromActivity().mediaPlayerService != null)
		{
			try {
				FromActivity().mediaPlayerService.unregisterListener(iMediaPlayerServiceListenerImplementation);
			} catch (RemoteException e) {
				Log.e(TAG, "", e);
			}
		}
		
		super.onPause();
	}

	/**
	 * Returns the service status, or -1 when the activity is absent, the service is not connected
	 * or the remote call fails. -1 matches none of the checks below, so the display falls through
	 * to the retry text.
	 */
	private int getRadioState(){
		if(FromActivity() != null && FromActivity().isConnectedervice && FromActivity().mediaPlayerService != null)
		{
			try {
				return FromActivity().mediaPlayerService.getServiceStatus();
			} catch (RemoteException e) {
				Log.e(TAG, "", e);
			}
		}

		return -1;
	}

	public boolean isPlaying()
	{
		return getRadioState() == 0;
	}

	public boolean isPaused()
	{
		return getRadioState() == 1;
	}

	public boolean isLoading()
	{
		return getRadioState() == 3;
	}
	/**
	 * playRadio must be non-null here, since updateDisplay reads its name without a check.
	 */
	void update(){
		updateDisplay();
		updatePlayButton();
		updateFavoriteButton();
	}

	private void updateDisplay() {
		// Each branch uses a two-entry string array: entry 0 is printed under the name, and entry
		// 1 is appended to the name after a period for speech. For a station named Alpha while
		// loading, "\nAlpha\n\n" plus entry 0 is shown and "Alpha." plus entry 1 is spoken.
		if(isPlaying())
		{
			setTextContent("\n" + playRadio.getName() + 
					"\n\n" + parent.getResources().getStringArray(R.array.garleza_radio_text_playing)[0],
					playRadio.getName() + "." + parent.getResources().getStringArray(R.array.garleza_radio_text_playing)[1]);
		}
		else if(isLoading())
		{
			setTextContent("\n" + playRadio.getName() + 
					"\n\n" + parent.getResources().getStringArray(R.array.garleza_radio_text_loading)[0],
					playRadio.getName() + "." + parent.getResources().getStringArray(R.array.garleza_radio_text_loading)[1]);
		}
		else if(isPaused())
		{
			setTextContent("\n" + playRadio.getName() + 
					"\n\n" + parent.getResources().getStringArray(R.array.garleza_radio_text_paused)[0],
					playRadio.getName() + "." + parent.getResources().getStringArray(R.array.garleza_radio_text_paused)[1]);
		}
		else
		{
			// Reached for -1 and for any status other than 0, 1 or 3.
			setTextContent("\n" + playRadio.getName() + 
					"\n\n" + parent.getResources().getStringArray(R.array.garleza_radio_text_retry)[0],
					playRadio.getName() + "." + parent.getResources().getStringArray(R.array.garleza_radio_text_retry)[1]);
		}
	}

	private void initNavigationButtonList() {
		navigationButtonList = new NavigationKeyboardBuilder()
					.addKey(KeyboardEventEnum.INFOS, "\ue042")
					.addKey(KeyboardEventEnum.YES, getPlayButton())
					.addKey(KeyboardEventEnum.ONE, getFavoriteButton())
					.buildAsList();
	}
	
	@Override
	public List<NavigationKeyboard> getNavigationKeyboardTypes() {
		if(navigationButtonList == null)
			initNavigationButtonList();
		return navigationButtonList;
	}
	
	@Override
	public void handleKeyEvent(KeyboardEventEnum event) {

		switch (event) {
		case YES:
			// While the status is 3 the press is refused with a toast instead of sending another
			// play request.
			if(!isLoading())
			{
				super.handleKeyEvent(event);

				if(FromActivity().isConnectedervice && FromActivity().mediaPlayerService != null)
				{
					try {
						// The UI-active flag is sent before the play request, and both calls carry
						// the background-playing preference.
						FromActivity().mediaPlayerService.setServiceUIActive(true, PreferencesUtils.PREFS_UTILS.isBackgroundPlaying());
						FromActivity().mediaPlayerService.play(playRadio, PreferencesUtils.PREFS_UTILS.isBackgroundPlaying());
					} catch (RemoteException e) {
						Log.e(TAG, "", e);
					}
				}

			}
			else
				makeToast(parent.getResources().getStringArray(R.array.garleza_radio_text_loading)[0],
						parent.getResources().getStringArray(R.array.garleza_radio_text_loading)[1]);
			break;

		case ONE:
			super.handleKeyEvent(event);
			favoriteButtonAction();
			// The label is recomputed from playRadio.isFavorite() right after the database change.
			updateFavoriteButton();
			break;
		case NO:
			// With no target fragment, NO opens a fresh station list instead of going back.
			// Otherwise the superclass handles it.
			if(getTargetFragment() == null)
			{
				vibrate();
				final RadioListAdapter	adapter = new RadioListAdapter(parent);
				FragmentRadioList frag = new FragmentRadioList(adapter);
				launchNewFragment(FragmentScreenType.SCREEN, frag, false);
			}
			else
				super.handleKeyEvent(event);
			break;

		default:
			super.handleKeyEvent(event);
			break;
		}
	}
	
	
	/**
	 * Toggles favourite state in the database. A custom station that is already a favourite is
	 * deleted outright, with no toast.
	 */
	private void favoriteButtonAction() {
		if(playRadio != null)
		{
			// A station named like garleza_radio_favorite_cheat can never be toggled; only a
			// toast is shown.
			if(playRadio.getName().equals(parent.getString(R.string.garleza_radio_favorite_cheat)))
				makeToast(parent.getResources().getStringArray(R.array.garleza_radio_impossible_action)[0],
						parent.getResources().getStringArray(R.array.garleza_radio_impossible_action)[1]);
			else if(playRadio.isFavorite() && playRadio.isCustom()) // custom preselection: just remove it from the database
				PreferencesUtils.PREFS_UTILS.getDB().deletItem(playRadio);
			else if(playRadio.isFavorite()) {
				makeToast(parent.getResources().getStringArray(R.array.garleza_radio_text_remove_favorite)[0],
						parent.getResources().getStringArray(R.array.garleza_radio_text_remove_favorite)[1]);
				PreferencesUtils.PREFS_UTILS.getDB().updateFavoriteTo(false, playRadio);
			}
			else
			{
				makeToast(parent.getResources().getStringArray(R.array.garleza_radio_text_add_favorite)[0],
						parent.getResources().getStringArray(R.array.garleza_radio_text_add_favorite)[1]);
				PreferencesUtils.PREFS_UTILS.getDB().updateFavoriteTo(true, playRadio);
			}
		}
	}

	private void updatePlayButton() {
		setNavKeyboardCustomLabelForKey(KeyboardEventEnum.YES, getPlayButton());
	}

	private String getPlayButton()
	{
		// The glyph follows the status: one for 0, one for 1, an ellipsis for 3, and another for
		// -1 or any other value.
		return isPlaying() ? "\ue04d" : isPaused() ? "\ue04c" :
			isLoading() ? "…" : "\ue044";
	}

	private void updateFavoriteButton() {
		setNavKeyboardCustomLabelForKey(KeyboardEventEnum.ONE, getFavoriteButton());
	}

	private String getFavoriteButton()
	{
		// A null station gets the not-favourite label.
		return playRadio != null && playRadio.isFavorite() ? 
				"\ue06a" : "\ue069";
	}
	
	@Override
	public boolean isHideKeyboardOnScrollEnabled() {
		return false;
	}

	@Override
	public void handleSwitchToLandscape(boolean afterResume) {
		super.handleSwitchToLandscape(afterResume);
	}
	
	@Override
	public void handleSwitchToPortait() {
		super.handleSwitchToPortait();
	}
	
	/**
	 * Handles listener messages on the looper of the thread that called attachListener. Message 0
	 * sets the station, 1 refreshes on a status change, and 2 replaces this screen with an error
	 * screen.
	 */
	class HandlerServiceToUI extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// new play Request, info name radio
				// A payload that is null or not a RadioItem keeps the current station, which is
				// still refreshed if present.
				if(msg.obj != null && msg.obj instanceof RadioItem)
					playRadio = (RadioItem) msg.obj;
				if(playRadio != null)
					update();
				break;
				
			case 1:// play state has changed
				if(((Integer)msg.obj).intValue() != 2 && playRadio != null) // not catching error here
					update();
				break;	
				
			case 2: // catch exception
				// The current fragment is finished before the error screen opens. The error screen
				// gets the station URL, or null when no station is known.
				parent.finishCurrentFragment();
				launchNewFragment(FragmentScreenType.SCREEN, new FragmentRadioError(1, playRadio == null ? null : playRadio.getUrl()), true);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Each call creates a new handler and listener and overwrites both fields, so onPause can
	 * unregister only the most recent listener.
	 */
	public void attachListener() {
		handler = new HandlerServiceToUI();
		if(handler!=null)
		{
			iMediaPlayerServiceListenerImplementation = new IMediaPlayerServiceListenerImplementation(handler);
			try {
				if(FromActivity().mediaPlayerService != null&& iMediaPlayerServiceListenerImplementation != null)
					FromActivity().mediaPlayerService.registerListener(iMediaPlayerServiceListenerImplementation);
			} catch (RemoteException e) {
				Log.e(TAG, "", e);
			}
		}
	}
	
	private GarlezaRadioActivity FromActivity(){
		return (GarlezaRadioActivity) getActivity();
	}
	
	/**
	 * Each service callback only posts a message, so no view work runs on the thread that delivers
	 * the callback.
	 */
	class IMediaPlayerServiceListenerImplementation extends IMediaPlayerServiceListener.Stub {

		HandlerServiceToUI handler;
		public IMediaPlayerServiceListenerImplementation(HandlerServiceToUI handler) {
			super();
			this.handler = handler;
		}


		@Override
		public void setServiceRadioIdLoading(int idPlaying) throws RemoteException {
			// The database lookup runs inside the callback before the message is posted, so the
			// handler receives a ready RadioItem.
			RadioItem item = PreferencesUtils.PREFS_UTILS.getDB().getRadioItemById(idPlaying);
			handler.sendMessage(handler.obtainMessage(0, item));
		}

		@Override
		public void setServiceStatus(int mode) throws RemoteException {
			handler.sendMessage(handler.obtainMessage(1,Integer.valueOf(mode)));
		}

		@Override
		public void sendErrorOccured() throws RemoteException {
			handler.sendMessage(handler.obtainMessage(2));
		}
	}
	
}

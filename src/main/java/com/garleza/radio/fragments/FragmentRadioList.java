/*
 * Shows a filterable list of radio stations for the saved language and country list type, and
 * starts playback through a media-player service owned by the host activity. It also opens the
 * player, menu, language-choice and error screens. onCreate starts the service, and onResume
 * checks the network, reloads the list from the database when preferences ask for it, attaches a
 * service listener, restores the scroll position and speaks a summary. Service callbacks arrive on
 * binder threads and are forwarded as Messages or Runnables to HandlerServiceToUI, which updates
 * the adapter on its own thread. radioList holds what is shown, noFiltedRadioList caches the full
 * list for filtering, and playingRadioId and nextRadioId track the current and queued stations.
 */
package com.garleza.radio.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.filter.FragmentScreenListDynamicFilter;
import com.garleza.radio.R;
import com.garleza.radio.GarlezaRadioActivity;
import com.garleza.radio.adapters.CustomListAdapter;
import com.garleza.radio.adapters.RadioListAdapter;
import com.garleza.radio.service.IMediaPlayerServiceListener;
import com.garleza.radio.service.MediaplayerService;
import com.garleza.radio.utils.CountryComparator;
import com.garleza.radio.utils.CountryItem;
import com.garleza.radio.utils.PreferencesUtils;
import com.garleza.radio.utils.RadioItem;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class FragmentRadioList extends FragmentScreenListDynamicFilter {

	private static final String TAG = FragmentRadioList.class.getSimpleName();
	/**
	 * Rows currently displayed, possibly filtered; cursor and click indexes refer into this list.
	 * It is replaced by a database result on resume and rebuilt on every filter update.
	 */
	private ArrayList<RadioItem> radioList = new ArrayList<RadioItem>();
	/**
	 * Full unfiltered list used as the source for filtering; loaded lazily on the first filter
	 * update and reloaded whenever the filter becomes empty.
	 */
	private ArrayList<RadioItem> noFiltedRadioList = null;
	private IMediaPlayerServiceListener iMediaPlayerServiceListenerImplementation;
	private HandlerServiceToUI handler;
	/**
	 * Last filter text received in onFilterUpdate; when non-empty, onResume resets the filter and
	 * the spoken summary includes the filter.
	 */
	private String filterOld;
	/**
	 * Id of a radio queued while the service was buffering, or -1 when none. It overrides the id
	 * reported by the service and suppresses the error screen.
	 */
	private int nextRadioId = -1;
	/**
	 * Id of the last radio launched from this list, -1 until one is; hasPlayingRadio and the
	 * choice of keyboard buttons depend on it.
	 */
	private int playingRadioId = -1;
	/**
	 * Set whenever an error screen is launched; nothing in this class clears it, and while true no
	 * speech is started on resume.
	 */
	private boolean errorOccured;

	/**
	 * Both button lists are built together, lazily, by initNavigationButtons.
	 */
	private List<FragmentKeyboard.NavigationKeyboard> navigationButtonListWithRadio;
	private List<FragmentKeyboard.NavigationKeyboard> navigationButtonListWithoutRadio;


	/**
	 * Android recreates fragments through a public no-argument constructor, so one must exist.
	 */
	@Deprecated
	public FragmentRadioList(){
		//dont remove this constructor
	}


	public FragmentRadioList(RadioListAdapter adapter) {
		super(adapter, R.array.garleza_radio_radio_list_title);
	}
	
	public FragmentRadioList(RadioListAdapter adapter, int firstDisplayPosition) {
		super(adapter, R.array.garleza_radio_radio_list_title);
	}
	
	
	
	/**
	 * Clears the playing highlight without redrawing, flags the error so resume speech is skipped,
	 * and opens error screen 2.
	 */
	public void onServiceDisconnected() {
		getAdapter().setRadioPlayingPositionNoUpdate(-1);
		errorOccured = true;
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentRadioError(2), true);
	}

	
	/**
	 * Does nothing when the selected entry has no URL. The spoken text depends on whether the
	 * service is already loading this id: for example, if the service is loading id 12 and the
	 * row's id is 12, the pause text is appended to the name; otherwise the loading text is.
	 * playRadio runs in both cases.
	 */
	public void displayRadio(int indexOfRadio) {
		RadioItem selectedRadio = radioList.get(indexOfRadio);
		if (selectedRadio.getUrl() != null) {
			try {
				if ((FromActivity().mediaPlayerService != null) && (selectedRadio.getId() == FromActivity().mediaPlayerService.getServiceRadioIdLoading())){
					launchAudioTask(61, getAdapter().getItem(indexOfRadio)+parent.getResources().getString(R.string.garleza_radio_t2s_pause_radio), true);
				}
				else{
					launchAudioTask(61, getAdapter().getItem(indexOfRadio)+parent.getResources().getString(R.string.garleza_radio_t2s_loading_radio), true);
				}

				playRadio(selectedRadio);
			} catch (RemoteException e) {
				Log.e(TAG, "play service", e);
			}
		}
	}

	
	/**
	 * Returns an empty string when no language is saved. The favorites sentinel yields the first
	 * preference title; otherwise it builds "<locale display name> (<popular or normal text>)",
	 * with the display name given in the device's default locale.
	 */
	private String getTitle(){

		String titre = "";

		if (PreferencesUtils.PREFS_UTILS.getSavedLanguage() != null) {
			if (PreferencesUtils.PREFS_UTILS.getSavedLanguage().equals(parent.getResources().getString(R.string.garleza_radio_favorite_cheat))){
				titre = parent.getResources().getStringArray(R.array.garleza_radio_text_title_pref)[0];
			}
			else{
				StringBuilder buf = new StringBuilder();
				Locale currentLocale = PreferencesUtils.PREFS_UTILS.getSavedLanguageAsLocale();

				if(currentLocale!=null && !TextUtils.isEmpty(currentLocale.getDisplayName())){
					buf.append( currentLocale.getDisplayName());
				}

				buf.append(" (");

				if (PreferencesUtils.PREFS_UTILS.isPopularCountryList()){
					buf.append(parent.getResources().getString(R.string.garleza_radio_popular_country));
				}
				else{
					buf.append(parent.getResources().getString(R.string.garleza_radio_normal_country));
				}
				buf.append(")");

				titre =  buf.toString();
			}
		}

		return titre;
	}

	/**
	 * audio title separate "(" to ","
	 */
	private String getAudioTitle(){
		// For example, "French (X)" becomes "French ,X".
		return getTitle().replace("(", ",").replace(")", "");
	}

	
	/**
	 * Casts the host activity; getActivity returns null when the fragment is not attached.
	 */
	private GarlezaRadioActivity FromActivity(){
		return (GarlezaRadioActivity) getActivity();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started explicitly so the service is running before the activity binds or uses it. The
		// handler created here is tied to the main thread's looper.
		parent.startService(new Intent(parent, MediaplayerService.class));
		handler = new HandlerServiceToUI();
	}



	/**
	 * The list used while a radio is playing has an extra STAR key, which opens the player when
	 * the filter is zoomed.
	 */
	private void initNavigationButtons() {
		// liste des boutons de la TPAD
		navigationButtonListWithRadio = FragmentKeyboard.NavigationKeyboardBuilder.buildAsList(new FragmentKeyboard.NavigationKeyboardBuilder()
								.addKey(FragmentKeyboard.KeyboardEventEnum.GLOBAL_MENU)
								.addKey(FragmentKeyboard.KeyboardEventEnum.STAR, "\ue04c")
								.addKey(FragmentKeyboard.KeyboardEventEnum.MODE, "\ue066")
						.build(), FragmentKeyboard.NavigationKeyboard.DEFAULT_FILTER_EXPANDED);
		// liste des boutons de la TPAD quand il n'y a pas de radio, pas de bouton du lecteur donc
		navigationButtonListWithoutRadio = FragmentKeyboard.NavigationKeyboardBuilder.buildAsList(
				new FragmentKeyboard.NavigationKeyboardBuilder()
						.addKey(FragmentKeyboard.KeyboardEventEnum.GLOBAL_MENU)
						.addKey(FragmentKeyboard.KeyboardEventEnum.MODE, "\ue066")
						.build(), FragmentKeyboard.NavigationKeyboard.DEFAULT_FILTER_EXPANDED);
	}



	/**
	 * True once any radio has been launched from this list, even if playback later stopped.
	 */
	private boolean hasPlayingRadio(){
		return playingRadioId > -1;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		FromActivity().isHomeKeyPressed = true;

		// Without a network the error screen replaces this one and the rest of resume, including
		// isInitialized, is skipped.
		if (!UtilityBox.isNetworkAvailable(parent)) {
			errorOccured = true;
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentRadioError(0), false);
		}
		else {
			// Falls back to the normal country list when the popular list is chosen but the
			// database has no popular radios for the locale; this runs before the title is built.
			if (PreferencesUtils.PREFS_UTILS.isPopularCountryList() && (PreferencesUtils.PREFS_UTILS.getDB().getCountPopularsRadios(PreferencesUtils.PREFS_UTILS.getSavedLanguageAsLocale()) <= 0)){
				PreferencesUtils.PREFS_UTILS.savePopularCountry(false);
			}

			// Cleared when the list is reloaded, so a freshly loaded list is not scrolled to a
			// remembered position.
			boolean animateToLastFirstVisibleItemPosition = true;
			// mettre le titre de la liste dans le bandeau d'info
			setTitle("(F) " + getTitle(),getAudioTitle(),true);

			if (PreferencesUtils.PREFS_UTILS.needRefreshListOnResume()){

				radioList = PreferencesUtils.PREFS_UTILS.getDB().getItemsForDisplayLocale(
						PreferencesUtils.PREFS_UTILS.getSavedLanguage(), PreferencesUtils.PREFS_UTILS.isPopularCountryList());

				// s'il n'y a pas de radios pour l'affichage
				// mettre la page d'affichage des langues
				if (!parent.getString(R.string.garleza_radio_favorite_cheat).equals(PreferencesUtils.PREFS_UTILS.getSavedLanguage()) && (radioList==null || radioList.size() == 0)){
					// When the list is not favorites and is empty, the language-choice screen
					// opens and resume stops early. The refresh flag stays set, so the next resume
					// reloads again.
					ArrayList<CountryItem> CountryItems = PreferencesUtils.PREFS_UTILS.getDB().getDisplayLanguages();
					Collections.sort(CountryItems,new CountryComparator());

					CustomListAdapter countryChoiceListAdapter = new CustomListAdapter(parent,R.layout.garleza_radio_content_list_item,PreferencesUtils.PREFS_UTILS.getDB().getDisplayLanguages());
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
							new FragmentCustomList(countryChoiceListAdapter, CountryItems), true);

					return;
				}

				refreshListView();
				animateToLastFirstVisibleItemPosition = false;
                PreferencesUtils.PREFS_UTILS.setNeedRefreshOnResume(false);
            }

			// A filter left over from before is reset, and the title is set again afterwards.
			if (filterOld != null && !filterOld.isEmpty()){
				resetFilter();
				//mettre à jour le titre pour le lecteur audio
				setTitle("(F) " + getTitle(),getAudioTitle(),true);
			}

			// Attached before needUpdateInfos below, so any callbacks that request triggers find
			// the listener registered.
			if (FromActivity().isConnectedervice){
				attachListener();
			}
			if (FromActivity().isConnectedervice && (FromActivity().mediaPlayerService != null)){//si le service est connecté et qu'il y a un service
				try {
					FromActivity().mediaPlayerService.needUpdateInfos();
					if (animateToLastFirstVisibleItemPosition){
						// index de la radio en cours de lecture
						int indexPlayingRadio = -1;
						// Linear search for the playing radio's row; when it is not in the list,
						// the cursor index saved by onPause is used instead.
						for (int i=0; i<radioList.size(); i++){
							RadioItem item = radioList.get(i);
							if (item.getId() == playingRadioId) {
								indexPlayingRadio = i;
								break;
							}
						}

						// si l'index est connu alors s'y rendre
						if (indexPlayingRadio > -1 && indexPlayingRadio < radioList.size()){
							listViewMenu.setSelectionFromTop(indexPlayingRadio, 0);
						}
						else{
							listViewMenu.setSelectionFromTop(FromActivity().mediaPlayerService.getSavedLastTopPositionInFragment(), 0);
						}
					}

				}
				catch (RemoteException e) {
					Log.e(TAG, "on resume: ", e);
				}
			}

			// Public flag, set only after a resume that had a network connection.
			isInitialized = true;
			
			// Démarre l'annonce vocale sauf en cas d'erreur
			if (!errorOccured){
				myPlayAtResume();
			}
		}
	}
	
	private void myPlayAtResume(){
		if (!errorOccured){
			mySpeakFilterResult();
		}
	}
	
	public boolean isInitialized = false;

	/**
	 * Each call creates a new handler and listener, replacing the ones from earlier calls;
	 * registration happens only when the service object exists.
	 */
	public void attachListener(){
		if (FromActivity() != null){
			handler = new HandlerServiceToUI();
			if (handler != null){
				iMediaPlayerServiceListenerImplementation = new IMediaPlayerServiceListenerImplementation(handler);
				try {
					if (FromActivity().mediaPlayerService != null && iMediaPlayerServiceListenerImplementation != null) {
						FromActivity().mediaPlayerService.registerListener(iMediaPlayerServiceListenerImplementation);
					}
				} catch (RemoteException e) {
					Log.e(TAG,"",e);
				}
			}
		}
	}
	
	/**
	 * Ignored unless the activity reports a connected service. The listener is re-attached if none
	 * exists or the service reports it disconnected. While the service buffers (status 3), the
	 * radio is queued rather than interrupting playback: with radio 5 buffering and radio 8
	 * chosen, nextRadioId and the service's next radio both become 8. Either way playingRadioId
	 * becomes the chosen id.
	 */
	private void launchRadio(int indexOfRadio) {
		if (FromActivity().isConnectedervice) {
			try {
				//if click on radio and i'm not attached to service
				if (iMediaPlayerServiceListenerImplementation==null || !FromActivity().mediaPlayerService.isServiceListenerConnected()){
					attachListener();
				}

				RadioItem radio = radioList.get(indexOfRadio);
				// status 3: buffering
				if (FromActivity().mediaPlayerService.getServiceStatus() == 3){
					nextRadioId = radio.getId();
					FromActivity().mediaPlayerService.setNextRadio(radio);
					playingRadioId = radio.getId();
				}
				else{
					nextRadioId = -1;
					displayRadio(indexOfRadio);
					playingRadioId = radio.getId();
				}
			} catch (RemoteException e) {
				Log.e(TAG, "launchRadio", e);
			}
		}
	}
	
	private void playRadio(RadioItem radio) throws RemoteException {
		// Marks the UI active with the background-playing preference before starting play;
		// RemoteException is passed on to callers.
		FromActivity().mediaPlayerService.setServiceUIActive(true, PreferencesUtils.PREFS_UTILS.isBackgroundPlaying());
		FromActivity().mediaPlayerService.play(radio, PreferencesUtils.PREFS_UTILS.isBackgroundPlaying());
	}

	/**
	 * players buttons for the list of radios: <br/>
	 *  - PLAY(EC) = play the radio<br/>
	 *  - FILTER(EL) = enable/disable radio's filter<br/>
	 *  - GLOBAL_MENU(PM) = global preferences<br/>
 	 */
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
		// Records the key on the activity before it is dispatched.
		FromActivity().keyEvent = keyboardEventEnum;


		if (keyboardEventEnum == FragmentKeyboard.KeyboardEventEnum.YES){// play radio
			if (getZoomKeyboardMode() == 2){ // FILTER_ZOOMED
				// if the keyboard in zoom mode, do nothing
			}
			else {
				RadioItem tmp = radioList.get(getIndexCursor());
				// An entry whose name equals the garleza_radio_favorite_cheat string cannot be
				// played, so a toast is shown instead.
				if (tmp.getName().equals(parent.getString(R.string.garleza_radio_favorite_cheat))){
					makeToast(parent.getResources().getStringArray(R.array.garleza_radio_impossible_action)[0],parent.getResources().getStringArray(R.array.garleza_radio_impossible_action)[1]);
				}
				else{
					launchRadio(getIndexCursor());
					// Updates the highlight immediately instead of waiting for the service
					// callback; if a radio is queued, its id wins.
					handler.changeCurrentRadioId(tmp.getId());
				}
			}
		}
		else if (keyboardEventEnum == FragmentKeyboard.KeyboardEventEnum.MENU){
			vibrate();
			FromActivity().isHomeKeyPressed = true;

			// The custom menu layout applies to custom entries and to the whole favorites list; a
			// row must exist at the cursor.
			int layout = R.array.garleza_radio_menu_operation_simple;
			if (radioList.get(getIndexCursor()).isCustom()|| PreferencesUtils.PREFS_UTILS.getSavedLanguage().equals(parent.getString(R.string.garleza_radio_favorite_cheat))){
				layout = R.array.garleza_radio_menu_operation_custom;
			}

			RadioItem tmp = radioList.get(getIndexCursor());
			launchContextualMenuScreen( new FragmentMenuOperation(radioList,tmp, layout));
		}
		else if ((!parent.isBlindMode) && (keyboardEventEnum == FragmentKeyboard.KeyboardEventEnum.STAR)){ // if not blindmode
			if (getZoomKeyboardMode() == 2){ // FILTER_ZOOMED => PLAY
				vibrate();
				// Looked up before the hasPlayingRadio check, so it may be a lookup for -1 when
				// nothing was launched.
				RadioItem playingRadio = PreferencesUtils.PREFS_UTILS.getDB().getRadioItemById(playingRadioId);
				// s'il y a une radio en cours de lecture ou à l'état buffering
				if (hasPlayingRadio()) {
					//si lecteur non lancé ET aucune radio en cours de lecture
					if ((!isRadioPlaying() && !isRadioLoading())){

						// The service is neither playing nor buffering, so the last radio is
						// restarted before the player opens.
						try {
							playRadio(playingRadio);
						} catch (RemoteException e) {
							Log.e(TAG,"play Radio fail",e);
						}
						launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentRadioPlayer(playingRadio), true);
					}
					else{//lecteur lancé
						launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentRadioPlayer(playingRadio), true);
					}
				}
				else{
					Log.e(TAG,"can't open player: no have playing radio");
				}
			}
			else{ // if FILTER_EXPANDED ( case similar to default state)
				FromActivity().isHomeKeyPressed = true;
				super.handleKeyEvent(keyboardEventEnum);
			}
		}
		else { // if not the above case
			FromActivity().isHomeKeyPressed = true;
			super.handleKeyEvent(keyboardEventEnum);
		}
	}

	@Override
	public FragmentScreen getGlobalMenuScreen() {
		// The global menu works on the whole list with no selected item.
		return new FragmentMenuOperation(radioList,null, R.array.garleza_radio_menu_operation_simple_global);
	}

	@Override
	public FragmentScreen getContextualMenuScreen(int index) {

		// Same layout rule as the MENU key, using the contextual arrays and the given index.
		int layout = R.array.garleza_radio_menu_operation_simple_contextual;

		if (radioList.get(index).isCustom()|| PreferencesUtils.PREFS_UTILS.getSavedLanguage().equals(parent.getString(R.string.garleza_radio_favorite_cheat))){
			layout = R.array.garleza_radio_menu_operation_custom_contextual;
		}

		RadioItem tmp = radioList.get(index);
		return new FragmentMenuOperation(radioList, tmp, layout);
	}



	@Override
	public RadioListAdapter getAdapter() {
		return (RadioListAdapter) mAdapter;
	}
	
	public void quitService() {
		// Unlike onServiceDisconnected, this variant refreshes the adapter.
		getAdapter().setRadioPlayingPosition(-1);
	}


	@Override
	public void onDestroy() {

		// if not playing in background, reset the playing position
		if (!PreferencesUtils.PREFS_UTILS.isBackgroundPlaying()){
			quitService();
		}
		
		super.onDestroy();
	}

	@Override
	public void onPause() {


		try {
			if (FromActivity().isConnectedervice && (FromActivity().mediaPlayerService != null)){//si le service est connecté et qu'il y a un service
				// Stores the cursor in the service; onResume scrolls back to it when the playing
				// radio is not found in the list.
				FromActivity().mediaPlayerService.setSavedlastToppositionInFragment(getIndexCursor());
			}
		} catch (RemoteException e1) {
			Log.e(TAG,"onPause",e1); 
		}

		getAdapter().release();
		
		
		try {
			if (FromActivity().mediaPlayerService != null && FromActivity().isConnectedervice){
				// Unregistered here and registered again by attachListener in onResume, so
				// callbacks stop while the fragment is paused.
				FromActivity().mediaPlayerService.unregisterListener(iMediaPlayerServiceListenerImplementation);
			}
		} catch (RemoteException e) {
			Log.e(TAG,"",e);
		}
		
		super.onPause();
	}


	/**
	 * Left empty because speech on resume goes through myPlayAtResume in onResume.
	 */
	@Override
	public void playAtResume(int stackCount){}


	/**
	 * Empty override, so the superclass speech is replaced by mySpeakFilterResult.
	 */
	@Override
	protected void speakFilterResult(){

	}
	
	/**
	 * With a filter it speaks "filter, item, cursor of count"; for example, filter "ra", cursor 2
	 * and 10 rows give "ra, <item> 2 <of> 10". Without a filter it speaks the list text, the audio
	 * title, the first name and "1 of count". firstItem stays empty when the cursor is past the
	 * list.
	 */
	protected void mySpeakFilterResult() {
		String firstItem= "";

		// Prend l'élément sous le curseur s'il y en a un. Utile pour le vocal en cas de liste vide.
		if (radioList.size() > getIndexCursor()){
			firstItem = radioList.get(getIndexCursor()).getName();
		}

		//si le filtre n'est pas vide
		if((filterOld !=null) && !filterOld.isEmpty()){
			launchAudioTask(61,
					filterOld +", "+getAdapter().getItem(getIndexCursor()) +" "+getIndexCursor() +" "+parent.getResources().getString(R.string.garleza_radio_t2s_utils_of)+" "+getAdapter().getRealCount(),
					true);
		}
		//sinon
		else{
			launchAudioTask(61,
					parent.getResources().getString(R.string.garleza_radio_t2s_filter_list)+getAudioTitle() + ","+ firstItem +", 1 "+
							parent.getResources().getString(R.string.garleza_radio_t2s_utils_of)+" "+getAdapter().getRealCount(),
							true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// Quand parleur activé, il y a superposition de voix et index peut être -1
		if (index < radioList.size()){
			RadioItem tmp = radioList.get(index);

			if (tmp.getName().equals(parent.getString(R.string.garleza_radio_favorite_cheat))){

				vibrate();
				makeToast(parent.getResources().getStringArray(R.array.garleza_radio_impossible_action)[0],parent.getResources().getStringArray(R.array.garleza_radio_impossible_action)[1]);

			} else if (!parent.isBlindMode) {
				launchRadioWithPlayer(index);
			}
		}
	}

	/**
	 * launch radio and open player
     */
	private void launchRadioWithPlayer(int radioIndex){
		// When the same radio is already playing or buffering, the player opens without restarting
		// it; otherwise the radio is launched first.
		RadioItem playRadio = radioList.get(radioIndex);
		// s'il s'agit de la radio en cours de lecture et qu'elle est en cours de lecture ou de chargement
		if ((playingRadioId == playRadio .getId()) && (isRadioPlaying() || isRadioLoading())){
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentRadioPlayer(playRadio), true);
		}
		else{
			launchRadio(radioIndex);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentRadioPlayer(playRadio), true);
		}

	}



	/**
	 * Returns false when the service call fails.
	 */
	private boolean isRadioLoading() {
		boolean isLoading = false;
		try {
			// status 3: buffering
			if (FromActivity().mediaPlayerService.getServiceStatus() == 3){
				isLoading = true;
			}
		} catch (RemoteException e) {
			Log.e(TAG,"",e);
		}
		return isLoading;
	}

	/**
	 * Returns false when the service call fails.
	 */
	private boolean isRadioPlaying(){
		boolean isPlaying = false;
		try {
			// status 0: playing
			if (FromActivity().mediaPlayerService.getServiceStatus() == 0){
				isPlaying = true;
			}
		} catch (RemoteException e) {
			Log.e(TAG,"",e);
		}
		return isPlaying;
	}
	
	/**
	 * Splits on single spaces and returns true if any word fully matches. With the trailing ".*"
	 * added in onFilterUpdate, a word only has to start with what the filter regex matches; for
	 * example, "radio nova" matches pattern "no.*" through "nova".
	 */
	private boolean checkSpaceFilter(String name, Pattern pattern){
		boolean check = false;
		String[] tabName = name.split(" ");
		if (tabName != null && tabName.length > 0){
			for (String wordName : tabName){
				if (pattern.matcher(wordName).matches()) {
					check = true;
					break;
				}
			}
		}
		return check;
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	protected void onFilterUpdate(String currentFilter){
		// A null filter is ignored entirely.
		if (currentFilter != null){
			filterOld = currentFilter;
			if (noFiltedRadioList==null || (filterOld != null && filterOld.isEmpty())){
				noFiltedRadioList = PreferencesUtils.PREFS_UTILS.getDB().getItemsForDisplayLocale(PreferencesUtils.PREFS_UTILS.getSavedLanguage(), PreferencesUtils.PREFS_UTILS.isPopularCountryList());
			}  
			radioList.clear();
			
			if (currentFilter.isEmpty()){
				// Cloned so that the next clear() on radioList cannot empty the cached full list.
				radioList = (ArrayList<RadioItem>) noFiltedRadioList.clone();
				refreshListView();
			}
			else{
				// Both the filter and the names are lowercased, so matching ignores case.
				String pat = filterToRegex(currentFilter.toLowerCase())+ ".*";
				Pattern pattern = Pattern.compile(pat);
				
				for (RadioItem radio: noFiltedRadioList){
					if (checkSpaceFilter(radio.getName().toLowerCase().trim(), pattern)){
						radioList.add(radio);
					}
				}
				refreshListView();
				
				// In blind mode a non-empty filter result is spoken at once; an empty filter is
				// not spoken here.
				if(parent.isBlindMode){mySpeakFilterResult();}
			}
		}
	}
	
    private void refreshListView() {
    	getAdapter().setContent(radioList);
	}
    
	@Override
	public int handleLongKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum, int actionCount) {

		if (keyboardEventEnum == FragmentKeyboard.KeyboardEventEnum.DEL){ // if long press on CANCEL key
			// Only the first repeat of a long DEL press shows the toast. Entry 0 plus the name is
			// used when the service reports an id above 0, entry 1 when it does not, and entry 2
			// when the call fails. The event is still passed to the superclass.
			if (actionCount == 0){ // if once
				String txt = "";
				try {
					int radioPlayingId = FromActivity().mediaPlayerService.getServiceRadioIdLoading();
					if (radioPlayingId > 0){
						String radioName = PreferencesUtils.PREFS_UTILS.getDB().getRadioById(radioPlayingId);
						txt = parent.getResources().getStringArray(R.array.garleza_radio_current_radio_playing)[0] +radioName;
					}
					else{
						txt = parent.getResources().getStringArray(R.array.garleza_radio_current_radio_playing)[1];
					}
				} catch (RemoteException e) {
					Log.e(TAG,"",e);
					txt = parent.getResources().getStringArray(R.array.garleza_radio_current_radio_playing)[2];
				}


				makeToast(txt,txt);
			}
		}
		return super.handleLongKeyEvent(keyboardEventEnum, actionCount);
	}



	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		List<FragmentKeyboard.NavigationKeyboard> result;

		if (hasPlayingRadio()) {
			if (navigationButtonListWithRadio == null) {
				initNavigationButtons();
			}
			result = navigationButtonListWithRadio;
		}
		else {
			if (navigationButtonListWithoutRadio == null) {
				initNavigationButtons();
			}
			result = navigationButtonListWithoutRadio;
		}

		return result;
	}


	@Override
	public boolean isHideKeyboardOnScrollEnabled() {
		// Keeps the keyboard visible while the list scrolls.
		return false;
	}









	/**
	 * Runs its work on the looper of the thread that created it, so adapter updates from service
	 * callbacks happen there.
	 */
	class HandlerServiceToUI extends Handler {

		void changeServiceStatus(int serviceStatus){
			getAdapter().setServiceStatus(serviceStatus);
			getAdapter().needUpdate();
		}
		
		/**
		 * A queued radio overrides the reported one: with nextRadioId 8 and the service reporting
		 * 5, the adapter highlights 8.
		 */
		void changeCurrentRadioId(int currentRadioId){
			int _currentRadioId = currentRadioId;
			if (nextRadioId >= 0){
				_currentRadioId = nextRadioId;
			}

			getAdapter().setCurrentRadio(_currentRadioId);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Message 0 carries a radio id and message 1 a service status, both as boxed Integer
			// objects.
			switch (msg.what) {
			case 0:
				changeCurrentRadioId((Integer)msg.obj);
				break;

			case 1:
				changeServiceStatus((Integer)msg.obj);
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * AIDL callbacks run on binder threads, so each one only posts work to the UI handler.
	 */
	class IMediaPlayerServiceListenerImplementation extends IMediaPlayerServiceListener.Stub {
		
		HandlerServiceToUI handler;
		
		public IMediaPlayerServiceListenerImplementation(HandlerServiceToUI uiHandler) {
			handler = uiHandler;
		}

		@Override
		public void setServiceRadioIdLoading(int idPlaying) throws RemoteException {
			// The int is autoboxed into an Integer, matching the cast in handleMessage.
			handler.sendMessage(handler.obtainMessage(0, idPlaying));
		}

		@Override
		public void setServiceStatus(int mode) throws RemoteException {
			handler.sendMessage(handler.obtainMessage(1, mode));
		}

		@Override
		public void sendErrorOccured() throws RemoteException {
			// The error screen is shown only when no radio is queued behind a buffering one
			// (nextRadioId == -1). Like the other callbacks, it is posted to the UI handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (nextRadioId == -1){
						// If no radio matches the id, the error screen receives a null URL.
						RadioItem failed = PreferencesUtils.PREFS_UTILS.getDB().getRadioItemById(playingRadioId);
						launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentRadioError(1, failed == null ? null : failed.getUrl()), true);
					}
				}
			});
		}
	}

}

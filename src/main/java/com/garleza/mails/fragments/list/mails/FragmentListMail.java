package com.garleza.mails.fragments.list.mails;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fsck.k9.Account;
import com.fsck.k9.GarlezaK9ProvidersHelper;
import com.fsck.k9.mail.Message;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.mails.R;
import com.garleza.mails.fragments.DeleteMessageRunnable;
import com.garleza.mails.fragments.ModelMail;
import com.garleza.mails.fragments.accounts.AccountManager;
import com.garleza.mails.fragments.compose.MailData;
import com.garleza.mails.fragments.compose.fragments.FragmentComposeMessage;
import com.garleza.mails.fragments.read.FragmentDisplayMail;
import com.garleza.mails.utils.MailToolbox;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment which display a list of mails (and Compose button), belonging to a specific Account/Folder.
 * Uses K9 classes.
 */
public class FragmentListMail extends FragmentScreenListDynamic implements LoaderManager.LoaderCallbacks<Cursor>, AdapterListMail.OnFirstLoadedCursorsInterface {
    /**
     * Boolean which indicates that the fragment has not been resumed yet
     */
    private boolean firstLoad=true;

    /**
     * Title audio based on account and folder. It will not change
     */
    private String dynamicTitle="";

    /**
     * Model from which we can query.
     */
    private ModelMail mModel;

    /**
     * Parameter set to true by needToScroll() to indicate position was set and known, but listView was not yet loaded
     */
    private boolean needToScrool=false;

    /**
     * Last temporary known used position to scroll the list (eventhough it does not imply that listview was previously loaded)
     */
    private int localIndex=0;

    @Deprecated
    public FragmentListMail() {
        super();
    }

    /**
     * Constructor to launch ListMailsFragment with the given model from which it will query.
     * @param adapter
     * @param mModel
     */
    public FragmentListMail(AdapterListMail adapter, ModelMail mModel) {
        // Registers this fragment so the adapter can call back once its first cursors are in.
        // onFirstLoadedCursors unregisters it after a single call.
        super(adapter,R.array.empty_title);
        adapter.setFirstLoadedCursorsListener(this);
        this.mModel = mModel;
      }

    /**
     * Get an instance of ListMailsFragment on the inbox folder of the default account.
     * Also a folder name will be constructed to display a meaningfull name to user. eg: inbox, outbox, ..
     * @param parent
     * @return the instance created
     */
    public static FragmentListMail getInstance(Context parent) {
        // Opens the inbox of whatever account AccountManager reports as default. The other
        // overloads take an explicit account or folder.
        AccountManager mAccountManager = new AccountManager(parent);
        Account currentAccount=mAccountManager.getDefaultAccount();
        String currentFolder=currentAccount.getInboxFolderName();
        return getInstance(parent,currentAccount,currentFolder);
    }

    /**
     * If we want the default inbox folder of a specific  account.
     * Look in getInstance(parent). Useful when account has just been created.
     */
    public static FragmentListMail getInstance(Context parent,Account account) {
        String currentFolder=account.getInboxFolderName();
        return getInstance(parent,account,currentFolder);
    }



    /**
     *Get an instance of ListMailsFragment based on the given account and folder.
     * See getInstance(parent)
     * @param parent
     * @param account
     * @param folder
     * @return
     */
    public static FragmentListMail getInstance(Context parent,Account account,String folder) {
        Log.e("GarlezaMails","folder="+folder);
        ModelMail mModel = new ModelMail(account, folder);
        // Zoom mode means not in blind mode and the VI keyboard mode parameter equal to 2. The
        // adapter receives the negation of this flag.
        boolean viModeZoom=!ParametersInstance.BLIND_MODE(parent)&&ParametersInstance.VI_KEYBOARD_MODE(parent)==2;
        AdapterListMail adapter = new AdapterListMail(parent,mModel,!viModeZoom);
        return new FragmentListMail(adapter,mModel);
    }

    /**
     * Initialize Loader to be able to query using buildContentURI() method.
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loader id 0 with no args. onCreateLoader builds the query from mModel, so mModel must
        // already be set by the constructor.
        getLoaderManager().initLoader(0,null,this);
        // The folder title is resolved once here and reused by onCreateView. It is not recomputed
        // later.
        dynamicTitle= MailToolbox.getFriendlyFolderName(parent,mModel.getCurrentAccount(),mModel.getCurrentFolder());
        // Starts a refresh for every account, not only the one shown, each time the fragment is
        // created.
        checkMail();
    }

    /**
     * Initialize the audio cursor, and title of the window.
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // First verify that parent account of that current window was not deleted.
        if(mModel!=null&&mModel.getCurrentAccount()!=null){


                // The account may have been removed while this screen sat in the back stack.
                // Rendering it would query a provider URI for a missing account, so the fragment
                // closes and returns no view.
                AccountManager manager=new AccountManager(getCurrentContext());
                if(!manager.accountExists(mModel.getCurrentAccount())){
                    Log.e("FragmentListMail","Account deleted, return to previous fragment");
                    parent.finishCurrentFragment();
                    return null;
                }

        }


        View result = super.onCreateView(inflater, container, savedInstanceState);
        listViewMenu.setDividerHeight(5);
        // firstLoad is only cleared in onResume, so the list is reset to the top just once. Views
        // recreated later keep the stored cursor position.
        if(firstLoad){
            setIndexCursor(0);
            listViewMenu.setSelectionFromTop(0,0);
        }
        setTitle(dynamicTitle,false);
        ViewGroup.LayoutParams params=container.getLayoutParams();
        params.width= ViewGroup.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(params);
        return result;

    }

    /**
     * When resuming, read the title and the element where we are.
     * @param cpt
     */
    @Override
    public void playAtResume(int cpt){
        // On the first resume nothing is spoken here. The title and current item are announced by
        // onFirstLoadedCursors once data has loaded.
        if(!firstLoad) {
            String title = getTitleAudio();
            String currentCursorInfo = getAudioToReadOnScroll();
            launchAudioTask(52,title + currentCursorInfo,true,true);
        }
    }

    /**
     * Hide the Compose option in the list of letters when in VI Keyboard Zoom Mode, unless in Blind Mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Compose stays available in blind mode, or when the zoom keyboard mode is anything other
        // than 2. The list is then redrawn so that position 0 shows or hides the button.
        getAdapter().setComposeButtonEnabled(parent.isBlindMode || !(getZoomKeyboardMode()==2));

        getAdapter().notifyDataSetChanged();


        firstLoad=false;

    }

    /**
     * Force refresh of mails for all accounts.
     */
    private void checkMail() {
        AccountManager mAccountManager=new AccountManager(parent);
        for(Account current : mAccountManager.getAccounts()){
            mModel.checkMail(parent,current,true,true);
        }

    }

    /**
     * Action when a mail is clicked. Select it and read it, unless in Blind Mode.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView,
                            View view,
                            int position,
                            long id) {
        // Touch selection is ignored in blind mode, and out-of-range positions are dropped.
        if(!parent.isBlindMode&&position>=0&&position<getRealCount()) {
            vibrate();
            setIndexCursor(position);
            readMail(position);
        }
    }

    /**
     * Handle the read/delete/compose/contextual menu keyboard event.
     * @param element
     */
    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum element) {
        // The base class handles the key first, which can move the cursor. The index is read only
        // afterwards.
        super.handleKeyEvent(element);
        int position=getIndexCursor();
        Log.e("GarlezaMails","position="+position);
        Message selected=null;
        switch(element){
            case DEL:
                Message messageToDel=getSelectedMessage(position);
                if(messageToDel!=null) {
                    String[] message = parent.getResources().getStringArray(R.array.garleza_mails_confirm_suppress_message2);
                    message[0] = message[0].replace("$subject", messageToDel.getSubject());
                    message[1] = message[1].replace("$subject", messageToDel.getSubject());
                    DeleteMessageRunnable messageDeleter = new DeleteMessageRunnableAndClose(mModel, messageToDel);
                    // Confirmation dialog for deletion. On confirm, the runnable deletes the
                    // message and then posts its follow-up on the UI thread.
                    FragmentScreenListYesNoSynchronous toLaunch = new FragmentScreenListYesNoSynchronous(message[0], message[1], messageDeleter) {
                        @Override
                        public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum element) {
                            super.handleKeyEvent(element);
                            switch (element) {
                                case DEL:
                                    // A second DEL press inside the dialog confirms, so DEL twice
                                    // deletes the message.
                                    yesAction();
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
                            Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> result = super.getDestinationTypesList();
                            // DEL must open a SCREEN-type destination, the same mapping this list
                            // uses, so that the dialog receives the key.
                            result.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
                            return result;
                        }
                    };

                    launchContextualMenuScreen(toLaunch);
                }
                break;
            case YES: //Read the mail
                readMail(position);

                break;
            case MENU: //Launches contextual menu
                selected = getSelectedMessage(position);
                launchContextualMenuScreen(new FragmentMenuListMail(mModel, selected, false));
                break;
            case UP:
            case DOWN:

                // Only in-range positions are remembered, so a later deferred scroll in
                // onLoadFinished cannot target an invalid row.
                if(position>=0&&position<getRealCount()){
                    localIndex=position;
                }
                break;
            case ONE: //Composes new mail
                writeMessage();
                break;
            default:
                break;
        }

    }

    /**
     * Specify the global menu screen.
     * @return
     */
    @Override
    public FragmentScreen getGlobalMenuScreen() {
        return new FragmentMenuListMail(mModel);
    }

    /**
     * Specify the contextual menu screen of the message at the given position.
     * @param position
     * @return
     */
    @Override
    public FragmentScreen getContextualMenuScreen(int position) {
        Message selected = getSelectedMessage(position);
        return new FragmentMenuListMail(mModel, selected, true);
    }

    /**
     * Link the DEL key to launch a delete message request containing the currently selected message.
     * @return
     */
    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
        Map<FragmentKeyboard.KeyboardEventEnum,SkeletonActivity.FragmentScreenType> result=super.getDestinationTypesList();
        result.put(FragmentKeyboard.KeyboardEventEnum.DEL,  SkeletonActivity.FragmentScreenType.SCREEN);
        return result;
    }

    /**
     * Redefine getNavigationKeyboardTypes to display the Compose key (ONE) and the global menu key.
     * @return
     */
    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return new FragmentKeyboard.NavigationKeyboardBuilder()
                .addKey(FragmentKeyboard.KeyboardEventEnum.ONE, "\ue063",FragmentKeyboard.KeyboardEventEnum.YES).addKey(FragmentKeyboard.KeyboardEventEnum.GLOBAL_MENU)
                .buildAsList();
    }

    /**
     * Return the associated ListMailAdapter.
     * @return
     */
    @Override
    public AdapterListMail getAdapter() {
        return (AdapterListMail)super.getAdapter();
    }

    class FinishFragmentRunnable implements Runnable{

        @Override
        public void run() {
        }
    }

    class DeleteMessageRunnableAndClose extends DeleteMessageRunnable {

        public DeleteMessageRunnableAndClose(ModelMail model, Message message){
            super(model,message);
        }
        @Override
        public void run() {
            // The deletion runs first, then the follow-up is posted with runOnUiThread. This way
            // it reaches the UI thread whichever thread ran this runnable.
            super.run();
            parent.runOnUiThread(new FinishFragmentRunnable());
         }
    }

    /////////////
    //
    // MAIL PROCESSING USING K9 CLASSES
    //
    ////////////
    /**
     * Return the message based on account, folder and position matching
     * @param position
     * @return mModel.getMessageAtPosition(position)
     */
    public Message getSelectedMessage(int position){
        Message result=null;
        //Skip the compose button (if enabled) and the last "more messages" item
        if(mModel!=null&&(position>0||(position==0&&!getAdapter().isComposeButtonEnabled()))&&position<getRealCount()-1) {
            result= mModel.getMessageAtPosition(position-(getAdapter().isComposeButtonEnabled()?1:0));
        }
        return result;
    }


    /**
     * Launch either displayMail (or the draft editor in the drafts folder) on the selected message, compose a new mail
     * if the call is made on the compose button, or load more messages if the call is made on the "more messages" item.
     */
    public void readMail(int position){
        // The position is stored before any branch, so it is kept even when a message screen or
        // compose screen opens.
        localIndex=position;
        if(position>=0&&position<=getRealCount()){
            if((position>0||!getAdapter().isComposeButtonEnabled())&&position!=getRealCount()-1){
                Message message=getSelectedMessage(position);
                // In the drafts folder a message opens in the editor as a draft. Everywhere else
                // it opens read-only.
                if(mModel.getCurrentFolder().equals(mModel.getCurrentAccount().getDraftsFolderName())){
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,FragmentComposeMessage.getInstance(parent,mModel,message, MailData.ActionType.EDIT_DRAFT),true);
                }else {
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentDisplayMail(mModel, message), true);
                }
            }else if((position==0&&getAdapter().isComposeButtonEnabled())){
                writeMessage();
            }else{
                // The "more messages" row extends the model's list. The loading flag lets the
                // adapter show progress until the loader delivers a new cursor.
                mModel.loadMoreMessages();
                getAdapter().setIsLoading(true);
                launchAudioTaskScroll();
            }

        }

    }

    /**
     * Action to create a FragmentComposeMessage without initial paramaters.
     */
    public void writeMessage(){
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentComposeMessage.getInstance(parent,mModel),true);
    }

    /**
     * Show the dividers between the items of the list.
     * @return
     */
    @Override
    public boolean setDividerVisible() {
        return true;
    }

    /**
     * Force to use dynamic language under VI keyboard.
     * @return
     */
    @Override
    public FragmentScreen.LanguageType getLanguageType() {
        return FragmentScreen.LanguageType.DYNAMIC;
    }


    @Override
    public void changeSpeechRate(int modifierSpeed) {

    //Vibration feedback
        vibrate();
        // The rate moves in steps of 0.2 and defaults to 1.0 when unset. A step is applied only if
        // the result stays below 3.0 or above 0.4; otherwise the rate is unchanged. For example,
        // 2.9 stays 2.9 on increase because 3.1 is not below 3.0, and 0.5 stays 0.5 on decrease
        // because 0.3 is not above 0.4.
        float oldRate= ParametersInstance.getFloatParameter(parent, GarlezaParameters.DYNAMIC_RATE,1.0f);
        if(modifierSpeed>0){
            oldRate=oldRate+0.2f<3.0f?oldRate+0.2f:oldRate;
        }else{
            oldRate=oldRate-0.2f>0.4f?oldRate-0.2f:oldRate;
        }
        // The engine is updated before the value is persisted, and the new speed is heard on the
        // re-read that follows.
        parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setSpeechRate(""+oldRate);
        ParametersInstance.setFloatParameter(parent, GarlezaParameters.DYNAMIC_RATE,oldRate);

        launchAudioTask(52,getAudioToReadOnScroll(),true,true);
    }

    ////////////
    //
    // K9 CURSORLOADER CONFIGURATION
    //
    ///////////

    /**
     * Return the ContentProvider URI of the actual query depending on the current account in modelMail
     * @return
     */
    public Uri buildContentURI(){
        Account account=mModel.getCurrentAccount();
        // Provider path is "account/<uuid>/messages", so each account has its own URI. Switching
        // accounts needs a new loader query.
        return GarlezaK9ProvidersHelper.getUriOfProvider(parent, GarlezaK9ProvidersHelper.AvailableK9Providers.EMAIL_PROVIDER,"account/"+account.getUuid()+"/messages");
    }

    /**
     * Builds the COLUMNS list, which rows should be returned by the provider
     * @return
     */
    public String[] buildProjection(){

        return ModelMail.PROJECTION;
    }

    /**
     * Build the SELECTION parameter of the request (eg:folder's id)
     * @return the selection on the folder id
     */
    public String buildSelection(){
        StringBuilder result=new StringBuilder();
        // The folder id is concatenated into the selection rather than bound, so
        // buildSelectionArgs stays empty. Example: an id of 12 gives "folder_id = 12".
        String folderId=""+ModelMail.getFolderId(mModel.getCurrentAccount(),mModel.getCurrentFolder());
        result.append("folder_id"+" = "+folderId);

        return result.toString();
    }

    /**
     * Build the ARGS of the selection in buildSelection(). No args are used.
     * @return an empty array of string
     */
    public String[] buildSelectionArgs(){
        List<String> result=new ArrayList<String>();
        return result.toArray(new String[]{});
    }
    /**
     * Build the SORTORDER parameter (eg: by reverse date)
     * @return the sort order
     */
    public String buildSortOrder(){
        StringBuilder result=new StringBuilder();

        // Fixed to "date DESC", so the newest mail comes first, right after the compose row.
        boolean sortAscending=false;
        String ascendingResult=sortAscending?" ASC":" DESC";
        String sortColumnResult="date";
        result.append(sortColumnResult+ascendingResult);
        return result.toString();
    }

    /**
     * Called when the first query has been launched, to launch the first audiotask running over the intro
     */
    @Override
    public void onFirstLoadedCursors() {
        // Runs once. The listener is cleared at the end, so later cursor loads do not re-announce
        // the title.
        listViewMenu.setSelectionFromTop(getIndexCursor(),0);

        String title = getTitleAudio();
        String currentCursorInfo = getAudioToReadOnScroll();
        launchAudioTask(52,title + currentCursorInfo, true, true);
        getAdapter().setFirstLoadedCursorsListener(null);
    }

    /*****
     *  CURSOR LOADER CALLBACKS
     *****/
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader result;
        result=new  CursorLoader(parent,
                buildContentURI(), buildProjection(), buildSelection(), buildSelectionArgs(),
                buildSortOrder());

        return result;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader,
                               Cursor cursor) {
        Log.d("FragmentListMail","onLoadFinished cursorSize="+(cursor!=null?cursor.getCount():-1));
        // Model and adapter get the same cursor, so getMessageAtPosition and the displayed rows
        // stay aligned.
        mModel.setListMessages(cursor);
        getAdapter().setCursor(cursor);
        // A scroll requested through needToScroll is applied only when the stored index fits the
        // loaded rows. Otherwise it stays pending for the next load.
        if(needToScrool&&localIndex<getRealCount()){
            needToScrool=false;
            setIndexCursor(localIndex);
            listViewMenu.setSelection(localIndex);
        }
    }

    /**
     * For safety: remove handled cursor from modelMail object.
     * @param loader
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // After a reset the loader's cursor must no longer be used, so both holders drop it.
        mModel.setListMessages(null);
        getAdapter().setCursor(null);
    }
    /**
     * Marks that localIndex should be scrolled to on the next finished load, since the list may
     * not be populated yet.
     */
    public void needToScroll(){
        this.needToScrool=true;
    }
}

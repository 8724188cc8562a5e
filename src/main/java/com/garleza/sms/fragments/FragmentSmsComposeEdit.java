/*
 * Drives a compose screen that edits either a recipient address or a message body, chosen by a
 * CONTENT_TYPE kept in the fragment arguments together with the prefilled text under "data_set".
 * On YES, the single-address mode appends the typed address to the recipient list and pushes a
 * message-mode instance that shares the same list, message URI and file path. The multi-address
 * mode appends the address and closes itself. Message modes build an MmsSendingManager in onCreate
 * and, on YES, hand recipients, body and manager to FragmentScreenMultiReceiversSubmit. bodyBackup
 * mirrors the edited text after keys, voice input and contact picks, so a rebuilt view gets it
 * back. Leaving with text asks for confirmation, and confirming, like an activity stop, saves a
 * draft either through the manager (MMS) or as an SMS draft row matched by thread id.
 */
package com.garleza.sms.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardType;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.sms.R;
import com.garleza.sms.GarlezaSms;
import com.garleza.sms.adapters.MessageBoxAdapter;
import com.garleza.sms.adapters.MmsBoxAdapter;
import com.garleza.sms.adapters.SmsBoxAdapter;
import com.garleza.sms.fragments.conversations.FragmentListThreads;
import com.garleza.sms.imported.data.DraftCache;
import com.garleza.sms.utilities.ActivityOnStopListener;
import com.garleza.sms.utilities.ConversationUtils;
import com.garleza.sms.utilities.MmsHelper;
import com.garleza.sms.utilities.MmsSendingManager;
import com.garleza.sms.utilities.SmsHelper;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Edit screen used to compose a message: either the recipient address or the message body
 */
public class FragmentSmsComposeEdit extends FragmentScreenScrollEditText
                                    implements ActivityOnStopListener, MmsHelper.MessageStatusListener {

    /**
     * Recipient addresses, held by reference. createInstance passes this same list into the next
     * screen, so an address added here is seen by the message screen and by whoever created this
     * fragment.
     */
    private ArrayList<String> recipients;
    /**
     * Created only in message modes in onCreate and null in address modes, so sendMessage and
     * saveDraft check it before use.
     */
    private MmsSendingManager manager = null;
    /**
     * When non-null, onCreate loads the existing message at this URI through
     * MmsSendingManager.load instead of starting a new one; it is also forwarded to the message
     * screen.
     */
    private Uri messageUri = null;
    private String filepath = null;

    //manage draft
    private boolean isFirstOnCreateView = true;
    /**
     * Last known text of the editor, refreshed after key, long-key, voice and pick events.
     * onCreateView reapplies it last, so it overrides the extra content and the prefilled body;
     * null means nothing to restore.
     */
    private String bodyBackup = null;


	/**
	 * Enum with all compose modes
	 */
    public enum CONTENT_TYPE {
        /** unicast address */
        ADDRESS,
        /** unicast message */
        MESSAGE,
        /** multicast address */
        ADDRESS_MULTI,
        /** multicast message */
        MESSAGE_MULTI
    }

    /**
     * Builds an empty recipient list and no title. Lifecycle methods read the content type from
     * the arguments without a null check, so arguments carrying it must be set before the fragment
     * is shown.
     */
    public FragmentSmsComposeEdit(){
        recipients = new ArrayList<String>();
    }

    public FragmentSmsComposeEdit(int id_title_resource, ArrayList<String> recipients, Uri messageUri, String filepath){
        super(id_title_resource);
        this.recipients = recipients;
        this.messageUri = messageUri;
        this.filepath = filepath;
    }

    /**
     * Defaults to the single-address mode with no recipients, an empty body, and no URI or
     * attachment.
     */
    public static FragmentSmsComposeEdit createInstance(){
        return createInstance(new ArrayList<String>(), "", CONTENT_TYPE.ADDRESS);
    }
    public static FragmentSmsComposeEdit createInstance(ArrayList<String> list_recipient, String fwdMessage, CONTENT_TYPE content_type){
        return createInstance(list_recipient, fwdMessage, content_type, null);
    }
    public static FragmentSmsComposeEdit createInstance(ArrayList<String> list_recipient, String fwdMessage, CONTENT_TYPE content_type, Uri messageUri){
        return createInstance(list_recipient, fwdMessage, content_type, messageUri, null);
    }

    /**
     * Picks the title resource by mode: both address modes get the address title and both message
     * modes the message title. The mode and the prefilled body are stored in the arguments under
     * the keys every other method reads back.
     */
    public static FragmentSmsComposeEdit createInstance(ArrayList<String> list_recipient, String fwdMessage, CONTENT_TYPE content_type, Uri messageUri, String filepath){
        FragmentSmsComposeEdit fragment;
        Bundle bundle = new Bundle();

        if(content_type == CONTENT_TYPE.ADDRESS || content_type == CONTENT_TYPE.ADDRESS_MULTI)
            fragment = new FragmentSmsComposeEdit(R.array.garleza_sms_sms_composer_address_title, list_recipient, messageUri, filepath);
        else
            fragment = new FragmentSmsComposeEdit(R.array.garleza_sms_sms_composer_message_title, list_recipient, messageUri, filepath);
        bundle.putSerializable("sms_composer_edit_content_type", content_type);
        bundle.putSerializable("data_set", fwdMessage);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * True only for MESSAGE and MESSAGE_MULTI; address modes and missing arguments give false, so
     * addresses are typed without automatic capitals.
     */
    @Override
    public boolean isAutoUpperEnabled(){
        return getArguments() != null &&
               getArguments().containsKey("sms_composer_edit_content_type") &&
               (( (CONTENT_TYPE)getArguments().getSerializable("sms_composer_edit_content_type")) == CONTENT_TYPE.MESSAGE ||
                ( (CONTENT_TYPE)getArguments().getSerializable("sms_composer_edit_content_type")) == CONTENT_TYPE.MESSAGE_MULTI);
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        CONTENT_TYPE contentType = (CONTENT_TYPE) getArguments().getSerializable("sms_composer_edit_content_type");

        // Only message modes need a sending manager; address screens leave it null.
        if((contentType == CONTENT_TYPE.MESSAGE || contentType == CONTENT_TYPE.MESSAGE_MULTI) && getArguments().containsKey("data_set")){

            String body = getArguments().getString("data_set");
            Log.e("FragmentSmsComposeEdit", "onCreate messageUri="+messageUri);

            // Example: when coming from the address screen with no URI, a new manager starts from
            // the shared recipient list and the forwarded body; with a URI, the stored message is
            // loaded for the same recipients.
            if(messageUri == null){
                manager = new MmsSendingManager(parent, recipients, body);
            }else{
                manager = MmsSendingManager.load(parent, recipients, body, messageUri);
            }

            // The status listener is registered only here, so callbacks reach this fragment only
            // when an image path was supplied.
            if(manager != null && !TextUtils.isEmpty(filepath)) { //add image attachment
                manager.setMessageStatusListener(this);
                manager.addImage(Uri.parse("file://"+filepath), false);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Log.d("FragmentSmsComposeEdit", "onCreateView isFirstOnCreateView="+isFirstOnCreateView);
        // Order matters here: the extra content is set first and is then replaced by the prefilled
        // body in message modes. The flag limits both steps to the first view creation, so a
        // recreated view skips them and relies on bodyBackup.
        if(isFirstOnCreateView){
            Log.d("FragmentSmsComposeEdit", "onCreateView bodyBackup="+bodyBackup);
            setTextContent(getExtraContent());
        }
        if(isFirstOnCreateView){
            CONTENT_TYPE contentType = (CONTENT_TYPE) getArguments().getSerializable("sms_composer_edit_content_type");

            if((contentType == CONTENT_TYPE.MESSAGE || contentType == CONTENT_TYPE.MESSAGE_MULTI) && getArguments().containsKey("data_set"))
                setTextContent(getArguments().getString("data_set"));
            isFirstOnCreateView = false;
        }
        //load text backup if defined
        if(bodyBackup != null){
            setTextContent(bodyBackup);
        }

        return view;
    }


    @Override
    public LinkedList<KeyboardType> getKeyBoardTypeList(){
        LinkedList<KeyboardType> types = null;

        CONTENT_TYPE contentType = (CONTENT_TYPE) getArguments().getSerializable("sms_composer_edit_content_type");

        // Address modes get only the localized dialer keyboard. Message modes cycle through
        // lower-case, numeric and upper-case multiline keyboards.
        switch(contentType){
            case ADDRESS:
            case ADDRESS_MULTI:
                types = new LinkedList<KeyboardType>(Arrays.asList(KeyboardType.DIALER_LOCALIZED));
                break;
            case MESSAGE:
            case MESSAGE_MULTI:
                types = new LinkedList<KeyboardType>(Arrays.asList( KeyboardType.LETTER_LOWER_MULTILINE,
                                                                             KeyboardType.NUMERIC,
                                                                             KeyboardType.LETTER_UPPER_MULTILINE) );
                break;
            default:
                types = new LinkedList<KeyboardType>(Arrays.asList(KeyboardType.DIALER));
                break;
        }

        return types;
    }


    @Override
    public void handleKeyEvent(KeyboardEventEnum eventKey){


        CONTENT_TYPE contentType = (CONTENT_TYPE) getArguments().getSerializable("sms_composer_edit_content_type");
        // NO with text present asks the base screen whether to confirm. If it does, the text is
        // backed up and the exit dialog from actionWhenNOPressed is shown instead of the base NO
        // handling.
        if(eventKey == KeyboardEventEnum.NO && !TextUtils.isEmpty(getEditTextContent())){
            vibrate(); //vibrate when asking
            if(launchConfirmationScreen()) {
                // backup content and exit
                bodyBackup = getEditTextContent();
                actionWhenNOPressed();
                return;
            }
        }else if(eventKey == KeyboardEventEnum.MENU &&
                    (contentType == CONTENT_TYPE.ADDRESS || contentType == CONTENT_TYPE.ADDRESS_MULTI)){
            bodyBackup = getEditTextContent();
            vibrate();
            try {
                // Request code 0 matches the case in onActivityResult. If starting it throws (for
                // example, when no app handles the action), the error is only logged and the
                // screen stays as it is.
                startActivityForResult(new Intent("com.garleza.action.PICK_VOICELINK"), 0);
            } catch (Throwable t){
                Log.e("DialerScreen", "Voicelink application not found");
            }
            return;
        }

        // The base class applies the key to the text first, so the backup taken next already
        // includes the key.
        super.handleKeyEvent(eventKey);
        bodyBackup = getEditTextContent();

        switch(eventKey){

            case YES:

                switch((CONTENT_TYPE)getArguments().getSerializable("sms_composer_edit_content_type")){
                    // With an address typed, it is appended to the shared list and a MESSAGE
                    // screen is pushed carrying the forwarded body, URI and file path. With no
                    // address, a yes/no screen built from the two strings of the no-recipients
                    // array is shown instead.
                    case ADDRESS:
                        if(!TextUtils.isEmpty(getEditTextContent())){
                            recipients.add(getEditTextContent());
                            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                                              FragmentSmsComposeEdit.createInstance(recipients,
                                                               getArguments().containsKey("data_set")?getArguments().getString("data_set"):"",
                                                               CONTENT_TYPE.MESSAGE, messageUri, filepath),
                                              true);
                        }else{
                            launchContextualMenuScreen(new FragmentScreenScrollYesNo(parent.getResources().getStringArray(R.array.garleza_sms_no_recipients)[0],
                                                                                     parent.getResources().getStringArray(R.array.garleza_sms_no_recipients)[1]));
                        }
                        break;
                    // Appends only a non-empty address and then closes this screen; the creator
                    // sees the new address through the shared list.
                    case ADDRESS_MULTI:
                        if(!TextUtils.isEmpty(getEditTextContent())){
                            recipients.add(getEditTextContent());
                        }

                        parent.finishCurrentFragment();

                        break;
                    case MESSAGE:
                    case MESSAGE_MULTI:
                        Log.e("SMS-Multi", "recipients="+recipients);

                        // Both message modes send the same way; the list may hold one or many
                        // recipients.
                        sendMessage();

                        break;
                }

                return;
            default:
                break;
        }
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled pick leaves the text unchanged.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data){
        Log.e("FragmentSmsComposeEdit", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK  )
            return;

        switch (requestCode){
            case 0: // voicelink contact pick
                // The picked value in the "data1" extra replaces the text and also becomes the
                // backup, so voice input appended later builds on it.
                bodyBackup = data.getStringExtra("data1"); //backup for adding voice
                setTextContent(data.getStringExtra("data1"));
                break;
        }
    }


    @Override
    public void setRecognizedText(String recognizedText){
        super.setRecognizedText(recognizedText);
        // Appends to the backup rather than replacing it. Example: a null backup plus "hello"
        // gives "hello", and "hi " plus "there" gives "hi there".
        bodyBackup = (bodyBackup == null ? "" : bodyBackup) + recognizedText; //backup for adding voice
    }

    @Override
    protected void actionWhenNOPressed() {

        String[] text;
        // Address modes always show the plain exit message. Message modes show the save-draft
        // warning only when the text is non-empty, since an empty body has nothing to save.
        switch((CONTENT_TYPE)getArguments().getSerializable("sms_composer_edit_content_type")){
            case ADDRESS:
            case ADDRESS_MULTI:
                text = parent.getResources().getStringArray(R.array.exit_message);
                break;
            case MESSAGE:
            case MESSAGE_MULTI:
                if(TextUtils.isEmpty(getEditTextContent()))
                    text = parent.getResources().getStringArray(R.array.exit_message);
                else
                    text = parent.getResources().getStringArray(R.array.garleza_sms_warning_save_draft);
                break;
            default:
                text = parent.getResources().getStringArray(R.array.exit_message);
        }

        // The first array entry and the second are passed as the dialog's two strings. YES runs
        // actionYESRunnable (save the draft and navigate), and NO runs actionNORunnable.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNo(text[0], text[1],
                                                                                                                 new Runnable() {
                                                                                                                     public void run() {
                                                                                                                         actionYESRunnable();
                                                                                                                     }
                                                                                                                }, new Runnable() {
                                                                                                                    public void run() {
                                                                                                                        actionNORunnable();
                                                                                                                    }
                                                                                                                }), true);
    }

    @Override
    protected void actionYESRunnable() {
        // Requires the hosting activity to be a GarlezaSms; any other host fails this cast.
        GarlezaSms.FROM status_from = ((GarlezaSms) parent).getStatus_from();

        // The draft is saved before the recipient is removed below, so the thread lookup in
        // saveDraft still sees the full recipient list.
        saveDraft();

        switch((CONTENT_TYPE)getArguments().getSerializable("sms_composer_edit_content_type")){
            // In single MESSAGE mode the last address is dropped, which is the one the ADDRESS
            // screen appended before pushing this screen. Going back then does not repeat it;
            // MESSAGE_MULTI keeps its list.
            case MESSAGE:
                if(recipients.size()>0)
                    recipients.remove(recipients.size() - 1);
                break;
            default:
                break;
        }

        // When the compose flow came from SMS, the screen goes to a message list instead of simply
        // going back. View mode 1 opens the thread list; otherwise the "pref_temp_mode" preference
        // picks the SMS box (0) or the MMS box.
        if(status_from == GarlezaSms.FROM.SMS){

            if(ConversationUtils.getViewMode(parent) == 1){
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentListThreads.create(parent), false);
            }else {
                if(parent.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE).getInt("pref_temp_mode", 0) == 0){
                    MessageBoxAdapter mainSmsBoxAdapter = new SmsBoxAdapter(parent, R.layout.garleza_sms_content_list_item);
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMessageBox(mainSmsBoxAdapter, new int[]{1, 3, 5}, R.array.garleza_sms_sms_mainbox_title, SmsHelper.DISPLAY_MODE.SMS), false);
                }else{
                    MessageBoxAdapter mmsBoxAdapter = new MmsBoxAdapter(parent, R.layout.garleza_sms_content_list_item);
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMessageBox(mmsBoxAdapter, new int[]{1, 3, 4}, R.array.garleza_sms_mms_mainbox_title, SmsHelper.DISPLAY_MODE.MMS), false);
                }
            }



        }else{
            // Any other origin passes NO to the base handler, which runs its normal back
            // behaviour.
            super.handleKeyEvent(KeyboardEventEnum.NO);
        }
    }

    public void sendMessage(){
        if(recipients != null){

            String body = getEditTextContent();

            // The manager's body is updated first, so the submit screen sends the edited text
            // rather than the prefilled body. The last argument is true only when an attachment
            // path was given.
            if(manager != null) manager.setBody(body);

            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                              new FragmentScreenMultiReceiversSubmit(recipients, body, manager, filepath != null),
                              true);
        }

    }

    @Override
    protected boolean defineActionWhenButtonNOPressed(){
        return true;
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Mirrors the NO key: back with text present backs up the text and shows the exit dialog,
        // returning true to consume the key. An empty editor falls through to the base handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(getEditTextContent())){
            if(launchConfirmationScreen()) {
                // backup content and exit
                bodyBackup = getEditTextContent();
                actionWhenNOPressed();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


	/**
	 * saves the conversation as draft
	 */
    private void saveDraft(){
        Log.d("FragmentSmsComposeEdit", "saveDraft");

        CONTENT_TYPE contentType = (CONTENT_TYPE)getArguments().getSerializable("sms_composer_edit_content_type");
        // Only message modes with at least one recipient save anything; address screens and empty
        // lists return without a toast.
        if((contentType == CONTENT_TYPE.MESSAGE || contentType == CONTENT_TYPE.MESSAGE_MULTI) && recipients != null && !recipients.isEmpty()){

            // Retrieve the current body
            String body = getEditTextContent();
            // The set removes duplicate addresses. Example: ["123","123","456"] becomes
            // {"123","456"} and maps to the same thread as the two distinct addresses.
            Set<String> recipientSet = new HashSet<String>();
            for(String recipient : recipients){
                recipientSet.add(recipient);
            }

            long threadId = SmsHelper.Sms.Threads.getOrCreateThreadId(parent, recipientSet); //1. Find thread_id
            Log.i("FragmentSmsComposeEdit", "threadId("+threadId+") found");

            // The MMS path is taken only when the manager reports that MMS is required. It saves
            // asynchronously and only when there is MMS content to save.
            boolean isMms = manager != null && manager.requiresMms();

            if(isMms) {

                manager.setBody(body);

                if(manager.hasMmsContentToSave()){
                    manager.asyncUpdateDraftMmsMessage(threadId);
                }

            }else
            {
                // The SMS path saves no empty body and, by returning here, shows no toast.
                if(body == null || body.isEmpty() || (recipients.size() == 0))
                    return;


                // Find the draft id for the current conversation
                long draftId = -1;

                // The draft table is scanned only when the cache marks this thread as having a
                // draft. Otherwise the draft id stays -1 and a new row is inserted.
                if(DraftCache.getInstance().hasDraft(threadId)){
                    Log.i("FragmentSmsComposeEdit", "draft found in cache");
                    Cursor cursor = parent.getContentResolver().query(SmsHelper.Sms.Draft.CONTENT_URI, null, null, null, null); //2. Retrieve all drafts

                    if (cursor != null) {
                        try {
                            // The first draft row whose thread_id matches is used; the cursor is
                            // closed in finally even if reading a column throws.
                            while (cursor.moveToNext()) {

                                long curDraftThreadId = cursor.getLong(cursor.getColumnIndex("thread_id")); //3. For a given draft, retrieve thread_id

                                if(threadId == curDraftThreadId){
                                    draftId = cursor.getLong(cursor.getColumnIndex("_id"));
                                    Log.i("FragmentSmsComposeEdit", "if found threadId(" + threadId + ")->draftId(" + draftId + ")");
                                    break;
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                }

                // An existing draft is updated in place at its id URI. Otherwise a new draft row
                // is inserted, and the cache is marked only when the insert returned a URI.
                if (draftId != -1) { // If a draft already exist, update body
                    Uri uri = Uri.withAppendedPath(SmsHelper.Sms.Draft.CONTENT_URI, ""+draftId);
                    SmsHelper.Sms.Draft.saveMessage(parent.getContentResolver(), uri, body);
                    Log.i("FragmentSmsComposeEdit", "draft exist, let's edit it");

                } else { // Else, create one new draft
                    Log.i("FragmentSmsComposeEdit", "draft doesn't exist, let's create it");
                    Uri uri = SmsHelper.Sms.Draft.addMessage(parent.getContentResolver(), "", body, "", System.currentTimeMillis(), threadId);
                    if (uri != null) {
                        DraftCache.getInstance().setDraftState(threadId, true); //Update draft cache
                    }
                    Log.e("FragmentSmsComposeEdit", "draft created at uri=" + uri);
                }

            }


            // Reached after an SMS update or insert, and on the MMS path whether or not content
            // was saved.
            Toast.makeText(parent, "Draft saved", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityStop(){
        saveDraft();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSoftKeyboardEnabled(){
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ZoomKeyboardLayout> getCustomSoftKeyboardLayoutList(){
        List<ZoomKeyboardLayout> list = null;

        CONTENT_TYPE contentType = (CONTENT_TYPE)getArguments().getSerializable("sms_composer_edit_content_type");
        switch(contentType){
            case ADDRESS:
            case ADDRESS_MULTI:
                list = Arrays.asList(new ZoomKeyboardLayout(R.xml.softkeyboard_layout_compose_number) );
                break;
            default:
                list = super.getCustomSoftKeyboardLayoutList();
                break;
        }

        return list;
    }




    @Override
    public int handleLongKeyEvent(KeyboardEventEnum event, int keyBoardLongTouchCount){
        // The base class handles the long press first, and the backup then captures the resulting
        // text; its return value is passed on unchanged.
        int i = super.handleLongKeyEvent(event, keyBoardLongTouchCount);
        bodyBackup = getEditTextContent();

        return i;
    }

    /**
     * The status callbacks below arrive only when onCreate registered this fragment for an
     * attachment; each one does nothing here.
     */
    @Override
    public void onMessageSent() {
    }

    @Override
    public void onMaxPendingMessagesReached() {}

    @Override
    public void onAttachmentError(int error) {}

    @Override
    public void onPreMessageSent() {

    }

    @Override
    public void onProtocolChanged(boolean mms) {

    }

    @Override
    public void onAttachmentChanged() {

    }


}

/*
 * Shows the messages of one conversation as a list screen and turns touch clicks and keypad events
 * into actions on the selected row. A background query handler fills the adapter's cursor.
 * loadMessageContent starts that query on every resume and whenever the observer registered on the
 * conversation URI reports a change. Selecting a row opens a composer, a message detail screen, an
 * attachment list or an MMS download, depending on the message's box id, type and download status.
 * The DEL key and the contextual menu open a delete confirmation whose yes action runs
 * DeleteMessageListener through the shared mCallback, and composing reopens a stored SMS or MMS
 * draft for the thread when one exists.
 */
package com.garleza.sms.fragments.conversations;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboard;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboardBuilder;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.FragmentScreen.LanguageType;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.providers.ParametersInstance;
import com.garleza.sms.MmsApp;
import com.garleza.sms.R;
import com.garleza.sms.adapters.AttachmentsAdapter;
import com.garleza.sms.fragments.FragmentSmsComposeEdit;
import com.garleza.sms.fragments.FragmentSmsComposeEdit.CONTENT_TYPE;
import com.garleza.sms.fragments.FragmentSmsDetail;
import com.garleza.sms.fragments.ListDisplayAttachments;
import com.garleza.sms.fragments.conversations.menu.FragmentMessageOptions;
import com.garleza.sms.imported.LogTag;
import com.garleza.sms.imported.data.Conversation;
import com.garleza.sms.imported.exceptions.MmsException;
import com.garleza.sms.imported.model.SlideModel;
import com.garleza.sms.imported.model.SlideshowModel;
import com.garleza.sms.imported.pdu.PduBody;
import com.garleza.sms.imported.pdu.PduPart;
import com.garleza.sms.imported.transaction.MmsMessageSender;
import com.garleza.sms.imported.transaction.TransactionService;
import com.garleza.sms.imported.ui.MessageItem;
import com.garleza.sms.imported.util.DownloadManager;
import com.garleza.sms.utilities.MmsHelper.Mms;
import com.garleza.sms.utilities.SmsHelper;
import com.garleza.sms.utilities.SmsHelper.DISPLAY_MODE;
import com.garleza.sms.utilities.SmsHelper.Sms;
import com.garleza.sms.utilities.SmsHelper.Sms.Conversations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.garleza.sms.utilities.MmsHelper.decodeStringByMarker;
import static com.garleza.sms.utilities.MmsHelper.encodeStringByMarker;
import static com.garleza.sms.utilities.MmsHelper.extractEncStrFromCursor;
import static com.garleza.sms.utilities.SmsHelper.launchWarningIfNotDefaultAPplication;

public class FragmentListMessages extends FragmentScreenListDynamic {

    /**
     * Created in onCreate; it runs the message list query and the delete, and hands each resulting
     * cursor to the adapter through the callback given there.
     */
    private BackgroundQueryHandler mBackgroundQueryHandler;

    /**
     * Passed to FragmentMessageOptions and called by the yes action of the delete confirmations
     * built here.
     */
    public interface MessageListCallback {
        void delete(final MessageItem mi);
    }

    /**
     * Stays null until onCreate; the confirmation runnables check for null before calling it.
     */
    private MessageListCallback mCallback = null;

    /**
     * Kept so onDestroy can unregister the same observer instance from the adapter.
     */
    private DataSetObserver adapterObserver = null;

    private final static String TAG="FragmentListMessages";

    /**
     * ContentObserver reloading the message list when the conversation content changes.
     */
    class MmsSmsObserver extends ContentObserver{

        public MmsSmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Routes the one-argument callback into the two-argument form, so both notification
            // paths reload the list.
            this.onChange(selfChange, null);
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "selfchange=" + selfChange + " uri=" + uri);
            // Reloads only once the query handler exists.
            if (mBackgroundQueryHandler != null)
                loadMessageContent();
        }
    }

    /**
     * Single column; readDraftSmsMessage reads the draft body from index 0.
     */
    private static final String[] SMS_BODY_PROJECTION = new String[] {
        "body",
    };
    /**
     * Read by index in readDraftMmsMessage: column 0 is the draft id used to build its URI, and
     * columns 1 and 2 go to extractEncStrFromCursor for the subject.
     */
    private static final String[] MMS_DRAFT_PROJECTION = new String[] {
        "_id",
        "sub",
        "sub_cs"
    };

    /**
     * Registered in onCreate only when the conversation has a URI, and unregistered in onDestroy.
     */
    private MmsSmsObserver observer=null;
    private Conversation mConversation;
    /**
     * Private, so instances come from create, which builds the adapter from the current
     * parameters.
     */
    private FragmentListMessages(MessagesAdapter adapter, final Conversation conv) {
        super(adapter,-2);
        this.mConversation=conv;
    }

    /**
     * The adapter receives the opposite of mAllowed3DMode: with blind mode off and keyboard mode 2
     * the flag is true and the adapter gets false; blind mode on, or any other keyboard mode,
     * passes true.
     */
    public static FragmentListMessages create(final Context context, final Conversation conv){
        final boolean mAllowed3DMode=!ParametersInstance.BLIND_MODE(context) && (ParametersInstance.VI_KEYBOARD_MODE(context)==2);
        final MessagesAdapter adapter=new MessagesAdapter(context,!mAllowed3DMode);
        return new FragmentListMessages(adapter,conv);
    }

    @Override
    public MessagesAdapter getAdapter(){
        // Every instance is built through create with a MessagesAdapter, so the cast matches what
        // the base class holds.
        return (MessagesAdapter)super.getAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Touch clicks are ignored in blind mode, where YES on the keypad runs the same
        // launchAction; positions at or past getRealCount are ignored too.
        if(position<getRealCount() && !parent.isBlindMode) {
            vibrate();
            // Moves the cursor to the clicked row before acting, so later DEL, MENU and YES events
            // target the same row.
            setIndexCursor(position);
            launchAction(position);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The callback lets the handler close this screen through exit and pass each new cursor to
        // the adapter through changeCursor.
        mBackgroundQueryHandler=new BackgroundQueryHandler(parent, mConversation,new ThreadListQueryHandler.QueryHandlerCallback(){

            @Override
            public void exit() {
                parent.finishCurrentFragment();
            }

            @Override
            public void changeCursor(final Cursor cursor) {
                getAdapter().setCursor(cursor);
            }

        });
        // Each delete runs on the thread pool executor; anything thrown while starting the task is
        // logged and dropped.
        this.mCallback=new MessageListCallback() {
            public void delete(final MessageItem mi){
                try {
                    new DeleteMessageListener(mi).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                catch(Throwable e){
                    Log.e(TAG, "", e);
                }
            }
        };

        // Whenever the adapter's data changes, the text for the current scroll position is handed
        // to launchAudioTask.
        this.adapterObserver=new DataSetObserver() {
            @Override
            public void onChanged() {
                Log.d(TAG, "onChanged");
                launchAudioTask(52, getAudioToReadOnScroll());
            }

        };
        getAdapter().registerDataSetObserver(adapterObserver);

        // With a null handler, onChange runs on whichever thread delivers the notification instead
        // of being posted to a Handler.
        this.observer=new MmsSmsObserver(null);

        // Observes the conversation URI and its descendants; with no URI nothing is registered and
        // the list loads only on resume.
        if (mConversation.getUri()!=null) {
            parent.getContentResolver().registerContentObserver(mConversation.getUri(), true,observer);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v=super.onCreateView(inflater, container, savedInstanceState);
        // The joined recipient names serve as both the displayed and the read title.
        String recipients = mConversation.getRecipients().formatNames(", ");
        setTitle(recipients,recipients,false);
        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads on every resume, so the list reflects changes made while this screen was paused.
        loadMessageContent();
        // Blind mode always enables the compose row; otherwise it is enabled unless the zoom
        // keyboard mode is 2.
        getAdapter().setComposeButtonEnabled(parent.isBlindMode ? true :(getZoomKeyboardMode() == 2)==false);
    }

    @Override
    public void onDestroy(){
        // Stops adapter loading and detaches both observers before the base class tears the
        // fragment down.
        getAdapter().cancelBackgroundLoading();
        parent.getContentResolver().unregisterContentObserver(observer);
        getAdapter().unregisterDataSetObserver(adapterObserver);
        super.onDestroy();
    }

    @Override
    public boolean setDividerVisible() {
        return true;
    }

    /**
     * Load messages
     */
    public void loadMessageContent() {
        // Read state is updated before each query: blockMarkAsRead(true) first, then
        // markAsRead(false). The resulting cursor reaches the adapter through changeCursor.
        if(mConversation!=null){
            mConversation.blockMarkAsRead(true);
            mConversation.markAsRead(false);
            mBackgroundQueryHandler.startMsgListQuery(9527);
        }
        else
            Log.e(TAG, "Conversation shouldn't be null here!");
    }


    /**
     * Row 0 is the compose row while the compose button is enabled. Any other row in range is
     * dispatched on its message's box id, and inside box 1 on SMS versus MMS type and download
     * status. A null item or box id -1 does nothing.
     */
    private void launchAction(final int position){
        if(position==0 && this.getAdapter().isComposeButtonEnabled()){
            writeMessage();
        }
        else if(position<this.getRealCount()) {
            final MessageItem item = this.getAdapter().getMessage(position);
            if (item != null && item.mBoxId!=-1) {
                // Recipient numbers, passed as the destination list to the attachment and compose
                // screens.
                final ArrayList<String> list=new ArrayList<String>();
                final String[] tab=mConversation.getRecipients().getNumbers();
                for (String string : tab) list.add(string);
                final Bundle bundle=new Bundle();
                // Cases 2 and 6, and case 4 for an SMS, break out to the shared code after the
                // switch; every other path returns inside it.
                switch (item.mBoxId) {
                    case 1:
                        if(item.isSms()) {
                            // An SMS in box 1 shows the detail screen and returns.
                            launchNewFragment(FragmentScreenType.SCREEN, new FragmentSmsDetail(-2, item.mBoxId,item.mMsgId,item.isMe()), true);
                            return;
                        }
                        // Every branch of this inner switch returns, so box 1 never falls through
                        // into case 2.
                        switch (item.mMessageType) {
                            case 130:
                                Log.d(TAG, "MmsDownloadStatus=" + item.getMmsDownloadStatus());
                                // Statuses 0 and 128 may start a download, 129 and 136 return at
                                // once, and any other value goes straight to the service start
                                // below.
                                switch(item.getMmsDownloadStatus()){
                                    case 0:
                                    case 128:
                                        final boolean autoDl=DownloadManager.getInstance().isAuto();
                                        final boolean dataSuspended = MmsApp.getApplication().getTelephonyManager().getDataState()==TelephonyManager.DATA_SUSPENDED;
                                        Log.d(TAG, "autoDl="+autoDl+" dataSuspended="+dataSuspended);
                                        // For example, autoDl true with data connected returns
                                        // here, while autoDl false with data connected passes the
                                        // next check and starts the service.
                                        if (autoDl && !dataSuspended) {
                                            return;
                                        }
                                        // Without mobile data the user is warned instead of starting the download.
                                        if (MmsApp.getApplication().getTelephonyManager().getDataState() == TelephonyManager.DATA_DISCONNECTED ||
                                                MmsApp.getApplication().getTelephonyManager().getDataState() == TelephonyManager.DATA_CONNECTING) {
                                            launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(
                                                    parent.getString(R.string.garleza_sms_no_data_mobile),
                                                    parent.getString(R.string.garleza_sms_no_data_mobile)));
                                            return;
                                        }
                                        // Reached when data is in any other state, such as
                                        // connected or suspended, so execution continues to the
                                        // service start.
                                        break;
                                    case 129:
                                    case 136:
                                        return;
                                    default:

                                }

                                // Ask the transaction service to retrieve the MMS.
                                Intent intent = new Intent(parent, TransactionService.class);
                                // The service receives the message URI as a string plus a type of
                                // 1.
                                intent.putExtra("uri", item.mMessageUri.toString());
                                intent.putExtra("type", 1);
                                parent.startService(intent);
                                // Marks the item with state 136 right after the request, the same
                                // status that makes a later click on it return at once.
                                DownloadManager.getInstance().markState(
                                        item.mMessageUri, 136);
                                return;
                            default:
                                // Other box 1 MMS types open the attachment list with an empty
                                // bundle and item.getMessageId(), whereas the later branches fill
                                // the sender keys and pass mMsgId.
                                final PduBody pduBodyContent = item.getSlideshow().toPduBody();
                                final ArrayList<PduPart> parts=ListDisplayAttachments.getParts(pduBodyContent);
                                final AttachmentsAdapter attachmentsAdapter=new AttachmentsAdapter(parent,parts,bundle);
                                launchNewFragment(FragmentScreenType.SCREEN,new ListDisplayAttachments(attachmentsAdapter,-2,DISPLAY_MODE.MMS,item.getMessageId(),pduBodyContent,list,item.mBoxId,item),true);
                                return;
                        }
                    case 2:
                    case 6:
                        break;
                    case 4:
                        if(item.isMms()){
                            // A failed MMS is reopened in the composer with the adapter's text for
                            // the row and its message URI, and only when the default-app check
                            // passes.
                            if(!item.isFailedMessage()){
                                final PduBody pduBodyContent = item.getSlideshow().toPduBody();
                                final ArrayList<PduPart> parts=ListDisplayAttachments.getParts(pduBodyContent);
                                String from = item.mContact;
                                // An absent contact becomes an empty string, so both sender keys
                                // are always present in the bundle.
                                if (TextUtils.isEmpty(from)) {
                                    from = "";
                                }
                                bundle.putString("from_display", from);
                                bundle.putString("from_read", from);
                                final AttachmentsAdapter attachmentsAdapter=new AttachmentsAdapter(parent,parts,bundle);
                                launchNewFragment(FragmentScreenType.SCREEN,new ListDisplayAttachments(attachmentsAdapter,-2,DISPLAY_MODE.MMS,item.mMsgId,pduBodyContent,list,item.mBoxId,item),true);
                            }
                            else if(launchWarningIfNotDefaultAPplication(parent,this)){
                                final String content=getAdapter().getContent(position);
                                launchNewFragment(FragmentScreenType.SCREEN, FragmentSmsComposeEdit.createInstance(list, (TextUtils.isEmpty(content) ? "":content) ,CONTENT_TYPE.MESSAGE,item.mMessageUri),true);
                            }
                            return;
                        }
                        break;
                    case 5:
                        // For an SMS, the body is read from the adapter before the stored row is
                        // deleted, then reopened in a new composer without a message URI. MMS
                        // items in box 5 do nothing.
                        if (launchWarningIfNotDefaultAPplication(parent, this)) {
                            if(item.isSms()) {
                                final String body=getAdapter().getContent(position);
                                parent.getContentResolver().delete(Uri.withAppendedPath(Sms.CONTENT_URI, String.valueOf(item.mMsgId)), null, null);
                                launchNewFragment(FragmentScreenType.SCREEN, FragmentSmsComposeEdit.createInstance(list, body,CONTENT_TYPE.MESSAGE), true);
                            }
                        }
                        return;
                    default:
                        return;
                }
                // Shared tail for boxes 2 and 6 and for an SMS in box 4: an SMS shows the detail
                // screen, anything else shows the attachment list with the sender keys.
                if(item.isSms())
                    launchNewFragment(FragmentScreenType.SCREEN, new FragmentSmsDetail(-2, item.mBoxId,item.mMsgId,item.isMe()), true);
                else{
                    final PduBody pduBodyContent = item.getSlideshow().toPduBody();
                    final ArrayList<PduPart> parts=ListDisplayAttachments.getParts(pduBodyContent);
                    String from = item.mContact;
                    if (TextUtils.isEmpty(from)) {
                        from = "";
                    }
                    bundle.putString("from_display", from);
                    bundle.putString("from_read", from);
                    final AttachmentsAdapter attachmentsAdapter=new AttachmentsAdapter(parent,parts,bundle);
                    launchNewFragment(FragmentScreenType.SCREEN,new ListDisplayAttachments(attachmentsAdapter,-2,DISPLAY_MODE.MMS,item.mMsgId,pduBodyContent,list,item.mBoxId,item),true);
                }
            }
        }
    }

    @Override
    public void handleKeyEvent(KeyboardEventEnum event) {
        // The base class handles the event first; the cases below only add this screen's actions.
        super.handleKeyEvent(event);
        switch(event){
            case ONE:
                this.writeMessage();
                break;
            case DEL:
                // Row 0 is never offered for deletion here, and the default-app check shows its
                // warning instead of the prompt when it fails.
                if(getIndexCursor()>0 && getIndexCursor()<getRealCount() && SmsHelper.launchWarningIfNotDefaultAPplication(parent, this)){
                    final MessageItem item = this.getAdapter().getMessage(getIndexCursor());
                    if(item!=null){
                        // Element 0 of the array is the displayed confirmation and element 1 the
                        // read one; both contain the placeholder $mms.
                        final String[] message=parent.getResources().getStringArray(R.array.garleza_sms_confirm_suppress_mms);
                        final String body = getAdapter().getContent(getIndexCursor());
                        String messageDisplay=message[0];
                        // replaceAll treats $ and backslash in the replacement specially, so the
                        // body is inserted in its encoded form and the whole text is decoded
                        // afterwards.
                        messageDisplay=messageDisplay.replaceAll("\\$mms", encodeStringByMarker(body));
                        messageDisplay=decodeStringByMarker(messageDisplay);
                        String messageRead=message[1];
                        messageRead=messageRead.replaceAll("\\$mms", encodeStringByMarker(body));
                        messageRead=decodeStringByMarker(messageRead);

                        // Confirming runs the shared delete callback. In this subclass DEL also
                        // confirms, and its destination list maps DEL to SCREEN.
                        launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(messageDisplay,messageRead, new Runnable(){
                            @Override
                            public void run() {
                                if(mCallback!=null)
                                    mCallback.delete(item);
                            }
                        }){
                            @Override
                            public void handleKeyEvent(final KeyboardEventEnum event) {
                                super.handleKeyEvent(event);
                                switch(event){
                                    case DEL:
                                        this.yesAction();
                                        break;
                                    default:
                                        //no action
                                }
                            }
                            @Override
                            public Map<KeyboardEventEnum,FragmentScreenType> getDestinationTypesList(){
                                Map<KeyboardEventEnum,FragmentScreenType> destinations =super.getDestinationTypesList();
                                destinations.put(KeyboardEventEnum.DEL,FragmentScreenType.SCREEN);
                                return destinations;
                            }
                        });
                    }
                }
                break;
            case MENU:
                // The options screen is shown only for an index above 0, with the row text in its
                // arguments under body. Any failure while building it is logged.
                if(this.getIndexCursor()<getRealCount()) {
                    try {
                        final MessageItem item = this.getAdapter().getMessage(getIndexCursor());
                        final FragmentMessageOptions fs=new FragmentMessageOptions(this.mConversation,item, mCallback);
                        final Bundle bundle=new Bundle();
                        if(this.getIndexCursor()>0){
                            final String body=getAdapter().getContent(getIndexCursor());
                            bundle.putString("body",body);
                            fs.setArguments(bundle);
                            launchContextualMenuScreen(fs);
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, "", e);
                    }
                }
                break;
            case YES:
                // YES is the keypad counterpart of a touch click and acts on the cursor row.
                this.launchAction(this.getIndexCursor());
                break;
            case NO:
                break;
            default:
        }
    }

    @Override
    public List<NavigationKeyboard> getNavigationKeyboardTypes() {
        // Builds a one-entry list: the ONE key with its label string and YES as the event paired
        // with it.
        return new NavigationKeyboardBuilder().addKey(KeyboardEventEnum.ONE, "\ue064", KeyboardEventEnum.YES).buildAsList();
    }

    @Override
    public FragmentScreen getContextualMenuScreen(final int position){
        // Position 0 qualifies only when the compose row is disabled and at least one real row
        // exists. For example, with compose enabled, position 0 returns null while position 3 goes
        // on.
        if(position>0 || (position==0 && !this.getAdapter().isComposeButtonEnabled() && position<getRealCount())) {
            // The prompt is offered only when the system default SMS app setting is unset or names
            // this package; any other default returns null.
            final String defaultApplication = Settings.Secure.getString(parent.getContentResolver(), "sms_default_application");
            if (defaultApplication == null || defaultApplication.equals(parent.getApplicationContext().getPackageName())) {
                final MessageItem item = this.getAdapter().getMessage(position);
                if (item != null) {
                    final String[] message = parent.getResources().getStringArray(R.array.garleza_sms_confirm_suppress_mms);
                    final String body = getAdapter().getContent(position);
                    String messageDisplay = message[0];
                    messageDisplay = messageDisplay.replaceAll("\\$mms", encodeStringByMarker(body));
                    messageDisplay = decodeStringByMarker(messageDisplay);
                    String messageRead = message[1];
                    messageRead = messageRead.replaceAll("\\$mms", encodeStringByMarker(body));
                    messageRead = decodeStringByMarker(messageRead);

                    // Same confirmation as the DEL key branch: yes, or a DEL press, runs the
                    // shared delete callback.
                    return new FragmentScreenScrollYesNoSynchronous(messageDisplay, messageRead, new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null)
                                mCallback.delete(item);
                        }
                    }) {
                        @Override
                        public void handleKeyEvent(final KeyboardEventEnum event) {
                            super.handleKeyEvent(event);
                            switch (event) {
                                case DEL:
                                    this.yesAction();
                                    break;
                                case NO:
                                case YES:
                                default:
                                    //no action
                            }
                        }

                        @Override
                        public Map<KeyboardEventEnum, FragmentScreenType> getDestinationTypesList() {
                            Map<KeyboardEventEnum, FragmentScreenType> destinations = super.getDestinationTypesList();
                            destinations.put(KeyboardEventEnum.DEL, FragmentScreenType.SCREEN);
                            return destinations;
                        }
                    };
                }
            }
        }
        // Null means no contextual menu for this position.
        return null;
    }

    /**
     * Runs one delete off the main thread through the query handler's startDelete, after clearing
     * MMS caches.
     */
    private class DeleteMessageListener extends AsyncTask<Void, Void, Void> {

        private final MessageItem mMessageItem;

        public DeleteMessageListener(final MessageItem messageItem) {
            mMessageItem = messageItem;
        }

        @Override
        protected Void doInBackground(final Void... none) {
            if (mMessageItem.isMms()) {
                // Drop the cached thumbnails and PDU of the deleted MMS.
                MmsMessageSender.removeThumbnailsFromCache(mMessageItem.getSlideshow());
                MmsApp.getApplication().getPduLoaderManager().removePdu(mMessageItem.mMessageUri);
            }
            // True only when the cursor index is the last real item. For example, a real count of
            // 5 and an index of 4 gives true, while an index of 3 gives false.
            final Boolean deletingLastItem=getRealCount()-1==getIndexCursor();
            // A locked item is deleted with no selection and an unlocked one with locked=0, so the
            // latter no longer matches if its row has become locked since the item was loaded.
            mBackgroundQueryHandler.startDelete(9700, deletingLastItem, mMessageItem.mMessageUri, mMessageItem.mLocked ? null : "locked=0", null);
            return null;
        }
    }

    @Override
    public LanguageType getLanguageType() {
        return LanguageType.DYNAMIC;
    }



    /**
     * writeMessage.
     * Launch the message compose FragmentScreen for the conversation recipients.
     */
    public void writeMessage(){
        // The conversation's recipient numbers become the destination list.
        final ArrayList<String> list=new ArrayList<String>();
        list.addAll(Arrays.asList(mConversation.getRecipients().getNumbers()));
        writeMessage(list);
    }

    /**
     * writeMessage.
     * Launch the message compose FragmentScreen if this is the default SMS application,
     * reopening the conversation draft when there is one.
     * @param list the destination list
     */
    public void writeMessage(final ArrayList<String> list){
        // All composing is gated on the default-app check; when it fails, only its warning
        // appears.
        if(launchWarningIfNotDefaultAPplication(parent,this)){
            Log.d(TAG, "mConversation.hasDraft()=" + mConversation.hasDraft() + " tid="
                    + mConversation.getThreadId());
            if (mConversation.hasDraft()) {
                // The SMS draft text takes precedence. Only when it is empty is an MMS draft
                // looked up, and failing both an empty composer opens.
                final String draftText=readDraftSmsMessage(mConversation);
                Log.d(TAG,"draftText="+draftText);
                if(!TextUtils.isEmpty(draftText))
                    launchNewFragment(FragmentScreenType.SCREEN, FragmentSmsComposeEdit.createInstance(list, draftText,CONTENT_TYPE.MESSAGE), true);
                else{
                    final StringBuilder subject=new StringBuilder();
                    // The composer receives the first slide's text and the draft URI; the subject
                    // is collected into this builder.
                    final Uri uri=readDraftMmsMessage(subject);
                    Log.d(TAG,"Uri="+uri);
                    if (uri!=null)
                    {
                        final String text=loadFromUri(uri);
                        launchNewFragment(FragmentScreenType.SCREEN, FragmentSmsComposeEdit.createInstance(list, text,CONTENT_TYPE.MESSAGE,uri), true);
                        return;
                    }
                    launchNewFragment(FragmentScreenType.SCREEN, FragmentSmsComposeEdit.createInstance(list, "",CONTENT_TYPE.MESSAGE), true);
                }
            }else
                launchNewFragment(FragmentScreenType.SCREEN, FragmentSmsComposeEdit.createInstance(list, "",CONTENT_TYPE.MESSAGE), true);
        }
    }

    @Override
    public Map<KeyboardEventEnum,FragmentScreenType> getDestinationTypesList(){
        // Adds DEL to the base class destinations, mapped to SCREEN.
        Map<KeyboardEventEnum,FragmentScreenType> destinations =super.getDestinationTypesList();
        destinations.put(KeyboardEventEnum.DEL,FragmentScreenType.SCREEN);
        return destinations;
    }

    /**
     * Returns an empty string when the thread id is not positive, the conversation reports no
     * draft, the query yields no cursor, or no row matches.
     */
    private String readDraftSmsMessage(final Conversation conv) {
        final long thread_id = conv.getThreadId();
        String body = "";
        if (Log.isLoggable("Claria-Mms:app", Log.VERBOSE)) {
            Log.d(TAG, "readDraftSmsMessage conv: " + conv);
        }
        if (thread_id <= 0 || !conv.hasDraft()) {
            return body;
        }
        final Uri thread_uri = ContentUris.withAppendedId(Conversations.CONTENT_URI, thread_id);
        // Takes the body of only the first row in this thread matching type=3; a null body in that
        // row is returned unchanged.
        Cursor c = parent.getContentResolver().query(thread_uri, SMS_BODY_PROJECTION,
                "type=3", null, null);

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    body = c.getString(0);
                }
            } finally {
                // Closed in finally, so the cursor is released even when reading the row throws.
                c.close();
            }
        }
        if (Log.isLoggable("Claria-Mms:app", Log.VERBOSE)) {
            LogTag.debug("readDraftSmsMessage haveDraft: ", !TextUtils.isEmpty(body));
        }
        return body;
    }
    /**
     * Returns the URI of the first MMS draft in this thread, or null when there is none, and
     * appends that draft's subject to subjectBuilder when one is present.
     */
    private Uri readDraftMmsMessage(final StringBuilder subjectBuilder) {
        if (Log.isLoggable("Claria-Mms:app", Log.VERBOSE)) {
            LogTag.debug("readDraftMmsMessage conv: " + mConversation);
        }
        Uri drafUri=null;
        final ContentResolver cr=parent.getContentResolver();
        final String selection = "thread_id = " + mConversation.getThreadId();
        Cursor cursor = cr.query(Mms.Draft.CONTENT_URI, MMS_DRAFT_PROJECTION, selection, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // For a draft id of 42 the result is the draft content URI with 42 appended as
                    // its last path segment.
                    drafUri = ContentUris.withAppendedId(Mms.Draft.CONTENT_URI, cursor.getLong(0));
                    String subString = extractEncStrFromCursor(cursor, 1, 2);
                    if (subString != null) {
                        subjectBuilder.append(subString);
                    }
                    if (Log.isLoggable("Claria-Mms:app", Log.VERBOSE)) {
                        LogTag.debug("readDraftMmsMessage uri: ", drafUri);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return drafUri;
    }

    /**
     * Returns the text of the first slide only; an empty slideshow, a first slide without text, or
     * an MmsException leaves the empty string.
     */
    private String loadFromUri(final Uri uri) {
        String text="";
        if (Log.isLoggable("Claria-Mms:app", Log.VERBOSE)) {
            LogTag.debug("loadFromUri %s", uri);
        }
        SlideshowModel mSlideshow;
        try {
            mSlideshow = SlideshowModel.createFromMessageUri(parent, uri);
            if (mSlideshow.size() > 0) {
                SlideModel slide = mSlideshow.get(0);
                if (slide != null && slide.hasText()) {
                    text=slide.getText().getText();
                }
            }
        } catch (MmsException e) {
            LogTag.error("Couldn't load URI %s", uri);
        }
        return text;
    }


}

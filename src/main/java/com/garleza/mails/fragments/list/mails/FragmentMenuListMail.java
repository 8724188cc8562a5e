package com.garleza.mails.fragments.list.mails;

import com.fsck.k9.Account;
import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Message;
import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.mails.R;
import com.garleza.mails.GarlezaMailActivity;
import com.garleza.mails.fragments.DeleteMessageRunnable;
import com.garleza.mails.fragments.FragmentNotifyMessage;
import com.garleza.mails.fragments.ModelMail;
import com.garleza.mails.fragments.accounts.AccountManager;
import com.garleza.mails.fragments.accounts.AdapterAccount;
import com.garleza.mails.fragments.accounts.FragmentListAccount;
import com.garleza.mails.fragments.compose.MailData;
import com.garleza.mails.fragments.compose.fragments.FragmentComposeMessage;
import com.garleza.mails.fragments.list.folders.FragmentListFolder;

/**
 * Menu of the list of mails, global or related to a selected mail.
 * Permits to handle reply/forward and delete actions on it.
 *  Uses K9 classes.
 */
public class FragmentMenuListMail extends FragmentScreenListContextual {

    /**
     * Model attribute related to the current instance.
     */
    private ModelMail mModel;

    /**
     * Current message related to the current instance.
     */
    private Message currentMessage;

    @Deprecated
    public FragmentMenuListMail() {
        super();
    }

    public FragmentMenuListMail(ModelMail mModel){
        // Without a message, getCorrectMenu always yields the global menu.
        this(mModel,null,false);
    }
    /**
     * Constructor of the menu related to the given message, which chooses the menu to display.
     */
    public FragmentMenuListMail(ModelMail mModel,Message currentMessage,boolean contextual) {
        this(getCorrectMenu(currentMessage,contextual),R.layout.layout_list_item,R.array.garleza_mails_menu_listmail_title,mModel,currentMessage);
    }


    /**
     * Use contextual or global menu
     * @param currentMessage if currentMessage is null, return the global menu, else return based on boolean parameter and on the read status of #currentMessage.
     * @param contextual if true, relies on the contextual menu of ListMail. Else, relies on the menu corresponding to the read status of #currentMessage
     * @return
     */
    private static int getCorrectMenu(Message currentMessage,boolean contextual){
        // Menu choice: a null message gives the global menu. A SEEN message gives a "mark unread"
        // menu, otherwise a "mark read" one. Each of those comes in a contextual variant when
        // contextual is true.
        return currentMessage==null?R.array.garleza_mails_menu_listmail_global:currentMessage.isSet(Flag.SEEN)?contextual?R.array.garleza_mails_menu_listmail_contextual_markUnread:R.array.garleza_mails_menu_listmail_markUnread:contextual? R.array.garleza_mails_menu_listmail_contextual_markRead:R.array.garleza_mails_menu_listmail_markRead;
    }

    public FragmentMenuListMail(int menuResourceId,int resourceItemId,int audioTitle, ModelMail mModel,Message currentMessage) {
        super(menuResourceId,resourceItemId,audioTitle);
        this.mModel=mModel;
        this.currentMessage=currentMessage;

    }

    /**
     * Convenience method to know whereas current message or current Model are invalid.
     * @return
     */
    public boolean checkInvalidOption(){

        // Message-specific actions need both a model and a selected message. The global menu has
        // no message, so these actions show an error instead.
        return mModel==null||currentMessage==null;
    }

    /**
     * Launch an error message indicating that we cannot run the required task.
     */
    public void displayErrorMessage(){
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentNotifyMessage(parent.getString(R.string.status_invalid_id_error)),true);
    }

    /**
     * Action when compose is clicked. Launch FragmentComposeMessage for a new mail.
     */
    public void composeNewMessage(){
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentComposeMessage.getInstance(parent,mModel),true);
    }

    /**
     * Action to force the refresh of ListMails from server. Finishes the current fragment.
     */
    public void refreshListMessages(){
        // The refresh covers every account, and the menu closes right after starting it without
        // waiting for it to finish.
        checkMail();
        parent.finishCurrentFragment();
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
     * Action which summons the compose action and insert the process of creating a new mail answering to current one.
     */
    public void replyCurrentMessage(){
        if(checkInvalidOption()){
            displayErrorMessage();
            return;
        }
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentComposeMessage.getInstance(parent,mModel,currentMessage, MailData.ActionType.REPLY),true);
    }




    /**
     * Action which summons the compose action and insert the process of creating a new mail answering to all recipients of current one.
     */
    public void replyAllCurrentMessage(){
        if(checkInvalidOption()){
            displayErrorMessage();
            return;
        }
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentComposeMessage.getInstance(parent,mModel,currentMessage, MailData.ActionType.REPLY_ALL),true);
    }

    /**
     * Action which summons the compose action and insert the process of creating a new mail forwarding current one.
     */
    public void forwardCurrentMessage(){

        if(checkInvalidOption()){
            displayErrorMessage();
            return;
        }
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentComposeMessage.getInstance(parent,mModel,currentMessage, MailData.ActionType.FORWARD),true);
    }

    /**
     * Action launched when DEL is clicked
     */
    public void deleteCurrentMessage(){
        if(checkInvalidOption()){
            displayErrorMessage();
            return;
        }
        String[] message=parent.getResources().getStringArray(R.array.garleza_mails_confirm_suppress_message);
        // The subject is placed into both dialog strings through the "$subject" placeholder.
        message[0]=message[0].replace("$subject",currentMessage.getSubject());
        message[1]=message[1].replace("$subject",currentMessage.getSubject());
        // Deletion runs only after confirmation. The close step is then posted to the UI thread.
        DeleteMessageRunnable messageDeleter=new DeleteMessageRunnableAndClose(mModel,currentMessage);
        FragmentScreenListYesNoSynchronous toLaunch=new FragmentScreenListYesNoSynchronous(message[0],message[1],messageDeleter);

        launchContextualMenuScreen(toLaunch);
    }

    /**
     * Set the opposite of messsage->message.isSet(Flag.SEEN) status, and finishes the current window
     */
    public void toggleCurrentMessageUnread(){

        if(checkInvalidOption()){
            displayErrorMessage();
            return;
        }
        // The read flag is flipped, then the menu closes, returning to the list.
        mModel.toggleUnread(currentMessage);
        parent.finishCurrentFragment();
    }

    /**
     * Display the folders list of the current Account
     */
    public void listFolder(){
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,FragmentListFolder.getInstance(getCurrentContext(),mModel.getCurrentAccount(),null),true);
    }

    /**
     * Launch the parameters of the accounts.
     */
    public void launchAccountParameters(){
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentListAccount(new AdapterAccount(getCurrentContext())),true);
    }

    /**
     * Empty the trash subfolder of the current selected account.
     */
    public void emptyTrash(){
        String[] message=parent.getResources().getStringArray(R.array.garleza_mails_confirm_empty_trash);
        // Emptying the trash happens only after a yes in the confirmation dialog. It applies to
        // the model's current account, after which this menu closes.
        launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(message[0],message[1],new Runnable() {
            @Override
            public void run() {
                GarlezaMailActivity.messagingController.emptyTrash(mModel.getCurrentAccount(),null);
                parent.finishCurrentFragment();
            }
        }));
    }

////////////////
//
// MAIL DELETION
//
//////////////////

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
            // Deletion happens first, then the follow-up is posted with runOnUiThread so it
            // reaches the UI thread.
            super.run();
            parent.runOnUiThread(new FinishFragmentRunnable());
         }
    }



    @Override
    public boolean isAutoFillList() {
        // Items are filled automatically from the menu array chosen in the constructor.
        return true;
    }


}

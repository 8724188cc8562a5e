/*
 * Offers one action on a conversation thread, deleting it. The confirmation text has "$name"
 * replaced by the thread's recipient names, and the same text is used for both arguments of the
 * YES/NO screen. YES passes the thread id to the list callback and closes this menu.
 */
package com.garleza.sms.fragments.conversations.menu;

import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.sms.R;
import com.garleza.sms.fragments.conversations.FragmentListThreads;
import com.garleza.sms.imported.data.Conversation;
import com.garleza.sms.utilities.SmsHelper;

/**
 * Options of one conversation thread: delete it, after confirmation.
 */
public class FragmentThreadOptions extends FragmentScreenListContextual {
    private Conversation conversation;
    private FragmentListThreads.ThreadListCallback callback;

    public FragmentThreadOptions() {
        super();
    }

    public FragmentThreadOptions(Conversation conversation, FragmentListThreads.ThreadListCallback callback) {
        super(R.array.garleza_sms_menu_conversations_list, R.layout.layout_list_item,
                R.array.garleza_sms_menu_conversations_list_threads_title);
        this.conversation = conversation;
        this.callback = callback;
    }

    @Override
    public boolean isAutoFillList() {
        return true;
    }

    public void deleteThread() {
        // The delete is offered only when the helper returns true.
        if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this)) {
            // String.replace treats "$name" as literal text, with no regex.
            String text = parent.getString(R.string.confirm_delete_conversation)
                    .replace("$name", conversation.getRecipients().formatNames(", "));
            launchContextualMenuScreen(new FragmentScreenScrollYesNo(text, text, new Runnable() {
                @Override
                public void run() {
                    // The thread is deleted by id through the callback, then this menu screen
                    // closes.
                    callback.delete(conversation.getThreadId());
                    parent.finishCurrentFragment();
                }
            }));
        }
    }
}

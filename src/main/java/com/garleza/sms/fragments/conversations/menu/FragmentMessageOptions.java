/*
 * Offers actions on one message of a conversation. Forwarding and deleting first go through
 * SmsHelper.launchWarningIfNotDefaultAPplication and stop when it returns false. An SMS is
 * forwarded as its text. An MMS is first saved as a new draft made from a copy of its slideshow
 * and its subject, and that draft's URI goes to the recipient chooser with the text. Deleting asks
 * for confirmation with "$mms" in the texts replaced by the body argument; YES calls the list
 * callback and closes. Details opens the details screen from the item and its size.
 */
package com.garleza.sms.fragments.conversations.menu;

import android.net.Uri;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.sms.R;
import com.garleza.sms.fragments.FragmentChooseRecipient;
import com.garleza.sms.fragments.FragmentMessageDetails;
import com.garleza.sms.fragments.conversations.FragmentListMessages;
import com.garleza.sms.imported.data.Conversation;
import com.garleza.sms.imported.model.SlideshowModel;
import com.garleza.sms.imported.pdu.EncodedStringValue;
import com.garleza.sms.imported.pdu.PduPersister;
import com.garleza.sms.imported.pdu.SendReq;
import com.garleza.sms.imported.ui.MessageItem;
import com.garleza.sms.utilities.MmsHelper;
import com.garleza.sms.utilities.SmsHelper;

/**
 * Options of one message of a conversation: forward, delete (after confirmation), details. The
 * message text comes in the "body" argument.
 */
public class FragmentMessageOptions extends FragmentScreenListContextual {
    private Conversation conversation;
    private MessageItem item;
    private FragmentListMessages.MessageListCallback callback;

    public FragmentMessageOptions() {
        super();
    }

    public FragmentMessageOptions(Conversation conversation, MessageItem item, FragmentListMessages.MessageListCallback callback) {
        super(com.garleza.main.R.array.garleza_sms_menu_message_options, R.layout.layout_list_item,
                R.array.garleza_sms_menu_sms_contextual_title);
        this.conversation = conversation;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public boolean isAutoFillList() {
        return true;
    }

    private String body() {
        String body = getArguments() != null ? getArguments().getString("body") : null;
        return body == null ? "" : body;
    }

    public void forwardSMS() {
        // A false return from the helper means the action does not go ahead.
        if (!SmsHelper.launchWarningIfNotDefaultAPplication(parent, this)) return;
        // An SMS needs only its text, so no draft is created.
        if (item.isSms()) {
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentChooseRecipient(item.mBody), true);
            return;
        }
        try {
            // The copy is stored as a draft whose URI the recipient chooser carries on.
            SendReq sendReq = new SendReq();
            sendReq.setSubject(new EncodedStringValue(item.mSubject == null ? "" : item.mSubject));
            // The slideshow is loaded from the message URI and a copy of it becomes the draft's
            // body.
            sendReq.setBody(SlideshowModel.createFromMessageUri(parent, item.mMessageUri).makeCopy());
            // The draft is stored in the MMS draft box; the returned URI names that new draft.
            Uri copy = PduPersister.getPduPersister(parent).persist(sendReq, MmsHelper.Mms.Draft.CONTENT_URI, true,
                    MmsHelper.getIsGroupMmsEnabled(parent), null);
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                    new FragmentChooseRecipient(item.mBody == null ? "" : item.mBody, copy), true);
        } catch (Exception e) {
            // On any failure the error is logged and no recipient screen is opened.
            Log.e("FragmentMessageOptions", "forward " + item, e);
        }
    }

    public void removeSMS() {
        if (!SmsHelper.launchWarningIfNotDefaultAPplication(parent, this)) return;
        String[] message = parent.getResources().getStringArray(R.array.garleza_sms_confirm_suppress_mms);
        // The regex "\\$mms" matches the literal text "$mms". The body is encoded before it is put
        // in, and each finished text is decoded afterwards.
        String body = MmsHelper.encodeStringByMarker(body());
        launchContextualMenuScreen(new FragmentScreenScrollYesNo(
                MmsHelper.decodeStringByMarker(message[0].replaceAll("\\$mms", body)),
                MmsHelper.decodeStringByMarker(message[1].replaceAll("\\$mms", body)), new Runnable() {
            @Override
            public void run() {
                // The callback deletes the message, then this menu screen is closed.
                callback.delete(item);
                parent.finishCurrentFragment();
            }
        }));
    }

    public void display_details() {
        // No cursor is given; the item supplies every value, and its size in bytes fills the size
        // line.
        launchContextualMenuScreen(new FragmentMessageDetails(item, null, item.mMessageSize, item.isMms()));
    }
}

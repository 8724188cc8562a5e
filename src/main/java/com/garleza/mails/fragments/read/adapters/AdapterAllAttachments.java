/*
 * Builds the list rows for a message's attachments, pairing each MIME attachment part with a
 * display name parsed from its Content-Disposition header. All extraction happens once, in the
 * constructor; getView, getItem, getAttachmentName and getPart then read the stored list by index.
 * When the message yields no usable attachment, one placeholder row is stored instead, holding a
 * localized text and a null part. Callers must therefore expect getPart to return null even at
 * index 0.
 */
package com.garleza.mails.fragments.read.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;
import com.fsck.k9.mail.internet.MimeUtility;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.mails.R;
import com.garleza.mails.fragments.ModelMail;
import com.garleza.mails.utils.MailToolbox;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;
import java.util.List;

public class AdapterAllAttachments extends ListAbstractAdapter {

    private ArrayList<GarlezaAttachmentPart> attachments;
    private Message currentMessage;

    public AdapterAllAttachments(Context c, Message currentMessage, ModelMail mModel) {
        this(c, R.layout.content_list_item, currentMessage, mModel);
    }

    public AdapterAllAttachments(Context c, int layout, Message currentMessage, ModelMail mModel) {
        super(c, layout);
        this.currentMessage = currentMessage;
        attachments = new ArrayList<GarlezaAttachmentPart>();

        // A MessagingException during collection is only printed; the list then falls through to
        // the placeholder row.
        List<Part> extractedAttachments = null;
        try {
            extractedAttachments = MimeUtility.collectAttachments(this.currentMessage);
        } catch (MessagingException e) {
            e.printStackTrace();
        }

        if (extractedAttachments != null && !extractedAttachments.isEmpty()) {
            String realName;
            for (Part attachment : extractedAttachments) {
                try {
                    // The header is unfolded and decoded before the file name is parsed from it. A
                    // part that throws is skipped, and the remaining parts are still added.
                    String contentDisposition = MimeUtility.unfoldAndDecode(attachment.getDisposition());
                    realName = MailToolbox.getRealFileName(contentDisposition);
                    attachments.add(new GarlezaAttachmentPart(realName, attachment));
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            }
        }
        // This ensures at least one row, so getRealCount is never 0 after construction.
        if(attachments.size() == 0){
            attachments.add(new GarlezaAttachmentPart(
                    c.getResources().getStringArray(R.array.garleza_mails_present_attachment_in_list)[0], null));
        }
    }


    @Override
    public Object getItem(int position) {
        // Out-of-range positions, negatives included, return an empty string rather than throwing.
        if (position >= 0 && position < getRealCount())
            return attachments.get(position).description;
        return "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // A newly inflated row takes its text size from the current TextSizeWrapper value.
            convertView = mInflater.inflate(mItemLayout, null);

            holder = new ViewHolder();

            holder.content = (TextView) convertView.findViewById(R.id.content_list_body);
            holder.content.setTextSize(TextSizeWrapper.getTextSize(0));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row is discarded and a new one inflated when the size stored in its
            // holder differs from the current size.
            if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
                convertView = mInflater.inflate(mItemLayout, null);

                holder = new ViewHolder();

                holder.content = (TextView) convertView.findViewById(R.id.content_list_body);
                holder.content.setTextSize(TextSizeWrapper.getTextSize(0));

                convertView.setTag(holder);
            }
        }

        // Positions past the real count are drawn as blank rows with their item states removed.
        if (position < getRealCount()) {
            holder.content.setText((String) getItem(position));
            setStatesOnItem(holder.content);
        } else {
            holder.content.setText("");
            removeStatesOnItem(holder.content);
        }
        setStatesOnItem(holder.content);
        return convertView;
    }

    @Override
    public int getRealCount() {
        return attachments == null ? 0 : attachments.size();
    }

    public String getAttachmentName(int index) {
        // When there are no attachments, this returns the placeholder text, because that row is
        // stored like a real one.
        return attachments != null && index < getRealCount() ? attachments.get(index).description : null;
    }

    public Part getPart(int index) {
        // Returns null for out-of-range indexes and for the placeholder row.
        return index >= 0 && index < getRealCount() ? attachments.get(index).part : null;
    }

    static class ViewHolder {
        TextView content;
        float textSize = 0.0F;
    }

    /**
     * Pairs a display name with its MIME part; the part is null only in the placeholder row.
     */
    public class GarlezaAttachmentPart {

        Part part;
        String description;

        public GarlezaAttachmentPart(String description, Part part) {
            super();
            this.part = part;
            this.description = description;
        }
    }

}

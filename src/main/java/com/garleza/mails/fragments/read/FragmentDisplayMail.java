/*
 * Shows one mail as scrollable text plus a separate spoken version, and collects the links it
 * contains. onCreateView checks that the message still exists and starts a
 * MessageBodyLoaderDisplay. The loader's onMessageLoaded callback builds the header lines and the
 * plain-text body, starts URL extraction, and sets the text and audio only when this fragment is
 * the current screen. Link results live in two maps keyed by a boolean: false for a partially
 * loaded body, true for the fully loaded one, so both results can exist at once and getURLs
 * chooses between them. The menu receives a callback that only raises needToFinish, and the next
 * onCreateView then closes the screen instead of rebuilding it.
 */
package com.garleza.mails.fragments.read;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fsck.k9.helper.HtmlConverter;
import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;
import com.fsck.k9.mail.internet.MimeUtility;
import com.tecnick.htmlutils.htmlentities.HTMLEntities;
import com.garleza.SkeletonActivity;
import com.garleza.display.FragmentSkeleton;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.mails.R;
import com.garleza.mails.fragments.ModelMail;
import com.garleza.mails.fragments.compose.MailData;
import com.garleza.mails.fragments.compose.fragments.FragmentComposeMessage;
import com.garleza.mails.fragments.list.mails.FragmentListMail;
import com.garleza.mails.fragments.read.menu.FragmentMenuDisplayMail;
import com.garleza.mails.utils.MailToolbox;
import com.garleza.utilities.GarlezaURL;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a single message in a scroll view. The two-argument constructor supplies the model and the
 * message; the no-argument one leaves both null.
 */
public class FragmentDisplayMail extends FragmentScreenScrollTextView {

    /** LOG TAG. */
    private static final String TAG = FragmentDisplayMail.class.getName();

    /** Tells if the fragment should be finished now. */
    public interface OnForceFinishFragment {
        /**
         * Called from the menu screen to ask for this screen to close; the implementation here
         * only sets a flag.
         */
        public void finishFragment();
    };

    /** Product model, *set on construct only*. */
    private ModelMail mModel = null;

    /** Message, current message. */
    private Message currentMessage = null;

    /** MessageBodyLoader, Message body loader to try full body load. */
    private MessageBodyLoaderDisplay mLoader = null;

    /** Constructor. */
    @Deprecated
    public FragmentDisplayMail() {}

    /** Constructor. */
    public FragmentDisplayMail(final ModelMail model, final Message message) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT);
        mModel = model;
        currentMessage = message;
    }

    /** URLs extractor as asynchronous. */
    private HashMap<Boolean, URLExtractorAsync> urlsExtractors = new HashMap<Boolean, URLExtractorAsync>();

    /** Extracted URLs. */
    private HashMap<Boolean, ArrayList<GarlezaURL>> extractedURLs = new HashMap<Boolean, ArrayList<GarlezaURL>>();

    /** Need to finish tells if the fragment should be finished */
    private OnForceFinishFragment finishFragment = null;
    /**
     * Set to true by the finishFragment callback and never reset, so every later onCreateView
     * closes the screen instead of building it.
     */
    private boolean needToFinish = false;


    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keep screen On
        parent.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // URLs
        extractedURLs.put(false, null);
        // Both slots start as null. In extractedURLs, null means no list is stored yet for that
        // body kind; in urlsExtractors, it means no task is running for it.
        extractedURLs.put(true, null);
        urlsExtractors.put(false, null);
        urlsExtractors.put(true, null);

        // The callback passed to the menu does not close anything itself; closing happens in
        // onCreateView, when the fragment's view is next created.
        finishFragment = new OnForceFinishFragment(){
            public void finishFragment(){
                needToFinish = true;
            }
        };
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View res = null;

        // The view is built when there is no message or the model still holds it, and no finish
        // was requested. Otherwise the parent closes the current fragment and this method returns
        // a null view.
        if((currentMessage == null || mModel.messageExists(currentMessage)) && !needToFinish){
            // Build the basic view
            res = super.onCreateView(inflater, container, savedInstanceState);

            // Make the page fill the width
            final ViewGroup.LayoutParams lp = container.getLayoutParams();
            // The container's existing layout params are changed in place and set back, so only
            // the width changes.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            container.setLayoutParams(lp);

            // Clear the content while the message is loading
            setTextContent("", "", UtilityBox.READ_MODE.PARAGRAPH);

            // Start message loading
            mLoader = new MessageBodyLoaderDisplay(mModel, currentMessage);
            // A new cached pool is used so the loader is not queued behind other tasks on
            // AsyncTask's default serial executor.
            mLoader.executeOnExecutor(Executors.newCachedThreadPool());
        }else{
            Log.e("FragmentDisplayMail", "Message deleted, return to previous fragment");
            parent.finishCurrentFragment();
        }

        return res;
    }

    @Override
    public void onDestroy() {

        // Stop keeping the screen on
        parent.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Ask the list to scroll
        final FragmentScreen currentFragment = (FragmentScreen) getTargetFragment();
        // The target fragment is whichever screen was registered when this one was launched. Only
        // a mail list is asked to scroll; any other target, or none, is ignored.
        if(currentFragment != null && currentFragment instanceof FragmentListMail){
            ((FragmentListMail) getTargetFragment()).needToScroll();
        }

        // Super
        super.onDestroy();

        // Destroy async loaders
        if(mLoader != null){
            // Cancels with interruption and drops the reference, so no later callback can be
            // traced back through mLoader.
            mLoader.cancel(true);
            mLoader = null;
        }
        // Destroy async URL extractors
        if(urlsExtractors.get(false) != null){
            // Cancelling a running extractor triggers its onCancelled. Because the slot is already
            // null by then, that callback also discards a list that was left incomplete.
            urlsExtractors.get(false).cancel(true);
            urlsExtractors.put(false, null);
        }
        if(urlsExtractors.get(true) != null){
            urlsExtractors.get(true).cancel(true);
            urlsExtractors.put(true, null);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // mLoader is only cleared in onDestroy, so this restart happens only when no loader exists
        // and the body is still missing. Unlike onCreateView, it uses the default AsyncTask
        // executor.
        if(mLoader == null && currentMessage != null && currentMessage.getBody() == null){
            mLoader = new MessageBodyLoaderDisplay(mModel, currentMessage);
            mLoader.execute();
        }
    }

    @Override
    public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum keyboardEvent) {
        super.handleKeyEvent(keyboardEvent);

        // Events other than YES and MENU get only the handling done by super.
        switch (keyboardEvent) {
            // Reply or edit draft event
            case YES:
                MailData.ActionType action;
                // A message opened from the account's drafts folder is reopened for editing; a
                // message from any other folder starts a reply. The same test picks the key icon
                // in getNavigationKeyboardTypes.
                if(mModel.getCurrentFolder().equals(mModel.getCurrentAccount().getDraftsFolderName())){
                    action = MailData.ActionType.EDIT_DRAFT;
                }else{
                    action = MailData.ActionType.REPLY;
                }

                // Start message edition
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentComposeMessage.getInstance(parent, mModel, currentMessage, action), true);
                break;

            // Launch the menu
            case MENU:
                // A new menu screen is built on every MENU press.
                launchContextualMenuScreen(getGlobalMenuScreen());
                break;
        }
    }

    @Override
    public FragmentScreen getGlobalMenuScreen(){
        // Passes the blind-mode flag, the model, the current message and the finish callback, so
        // the menu can ask this screen to close.
        return new FragmentMenuDisplayMail(parent.isBlindMode, mModel, currentMessage, finishFragment);
    }

    @Override
    public FragmentScreen.LanguageType getLanguageType() {
        return FragmentScreen.LanguageType.DYNAMIC;
    }

    /** Extract all URLs from the HTML version of the provided mail, asynchronously. */
    public void extractURLs(final String htmlMail, final boolean fullMessageLoaded){
        // A previous extractor for the same body kind is cancelled first. If it had not reached
        // the end, its partial list is dropped so extraction restarts; a finished list is kept,
        // and the check below then skips a new run.
        if(urlsExtractors.get(fullMessageLoaded) !=null ){
            if(urlsExtractors.get(fullMessageLoaded).cancelledBeforeEnd){
                extractedURLs.put(fullMessageLoaded, null);
            }
            urlsExtractors.get(fullMessageLoaded).cancel(true);
            urlsExtractors.put(fullMessageLoaded, null);
        }

        // If full message is loaded and the one not loaded is running, cancel
        if(fullMessageLoaded){
            // Once the full body is handled, the partial-body extraction is stopped. Its
            // onCancelled then clears its list if it had not finished, because its slot is already
            // null.
            if(urlsExtractors.get(false) !=null ){
                urlsExtractors.get(false).cancel(true);
                urlsExtractors.put(false, null);
            }
        }

        // If not already done
        if(extractedURLs.get(fullMessageLoaded) == null ){
            urlsExtractors.put(fullMessageLoaded, new URLExtractorAsync(htmlMail, fullMessageLoaded));
            urlsExtractors.get(fullMessageLoaded).executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    @Override
    public ArrayList<GarlezaURL> getURLs() {
        ArrayList<GarlezaURL> res = new ArrayList<GarlezaURL>();

        // Prefers the full-body list. The list returned is the one held in the map, not a copy;
        // with neither list available, a new empty list is returned.
        if(extractedURLs.get(true) != null){
            if(extractedURLs.get(false) != null){
                // The comparison result is used as the map key. The full list wins ties, and the
                // partial list is returned only when it is strictly longer; for example, 4 full
                // against 5 partial returns the partial list.
                res = extractedURLs.get(extractedURLs.get(true).size() >= extractedURLs.get(false).size() );
            }else{
                res = extractedURLs.get(true);
            }
        }else if(extractedURLs.get(false) != null){
            res = extractedURLs.get(false);
        }

        return res;
    }

    /**
     * Background pass over one HTML body. It replaces images with spoken text, turns anchors with
     * an http(s) href into GarlezaURL entries, then runs the parent's protocol search on what
     * remains. Each URL is published to the UI thread and stored under this task's flag.
     */
    class URLExtractorAsync extends AsyncTask<Void, GarlezaURL, Void> {

        /** HTML mail to manage. */
        String htmlMail           = "";
        /**
         * Selects which slot of both maps this task reads and writes.
         */
        boolean fullMessageLoaded = false;
        /**
         * Starts true and is cleared only after the last step of doInBackground, so it tells
         * whether the stored list is complete.
         */
        boolean cancelledBeforeEnd = true;

        /** Constructor. */
        public URLExtractorAsync(String htmlMail, boolean fullMessageLoaded){
            this.htmlMail           = htmlMail;
            this.fullMessageLoaded  = fullMessageLoaded;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public Void doInBackground(final Void... params) {

            // The lazy DOTALL match runs from an opening <a to the first following </a> or <a>,
            // even across line breaks.
            final Pattern anchorPattern = Pattern.compile("<a.*?>.*?</?a>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            // The href is either a double-quoted http(s) URL or an unquoted one that ends at a
            // quote, whitespace or >. Single-quoted hrefs do not match.
            final Pattern urlPattern    = Pattern.compile("href=(\"http(s)?\\:\\/\\/[^\"]*\"|http(s)?\\:\\/\\/[^\"\\s>]*)",Pattern.CASE_INSENSITIVE);

            final Pattern imagePattern      = Pattern.compile("<img.[^>]*>",Pattern.CASE_INSENSITIVE);
            // Quotes are optional, and the value runs to the next double quote. For alt="logo",
            // the group is alt="logo", which is then trimmed to logo.
            final Pattern altPattern        = Pattern.compile("alt=(\")?[^\"]*(\")?",Pattern.CASE_INSENSITIVE);
            final Pattern titlePattern      = Pattern.compile("title=(\")?[^\"]*(\")?",Pattern.CASE_INSENSITIVE);

            if(!isCancelled()){
                // Replace images by their description
                Matcher imagesMatcher = imagePattern.matcher(htmlMail);
                // The matcher keeps scanning the text it was created on while htmlMail is
                // reassigned, so the rewrites do not disturb the search.
                while (imagesMatcher.find()) {
                    if(isCancelled()){
                        // Cancellation is checked once per match, so a long body stops promptly.
                        return null;
                    }

                    final String image = imagesMatcher.group();
                    String imgAlt = "";
                    final Matcher titleMatcher = titlePattern.matcher(image);
                    // A title attribute takes priority over alt as the image description. Without
                    // either, the label alone is spoken.
                    if(titleMatcher.find()){
                        imgAlt = titleMatcher.group();
                        imgAlt = imgAlt.substring("title=".length());
                        if(imgAlt.startsWith("\"")){
                            imgAlt = imgAlt.substring(1);
                        }
                        if(imgAlt.endsWith("\"")){
                            imgAlt = imgAlt.substring(0, imgAlt.length() - 1);
                        }
                    }else{
                        final Matcher imgAltMatcher = altPattern.matcher(image);
                        if(imgAltMatcher.find()){
                            imgAlt = imgAltMatcher.group();
                            imgAlt = imgAlt.substring("alt=".length());
                            if(imgAlt.startsWith("\"")){
                                imgAlt = imgAlt.substring(1);
                            }
                            if(imgAlt.endsWith("\"")){
                                imgAlt = imgAlt.substring(0, imgAlt.length() - 1);
                            }
                        }
                    }
                    // Image label followed by its description
                    imgAlt = (parent.getResources().getStringArray(R.array.garleza_mails_display_mail_image)[1] + " " + imgAlt).trim();

                    // Set new html mail, image replaced by alt description
                    htmlMail = htmlMail.replace(image, imgAlt);
                }

                // Extract anchors as URLs
                final Matcher anchorMatcher = anchorPattern.matcher(htmlMail);
                // This loop runs over the rewritten HTML, so the anchor text already contains the
                // image descriptions.
                while (anchorMatcher.find()) {
                    if(isCancelled()){
                        return null;
                    }

                    final String anchor  = anchorMatcher.group();

                    // link (href)
                    String url = "";
                    final Matcher urlMatcher = urlPattern.matcher(anchor);
                    if(urlMatcher.find()){
                        url = urlMatcher.group();
                        url = url.substring(url.toLowerCase().indexOf("http"));
                        if(url.endsWith("\"")){
                            url = url.substring(0, url.length() - 1);
                        }
                    }

                    // text
                    String label = "";
                    final Matcher titleMatcher = titlePattern.matcher(anchor);
                    // The label is the anchor's title if it has one, otherwise the anchor
                    // converted to plain text, tags removed.
                    if(titleMatcher.find()){
                        label = titleMatcher.group();
                        label = label.substring("title=".length());
                        if(label.startsWith("\"")){
                            label = label.substring(1);
                        }
                        if(label.endsWith("\"")){
                            label = label.substring(0, label.length() - 1);
                        }
                    }else{
                        label = HtmlConverter.htmlToText(anchor);
                    }

                    // Keep only anchors with an URL, the URL is the label if none
                    if(!url.equals("")){
                        if(label.equals("")){
                            label = url;
                        }

                        final GarlezaURL newUrl = new GarlezaURL(url, label);
                        // Delivered to onProgressUpdate on the UI thread. Removing the anchor
                        // afterwards keeps the protocol search below from reporting the same link
                        // again; anchors without a URL stay in the text.
                        publishProgress(newUrl);

                        // Removes the just added URL before searching for other
                        htmlMail = htmlMail.replace(anchor, "");
                    }
                }
                if(isCancelled()){
                    return null;
                }

                // Parent method execute protocol search
                for(final GarlezaURL newUrl : FragmentDisplayMail.super.getURLs(htmlMail)){
                    if(isCancelled()){
                        return null;
                    }
                    publishProgress(newUrl);
                }

                // Reached only when no cancellation check returned early, so the list for this
                // flag is complete.
                cancelledBeforeEnd  = false;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(final GarlezaURL... values) {
            super.onProgressUpdate(values);

            // Results that arrive after cancellation are ignored, so a stopped task cannot add to
            // a list that a replacement now owns.
            if(isCancelled()){
                return;
            }

            // The list is created when the first URL arrives. A body with no links therefore
            // leaves the slot null.
            if(extractedURLs.get(fullMessageLoaded) == null){
                extractedURLs.put(fullMessageLoaded, new ArrayList<GarlezaURL>());
            }

            // Adds the new URL to the overall list
            if(!extractedURLs.get(fullMessageLoaded).contains(values[0])){
                extractedURLs.get(fullMessageLoaded).add(values[0]);
            }
        }

        @Override
        protected void onCancelled(){
            Log.e("FragmentDisplayMail", "onCancelled : "+cancelledBeforeEnd);
            // Clears the slot only if it still holds this task, so a replacement started by
            // extractURLs is not lost. The partial list is discarded only when the task stopped
            // early and no replacement occupies the slot.
            if(urlsExtractors.get(fullMessageLoaded) == this){
                urlsExtractors.put(fullMessageLoaded, null);
            }

            if(cancelledBeforeEnd && urlsExtractors.get(fullMessageLoaded) == null){
                extractedURLs.put(fullMessageLoaded, null);
            }
        }
    }

    /** MessageBodyLoader, Allows to load a message content to display it. */
    public class MessageBodyLoaderDisplay extends MessageBodyLoader {

        /** Constructor. */
        public MessageBodyLoaderDisplay(final ModelMail model, final Message message) {
            // The model and message are handed to MessageBodyLoader, which calls back
            // onMessageLoaded or onLoadMessageFailed.
            super(model, message);
        }

        @Override
        public void onMessageLoaded(final Message message, final boolean fullMessageLoaded) {
            // When the screen was opened without a message, every load result is ignored.
            if(currentMessage != null){
                // The loaded message replaces the current one, so the menu and the reply action
                // use the loaded version.
                currentMessage = message;

                // Subject
                String subject = parent.getString(R.string.message_compose_subject_hint)
                        + ": "
                        + ( currentMessage.getSubject() != null && !currentMessage.getSubject().equals("") ? currentMessage.getSubject() : parent.getString(R.string.general_no_subject) );

                // Date
                String date = parent.getString(R.string.sort_by_date) + ": ";
                final Date sentDate = currentMessage.getSentDate();
                // Without a sent date, the date line keeps only its label.
                if(sentDate != null){
                    date += DateUtils.formatDateTime(parent, sentDate.getTime(), DateUtils.FORMAT_SHOW_DATE) + ", ";
                    date += DateUtils.formatDateTime(parent, sentDate.getTime(), DateUtils.FORMAT_SHOW_TIME);
                }

                // From
                String from = parent.getString(R.string.message_compose_quote_header_from).replaceAll("\u00A0", "") + " ";
                final Address[] addressesFrom = currentMessage.getFrom();
                // Only the first sender is shown. With no sender, the whole line, label included,
                // becomes empty.
                if(addressesFrom.length > 0){
                    from += addressesFrom[0].toFriendly();
                }else{
                    from = "";
                }

                // To
                String to = parent.getString(R.string.message_compose_quote_header_to).replaceAll("\u00A0", "") + " ";
                // If reading the recipients throws, the exception is swallowed and the line keeps
                // only its label.
                try{
                    final Address[] addressesTo = currentMessage.getRecipients(Message.RecipientType.TO);
                    if(addressesTo.length > 0){
                        // At most three recipients are named. For example, five recipients give
                        // three names with the last ", " removed, then the extras text with $nb
                        // replaced by 2.
                        for(int i = 0; i < Math.min(3, addressesTo.length); i++){
                            to +=  addressesTo[i].toFriendly() + ", ";
                        }
                        to = to.substring(0, to.length()-2);
                        if(addressesTo.length > 3){
                            to += parent.getResources().getStringArray(R.array.garleza_mails_display_mail_to_extras)[0]
                                    .replace("$nb", (addressesTo.length - 3)+"");
                        }
                    }else{
                        to = "";
                    }
                }catch(MessagingException e){
                }

                // CC
                String cc = parent.getResources().getStringArray(R.array.garleza_mails_display_mail_cc)[0] + " ";
                // Entry 0 of the array labels the displayed CC line and entry 1 the spoken one;
                // the names that follow are the same.
                String ccRead = parent.getResources().getStringArray(R.array.garleza_mails_display_mail_cc)[1] + " ";
                try{
                    final Address[] addressesCC = currentMessage.getRecipients(Message.RecipientType.CC);
                    if(addressesCC.length > 0){
                        for(int i = 0; i < Math.min(3, addressesCC.length); i++){
                            cc +=  addressesCC[i].toFriendly() + ", ";
                            ccRead +=  addressesCC[i].toFriendly() + ", ";
                        }
                        cc = cc.substring(0, cc.length()-2);
                        ccRead = ccRead.substring(0, ccRead.length()-2);
                        if(addressesCC.length > 3){
                            cc += " " + parent.getResources().getStringArray(R.array.garleza_mails_display_mail_to_extras)[0]
                                    .replace("$nb", (addressesCC.length - 3)+"");
                            ccRead += " " + parent.getResources().getStringArray(R.array.garleza_mails_display_mail_to_extras)[0]
                                    .replace("$nb", (addressesCC.length - 3)+"");
                        }
                    }else{
                        // With no CC recipient, both versions are empty, so the separators added
                        // further down are skipped as well.
                        cc = ccRead = "";
                    }
                }catch(MessagingException e){
                }

                // Attachments
                List<Part> attachmentParts = null;
                try {
                    // If collecting attachments fails, the list stays null and no attachment lines
                    // are produced.
                    attachmentParts = MimeUtility.collectAttachments(currentMessage);
                } catch (MessagingException e1) {
                    e1.printStackTrace();
                }
                String attach = "";
                String attachRead = "";
                if(attachmentParts != null && !attachmentParts.isEmpty()){
                    int nb = 1;
                    final int total = attachmentParts.size();
                    for (final Part part : attachmentParts) {
                        try {
                            // Only the first two attachments are named, numbered as n/total. The
                            // third entry adds the remaining count and stops the loop. For
                            // example, with 5 attachments, size + 1 - 3 = 3, which is the number
                            // not named.
                            if(nb <= 2){
                                // The decoded Content-Disposition header is where getRealFileName
                                // looks for the quoted file name.
                                final String contentDisposition = MimeUtility.unfoldAndDecode(part.getDisposition());

                                attach += parent.getResources().getStringArray(R.array.garleza_mails_attachment_text2speech)[0]
                                        + " " + String.valueOf(nb) + "/" + String.valueOf(total) + ": " + getRealFileName(contentDisposition) + "\n";

                                attachRead += parent.getResources().getStringArray(R.array.garleza_mails_attachment_text2speech)[1]
                                        + " " + String.valueOf(nb) + " " + parent.getResources().getString(R.string.garleza_mails_string_on)
                                        + " " + String.valueOf(total) + ", " + getRealFileName(contentDisposition) + " ";

                                nb++;
                            }else{
                                attach += parent.getResources().getStringArray(R.array.garleza_mails_attachment_text2speech)[0]
                                        + " "
                                        + parent.getResources().getStringArray(R.array.garleza_mails_display_mail_to_extras)[0]
                                                .replace("$nb", (attachmentParts.size() + 1 - 3)+"") + "\n";


                                attachRead += " "
                                        + parent.getResources().getStringArray(R.array.garleza_mails_display_mail_to_extras)[0]
                                                .replace("$nb", (attachmentParts.size() + 1 - 3)+"");
                                break;
                            }
                        } catch (MessagingException me) {
                            // A part whose disposition cannot be read is logged and skipped,
                            // without using up a number.
                            Log.e("k9", "", me);
                        }
                    }
                    // The closing sentence about attachments is added to the spoken text only.
                    attachRead += ". " + parent.getString(R.string.garleza_mails_display_mail_attachment_message_information);
                }

                // Body
                String body = MailToolbox.getHTMLBody(parent, currentMessage, !fullMessageLoaded);
                // URLs are taken from the HTML before it is converted to text, under the flag for
                // the current load.
                extractURLs(body, fullMessageLoaded);
                // <br/> tags become newlines before conversion, so line breaks survive in the
                // plain text.
                body = HtmlConverter.htmlToText(body.replace("<br/>", "\n"));

                // If message has no content : say so
                if(body.trim().equalsIgnoreCase("")){
                    body = parent.getResources().getStringArray(R.array.garleza_mails_message_display_no_content)[0];
                }

                // Clean body
                body = body.replace("\n \n", "");

                // Fill info's following content and audio ones
                if(cc.length() != 0){
                    cc += "\n\n";
                }
                if(ccRead.length() != 0){
                    ccRead += ".\n";
                }
                if(attach.length() != 0){
                    attach += "\n\n";
                }
                if(attachRead.length() != 0){
                    attachRead += ".\n";
                }

                // Make the complete content
                String content      = subject + "\n\n" + from + "\n\n" + date + "\n\n" + to + "\n\n" + cc + attach + body;
                String audioContent = subject + ".\n" + from + ".\n" + date + ".\n" + to + ".\n" + ccRead + attachRead + body;

                // Set the content
                try{
                    // If decoding the entities fails, the error is logged and the undecoded text
                    // is kept.
                    content      = HTMLEntities.unhtmlentities(content);
                    audioContent = HTMLEntities.unhtmlentities(audioContent);
                }
                catch(Exception e){
                    Log.e("FragmentDislayMail", "Failed to unhtml entities", e);
                }
                // Skipped when the text is unchanged, so a second load with the same content does
                // not restart the speech.
                if(!content.equals(scrollContentView.getText().toString())){
                    // Launch audio only if fragment is the current
                    final FragmentSkeleton fragment = parent.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
                    // The text is set and speech started only when this fragment is the current
                    // SCREEN fragment. Otherwise the screen keeps its previous content.
                    if(FragmentDisplayMail.this.equals(fragment)){
                        setTextContent(content, audioContent, UtilityBox.READ_MODE.PARAGRAPH);
                        launchAudioTask(50, Boolean.valueOf(true));
                    }
                }
            }
        }

        /** Returns the quoted file name of a content disposition, "-1" if there is none. */
        private String getRealFileName(String disposition) {
            String realFileName;

            try {
                // Takes the text between the first two double quotes; for example, attachment;
                // filename="a.pdf" gives a.pdf. With fewer than two quotes, end is -1 and the
                // result is "-1". A null disposition ends in the catch below and yields an empty
                // string.
                int start = disposition.indexOf('"');
                int end = disposition.indexOf('"', start + 1);
                if ((start >= 0) && (end >= 0)) {
                    // attachment has a filename
                    realFileName = disposition.substring(start + 1, end);
                } else {
                    realFileName = "-1";
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "", e);
                realFileName = "";
            }
            return realFileName;
        }

        @Override
        public void onLoadMessageFailed(final Message messageNotComplete){
            // A failed load is still displayed with whatever content was retrieved. It is treated
            // as the full message, so its URLs go into the full-body slot.
            onMessageLoaded(messageNotComplete, true);
        }
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        // The YES key's icon follows the same drafts-folder test as handleKeyEvent: one glyph for
        // editing a draft, another for replying.
        final String replayIconKey = mModel.getCurrentFolder().equals(mModel.getCurrentAccount().getDraftsFolderName()) ? "\ue063" : "\ue064";
        return new FragmentKeyboard.NavigationKeyboardBuilder()
            .addKey(FragmentKeyboard.KeyboardEventEnum.YES, replayIconKey)
            .addKey(FragmentKeyboard.KeyboardEventEnum.GLOBAL_MENU)
            .addKey(FragmentKeyboard.KeyboardEventEnum.VOCALIZE)
            .buildAsList()
            ;
    }

}

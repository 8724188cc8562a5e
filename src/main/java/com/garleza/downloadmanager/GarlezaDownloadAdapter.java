/*
 * Exposes the downloads held by a shared GarlezaDownloadManager as rows of a list and refreshes
 * the list whenever the manager reports a change. Manager callbacks are not applied directly; each
 * one posts a message to an inner Handler, which then calls the adapter's notify methods on the
 * thread whose Looper that Handler was bound to when the adapter was built. Rows are read straight
 * from the manager by position, so the row count and the row contents follow its live state. Call
 * destroy when the list is finished with, to stop the callbacks and release the manager.
 */
package com.garleza.downloadmanager;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.customComponents.TextViewMultiContent;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;

/**
 * Adapter that encapsulates the usage of the GarlezaDownloadManager for a listview in order to give access to all
 * the downloads that performed or that are performing.
 * 
 */
public class GarlezaDownloadAdapter extends ListAbstractAdapter implements GarlezaDownloadManagerListener {

    /**
     * Garleza Download Accesses object.
     */
    private final GarlezaDownloadManager downloadManager;

    /**
     * Event Manager to post events in the UI Thread.
     */
    private final EventManager eventManager = new EventManager();

    /**
     * Constructor of this object.
     * 
     * @param anContext
     *        Context
     */
    public GarlezaDownloadAdapter(Context anContext) {
        super(anContext, 0);
        // The eventManager field is initialised before this body runs, so a callback that arrives
        // as soon as the listener is registered already has a Handler to post to.
        this.downloadManager = GarlezaDownloadManager.obtainGarlezaDownloadManager(anContext);
        this.downloadManager.registerGarlezaDownloadManagerListener(this);
    }

    public void cancelDownload(GarlezaDownloadElement downloadToCancel) {
        this.downloadManager.cancelDownload(downloadToCancel);
    }

    public void deleteDownload(GarlezaDownloadElement downloadToDelete) {
        this.downloadManager.removeDownload(downloadToDelete);
    }

    public void destroy() {
        // Unregistering comes before exiting the manager, so no further change messages are posted
        // from this adapter.
        this.downloadManager.unregisterGarlezaDownloadManagerListener(this);
        this.downloadManager.exitFromManager();
    }

    /*
     * Garleza Download Manager Listener
     */

    @Override
    public void downloadAdded(GarlezaDownloadElement downloadElement) {
        // The changed element is ignored; every callback posts the same message, and the whole
        // list is refreshed.
        this.eventManager.sendMessage(this.eventManager.obtainMessage(EventManager.NOTIFY_DATA_SET_CHANGED));
    }

    @Override
    public void downloadChanged(GarlezaDownloadElement downloadElement) {
        this.eventManager.sendMessage(this.eventManager.obtainMessage(EventManager.NOTIFY_DATA_SET_CHANGED));
    }

    @Override
    public void downloadRemoved(GarlezaDownloadElement downloadElement) {
        this.eventManager.sendMessage(this.eventManager.obtainMessage(EventManager.NOTIFY_DATA_SET_CHANGED));
    }

    @Override
    public void downloadsChanged() {
        this.eventManager.sendMessage(this.eventManager.obtainMessage(EventManager.NOTIFY_DATA_SET_CHANGED));
    }

    /**
     * Returns the download at the given position, or null when the position is out of range.
     */
    public GarlezaDownloadElement getDownload(int positionOfListViewElement) {
        // Checked against the live count; for example, with 3 downloads, position 3 or -1 returns
        // null.
        if (positionOfListViewElement >= 0 && positionOfListViewElement < this.downloadManager.numberOfDownloads()) {
            return this.downloadManager.getDownload(positionOfListViewElement);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Returns the spoken text of the row, not the element; use getDownload to get the element.
        return getTextToSpeak(position);
    }

    @Override
    public int getRealCount() {
        return this.downloadManager.numberOfDownloads();
    }

    public String getTextToSpeak(int positionOfListViewElement) {
        if (positionOfListViewElement >= 0 && positionOfListViewElement < this.downloadManager.numberOfDownloads()) {
            return this.downloadManager.getDownload(positionOfListViewElement).textToSpeak(mContext);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on recycled views being the TextViewMultiContent instances that this
        // method creates.
        TextViewMultiContent textView = (TextViewMultiContent) convertView;
        if (textView == null) {
            textView = new TextViewMultiContent(mContext);
        }

        String textToSpeak = getTextToSpeak(position);
        // Null means the position is out of range, for example after the list shrank. A single
        // space is shown so the row keeps its height, and the description is left empty.
        if (textToSpeak == null) {
            textView.setText(" ");//$NON-NLS-1$
            textView.setContentDescription("");
        } else {
            textView.setText(textToSpeak);
            textView.setContentDescription(textToSpeak);
        }
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextSize(TextSizeWrapper.getTextSize(0));
        textView.setTextColor(GarlezaThemeUtils.getForegroundColor(mContext));
        textView.setBackgroundColor(GarlezaThemeUtils.getBackgroundColor(mContext));
        textView.invalidate();

        return textView;
    }

    public void retryDownload(GarlezaDownloadElement downloadToRetry) {
        // A retry is started as a new download request that reuses the element's url, local path
        // and description.
        this.downloadManager.download(downloadToRetry.getUrl(), downloadToRetry.getLocalPath(), downloadToRetry
                .getDescription(), true);
    }

    /**
     * Event Manager to post events in the UI Thread.
     */
    class EventManager extends Handler {
        public static final int NOTIFY_DATA_SET_CHANGED = 0;
        public static final int NOTIFY_DATA_SET_INVALIDATED = 1;

        @Override
        public void handleMessage(Message message) {

            // Any other message code is ignored.
            switch (message.what) {

                case NOTIFY_DATA_SET_CHANGED: {
                    notifyDataSetChanged();
                    break;
                }

                case NOTIFY_DATA_SET_INVALIDATED: {
                    notifyDataSetInvalidated();
                    break;
                }

            }
        }
    }

}

/*
 * Downloads and unpacks the user guides after the user confirms, speaking each step. On creation
 * it registers with the shared download manager. YES starts a download of the zip for the device
 * language, and downloadChanged reacts to progress, failure and completion. A failure gets one
 * retry in English, and completion unpacks the zip into the storage folder and then deletes it.
 * Text changes go through UiHandler, and once unpacking has ended YES or NO move on to
 * FragmentLoadingBooks.
 */
package com.garleza.audioreader.fragments.userguides;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.FragmentLoadingBooks;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.downloadmanager.GarlezaDownloadElement;
import com.garleza.downloadmanager.GarlezaDownloadElementListener;
import com.garleza.downloadmanager.GarlezaDownloadManager;
import com.garleza.downloadmanager.GarlezaDownloadManagerListener;
import com.garleza.downloadmanager.GarlezaDownloadStatus;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.StorageLocation;
import com.garleza.utilities.UtilityBox;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FragmentDownloadUserGuides extends FragmentScreenScrollTextView implements GarlezaDownloadElementListener,
        GarlezaDownloadManagerListener {

    /**
     * Applies text posted by updateText: message 0 carries the new text in obj, and arg1 equal to
     * 1 also starts reading it aloud.
     */
    private class UiHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 0) {
                if ((msg.obj != null) && (FragmentDownloadUserGuides.this != null)) {
                    FragmentDownloadUserGuides.this.setTextContent((String) msg.obj, (String) msg.obj, UtilityBox.READ_MODE.PARAGRAPH);
                    if (msg.arg1 == 1) {
                        FragmentDownloadUserGuides.this.launchAudioTask(50);
                    }
                }
            }
        }
    }

    /** Base address of the user guides (a setting: runs and tests point it at a local server). */
    public static String USER_GUIDES_URL = "http://userguides.vendor.example/";

    /**
     * Language of the current download; it lets a failure tell whether the English fallback was
     * already tried.
     */
    private String currentDownloadedLanguage = null;
    private GarlezaDownloadManager downloadManager;
    /**
     * Highest percentage announced so far, so progress is only spoken when it grows.
     */
    private int lastPercent = 0;
    private UiHandler uiHandler;
    /**
     * Stays true until the first YES, which is the only press that can start a download.
     */
    private boolean waitingOkToDownload = true;
    /**
     * Set in unzip's finally block, so it becomes true after any unpack attempt; after that, YES
     * leaves the screen.
     */
    private boolean downloadFinished = false;
    /**
     * Ensures only the first COMPLETED notice unpacks, since unpacking deletes the zip.
     */
    private boolean startUnzip = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Created here, on the thread that builds the view, so text posted from download callbacks
        // is applied on that thread.
        uiHandler = new UiHandler();

        // Without network data the screen explains the problem instead of asking for confirmation.
        if (!UtilityBox.isNetworkDataAvailable(this.parent)) {
            setTextContent(getString(R.string.garleza_audioreader_userguides_text_error_no_connection),
                    getString(R.string.garleza_audioreader_userguides_text_error_no_connection), UtilityBox.READ_MODE.PARAGRAPH);
        } else
            setTextContent(getString(R.string.garleza_audioreader_userguides_text_ask_confirmation),
                    getString(R.string.garleza_audioreader_userguides_text_ask_confirmation), UtilityBox.READ_MODE.PARAGRAPH);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the singleton
        UserGuidesDownloadManagerSingleton.initialize(this.parent);
        // Retrieve the downloadManager from singleton
        downloadManager = UserGuidesDownloadManagerSingleton.i().getDownloadManager();

        // Registration here is undone in onDestroy, so callbacks stop once the fragment is
        // destroyed.
        downloadManager.registerGarlezaDownloadManagerListener(this);
    }

    @Override
    public void onDestroy() {
        downloadManager.unregisterGarlezaDownloadManagerListener(this);
        super.onDestroy();
    }

    @Override
    public void downloadAdded(GarlezaDownloadElement downloadElement) {
    }

    @Override
    public void downloadsChanged() {
    }

    @Override
    public void downloadChanged(GarlezaDownloadElement downloadElement) {

        if ((downloadElement.getDownloadStatus() == GarlezaDownloadStatus.COMPLETED) && (!startUnzip)) {
            startUnzip = true;
            // Speech is stopped so that the finished message is not spoken over an earlier
            // announcement.
            if (this.parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking())
                this.parent.getGarlezaT2SWrapper().getGarlezaText2Speech().stop();
            try {
                unzip(getStorageFolder(), "userguides_latest.zip");
                updateText(getString(R.string.garleza_audioreader_userguides_text_download_finished), true);
            } catch (IOException e) {
                // An unpack error is reported with the generic failure text.
                handleError();
            }
        }
        else if (downloadElement.getDownloadStatus() == GarlezaDownloadStatus.DOWNLOADING) {
            // Repeated or lower percentages are skipped; for example 10, 10, 12 announces 10% and
            // then 12%.
            if (downloadElement.getPercent() > lastPercent) {
                lastPercent = downloadElement.getPercent();
                updateText(getString(R.string.garleza_audioreader_userguides_text_download_in_progress)+" "+lastPercent+"%");
            }
        }
        else if (downloadElement.getDownloadStatus() == GarlezaDownloadStatus.FAILED) {
            // A failure in any other language retries with the English guides, while a failure in
            // English is final.
            if ("en".equals(currentDownloadedLanguage)) {
                handleError();
            }
            else {
                setupDownloads("en");
            }
        }
        else if (downloadElement.getDownloadStatus() == GarlezaDownloadStatus.NOT_STARTED) {
            updateText(getString(R.string.garleza_audioreader_userguides_text_download_in_progress));
        }
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {

        super.handleKeyEvent(keyboardEventEnum);
        FragmentScreen fragment = null;
        switch (keyboardEventEnum) {
            case YES:
                // Only the first YES can start anything. It downloads when the network is up and
                // otherwise reports no connection; either way, later presses no longer download.
                if (waitingOkToDownload) {
                    waitingOkToDownload = false;
                    if (UtilityBox.isNetworkDataAvailable(this.parent)) {
                        setupDownloads();
                    }
                    else {
                        updateText(getString(R.string.garleza_audioreader_userguides_text_error_no_connection));
                    }
                    break;
                }
                else if (downloadFinished)
                    fragment = new FragmentLoadingBooks(getResources().getStringArray(R.array.garleza_audioreader_message_loading)[0],
                            getResources().getStringArray(R.array.garleza_audioreader_message_loading)[1]);
                else
                    break;
            // YES after unpacking falls through to here with its screen already built. NO always
            // opens the book-loading screen, whose two texts are the first two entries of the
            // loading message array.
            case NO:
                if (fragment == null)
                    fragment = new FragmentLoadingBooks(getResources().getStringArray(R.array.garleza_audioreader_message_loading)[0],
                            getResources().getStringArray(R.array.garleza_audioreader_message_loading)[1]);
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragment, true);
                break;
            default:
                break;
        }
    }

    private void setupDownloads() {
        // The device language, lower-cased, picks the guide folder, and English is used when none
        // is reported.
        String language = Locale.getDefault().getLanguage();
        if (language != null)
            setupDownloads(language.toLowerCase());
        else
            setupDownloads("en");
    }

    private void setupDownloads(String language) {
        currentDownloadedLanguage = language;
        String sdcardLocation = getStorageFolder();
        // The $language placeholder is replaced, so language fr gives the base address followed by
        // fr/userguides_latest.zip. The zip is saved under that same name in the storage folder.
        String downloadUrl = (USER_GUIDES_URL + "$language/userguides_latest.zip").replace("$language", language);
        downloadManager.download(downloadUrl, sdcardLocation + "userguides_latest.zip", true);
    }

    /**
     * Extracts each zip entry into zipFolder, copying file contents in 1024-byte chunks. Directory
     * entries are created with mkdirs, and files are written to the path that resolveEntry checks.
     * An IOException is logged and rethrown to downloadChanged. Whatever happens, the streams are
     * closed, the zip is deleted and downloadFinished is set.
     */
    private void unzip(String zipFolder, String locationFile) throws IOException {
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        try {
            InputStream is = new FileInputStream(zipFolder + locationFile);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                // Need to create directories if not exists, or it will trows an Exception...
                if (ze.isDirectory()) {
                    File fmd = resolveEntry(zipFolder, filename);
                    fmd.mkdirs();
                    continue;
                }
                fout = new FileOutputStream(resolveEntry(zipFolder, filename));
                int count;
                while ((count = zis.read(buffer)) != -1)
                    fout.write(buffer, 0, count);
                fout.close();
                fout = null;
                zis.closeEntry();
            }
            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (fout != null) {
                try { fout.close(); } catch (IOException ignored) { }
            }
            if (zis != null) {
                try { zis.close(); } catch (IOException ignored) { }
            }
            // Delete downloaded .zip
            new File(zipFolder + locationFile).delete();
            downloadFinished = true;
        }
    }

    /**
     * Resolves an entry name against the folder using canonical paths and rejects any result not
     * strictly inside it. An entry such as ../x resolves to the folder's parent and raises
     * IOException, and so does a name that resolves to the folder itself.
     */
    private static File resolveEntry(String folder, String name) throws IOException {
        File base = new File(folder).getCanonicalFile();
        File target = new File(folder + name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry outside of target folder: " + name);
        }
        return target;
    }

    private String getStorageFolder() {
        // Uses the location registered under the sdCard key. The returned path ends with a
        // separator, so file names are appended directly.
        File sdCard = StorageLocation.ExternalStorage.getAllStorageLocations().get("sdCard");
        return sdCard.getAbsolutePath() + File.separator + "/ClariaBook" + File.separator;
    }

    private void handleError() {
        // Reports the device language to analytics, using en when there is no default locale, then
        // speaks the generic error.
        String locale = "en";
        if (Locale.getDefault() != null)
            locale = Locale.getDefault().getLanguage();
        AnalyticsWrapper.trackEvent(this.parent, "Error UserGuide","Cause", "No user guides for : " + locale);
        updateText(getString(R.string.garleza_audioreader_userguides_text_error));
    }

    @Override
    public void downloadElementChanged(GarlezaDownloadElement downdloadElement) {

    }

    @Override
    public void downloadRemoved(GarlezaDownloadElement downloadElement) {

    }

    private void updateText(String text, boolean startTTS) {
        // arg1 tells UiHandler whether to start speech; when there is no handler yet, the text is
        // only logged.
        int startAudio = 0;
        if (startTTS)
            startAudio = 1;
        if (uiHandler != null) {
            Message m = uiHandler.obtainMessage(0, startAudio, -1, text);
            uiHandler.sendMessage(m);
        } else {
            Log.d(FragmentDownloadUserGuides.class.getSimpleName(), "updateText can't update text, no handler!");
        }
    }

    private void updateText(String text) {
        // The single-argument form always speaks the new text.
        updateText(text, true);
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        // Only the YES and NO keys are offered, each with its own glyph string.
        return (new FragmentKeyboard.NavigationKeyboardBuilder().addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue040").addKey(
                FragmentKeyboard.KeyboardEventEnum.NO, "\ue041")).buildAsList();
    }
}

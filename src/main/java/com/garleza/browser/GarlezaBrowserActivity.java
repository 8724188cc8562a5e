/*
 * Hosts the browser screen and swaps between the web view fragment and a keyboard text editor. On
 * create it starts a background reader that watches logcat for audio the page could not load and
 * plays that audio itself. Intents from elsewhere arrive through onNewIntent as an int MESSAGE
 * extra plus keyed extras, and each is turned into a call on a BrowserManager. Until that manager
 * is registered through setBrowserManager, each intent is re-posted after about a second. The
 * launching intent also picks the first URL and the new-tab flag when the fragments are built, and
 * onDestroy signals the reader to end.
 */
package com.garleza.browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;

import com.garleza.SkeletonActivity;
import com.garleza.browser.fragment.GarlezaGeckoViewFragment;
import com.garleza.browser.manager.BrowserManager;
import com.garleza.browser.manager.SoundManager;
import com.garleza.browser.manager.SoundManagerListener;
import com.garleza.browser.utilities.TabsInformation;
import com.garleza.customComponents.LayoutGarlezaMain;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.downloadmanager.GarlezaDownloadCategory;
import com.garleza.utilities.Debug;
import com.garleza.utilities.thread.ThreadManager;
import com.garleza.utilities.thread.ThreadedSimpleTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicInteger;

public class GarlezaBrowserActivity extends SkeletonActivity implements GarlezaConstants {

    /**
     * Static, so every instance of this activity shares it; onCreate sets it, onDestroy clears it,
     * and any running reader checks it on each loop pass.
     */
    static volatile boolean LOGCAT = true;
    /**
     * Length of the warning prefix searched for below; adding it to the match index skips to the
     * text right after the prefix, where the resource name begins.
     */
    static final int HEADER_LENGTH = "JavaScript Warning: \"HTTP \"Content-Type\" of \"audio/mpeg\" is not supported. Load of media resource".length();

    /**
     * Scans logcat for audio resources the browser could not load and plays them through a SoundManager.
     */
    class ThreadLogcat extends Thread implements SoundManagerListener {

        /**
         * Resource last handed to SoundManager; stopSound clears it together with the manager.
         */
        private String url;
        /**
         * Counts plays started minus plays reported finished, and also serves as the lock for url
         * and soundManager across the reader, the callback and the UI calls.
         */
        private final AtomicInteger count = new AtomicInteger(0);
        /**
         * Non-null while a sound is held; while it is set, further matching lines are ignored, so
         * at most one sound is held at a time.
         */
        private SoundManager soundManager;
        /**
         * Per-thread stop flag set by onDestroy; volatile so the reader loop sees the change.
         */
        volatile boolean stopped;

        @Override
        public void run() {
            Debug.printMark("START");
            Process process = null;
            try {
                // Reads the device log as a child process, which is destroyed once the loop exits.
                process = Runtime.getRuntime().exec("logcat");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = bufferedReader.readLine();
                // Runs until onDestroy clears the static flag or stops this reader. A null line means no output yet:
                // wait about two seconds and read again.
                while (LOGCAT && !stopped) {
                    if (line != null) {
                        // Lines without this exact warning text give -1 and are skipped.
                        int start = line
                                .indexOf("JavaScript Warning: \"HTTP \"Content-Type\" of \"audio/mpeg\" is not supported. Load of media resource");
                        if (start >= 0) {
                            if (soundManager == null) {
                                // Example: in "...Load of media resource song.mp3 failed", start
                                // moves past "resource", end is the index of "failed", and
                                // trimming the text between leaves "song.mp3".
                                start = start + HEADER_LENGTH;
                                final int end = line.indexOf("failed", start);
                                // Requires "failed" after the prefix with at least one character
                                // between; otherwise the line is dropped.
                                if (end > start) {
                                    synchronized (count) {
                                        count.incrementAndGet();
                                        url = line.substring(start, end).trim();
                                        // The activity is passed as context and this reader as the
                                        // listener, so soundPlayed below is called when the play
                                        // ends.
                                        soundManager = SoundManager.play(GarlezaBrowserActivity.this, url, this, null);
                                    }
                                }
                            }
                        }
                    }
                    else {
                        try {
                            // An interrupted sleep is ignored and the loop simply reads again.
                            Thread.sleep(2048);
                        }
                        catch (final Exception e) {
                        }
                    }
                    line = bufferedReader.readLine();
                }
                // Reached only when the loop exits normally; an exception skips it and goes to the
                // log.
                process.destroy();
            }
            catch (final Exception e) {
                Debug.printException(e, "");
            }

            Debug.printMark("STOP");

        }

        @Override
        public void soundPlayed(String url, Object information) {
            // Only the counter changes here; soundManager stays set, so soundPlaying keeps
            // returning true and no new sound starts until stopSound clears it.
            synchronized (count) {
                count.decrementAndGet();
            }
        }

        public boolean soundPlaying() {
            synchronized (count) {
                return soundManager != null;
            }
        }

        public void stopSound() {
            synchronized (count) {
                // Resets the counter, releases the held sound and its registration under url, then
                // clears both so the next matching log line can start a new play.
                count.set(0);
                if (soundManager != null) {
                    soundManager.destroySound();
                }
                SoundManager.removeManager(url);
                url = null;
                soundManager = null;
            }
        }

    }

    /**
     * Calls onNewIntent again with the same intent when the delayed thread fires; used while
     * browserManager is still unset.
     */
    class TaskRepostOnNewIntent extends ThreadedSimpleTask<Intent> {
        @Override
        protected void doSimpleAction(Intent intent) {
            onNewIntent(intent);
        }
    }

    /**
     * Created in onCreate; the null checks below cover calls made before that.
     */
    private ThreadLogcat threadLogcat;
    private GarlezaGeckoViewFragment garlezaGeckoViewFragment;

    /**
     * Built once in initializeContentFragments and reused for every showEditText call.
     */
    private EmbedEditText embedEditText;
    /**
     * Set from outside through setBrowserManager; while it is null, intents are deferred and back
     * presses go to the default handler.
     */
    private BrowserManager browserManager;
    private final TaskRepostOnNewIntent taskRepostOnNewIntent = new TaskRepostOnNewIntent();

    /**
     * True only when the launching intent carries MESSAGE_SHOW_EDIT_TEXT with NEW_TAB set; any
     * other message or a missing extra gives false.
     */
    private boolean obtainNewTab() {
        boolean newTab = false;
        final Intent intent = getIntent();
        if (intent != null) {
            final int message = intent.getIntExtra("MESSAGE", -1);
            if (message == GarlezaConstants.MESSAGE_SHOW_EDIT_TEXT) {
                newTab = intent.getBooleanExtra("NEW_TAB", false);
            }
        }
        return newTab;
    }

    /**
     * Only LOAD_URL and address or search edit-text messages give a first URL; for example,
     * MESSAGE_SHOW_EDIT_TEXT with TYPE search and TEXT "news" returns "news", while TYPE area
     * returns null.
     */
    private String obtainFirstURL() {
        final Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        else {
            final int message = intent.getIntExtra("MESSAGE", -1);
            if (message == GarlezaConstants.MESSAGE_LOAD_URL) {
                return intent.getStringExtra("URL");
            }
            else if (message == GarlezaConstants.MESSAGE_SHOW_EDIT_TEXT) {
                final int type = intent.getIntExtra("TYPE", -1);
                final String text = intent.getStringExtra("TEXT");
                if ((type == GarlezaConstants.SHOW_EDIT_TEXT_PARAMETER_TYPE_ADDRESS)
                        || (type == GarlezaConstants.SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH)) {
                    return text;
                }
                else {
                    return null;
                }
            }
            else {
                return null;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        if (browserManager == null) {
            // Re-posts after 1024 ms; the repost comes back here, so it repeats until
            // setBrowserManager has run.
            ThreadManager.THREAD_MANAGER.delayedThread(taskRepostOnNewIntent, intent, 1024L);
        }
        else {

            Debug.printIntent(intent);

            // A changed page setting is applied before every message is handled.
            browserManager.updateSettings();

            int message = intent.getIntExtra("MESSAGE", -1);

            if (message != MESSAGE_EXIT) {
                // Every message except exit replaces the tab list with the TABS parcelable, which
                // is null when that extra is absent.
                browserManager.setTabs((TabsInformation) intent.getParcelableExtra("TABS"));
            }

            if (message == MESSAGE_RELOAD) {
                browserManager.reload();
            }
            else if (message == MESSAGE_LOAD_URL) {
                browserManager.loadURL(intent.getStringExtra("URL"));
            }
            else if (message == MESSAGE_SHOW_EDIT_TEXT) {
                // TYPE picks the action for the entered text; the prompt type or any unlisted
                // value does nothing here.
                final int type = intent.getIntExtra("TYPE", -1);
                final String text = intent.getStringExtra("TEXT");
                final boolean newTab = intent.getBooleanExtra("NEW_TAB", false);
                if (type == SHOW_EDIT_TEXT_PARAMETER_TYPE_ADDRESS) {
                    browserManager.loadURL(text, newTab);
                }
                else if (type == SHOW_EDIT_TEXT_PARAMETER_TYPE_AREA) {
                    browserManager.injectText(text);
                }
                else if (type == SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH) {
                    browserManager.search(text);
                }
                else if (type == SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH_IN_PAGE) {
                    browserManager.searchInPage(text);
                }
            }
            else if (message == MESSAGE_DIALOG) {
                final int type = intent.getIntExtra("TYPE", -1);
                final int dialogID = intent.getIntExtra("ID", -1);
                final String value = intent.getStringExtra("VALUE");
                final boolean confirm = intent.getBooleanExtra("CONFIRM", false);
                browserManager.dialogResponse(type, dialogID, value, confirm);
            }
            else if (message == MESSAGE_DOWNLOAD) {
                final String url = intent.getStringExtra("URL");
                // CATEGORY must have been put as a GarlezaDownloadCategory parcelable or the cast
                // fails.
                final GarlezaDownloadCategory category = (GarlezaDownloadCategory) intent.getParcelableExtra("CATEGORY");
                browserManager.download(url, category);
            }
            else if (message == MESSAGE_GENERIC_PROMPT) {
                // Reads the answer under the key exactly as spelled here, so senders must use the
                // same key.
                browserManager.receiveGenericPromptAnswer(intent.getStringExtra("GENRIC_PROMPT_MESSAGE"));
            }
            else if (message == MESSAGE_NAVIGATE) {
                // NAVIGATE_WAY defaults to 0 when absent.
                browserManager.navigate(intent.getIntExtra("NAVIGATE_WAY", 0));
            }
            else if (message == MESSAGE_EXIT) {
                browserManager.exitBrowser(false);
            }
            else if (message == MESSAGE_ALLOW_ROAMING) {
                browserManager.allowRoaming();
            }
            else {
                // Any unrecognised message, including -1 for a missing MESSAGE extra, only returns
                // to the browser.
                browserManager.justReturn();
            }
            // The superclass sees the intent only when it was handled here, not when it was
            // deferred.
            super.onNewIntent(intent);
        }

    }

    @Override
    protected void onPause() {
        Debug.println("BROWSER");
        // Written with commit, which blocks until saved, so the flag is stored before the pause
        // completes.
        SharedPreferences sharedPreferences = getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("LAST_IS_UI", false);
        editor.commit();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.println("BROWSER");
    }

    @Override
    public void initializeContentFragments() {
        // The fragment takes its first URL and new-tab flag from the launching intent, not from
        // later intents.
        garlezaGeckoViewFragment = new GarlezaGeckoViewFragment(this, obtainFirstURL(), obtainNewTab());
        setupFragments(garlezaGeckoViewFragment);
        ((LayoutGarlezaMain) findViewById(R.id.viewContainer)).setGarlezaGesture2FingersEnabled(false);
        ((LayoutGarlezaMain) findViewById(R.id.viewContainer)).setGarlezaGesture3FingersEnabled(false);
        // Must run before showEditText, which uses this field.
        embedEditText = new EmbedEditText();
    }

    @Override
    public void onBackPressed() {
        if (browserManager == null) {
            super.onBackPressed();
        }
        else {
            browserManager.onBackPressed();
        }
    }

    public void setBrowserManager(BrowserManager browserManager) {
        this.browserManager = browserManager;
    }

    @Override
    public String getTrackedAppName() {
        return "Browser";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Debug.println(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API levels above 9, the main-thread policy is replaced with one that permits all
        // operations, so disk and network calls on the UI thread are not flagged.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Reset because the static flag may still be false from an earlier instance's onDestroy;
        // without it the new reader would exit at once.
        LOGCAT = true;
        threadLogcat = new ThreadLogcat();
        threadLogcat.start();

    }

    /**
     * A null text is shown as an empty field; the editor then replaces the browser fragment until
     * YES or NO is pressed.
     */
    public void showEditText(final String initialText) {
        if (initialText == null) {
            embedEditText.setTextContent("");
        }
        else {
            embedEditText.setTextContent(initialText);
        }
        setupFragments(embedEditText);
    }

    public void showBrowser() {
        setupFragments(garlezaGeckoViewFragment);
    }

    /**
     * Switches back to the browser first, then passes the edited text to the page; browserManager
     * must already be set.
     */
    public void returnFromEditText(final String text) {
        showBrowser();
        browserManager.injectText(text);
    }

    public boolean soundPlaying() {
        // False before onCreate or when no sound is held; otherwise defers to the reader's
        // lock-guarded check.
        return threadLogcat != null && threadLogcat.soundPlaying();
    }

    public void stopSound() {
        if (threadLogcat != null) {
            threadLogcat.stopSound();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears both the shared flag and this reader's own flag; the reader notices only after
        // its current readLine returns.
        LOGCAT = false;
        if (threadLogcat != null) {
            threadLogcat.stopped = true;
        }
        super.onDestroy();
    }

    @Override
    public int handleLongKeyEvent(SkeletonActivity.FragmentScreenType destinationType, FragmentKeyboard.KeyboardEventEnum keyboardEventEnum,
            int keyBoardLongTouchCount) {
        // A long NO exits the browser when a manager exists, and the event still goes on to the
        // superclass.
        if (keyboardEventEnum == FragmentKeyboard.KeyboardEventEnum.NO && browserManager != null) {
            browserManager.exitBrowser(true);
        }
        return super.handleLongKeyEvent(destinationType, keyboardEventEnum, keyBoardLongTouchCount);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Debug.println("BROWSER");
    }

    @Override
    protected void onStop() {
        Debug.println("BROWSER");
        super.onStop();
    }

}

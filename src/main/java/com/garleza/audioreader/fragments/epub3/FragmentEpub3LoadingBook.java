/*
 * Shows a loading screen while a background AsyncTask prepares an EPUB3 book, then replaces itself
 * with the display fragment. The task first reads a per-book page map (spine index to page count)
 * from the page_mapping table. If that map is missing or any entry is malformed, it builds every
 * section, counts its pages, stores the map and fills a BookCache. It then picks a starting point
 * from the extra parameters: none, a BookmarkV2, or a SpineStruct with an audio flag. Progress
 * goes to screen and speech on the UI thread, throttled through a Handler, and the final switch
 * waits for onResume if the fragment is paused.
 */
package com.garleza.audioreader.fragments.epub3;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.fragments.epub.utilities.SpineStruct;
import com.garleza.audioreader.fragments.epub3.utilities.BookCache;
import com.garleza.audioreader.fragments.epub3.utilities.Epub3Section;
import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.epub3reader.model.OpfSpineItem;
import com.garleza.epub3reader.model.epub3.Epub3Book;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class FragmentEpub3LoadingBook extends FragmentScreenLoading {
    // init
    private LoadingScreenBackgroundTask backgroundProcess;
    /**
     * Passed unchanged to the task: index 0 is a BookInfo and index 1 an Epub3Book. Index 2, when
     * present, is a BookmarkV2 or a SpineStruct, and a SpineStruct also needs a Boolean audio flag
     * at index 3.
     */
    private Object[] backgroundTaskParams;

    // state
    private boolean isPaused = false;
    /**
     * Single pending action that the next onResume runs once; setting a new one replaces any
     * earlier one.
     */
    private OnResumeActionListener onResumeActionListener;

    /**
     * With this constructor no task is created, so onCreate starts no loading and
     * killBackgroundTask only logs a warning.
     */
    public FragmentEpub3LoadingBook() {
    }

    public FragmentEpub3LoadingBook(Object... params) {
        super(-2);
        backgroundTaskParams = params;
        // The task is only created here; it is started later in onCreate.
        backgroundProcess = new LoadingScreenBackgroundTask();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on the shared AsyncTask thread pool, so the load does not wait behind other
        // AsyncTasks on the default serial executor.
        if (backgroundProcess != null) {
            backgroundProcess.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, backgroundTaskParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Element 0 of the array is shown as text and element 1 is handed over as the audio text,
        // the same pair the task later publishes through onProgressUpdate.
        setTextContent(parent.getResources().getStringArray(R.array.garleza_audioreader_loading_book)[0],
                parent.getResources().getStringArray(R.array.garleza_audioreader_loading_book)[1],
                UtilityBox.READ_MODE.PARAGRAPH);
        return v;
    }

    private void killBackgroundTask() {
        if (backgroundProcess != null) {
            Log.i("LoadingBook", "cancel background task...");
            // cancel(true) may interrupt the worker thread; doInBackground also polls isCancelled
            // between sections and before building a result.
            backgroundProcess.cancel(true);
        } else {
            Log.w("LoadingBook", "background task null, can't be cancel");
        }
        // Clearing the reference means a second call only logs the warning.
        backgroundProcess = null;

    }

    @Override
    public void onDestroy() {
        killBackgroundTask();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;

        // perform last registered action
        if (onResumeActionListener != null) {
            // Runs the switch that onPostExecute deferred while the fragment was paused, so the
            // fragment change happens only after resume; it is then cleared so it runs once.
            onResumeActionListener.performAction();
            onResumeActionListener = null;
        }
    }

    public void setOnResumeActionListener(OnResumeActionListener onResumeActionListener) {
        this.onResumeActionListener = onResumeActionListener;
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPostExecute reads this flag to decide whether to switch now or defer the switch to
        // onResume.
        isPaused = true;
    }

    public boolean isPaused() {
        return isPaused;
    }

    private class LoadingScreenBackgroundTask extends AsyncTask<Object, String, FragmentEpub3Display> {
        /**
         * Gate for first-time progress updates: it is set false after each update and set back to
         * true by the Handler 1000 ms later, so at most about one percentage per second is
         * published.
         */
        private boolean showProgress = true;
        private ActionHandler eventHandle = new ActionHandler();

        @Override
        protected FragmentEpub3Display doInBackground(Object... params) {
            // Stays null when the task is cancelled or anything throws; onPostExecute ignores a
            // null result, so the loading screen stays up.
            FragmentEpub3Display result = null;
            DatabaseHelperV2 helper = null;
            try {
                BookInfo infos = (BookInfo) params[0];
                boolean foundLoadedPageMap = true;
                BookCache cache = new BookCache();
                helper = new DatabaseHelperV2(FragmentEpub3LoadingBook.this.parent);
                SQLiteDatabase detabase = helper.getReadableDatabase();
                // The stored mapping is one string per book made of index=pages entries separated
                // by semicolons, for example 0=12;1=3;2=40.
                Cursor databaseCursor = detabase.query("page_mapping", null, "id_book=" + infos.getId(), null, null, null, null);
                try {
                    if (databaseCursor != null && databaseCursor.getCount() > 0) {
                        // Only the first matching row is read, even if the book has several.
                        databaseCursor.moveToFirst();
                        String allLigneInString = databaseCursor.getString(databaseCursor.getColumnIndex("mapping"));
                        StringTokenizer lignes = new StringTokenizer(allLigneInString, ";");
                        while (lignes.hasMoreElements()) {
                            String ligne = lignes.nextToken();
                            String[] idValue = ligne.split("=");
                            // A token without exactly one '=' or with a non-numeric part marks the
                            // map invalid and forces the full rebuild below. Entries parsed before
                            // that token stay in the cache.
                            if (idValue.length == 2) {
                                try {
                                    cache.addPageMapping(Integer.valueOf(idValue[0]), Integer.valueOf(idValue[1]));
                                } catch (NumberFormatException e) {
                                    foundLoadedPageMap = false;
                                    Log.e("LoadingBook", "", e);
                                }

                            } else {
                                foundLoadedPageMap = false;
                            }
                        }
                    } else {
                        foundLoadedPageMap = false;
                    }
                } finally {
                    if (databaseCursor != null) {
                        databaseCursor.close();
                    }
                }

                Epub3Book book = (Epub3Book) params[1];
                if (!foundLoadedPageMap) {   // si pas trouve de mapping, on le fabrique.
                    // Display loading first time
                    final String loading_string_text = FragmentEpub3LoadingBook.this.parent.getResources().getStringArray(R.array.garleza_audioreader_loading_first_time)[0];
                    final String loading_string_audio = FragmentEpub3LoadingBook.this.parent.getResources().getStringArray(R.array.garleza_audioreader_loading_first_time)[1];
                    // Announces the slower first-time load once, before the per-section loop
                    // starts.
                    publishProgress(loading_string_text, loading_string_audio);
                        // generate page mapping
                        ArrayList<OpfSpineItem> listSpine = book.getSpine();
                        for (int spineIndex = 0; spineIndex < listSpine.size(); spineIndex++) {
                            // Checked before every section, so a cancel stops the loop without
                            // parsing the rest of the book.
                            if (isCancelled()) {
                                if (helper != null) {
                                    helper.close();
                                }
                                return null;
                            }
                            if (showProgress) {
                                showProgress = false;
                                // The percentage counts sections already finished, for example
                                // spineIndex 5 of 20 shows 25%. The delayed DISPLAY_LOADING
                                // message reopens the gate after 1000 ms.
                                showProgress(loading_string_text, loading_string_audio, spineIndex, listSpine.size());
                                eventHandle.sendMessageDelayed(eventHandle.obtainMessage(ActionHandler.DISPLAY_LOADING, this), 1000);
                            }
                            // Builds and paginates one spine item; both its page count and the
                            // section object are put in the cache.
                            Epub3Section section = new Epub3Section(spineIndex, book);
                            int numPageInSection = section.getPages().size();

                            cache.addPageMapping(spineIndex, numPageInSection);
                            cache.addSection(spineIndex, section);
                        }
                        // The final update reports 100% and is not subject to the gate.
                        showProgress(loading_string_text, loading_string_audio,
                                listSpine.size(),
                                listSpine.size());

                        // Checked again so that a cancel during the last section skips the
                        // database write.
                        if (isCancelled()) {
                            return null;
                        }

                        // save page mapping in database for future times
                        String toInsert = "";
                        // Writes the same format the read path parses, with no trailing separator:
                        // three sections of 12, 3 and 40 pages give 0=12;1=3;2=40.
                        for (int i = 0; i < cache.getNumPageMapSize(); i++) {
                            toInsert += i + "=" + cache.getNbPage(i);
                            if (i < cache.getNumPageMapSize() - 1) {
                                toInsert += ";";
                            }
                        }
                        ContentValues values = new ContentValues();
                        values.put("id_book", infos.getId());
                        values.put("mapping", toInsert);
                        // Inserts a new row rather than updating one, and only runs when the map
                        // had to be rebuilt.
                        helper.getWritableDatabase().insert("page_mapping", null, values);
                }
                        helper.close();
                        if (isCancelled()) {
                            return null;
                        }
                        // Two parameters mean the book opens at its default start with the cache
                        // as filled above.
                        if (params.length == 2) { // default starting point
                            result = new FragmentEpub3Display(book, infos, cache);
                        } else if (params.length >= 3) {    // other starting point
                            if (params[2] instanceof BookmarkV2) {
                                // start by the selected bookmark
                                BookmarkV2 bookmark = (BookmarkV2) params[2];

                                // When the map came from the database no section was built yet, so
                                // only the bookmarked one is created. After a rebuild every
                                // section is already cached.
                                if (foundLoadedPageMap) {    // if the book has been counted, only the target section is loaded here
                                        publishProgress(FragmentEpub3LoadingBook.this.parent.getResources().getStringArray(R.array.garleza_audioreader_loading_book)[0],
                                                FragmentEpub3LoadingBook.this.parent.getResources().getStringArray(R.array.garleza_audioreader_loading_book)[1]);
                                    // load next SpineIndex
                                    int spineIndex = bookmark.getIndexSpine();
                                    cache.addSection(spineIndex, new Epub3Section(spineIndex, book));
                                }
                                result = new FragmentEpub3Display(book, infos, bookmark, cache);
                            } else if (params[2] instanceof SpineStruct) {
                                    SpineStruct spineStruct = (SpineStruct) params[2];
                                    // Unboxes params[3], which must be a Boolean whenever
                                    // params[2] is a SpineStruct.
                                    boolean isAudioEnable = (boolean) params[3];
                                    Log.d("LoadingBook", "SpineStruct spineIndex=" + spineStruct.getSpineIndex());

                                    if (foundLoadedPageMap) {   // if the book has been counted, only the target section is loaded here
                                        publishProgress(FragmentEpub3LoadingBook.this.parent.getResources().getStringArray(R.array.garleza_audioreader_loading_book)[0],
                                                FragmentEpub3LoadingBook.this.parent.getResources().getStringArray(R.array.garleza_audioreader_loading_book)[1]);
                                        // load next SpineIndex
                                        int spineIndex = spineStruct.getSpineIndex();
                                        cache.addSection(spineIndex, new Epub3Section(spineIndex, book));
                                    }
                                    // get previous mode from injected variable
                                    result = new FragmentEpub3Display(book, infos, spineStruct, cache, isAudioEnable);
                            }
                        }
            } catch (Exception e) {
                // Any failure, including a bad cast of a parameter, is only logged and leaves
                // result null.
                Log.e("LoadingBook", "", e);
            } finally {
                if (helper != null) {
                    helper.close();
                }
            }
            return result;
        }

        private void showProgress(final String loading_string_text, final String loading_string_audio,
                                  int currentindex, int totalindex) {
            // Integer percent, truncated toward zero: 2 of 3 gives 66. With totalindex 0 the float
            // division gives NaN, which casts to 0, so the text shows 0%.
            int indexProgressInt = (int) (((float) currentindex / (float) totalindex) * 100);
            String indexProgress = indexProgressInt + "%";
            publishProgress(loading_string_text + " " + indexProgress,
                    loading_string_audio + ", " + indexProgress);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (!isCancelled()) {
                FragmentEpub3LoadingBook.this.setTextContent(values[0], values[1], UtilityBox.READ_MODE.PARAGRAPH);
                // Speaks the new text only when speech is idle. An update that arrives
                // mid-utterance changes the screen but is not spoken.
                if (!parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()) {
                    launchAudioTask(50, false, true, parent.isBlindMode);
                }
            }
        }

        /**
         * Closes the gate and drops any pending reopen message, so the loop publishes no further
         * percentages.
         */
        public void interruptTask() {
            showProgress = false;
            eventHandle.removeMessages(ActionHandler.DISPLAY_LOADING);
            Log.i("LoadingBook", "background task cancelled");
        }

        public void setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        protected void onPostExecute(final FragmentEpub3Display result) {
            super.onPostExecute(result);

            // The loop has finished, so any pending reopen message is no longer needed.
            eventHandle.removeMessages(ActionHandler.DISPLAY_LOADING);
            // A null result, from a cancel or a failure, leaves this screen in place.
            if (!isCancelled() && result != null) {
                // if onResume() method of transition fragment has not been called
                if (FragmentEpub3LoadingBook.this.isPaused()) {
                    // register for next onResume() and remove other listener
                    FragmentEpub3LoadingBook.this.setOnResumeActionListener(new OnResumeActionListener() {
                        @Override
                        public void performAction() {
                            FragmentEpub3LoadingBook.this.parent.finishCurrentFragment();
                            FragmentEpub3LoadingBook.this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                                    result, true);
                        }
                    });

                } else {    // if onResume() method of transition fragment has already been called
                    FragmentEpub3LoadingBook.this.parent.finishCurrentFragment();
                    FragmentEpub3LoadingBook.this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                            result, true);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // AsyncTask calls this on the UI thread instead of onPostExecute once a cancelled
            // doInBackground returns.
            interruptTask();
        }

    }

    /**
     * Static, so it keeps no reference to the fragment; the task travels in msg.obj. The
     * no-argument Handler constructor binds it to the Looper of the thread that constructs the
     * task.
     */
    private static class ActionHandler extends Handler {
        private static final int DISPLAY_LOADING = 3;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISPLAY_LOADING:
                    if (msg.obj != null) {
                        LoadingScreenBackgroundTask loadingTask = (LoadingScreenBackgroundTask) msg.obj;
                        // A cancelled task keeps its gate closed, so progress does not resume
                        // after a cancel.
                        if (!loadingTask.isCancelled()) {
                            loadingTask.setShowProgress(true);
                        }
                    }
                    break;
            }
        }
    }

    private interface OnResumeActionListener {
        void performAction();
    }

}

/*
 * Entry activity of the file manager that picks the fragment to show from the launching intent's
 * action. Document-open and view intents carrying a file URI go straight to a parsing fragment; a
 * content URI is first copied into a hidden file in the app's files directory and parsed from
 * there. Main, launch and explorer actions show a file list, in file-picking mode with optional
 * lowercased extension filters, or in folder-picking mode. initializeContentFragments, overriding
 * the base activity, dispatches on getIntent(); onCreate only initialises the shared list-file
 * singleton.
 */
package com.garleza.filemanager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garleza.SkeletonActivity;
import com.garleza.filemanager.main.controllers.AdapterFragmentListFiles;
import com.garleza.filemanager.main.utils.ListFileSingleton;
import com.garleza.filemanager.main.utils.PickMode;
import com.garleza.filemanager.main.views.FragmentListFiles;
import com.garleza.filemanager.reader.fragments.FragmentParsing;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GarlezaAttachmentsReader extends SkeletonActivity {

    private static final String TAG = GarlezaAttachmentsReader.class.getSimpleName();

    static String path = null;
    TextView title = null, txt = null;
    ProgressBar pB = null;
    String text = "";
    String fileName = "";
    Context context = getBaseContext();
    Resources resources = null;
    String typeFile = null;
    /**
     * True only when a document-open or view intent supplied the data; for view it is set before
     * the scheme is checked, so an unhandled scheme still leaves it true.
     */
    public boolean fromIntent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListFileSingleton.getInstance().initialize(getApplicationContext());
    }


    /**
     * Sets up the fragment matching the action of the given intent
     *
     * @param intent Intent give to activity
     */
    private void launchFragment(Intent intent) {
        String action = intent.getAction();
        resources = getResources();
        fromIntent = false;
        typeFile = intent.getType();
        if ("com.garleza.action.GARLEZA_OPEN_DOCUMENT".equals(action)) {
            Log.d(TAG, "initializeContentFragments : "+action);
            // %20 is turned back into spaces before the scheme prefix is stripped; Uri.decode then
            // decodes any remaining escapes for the parser.
            fileName = intent.getDataString().replaceAll("%20", " ");
            // Any URI other than a file URI is ignored for this action, so no fragment is set.
            if (fileName.startsWith("file://")) {
                fileName = fileName.replace("file://", "");
                Log.w("FILE", fileName);
                fromIntent = true;
                setupFragments(new FragmentParsing(
                        Uri.decode(fileName), typeFile,
                        resources));
            }
        }
        else if (Intent.ACTION_VIEW.equals(action)) {
            fromIntent = true;
            fileName = intent.getDataString().replaceAll("%20", " ");
            Log.d(TAG, "launchFragment : fileName = "+fileName);
            if (fileName.startsWith("file://")) {
                fileName = fileName.replace("file://", "");
                // The URLDecoder result is only logged; if UTF-8 were unsupported the activity
                // finishes instead of parsing.
                try {
                    Log.w("FileManager",
                            URLDecoder.decode(fileName, "UTF-8"));
                    setupFragments(new FragmentParsing(
                            Uri.decode(fileName), typeFile,
                            resources));
                } catch (UnsupportedEncodingException e) {
                    Log.w("FileManager", "", e);
                    finish();
                }
            } else {
                if (fileName.startsWith("content://")) {
                    try {
                        // A content URI gives no file path, so the stream is copied to .file_tmp
                        // in the app's files directory, overwriting any earlier copy, and that
                        // copy is parsed.
                        InputStream input = getContentResolver()
                                .openInputStream(intent.getData());
                        int data;
                        byte[] buffer = new byte[4096];
                        File f = new File(getFilesDir() + "/.file_tmp");
                        fileName = getFilesDir() + "/.file_tmp";
                        FileOutputStream out = new FileOutputStream(f);
                        boolean copyFailed = false;
                        // When openInputStream returns null nothing is copied, the file is left
                        // empty and copyFailed stays false.
                        if (input != null) {
                            try {
                                // Chunks of up to 4096 bytes are written as read; read returns -1
                                // at end of stream, which ends the loop.
                                data = input.read(buffer);
                                while (data >= 0) {
                                    out.write(buffer, 0, data);
                                    data = input.read(buffer);
                                }
                                out.flush();
                            } catch (IOException e) {
                                Log.e("FileManager", "", e);
                                copyFailed = true;
                            }
                            try {
                                input.close();
                            } catch (IOException e) {
                                Log.e("FileManager", "", e);
                            }
                        }
                        try {
                            out.close();
                        } catch (IOException e) {
                            Log.e("FileManager", "", e);
                        }
                        // Parsing starts only if every read and write succeeded; failures while
                        // closing are logged and do not block it.
                        if (!copyFailed)
                            setupFragments(new FragmentParsing(fileName,
                                    typeFile, resources));
                    } catch (FileNotFoundException e) {
                        // Thrown when the content stream or the temp file cannot be opened; it is
                        // only logged, so the activity shows no fragment.
                        Log.e("FileManager", "", e);
                    }
                }
            }
        } else if (Intent.ACTION_MAIN.equals(action)
                || "com.garleza.action.LAUNCH_FILE_MANAGER".equals(action)) {
            AdapterFragmentListFiles fragmentListFilesAdapter = new AdapterFragmentListFiles(getApplicationContext(), null);
            setupFragments(new FragmentListFiles(fragmentListFilesAdapter));
        } else if ("com.garleza.action.FILE_EXPLORER_ACTION".equals(action)) {
            String[] extenstionFilters = null;
            if (intent.hasExtra("com.garleza.extra.FILE_EXTENSION_FILTER")) {
                extenstionFilters = intent.getExtras().getStringArray("com.garleza.extra.FILE_EXTENSION_FILTER");
                // Filters are lowercased in place in the array taken from the extras.
                if (extenstionFilters != null && extenstionFilters.length > 0) {
                    for (int i = 0; i < extenstionFilters.length; i++) {
                        extenstionFilters[i] = extenstionFilters[i].toLowerCase();
                    }
                }

            }
            // An empty filter array is turned into null, so it is handled the same as no filter
            // extra.
            if (extenstionFilters != null && extenstionFilters.length == 0)
                extenstionFilters = null;
            AdapterFragmentListFiles fragmentListFilesAdapter = new AdapterFragmentListFiles(getApplicationContext(), extenstionFilters);
            setupFragments(new FragmentListFiles(fragmentListFilesAdapter, PickMode.FILE));
        } else if ("com.garleza.action.FOLDER_EXPLORER_ACTION".equals(action)) {

            AdapterFragmentListFiles fragmentListFilesAdapter = new AdapterFragmentListFiles(getApplicationContext(), null);
            setupFragments(new FragmentListFiles(fragmentListFilesAdapter, PickMode.FOLDER));
        }
    }

    @Override
    protected void onDestroy() {
        // Asks the singleton's media scanner helper to disconnect before the activity is torn
        // down.
        ListFileSingleton.getInstance().getMediaScannerUtils().needDisconnect();
        super.onDestroy();
    }

    @Override
    public void initializeContentFragments() {
        Log.d(TAG, "initializeContentFragments : real");
        launchFragment(getIntent());
    }

    @Override
    public String getTrackedAppName() {
        return "FileManager";
    }
}

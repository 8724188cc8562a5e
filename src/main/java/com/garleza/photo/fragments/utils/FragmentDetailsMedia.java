/*
 * Shows the details of one file. When the view is created, a loading message is displayed and
 * spoken. A task started in onCreate formats the pairs from GalleryUtilities.getFormattedDetails
 * into lines "label : value" on a background thread. The finished text then replaces the loading
 * message on the UI thread and is spoken. The only key handled here is YES, which vibrates and is
 * treated as NO.
 */
package com.garleza.photo.fragments.utils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.photo.R;
import com.garleza.photo.util.GalleryUtilities;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.util.List;

public class FragmentDetailsMedia extends FragmentScreenScrollTextView {

    private final File fileToGiveDetails;

    public FragmentDetailsMedia(File fileToGiveDetails) {
        super(-2);
        this.fileToGiveDetails = fileToGiveDetails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        setTextContent(getResources().getStringArray(R.array.garleza_photo_simple_loading)[0],
                getResources().getStringArray(R.array.garleza_photo_simple_loading)[1], UtilityBox.READ_MODE.SENTENCE);
        // Speaks the loading message just set; the task's onPostExecute calls this again for the
        // finished details.
        launchAudioTask(50, Boolean.TRUE);

        return v;
    }

    final File getFile() {
        return fileToGiveDetails;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AsyncTaskLoader atl = new AsyncTaskLoader();
        atl.execute();
    }

    class AsyncTaskLoader extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            StringBuilder strBuilder = new StringBuilder();
            // Each pair yields one line; for example the pair (Size, 2 MB) becomes "Size : 2 MB"
            // followed by a newline, and an empty list gives an empty string.
            List<Pair<String, String>> result =
                    GalleryUtilities.getFormattedDetails(parent.getApplicationContext(), getFile().getAbsolutePath());
            for (Pair<String, String> tmp : result) {
                strBuilder.append(tmp.first).append(" : ");
                String formatted = tmp.second;
                strBuilder.append(formatted).append("\n");
            }

            return strBuilder.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            setTextContent(result);
            launchAudioTask(50, Boolean.TRUE);
        }
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        switch (event) {
            case YES:
                vibrate();
                // The nested call falls to the default case and reaches the parent with NO, after
                // which the parent also receives the original YES below.
                handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
                break;
            default:
                break;
        }

        super.handleKeyEvent(event);
    }
}

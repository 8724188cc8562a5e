/*
 * Copies a file into a destination folder on a background task, showing and speaking progress, and
 * deletes the source afterwards when it was a cut. onResume builds the target path and starts the
 * task once. onPause and later resumes turn the task's UI updates off and on, and a result that
 * arrives while paused is held until the next resume. Keys are refused until isFinished is set by
 * an error or by the finished task.
 */
package com.garleza.filemanager.main.views;

import android.util.Log;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.filemanager.R;
import com.garleza.filemanager.main.utils.ListFileSingleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.corentin.android.tools.TaskCorentin;

/**
 * This is the loading screen when you paste a file
 * 
 */
public class FragmentPasteFile extends FragmentScreenScrollTextView {

    private static final String TAG = FragmentPasteFile.class.getSimpleName();

    /**
     * Created only on the first resume that passes the checks; non-null means the copy has already
     * started.
     */
    private CopyFileAsync copyFileAsync = null;
    boolean isFinished = false;

    private final String destPath;
    private final File fileToPaste;
    private final boolean deleteOldFile;
    File destFile = null;
    public FragmentPasteFile(File fileToPaste, String destPath, boolean deleteOldFile) {
        super();
        this.fileToPaste = fileToPaste;
        this.destPath = destPath;
        this.deleteOldFile = deleteOldFile;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty or null destination shows error 11 and marks the screen finished without
        // copying.
        if (destPath == null || destPath.length() == 0) {
            errorOccured(11);
            return;
        }
        if(copyFileAsync==null){
            
            // With destPath "/sdcard/Music" and a.mp3 the target is "/sdcard/Music/a.mp3"; a
            // destPath that already ends in the separator gets none added.
            StringBuilder stringBuilder = new StringBuilder(destPath);
            if (!destPath.endsWith(File.separator)) {
                stringBuilder.append(File.separator);
            }
            stringBuilder.append(fileToPaste.getName());
            
            destFile = new File(stringBuilder.toString());
            // An existing target is never overwritten. Error 10 is shown and copyFileAsync stays
            // null, so the next resume checks again.
            if (destFile.exists()) {
                errorOccured(10);

            }else{
                copyFileAsync = new CopyFileAsync(fileToPaste, destFile);
                copyFileAsync.execute((Void[])null);
            }
        }else{
            // Later resumes turn UI updates back on, which also replays a result held while
            // paused.
            copyFileAsync.setCancelUiInteractions(false);
        }



    }

    /**
     * Only codes 10 and 11 have messages. Any other code just marks the screen finished so keys
     * are accepted.
     */
    private void errorOccured(int errorCode) {
        String text = null;
        String audio = null;
        switch (errorCode) {
        case 10:
            text = getResources().getStringArray(R.array.garleza_filemanager_paste_ko_file_exist)[0];
            audio = getResources().getStringArray(R.array.garleza_filemanager_paste_ko_file_exist)[1];
            break;
        case 11:
            text = getResources().getStringArray(R.array.garleza_filemanager_paste_ko_invalid_path)[0];
            audio = getResources().getStringArray(R.array.garleza_filemanager_paste_ko_invalid_path)[1];
            break;

        default:
            break;
        }
        if (text != null) {
            setTextContent(text);
            launchAudioTask(52, audio, true);
        }
        isFinished = true;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        // Every key is swallowed with a toast until the copy ends or an error is shown.
        if (!isFinished) {
            makeToast(getResources().getStringArray(R.array.garleza_filemanager_error_keys_paste_progess)[0], getResources().getStringArray(R.array.garleza_filemanager_error_keys_paste_progess)[1]);
            return;
        }
        
        super.handleKeyEvent(event);
        switch (event) {
        // Once the screen is finished, YES is passed to the base handler and then NO as well.
        case YES:
            if (isFinished) {
                super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
                return;
            }
            break;
        case NO:
            break;
        }

    }

    private class CopyFileAsync extends TaskCorentin<Void, Boolean, Integer> {

        private final File source;
        private final File dest;
        private final StringBuilder stringBuilder = new StringBuilder();
        private boolean cancelUiInteractions = false;
        private Boolean pendingResult = null;
        public CopyFileAsync(File source, File dest) {
            this.source = source;
            this.dest = dest;
        }

        /**
         * Copies in 1024-byte chunks and publishes a whole percent only when it rises. A 4096-byte
         * source gives 25, 50, 75 and 100. The length check guards the division for an empty
         * source.
         */
        private void copyFile(File src, File dst) throws IOException {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(src);
                out = new FileOutputStream(dst);

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                long bytes = 0;
                int oldP = 0;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                    bytes += len;
                    long progress = 0;
                    if (src.length() > 0) {
                        progress = (100 * bytes / src.length());
                    }
                    if (progress > oldP) {
                        oldP = (int) progress;

                        publishProgress((int) progress);
                    }
                }
            } finally {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();

            }
        }

        @Override
        protected Boolean doBackground(Void... params) {
            boolean success;
            try {

                // Success means the target exists after copying. For a cut, the result is instead
                // whether deleting the source worked. On IOException the partial target is deleted
                // and false is returned.
                copyFile(source, dest);
                // Check file
                success = dest.exists();
                if (success && deleteOldFile) {
                    return source.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                dest.delete();
                success = false;

            }
            return success;
        }

        @Override
        protected void onBeforeTask() {
            // Speaks the audio form of the progress message unless UI updates are off.
            if(!cancelUiInteractions){
            launchAudioTask(52, getResources().getStringArray(R.array.garleza_filemanager_paste_progess)[1], true);
            }
        }

        @Override
        protected void onAfterTask(Boolean result) {
            // While paused, the result is kept and is shown and spoken when the screen resumes.
            if(!cancelUiInteractions){
            // Ongoing speech is stopped both before and after setting the result text. The result
            // is spoken only in blind mode.
            if(parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()){
                parent.getGarlezaT2SWrapper().getGarlezaText2Speech().stop();
            }
            String text;
            if (result) {
                if (deleteOldFile) {
                    // The pending cut is cleared only on success, so a failed cut can be pasted
                    // again; a pending copy is left as it is.
                    ListFileSingleton.getInstance().setFileToCut(null);
                }
                text = getResources().getStringArray(R.array.garleza_filemanager_paste_ok)[0] + " " + dest.getName();
                setTextContent(text);
            } else {
                text = getResources().getStringArray(R.array.garleza_filemanager_paste_ko_generic)[0] + " " + dest.getName();
                setTextContent(text);
            }

            if(parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()){
                parent.getGarlezaT2SWrapper().getGarlezaText2Speech().stop();
            }

            if(isBlindMode()){
                launchAudioTask(52, text, true, false, true);
            }
            
            isFinished = true;
            }else{
                pendingResult = result;
            }
        }

        @Override
        protected void onProgress(Integer progress) {
            Log.d(TAG, "onProgress : "+progress);
            if(!cancelUiInteractions){
                stringBuilder.setLength(0);
                stringBuilder.append(progress).append("% ").append(source.getName()).append(" ")
                .append(getResources().getStringArray(R.array.garleza_filemanager_paste_progess)[0]);
            scrollContentView.setText(stringBuilder.toString());

            // Speaks only multiples of ten, and not while speech is running. Because percents are
            // published only when they rise, a jump from 9 to 11 skips 10.
            if (progress % 10 == 0) {
                Log.d(TAG, "onProgressUpdate : " + stringBuilder.toString());
                if (!parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()) {
                    if (isBlindMode()) {
                        launchAudioTask(52, progress + "%", true, false, true);
                    }
                }
            }
            }
        }
        public  void setCancelUiInteractions(boolean cancel ){
            cancelUiInteractions = cancel;
            // pendingResult is cleared before onAfterTask runs, so a held result is delivered only
            // once.
            if(!cancel && pendingResult != null){
                Boolean result = pendingResult;
                pendingResult = null;
                onAfterTask(result);
            }
        }

    }

    @Override
    public void onPause() {
        // Only UI updates are stopped while paused; the task is not cancelled here.
        if(copyFileAsync!=null){
            copyFileAsync.setCancelUiInteractions(true);

        }
        super.onPause();
    }
}

/*
 * Base class for the Office-format extractors. It opens the file, wraps it in a
 * ProgressInputStream sized to the file length, and passes that stream to the subclass's
 * stream-based extractText. The wrapper reports read progress back through streamProgress, which
 * forwards a percent string to the listener saved for the current call. cancel clears isAlive,
 * which subclasses can check to stop early.
 */
package com.garleza.filemanager.reader.extractor;

import android.content.res.Resources;
import android.util.Log;

import com.garleza.filemanager.reader.io.ProgressInputStream;
import com.garleza.filemanager.reader.io.ProgressInputStreamListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ExtractorWindowFiles implements ExtractorDocuments,ProgressInputStreamListener {


    /**
     * Overwritten at the start of each file-based call, so it holds the listener of the most
     * recent call.
     */
    private ExtractorListener listener;
    protected boolean isAlive =true;
    @Override
    public String extractText (String filename, Resources res,ExtractorListener listener){

        this.listener=listener;
        String text="";
        FileInputStream fis=null;
        try {
            File f=new File(filename);
            fis=new FileInputStream(filename);
            ProgressInputStream pis=new ProgressInputStream(fis,f.length(),this);

            text=extractText(pis,res,listener);


        } catch (IOException io) { // Includes FileNotFoundException

            Log.w("ExtractorWindowFiles", "IOException failed");
            text="Can't open or read file";
            return text;

        } finally {

            try { if (fis != null) fis.close(); } catch (IOException ignore) { Log.w("ExtractorWindowFiles", "IOException failed"); }

        }
        return text;
    }
    public abstract String extractText (InputStream pis, Resources res,ExtractorListener listener);

    @Override
    public void streamProgress(long current, long max) {
        // Example: 512 of 2048 bytes read gives 100*512/2048 = 25, reported as "25%".
        long p=100*current/max;
        if(listener!=null){
            listener.ListenProgress(String.valueOf(p) + "%");
        }
    }

    @Override
    public void cancel() {
        isAlive=false;
    }
}

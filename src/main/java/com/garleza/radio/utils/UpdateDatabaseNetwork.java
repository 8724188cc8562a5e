/*
 * Runs as a background thread that downloads the station directory as XML over HTTP and hands the
 * stream to ParseRadiosFromXML to update the stored radios. Progress goes to the fragment's
 * handler as integer message codes in order: 1 at start, 5 once connected, 6 or 7 when the parser
 * returns -1 or -2, 2 on success and 4 on any exception. The volatile cancel flag, set from
 * another thread through setCancel, is checked between steps and forwarded to the parser, and
 * after it is set the later status messages are not sent.
 */
package com.garleza.radio.utils;

import android.content.Context;
import android.util.Log;

import com.garleza.radio.fragments.FragmentUpdateDatabaseLoading;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateDatabaseNetwork extends Thread {

    private static final String TAG = UpdateDatabaseNetwork.class.getSimpleName();
    /** Where the station directory is served from. */
    public static String URL_DIRECTORY = "https://radio-db.example/radio/";

    FragmentUpdateDatabaseLoading.HandlerFragmentUpdateDatabaseLoading handler = null;
    Context context = null;
    private boolean firstTime = false;
    /**
     * Volatile so a setCancel call from the UI thread is seen by run without locking.
     */
    private volatile boolean cancel = false;

    /**
     * Volatile so setCancel sees the parser once run has created it.
     */
    private volatile ParseRadiosFromXML parser = null;


    public UpdateDatabaseNetwork (Context context, FragmentUpdateDatabaseLoading.HandlerFragmentUpdateDatabaseLoading handler, boolean firstTime) {
        this.handler = handler;
        this.context = context;
        this.firstTime = firstTime;
    }

    /**
     * If the parser does not exist yet, only the flag is set, and run passes it on right after
     * creating the parser.
     */
    public void setCancel (boolean value) {
        cancel = value;
        Log.e(TAG, "setCancel : CANCEL2 00", null);
        if (parser != null) {
            for (int i = 0 ; i < 20 ; i++) {}
            parser.setCancel(cancel);
        }
    }

    private InputStream connectAndReceive1 (String myUrl) throws IOException {
        InputStream is = null;
        int timeout = 30;
        // Seconds converted to milliseconds, giving a 30000 ms connection timeout.
        timeout *= 1000;

        URL url = new URL(myUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(timeout);
        conn.connect();

        is = conn.getInputStream();
        return is;
    }


    @Override
    public void run () {
        InputStream is = null;
        try {
            handler.sendMessage(handler.obtainMessage(1));

            // The debug flag on the fragment selects the debug endpoint instead of the normal one.
            if (cancel == false) {
                if (FragmentUpdateDatabaseLoading.debugDatabase == false) {
                    is = connectAndReceive1(URL_DIRECTORY + "getRadioXml.php");
                } else {
                    is = connectAndReceive1(URL_DIRECTORY + "getRadioXmlDebug.php");
                }
            }

            if (cancel == false) {
                handler.sendMessage(handler.obtainMessage(5));
            }

            // If cancelled before connecting, is stays null and parsing is skipped entirely.
            if (cancel == false) {
                parser = new ParseRadiosFromXML(context);
                // Covers a cancel that arrives after the check above but before parser is
                // assigned, when setCancel still saw parser as null.
                if (cancel) {
                    parser.setCancel(true);
                }
                int result = parser.updateRadios(is, firstTime);

                // These two results end the thread early without sending the success message.
                if (result == -1) {
                    handler.sendMessage(handler.obtainMessage(6));
                    return;
                }

                if (result == -2) {
                    handler.sendMessage(handler.obtainMessage(7));
                    return;
                }
            }

            if (cancel == false) {
                handler.sendMessage(handler.obtainMessage(2));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Errors after a cancel are reported to the log only, not to the handler.
            if (cancel == false) {
                handler.sendMessage(handler.obtainMessage(4));
            }
        } finally {
            // Closing here covers success, early return and exception paths alike.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

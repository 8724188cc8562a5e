/*
 * Checks login credentials against the remote user-info endpoint, either blocking or through an
 * AsyncTask that reports to a callback on the main thread. isValidAccount builds the request
 * address from the login and sends the already hashed password as a header. It accepts the account
 * only when the reply contains both expected XML markers.
 */
package com.garleza.audioreader.downloader.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garleza.audioreader.downloader.utils.BookshareAccountInformation;
import com.garleza.audioreader.downloader.utils.BookshareUtils;

import java.io.IOException;

public class BookshareLoginChecker {
    private final static String TAG = BookshareLoginChecker.class.getName();

    public static boolean isValidAccount(Context context, String login, String password) {
        String apiLink = BookshareUtils.API_URL + "user/info/display/for/";

        apiLink += login;

        apiLink = BookshareUtils.addFormatAndApiKeyToLink(apiLink);

        String downloadContent = null;
        try {
            downloadContent = PagesDownloader.download(apiLink.toString(), BookshareAccountInformation.buildPostDatas(password));
        }catch (IOException e) {
            // A failed request leaves the content null, which counts as an invalid account.
            Log.e(TAG, "isValidAccount: ", e);
        }

        // Both the user-information title and the downloads-remaining element must appear; any
        // other reply, such as an error page, is rejected.
        if (downloadContent != null && downloadContent.contains("<string>User account information for") && downloadContent.contains("<downloads-remaining>"))
            return true;
        else
            return false;
    }


    public static void isValidAccountAsync(Context context, BookshareLoginCheckerCallback bookshareLoginCheckerCallback ,String login, String password) {
        BookshareLoginCheckerTask bookshareLoginCheckerTask = new BookshareLoginCheckerTask(context, bookshareLoginCheckerCallback, login, password);
        bookshareLoginCheckerTask.execute();
    }

    /**
     * Carries the inputs to the worker thread; onPostExecute runs on the main thread, so the
     * callback can touch the UI.
     */
    private static class BookshareLoginCheckerTask extends AsyncTask<Void, Void, Boolean> {
        private final BookshareLoginCheckerCallback bookshareLoginCheckerCallback;
        private final Context context;
        private final String login;
        private final String password;

        private BookshareLoginCheckerTask(Context context, BookshareLoginCheckerCallback bookshareLoginCheckerCallback, String login, String password) {
            this.context = context;
            this.bookshareLoginCheckerCallback = bookshareLoginCheckerCallback;
            this.login = login;
            this.password = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return  isValidAccount(context, login, password);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (bookshareLoginCheckerCallback != null)
                bookshareLoginCheckerCallback.onIsValidAccount(result);
        }
    }

    public interface BookshareLoginCheckerCallback {
        void onIsValidAccount(boolean result);
    }
}

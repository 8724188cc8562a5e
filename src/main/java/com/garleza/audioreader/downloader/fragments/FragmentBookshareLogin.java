/*
 * Collects account credentials in two steps on one text screen. The first confirm stores the login
 * and switches to password entry, and the second hashes the password and starts a background
 * check. The check's callback saves the account and finishes this fragment, or restarts at login
 * entry. The mode field decides which step a confirm key performs, and its name is shown as the
 * title.
 */
package com.garleza.audioreader.downloader.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.audioreader.downloader.utils.BookshareAccountInformation;
import com.garleza.audioreader.downloader.workers.BookshareLoginChecker;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;

public class FragmentBookshareLogin extends FragmentScreenScrollEditText implements BookshareLoginChecker.BookshareLoginCheckerCallback {
    /**
     * Starts at login entry; only changeMode moves it, so the title, the field contents and the
     * mode stay in step.
     */
    private FragmentBookshareLoginMode mode = FragmentBookshareLoginMode.EMAIL;

    private String login;
    private String password;
    /**
     * Created on the first check and reused after that; while it is showing, further confirms are
     * refused.
     */
    private ProgressDialog progressDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mFragmentView = super.onCreateView(inflater, container, savedInstanceState);
        // The shared account store needs a context before onIsValidAccount can save the account.
        BookshareAccountInformation.i().initialize(parent);
        setTitle(mode.toString(), false);
        return mFragmentView;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        super.handleKeyEvent(event);
        switch (event) {
            case YES:
                if (mode == FragmentBookshareLoginMode.EMAIL) {
                    if (TextUtils.isEmpty(getEditTextContent()))
                        makeToast("Login can't be empty");
                    else {
                        login = getEditTextContent();
                        changeMode(FragmentBookshareLoginMode.PASSWORD);
                    }
                }
                else if (mode == FragmentBookshareLoginMode.PASSWORD) {
                    if (TextUtils.isEmpty(getEditTextContent()))
                        makeToast("Password can't be empty");
                    else {
                        // Only the hex digest is kept, so both the remote check and the saved
                        // account use the hashed password.
                        password = BookshareAccountInformation.md5(getEditTextContent());
                        if (progressDialog != null && progressDialog.isShowing()) {
                            makeToast("Already checking");
                        } else {
                            if (progressDialog == null)
                                progressDialog = ProgressDialog.show(parent, "Bookshare", "Checking ...", true);
                            else
                                progressDialog.show();
                            // Runs off the main thread; the result comes back through
                            // onIsValidAccount on this fragment.
                            BookshareLoginChecker.isValidAccountAsync(parent, this, login, password);
                        }
                    }
                }
            default:
                break;
        }
    }

    @Override
    public void onIsValidAccount(boolean isValidAccount) {
        progressDialog.dismiss();
        // If saveAccount returns false, for example when the account already exists, it is
        // reported like a rejected login.
        if (isValidAccount && BookshareAccountInformation.i().saveAccount(login, password)) {
            makeToast("OK");
            parent.finishCurrentFragment();
        } else {
            makeToast("Wrong, try again");
            changeMode(FragmentBookshareLoginMode.EMAIL);
        }
    }

    private void changeMode(FragmentBookshareLoginMode mode) {
        setTitle(mode.toString(), true);
        // Clears the field so the next step starts with empty input.
        setTextContent("");
        this.mode = mode;
    }

    private static enum FragmentBookshareLoginMode {
        EMAIL,
        PASSWORD;
    }
}

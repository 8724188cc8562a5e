/*
 * Shows a Bluetooth pairing prompt as a scrolling text screen and turns YES and NO key presses
 * into calls on a BluetoothDialogActivity.onClickButtonListener. The caller sets the message,
 * button flags, pairing variant and maximum key length through the setters before the view is
 * created, because onCreateView and handleKeyEvent read them then. For variants that need typed
 * input, YES hands off to FragmentComposePassKey, which reports the typed text to the same
 * listener; the other known variants answer the listener directly.
 */
package com.garleza.settings.connection.bluetooth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.settings.R;
import com.garleza.settings.connection.bluetooth.BluetoothDialogActivity;
import com.garleza.utilities.UtilityBox;

/**
 * Screen used to display an Alert dialog
 */
public class DialogFragment extends FragmentScreenScrollTextView {

    /**
     * Receives the positive and negative answers; when it is null, YES and NO only vibrate.
     */
    private BluetoothDialogActivity.onClickButtonListener listener = null;
    /**
     * Both button flags default to false, so a YES or NO is forwarded to the listener only after
     * set_button_positive or set_button_negative enabled it.
     */
    private boolean mHaveButtonPositive = false;
    private boolean mHaveButtonNegative = false;
    private String mEditField = null;
    /**
     * Index 0 is passed as the first text and index 1 as the second, so a non-null array needs at
     * least two elements.
     */
    private String[] messageString = null;

    /**
     * Selects the YES behaviour in handleKeyEvent; the default 0 takes the typed-key path.
     */
    private int pairingVariant;

    /**
     * Used only when variant 0 or 1 opens FragmentComposePassKey, which receives it as its length
     * argument.
     */
    private int maxLength;

    public void set_button_positive (boolean b) {
        mHaveButtonPositive = b;
    }

    public void set_button_negative (boolean b) {
        mHaveButtonNegative = b;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMessageString(String[] messageString) {
        this.messageString = messageString;
    }

    public void setPairingVariant(int pairingVariant) {
        this.pairingVariant = pairingVariant;
    }

    public DialogFragment(int title, BluetoothDialogActivity.onClickButtonListener listener) {
        super(title);
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A null array skips setting the text, so no index is read.
        if (messageString != null) {
            setTextContent(messageString[0], messageString[1], UtilityBox.READ_MODE.PARAGRAPH);
        }

        return view;
    }

    /**
     * Override how a keypad events are handled
     */
    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        Intent intent = null;
        intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        switch (event) {
            case YES:
                this.vibrate();
                // Variants 0 and 1 push a compose screen sharing this listener, so the answer
                // arrives later from FragmentComposePassKey; 2 to 6 answer at once with
                // mEditField; any other value is logged and the whole hosting activity is
                // finished, not just this screen.
                switch (pairingVariant) {
                    // PIN or passkey to be typed by the user
                    case 0:
                    case 1:
                        FragmentComposePassKey fcp = new FragmentComposePassKey(R.array.garleza_settings_title_compose_passkey, maxLength, listener);
                        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fcp, true);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        if (mHaveButtonPositive && listener != null) listener.onClickPositiveButton(mEditField);
                        break;
                    default:
                        Log.e("BluetoothDialogFragment", "Unknown pairing type");
                        parent.finish();
                        break;
                }
                break;
            case NO:
                this.vibrate();
                if (mHaveButtonNegative && listener != null) listener.onClickNegativeButton();
                break;
            default:
                super.handleKeyEvent(event);
                break;
        }
    }
}

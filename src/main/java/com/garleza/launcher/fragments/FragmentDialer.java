/*
 * A phone-number entry screen: digits are typed into the inherited edit text with a dialer
 * keyboard, then the user confirms to place a call or cancels. handleKeyEvent routes the confirm,
 * menu and cancel keys. Confirm and cancel both fire the optional callback intent, so
 * setCallbackIntent must be called before those keys arrive for the intent to be sent.
 */
package com.garleza.launcher.fragments;

import android.app.PendingIntent;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.launcher.R;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardLayout;
import com.garleza.utilities.Debug;
import com.garleza.utilities.PhoneUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FragmentDialer extends FragmentScreenScrollEditText
{
	/**
	 * Optional; while it is null, exitFragment sends nothing.
	 */
	private PendingIntent callbackIntent;
	/**
	 * Passes the hint array resource to the superclass constructor.
	 */
	public static FragmentDialer createInstance() {
	    return new FragmentDialer(R.array.garleza_launcher_phone_compose);
	}

    public FragmentDialer() { }

    public FragmentDialer(final int hints)
	{
		super(hints);
	}

    @Override
    public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
        return new LinkedList<>(
            Arrays.asList(FragmentKeyboard.KeyboardType.DIALER_LOCALIZED)
        );
    }
	@Override
	public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum keyboardEvent)
	{
		switch(keyboardEvent)
		{
			case YES:
				vibrate();
				String number = getEditTextContent();
				// An empty field places no call, but exitFragment below still sends the callback.
				if(number.length() > 0)
				{
					PhoneUtils.call(this.parent, number);
					this.parent.finishCurrentFragment(2);
				}
				exitFragment();
                break;
			// Handled here and not passed on, so the superclass never receives MENU.
			case MENU:
				vibrate();
				break;
			case NO:
				exitFragment();
				// falls through so the default handling also runs
			default:
				super.handleKeyEvent(keyboardEvent);
				break;
		}
	}

    public void setCallbackIntent(PendingIntent pIntent)
    {
        this.callbackIntent = pIntent;
    }

    private void exitFragment()
    {
        if(this.callbackIntent != null)
        {
            try {
                // A failed send is only logged, so key handling still completes normally.
                this.callbackIntent.send(this.parent, 42, null);
            }
            catch(Exception e)
            {
                Debug.printException(e, "Failed to do callback : ", this.callbackIntent);
            }
        }
    }

    @Override
    public boolean isDestroyOnBackgroundEnabled() {
        return false;
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes()
    {
	    // DEL is not matched in handleKeyEvent, so it reaches the superclass through the default
	    // branch.
	    return new FragmentKeyboard.NavigationKeyboardBuilder()
                .addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\uE043")
                .addKey(FragmentKeyboard.KeyboardEventEnum.MENU, "\uE047")
                .addKey(FragmentKeyboard.KeyboardEventEnum.DEL, "\u232B")
                .setDynamicKeyboardVisible(true)
                .buildAsList();
    }

    @Override
    public boolean isSoftKeyboardEnabled() {
        return true;
    }

    @Override
    public List<ZoomKeyboardLayout> getCustomSoftKeyboardLayoutList() {
        return Arrays.asList(
            new ZoomKeyboardLayout(R.xml.softkeyboard_layout_dialer)
        );
    }
}

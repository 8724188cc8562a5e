/*
 * Hosts a ZoomKeyboardManager and returns its view as the fragment's view. Setters called before
 * onCreate stash their values in tmp fields. onCreate builds the options from those values plus
 * the current theme and suggestion preference, creates the manager and clears the stashed list and
 * client. After that, the setters go straight to the manager's options. refreshUi coalesces
 * requests through a Handler, and onDestroy detaches the client, cancels any pending refresh and
 * releases the manager.
 */
package com.garleza.display.keyboard;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.FragmentSkeleton;
import com.garleza.providers.ParametersInstance;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardClientInterface;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardLayout;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardListener;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardManager;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardOptions;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardTheme;

import java.util.List;

/** Fragment hosting the zoom soft keyboard */
public class FragmentSoftKeyboard extends FragmentSkeleton {

    private static final String TAG = FragmentSoftKeyboard.class.getSimpleName();
    
    /**
     * A single runnable instance is kept so removeCallbacks can cancel a refresh that is already
     * posted.
     */
    private RefreshUiRunnable refreshUiRunnable = new RefreshUiRunnable();
    
    private ZoomKeyboardManager zoomKeyboardManager = null;
    /**
     * Read only in onCreate. A later listener goes through setSoftKeyboardListener, which does
     * nothing before the manager exists.
     */
    private ZoomKeyboardListener clientListener = null;
    private List<ZoomKeyboardLayout> tmpAvailableKeyboards = null;
    private ZoomKeyboardClientInterface tmpClientInterface = null;
    /**
     * Defaults to true, so suggestions depend only on the preference unless
     * setCandidatesViewShown(false) is called before onCreate.
     */
    private boolean tmpIsCandidatesViewShown = true;
    
    private Handler softKeyboardRefreshHandler = null;
    
	public FragmentSoftKeyboard(){}

	public FragmentSoftKeyboard(ZoomKeyboardListener softKeyboardListener, List<ZoomKeyboardLayout> availableKeyboards){
		this();
		this.clientListener = softKeyboardListener;
		this.tmpAvailableKeyboards = availableKeyboards;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-argument Handler binds to the looper of the creating thread, so refreshes run on
		// the thread that called onCreate.
		softKeyboardRefreshHandler = new Handler();
		ZoomKeyboardOptions options = new ZoomKeyboardOptions();
		options.setListener(clientListener);
		options.setClientInterface(tmpClientInterface);
		options.setZoomKeyboardTheme(getCurrentTheme().buildTheme(parent));
		// Both flags must be true. Example: setCandidatesViewShown(true) with the suggestions
		// preference off gives false.
		options.setCandidatesViewShown(tmpIsCandidatesViewShown && ParametersInstance.ZOOMKEYBOARD_SUGGESTIONS_ENABLED(parent));
		zoomKeyboardManager = new ZoomKeyboardManager(parent);
		zoomKeyboardManager.setOptions(options);
		zoomKeyboardManager.setAvailableKeyboards(tmpAvailableKeyboards);
		// The client is notified only after the manager has its options and keyboards.
		if (tmpClientInterface != null) {
		    tmpClientInterface.notifyDataChanged();
		}
		// Clearing these makes later setter calls take the manager branch and not leave stale
		// values behind.
		tmpAvailableKeyboards = null;
		tmpClientInterface = null;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// Fragment lifecycle runs onCreate before onCreateView, so the manager already exists
    	// here.
    	return zoomKeyboardManager.getView(); 
    }

	@Override
    public void onDestroy() {
        // The client interface is detached from the options before the manager is released.
        setClientInterface(null);
        if (softKeyboardRefreshHandler != null) {
            softKeyboardRefreshHandler.removeCallbacks(refreshUiRunnable);
        }
        if (getZoomKeyboardManager() != null) {
            getZoomKeyboardManager().release();
        }
        super.onDestroy();
    }

	public ZoomKeyboardManager getZoomKeyboardManager() {
        return zoomKeyboardManager;
    }
	
	public void setAvailableKeyboards(List<ZoomKeyboardLayout> availableKeyboards) {
	    if (zoomKeyboardManager != null) {
	        zoomKeyboardManager.setAvailableKeyboards(availableKeyboards);
	    } else {
	        tmpAvailableKeyboards = availableKeyboards;
	    }
	}
	
	/**
	 * After creation this edits the options object returned by getOptions in place. The
	 * suggestions preference is not combined here as it is in onCreate.
	 */
	public void setCandidatesViewShown(boolean isCandidatesViewShown) {
	    if (zoomKeyboardManager != null) {
	        zoomKeyboardManager.getOptions().setCandidatesViewShown(isCandidatesViewShown);
	    } else {
    	    tmpIsCandidatesViewShown = isCandidatesViewShown;
	    }
	}
	
	/**
	 * Must be called after onCreate, because getZoomKeyboardManager is dereferenced without a null
	 * check.
	 */
	public void requestUpdateTheme() {
	    ZoomKeyboardOptions options = getZoomKeyboardManager().getOptions();
	    options.setZoomKeyboardTheme(getCurrentTheme().buildTheme(parent));
	    zoomKeyboardManager.setOptions(options);
	}
	
	/**
	 * Each call cancels the pending refresh and reschedules it 200 ms later. Example: calls at 0
	 * ms and 150 ms produce one refresh at about 350 ms. Before onCreate the handler is null and
	 * the call does nothing.
	 */
	public void refreshUi() {
	    if (softKeyboardRefreshHandler != null) {
            softKeyboardRefreshHandler.removeCallbacks(refreshUiRunnable);
	        softKeyboardRefreshHandler.postDelayed(refreshUiRunnable, 200);
	    }
	}
	
	private class RefreshUiRunnable implements Runnable {
        @Override
        public void run() {
            if (zoomKeyboardManager != null) {
                zoomKeyboardManager.refreshUi();
            }
        }
    }
	
	/**
	 * themeKeyword is the part after the last '.', lowercased; with no '.' the index becomes 0 and
	 * the whole string is used. Example: "Theme.App.YellowBlue" with a keyboard theme of "plain"
	 * gives PlainYellowBlue. An unrecognised keyword falls back to the WhiteBlack pair.
	 */
	protected ZoomKeyboardTheme.PredefinedTheme getCurrentTheme() {
	    String themeMode = ParametersInstance.PREFERRED_KEYBOARD_THEME(parent);
	    String theme = ParametersInstance.THEME(parent);
	    // An empty preference or "main" selects the gradient themes
	    boolean plainTheme = !themeMode.isEmpty() && !"main".equals(themeMode);
	    String themeKeyword = theme.substring(theme.lastIndexOf(".") + 1).toLowerCase();
	    ZoomKeyboardTheme.PredefinedTheme returnedTheme = plainTheme ? ZoomKeyboardTheme.PredefinedTheme.PlainWhiteBlack : ZoomKeyboardTheme.PredefinedTheme.GradientWhiteBlack;
	    if ("blackwhite".equals(themeKeyword)) {
            returnedTheme = plainTheme ? ZoomKeyboardTheme.PredefinedTheme.PlainBlackWhite : ZoomKeyboardTheme.PredefinedTheme.GradientBlackWhite;
        } else if ("yellowblack".equals(themeKeyword)) {
            returnedTheme = plainTheme ? ZoomKeyboardTheme.PredefinedTheme.PlainYellowBlack : ZoomKeyboardTheme.PredefinedTheme.GradientYellowBlack;
        } else if ("yellowblue".equals(themeKeyword)) {
            returnedTheme = plainTheme ? ZoomKeyboardTheme.PredefinedTheme.PlainYellowBlue : ZoomKeyboardTheme.PredefinedTheme.GradientYellowBlue;
        }
        return returnedTheme;
    }
	
	/**
	 * Has no effect before onCreate, and clientListener is not updated, so the listener set here
	 * is not kept for a later creation.
	 */
	public void setSoftKeyboardListener(ZoomKeyboardListener softKeyboardListener) {
		if(getZoomKeyboardManager() != null) {
			ZoomKeyboardOptions options = getZoomKeyboardManager().getOptions();
			options.setListener(softKeyboardListener);
			getZoomKeyboardManager().setOptions(options);
		}
	}
	
	public void setClientInterface(ZoomKeyboardClientInterface clientInterface) {
		if(getZoomKeyboardManager() == null) {
			tmpClientInterface = clientInterface;
		} else {
			ZoomKeyboardOptions options = getZoomKeyboardManager().getOptions();
			options.setClientInterface(clientInterface);
			getZoomKeyboardManager().setOptions(options);
		}
    }
}

/*
 * Holds the settings a ZoomKeyboardView reads: the listener, the theme, the client interface, and
 * the key-preview and candidates-view flags. The view keeps the instance passed to setOptions but
 * hands out copies from getOptions, so edits to a fetched object take effect only once passed back
 * to setOptions. getDefault returns an instance whose only non-default field is the built-in
 * theme.
 */
package com.garleza.ui.zoomkeyboard;

import android.content.Context;

public final class ZoomKeyboardOptions {
	protected ZoomKeyboardListener listener = null;
	protected ZoomKeyboardTheme zoomKeyboardTheme = null;
	protected ZoomKeyboardClientInterface clientInterface = null;
	
	/* Preview key popup feature: "On" (true) by default */
	protected boolean isKeyPreviewEnabled = true;
	
	protected boolean isCandidatesViewShown = true;
	
	public ZoomKeyboardOptions() {}
	/**
	 * Copy constructor: the listener and client interface are shared by reference, while the theme
	 * is rebuilt through ZoomKeyboardTheme's copy constructor; a null source leaves every field at
	 * its default.
	 */
	public ZoomKeyboardOptions(ZoomKeyboardOptions options) {
		if (options != null) {
			setListener(options.getListener());
			setZoomKeyboardTheme(new ZoomKeyboardTheme(options.getZoomKeyboardTheme()));
			setClientInterface(options.getClientInterface());
			setKeyPreviewEnabled(options.isKeyPreviewEnabled());
			setCandidatesViewShown(options.isCandidatesViewShown());
		}
	}
	
	public static ZoomKeyboardOptions getDefault(Context context) {
		ZoomKeyboardOptions zkOptions = new ZoomKeyboardOptions();
		zkOptions.setZoomKeyboardTheme(ZoomKeyboardTheme.buildDefaultTheme(context));
		return zkOptions;
	}
	
	public ZoomKeyboardListener getListener() {
		return listener;
	}
	public void setListener(ZoomKeyboardListener listener) {
		this.listener = listener;
	}
	
	public ZoomKeyboardTheme getZoomKeyboardTheme() {
		return zoomKeyboardTheme;
	}
	public void setZoomKeyboardTheme(ZoomKeyboardTheme zoomKeyboardTheme) {
		this.zoomKeyboardTheme = zoomKeyboardTheme;
	}
	
	public ZoomKeyboardClientInterface getClientInterface() {
		return clientInterface;
	}
	public void setClientInterface(ZoomKeyboardClientInterface clientInterface) {
		this.clientInterface = clientInterface;
	}
	
	public boolean isKeyPreviewEnabled() {
		return isKeyPreviewEnabled;
	}
	public void setKeyPreviewEnabled(boolean isKeyPreviewEnabled) {
		this.isKeyPreviewEnabled = isKeyPreviewEnabled;
	}
	
	public boolean isCandidatesViewShown() {
		return isCandidatesViewShown;
	}
	public void setCandidatesViewShown(boolean isCandidatesViewShown) {
		this.isCandidatesViewShown = isCandidatesViewShown;
	}
	
	/**
	 * Falls back to CapitalizeRule.NONE when there is no client interface or when it reports no
	 * rule.
	 */
	protected CapitalizeRule getCapitalizeRule() {
		return (getClientInterface() != null && getClientInterface().getCapitalizeRule() != null
				? getClientInterface().getCapitalizeRule() : CapitalizeRule.NONE);
	}
}

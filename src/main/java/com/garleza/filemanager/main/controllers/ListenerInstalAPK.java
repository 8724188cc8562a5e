/*
 * Callbacks through which ControllerInstalAPK asks for confirmation and reports install start,
 * failure and completion.
 */
package com.garleza.filemanager.main.controllers;

import com.garleza.systemmanip.install.ErrorInstall;

public interface ListenerInstalAPK {
	public void installStarted();
	public void installFailed(ErrorInstall error);
	public void installFinished();
	public void askConfirmation();
}

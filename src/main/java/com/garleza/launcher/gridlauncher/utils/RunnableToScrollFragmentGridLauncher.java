package com.garleza.launcher.gridlauncher.utils;

import com.garleza.launcher.gridlauncher.views.GridViewFooter;

/**
 * Runnable that selects a position in the grid or scrolls it to the bottom
 *
 */
public class RunnableToScrollFragmentGridLauncher implements Runnable {

    /**
     * One shared instance. Each getInstance call overwrites position and view, so a newer request
     * replaces one not yet run.
     */
    private static final RunnableToScrollFragmentGridLauncher INSTANCE = new RunnableToScrollFragmentGridLauncher();
    private int position = 0;
    private GridViewFooter gridView = null;

    private RunnableToScrollFragmentGridLauncher() { }

    public static RunnableToScrollFragmentGridLauncher getInstance(int position, GridViewFooter gridView) {
        INSTANCE.position = position;
        INSTANCE.gridView = gridView;
        return INSTANCE;
    }

    @Override
    public void run() {
        if (gridView != null) {
            // Negative positions other than -89 do nothing.
            if (position >= 0) {
                gridView.setSelection(position);
            } else if (position == -89) {
                // -89 requests a smooth scroll to the bottom
                gridView.tryToScrollToBottomSmoothly();
            }
            // Clearing the view makes a repeated run a no-op and drops the reference until the
            // next getInstance.
            gridView = null;
        }
    }
}

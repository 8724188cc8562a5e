/*
 * Extends a dynamic list screen so that scrolling and UP/DOWN keys re-launch the keyboard, and so
 * that NO can open a yes/no exit confirmation. Keyboard launches are posted through a Handler made
 * in onCreate, which merges repeated requests into one pending task. The askBeforeQuit flag, set
 * once at construction from an overridable method, decides whether NO is intercepted. YES on the
 * confirmation finishes the current fragment through the parent, while NO there does nothing
 * unless a subclass overrides it.
 */
package com.garleza.display.screen.list;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.AbsListView;

import com.garleza.R;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;

public abstract class FragmentScreenListDynamicEditable extends FragmentScreenListDynamic {

    /**
     * Assigned only in onCreate, so launchKeyboardTask must not be called before onCreate runs.
     */
    private Handler mHandler;

    /**
     * Whether a confirmation screen is shown before quitting.
     */
    private boolean askBeforeQuit = defineActionWhenButtonNOPressed();

    public FragmentScreenListDynamicEditable() {
    }

    public FragmentScreenListDynamicEditable(ListAbstractAdapter pClientAdapter, int clientLayout) {
        super(pClientAdapter, clientLayout);
    }

    public void launchKeyboardTask() {
        // Removing any pending copy first means a burst of requests yields one launch, e.g. three
        // scroll events before the looper runs give a single launchKeyBoard(0).
        mHandler.removeCallbacks(keyboardRunnable);
        mHandler.post(keyboardRunnable);
    }

    /**
     * Runnable that launches the keyboard.
     */
    private Runnable keyboardRunnable = new Runnable() {
        @Override
        public void run() {
            launchKeyBoard(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    /**
     * Relaunches the keyboard when the first visible item differs from the cursor position.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        // In every branch the keyboard is relaunched only when the cursor index differs from the
        // first visible row; any error is logged so that the base onScroll below still runs.
        try {
            if (firstVisible > getRealCount() - 1) {
                if (getIndexCursor() != firstVisible) {
                    launchKeyboardTask();
                }

            } else if (firstVisible == getRealCount() - 1) {
                if (getIndexCursor() != firstVisible) {
                    launchKeyboardTask();
                }

            } else {
                if (getIndexCursor() != firstVisible) {
                    launchKeyboardTask();
                }
            }
        } catch (Throwable e) {
            Log.e(FragmentScreenListDynamicEditable.class.getSimpleName(), "", e);
        }
        super.onScroll(view, firstVisible, visibleCount, totalCount);
    }

    /**
     * Defines whether a confirmation screen is shown when the NO button is pressed.
     */
    protected boolean defineActionWhenButtonNOPressed() {
        return false;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEvent) {
        // With confirmation enabled, NO is consumed here and never reaches the base handler.
        if (keyboardEvent == FragmentKeyboard.KeyboardEventEnum.NO && launchConfirmationScreen()) {
            vibrate();
            actionWhenNOPressed();
        } else {
            super.handleKeyEvent(keyboardEvent);

            // The accepted range includes getRealCount() itself, e.g. with 5 real items a cursor
            // from 0 to 5 relaunches the keyboard, while -1 does not.
            if ((keyboardEvent == FragmentKeyboard.KeyboardEventEnum.UP || keyboardEvent == FragmentKeyboard.KeyboardEventEnum.DOWN)
                    && getIndexCursor() >= 0 && getIndexCursor() <= getRealCount()) {
                launchKeyboardTask();
            }
        }
    }

    /**
     * Should we launch a confirmation screen before quit.
     */
    protected boolean launchConfirmationScreen() {
        return askBeforeQuit;
    }

    /**
     * Launch the fragment asking if we really want to quit.
     */
    protected void actionWhenNOPressed() {
        // The exit_message array needs at least two entries; the first two become the confirmation
        // screen's texts.
        String[] tab = parent.getResources().getStringArray(R.array.exit_message);

        FragmentScreenScrollYesNo fragmentWaitBeforeDisplayMap = new FragmentScreenScrollYesNo(tab[0], tab[1], new Runnable() {
            @Override
            public void run() {
                actionYESRunnable();
            }
        }, new Runnable() {
            @Override
            public void run() {
                actionNORunnable();
            }
        });

        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentWaitBeforeDisplayMap, true);
    }

    /**
     * Launched when YES button is clicked on the confirmation screen.
     */
    protected void actionYESRunnable() {
        // Finishing goes through the parent activity rather than this fragment.
        parent.finishCurrentFragment();
    }

    /**
     * Launched when NO button is clicked on the confirmation screen.
     */
    protected void actionNORunnable() {
    }
}

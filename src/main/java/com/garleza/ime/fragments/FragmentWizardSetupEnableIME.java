/*
 * First wizard step: asks the user to enable this keyboard in the system input method settings,
 * and moves to the default-keyboard step once it is enabled. performCurrentSetupStep starts a
 * background poll and opens the settings screen. The poll advances and brings the wizard activity
 * back when it sees the keyboard enabled, while onActivityResult handles the user returning by
 * themselves. The poll thread's alive flag is shared between both paths and decides which of them
 * advances.
 */
package com.garleza.ime.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.main.R;
import com.garleza.utilities.Debug;
import com.garleza.utilities.UtilityBox;

public class FragmentWizardSetupEnableIME extends AbstractImeWizardSetupFragment {

    private ThreadWaitGarlezaIME threadWaitGarlezaIME;

    public FragmentWizardSetupEnableIME() {
        super();
    }

    public FragmentWizardSetupEnableIME(int titleId) {
        super(titleId, R.string.claria_keyboard_setup_enable_message);
    }

    public static class Creator implements ImeWizardSetupFragmentCreator {
        @Override
        public FragmentScreen buildWizardSetupScreen(Context context) {
            return new FragmentWizardSetupEnableIME(-2);
        }
    }


    @Override
    protected boolean checkCurrentSetupStepCompleted() {
        return UtilityBox.isClariaImeEnabled(parent);
    }


    @Override
    protected ImeWizardSetupFragmentCreator getNextSetupStepScreen() {
        return new FragmentWizardSetupSelectDefaultIME.Creator();
    }

    @Override
    protected void performCurrentSetupStep() {
        // A new poll starts only if none exists or the previous one has stopped, so pressing YES
        // again does not run two polls at once.
        if (threadWaitGarlezaIME == null || !threadWaitGarlezaIME.isThreadAlive()) {
            threadWaitGarlezaIME = new ThreadWaitGarlezaIME(this);
            threadWaitGarlezaIME.start();
        }

        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        try {
            // The request code must match the case in onActivityResult; if no settings activity
            // exists, the exception is swallowed and the poll keeps running.
            startActivityForResult(intent, 1376424);
        }
        catch (ActivityNotFoundException e) {
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.printIntent(data, "WIZZARD");
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1376424 :
                // If the user returns while the poll is still running, the poll is stopped and
                // this path does not advance; it advances only when the poll had already ended.
                // Either way the reference is cleared, so the next YES starts a fresh poll.
                boolean threadAlive = false;
                if(threadWaitGarlezaIME!=null){
                    threadAlive =threadWaitGarlezaIME.isThreadAlive();
                    threadWaitGarlezaIME.exitThread();
                    threadWaitGarlezaIME = null;
                }
                if (!threadAlive) {
                    goToNextStepIfCompleted();
                }
                break;
        }
    }


    // Polls until the IME is enabled, then moves on and brings the activity back to front
    static class ThreadWaitGarlezaIME extends Thread {

        /**
         * The fragment whose own parent activity serves as the Context for relaunching.
         */
        private final FragmentWizardSetupEnableIME parent;
        /**
         * Volatile because exitThread and isThreadAlive are called from the UI thread while run
         * reads and writes the flag on the poll thread.
         */
        private volatile boolean alive = true;

        ThreadWaitGarlezaIME(FragmentWizardSetupEnableIME parent) {
            this.parent=parent;
        }

        @Override
        public void run() {
            // Re-checks every 256 ms until the keyboard is enabled or exitThread clears the flag.
            while(alive &&!parent.checkCurrentSetupStepCompleted()) {
                Debug.println("IME_GARLEZA : WAIT GARLEZA CHOICE ....");
                try {Thread.sleep(256); }
                catch (Exception e) {}
            }
            Debug.println("IME_GARLEZA : alive=", alive);
            // Cleared before advancing, so onActivityResult sees the poll as ended; the advance
            // and relaunch below run whichever way the loop ended.
            alive=false;
            parent.goToNextStepIfCompleted();
            try{
                Intent i = new Intent(parent.parent, parent.parent.getClass());
                // CLEAR_TOP clears any activities stacked above the wizard activity in its task
                // when it is started again.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                parent.parent.startActivity(i);
                Debug.println("IME_GARLEZA : Relaunched !");
            } catch(Exception e) {
                Debug.printException(e,"IME_GARLEZA : Failed to launch him self");
            }

        }

        public void exitThread() { alive = false; }
        public boolean isThreadAlive() { return alive; }
    }

}

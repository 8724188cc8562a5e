/*
 * Screen that installs the APK file given at construction. On the first resume it creates a
 * message handler and a ControllerInstalAPK and asks that controller to install. The controller's
 * callbacks post message 1 carrying a string-array resource id; the handler shows entry 0 of that
 * array and speaks entry 1. YES closes the screen once nextText holds the finished text. Before
 * that, YES installs through the controller when the ROM check and controller allow it, or else
 * opens the system installer. In that fallback a PackageReceiver waits for the add or replace
 * broadcast of the APK's package.
 */
package com.garleza.filemanager.main.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.filemanager.R;
import com.garleza.filemanager.main.controllers.ControllerInstalAPK;
import com.garleza.filemanager.main.controllers.ListenerInstalAPK;
import com.garleza.systemmanip.install.ErrorInstall;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.util.List;

/**
 *
 * File Browser
 *
 * Try to install an APK
 *
 */
public class FragmentInstalAPK extends FragmentScreenScrollTextView implements ListenerInstalAPK {

    private static final String TAG = FragmentInstalAPK.class.getSimpleName();

    private final File apkFile;

    /**
     * Registered only by installApkNonTelorioRom; it unregisters itself after the first matching
     * broadcast.
     */
    public class PackageReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            //Not the right app - skip method
            if(needInstalledPackage == null || (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && !Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()))
                    || !(("package:" + needInstalledPackage).equals(intent.getDataString()))) {
                return;
            }

            //Reset the waiting package for installation
            needInstalledPackage = null;

            //Unregister the receiver quietly
            context.unregisterReceiver(this);
            // Nulled so onDestroy does not unregister the same receiver a second time.
            receiver = null;

            //UI check
            if(isDetached() || parent == null || parent.isFinishing() || parent.isChangingConfigurations()){return;}

            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // In this class this code and installFinished set nextText. Setting it is what
                    // makes the next YES close the fragment.
                    nextText = getResources().getStringArray(R.array.garleza_filemanager_install_finished)[0];

                    setTextContent(nextText);
                }
            });
        }
    }

    //APK install
    private ControllerInstalAPK controller = null;

    //UI interaction
    private FragmentInstalAPKHandler handler = null;

    //Package to wait for installation to complete
    private String needInstalledPackage = null;

    //Listens for the package installation
    private PackageReceiver receiver;

    //Text to show again when resuming
    protected String nextText = null;

    public FragmentInstalAPK(File apkFile) {
        super();
        this.apkFile = apkFile;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Created on the thread running onResume, so messages posted from controller callbacks are
        // handled on that thread.
        if(handler == null){
            handler = new FragmentInstalAPKHandler();
        }

        // Created once, so askToInstall runs only on the first resume and not on later ones.
        if(controller == null) {
            controller = new ControllerInstalAPK(parent.getApplicationContext(), this);
            controller.askToInstall(apkFile);
        }

        // Restores the last finished text after the view has been recreated.
        if(nextText != null && nextText.length() > 0) {
            setTextContent(nextText);
        }
    }

    @Override
    public void installStarted() {
        Log.d(TAG, "installStarted : ");
        // Message 1 carries the resource id of the string array to display and speak.
        handler.sendMessage(handler.obtainMessage(1, R.array.garleza_filemanager_install_started));
    }

    @Override
    public void installFinished() {
        // Set before posting so YES closes the screen even before the handler has shown the text.
        nextText = getResources().getStringArray(R.array.garleza_filemanager_install_finished)[0];
        handler.sendMessage(handler.obtainMessage(1, R.array.garleza_filemanager_install_finished));
    }

    @Override
    public void onDestroy() {
        // Unregisters a receiver that is still waiting because no matching broadcast arrived.
        if(receiver != null && parent != null){
            parent.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }


    @Override
    public void askConfirmation() {
        handler.sendMessage(handler.obtainMessage(1, R.array.garleza_filemanager_install_asked));
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        super.handleKeyEvent(event);

        switch(event){
            case YES:
                //The installation is finished so just return
                if(nextText != null && nextText.equals(getResources().getStringArray(R.array.garleza_filemanager_install_finished)[0])){
                    parent.finishCurrentFragment();
                }
                //Try to force install (only Garleza ROM of course !)
                else if(UtilityBox.isGarlezaRom(parent) && controller.isReadyToInstall()){
                    controller.installApk();
                }
                //Otherwise install through the system installer Intent
                else {

                    installApkNonTelorioRom();
                }
            default:
                break;
        }
    }

    private void installApkNonTelorioRom(){

        // Reads the package name from the archive. If parsing fails, needInstalledPackage keeps
        // its previous value, null on a first attempt, and the receiver then ignores every
        // broadcast.
        PackageInfo pck = parent.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);

        if(pck != null && pck.packageName != null && pck.packageName.length() > 0) {
            //Store the package to watch after
            needInstalledPackage = pck.packageName;
        }

        setTextContent(getResources().getStringArray(R.array.garleza_filemanager_install_started)[0]);

        //Will wait on this event
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        // Package broadcasts carry a "package:" URI, so without this scheme the filter would match
        // none of them.
        intentFilter.addDataScheme("package");
        // Drops any earlier receiver so repeated YES presses leave only one registered.
        if(receiver != null){
            parent.unregisterReceiver(receiver);
        }
        receiver = new PackageReceiver();
        parent.registerReceiver(receiver, intentFilter);

        Intent androidIntent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type makes the system route the file URI to its package installer.
        androidIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        androidIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(androidIntent);
    }

    @Override
    public void installFailed(ErrorInstall error) {

        Log.d(TAG, "installFailed : ");
        //If the main service can't be reached => Rom is too old
        if(error != null && error == ErrorInstall.INSTALL_CAN_T_REACH_GARLEZA_SERVICE){
            handler.sendMessage(handler.obtainMessage(1, R.array.garleza_filemanager_error_install_failed_store));
        }
        else {
            handler.sendMessage(handler.obtainMessage(1, R.array.garleza_filemanager_error_install_failed_generic));
        }
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_YESNO;
    }

    /**
     * Applies controller updates on the handler's thread, cutting off any speech in progress
     * first.
     */
    private class FragmentInstalAPKHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {

            switch(msg.what){

                case 1: {

                    // msg.obj holds the boxed resource id posted by the callbacks.
                    Log.d(TAG, "handleMessage : " + (int)msg.obj);

                    if(parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()){
                        //Stop it !
                        parent.getGarlezaT2SWrapper().getGarlezaText2Speech().stop();
                    }

                    //Set the same text in both mode (Graphic interface / Talkback)
                    setTextContent(getResources().getStringArray((int)msg.obj)[0], "", UtilityBox.READ_MODE.PARAGRAPH);
                    // Entry 1 of the same array is the spoken text.
                    launchAudioTask(52, getResources().getStringArray((int)msg.obj)[1]);
                    break;
                }

                default:
                    break;
            }
        }
    }

}

package com.garleza.ocrion;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.ocrion.fragments.FragmentPerformOcr;
import com.garleza.ocrion.fragments.FragmentScreenInstallLanguagesLoading;
import com.garleza.ocrion.fragments.FragmentTakePicture;
import com.garleza.ocrion.fragments.FragmentWaitCloudVisionRefresh;
import com.garleza.ocrion.fragments.FragmentZeroCloudVisionCreditsReached;
import com.garleza.ocrion.services.CloudVisionBackgroundRefreshService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Entry activity for OCR. It picks the first screen from the launch intent and puts a language
 * installation screen in front of it when bundled languages are missing.
 */
public class OCRionActivity extends SkeletonActivity {

    // FIELDS

    // Cloud vision manager instance
    private CloudVisionManager cloudVisionManager = null;
    /**
     * Keeps prepareOcrCloud to at most one background refresh per activity instance.
     */
    private boolean hasPerformedBackgroundRequest = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(OCRConstants.isCloudVisionEnabled(this)) {
            cloudVisionManager = new CloudVisionManager(this);
            // Starting Cloud Vision background refresh
            prepareOcrCloud();
        }

    }

    @Override
    protected void onDestroy() {
        // The manager is released here only when credits are still unreported. A failure to start
        // the reporting service is ignored so destruction still completes.
        if(cloudVisionManager != null && cloudVisionManager.getUsedCreditsUnreported() > 0) {
            // Unreported credits: start the background service to report them, then release the manager
            Intent intent = new Intent(this, CloudVisionBackgroundRefreshService.class);
            try {
                startService(intent);
            } catch(Exception ex) {}
            cloudVisionManager.release();
            cloudVisionManager = null;
        }
        super.onDestroy();
    }

    /*
     * Method called at the initialization of the OCRion Activity
     */
    @Override
    public void initializeContentFragments() {

        // Packaging our business content screen into the Skeleton core with a main menu
        FragmentScreen fragmentScreen = null;

        // A photo passed in the intent skips the take-picture screen and goes straight to
        // recognition.
        byte[] photoData = getPhotoDataFromIntent();
        if (photoData != null) {
            // If a photo to recognize has been passed to the activity, display OCR directly
            fragmentScreen = FragmentPerformOcr.createCorrectScreen(this, getCloudVisionManager(), photoData);
        } else {
            // Otherwise, display the default screen which is the "Take picture" screen
            fragmentScreen = new FragmentTakePicture();
        }

        // Install missing languages if needed
        fragmentScreen = getInstallMissingLanguagesFragment(fragmentScreen);

        // Setup and launch our fragment
        setupOrLaunchFragment(fragmentScreen);

    }

    public CloudVisionManager getCloudVisionManager() {
        return cloudVisionManager;
    }

    /**
     * A null manager, which means Cloud Vision is disabled, makes this a no-op.
     */
    public void prepareOcrCloud() {
        if(cloudVisionManager != null && !hasPerformedBackgroundRequest) {
            cloudVisionManager.performBackgroundRefresh(null);
            hasPerformedBackgroundRequest = true; // Set this flag not to perform it several times
        }
    }

    @Override
    public String getTrackedAppName() {
        return "OCR";
    }

    /**
     * Accepts ACTION_VIEW and the two custom actions. Reads the file in the IMAGE_FILEPATH extra,
     * or the intent's file:// data, or else a fixed file under external storage. Returns null for
     * other actions, or when the file is missing, inside the app data directory, or unreadable.
     */
    protected byte[] getPhotoDataFromIntent() {
        byte[] photoData = null;
        if (getIntent() != null && getIntent().getAction() != null
                && (getIntent().getAction().equals(Intent.ACTION_VIEW)
                || getIntent().getAction().equals("com.garleza.action.VIEW_OCR")
                || getIntent().getAction().equals("com.garleza.action.LAUNCH_OCR_ON_FILE"))) {
            // Use the file given in the extras, or the default static image file
            File imageFile = null;
            if (getIntent().hasExtra("com.garleza.extra.IMAGE_FILEPATH")) {
                imageFile = new File(getIntent().getStringExtra("com.garleza.extra.IMAGE_FILEPATH"));
            }
            // A viewed image comes as the intent's file:// data
            if (imageFile == null && getIntent().getData() != null && "file".equals(getIntent().getData().getScheme())) {
                imageFile = new File(getIntent().getData().getPath());
            }
            if (imageFile == null) {
                imageFile = new File(Environment.getExternalStorageDirectory().getPath() + "/magniforionData");
            }
            // Only return photoData if file exists and lies outside the application data directory
            if (imageFile != null && imageFile.exists() && !isInAppDataDirectory(imageFile)) {
                try {
                    InputStream in=new FileInputStream(imageFile);
                    // The whole file is read into memory. The cast to int limits the size to what
                    // an int can hold.
                    int dataLen = (int) imageFile.length();
                    byte[] data=new byte[dataLen];
                    in.read(data, 0, dataLen);
                    in.close();
                    photoData = data;
                } catch(IOException e) {
                }
            }
        }
        return photoData;
    }

    /**
     * Canonical paths resolve symlinks and ".." before comparing. Adding the separator keeps
     * "/data/data/pkg2" from matching "/data/data/pkg". If a path cannot be resolved, the file
     * counts as inside.
     */
    private boolean isInAppDataDirectory(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * The install screen receives the target screen so it can show it once installation ends.
     */
    protected FragmentScreen getInstallMissingLanguagesFragment(FragmentScreen fragmentScreenToLaunch) {
        FragmentScreen ret = fragmentScreenToLaunch;
        ArrayList<String> missingLangs = OCRLanguageUtils.getMissingLanguagesFromAssets(getResources().getAssets());
        if(missingLangs != null && missingLangs.size() > 0) {
            ret = new FragmentScreenInstallLanguagesLoading(missingLangs, fragmentScreenToLaunch);
        }
        return  ret;
    }

    /**
     * Generic method to display a new screen respecting the menu configuration
     */
    protected void setupOrLaunchFragment(FragmentScreen fragmentScreen) {

        // Trying to fetch the previous screen if any
        Fragment previousFragment = getFragmentForType(FragmentScreenType.SCREEN);

        // With a screen already shown, the new one is launched from it. Otherwise the fragments
        // are set up for the first time.
        if(previousFragment != null) {
            // If there was a previous screen, launch the new screen accordingly

            FragmentScreen previousFragmentScreen = (FragmentScreen) previousFragment;

            if(fragmentScreen instanceof FragmentWaitCloudVisionRefresh
                    || fragmentScreen instanceof FragmentZeroCloudVisionCreditsReached) {
                // Cloud Vision waiting / no credits screens are launched as contextual menu screens
                previousFragmentScreen
                        .launchContextualMenuScreen(fragmentScreen);

            } else {

                // The new screen is launched
                previousFragmentScreen
                        .launchNewFragment(FragmentScreenType.SCREEN, fragmentScreen, true);
            }

        } else {
            // Else setup the fragments screen regarding the configuration
            FragmentScreen contextualMenuFragmentScreen = fragmentScreen;

            // Here we setup the new contextual menu
            setupFragments(contextualMenuFragmentScreen);
        }
    }
}

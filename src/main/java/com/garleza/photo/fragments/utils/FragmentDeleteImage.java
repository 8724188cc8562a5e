/*
 * Confirmation screen that removes a photo or video file (modes 102 and 103), clears a file's
 * description (101) or deletes a memo record (104). onResume shows and speaks the question. The
 * first YES starts a background task, and noButtons blocks keys while it runs. On success the
 * screen finishes the activity, opens the gallery grid or closes itself through a simulated NO.
 * The static toDelete and pathOfMedia are visible to other classes: constructors set pathOfMedia,
 * and a media deletion sets toDelete.
 */
package com.garleza.photo.fragments.utils;

import android.os.AsyncTask;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.photo.R;
import com.garleza.photo.database.DBPhoto2;
import com.garleza.photo.fragments.gallery.FragmentNewExpoImage;
import com.garleza.photo.gallery2.views.FragmentGalleryGrid;
import com.garleza.photo.util.DBSingleton;
import com.garleza.photo.util.GalleryUtilities;
import com.garleza.photo.util.MediaScannerUtilities;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FragmentDeleteImage extends FragmentScreenScrollTextView {

    private final static String TAG = FragmentDeleteImage.class.getSimpleName();
    /**
     * Static, so shared by every instance; it is set true after a photo or video removal and is
     * not reset here.
     */
    public static boolean toDelete = false;
    /**
     * Overwritten by each constructor given a non-null file, so it holds the path from the most
     * recently constructed screen.
     */
    public static String pathOfMedia = null;
    private File currentFile = null;
    private final int fragmentMode;
    private final boolean isFromMenu;
    /**
     * True while the background task runs; handleKeyEvent then answers every key with a progress
     * toast and spoken message.
     */
    private boolean noButtons = false;
    private boolean lastFile = false;
    private int fragmentToKill = 0;
    private DBPhoto2.ItemDBPhoto itemQRCodeToDelete;
    /**
     * Cleared when deletion starts, so any later YES closes the screen instead of starting a
     * second deletion.
     */
    private boolean isFirstTime = true;
    private boolean isFromExpo = false;
    private boolean comingFromGalleryV2 = false;
    private boolean isFromViewMode = false;

    /**
     * Leaves the last-file, menu, expo, gallery v2 and view mode flags false and the memo item
     * null.
     */
    public FragmentDeleteImage(File fileRepresentation, int modeDescription) {
        super(-2);
        itemQRCodeToDelete = null;
        currentFile = fileRepresentation;
        lastFile = false;
        fragmentMode = modeDescription;
        isFromMenu = false;
        isFromExpo = false;
        if (currentFile != null) {
            pathOfMedia = currentFile.getAbsolutePath();
        }
    }

    public FragmentDeleteImage(final File fileRepresentation, final boolean isLastFile, final int modeDescription, final boolean menu,
                               final DBPhoto2.ItemDBPhoto itemDBPhoto, int fragmentToKill, boolean comingFromGalleryV2, boolean isFromViewMode) {
        super(-2);

        itemQRCodeToDelete = null;
        currentFile = fileRepresentation;
        lastFile = isLastFile;
        fragmentMode = modeDescription;
        isFromMenu = menu;
        this.comingFromGalleryV2 = comingFromGalleryV2;
        this.isFromViewMode = isFromViewMode;

        if (fileRepresentation != null) {
            pathOfMedia = fileRepresentation.getAbsolutePath();
        }

        // Example: with fragmentToKill -1 and lastFile true the field becomes 4, and with -1
        // otherwise 2; not coming from the menu then lowers it by one (4 to 3, 2 to 1). A positive
        // argument replaces the result, while 0 leaves the field at 0.
        if (lastFile == true && fragmentToKill == -1) {
            this.fragmentToKill = 4;
        } else if (fragmentToKill == -1) {
            this.fragmentToKill = 2;
        }

        if (isFromMenu == false && this.fragmentToKill > 1) {
            this.fragmentToKill--;
        }

        this.itemQRCodeToDelete = itemDBPhoto;
        if (fragmentToKill > 0) {
            this.fragmentToKill = fragmentToKill;
        }
    }

    public FragmentDeleteImage(final File fileRepresentation, final boolean isLastFile, final int modeDescription, final boolean menu, boolean isFromExpo, boolean comingFromGalleryV2, boolean isFromViewMode) {
        super(-2);

        currentFile = fileRepresentation;
        lastFile = isLastFile;
        fragmentMode = modeDescription;
        isFromMenu = menu;
        // isFromExpo adds one to the number of screens closed on NO.
        this.isFromExpo = isFromExpo;
        this.comingFromGalleryV2 = comingFromGalleryV2;
        this.isFromViewMode = isFromViewMode;

        if (fileRepresentation != null) {
            pathOfMedia = fileRepresentation.getAbsolutePath();
        }
    }

    private class AsyncTaskDeleteSomething extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean result = false;
            // The file is deleted and then removed from the media store. result reflects only
            // File.delete, and the static flags are raised either way.
            if (fragmentMode == 102 ||
                    fragmentMode == 103) {
                result = currentFile.delete();
                MediaScannerUtilities.deleteMedia(currentFile.getAbsolutePath(), parent.getApplicationContext());
                FragmentNewExpoImage.itemDeleted = true;
                toDelete = true;
            } else if (fragmentMode == 101) {
                try {
                    // Clears the description by writing an empty comment; an IOException gives
                    // false, which shows the failure message.
                    GalleryUtilities.setComment(parent, "", currentFile);
                    result = true;
                } catch (IOException ioe) {
                    result = false;
                    ioe.printStackTrace();
                }
            } else if (fragmentMode == 104) {
                // Delete memo associated
                DBSingleton.DB_SINGLETON.getDB2().deleteMemo(itemQRCodeToDelete);
                result = true;
                noButtons = false;
            }

            // Any mode other than 101 to 104 returns false and is reported as a failure.
            return result;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; setting noButtons here covers every key
            // pressed while the work runs.
            setTextContent(getResources().getStringArray(R.array.garleza_photo_delete_in_progress)[0]);
            launchAudioTask(52, getResources().getStringArray(R.array.garleza_photo_delete_in_progress)[1], Boolean.TRUE, Boolean.TRUE);
            noButtons = true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared before the simulated NO below, which handleKeyEvent would otherwise swallow
            // as "in progress", leaving the screen open.
            noButtons = false;

            if (result) {
                if (isFromViewMode) {
                    // From view mode the whole activity is finished instead of popping fragments.
                    parent.finish();
                } else {
                    setTextContent(getResources().getStringArray(R.array.garleza_photo_delete_something_ok)[0]);
                    launchAudioTask(52, getResources().getStringArray(R.array.garleza_photo_delete_something_ok)[1], Boolean.TRUE, Boolean.TRUE);

                    // When the last file of a gallery v2 listing is gone, the grid is opened;
                    // otherwise NO closes as many screens as handleKeyEvent counts.
                    if (lastFile && comingFromGalleryV2) {
                        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentGalleryGrid.getInstance(true), false);
                    } else {
                        handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
                    }
                }
            } else {
                // isFirstTime is already false, so the next YES after a failure closes the screen
                // instead of retrying.
                setTextContent(getResources().getStringArray(R.array.garleza_photo_delete_something_ko)[0]);
                launchAudioTask(52, getResources().getStringArray(R.array.garleza_photo_delete_something_ko)[1], Boolean.TRUE, Boolean.TRUE);
            }
        }
    }

    private void deleteImage() {
        isFirstTime = false;
        AsyncTaskDeleteSomething taskDelete = new AsyncTaskDeleteSomething();
        taskDelete.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        String res = null, spool = null;
        // Each array holds the displayed text at index 0 and the spoken text at index 1.
        if (fragmentMode == 102) {
            res = getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_text_delete_video)[0];
            spool = getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_text_delete_video)[1];
        } else if (fragmentMode == 103) {
            res = getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_text_delete_photo)[0];
            spool = getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_text_delete_photo)[1];
        } else if (fragmentMode == 101) {
            res = getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_text_delete_description)[0];
            spool = getResources().getStringArray(R.array.garleza_photo_menu_gallery_media_text_delete_description)[1];
        } else if (fragmentMode == 104) {
            res = getResources().getStringArray(R.array.garleza_photo_menu_gallery_qr_code_delete_memo)[0];
            spool = getResources().getStringArray(R.array.garleza_photo_menu_gallery_qr_code_delete_memo)[1];
        }

        // Example: for a file named a.jpg the shown text becomes "<question> a.jpg ?" and the
        // spoken text "<question>,a.jpg ?".
        if (fragmentMode == 103 || fragmentMode == 102) {
            res = res + " " + currentFile.getName() + " ?";
            spool = spool + "," + currentFile.getName() + " ?";
        }

        setTextContent(res, spool, UtilityBox.READ_MODE.SENTENCE);
        launchAudioTask(52, spool, Boolean.TRUE, Boolean.TRUE);
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        if (noButtons) {
            makeToast(getResources().getStringArray(R.array.garleza_photo_delete_in_progress)[0]);
            launchAudioTask(52, getResources().getStringArray(R.array.garleza_photo_delete_in_progress)[1], Boolean.TRUE, Boolean.TRUE);
        } else {
            if (event == FragmentKeyboard.KeyboardEventEnum.YES) {
                // A repeated YES acts as NO and returns early, so the parent never receives that
                // YES.
                if (isFirstTime == false) {
                    handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
                    return;
                } else {
                    deleteImage();
                }
            } else if (event == FragmentKeyboard.KeyboardEventEnum.NO) {
                vibrate();

                if (fragmentMode == 101 ||
                        fragmentMode == 104) {
                    super.handleKeyEvent(event);
                } else {
                    // Example: lastFile and comingFromGalleryV2 both true and isFromExpo false
                    // give 1 + 1 + 1 = 3 screens closed.
                    int nbFragmentsToClose = 1;
                    if (lastFile) {
                        nbFragmentsToClose++;
                    }
                    if (isFromExpo) {
                        nbFragmentsToClose++;
                    }
                    if (comingFromGalleryV2) {
                        nbFragmentsToClose++;
                    }
                    parent.finishCurrentFragment(nbFragmentsToClose);
                }
            }

            // NO is excluded because the branch above already handled it, passing it to the parent
            // only for modes 101 and 104.
            if (event != FragmentKeyboard.KeyboardEventEnum.NO) {
                super.handleKeyEvent(event);
            }
        }
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_YESNO;
    }
}

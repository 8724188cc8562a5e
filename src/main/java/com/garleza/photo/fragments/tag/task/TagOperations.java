/*
 * Runs one tag database operation off the UI thread, chosen by an integer mode, then routes the UI
 * on the main thread. Mode 1 looks up a tag by id, taken from an NFC intent or from a Tag, and
 * passes the result to a FragmentTagReader screen. Modes 2 and 5 save, 3 deletes, and 4 and 6
 * delete then save. For modes 2 to 6 the boolean sqlResult, written in doInBackground and read in
 * onPostExecute, decides whether a success or failure FragmentTagFinish is shown.
 */
package com.garleza.photo.fragments.tag.task;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.photo.R;
import com.garleza.photo.fragments.tag.FragmentTagFinish;
import com.garleza.photo.fragments.tag.FragmentTagMenuSave;
import com.garleza.photo.fragments.tag.FragmentTagPlayMemo;
import com.garleza.photo.fragments.tag.FragmentTagReader;
import com.garleza.photo.fragments.tag.Tag;
import com.garleza.photo.util.DBSingleton;
import com.garleza.photo.util.TagUtils;

public class TagOperations extends AsyncTask<Void, Void, Tag> {

    /**
     * Selects both the database work and the follow-up screen; values outside 1 to 6 do nothing in
     * either step.
     */
    private int mode = -1;
    /**
     * Set on the background thread and read in onPostExecute; for modes 4 and 6 it holds only the
     * save result.
     */
    private boolean sqlResult = false;
    private static final String TAG = TagOperations.class.getSimpleName();
    private final FragmentScreen fragmentScreen;
    private final Context context;
    /**
     * An Intent or a Tag in mode 1, and a Tag in the other modes, cast accordingly.
     */
    private final Object object;

    public TagOperations(int mode, FragmentScreen fragmenScreen, Object obj) {
        this.mode = mode;
        this.fragmentScreen = fragmenScreen;
        this.object = obj;
        // Reads the field assigned two lines above, so that assignment must come first.
        this.context = fragmentScreen.getCurrentContext();

        Log.d(TAG, "TagOperations : id = " + mode);
    }

    /**
     * Requires object to be an Intent; the raw NFC id bytes from EXTRA_ID are turned into a hex
     * string that serves as the database key.
     */
    private String parseTag() {
        Intent intent = (Intent) object;
        byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        return TagUtils.bytesToHexString(id);
    }

    @Override
    protected Tag doInBackground(Void... params) {
        Tag tag = null;
        switch (mode) {
            case 1:
                String idTag;
                if (object instanceof Intent) {
                    idTag = parseTag();
                } else {
                    idTag = ((Tag) object).getId();
                }
                Log.d(TAG, "doInBackground : idTag = " + idTag + " obj = " + object);
                // A null or empty id skips the lookup, leaving tag null, which onPostExecute
                // reports as a read error.
                if (idTag != null && !idTag.equals("")) {
                    tag = DBSingleton.DB_SINGLETON.getDBTag().getTag(idTag);
                    Log.d(TAG, "doInBackground : " + tag);
                }
                return tag;
            case 2:
                sqlResult = DBSingleton.DB_SINGLETON.getDBTag().saveTag((Tag) object);
                break;
            case 3:
                sqlResult = DBSingleton.DB_SINGLETON.getDBTag().deleteTag((Tag) object);
                break;
            case 4:
                // The delete result is overwritten, so success depends only on the save that
                // follows.
                sqlResult = DBSingleton.DB_SINGLETON.getDBTag().deleteTag((Tag) object);
                sqlResult = DBSingleton.DB_SINGLETON.getDBTag().saveTag((Tag) object);
                break;
            case 5:
                sqlResult = DBSingleton.DB_SINGLETON.getDBTag().saveTag((Tag) object);
                break;
            case 6:
                sqlResult = DBSingleton.DB_SINGLETON.getDBTag().deleteTag((Tag) object);
                sqlResult = DBSingleton.DB_SINGLETON.getDBTag().saveTag((Tag) object);
                break;
            default:
                break;
        }
        return tag;
    }

    @Override
    protected void onPostExecute(Tag result) {
        int txtId;
        String[] txt;
        switch (mode) {
            case 1:
                Log.d(TAG, "onPostExecute : tag = " + result);
                ((FragmentTagReader)fragmentScreen).setTag(result);
                // Verify if the tag exists and has an associated file or photo;
                // if not, go to tag edit screen (Save or delete)
                if (result != null && result.getText() == null) {
                    // Index 0 and 1 are passed to FragmentTagMenuSave as two separate resource
                    // ids.
                    int[] idsTitle = {
                        R.array.garleza_photo_menu_save_tag,
                        R.array.garleza_photo_menu_save_tag_title
                    };

                    ((FragmentTagReader)fragmentScreen).launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                            new FragmentTagMenuSave(result, idsTitle[0], idsTitle[1]), true);

                } else if (result == null) {
                    String msgError = "error to read or get tag";
                    ((FragmentTagReader)fragmentScreen).setTextContent(msgError);
                } else if (Utils.isAudioFile(result)) {
                    FragmentScreen fragmentScreen2 =
                        new FragmentTagPlayMemo(result, true);
                    ((FragmentTagReader)fragmentScreen).launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentScreen2, false);
                } else {
                    ((FragmentTagReader)fragmentScreen).setText(result.getText());
                }
                break;
            case 2:
                // Modes 2 and 4 use the memo message and modes 5 and 6 the text message; all
                // failures share one array. Entries 0 and 1 of the chosen array become the two
                // FragmentTagFinish strings.
                txtId = sqlResult ? R.array.garleza_photo_info_tag_memo_saved : R.array.garleza_photo_info_tag_saved_failed;
                txt = context.getResources().getStringArray(txtId);
                fragmentScreen.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentTagFinish(txt[0], txt[1]), true);
                break;
            case 3:
                txtId = sqlResult ? R.array.garleza_photo_info_tag_deleted : R.array.garleza_photo_info_tag_saved_failed;
                txt = context.getResources().getStringArray(txtId);
                fragmentScreen.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentTagFinish(txt[0], txt[1]), true);
                break;
            case 4:
                txtId = sqlResult ? R.array.garleza_photo_info_tag_memo_saved : R.array.garleza_photo_info_tag_saved_failed;
                txt = context.getResources().getStringArray(txtId);
                fragmentScreen.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentTagFinish(txt[0], txt[1]), true);
                break;
            case 5:
                txtId = sqlResult ? R.array.garleza_photo_info_tag_text_saved : R.array.garleza_photo_info_tag_saved_failed;
                txt = context.getResources().getStringArray(txtId);
                fragmentScreen.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentTagFinish(txt[0], txt[1]), true);
                break;
            case 6:
                txtId = sqlResult ? R.array.garleza_photo_info_tag_text_saved : R.array.garleza_photo_info_tag_saved_failed;
                txt = context.getResources().getStringArray(txtId);
                fragmentScreen.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentTagFinish(txt[0], txt[1]), true);
                break;
            default:
                break;
        }
    }
}

/*
 * Cross-checks the reader's menu resources against the screens that show them. Each menu array
 * lists rows, and each row is itself a string array whose last item is a method name. The test
 * looks that name up by reflection on the paired screen class. A row that names a method the
 * screen lacks makes getMethod throw, so the test fails. Without this check, such a menu edit
 * would break only when the row is chosen.
 */
package com.garleza.audioreader;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.garleza.audioreader.fragments.FragmentMenuListBooks;
import com.garleza.audioreader.fragments.common.fragments.FragmentListTimeout;
import com.garleza.audioreader.fragments.daisy.FragmentDaisyBackMenuV2;
import com.garleza.audioreader.fragments.daisy.FragmentFrontMenuDaisyV2;
import com.garleza.audioreader.fragments.displaynimas.FragmentNimasBackMenu;
import com.garleza.audioreader.fragments.displaynimas.FragmentNimasFrontMenu;
import com.garleza.audioreader.fragments.epub.FragmentEpubBackMenuV2;
import com.garleza.audioreader.fragments.epub.FragmentEpubFrontMenuV2;
import com.garleza.audioreader.fragments.epub3.FragmentEpub3BackMenu;
import com.garleza.audioreader.fragments.epub3.FragmentEpub3FrontMenu;
import com.garleza.audioreader.fragments.mp3.FragmentMp3BackMenuV2;
import com.garleza.audioreader.fragments.mp3.FragmentMp3FrontMenuV2;
import com.garleza.audioreader.fragments.txt.FragmentTxtBackMenuV2;
import com.garleza.audioreader.fragments.txt.FragmentTxtFrontMenuV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    /** Each menu of the reader, with the screen that shows it (the same arrays serve DAISY and EPUB 3). */
    private static final Object[][] MENUS = {
            {R.array.garleza_audioreader_front_operation_global, FragmentMenuListBooks.class},
            {R.array.garleza_audioreader_front_operation, FragmentMenuListBooks.class},
            {R.array.garleza_audioreader_front_operation_contextual, FragmentMenuListBooks.class},
            {R.array.garleza_audioreader_front_daisy_operation, FragmentFrontMenuDaisyV2.class},
            {R.array.garleza_audioreader_front_daisy_operation, FragmentEpub3FrontMenu.class},
            {R.array.garleza_audioreader_daisy_text_back_operation, FragmentDaisyBackMenuV2.class},
            {R.array.garleza_audioreader_daisy_audio_back_operation, FragmentDaisyBackMenuV2.class},
            {R.array.garleza_audioreader_daisy_text_back_operation, FragmentEpub3BackMenu.class},
            {R.array.garleza_audioreader_daisy_audio_back_operation, FragmentEpub3BackMenu.class},
            {R.array.garleza_audioreader_front_epub_operation, FragmentEpubFrontMenuV2.class},
            {R.array.garleza_audioreader_epub_back_operation, FragmentEpubBackMenuV2.class},
            {R.array.garleza_audioreader_txt_front_operation, FragmentTxtFrontMenuV2.class},
            {R.array.garleza_audioreader_txt_back_operation, FragmentTxtBackMenuV2.class},
            {R.array.garleza_audioreader_mp3_front_operation, FragmentMp3FrontMenuV2.class},
            {R.array.garleza_audioreader_folder_front_operation, FragmentMp3FrontMenuV2.class},
            {R.array.garleza_audioreader_mp3_contextual_operation, FragmentMp3BackMenuV2.class},
            {R.array.garleza_audioreader_folder_back_operation, FragmentMp3BackMenuV2.class},
            {R.array.garleza_audioreader_nimas_front_operation, FragmentNimasFrontMenu.class},
            {R.array.garleza_audioreader_nimas_back_operation, FragmentNimasBackMenu.class},
            {R.array.garleza_audioreader_menu_timeout_list, FragmentListTimeout.class},
    };

    /** Every row of every menu names (last) a public no-arg method of the screen that shows it, which the menu calls by reflection. */
    @Test
    public void everyMenuRowNamesAMethodOfItsScreen() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        for (Object[] menu : MENUS) {
            // The menu array holds references to per-row string arrays, not strings, so it is read
            // as a typed array.
            TypedArray rows = resources.obtainTypedArray((Integer) menu[0]);
            // An empty menu fails with the array's resource name as its message, instead of
            // passing with nothing checked.
            assertTrue(resources.getResourceEntryName((Integer) menu[0]), rows.length() > 0);
            for (int i = 0; i < rows.length(); i++) {
                // getResourceId returns the default 0 when an item is not a reference, and
                // getStringArray(0) then throws, so a malformed row fails the test too.
                String[] row = resources.getStringArray(rows.getResourceId(i, 0));
                // Only the last item is checked. getMethod with no parameter types finds a public
                // no-arg method, inherited ones included, and throws NoSuchMethodException
                // otherwise.
                String method = row[row.length - 1];
                ((Class<?>) menu[1]).getMethod(method);
            }
            // Releases the typed array before the next menu is read.
            rows.recycle();
        }
    }
}

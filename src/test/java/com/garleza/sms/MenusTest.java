/*
 * Loads each menu array resource, whose items are themselves string-array resource ids, and checks
 * that the last string of every row names a public method of the given screen class. A method
 * matches when it takes no parameters or exactly one int. getMethods also returns inherited public
 * methods, so a method declared on a superclass counts. The test pairs fifteen menu arrays with
 * screen classes. The last pair reads its array from another module's R class.
 */
package com.garleza.sms;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.garleza.sms.fragments.FragmentChooseMultiRecipient;
import com.garleza.sms.fragments.FragmentChooseRecipient;
import com.garleza.sms.fragments.FragmentScreenMultiReceiversSubmit;
import com.garleza.sms.fragments.conversations.menu.FragmentMessageOptions;
import com.garleza.sms.fragments.conversations.menu.FragmentThreadOptions;
import com.garleza.sms.fragments.menu.FragmentMenuMmsPictureAction;
import com.garleza.sms.fragments.menu.FragmentSmsBoxContextual;
import com.garleza.sms.fragments.menu.FragmentSmsDetailMenu;
import com.garleza.sms.fragments.menu.FragmentSmsParameters;
import com.garleza.sms.fragments.menu.MenuDisplayAttachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** Every row of the SMS menus names a public method of the screen that shows the menu. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    /**
     * For each row, only the last string is used as the method name. found is OR-ed over every
     * method, so an overload with a different signature does not hide a matching one. The
     * assertion message names the class and the missing method. A menu array with no items passes
     * without any check.
     */
    private static void check(int menu, Class<?> screen) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        TypedArray rows = res.obtainTypedArray(menu);
        for (int i = 0; i < rows.length(); i++) {
            // getResourceId returns 0 when the item is not a resource reference, and
            // getStringArray then throws, which fails the test.
            String[] row = res.getStringArray(rows.getResourceId(i, 0));
            String name = row[row.length - 1];
            boolean found = false;
            for (Method m : screen.getMethods()) {
                found |= m.getName().equals(name) && (m.getParameterCount() == 0
                        || (m.getParameterCount() == 1 && m.getParameterTypes()[0] == int.class));
            }
            assertTrue(screen.getSimpleName() + " has no method " + name, found);
        }
        // A TypedArray from obtainTypedArray is handed back with recycle once every row has been
        // checked.
        rows.recycle();
    }

    @Test
    public void menuRowsCallExistingMethods() {
        check(R.array.garleza_sms_sms_composer_choose_recipient_type_menu_main, FragmentChooseRecipient.class);
        check(R.array.garleza_sms_sms_composer_choose_recipient_type_menu_multi, FragmentChooseMultiRecipient.class);
        check(R.array.garleza_sms_sms_multi_composer_menu, FragmentScreenMultiReceiversSubmit.class);
        // The nested AttachmentMenuType class is checked on its own, so its row methods must be
        // public on that class, not on the outer fragment.
        check(R.array.garleza_sms_sms_attachment_list_type_menu, FragmentScreenMultiReceiversSubmit.AttachmentMenuType.class);
        check(R.array.garleza_sms_menu_sms_box, FragmentSmsBoxContextual.class);
        check(R.array.garleza_sms_menu_sms_box_global, FragmentSmsBoxContextual.class);
        check(R.array.garleza_sms_menu_sms_box_contextual, FragmentSmsBoxContextual.class);
        check(R.array.garleza_sms_menu_sms_detail_with_add, FragmentSmsDetailMenu.class);
        check(R.array.garleza_sms_menu_sms_detail_with_add_light, FragmentSmsDetailMenu.class);
        check(R.array.garleza_sms_app_display_attachments_menu_with_add, MenuDisplayAttachment.class);
        check(R.array.garleza_sms_app_display_attachments_menu_with_add_light, MenuDisplayAttachment.class);
        check(R.array.garleza_sms_mms_picture_action_menu, FragmentMenuMmsPictureAction.class);
        check(R.array.garleza_sms_sms_parameters_menu, FragmentSmsParameters.class);
        check(R.array.garleza_sms_menu_conversations_list, FragmentThreadOptions.class);
        check(com.garleza.main.R.array.garleza_sms_menu_message_options, FragmentMessageOptions.class);
    }
}

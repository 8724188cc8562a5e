/*
 * Checks the rules and combinations screens of both games by walking their menus by row id.
 * `rows()` returns the ids of the menu on screen and can launch one of them in the same pass.
 * `shownText()` flattens a view tree to text so the tests can look for the rules message. The 421
 * part also checks the menu rows, the line count of the combinations list and that NO returns to
 * the 421 menu. The Memory part starts a fresh activity and checks only its rules text.
 */
package com.garleza.minigames.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.Host;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.minigames.MiniGamesActivity;
import com.garleza.minigames.R;
import com.garleza.minigames.dice421.fragments.Fragment421MainMenu;
import com.garleza.ui.list.FragmentList;
import com.garleza.ui.list.FragmentTextAsList;
import com.garleza.ui.list.items.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesScreensTest {

    /** The rows the menu on screen shows, by id; picks the one with this id if asked. */
    private static List<Integer> rows(MiniGamesActivity activity, int pick) {
        FragmentList list = (FragmentList) Shell.screen(activity);
        List<Integer> ids = new ArrayList<>();
        // The items are built once before any launch, so the returned ids are those of the menu
        // shown at the call, even when a row is launched during the loop.
        for (ListItem item : list.buildListItems()) {
            ids.add(item.getId());
            if (item.getId() == pick) {
                list.launchAction(item);
                Host.settle();
            }
        }
        return ids;
    }

    /**
     * Walks the tree depth first; each text view adds its text followed by "|", and views that
     * neither show text nor hold children add nothing.
     */
    private static String shownText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** 421: rules as text, combinations one a row (no commands row on the zoom screens); NO goes back to the menu; Memory: rules. */
    @Test
    public void rulesAndCombinationsOfBothGames() {
        MiniGamesActivity activity = Shell.start(MiniGamesActivity.class, new Intent(Intent.ACTION_MAIN));
        rows(activity, R.string.garleza_minigames_421_menu_title);
        // The ids come from the 421 menu, built before the rules row was launched; they must not
        // include the commands row.
        List<Integer> menu = rows(activity, R.string.garleza_minigames_menu_rules);
        assertTrue(!menu.contains(R.string.garleza_minigames_menu_commands));
        FragmentDisplayText rules = (FragmentDisplayText) Shell.screen(activity);
        String shown = shownText(rules.getView());
        assertTrue(shown, shown.contains(activity.getString(R.string.garleza_minigames_421_rules_message)));
        // YES leaves the rules and returns to the list, where the combinations row is picked.
        Shell.key(activity, KeyboardEventEnum.YES);
        rows(activity, R.string.garleza_minigames_menu_combinations);
        FragmentTextAsList combinations = (FragmentTextAsList) Shell.screen(activity);
        List<ListItem> lines = combinations.buildListItems();
        // One list row per line of the combinations message; more than one row proves the text was
        // split.
        assertEquals(activity.getString(R.string.garleza_minigames_421_combinations_message).split("\n").length, lines.size());
        assertTrue(lines.size() > 1);
        Shell.key(activity, KeyboardEventEnum.NO);
        assertTrue(Shell.screen(activity) instanceof Fragment421MainMenu);

        // A fresh activity starts on the main menu again, where the Memory menu is picked by id.
        activity = Shell.start(MiniGamesActivity.class, new Intent(Intent.ACTION_MAIN));
        rows(activity, R.string.garleza_minigames_memory_menu_title);
        rows(activity, R.string.garleza_minigames_menu_rules);
        shown = shownText(((FragmentDisplayText) Shell.screen(activity)).getView());
        assertTrue(shown, shown.contains(activity.getString(R.string.garleza_minigames_memory_rules_message)));
    }
}

/*
 * Builds a small name-list screen on the dynamic-filter base and checks that keypad keys and
 * input-service broadcasts change its filter. As the asserts on shown expect, each change reaches
 * onFilterUpdate, which rebuilds the visible rows. Each test readies speech and presses VOCALIZE
 * before the first filtering key, then checks both the filter string and what was spoken.
 */
package com.garleza.display.screen.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.garleza.display.Shell;
import com.garleza.display.ShellActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.list.adapters.ListAbstractAdapterBasic;
import com.garleza.display.screen.list.filter.FragmentScreenListDynamicFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/** A filterable list: letters typed on the keypad (or sent by the input service) narrow it, accent-insensitively. */
@RunWith(RobolectricTestRunner.class)
public class FilterListTest {
    /**
     * The fixed source list. Anaïs and Émile carry accents, so the filter's accent handling is
     * exercised, and this order is the order that rows keep after filtering.
     */
    static final List<String> ALL = Arrays.asList("Alice", "Anaïs", "Bob", "Émile");

    /** A list screen of names as an app's filter screen makes one: it re-filters its rows in onFilterUpdate. */
    public static class Names extends FragmentScreenListDynamicFilter {
        /**
         * The rows currently shown, starting with all four names. onFilterUpdate rebuilds this
         * list in place, and the adapter reads it by index.
         */
        final List<String> shown = new ArrayList<String>(ALL);

        public Names() {
            super(null, -2);
        }

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            // The adapter reads shown on every call instead of copying it, so a later clear and
            // refill show up after notifyDataSetChanged.
            mAdapter = new ListAbstractAdapterBasic(getActivity()) {
                public int getRealCount() { return shown.size(); }
                protected CharSequence getDisplayText(int index, ViewHolder holder) { return shown.get(index); }
                protected CharSequence getReadText(int index) { return shown.get(index); }
            };
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> list, android.view.View view, int position, long id) {
        }

        @Override
        protected void onFilterUpdate(String filter) {
            // Anchors the filterToRegex pattern at the start and ignores case. Filter "a" keeps
            // Alice and Anaïs but not Bob or Émile, and filter "e" is expected to keep Émile, so
            // the pattern must also match accented letters.
            Pattern start = Pattern.compile("^" + filterToRegex(filter), Pattern.CASE_INSENSITIVE);
            shown.clear();
            for (String name : ALL) {
                if (start.matcher(name).find()) {
                    shown.add(name);
                }
            }
            // Keeps a filter update that arrives while no adapter is set from failing.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /** Keypad letters (multi-tap) build the filter, each spoken; DEL removes one; matching ignores accents. */
    @Test
    public void typedLettersFilter() {
        ShellActivity activity = Shell.start(new Names());
        Names names = (Names) Shell.screen(activity);
        Shell.speechReady();
        Shell.key(activity, KeyboardEventEnum.VOCALIZE);
        // One ONE press gives the filter "a". DEL then empties it, and TWO pressed twice gives
        // "e", so repeated presses step through one key's letters.
        Shell.key(activity, KeyboardEventEnum.ONE);
        assertEquals("a", names.getFilter());
        assertEquals(Arrays.asList("Alice", "Anaïs"), names.shown);
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("hey"));
        Shell.key(activity, KeyboardEventEnum.DEL);
        Shell.key(activity, KeyboardEventEnum.TWO, KeyboardEventEnum.TWO);
        assertEquals("e", names.getFilter());
        assertEquals(Arrays.asList("Émile"), names.shown);
    }

    /** A character from the input service is appended and the result spoken; one sent without the extra adds nothing. */
    @Test
    public void inputServiceCharacters() {
        ShellActivity activity = Shell.start(new Names());
        Names names = (Names) Shell.screen(activity);
        Shell.speechReady();
        Shell.key(activity, KeyboardEventEnum.VOCALIZE);
        Context app = RuntimeEnvironment.getApplication();
        // Only the extra named character is read. The first broadcast appends b; the second
        // carries only other, so it leaves the filter at b.
        app.sendBroadcast(new Intent("garlezaInputManagerService.character").putExtra("character", "b"));
        Shell.settle();
        app.sendBroadcast(new Intent("garlezaInputManagerService.character").putExtra("other", "x"));
        Shell.settle();
        assertEquals("b", names.getFilter());
        assertEquals(Arrays.asList("Bob"), names.shown);
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("1 , Bob"));
    }
}

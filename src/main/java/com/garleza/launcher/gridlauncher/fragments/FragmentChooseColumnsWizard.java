/*
 * Shows a single-choice list of column counts and saves the chosen count to
 * GridLauncherPreferences. Taps check one item through onItemClick. The YES key reads the checked
 * item, stores both the count and the wizard-passed flag, and closes the screen; NO stores only
 * the flag. The passsedInHandleKeyEvent field links the key handler to onPause: if the screen
 * pauses before either key has set it, the passed flag is written back as false. getInstance
 * builds the two-key keyboard that getNavigationKeyboardTypes returns.
 */
package com.garleza.launcher.gridlauncher.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.adapters.ChooseColumnsWizardAdapter;
import com.garleza.launcher.gridlauncher.model.ChooseColumnsWizardItem;
import com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences;

import java.util.LinkedList;
import java.util.List;

public class FragmentChooseColumnsWizard extends FragmentScreenListDynamic {

    /**
     * Set only by getInstance; getNavigationKeyboardTypes returns it as the single entry of its
     * list.
     */
    private FragmentKeyboard.NavigationKeyboard navigationKeyboardBuilder = null;
    /**
     * Becomes true once NO, or YES with a valid choice, has saved the passed flag; onPause reads
     * it to decide whether to clear that flag.
     */
    private boolean passsedInHandleKeyEvent = false;

    public FragmentChooseColumnsWizard(ChooseColumnsWizardAdapter chooseColumnsWizardAdapter) {
        super(chooseColumnsWizardAdapter, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Get a new instance of this fragment class.
     */
    public static FragmentChooseColumnsWizard getInstance(ChooseColumnsWizardAdapter chooseColumnsWizardAdapter, Context context) {
        final FragmentChooseColumnsWizard res = new FragmentChooseColumnsWizard(chooseColumnsWizardAdapter);
        res.navigationKeyboardBuilder = new FragmentKeyboard.NavigationKeyboardBuilder().
                addKey(FragmentKeyboard.KeyboardEventEnum.NO, "\ue041").
                addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue040").
                build();
        return res;
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        final LinkedList<FragmentKeyboard.NavigationKeyboard> res = new LinkedList<>();
        res.add(navigationKeyboardBuilder);
        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        listViewMenu.setDividerHeight(0);
        return view;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        // Stays -1 when no item is checked, which the nbColumns > 0 test below treats as no
        // choice.
        int nbColumns = -1;
        final ChooseColumnsWizardAdapter adapter;
        final List<ChooseColumnsWizardItem> content;
        switch (event) {
            case NO:
                passsedInHandleKeyEvent = true;
                GridLauncherPreferences.i().setChooseColumnsWizardPassed(true);
                break;
            case YES:
                adapter = (ChooseColumnsWizardAdapter) getAdapter();
                content = adapter.getContent();
                // If several items were checked, the last one in list order wins, though
                // onItemClick keeps at most one checked. Example: items 2, 3 and 4 with 3 checked
                // give nbColumns 3.
                for (ChooseColumnsWizardItem item : content) {
                    if (item.checked)
                        nbColumns = item.num;
                }
                // Rejects the case where nothing is checked and also any num of 0 or less; the
                // user then gets a toast and stays on this screen.
                if (nbColumns > 0) {
                    passsedInHandleKeyEvent = true;
                    GridLauncherPreferences.i().setChooseColumnsWizardPassed(true);
                    GridLauncherPreferences.i().setNbColumns(nbColumns);
                    parent.finishCurrentFragment();
                } else {
                    final String errorMessage = getString(R.string.garleza_launcher_gridlauncher_choose_columns_wizard_title);
                    makeToast(errorMessage, errorMessage);
                }
                break;
        }
        // Runs for every event, including after finishCurrentFragment on a valid YES.
        super.handleKeyEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ChooseColumnsWizardAdapter adapter = (ChooseColumnsWizardAdapter) getAdapter();
        final List<ChooseColumnsWizardItem> list = adapter.getContent();
        // List position p maps to content index p - 1, so position 0 and positions past the end
        // change no checks. Example: position 3 unchecks everything and then checks the item at
        // index 2.
        if (position - 1 >= 0 && position - 1 < list.size()) {
            for (ChooseColumnsWizardItem next : list) {
                next.checked = false;
            }
            list.get(position - 1).checked = true;
        }
        // Called even when nothing changed, so the list redraws its checks after every tap.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Leaving any other way than NO or a valid YES records the wizard as not passed.
        if (!passsedInHandleKeyEvent) {
            GridLauncherPreferences.i().setChooseColumnsWizardPassed(false);
        }
        super.onPause();
    }
}

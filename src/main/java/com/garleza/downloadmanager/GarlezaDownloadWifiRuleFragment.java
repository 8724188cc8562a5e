/*
 * Shows the Wi-Fi rules as a screen list and turns a choice into a selection. A touch click
 * outside blind mode and the YES key both go through clickOn, which marks the rule in the adapter
 * and then tells the listener. As the cursor moves, the focused row's text is read aloud together
 * with its position and the row total. The NO key asks the listener whether it consumes the
 * cancel; if it does, the device vibrates and the base class never sees the key.
 */
package com.garleza.downloadmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenList;
import com.garleza.utilities.Debug;

/**
 * Sélection de la régle pour les téléchargements avec le wifi
 */
public class GarlezaDownloadWifiRuleFragment extends FragmentScreenList {
    private final GarlezaDownloadWifiRuleAdapter ruleAdapter;
    private final GarlezaDownloadWifiRuleFragmentListener wifiRuleFragmentListener;

    public GarlezaDownloadWifiRuleFragment(Context context, GarlezaDownloadWifiRule selectedRule, GarlezaDownloadWifiRuleFragmentListener wifiRuleFragmentListener) {
        super(-2);
        ruleAdapter = new GarlezaDownloadWifiRuleAdapter(context, selectedRule);
        // mAdapter is the base class's adapter field; the same adapter is also attached to the
        // list view in onCreateView.
        mAdapter = ruleAdapter;
        this.wifiRuleFragmentListener = wifiRuleFragmentListener;
    }

    private void clickOn(int position) {
        // Positions outside 0 to 2 give a null rule, which is logged and otherwise ignored.
        GarlezaDownloadWifiRule wifiRule = ruleAdapter.getWifiRule(position);
        Debug.println("Choose wifi rule : ", wifiRule, " : ", position);
        if (wifiRule != null) {
            ruleAdapter.selectRule(wifiRule);
            if (wifiRuleFragmentListener != null) {
                wifiRuleFragmentListener.wifiRuleSelected(wifiRule);
            }
        }
    }

    @Override
    protected void launchAudioTaskScroll() {
        // Nothing is spoken for a null or blank row. With the cursor on row 0 of 3,
        // genericListMenuPosition is filled with the row text, 1 and 3.
        String textToSpeak = ruleAdapter.getTextToSpeak(getIndexCursor());
        if ((textToSpeak != null) && ((textToSpeak = textToSpeak.trim()).length() > 0)) {
            Resources resources = parent.getResources();
            textToSpeak = resources.getString(R.string.genericListMenuPosition, textToSpeak, (getIndexCursor() + 1), getRealCount());
            launchAudioTask(61, textToSpeak, true);
        }
    }

    @Override
    public String getDisplayTextAtPosition(int position) {
        return ruleAdapter.getTextToSpeak(position);
    }

    @Override
    public int getRealCount() {
        return ruleAdapter.getRealCount();
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        int indexCursor = getIndexCursor();
        switch (event) {
            // YES selects the focused row, and the key still reaches the base handler below.
            case YES:
                clickOn(indexCursor);
                break;
            // When there is no listener, or it does not consume the cancel, NO falls through to
            // default and then to the base handler.
            case NO:
                if ((wifiRuleFragmentListener != null) && wifiRuleFragmentListener.wifiRuleSelectionCancel()) {
                    vibrate();
                    return;
                }
            default:
                break;
        }
        super.handleKeyEvent(event);
    }

    /**
     * Reaching either end of the list needs no extra action on this screen.
     */
    @Override
    public void onListBottom() {

    }

    @Override
    public void onListTop() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        // Attached after the base view is built, which is where listViewMenu is obtained.
        listViewMenu.setAdapter(ruleAdapter);
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In blind mode touch clicks are ignored, so only the YES key selects a rule.
        if (!this.parent.isBlindMode) {
            Debug.println("WIFI : onItemClick : ", position);
            clickOn(position);
        }
    }

    /**
     * Unlike clickOn, this does not notify the listener, so preselecting a rule neither saves it
     * nor closes the screen.
     */
    public void selectWifiRule(GarlezaDownloadWifiRule rule) {
        ruleAdapter.selectRule(rule);
    }
}

/*
 * Feeds the Wi-Fi rule list with one row per rule value. Each row's text is the rule's localized
 * label, prefixed with an asterisk for the currently selected rule. Row positions map to rules
 * through GarlezaDownloadWifiRule.obtainWifiRule(int), so rows read WIFI_ALWAYS, WIFI_NORMAL_SIZE,
 * WIFI_FREE. The selected rule is held here. Changing it posts a message to the inner Handler,
 * which calls notifyDataSetChanged so the list redraws the marker.
 */
package com.garleza.downloadmanager;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.customComponents.TextViewMultiContent;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;

/**
 * Adaptateur pour la sélection d'une régle Wifi
 */
public class GarlezaDownloadWifiRuleAdapter extends ListAbstractAdapter {
    /**
     * Created with the constructing thread's looper, so the refresh it triggers runs on that
     * thread rather than on the thread calling selectRule.
     */
    private final EventManager eventManager;
    private GarlezaDownloadWifiRule selectedRule;
    /**
     * Three rows; positions 0 to 2 map to a rule through obtainWifiRule(int), and any other
     * position yields null.
     */
    private static final int LENGTH = GarlezaDownloadWifiRule.values().length;

    /**
     * Construction de l'adaptateur
     * 
     * @param context
     *            le contexte associé
     * @param wifiRule
     *            le wifi selection
     */
    public GarlezaDownloadWifiRuleAdapter(Context context, GarlezaDownloadWifiRule wifiRule) {
        super(context, 0);
        // Rejecting null here, as selectRule also does, keeps selectedRule non-null for the
        // adapter's whole life.
        if (wifiRule == null) {
            throw new NullPointerException("wifiRule musn't be null !");
        }
        eventManager = new EventManager();
        selectedRule = wifiRule;
    }

    @Override
    public Object getItem(int position) {
        // Returns the displayed string, marker included, not the rule itself; callers needing the
        // rule use getWifiRule.
        return getTextToSpeak(position);
    }

    @Override
    public int getRealCount() {
        return LENGTH;
    }

    /**
     * Null for a position with no rule. For example, position 1 while WIFI_NORMAL_SIZE is selected
     * gives "* " followed by that rule's label.
     */
    public String getTextToSpeak(int position) {
        GarlezaDownloadWifiRule wifiRule = getWifiRule(position);
        if (wifiRule == null) {
            return null;
        } else if (wifiRule == selectedRule) {
            return "* " + wifiRule.getText(mContext);
        } else {
            return wifiRule.getText(mContext);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one; convertView is cast on the assumption that it
        // came from this method.
        TextViewMultiContent textContent = (TextViewMultiContent) convertView;
        if (textContent == null) {
            textContent = new TextViewMultiContent(mContext);
        }
        String textToSpeak = getTextToSpeak(position);
        // A row without a rule shows a single space and has an empty content description.
        if (textToSpeak == null) {
            textContent.setText(" ");
            textContent.setContentDescription("");
        } else {
            textContent.setText(textToSpeak);
            textContent.setContentDescription(textToSpeak);
        }
        // Styling is applied on every call, so recycled and new rows look the same.
        textContent.setTypeface(Typeface.DEFAULT_BOLD);
        textContent.setTextSize(TextSizeWrapper.getTextSize(0));
        textContent.setTextColor(GarlezaThemeUtils.getForegroundColor(mContext));
        textContent.setBackgroundColor(GarlezaThemeUtils.getBackgroundColor(mContext));

        textContent.invalidate();

        return textContent;
    }

    public GarlezaDownloadWifiRule getWifiRule(int position) {
        return GarlezaDownloadWifiRule.obtainWifiRule(position);
    }

    public void selectRule(final GarlezaDownloadWifiRule selectedRule) {
        if (selectedRule == null) {
            throw new NullPointerException("selectedRule musn't be null !");
        }

        // Reselecting the current rule sends no message and causes no redraw.
        if (this.selectedRule != selectedRule) {
            this.selectedRule = selectedRule;
            eventManager.sendMessage(eventManager.obtainMessage(0));
        }
    }

    /**
     * Gestion des évenements sur l'adaptateur
     */
    class EventManager extends Handler {

        /**
         * what 0 redraws rows with the new marker; what 1 invalidates the data set, and only 0 is
         * sent by this adapter.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    notifyDataSetChanged();
                    break;
                }
                case 1: {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}

/*
 * Lists the recipients of a group message through a RecipientAdapter and lets each one be removed
 * after confirmation. A tap outside blind mode and the YES key both reach launchAction, which
 * opens a yes/no screen. Confirming deletes the entry from the adapter and then refreshes the list
 * on the UI thread.
 */
package com.garleza.sms.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.sms.R;
import com.garleza.sms.adapters.RecipientAdapter;

public class FragmentScreenMultiRecipientList extends FragmentScreenListDynamic {

    public FragmentScreenMultiRecipientList() {
        super();
    }

    public FragmentScreenMultiRecipientList(RecipientAdapter adapter, int title) {
        super(adapter, title);
    }


    // ############ View ############

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // ################ Touch Events ################

    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // In blind mode taps are ignored, leaving the YES key as the way to delete.
        if (!isBlindMode()) {
            vibrate();
            launchAction(position);
        }
    }

    /**
     * Launches the delete action
     */
    private void launchAction(final int position) {
        // Positions up to and including getRealCount open the confirmation; larger ones do
        // nothing.
        if (position <= getRealCount()) {
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                            new FragmentScreenScrollYesNo(parent.getResources().getStringArray(R.array.garleza_sms_sms_multi_composer_list_recipient_message)[0],
                            parent.getResources().getStringArray(R.array.garleza_sms_sms_multi_composer_list_recipient_message)[1],
                            new Runnable() {
                                // Runs only when the user confirms, and the entry is removed from
                                // the adapter's data before the refresh is queued.
                                public void run() {
                                    ((RecipientAdapter) mAdapter).deleteElement(position);

                                    // notifyDataSetChanged and setSelection touch views, so they
                                    // are posted to the UI thread. The selection moves to the top
                                    // so it stays inside the shortened list.
                                    parent.runOnUiThread(new Runnable() {
                                        public void run() {
                                            ((RecipientAdapter) mAdapter).notifyDataSetChanged();
                                            listViewMenu.setSelection(0);
                                        }
                                    });
                                }
                            }), true);
        }
    }

    // ################ Keyboard ################

    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        super.handleKeyEvent(event);

        switch (event) {
            case YES: {
                // Uses the keyboard cursor's index as the position to delete.
                launchAction(getIndexCursor());
                break;
            }
        }
    }

    @Override
    public boolean isPositionIndicatorEnabled() {
        return true;
    }
}

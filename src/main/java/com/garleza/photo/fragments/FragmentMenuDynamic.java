/*
 * Shows a dynamic menu list from an AdapterFragmentMenuDynamic and reports the chosen element to a
 * MenuDynamicResponse before closing itself. Touches, the YES key and the digit keys all end in
 * doAction. doAction hands the element to the listener when one is set and then finishes the
 * current fragment through the inherited parent.
 */
package com.garleza.photo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.photo.adapters.AdapterFragmentMenuDynamic;
import com.garleza.photo.adapters.MenuDynamicResponse;

public class FragmentMenuDynamic extends FragmentScreenListDynamic {

    private final static String TAG = FragmentMenuDynamic.class.getSimpleName();
    private final MenuDynamicResponse fragmentParent;

    public FragmentMenuDynamic(final AdapterFragmentMenuDynamic adapterFragmentMenusList, final MenuDynamicResponse fragmentParent) {
        super(adapterFragmentMenusList, -2);
        this.fragmentParent = fragmentParent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        // The adapter's title replaces the screen title only when it is set.
        if (getAdapter().getTitle() != null) {
            setTitle(getAdapter().getTitle(), false);
        }
        return v;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public AdapterFragmentMenuDynamic getAdapter() {
        return (AdapterFragmentMenuDynamic) super.getAdapter();
    }

    /**
     * Uses the inherited parent field, not a click's view parent, and closes the screen even when
     * no listener was given.
     */
    private void doAction(final int position) {
        if(this.fragmentParent != null){
            fragmentParent.setResponse(true, getAdapter().getElement(position));
        }
        parent.finishCurrentFragment();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // In blind mode touches never select; positions at or past the list size are ignored.
        if (!isBlindMode() && position < getAdapter().getList().size()) {
            doAction(position);
        }
    }

    @Override
    public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum event) {
        switch (event) {
            // YES takes the highlighted row; digits ONE to NINE map to indexes 0 to 8, e.g. THREE
            // picks index 2.
            case YES:
                doAction(getIndexCursor());
                break;
            case ONE:
                doAction(0);
                break;
            case TWO:
                doAction(1);
                break;
            case THREE:
                doAction(2);
                break;
            case FOUR:
                doAction(3);
                break;
            case FIVE:
                doAction(4);
                break;
            case SIX:
                doAction(5);
                break;
            case SEVEN:
                doAction(6);
                break;
            case EIGHT:
                doAction(7);
                break;
            case NINE:
                doAction(8);
                break;
            default:
                break;
        }
        // Every event, including one that already selected, is then passed to the base class.
        super.handleKeyEvent(event);
    }


}

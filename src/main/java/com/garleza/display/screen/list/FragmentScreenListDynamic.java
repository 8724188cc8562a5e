/*
 * Adapter-backed list in which the adapter supplies both the row count and the spoken text. Each
 * move reads the row's item, cast to String, followed by a position cue such as ", 3 of 5" when
 * there are at least two rows. Braille text comes from building the row view and joining the text
 * of its TextViews. The index cursor is clamped to 0 through getRealCount(), and a null or failing
 * adapter counts as zero rows.
 */
package com.garleza.display.screen.list;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.R;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;

/**
 * Liste alimentee par un adaptateur, dont le contenu est lu a chaque deplacement
 */
public abstract class FragmentScreenListDynamic extends FragmentScreenList {

    public FragmentScreenListDynamic() {
        super();
    }

    public FragmentScreenListDynamic(ListAbstractAdapter adapter, int titleID) {
        super(titleID);
        this.mAdapter = adapter;
    }


    @Override
    public int getIndexCursor() {
        // Clamps rather than rejects: with 5 rows, -2 gives 0 and 9 gives 5, one past the last
        // row; with no rows the result is always 0.
        return Math.min(Math.max(0, super.getIndexCursor()), getRealCount());
    }

    @Override
    public void playAtResume(int position) {
        String fragmentScreenName = getTitleAudio();
        String speak = getAudioToReadOnScroll();

        // On resume, the screen title and the current row speech are joined into one message.
        launchAudioTask(61, fragmentScreenName + speak, true);
    }


    @Override
    public int getRealCount() {
        int nbresult = 0;
        try {
            // A null or failing adapter is logged and counted as 0 rows, so counting never throws
            // to callers.
            nbresult = getAdapter().getRealCount();
        } catch (Throwable e) {
            Log.e("FragmentScreenListDynamic", "", e);
        }

        return nbresult;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The adapter is attached only here, after the base class has already selected the cursor
        // row, so the selection is applied again below with the adapter in place.
        if (mAdapter != null) {
            mAdapter.setNewLayoutInflater(getCurrentContext());
            listViewMenu.setAdapter(mAdapter);
            mAdapter.updateDisplayMenuNumbersStatus();
        }

        if ((!parent.isBlindMode && getZoomKeyboardMode() == 2 && isScrollToTopOnCreateViewEnabled())) {
            listViewMenu.setSelectionFromTop(0, 0);
        } else {
            listViewMenu.setSelectionFromTop(getIndexCursor(), 0);
        }

        return v;
    }

    @Override
    public void onListTop() {
        // At either end the cursor does not move; an error vibration marks the edge and the
        // current row is read again.
        vibrateError();
        launchAudioTaskScroll();
    }

    @Override
    public void onListBottom() {
        vibrateError();
        launchAudioTaskScroll();
    }

    @Override
    protected void launchAudioTaskScroll() {
        launchAudioTask(61, getAudioToReadOnScroll(), true);
    }

    protected String getElementAudioToReadOnScroll() {
        String descriptionText = "";
        if (mAdapter != null) {
            // Adapter items are cast to String; a null item is spoken as an empty string.
            descriptionText = (String) mAdapter.getItem(getIndexCursor());
        }

        if (descriptionText == null) {
            descriptionText = "";
        }

        return descriptionText;
    }

    protected String getPositionIndicationAudioToReadOnScroll() {
        String positionIndicatorSpeech = "";
        // E.g. cursor 2 with 5 rows gives ", 3 of 5", using the localized "of". By default
        // isPositionIndicatorEnabled is false for 0 rows, so the no-results branch runs only when
        // a subclass overrides it.
        if (addPauseBeforePositionIndication()) {
            positionIndicatorSpeech += ",";
        }

        if (isPositionIndicatorEnabled()) {
            if (getRealCount() != 0) {
                positionIndicatorSpeech += " " + (getIndexCursor() + 1) + " " + parent.getResources().getString(R.string.listmenu_suffix_of) + " " + getRealCount();
            } else {
                positionIndicatorSpeech += " " + parent.getResources().getString(R.string.listmenu_no_results);
            }
        }

        return positionIndicatorSpeech;
    }

    /**
     * S'il faut une virgule entre le contenu destiné au lecteur et l'indication de position(X de y)
     */
    public boolean addPauseBeforePositionIndication() {
        return true;
    }

    /**
     * Ce speech sert à la fois à lire le contenu de la cellule et également à annoncer sa position.
     */
    protected String getAudioToReadOnScroll() {
        return getElementAudioToReadOnScroll() + getPositionIndicationAudioToReadOnScroll();
    }

    /**
     * S'il faut annoncer la position au voxUser
     * (par défaut, toujours le cas, sauf si le nombre d'élement est trop petit);
     */
    public boolean isPositionIndicatorEnabled() {
        return getRealCount() > 1;
    }


    @Override
    public void changeSpeechRate(int step) {
        super.changeSpeechRate(step);
        // Re-reads the current row so the new speech rate is heard at once.
        launchAudioTaskScroll();
    }

    @Override
    public boolean isScrollToTopOnCreateViewEnabled() {
        return false;
    }

    @Override
    public String getDisplayTextAtPosition(int position) {
        String result = null;
        if (getAdapter() != null) {
            // A fresh row view is built with no recycled view, so the text comes from the
            // adapter's data for that position.
            View adapterView = getAdapter().getView(position, null, listViewMenu);
            result = extractText(adapterView);
        }
        return result;
    }

    /**
     * Extract text from a view
     */
    public String extractText(View layout) {
        // Depth-first: a TextView gives its text, and a ViewGroup gives its children's text joined
        // by spaces and trimmed at both ends, e.g. "Alice" and "12" give "Alice 12". Any other
        // view gives an empty string, which can leave double spaces inside the result.
        String itemText = "";
        if (layout instanceof TextView) {
            itemText = "" + ((TextView) layout).getText();
        } else if (layout instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) layout;
            String t = "";
            for (int i = 0; i < vg.getChildCount(); i++) {
                View innerView = vg.getChildAt(i);
                t += extractText(innerView) + " ";
            }
            itemText = t.trim();
        }

        return itemText;
    }
}

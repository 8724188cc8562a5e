/*
 * A filterable list screen for choosing the voice recognition language. onCreate asks
 * VoiceRecognitionUtils for the supported languages with this fragment as listener. When they
 * arrive, they are kept as the unfiltered source and pushed into the adapter. onCreateView moves
 * the cursor to the entry flagged selected. A touch click or the YES key goes through
 * launchAction, which applies the chosen language and closes the screen. Filter updates rebuild
 * the adapter content from the kept list.
 */
package com.garleza.settings.languages;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.filter.FragmentScreenListDynamicFilter;
import com.garleza.settings.R;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentLanguagesChooseVoiceRecognition extends FragmentScreenListDynamicFilter implements VoiceRecognitionUtils.VoiceRecognitionUtilsListener {
    private static final String TAG = FragmentLanguagesChooseVoiceRecognition.class.getSimpleName();
    /**
     * Unfiltered list from the listener callback; null until onVoiceRecognitionLanguagesReady
     * runs, and while null onFilterUpdate leaves the adapter untouched.
     */
    private ArrayList<VoiceRecognitionUtils.VoiceRecoInfo> initialListVoiceReco = null;

    public FragmentLanguagesChooseVoiceRecognition() { }
    public FragmentLanguagesChooseVoiceRecognition(VoiceRecoAdapter adapter, int title) { super(adapter, title); }
    /**
     * Pairs a VoiceRecoAdapter on layout_list_item with the title array; the no-argument
     * constructor sets no adapter, so getAdapter's cast relies on this path.
     */
    public static FragmentLanguagesChooseVoiceRecognition createInstance(Context ctx) {
        VoiceRecoAdapter adapt= new VoiceRecoAdapter(ctx, R.layout.layout_list_item);
        return new FragmentLanguagesChooseVoiceRecognition(adapt, R.array.garleza_settings_settings_languages_voicerecognition_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The languages are delivered through onVoiceRecognitionLanguagesReady on this listener
        // rather than returned here.
        VoiceRecognitionUtils.getSupportedVoiceRecognitionLanguages(this.parent,this);
    }

    @Override
    public void onVoiceRecognitionLanguagesReady(ArrayList<VoiceRecognitionUtils.VoiceRecoInfo> listVoiceRecoInfo) {
        // Stored before setContent so that each later filter starts again from the whole list, not
        // from the last filtered view.
        initialListVoiceReco = listVoiceRecoInfo;
        getAdapter().setContent(initialListVoiceReco);
        playAtResume(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        // Every real entry is checked and each selected one overwrites the cursor, so if several
        // are flagged the last one wins.
        for(int i=0;i<getAdapter().getRealCount(); i++)
        {
            Log.d(TAG, "VoiceRecoInfo n°" + i + " : " + getAdapter().getVoiceRecoInfo(i));
            if(getAdapter().getVoiceRecoInfo(i).selected) {
                // put the selected item on top
                this.setIndexCursor(i);
                // Scrolls the ListView so entry i sits at the top with a zero pixel offset.
                listViewMenu.setSelectionFromTop(i,0);
            }
        }
        return fragmentView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Touch clicks do nothing in blind mode, and positions at or past the real count are
        // ignored. The cursor is set before launchAction so it matches the applied entry.
        if (!this.parent.isBlindMode && i >= 0 && (i < getRealCount())) {
            vibrate();
            this.setIndexCursor(i);
            launchAction(i);
        }
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum evt) {
        // The base key handling runs first; YES then applies whatever entry the cursor is on.
        super.handleKeyEvent(evt);
        switch (evt)
        {
            case YES:
                launchAction(this.getIndexCursor());
                break;
            default:
                break;
        }
    }

    /**
     * An entry that is already selected just closes the screen. Otherwise the adapter selection
     * changes only once the language is applied, so a NullPointerException while applying returns
     * with the previous selection kept and the screen still open.
     */
    public void launchAction(int index) {
        if(!getAdapter().isSelected(index)) {
            try {
                VoiceRecognitionUtils.setVoiceRecognitionLanguageFromBcp47(parent, getGarlezaGlobalSystemSettings(), getAdapter().getVoiceRecoInfo(index).bcp47);
                getAdapter().setSelected(index);
            } catch (NullPointerException e ) {
                Log.e(TAG, "Could not apply voice recognition language", e);
                return;
            }
        }
        // Reached when the entry was already selected and also after a successful apply; not
        // reached when applying failed.
        parent.finishCurrentFragment();
    }

    @Override
    public VoiceRecoAdapter getAdapter() {
        return (VoiceRecoAdapter) super.getAdapter();
    }

    @Override
    protected void onFilterUpdate(String filter) {
        // Matching is a case-insensitive substring test on displayName. For example, "fr" and "FR"
        // both keep an entry shown as "French", and an empty filter keeps every entry because
        // contains("") is true.
        ArrayList<VoiceRecognitionUtils.VoiceRecoInfo> bufferedList = new ArrayList<VoiceRecognitionUtils.VoiceRecoInfo>();

        if(this.initialListVoiceReco != null) {
            Iterator<VoiceRecognitionUtils.VoiceRecoInfo> iterator = this.initialListVoiceReco.iterator();

            while(iterator.hasNext()) {
                VoiceRecognitionUtils.VoiceRecoInfo voiceRecoInfo =  iterator.next();
                if (voiceRecoInfo.displayName.toLowerCase().contains(filter.toLowerCase())) {
                    bufferedList.add(voiceRecoInfo);
                }
            }
            getAdapter().setContent(bufferedList);
        }
    }
}

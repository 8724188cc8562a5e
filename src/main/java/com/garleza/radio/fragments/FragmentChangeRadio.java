package com.garleza.radio.fragments;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.radio.R;
import com.garleza.radio.utils.PreferencesUtils;
import com.garleza.radio.utils.RadioItem;

/**
 * Menu for editing one radio. It keeps working copies of the name and URL and writes both back
 * after each change.
 */
public class FragmentChangeRadio extends FragmentScreenListMenu {

    private static final String TAG = FragmentChangeRadio.class.getSimpleName();

    private String name = null;
    private String url = null;
    private RadioItem currentRadio = null;
    public boolean isFinished = false;
    private int position = 0;

    public FragmentChangeRadio(RadioItem currentRadio,int pos) {

        super(R.array.garleza_radio_menu_modif_radio, R.layout.layout_list_item, R.array.garleza_radio_menu_modif_radio_title);

        this.currentRadio = currentRadio;
        name = currentRadio.getName();
        url = currentRadio.getUrl();
        // pos is not used here. It is passed unchanged to the edit screen, which reopens the list
        // at it.
        this.position = pos;
    }

    /**
     * Ouvre la fenêtre de modification du nom
     */
    public void modifName () {

        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentChangeRadioItem(name,this,1,position),true);
    }

    /**
     * Ouvre la fenêtre de modification du lien
     */
    public void modifLink () {

        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentChangeRadioItem(url,this,2,position),true);
    }

    /**
     * Met à jour l'objet avec les nouvelles valeurs
     * @param  text Le nouveau texte
     * @param  radio 1 si on change le nom 2 si on change le lien
     */
    public void setText (String text,int radio) {

        // Any other value leaves both copies unchanged but still starts the database write.
        if (radio == 1)
            name = text;
        else if (radio == 2)
            url = text;

        // The update always takes name and URL together, so both are written each time. It runs on
        // the caller's thread, so the write is done before this method returns.
        UpdateDBThr update = new UpdateDBThr();
        update.run();
    }

    /**
     * Met à jour la base de donnée
     */
    public class UpdateDBThr extends Thread {

        @Override
        public void run() { PreferencesUtils.PREFS_UTILS.getDB().updateNameAndUrlTo(name,url,currentRadio.getId()); }
    }

}

/*
 * Menu for an extra zoom feature. On creation, the state row shows the available action: the off
 * text when the feature is active and the on text when it is not. The row methods start activities
 * by intent.
 */
package com.garleza.settings.interactions;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;
import com.garleza.utilities.UtilityBox;

public class FragmentExtraZoomInteractions extends FragmentScreenListMenu {

    public FragmentExtraZoomInteractions() {
        super(R.array.garleza_settings_zoom_android_interactions_extrazoom_menu, R.layout.layout_list_item , R.array.garleza_settings_zoom_android_interactions_extrazoom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(UtilityBox.isExtraZoomActivated(parent.getApplicationContext())){
            // Both forms of the extra get the same string here, unlike the two-part arrays used by
            // the other menus.
            this.setExtra(R.array.garleza_settings_zoom_android_interactions_extrazoom_state, getString(R.string.garleza_settings_zoom_android_interactions_off_clariazoom_plus), getString(R.string.garleza_settings_zoom_android_interactions_off_clariazoom_plus));

        }else{
            this.setExtra(R.array.garleza_settings_zoom_android_interactions_extrazoom_state, getString(R.string.garleza_settings_zoom_android_interactions_on_clariazoom_plus), getString(R.string.garleza_settings_zoom_android_interactions_on_clariazoom_plus));
        }
    }

    /**
     * When the feature is active, opens the system accessibility settings; otherwise starts the
     * feature's setup through a custom action.
     */
    public void changeStateExtraZoom(){
        if(UtilityBox.isExtraZoomActivated(parent)){
            launchIntent(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }else{
            launchIntent(new Intent("com.garleza.action.LAUNCH_EXTRAZOOM_SETUP"));
        }
    }

    public void launchExtraZoomSettings(){
        launchIntent(new Intent("com.garleza.action.LAUNCH_EXTRAZOOM_SETTINGS"));
    }

    /**
     * Any exception from startActivity, such as no activity handling the action, is printed and
     * swallowed instead of propagating to the caller.
     */
    private void launchIntent(Intent intent){
         try {
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

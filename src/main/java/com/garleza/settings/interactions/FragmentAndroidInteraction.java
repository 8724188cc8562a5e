/*
 * Builds the interaction settings menu. Each row shows an extra text with the current state, read
 * from the global system settings object, and each launch_ method opens the screen for one row.
 * refreshExtras fills those extras on every resume and after the magnifier toggle, while
 * filterAdapterList removes rows that do not apply to this device or install. Toggle rows open a
 * yes/no confirmation whose Runnable changes the setting. The double tap and long tap rows share
 * one setting and one Runnable, so their extras are always written together.
 */
package com.garleza.settings.interactions;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Build;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;
import com.garleza.utilities.GarlezaDeviceProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class FragmentAndroidInteraction extends FragmentScreenListMenu{




    
    /**
     * Confirmation action shared by the double tap and long tap rows. It reads the setting before
     * changing it and writes the extras for the opposite state first: if the setting was off, both
     * rows get the enabled strings, and then the setting is flipped to on. Element 0 of each
     * string array is prefixed with " : " and element 1 with a space, the same as in
     * refreshExtras.
     */
    private final Runnable switchExitByDoubleTapHome = new Runnable() {
        
        @Override
        public void run() {
            boolean exitByDoubleTapHome = getGarlezaGlobalSystemSettings().Accessibility_Settings.isDoubleTapHomeEnabled();

            if(!exitByDoubleTapHome){
                FragmentAndroidInteraction.this.setExtra(R.array.garleza_settings_setting_interaction_double_tap, " : " + getResources().getStringArray(R.array.garleza_settings_settings_enabled_string)[0] , " " + getResources().getStringArray(R.array.garleza_settings_settings_enabled_string)[1] );
                FragmentAndroidInteraction.this.setExtra(R.array.garleza_settings_setting_interaction_long_tap, " : " + getResources().getStringArray(R.array.garleza_settings_settings_enabled_string)[0] , " " + getResources().getStringArray(R.array.garleza_settings_settings_enabled_string)[1] );
            }else{
                FragmentAndroidInteraction.this.setExtra(R.array.garleza_settings_setting_interaction_double_tap, " : " + getResources().getStringArray(R.array.garleza_settings_settings_disabled_string)[0] , " " + getResources().getStringArray(R.array.garleza_settings_settings_disabled_string)[1] );
                FragmentAndroidInteraction.this.setExtra(R.array.garleza_settings_setting_interaction_long_tap, " : " + getResources().getStringArray(R.array.garleza_settings_settings_disabled_string)[0] , " " + getResources().getStringArray(R.array.garleza_settings_settings_disabled_string)[1] );
            }

            getGarlezaGlobalSystemSettings().Accessibility_Settings.setDoubleTapHomeEnabled(!exitByDoubleTapHome);
        }
    };
    

    public FragmentAndroidInteraction(){
        super();
    }

    public FragmentAndroidInteraction(int adapterStringArrayID, int layout_list_item, int menuTitleID) {
        super(adapterStringArrayID, layout_list_item, menuTitleID);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    
    @Override
    public void onResume() {
        // Extras are recomputed on each resume, before the base class resume runs, so the rows
        // reflect settings that were changed in the sub-screens opened from this menu.
        this.refreshExtras();
        super.onResume();
    }
    
    
    /**
     * Sets the extra text of each status row from the live settings. Every string array used here
     * must hold at least two elements: the first is shown after " : " and the second after a
     * space. The braille row is only updated when that service is installed, which matches
     * filterAdapterList hiding the row otherwise.
     */
    public void refreshExtras(){
        
        

        // if the double tap setting is enabled or not
        boolean exitByDoubleTapHome = getGarlezaGlobalSystemSettings().Accessibility_Settings.isDoubleTapHomeEnabled();
        
        String[] exitDoubleTapHome;
        if(exitByDoubleTapHome){
            exitDoubleTapHome = getResources().getStringArray(R.array.garleza_settings_settings_enabled_string);
        }else{
            exitDoubleTapHome = getResources().getStringArray(R.array.garleza_settings_settings_disabled_string);
        }

        
        // update complex settings row by setting its extra text
        setExtra(R.array.garleza_settings_setting_interaction_double_tap, " : " + exitDoubleTapHome[0] , " " + exitDoubleTapHome[1] );
        setExtra(R.array.garleza_settings_setting_interaction_long_tap, " : " + exitDoubleTapHome[0] , " " + exitDoubleTapHome[1] );
        
        
        
        // Looks up infos for the known screen reader component names, then drops every entry that
        // is not enabled, so only running screen readers remain. A null result skips the
        // filtering.
        ArrayList<AccessibilityServiceInfos> selectedScreenReaders = AccessibilityServiceInfos.values(parent,
                getGarlezaGlobalSystemSettings(),
                Arrays.asList(FragmentListScreenReaderAccessibilityServices.SCREEN_READER_ACCESSIBILITY_SERVICES_COMPONENT_NAME));
        
        
        if(selectedScreenReaders!=null){
            Iterator<AccessibilityServiceInfos> iterator = selectedScreenReaders.iterator();

            while(iterator.hasNext()){
                AccessibilityServiceInfos accessibilityServiceInfos = iterator.next();

                if(!accessibilityServiceInfos.isEnabled){
                    iterator.remove();
                }
            }
        }

        
        String selectedScreenReaderName;
        // With several enabled screen readers, only the first in list order is named. With none,
        // or a null list, element 0 of the none array is shown instead.
        if(selectedScreenReaders!=null && !selectedScreenReaders.isEmpty()){
            selectedScreenReaderName = selectedScreenReaders.get(0).friendlyName;
        }else{
            selectedScreenReaderName = getResources().getStringArray(R.array.garleza_settings_setting_interaction_screenreader_none)[0];
        }
        

        // A screen reader whose friendlyName is null leaves this row's extra unchanged.
        if(selectedScreenReaderName!=null){
            setExtra(R.array.garleza_settings_setting_interaction_screenreader, " : " + selectedScreenReaderName, " " + selectedScreenReaderName );
        }
        
        // Defaults to the disabled strings and switches to the enabled ones only when the
        // magnifier setting is on.
        int androidZoomExtraID = R.array.garleza_settings_settings_disabled_string;
        
        boolean androidZoomEnabled = this.getGarlezaGlobalSystemSettings().Accessibility_Settings.isAndroidMagnifierEnabled();
        if(androidZoomEnabled){
            androidZoomExtraID = R.array.garleza_settings_settings_enabled_string;
        }
        
        String[] androidZoomExtra = parent.getResources().getStringArray(androidZoomExtraID);

        
        setExtra(R.array.garleza_settings_setting_interaction_androidzoom, " : " + androidZoomExtra[0] , " " + androidZoomExtra[1] );
        
        
        
        if(this.getGarlezaGlobalSystemSettings().Accessibility_Settings.isBraillebackInstalled()){
            
            int brailleBackExtraID = R.array.garleza_settings_settings_disabled_string;

            
            if(this.getGarlezaGlobalSystemSettings().Accessibility_Settings.isBraillebackEnabled()){
                brailleBackExtraID = R.array.garleza_settings_settings_enabled_string;
            }

            
            String[] brailleBackExtra = parent.getResources().getStringArray(brailleBackExtraID);
            
            
            setExtra(R.array.garleza_settings_setting_interaction_brailleback, " : " + brailleBackExtra[0] , " " + brailleBackExtra[1] );
        }

        
        

    }

            
    
    /**
     * Chooses one of four confirmation texts. A device-specific pair is used when the
     * GarlezaDeviceProperties check matches, otherwise the generic pair; within each pair, the
     * disable text is picked when the setting is on and the enable text when it is off. Elements 0
     * and 1 feed the yes/no screen, whose Runnable flips the setting.
     */
    public void launch_setting_interaction_double_tap(){
        
        int arrayID;
        boolean exitByDoubleTapHome = getGarlezaGlobalSystemSettings().Accessibility_Settings.isDoubleTapHomeEnabled();
        
        if(GarlezaDeviceProperties.isDoroClariaVox(parent)){
            if(exitByDoubleTapHome){
                arrayID = R.array.garleza_settings_setting_interaction_double_tap_confirm_disable_doro;
            }else{
                arrayID = R.array.garleza_settings_setting_interaction_double_tap_confirm_enable_doro;
            }
            
        }else if(exitByDoubleTapHome){
            arrayID = R.array.garleza_settings_setting_interaction_double_tap_confirm_disable;
        }else{
            arrayID = R.array.garleza_settings_setting_interaction_double_tap_confirm_enable;
        }
        
        
        
        String[] messages = getResources().getStringArray(arrayID);
        launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(messages[0], messages[1], switchExitByDoubleTapHome));

    }
    
    
    /**
     * Same selection as the double tap entry but with the long tap texts. It toggles the very same
     * setting through the shared Runnable.
     */
    public void launch_setting_interaction_long_tap(){
        
        int arrayID;
        boolean exitByDoubleTapHome = getGarlezaGlobalSystemSettings().Accessibility_Settings.isDoubleTapHomeEnabled();
        
        if(GarlezaDeviceProperties.isDoroClariaVox(parent)){
            if(exitByDoubleTapHome){
                arrayID = R.array.garleza_settings_setting_interaction_long_tap_confirm_disable_doro;
            }else{
                arrayID = R.array.garleza_settings_setting_interaction_long_tap_confirm_enable_doro;
            }
            
        }else if(exitByDoubleTapHome){
            arrayID = R.array.garleza_settings_setting_interaction_long_tap_confirm_disable;
        }else{
            arrayID = R.array.garleza_settings_setting_interaction_long_tap_confirm_enable;
        }

        
        
        String[] messages = getResources().getStringArray(arrayID);
        launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(messages[0], messages[1], this.switchExitByDoubleTapHome));

    }
    
    
    
    /**
     * Opens the screen reader list, built with its blacklist, through launchNewFragment rather
     * than through the contextual menu path that the confirmations use.
     */
    public void launch_setting_interaction_screenreader(){
        launchNewFragment(
                SkeletonActivity.FragmentScreenType.SCREEN, FragmentListScreenReaderAccessibilityServices.createInstanceWithBlackList(parent),
                true
        );
        
    }

    
    
    

    public void launch_setting_interaction_androidzoom(){

        // The magnifier state is captured once when the screen opens and is final so the Runnable
        // can read it. Confirming writes its negation and calls refreshExtras so this menu's row
        // shows the new state.
        final boolean androidZoomEnabled = this.getGarlezaGlobalSystemSettings().Accessibility_Settings.isAndroidMagnifierEnabled();
        
        // this setting is available only from API 17 on
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){

            String[] messages = parent.getResources().getStringArray(androidZoomEnabled?
                    R.array.garleza_settings_string_push_ok_disable:
                    R.array.garleza_settings_string_push_ok_enable
            );
            
            
            this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(messages[0], messages[1], new Runnable() {
                
                @Override
                public void run() {
                    getGarlezaGlobalSystemSettings().Accessibility_Settings.setAndroidMagnifierEnabled(!androidZoomEnabled);
                    refreshExtras();
                }
            }), true);
            
        }else{
            
            // On older platforms a not-available notice is shown in the contextual menu, and its
            // Runnable only finishes the current fragment without touching any setting.
            String[] webNavigationMessages = parent.getResources().getStringArray(R.array.garleza_settings_setting_interaction_androidzoom_not_available);


            FragmentScreenScrollYesNoSynchronous fragmentScreenScrollYesNoSynchronous = new FragmentScreenScrollYesNoSynchronous(webNavigationMessages[0], webNavigationMessages[1], new Runnable() {

                @Override
                public void run() {
                    parent.finishCurrentFragment();
                }
            });


            this.launchContextualMenuScreen(fragmentScreenScrollYesNoSynchronous);

            
            
        }
        

                
    }


    /**
     * Does nothing when the braille service is not installed, a case in which filterAdapterList
     * already hides the row. isEnabled is captured when the screen opens, so confirming removes
     * the component from the enabled services if it was on at that time and adds it otherwise.
     * This Runnable does not call refreshExtras, so the row's extra changes on the next onResume.
     */
    public void launch_setting_interaction_brailleback(){

        if(this.getGarlezaGlobalSystemSettings().Accessibility_Settings.isBraillebackInstalled()){
            final boolean isEnabled = this.getGarlezaGlobalSystemSettings().Accessibility_Settings.isBraillebackEnabled();

            String[] messages = parent.getResources().getStringArray(isEnabled?
                    R.array.garleza_settings_string_push_ok_disable:
                    R.array.garleza_settings_string_push_ok_enable
            );

            this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(messages[0], messages[1], new Runnable() {

                @Override
                public void run() {
                    ComponentName brailleBackComponent = getGarlezaGlobalSystemSettings().Accessibility_Settings.getBraillebackComponent();

                    if(isEnabled){
                        getGarlezaGlobalSystemSettings().Accessibility_Settings.removeEnabledAccessibilityService(brailleBackComponent);
                    }else{
                        getGarlezaGlobalSystemSettings().Accessibility_Settings.addEnabledAccessibilityService(brailleBackComponent);
                    }
                }
            }), true);

        }


    }


    
    
    
    /**
     * Opens the list of remaining accessibility services. filterAdapterList hides this row when
     * that list would be empty.
     */
    public void launch_setting_interaction_accessibilityservices(){
        this.launchNewFragment(
                SkeletonActivity.FragmentScreenType.SCREEN, 
                FragmentListAccessibilityServices.createInstance(parent), 
                true
        );
    }


    @Override
    public boolean isAutoFillList(){
        return true;
    }


    /**
     * Collects the resource ids of rows to hide: the braille row when its service is missing, the
     * services row when no other service exists, and exactly one of the double tap and long tap
     * rows depending on the device.
     */
    @Override
    public void filterAdapterList() {


        ArrayList<Integer> blacklist = new ArrayList<Integer>();


        if(!this.getGarlezaGlobalSystemSettings().Accessibility_Settings.isBraillebackInstalled()){
            blacklist.add(R.array.garleza_settings_setting_interaction_brailleback);

        }
        
        
        ArrayList<AccessibilityServiceInfos> otherAccessibilityServices = FragmentListAccessibilityServices.getOtherAccessibilityServices(parent, getGarlezaGlobalSystemSettings());


        if(otherAccessibilityServices == null || otherAccessibilityServices.isEmpty()){
            blacklist.add(R.array.garleza_settings_setting_interaction_accessibilityservices);
        }


        if(GarlezaDeviceProperties.isNexus5()) {
            //Nexus5 shows the long tap entry instead of the double tap one
            blacklist.add(R.array.garleza_settings_setting_interaction_double_tap);
        }else{
            //on all other devices, the double tap entry is shown instead of the long tap one
            blacklist.add(R.array.garleza_settings_setting_interaction_long_tap);
        }

        // Copies the kept ids, in order, into a smaller array. Its size is the old length minus
        // the blacklist size, so each blacklisted id must appear exactly once in listElements:
        // with 6 rows and 3 blacklisted ids, newList has 3 slots. Nothing is filtered while
        // mAdapter is null or the list is empty.
        if(mAdapter != null && getAdapter().listElements.length>0) {
            int[] newList = new int[getAdapter().listElements.length-blacklist.size()];
            int it = 0;
            for(int i = 0; i <getAdapter().listElements.length; i++) {
                if(!blacklist.contains(getAdapter().listElements[i])) {
                    newList[it++] = getAdapter().listElements[i];
                }
            }
            getAdapter().listElements = newList;
            getAdapter().notifyDataSetChanged();
        }

    }

}

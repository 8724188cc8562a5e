/*
 * Plain data holder for one wizard choice: image and label resource ids, a number and a checked
 * flag, with -1 meaning unset.
 */
package com.garleza.launcher.gridlauncher.model;

public class ChooseColumnsWizardItem {

    public int imageResource = -1;
    
    public int labelResource = -1;
    
    public int num = -1;
    
    public boolean checked = false;

    public ChooseColumnsWizardItem(int imageResource, int labelResource, int num) {
        this.imageResource = imageResource;
        this.labelResource = labelResource;
        this.num = num;
    }
}

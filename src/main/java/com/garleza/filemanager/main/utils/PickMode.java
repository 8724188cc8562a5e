package com.garleza.filemanager.main.utils;

/**
 * What the explorer lets the user pick: nothing, a file or a folder.
 */
public enum PickMode {

    /**********/
    /** Enum **/
    /**********/

    //Pick mode
    NO, FILE, FOLDER

}

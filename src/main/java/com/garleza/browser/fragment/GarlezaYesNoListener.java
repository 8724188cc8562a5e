/*
 * Callback pair reporting whether the user answered yes or no.
 */
package com.garleza.browser.fragment;

public interface GarlezaYesNoListener {
    void userChooseYes();
    void userChooseNo();
}

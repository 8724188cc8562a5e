/*
 * Maps each purchase kind to the type string sent to the billing service, "inapp" or "subs".
 */
package com.garleza.license.playstore;

public enum PlaystorePurchaseType {
    InApp("inapp"),
    Subscription("subs");

    private String purchaseType = null;
    private PlaystorePurchaseType(String purchaseType){
        this.purchaseType = purchaseType;
    }

    public String getPurchaseType() {
        return purchaseType;
    }
}

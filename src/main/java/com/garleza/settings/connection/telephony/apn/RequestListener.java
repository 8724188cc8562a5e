/*
 * Gives every APNRequestListener callback an empty body, so a subclass can override only the
 * answers it cares about. Every result and failure is ignored unless overridden.
 */
package com.garleza.settings.connection.telephony.apn;

import com.garleza.apn.APNRequestListener;
import com.garleza.apn.InformationAPN;

/**
 * Default empty answers for APN requests.
 */
public class RequestListener implements APNRequestListener {

    /**
     * Failure callbacks carry no arguments, so a subclass learns only which request failed.
     */
    @Override
    public void answerAllAPNlistFailed() {}

    @Override
    public void answerAllAPNlistResult(InformationAPN[] informationAPNs) {}

    @Override
    public void answerOperatorAPNlistFailed() {}

    @Override
    public void answerOperatorAPNlistResult(InformationAPN[] informationAPNs) {}

    @Override
    public void answerOperatorNumericFailed() {}

    @Override
    public void answerOperatorNumericResult(String operatorNumeric) {}

    @Override
    public void answerSearchAPNFailed() {}

    /**
     * A search answers either with a list or with a single APN through separate callbacks. Both
     * are ignored here.
     */
    @Override
    public void answerSearchAPNResultList(InformationAPN[] informationAPNs) {}

    @Override
    public void answerSearchAPNResultUnique(InformationAPN informationAPN) {}

    @Override
    public void answerInsertUpdateFailed() {}

    @Override
    public void answerInsertUpdateSucceed(InformationAPN informationAPN) {}

    @Override
    public void answerDeleteFailed() {}

    @Override
    public void answerDeleteSucceed() {}

    @Override
    public void answerGetSelectedApnFailed() {}

    /**
     * The selected APN arrives only as its identifier string.
     */
    @Override
    public void answerGetSelectedApnSucceed(String apnID) {}

    @Override
    public void answerSetSelectedApnFailed() {}

    @Override
    public void answerSetSelectedApnSucceed() {}

    @Override
    public void answerRestoreApnFailed() {}

    @Override
    public void answerRestoreApnSucceed() {}
}

/*
 * Lists the trial states with the integer codes the server sends. getByValue maps a code back to
 * its state, or to null for any other number.
 */
package com.garleza.freetrial;

public enum FreeTrialState {
    NOT_STARTED(0), ON_GOING(1), EXPIRED(2);

    private int value = 0;
    private FreeTrialState(int value) {
        this.value = value;
    }

    public static FreeTrialState getByValue(int value) {
        for(FreeTrialState state : FreeTrialState.values()) {
            if(state.value == value) {
                return state;
            }
        }
        return null;
    }
}

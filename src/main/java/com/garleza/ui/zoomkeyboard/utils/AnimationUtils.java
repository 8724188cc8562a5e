/*
 * Builds LayoutTransition objects for containers whose children appear, disappear or resize: the
 * default one turns on all five transition types with a 350 ms duration and no start delays, and
 * the second reuses it with CHANGING switched off.
 */
package com.garleza.ui.zoomkeyboard.utils;

import android.animation.LayoutTransition;

public class AnimationUtils {
    public static LayoutTransition getDefaultLayoutTransition() {
        LayoutTransition transitionAnimation = new LayoutTransition();
        transitionAnimation.setDuration(350);
        // Zeroing each start delay makes every phase begin at once instead of waiting on the
        // others.
        transitionAnimation.setStartDelay(LayoutTransition.APPEARING, 0);
        transitionAnimation.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        transitionAnimation.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        transitionAnimation.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
        transitionAnimation.setStartDelay(LayoutTransition.CHANGING, 0);
        transitionAnimation.enableTransitionType(LayoutTransition.APPEARING);
        transitionAnimation.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        transitionAnimation.enableTransitionType(LayoutTransition.DISAPPEARING);
        transitionAnimation.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        transitionAnimation.enableTransitionType(LayoutTransition.CHANGING);
        return transitionAnimation;
    }

    public static LayoutTransition getNonChangingLayoutTransition() {
        LayoutTransition transitionAnimation = getDefaultLayoutTransition();
        // Add and remove animations stay, but layout changes not caused by adding or removing
        // children happen without animation.
        transitionAnimation.disableTransitionType(LayoutTransition.CHANGING);
        return transitionAnimation;
    }
}

package com.garleza.gen;

/**
 * The flag is a boxed Boolean left null, so test it against null before unboxing.
 */
public class GarlezaBuildConfig {

    /**
     * If true, official version from the Play Store
     */
    public static final Boolean IS_CLARIAZOOM_PLAYSTORE = null;
}

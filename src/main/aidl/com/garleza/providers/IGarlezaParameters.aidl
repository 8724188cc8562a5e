package com.garleza.providers;

/** Settings store served by ParametersService (same method order as IGarlezaSystemParameters). */
interface IGarlezaParameters {
    void init();
    boolean[] getBooleanParameters(in String[] preferencesKeys, in boolean[] defaultValues);
    boolean getBooleanParameter(String preferenceKey, boolean defaultValue);
    void setBooleanParameter(String preferenceKey, boolean value);
    int[] getIntParameters(in String[] preferencesKeys, in int[] defaultValues);
    int getIntParameter(String preferenceKey, int defaultValue);
    void setIntParameter(String preferenceKey, int value);
    long[] getLongParameters(in String[] preferencesKeys, in long[] defaultValues);
    long getLongParameter(String preferenceKey, long defaultValue);
    void setLongParameter(String preferenceKey, long value);
    float[] getFloatParameters(in String[] preferencesKeys, in float[] defaultValues);
    float getFloatParameter(String preferenceKey, float defaultValue);
    void setFloatParameter(String preferenceKey, float value);
    String[] getStringParameters(in String[] preferencesKeys, in String[] defaultValues);
    String getStringParameter(String preferenceKey, String defaultValue);
    void setStringParameter(String preferenceKey, String value);
    int getSavedSimpleKeyboardType(String fragmentSimpleName, int defaultValue);
    void saveSimpleKeyboardType(String fragmentSimpleName, int simpleKeyboardType);
    void resetAllSavedSimpleKeyboardType();
    void trackParameters(in String[] keys);
}

package com.garleza.braille;

/** Text shown on the braille display, with its highlighted and actionable cells. */
interface IGarlezaBrailleContent {
    String getStringContent();
    boolean isUncontracted();
    int[] getHighlightedIndexes();
    int[] getActionTypeIndexes();
    void onIndexClicked(int position);
}

package com.garleza.braille;

import com.garleza.braille.IGarlezaBrailleListener;
import com.garleza.braille.IGarlezaBrailleContent;
import com.garleza.braille.TableInfo;

/** Braille display service (a device service; stubs/braille holds a stand-in). */
interface IGarlezaBrailleService {
    void registerListener(IGarlezaBrailleListener listener);
    int getBrailleState();
    void setContent(IGarlezaBrailleContent content);
    void setContentAutoPan(IGarlezaBrailleContent content);
    void setContentWithCursor(IGarlezaBrailleContent content, int cursor);
    byte[] translate(String text);
    String backTranslate(in byte[] braille);
    void displaySettings();
    void poll();
    boolean getBrailleType();
    void setBrailleType(boolean eightDots);
    TableInfo[] getBrailleTables(boolean eightDots);
    TableInfo getBrailleTable(boolean eightDots);
    void setBrailleTable(in TableInfo table);
}

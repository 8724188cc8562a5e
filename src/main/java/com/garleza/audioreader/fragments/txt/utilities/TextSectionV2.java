package com.garleza.audioreader.fragments.txt.utilities;

import com.garleza.audioreader.fragments.common.objects.AbstractSection;

import java.io.UnsupportedEncodingException;

public class TextSectionV2 extends AbstractSection {

    /**
     * Constructor of a TextSection with payload taken as an array of bytes
     */
    public TextSectionV2(byte[] datas) {
        super(datas);
    }

    /**
     * Returns the String representation of the given byte array -- encoded as set by the user
     */
    @Override
    public String getContent(byte[] datas, String encoding) {
        String mContent;
        try {
            mContent = new String(datas, encoding);
        }
        catch(UnsupportedEncodingException e) {
            mContent = new String(datas);
        }
        return mContent;
    }
}

/*
 * Input stream base that adds seeking to an absolute offset and reporting the source's total
 * length.
 */
package com.garleza.audioreader.sonic;

import java.io.IOException;
import java.io.InputStream;

public abstract class PositionInputStream extends InputStream
{
    public abstract void setPosition(long position) throws IOException;

    public abstract long getLength() throws IOException;
}

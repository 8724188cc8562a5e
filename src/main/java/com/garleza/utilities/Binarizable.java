/*
 * Implementers write their state into a ByteArray and restore it from one.
 */
package com.garleza.utilities;

public interface Binarizable {
    public void serializeBinary(ByteArray binaryOutput);
    public void parseBinary(ByteArray binaryInput);
}

/*
 * Stand-in for the ZXing Android library project's configuration class (not on Maven Central). The
 * scanner only creates one and hands it to its decoder; it says which formats are looked for.
 */
package jim.h.common.android.lib.zxing.config;

public class ZXingLibConfig {
    /** Look for 1-D barcodes (EAN, UPC, Code 39/128...) as well as QR codes. */
    public boolean useOneDFormats = true;
}

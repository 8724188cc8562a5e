package com.garleza.ui.animation.util;

/** Utility class for animation */
public class UtilAnimation
{
    /** Compute a frame associated with a given time with reference to 25Hz.<BR>
     * 25 * <code>time</code> / 1000                                        <BR>
     * @param time must be positive
     * @return the computed frame, greater or equal to zero */
    public static double timeToFrame(final long time)              { return 25L * time / 1_000d; }
    
    /**
     * The cast truncates toward zero before clamping, so 254.9 gives 254 and -0.7 gives 0. NaN
     * casts to 0, and values beyond the int range become 255.
     */
    public static int limit0_255(final double toBeUsedAsAnInt)
    {
        int result = (int)toBeUsedAsAnInt;
        
        if (result <= 0)
            result = 0;
        
        else if (result >= 255)
            result = 255;
        
        return result;
    }
    
    /**
     * Blends each ARGB channel linearly. k = 0 gives colorA and k = 1 gives colorB. Any other k
     * extrapolates, and each channel is clamped to 0..255.
     */
    public static int interpolateColorByPart(final int colorA,
                                             final int colorB,
                                             final double k)
    {
        // We split the color as ARGB packed on an int
        final int a1 = colorA >>> 24,
                  r1 = (colorA >> 16) & 255,
                  g1 = (colorA >> 8)  & 255,
                  b1 = (colorA     )  & 255,
                  a2 = colorB >>> 24,
                  r2 = (colorB >> 16) & 255,
                  g2 = (colorB >> 8)  & 255,
                  b2 = (colorB     )  & 255;
        
        // We prepare our linear interpolation with these two parts
        final double factKcolorA = 1 - k,
                     factKcolorB = k;
        
        // Interpolate each channel
        final int a = limit0_255(factKcolorA * a1 + factKcolorB * a2),
                  r = limit0_255(factKcolorA * r1 + factKcolorB * r2),
                  g = limit0_255(factKcolorA * g1 + factKcolorB * g2),
                  b = limit0_255(factKcolorA * b1 + factKcolorB * b2);
        
        // Each channel is already clamped to 0..255, so the shifts cannot spill into a
        // neighbouring byte. An alpha of 128 or more sets the sign bit, as usual for ARGB ints.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /**
     * The inverse conversion expects u and v centred on 128. Without that offset, grey would come
     * back tinted.
     */
    public static int computeRed(final double y, final double u, final double v) {
        return limit0_255(y - 0.0009267 * (u - 128) + 1.4016868 * (v - 128));
    }
    
    public static int computeGreen(final double y, final double u, final double v) {
        return limit0_255(y - 0.3436954 * (u - 128) - 0.7141690 * (v - 128));
    }
    
    public static int computeBlue(final double y, final double u, final double v) {
        return limit0_255(1.7721604 * (u - 128) + y + 0.0009902 * (v - 128));
    }
    
    /**
     * The three weights sum to zero, so any grey gives 128. For example, computeU(255, 255, 255) =
     * 128.
     */
    public static double computeU(final int r, final int g, final int b) {
        return -0.169 * r - 0.331 * g + 0.500 * b + 128.0;
    }
    
    /**
     * The weights sum to 1, so white (255, 255, 255) gives Y = 255 and black gives 0.
     */
    public static double computeY(final int r, final int g, final int b) {
        return r * 0.299 + g * 0.587 + b * 0.114;
    }
    
    /**
     * Like U, the weights sum to zero, so every grey maps to 128.
     */
    private static double computeV(final int r, final int g, final int b) {
        return 128.0 + 0.500 * r - 0.419 * g - 0.081 * b;
    }
    
    /**
     * Blends in YUV and converts back. Both conversions are affine, so the result stays close to
     * interpolateColorByPart. Differences come only from the rounded coefficients and from
     * clamping.
     */
    public static int interpolateColorByLuminance(final int colorA,
                                                  final int colorB,
                                                  final double k)
    {
        // We split the color as ARGB packed on an int
        final int a1 = colorA >>> 24,
                  r1 = (colorA >> 16) & 255,
                  g1 = (colorA >> 8)  & 255,
                  b1 = (colorA     )  & 255,
                  a2 = colorB >>> 24,
                  r2 = (colorB >> 16) & 255,
                  g2 = (colorB >> 8)  & 255,
                  b2 = (colorB     )  & 255;
        
        // We prepare our linear interpolation with these two parts
        final double factKcolorA = 1 - k,
                     factKcolorB = k,
                     
                     y = computeY(r1, g1, b1) * factKcolorA + computeY(r2, g2, b2) * factKcolorB,
                     u = computeU(r1, g1, b1) * factKcolorA + computeU(r2, g2, b2) * factKcolorB,
                     v = computeV(r1, g1, b1) * factKcolorA + computeV(r2, g2, b2) * factKcolorB;
                     
        
        // Interpolate the alpha and convert back from YUV
        final int a = limit0_255(a1 * factKcolorA + a2 * factKcolorB),
                  r = computeRed(  y, u, v),
                  g = computeGreen(y, u, v),
                  b = computeBlue( y, u, v);
        
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /** Interpolate a value between <code>value1</code> and <code>value2</code> using the <code>factor</code>
     * @param value1 must be compatible with the <code>factor</code>
     * @param value2 must be compatible with the <code>factor</code>
     * @param factor must be &ge; 0 and &le; 1
     * @return the value between <code>value1</code> and <code>value2</code> using <code>factor</code>*/
    public static float interpolate(final float value1,
                                    final float value2,
                                    final double factor)
    {
        // A factor of 0 returns value1 and 1 returns value2. A factor outside 0..1 is not clamped
        // and extrapolates. The sum is computed in double and narrowed once.
        return (float)((1 - factor) * value1 + value2 * factor);
    }
    
    
    
    
    
}

package com.garleza.utilities;

public final class UtilMath {
    /**
     * Retourne le maximum des doubles donnés
     * @param values les valeurs parmi lesquelles chercher le max
     * @return le max
     */
    public static final double max(double... values){
        // The first value seeds the result, so an empty call throws
        // ArrayIndexOutOfBoundsException. A NaN is skipped unless it comes first.
        double ret = values[0];
        for(double v : values){
            ret = (v > ret) ? v : ret;
        }
        return ret;
    }
    /**
     * Retourne le minimum des entiers donnés
     * @param values les valeurs parmi lesquelles chercher le min
     * @return le min
     */
    public static final int minIntegers(int... values){
        // The first value seeds the result, so an empty call throws
        // ArrayIndexOutOfBoundsException.
        int ret = values[0];
        for(int v : values){
            ret = (v < ret) ? v : ret;
        }
        return ret;
    }
    
    /**
     * Tolérance numérique : le plus grand entre le plus petit double normalisé
     * et les écarts de calcul de e et de pi sur la machine courante.
     */
    public static final double EPSILON = max(Double.MIN_NORMAL, Math.abs(Math.E - Math.exp(1)), Math.abs(Math.PI - Math.acos(-1.0d)));
    public static double PI_2 = Math.PI/2;
    public static double TWO_PI = Math.PI*2;
}

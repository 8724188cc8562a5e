/*
 * Static helpers: one closes an input stream, ignoring null and only printing the stack trace of a
 * failed close, and one turns a clock-style time string into milliseconds.
 */
package com.garleza.epub3reader.util;

import java.io.IOException;
import java.io.InputStream;

public class ToolUtil {
	
	public static void closeInputStream(InputStream InputStream) {
		if(InputStream !=null) {
			try {
				InputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Strips every 's' and splits on ':', and the part count picks ss, mm:ss or hh:mm:ss; e.g.
	 * "1:02:03.5" gives 3600000 + 120000 + 3500 = 3723500 ms. Non-numeric parts throw
	 * NumberFormatException.
	 */
	public static double Str2Millisec(String timestr) {
        String[] tab = timestr.replace("s", "").split(":");
        int hour = 0;
        int minute = 0;
        double seconds = 0.0;
        if (tab.length == 1) {
            seconds = Double.parseDouble(tab[0]);
        }
        else if (tab.length == 2) {
            minute = Integer.parseInt(tab[0]);
            seconds = Double.parseDouble(tab[1]);
        }
        else if (tab.length == 3) {
            hour = Integer.parseInt(tab[0]);
            minute = Integer.parseInt(tab[1]);
            seconds = Double.parseDouble(tab[2]);
        }
        else {
            System.err.println("String format does not match to [[hh:]mm:]ss[.SSSSS]");
            return 0;
        }
        return 3600000 * hour + 60000 * minute + 1000 * seconds;
    }
}

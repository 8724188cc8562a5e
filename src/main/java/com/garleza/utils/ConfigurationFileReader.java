/*
 * Parses "key=value" lines from a stream into a HashMap, skipping blank lines and lines that start
 * with '#'. Any exception while reading is printed and swallowed, so the caller gets the pairs
 * read up to that point. The reader is closed in every case.
 */
package com.garleza.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class ConfigurationFileReader
{
    public static HashMap<String, String> parseConfigurationFile(InputStream configurationFile)
    {
        HashMap<String, String> configuration = new HashMap<String, String>();
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new InputStreamReader(configurationFile));
            String line = reader.readLine();

            while (line != null)
            {
                line = line.trim();

                if (line.length() > 0 && !(line.charAt(0) == '#'))
                {
                    int indexEqual = line.indexOf('=');

                    // A check of > 0 rejects lines with no '=' (index -1) and lines starting with
                    // '=' (index 0). The split is at the first '=', so "a=b=c" gives key "a" and
                    // value "b=c".
                    if (indexEqual > 0)
                    {
                        String key = line.substring(0, indexEqual).trim();
                        String value = line.substring(indexEqual + 1).trim();

                        // A pair whose key or value is empty after trimming is dropped. For a
                        // duplicate key, put keeps the value from the later line.
                        if ((key.length() > 0) && (value.length() > 0))
                            configuration.put(key, value);
                    }
                }

                line = reader.readLine();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        return configuration;
    }
}

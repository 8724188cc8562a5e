/*
 * Finds storage mount points by reading /proc/mounts, keeping only lines for /dev/ devices and
 * sorting their /storage/ mount paths into an "sdCard" entry and an "externalSdCard" entry. When
 * no primary entry is found, the platform's external storage directory fills it in. isAvailable
 * separately reports whether external storage is mounted, read-only included.
 */
package com.garleza.utilities;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StorageLocation {
    public static class ExternalStorage {

        private static void parseLine(String line, Map<String, File> map) {
            // Mount lines are space-separated as device, mount point, filesystem type and options,
            // so only the second field, the mount point, is inspected.
            String[] splits = line.split(" ");

            if (splits.length >= 2 && splits[1].startsWith("/storage/")) {

                // The first writable emulated or sdcard0 mount becomes the primary card
                if ((splits[1].contains("emulated") || splits[1].contains("sdcard0"))
                    && !map.containsKey("sdCard")
                    && new File(splits[1]).canWrite()) {

                    map.put("sdCard", new File(splits[1]));
                }
                else if (splits[1].contains("sdcard") && !map.containsKey("externalSdCard")){
                    map.put("externalSdCard", new File(splits[1]));
                }
            }
        }

        public static Map<String, File> getAllStorageLocations() {
            BufferedReader bufferedReader = null;
            Map<String, File> map = new HashMap<>();

            final File systemRoot = new File("/proc/mounts");
            if (systemRoot == null || !systemRoot.isFile()) {
                return map;
            }

            try {
                String line;
                bufferedReader = new BufferedReader(new FileReader(systemRoot));

                while((line = bufferedReader.readLine()) != null) {
                    if (line.startsWith("/dev/")) {
                        parseLine(line, map);
                    }
                }
            }
            catch (FileNotFoundException exception) {
                exception.printStackTrace();
            }
            catch (IOException exception) {
                exception.printStackTrace();
            }
            finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    }
                    catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }

            // This step runs after read errors too, so a map built from a partial read still gets
            // a primary entry.
            if (map != null && map.get("sdCard") == null) {
                map.put("sdCard", Environment.getExternalStorageDirectory());
            }

            return map;
        }
    }

    public static boolean isAvailable() {
        final String state =  Environment.getExternalStorageState();

        // Both MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY count as available here, whereas
        // StorageUtils.externalMemoryAvailable accepts only a writable mount.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}

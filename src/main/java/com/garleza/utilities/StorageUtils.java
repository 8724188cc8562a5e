/*
 * Reports byte counts for filesystems through StatFs: free and total space on the primary external
 * storage directory, or on any readable path passed in, each computed as block count times block
 * size. A locale-aware formatter turns those counts into text. Every size method returns -1 when
 * storage isn't mounted or the path can't be read, so callers must check for that value before
 * formatting.
 */
package com.garleza.utilities;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

public class StorageUtils {

    public static boolean externalMemoryAvailable() {
        // Only a writable mount qualifies; MEDIA_MOUNTED_READ_ONLY returns false here.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableExternalMemorySize() {
        long size = -1;
        if (externalMemoryAvailable()) {
            File path = android.os.Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            try {
                long blockSize = stat.getBlockSizeLong();
                long availableBlocks = stat.getAvailableBlocksLong();
                // Example: 1,000,000 available blocks of 4096 bytes gives 4,096,000,000 bytes, a
                // product that only fits because both factors are long.
                size = availableBlocks * blockSize;
            }
            catch (NoSuchMethodError e) {
                // Fallback for platforms without the long-valued StatFs methods
                long blockSize = (long)stat.getBlockSize();
                long availableBlocks = (long)stat.getAvailableBlocks();
                // Both factors are widened to long first, so the product doesn't wrap at the int
                // limit.
                size = availableBlocks * blockSize;
            }
        }
        return size;
    }

    public static long getTotalExternalMemorySize() {
        long size = -1;
        if (externalMemoryAvailable()) {
            File path = android.os.Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            try {
                long blockSize = stat.getBlockSizeLong();
                // Counts every block, free or used, unlike getAvailableExternalMemorySize.
                long totalBlocks = stat.getBlockCountLong();
                size = totalBlocks * blockSize;
            }
            catch (NoSuchMethodError e) {
                long blockSize = (long)stat.getBlockSize();
                long totalBlocks = (long)stat.getBlockCount();
                size = totalBlocks * blockSize;
            }
        }
        return size;
    }

    public static long getTotalMemorySize(File path) {
        long size = -1;
        // Unlike the external-storage methods, the check here is on the given path itself; a
        // missing or unreadable path yields -1.
        if (path.exists() && path.canRead()) {
            StatFs stat = new StatFs(path.getPath());
            try {
                long blockSize = stat.getBlockSizeLong();
                long totalBlocks = stat.getBlockCountLong();
                size = totalBlocks * blockSize;
            }
            catch (NoSuchMethodError e) {
                long blockSize = (long)stat.getBlockSize();
                long totalBlocks = (long)stat.getBlockCount();
                size = totalBlocks * blockSize;
            }
        }
        return size;
    }

    public static long getAvailableMemorySize(File path) {
        long size = -1;
        if (path.exists() && path.canRead()) {
            StatFs stat = new StatFs(path.getPath());
            try {
                long blockSize = stat.getBlockSizeLong();
                // Available blocks are those usable by the app, which StatFs reports separately
                // from free blocks that only root may use.
                long availableBlocks = stat.getAvailableBlocksLong();
                size = availableBlocks * blockSize;
            }
            catch (NoSuchMethodError e) {
                long blockSize = (long)stat.getBlockSize();
                long availableBlocks = (long)stat.getAvailableBlocks();
                size = availableBlocks * blockSize;
            }
        }
        return size;
    }
    public static String formatSize(Context context, long size) {
        // Unit suffix and number format follow the context's locale.
        return Formatter.formatFileSize(context, size);
    }

}

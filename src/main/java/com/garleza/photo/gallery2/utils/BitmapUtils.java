package com.garleza.photo.gallery2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.garleza.photo.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class manages some low level bitmap transformations.
 */
public class BitmapUtils {

    /**
     * Add a "play" round icon on the center of the specified picture.
     *
     * @param context
     * @param bitmapToModify
     */
    public static void addPlayButtonToBitmap(Context context, Bitmap bitmapToModify) {
        // Decoding the play icon.
        InputStream is = context.getResources().openRawResource(R.drawable.garleza_photo_play_icon);
        // The icon is decoded from raw resource bytes with no options, so no screen-density
        // scaling is applied to it.
        Bitmap playIcon;
        try {
            playIcon = BitmapFactory.decodeStream(is);
        } finally {
            closeQuietly(is);
        }
        // Finding icon position in the thumbnail.
        int x = (bitmapToModify.getWidth()/ 2) - (playIcon.getWidth() / 2);
        // Centers the icon. For example, a 512x384 thumbnail and a 64x64 icon give x = 224 and y =
        // 160. An icon larger than the thumbnail gets negative offsets and is clipped.
        int y = (bitmapToModify.getHeight() / 2) - (playIcon.getHeight() / 2);
        // Drawing the icon in the thumbnail.
        Canvas canvas = new Canvas(bitmapToModify);
        // The Canvas draws in place, so bitmapToModify must be mutable. Nothing is returned.
        canvas.drawBitmap(playIcon, x, y, null);
    }

    /**
     * Decodes the cross picture.
     * @param context
     * @return The picture in the bitmap form.
     */
    public static Bitmap decodeErrorImage(Context context) {
        // Decoding the cross icon.
        InputStream is = context.getResources().openRawResource(R.raw.garleza_photo_icone_croix);
        try {
            // Returns null if the resource cannot be decoded.
            return BitmapFactory.decodeStream(is);
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * Decodes the picture described by the file path to a bitmap which has a certain description.
     * @param path The path of the picture.
     * @param reqWidth The requested width.
     * @param reqHeight The requested height.
     * @return The decoded bitmap according the description.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels. For an
        // unreadable file they are -1, so the sample size below stays 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        // Four bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (height > reqHeight) {
            // Calculate ratios of height and width to requested height and width
            options.inSampleSize = Math.round((float) height / reqHeight);
        }
        // The width check can only raise the height-based value. For example, 4000x3000 with a
        // 800x600 request gives round(3000/600) = 5, and 4000/5 = 800 is not above 800, so it
        // stays 5. The decoder rounds 5 down to the power of two 4, which yields 1000x750.
        if (width / options.inSampleSize > reqWidth) {
            options.inSampleSize = Math.round((float) width / reqWidth);
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Create a video thumbnail and optionally add the play button icon.
     *
     * @param context        Context to access to the business world.
     * @param videoPath The video path.
     * @return Bitmap representing the video thumbnail.
     */
    public static Bitmap createVideoThumbnail(Context context, String videoPath, boolean showPlayIcon) {
        // Creating the thumbnail.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        // Adding the play icon to this thumbnail.
        if (showPlayIcon && thumbnail != null && thumbnail.isMutable()) {
            // Only mutable thumbnails get the icon, because drawing goes through a Canvas.
            // Otherwise the thumbnail is returned unchanged.
            addPlayButtonToBitmap(context, thumbnail);
        }
        // May be null when no frame could be extracted.
        return thumbnail;
    }

    /**
     * Returns a centered square crop. For example, 1200x800 gives an 800x800 crop starting at x =
     * 200, y = 0.
     */
    public static Bitmap buildCachedBitmapFromBitmap(Bitmap bitmap) {
        // Crops the picture to a centered square and recycles the source
        // when a new bitmap was created.
        int miniSize = Math.min(bitmap.getHeight(), bitmap.getWidth());
        int x = (bitmap.getWidth() - miniSize) / 2;
        int y = (bitmap.getHeight() - miniSize) / 2;
        Bitmap bmpThumbnail = Bitmap.createBitmap(bitmap, x, y, miniSize, miniSize);
        // createBitmap can return the source itself when the crop covers the whole bitmap.
        // Recycling it in that case would destroy the result.
        if (bmpThumbnail != bitmap) {
            // After this call the caller must not use the passed bitmap.
            bitmap.recycle();
        }
        return bmpThumbnail;
    }

    /**
     * Decodes the byte array passed to it and builds a new bitmap
     * based on a scale build to respect the maximum size passed.
     *
     * @param pictureAsArray The picture data in the byte array format.
     * @param maximumSize The maximum size of the returned bitmap.
     * @return The sampled picture in the bitmap format.
     */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] pictureAsArray, int maximumSize) {
        // We only get the image size from the data, because we don't want
        // to allocate RAM automatically.
        BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
        bitmapOption.inJustDecodeBounds = true;
        // This only reads the dimensions. pictureAsArray must be non-null.
        BitmapFactory.decodeByteArray(pictureAsArray, 0, pictureAsArray.length, bitmapOption);

        // We then compute the representative size of the bitmap.
        int scale = 1;
        // Doubles the scale while both halved sides stay at or above maximumSize. For example,
        // 4000x3000 with 700 gives scale 4, i.e. 1000x750. maximumSize must be positive, or the
        // scale keeps doubling until it overflows.
        while ((bitmapOption.outWidth / scale / 2 >= maximumSize) && (bitmapOption.outHeight / scale / 2 >= maximumSize)) {
            scale *= 2;
        }

        // And we decode the whole bitmap with the representative size.
        BitmapFactory.Options bitmapOptionScaled = new BitmapFactory.Options();
        bitmapOptionScaled.inSampleSize = scale;
        // Mutable output can be drawn on later, for example by addPlayButtonToBitmap.
        bitmapOptionScaled.inMutable = true;
        return BitmapFactory.decodeByteArray(pictureAsArray, 0, pictureAsArray.length, bitmapOptionScaled);
    }

    private static void closeQuietly(InputStream is) {
        try {
            is.close();
        } catch (IOException e) {
            // Nothing more to release.
        }
    }
}

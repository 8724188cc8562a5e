package com.garleza.photo.util;

import java.io.File;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffTagConstants;

/**
 * Reads EXIF values with Sanselan and returns null or 0 rather than throwing.
 */
public class ExifUtils {

	/**
	 * Retrieves the image meta data.
	 * 
	 * @param imageFile
	 *            The image file to retrieve
	 * @return metadata of image
	 */
	private static IImageMetadata retrieveImageMetadata(final File imageFile) {
		// Any read failure, including a missing file, yields null.
		IImageMetadata metadata = null;
		try {
			metadata = Sanselan.getMetadata(imageFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return metadata;
	}

	/**
	 * Retrieves the exif value for this tag Exif tag value (given a tag).
	 * 
	 * @param imageFile
	 *            The image file to retrieve
	 * @param tag
	 *            The tag to find exif value
	 * @return The tag value
	 */
	public static Object retrieveExifValue(final File imageFile,
			final TagInfo tag) {
		IImageMetadata metadata = retrieveImageMetadata(imageFile);
		Object value = null;
		// Only JPEG metadata is searched, so TIFF or other formats return null.
		if (metadata instanceof JpegImageMetadata) {
			JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
			TiffField exifValue = jpegMetadata.findEXIFValue(tag);
			if (exifValue != null) {
				try {
					// A value that cannot be decoded is reported as null, the same as an absent
					// tag.
					value = exifValue.getValue();
				} catch (ImageReadException e) {
					value = null;
					e.printStackTrace();
				}
			}
		}
		return value;
	}

	/**
	 * Get the EXIF orientation value of a jpeg
	 * 
	 * @param imagePath
	 *            the filepath
	 * @return The orientation value
	 */
	public static int retrieveExifOrientation(final String imagePath) {
		return retrieveExifOrientation(new File(imagePath));
	}

	/**
	 * Get the EXIF orientation value of a jpeg
	 * 
	 * @param imageFile
	 *            The file object
	 * @return The orientation value
	 */
	public static int retrieveExifOrientation(final File imageFile) {
		Object orientationAsObject = retrieveExifValue(imageFile,
				TiffTagConstants.TIFF_TAG_ORIENTATION);
		// 0 lies outside the EXIF orientation range 1 to 8, so it marks a missing or non-integer
		// value.
		if (orientationAsObject != null
				&& orientationAsObject instanceof Integer) {
			return (Integer) orientationAsObject;
		} else {
			return 0;
		}
	}

}

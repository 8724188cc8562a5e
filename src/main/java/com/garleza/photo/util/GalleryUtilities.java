package com.garleza.photo.util;

import android.content.Context;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Pair;

import com.garleza.photo.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.constants.TiffTagConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

public class GalleryUtilities {

	private static final String TAG = GalleryUtilities.class.getSimpleName();

	/**
	 * is this path a video i.e ends with .mp4
	 * 
	 * @param pathVideo
	 * @return
	 */
	public static boolean isVideo(final String pathVideo) {
		boolean ret = false;
		if (pathVideo != null) {
			// The extension includes the dot and is matched case-sensitively, so ".MP4" is not a
			// video.
			int pos = pathVideo.lastIndexOf(".");
			ret = false;
			if (pos >= 0) {
				String sub = pathVideo.substring(pos);
				ret = "|.mp4|".contains(sub);
			}
		}
		return ret;
	}

	/**
	 * is this path a photo i.e has an image extension
	 * 
	 * @param pathPhoto
	 * @return
	 */
	public static boolean isPhoto(final String pathPhoto) {
		boolean ret = false;
		if (pathPhoto != null) {
			int pos = pathPhoto.lastIndexOf(".");
			ret = false;
			if (pos >= 0) {
				String sub = pathPhoto.substring(pos);
				// Case-sensitive as well, so ".JPG" is not counted as a photo.
				ret = "|.png|.webp|.bmp|.gif||.jpg|.jpeg|".contains(sub);
			}
		}
		return ret;
	}

	/**
	 * has this photo a description
	 * 
	 * @param pathPhoto
	 * @return
	 */
	public static boolean isDescriptionExist(final String pathPhoto) {
		// getComment never returns null, so trimming is safe; a blank description counts as
		// absent.
		String description = GalleryUtilities.getComment(pathPhoto);
		description = description.trim();
		return (!TextUtils.isEmpty(description));
	}

	/**
	 * get description comment in EXIF field Description
	 * 
	 * @param path
	 * @return
	 */
	public static String getComment(final String path) {
		String comment = "";
		// Null or empty paths give "" without touching the file system.
		if (!TextUtils.isEmpty(path)) {
			comment = getComment(new File(path));
		}

		return comment;

	}

	/**
	 * get description comment in EXIF field Description
	 * 
	 * @param imageFile
	 * @return
	 */
	public static String getComment(final File imageFile) {
		String comment = "";
		if (imageFile != null) {
			// Decided by extension only, so a JPEG stored under another extension returns "".
			if (isJpeg(imageFile.getPath())) {
				Object commentObj = ExifUtils.retrieveExifValue(imageFile,
						TiffTagConstants.TIFF_TAG_IMAGE_DESCRIPTION);

				// Non-string tag values are ignored and "" is returned.
				if (commentObj != null && commentObj instanceof String) {
					comment = (String) commentObj;
				}
			}
		}
		return comment;
	}

	/**
	 * update description comment in EXIF field Description
	 * 
	 * @param context
	 * @param description
	 * @param imageFile
	 * @throws IOException
	 */
	public static void setComment(final Context context,
			final String description, final File imageFile) throws IOException {
		// Every failure, including Sanselan exceptions, reaches callers as an IOException.
		try {
			setCommentInternal(context, description, imageFile);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/*
	 * Set comment to photo
	 * 
	 * @param context
	 * 
	 * @param description
	 * 
	 * @param imageFile
	 */
	private static void setCommentInternal(final Context context,
			final String description, final File imageFile) throws IOException,
			ImageReadException, ImageWriteException {
		byte[] exifBytes;
		// The field count is the byte length, so a two-byte character like "é" counts as 2.
		exifBytes = description.getBytes("UTF-8");
		OutputStream os = null;
		// External cache directory
		if (context.getExternalCacheDir() == null) {
			throw new IOException("Cache Directory Not found");
		}

		// Create cache directory
		if (!context.getExternalCacheDir().exists()) {
			context.getExternalCacheDir().mkdirs();
		}
		// The rewriter reads imageFile while writing, so output goes to a separate cache file of
		// the same name.
		File temporaryFile = new File(context.getExternalCacheDir() + "/"
				+ imageFile.getName());
		try {
			IImageMetadata metadata = Sanselan.getMetadata(imageFile);
			TiffImageMetadata exif = null;
			TiffOutputSet outputSet = null;
			if (metadata != null) {
				if (metadata instanceof JpegImageMetadata) {
					exif = ((JpegImageMetadata) metadata).getExif();
				} else {
					if (metadata instanceof TiffImageMetadata) {
						exif = (TiffImageMetadata) metadata;
					}
				}
				if (exif != null) {
					outputSet = exif.getOutputSet();
				}
			}
			// Images without readable EXIF get a fresh output set, so a description can still be
			// added.
			if (outputSet == null) {
				outputSet = new TiffOutputSet();
			}

			// Remove image description
			outputSet.removeField(TiffTagConstants.TIFF_TAG_IMAGE_DESCRIPTION);
			TiffOutputDirectory exifDirectory = outputSet
					.getOrCreateExifDirectory();
			// Remove current image description
			exifDirectory
					.removeField(TiffTagConstants.TIFF_TAG_IMAGE_DESCRIPTION);
			// make sure to convert the string to UTF-8 format
			TiffOutputField jpegImageDescriptionField = new TiffOutputField(
					TiffTagConstants.TIFF_TAG_IMAGE_DESCRIPTION,
					TiffFieldTypeConstants.FIELD_TYPE_ASCII, exifBytes.length, exifBytes);
			// Set the new image description
			exifDirectory.add(jpegImageDescriptionField);
			// Write the image with the new metadata into the temporary file
			os = new FileOutputStream(temporaryFile);
			os = new BufferedOutputStream(os);
			new ExifRewriter().updateExifMetadataLossless(imageFile, os,
					outputSet);
			// The stream is closed and nulled before the swap, so the finally block does not close
			// it twice.
			os.close();
			os = null;

			// The original is deleted before the rename, so the temporary file can take its name.
			imageFile.delete();
			if (!temporaryFile.renameTo(imageFile)) {
				copyFile(temporaryFile, imageFile);
				temporaryFile.delete();
			}
		} finally {
			if (os != null) {
				os.close();
			}
		}
	}

	private static void copyFile(final File source, final File target)
			throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Get the name of a photo with its real path
	 * 
	 * @param currentMedia
	 *            the photo real path
	 * @return the name with extension
	 */
	public static String getName(final String currentMedia) {
		int pos = currentMedia.lastIndexOf("/");
		String nameImage = null;
		// Returns null when there is no slash or the only slash is at index 0.
		if (pos > 0) {
			nameImage = currentMedia.substring(pos + 1);
		}
		return nameImage;
	}

	/**
	 * Check if the media file is a photo JPEG.
	 * 
	 * @param currentMedia
	 *            the image real path with extension
	 * @return true if the media file is a JPEG photo otherwise false
	 */
	public static boolean isJpeg(final String currentMedia) {
		// Throws on a null path, unlike isVideo and isPhoto.
		int pos = currentMedia.lastIndexOf(".");
		boolean ret = false;
		if (pos < 0) {
			ret = false;
		} else {
			String sub = currentMedia.substring(pos);
			ret = "|.jpg|.jpeg|".contains(sub);
		}
		return ret;
	}

	/**
	 * Returns a specific details from metadata image
	 * 
	 * @param attribut
	 *            the EXIF tag
	 * @param detailsItems
	 *            the list of photos details
	 * @param exifInterface
	 *            the EXIF interface to get details value
	 * @param languagesHelper
	 *            the array contains photo details languages
	 * @param part
	 *            the index of photo details
	 * @param context
	 *            the Android context
	 */
	private static void getDetail(final String attribut,
			final List<Pair<String, String>> detailsItems,
			final ExifInterface exifInterface, final String[] languagesHelper,
			final int part, final Context context) {
		// Get details
		String data = exifInterface.getAttribute(attribut);
		if (data != null) {
			// Format white balance and code flash
			if (attribut.equals(ExifInterface.TAG_WHITE_BALANCE)) {
				// Only "0" maps to the first white-balance label; every other value maps to the
				// second.
				if (data.equals("0")) {
					data = context.getResources().getStringArray(
							R.array.garleza_photo_gallery_details_whites_balance)[0];
				} else {
					data = context.getResources().getStringArray(
							R.array.garleza_photo_gallery_details_whites_balance)[1];
				}
			} else if (attribut.equals(ExifInterface.TAG_FLASH)) {

				// Only "1" maps to the first flash label; every other code maps to the second.
				if (data.equals("1")) {
					data = context.getResources().getStringArray(
							R.array.garleza_photo_gallery_details_flash)[0];
				} else {
					data = context.getResources().getStringArray(
							R.array.garleza_photo_gallery_details_flash)[1];
				}
				// Format focal length
			} else if (attribut.equals(ExifInterface.TAG_FOCAL_LENGTH)) {
				String[] focals = data.split("/");
				if (focals.length == 2) {
					// Integer division truncates, e.g. "35/10" gives "3 mm".
					int res = Integer.valueOf(focals[0])
							/ Integer.valueOf(focals[1]);
					data = String.valueOf(res) + " mm";
				}
				// Format aperture
			} else if (attribut.equals(ExifInterface.TAG_F_NUMBER)) {
				data = "f/" + data;
				// Format exposure time
			} else if (attribut.equals(ExifInterface.TAG_EXPOSURE_TIME)) {
				// E.g. "0.008" gives "1/125.0", and cutting from the last dot leaves "1/125".
				if (data.startsWith("0.")) {
					data = "1/"
							+ (String.valueOf(1.0 / (Double.valueOf(data))));
					data = data.replace(data.substring(data.lastIndexOf(".")),
							"");
				}
				// Format data time
			} else if (attribut.equals(ExifInterface.TAG_DATETIME)) {
				// Only the date part changes, e.g. "YYYY:MM:DD HH:MM:SS" becomes "YYYY/MM/DD
				// HH:MM:SS".
				String[] split = data.split(" ");
				if (split.length == 2) {
					String date = split[0];
					String heure = split[1];

					date = date.replace(":", "/");

					data = date + " " + heure;
				}
				// Format dimension of photo
			} else if (attribut.equals(ExifInterface.TAG_IMAGE_LENGTH)
					|| attribut.equals(ExifInterface.TAG_IMAGE_WIDTH)) {

				data += " "+context.getString(R.string.garleza_photo_t2s_gallery_pixel);
			}
			// Attributes absent from the file add no row.
			detailsItems.add(new Pair<String, String>(
					languagesHelper[part], data));
		}
	}

	/**
	 * Get details of media
	 * 
	 * @param context
	 * @param currentMedia
	 *            the media real path
	 * @return the list of media details, or null if the EXIF data can't be read
	 */
	public static List<Pair<String, String>> getFormattedDetails(
			final Context context, final String currentMedia) {
		List<Pair<String, String>> detailsItems = null;
		// Videos are checked first; other non-JPEG files use MediaStore, and only JPEGs are read
		// through ExifInterface.
		if (isVideo(currentMedia)) {
			detailsItems = getFormattedDetailsForVideo(context, currentMedia);
		} else if (!isJpeg(currentMedia)) {
			detailsItems = getFormattedDetailsForPhotoNotJpeg(context,
					currentMedia);
		} else {
			final ExifInterface exifInterface;
			try {
				// Create exif interface to get details
				exifInterface = new ExifInterface(currentMedia);
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
				// Returns null when the EXIF data cannot be opened, so callers must check for
				// null.
				return null;
			}
			detailsItems = new ArrayList<Pair<String, String>>();
			// Languages helper
			String[] languagesHelper = context.getResources()
					.getStringArray(R.array.garleza_photo_gallery_details_item);
			File f = new File(currentMedia);
			// The shift floors to whole MiB and 1 is added, so 500 KiB shows "1 Mo" and exactly 1
			// MiB shows "2 Mo".
			long size = f.length() >> 20;

			detailsItems.add(new Pair<String, String>(
					languagesHelper[15], getName(currentMedia)));

			// DateTime
			getDetail(ExifInterface.TAG_DATETIME, detailsItems,
					exifInterface, languagesHelper, 1, context);

			// Size in megabytes
			detailsItems.add(new Pair<String, String>(
					languagesHelper[17], (1 + size) + " Mo"));

			// Width
			getDetail(ExifInterface.TAG_IMAGE_WIDTH, detailsItems,
					exifInterface, languagesHelper, 8, context);
			// Height
			getDetail(ExifInterface.TAG_IMAGE_LENGTH, detailsItems,
					exifInterface, languagesHelper, 9, context);

			// Flash
			getDetail(ExifInterface.TAG_FLASH, detailsItems,
					exifInterface, languagesHelper, 3, context);

			detailsItems.add(new Pair<String, String>(
					languagesHelper[16], currentMedia));
		}

		return detailsItems;
	}

	/**
	 * get details of photo that is not a JPEG i.e a PNG
	 * 
	 * @param context
	 * @param currentPhoto
	 *            PNG real path
	 * @return
	 */
	private static List<Pair<String, String>> getFormattedDetailsForPhotoNotJpeg(
			Context context, String currentPhoto) {
		return MediaStoreUtility
				.getDetailsOfMediaPhot(currentPhoto, context);
	}

	/**
	 * Get items detail of video
	 * 
	 * @param context
	 * @param currentVideo
	 *            video real path
	 * @return
	 */
	private static final List<Pair<String, String>> getFormattedDetailsForVideo(
			Context context, String currentVideo) {
		return MediaStoreUtility.getDetailsOfMediaVideo(currentVideo, context);
	}

}

/*
 * Builds one in-memory list of gallery media from the device MediaStore and steps through it with
 * an index. Image rows come first and video rows are appended after them, each entry a pair of
 * file path and date-taken string. nextMedia, prevMedia and currentMedia move the index, parse the
 * path into currentUri and refresh two per-index caches: portrait orientation read from EXIF, and
 * an audio comment fetched through GalleryUtilities. setList replaces the list with paths from
 * ListItem entries. Static helpers return one file's detail columns as label/value pairs for
 * display, map EXIF orientation to degrees and extract a parent folder name.
 */
package com.garleza.photo.util;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Pair;

import com.garleza.photo.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreUtility
{
	private static final String			TAG								= MediaStoreUtility.class.getSimpleName();

	/**
	 * Columns requested for the photo details query. Only display name, date taken, size, height,
	 * width and path are read back, and the raw "latitude", "longitude" and "orientation" names
	 * are passed to the provider as given.
	 */
	private static final String[]	projectionPhotosDetails		= {MediaStore.Images.ImageColumns.DATA,			MediaStore.Images.ImageColumns.DATE_MODIFIED,							MediaStore.Images.ImageColumns.DISPLAY_NAME,	MediaStore.Images.ImageColumns.HEIGHT,			MediaStore.Images.ImageColumns.MIME_TYPE,			MediaStore.Images.ImageColumns.SIZE,	MediaStore.Images.ImageColumns.TITLE,			MediaStore.Images.ImageColumns.WIDTH,	MediaStore.Images.ImageColumns.DATE_TAKEN,			MediaStore.Images.ImageColumns.IS_PRIVATE,			"latitude",				"longitude",				"orientation"};
	/**
	 * Video counterpart of the photo projection, without the "orientation" column.
	 */
	private static final String[]	projectionVideosDetails		= {MediaStore.Video.VideoColumns.DATA,				MediaStore.Video.VideoColumns.DATE_MODIFIED,							MediaStore.Images.ImageColumns.DISPLAY_NAME,	MediaStore.Video.VideoColumns.HEIGHT,			MediaStore.Video.VideoColumns.MIME_TYPE,				MediaStore.Video.VideoColumns.SIZE,				MediaStore.Video.VideoColumns.TITLE,			MediaStore.Video.VideoColumns.WIDTH,		MediaStore.Video.VideoColumns.DATE_TAKEN,				MediaStore.Video.VideoColumns.IS_PRIVATE,				"latitude",				"longitude"};

	/**
	 * Only path and date taken are loaded for navigation, and the path becomes the first element
	 * of each pair in results.
	 */
	private String[]							projectionPhotos					= { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN };
	private String[]							projectionVideos					= { MediaStore.Video.Media.DATA,  MediaStore.Video.Media.DATE_TAKEN  };

	/**
	 * Navigation list of (path, date taken) pairs. It is null until initializeImages or setList
	 * runs, and entries added by setList carry an empty second element.
	 */
	private ArrayList<Pair<String, String>>		results								= null;
	private Context								context								= null;

	/**
	 * Index into results of the current media, where -1 means nothing is selected yet. From -1 the
	 * first nextMedia lands on 0 and the first prevMedia on the last entry.
	 */
	private int									selected							= -1;
	private Uri									currentUri							= null;
	private boolean								isPortrait							= false;
	/**
	 * isPortrait caches its answer for the index stored here. The -1 start forces the first
	 * computation, and setList resets it to -1 so a new list is read afresh.
	 */
	private int									selectedbackup						= -1;

	private String								audioComment						= "";
	private int									selectedBackupAudioComment			= -1;

	/**
	 * With init true, images load before videos because initializeVideos appends to the list that
	 * initializeImages creates. With init false, results stays null until setList or
	 * initializeImages is called.
	 */
	public MediaStoreUtility(boolean init, Context context) {
		this.context = context;
		if (init) {
			initializeImages();
			initializeVideos();
		}
	}

	/**
	 * Looks up rows whose stored path equals name and returns labelled values in the order display
	 * name, date taken, size, height, width, path. Labels come from fixed indices of the details
	 * string array. A null column is skipped rather than added empty, and no matching row gives an
	 * empty list.
	 */
	public static List<Pair<String, String>> getDetailsOfMediaVideo(String name, Context context) {
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionVideosDetails, MediaStore.Video.Media.DATA + "= ?", new String[] { name }, null);
		List<Pair<String, String>> all = new ArrayList<Pair<String, String>>();

		if (cursor.moveToFirst()) {
			int dataColumnDATA = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			int dataColumnDISPLAY_NAME = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
			int dataColumnHEIGHT = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT);
			int dataColumnSIZE = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
			int dataColumnWIDTH = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH);
			int dataColumnDATE_TAKEN = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);

			do {
				String[] helper = context.getResources().getStringArray(R.array.garleza_photo_gallery_details_item);

				if (!cursor.isNull(dataColumnDISPLAY_NAME)) {
					all.add(new Pair<String, String>(helper[15], cursor.getString(dataColumnDISPLAY_NAME)));
				}

				if (!cursor.isNull(dataColumnDATE_TAKEN)) {
					String dataDATE_TAKEN = cursor.getString(dataColumnDATE_TAKEN);
					// DATE_TAKEN holds epoch milliseconds, which formatDateTime turns into a
					// localized date and time.
					dataDATE_TAKEN = DateUtils.formatDateTime(context, Long.parseLong(dataDATE_TAKEN), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
					all.add(new Pair<String, String>(helper[1], dataDATE_TAKEN));
				}

				if (!cursor.isNull(dataColumnSIZE)) {
					// Shifting right by 20 gives whole mebibytes, and the +1 rounds up: 3,500,000
					// bytes gives 3, shown as "4 Mo", and exactly 1,048,576 bytes shows "2 Mo".
					// The stored size is parsed as a long.
					long size = Long.parseLong(cursor.getString(dataColumnSIZE)) >> 20;
					all.add(new Pair<String, String>(helper[17], (size + 1) + " Mo"));
				}

				if (!cursor.isNull(dataColumnHEIGHT)) {
					// Height and width are shown with the localized pixel unit appended after a
					// space.
					all.add(new Pair<String, String>(helper[8], cursor.getString(dataColumnHEIGHT) + " " + context.getString(R.string.garleza_photo_t2s_gallery_pixel)));
				}

				if (!cursor.isNull(dataColumnWIDTH)) {
					all.add(new Pair<String, String>(helper[9], cursor.getString(dataColumnWIDTH) + " " + context.getString(R.string.garleza_photo_t2s_gallery_pixel)));
				}

				if (!cursor.isNull(dataColumnDATA)) {
					all.add(new Pair<String, String>(helper[16], cursor.getString(dataColumnDATA)));
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		return all;
	}

	/**
	 * Photo version of getDetailsOfMediaVideo against the images table, producing the same labels
	 * in the same order.
	 */
	public static List<Pair<String, String>> getDetailsOfMediaPhot(String name, Context context) {
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionPhotosDetails, MediaStore.Images.Media.DATA + "= ?", new String[] { name }, null);
		List<Pair<String, String>> all = new ArrayList<Pair<String, String>>();

		if (cursor.moveToFirst()) {
			int dataColumnDATA = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int dataColumnDISPLAY_NAME = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
			int dataColumnHEIGHT = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
			int dataColumnSIZE = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
			int dataColumnWIDTH = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
			int dataColumnDATE_TAKEN = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);

			do {
				String[] helper = context.getResources().getStringArray(R.array.garleza_photo_gallery_details_item);

				if (!cursor.isNull(dataColumnDISPLAY_NAME)) {
					all.add(new Pair<String, String>(helper[15], cursor.getString(dataColumnDISPLAY_NAME)));
				}

				if (!cursor.isNull(dataColumnDATE_TAKEN)) {
					String dataDATE_TAKEN = cursor.getString(dataColumnDATE_TAKEN);
					dataDATE_TAKEN = DateUtils.formatDateTime(context, Long.parseLong(dataDATE_TAKEN), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
					all.add(new Pair<String, String>(helper[1], dataDATE_TAKEN));
				}

				if (!cursor.isNull(dataColumnSIZE)) {
					// Same rounding to whole mebibytes plus one as the video details, so a
					// 500,000-byte photo shows "1 Mo".
					long size = Long.parseLong(cursor.getString(dataColumnSIZE)) >> 20;
					all.add(new Pair<String, String>(helper[17], (size + 1) + " Mo"));
				}

				if (!cursor.isNull(dataColumnHEIGHT)) {
					all.add(new Pair<String, String>(helper[8], cursor.getString(dataColumnHEIGHT) + " " + context.getString(R.string.garleza_photo_t2s_gallery_pixel)));
				}

				if (!cursor.isNull(dataColumnWIDTH)) {
					all.add(new Pair<String, String>(helper[9], cursor.getString(dataColumnWIDTH) + " " + context.getString(R.string.garleza_photo_t2s_gallery_pixel)));
				}

				if (!cursor.isNull(dataColumnDATA)) {
					all.add(new Pair<String, String>(helper[16], cursor.getString(dataColumnDATA)));
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		return all;
	}

	/**
	 * Rebuilds results from every image row, replacing any previous list. Each row is inserted at
	 * index 0, so the final list is the reverse of the order the provider returned.
	 */
	public void initializeImages() {
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionPhotos, null, null, null);
		ArrayList<Pair<String, String>> resultsTMP = new ArrayList<Pair<String, String>>(cursor.getCount());

		if (cursor.moveToFirst()) {
			int dataColumnDATA = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int dataColumnDATE_TAKEN = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);

			do {
				String data = cursor.getString(dataColumnDATA);
				String dateTaken = cursor.getString(dataColumnDATE_TAKEN);

				resultsTMP.add(0, new Pair<String, String>(data, dateTaken));
			} while (cursor.moveToNext());
		}

		cursor.close();
		results = resultsTMP;
	}

	/**
	 * Appends all video rows, reversed the same way, after the existing entries. results must
	 * already be non-null, so initializeImages or setList has to run first.
	 */
	public void initializeVideos() {
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionVideos, null, null, null);
		ArrayList<Pair<String, String>> resultsTMP = new ArrayList<Pair<String, String>>(cursor.getCount());

		if (cursor.moveToFirst()) {
			int dataColumnDATA = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			int dataColumnDATE_TAKEN = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);

			do {
				String data = cursor.getString(dataColumnDATA);
				String dateTaken = cursor.getString(dataColumnDATE_TAKEN);

				resultsTMP.add(0, new Pair<String, String>(data, dateTaken));
			} while (cursor.moveToNext());
		}

		cursor.close();
		results.addAll(resultsTMP);
	}

	/**
	 * Advances with wrap-around: with 3 entries and selected at 2, selected becomes -1 and then 0.
	 * results must be non-empty. An IOException from the EXIF read is only printed, the audio
	 * comment is then not refreshed, and the new Uri is still returned.
	 */
	public Uri nextMedia() {
		if (selected >= results.size() - 1) {
			selected = -1;
		}

		selected++;
		currentUri = Uri.parse(results.get(selected).first);

		try {
			isPortrait();
			getAudioComment(false);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return currentUri;
	}

	/**
	 * Steps back with wrap-around: from 0 or -1, selected is set to the size and then decremented,
	 * so with 3 entries it lands on 2.
	 */
	public Uri prevMedia() {
		if (selected <= 0) {
			selected = results.size();
		}

		selected--;
		currentUri = Uri.parse(results.get(selected).first);

		try {
			isPortrait();
			getAudioComment(false);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return currentUri;
	}

	/**
	 * Converts the EXIF orientation code read through ExifUtils into degrees. Rotate 90, 180 and
	 * 270 give those values and flip vertical gives 90. Normal, undefined, transpose, transverse,
	 * flip horizontal and any unmatched code give 0.
	 */
	public static int getRotation(String path) {
		int orientation = ExifUtils.retrieveExifOrientation(path);
		int degrees = 0;

		switch (orientation) {
			case ExifInterface.ORIENTATION_UNDEFINED:
				degrees = 0;
				break;

			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;

			case ExifInterface.ORIENTATION_NORMAL:
				degrees = 0;
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;

			case ExifInterface.ORIENTATION_TRANSVERSE:
				degrees = 0;
				break;

			case ExifInterface.ORIENTATION_TRANSPOSE:
				degrees = 0;
				break;

			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				degrees = 0;
				break;

			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				degrees = 90;
				break;
		}

		return degrees;
	}

	/**
	 * Treats the media as portrait when its EXIF orientation attribute string equals the rotate 90
	 * or rotate 270 code. The result is cached per index. selectedbackup is updated before the
	 * file is opened, so if opening fails, a repeat call at the same index returns the previous
	 * value instead of retrying.
	 */
	public boolean isPortrait() throws IOException {
		if ((selected == selectedbackup)) {
			return isPortrait;
		}

		selectedbackup = selected;
		ExifInterface ei;
		try {
			// currentUri was parsed from a plain file path, so its string form is that path and
			// ExifInterface reads the file directly.
			ei = new ExifInterface(currentUri.toString());
		} catch (IOException e) {
			throw e;
		}

		String orientationAttr = ei.getAttribute(ExifInterface.TAG_ORIENTATION);

		// A missing orientation tag counts as landscape
		if (String.valueOf(ExifInterface.ORIENTATION_ROTATE_90).equals(orientationAttr) || String.valueOf(ExifInterface.ORIENTATION_ROTATE_270).equals(orientationAttr)) {
			isPortrait = true;
		} else {
			isPortrait = false;
		}

		return isPortrait;
	}

	/**
	 * The comment is cached per index, and force skips the cache. selectedBackupAudioComment
	 * starts at -1, so the first call at any index reads the comment.
	 */
	public String getAudioComment(boolean force) throws IOException {
		if ((selected == selectedBackupAudioComment) && !force) {
			return audioComment;
		}

		selectedBackupAudioComment = selected;
		// The cache index is stored before the read, so if the read throws, the old comment is
		// returned at this index until force is passed.
		audioComment = GalleryUtilities.getComment(currentUri.toString());

		return audioComment;
	}

	/**
	 * Clamps an unset or out-of-range index to 0 before loading. It always forces a fresh audio
	 * comment read, unlike nextMedia and prevMedia, which may use the cached one.
	 */
	public Uri currentMedia() {
		if (selected <= -1 || selected >= results.size()) {
			selected = 0;
		}

		currentUri = Uri.parse(results.get(selected).first);

		try {
			isPortrait();
			getAudioComment(true);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return currentUri;
	}

	/**
	 * Returns the name of the folder that directly holds the file: "/sdcard/DCIM/a.jpg" splits
	 * into "", "sdcard", "DCIM", "a.jpg" and yields "DCIM". A path without "/" gives "0". "a/"
	 * also gives "0", because split drops the trailing empty piece, and "/a.jpg" yields the empty
	 * first piece.
	 */
	public static String getParentPath(String path) {
		String parent = "";

		if (!path.contains("/")) {
			return "0";
		} else {
			String[] paths = path.split("/");

			if (paths.length <= 1) {
				return "0";
			} else {
				parent = paths[paths.length - 2];
			}
		}

		return parent;
	}

	/**
	 * Returns the live list itself, so changes made by the caller affect navigation.
	 */
	public ArrayList<Pair<String, String>> getAllElements() {
		return results;
	}

	/**
	 * Selects the first entry whose path equals fileName; with no match, selected is left
	 * unchanged.
	 */
	public void setCurrentMedia(String fileName) {
		int i = 0;

		for (Pair<String, String> tmp : results) {
			if (tmp.first.equals(fileName)) {
				selected = i;
				break;
			}
			i++;
		}
	}

	/**
	 * Replaces the contents in place with each item's realElement path and an empty date, keeping
	 * the same list object that getAllElements may have handed out. selected is kept, and
	 * currentMedia clamps it to 0 if it falls outside the new list.
	 */
	public void setList(ArrayList<ListItem> listElement) {
		if (results == null) {
			results = new ArrayList<Pair<String, String>>();
		}

		results.clear();
		selectedbackup = -1;

		for (ListItem elem : listElement) {
			results.add(new Pair<String, String>(elem.realElement, ""));
		}
	}

	/**
	 * One-based position for display, which is 0 while nothing is selected.
	 */
	public int currentNumberMedia() {
		return (selected + 1);
	}
}

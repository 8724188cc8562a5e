package com.garleza.photo.util;

import android.util.Pair;

import java.util.ArrayList;

/**
 * One gallery entry, either a single media or an album holding subElements; natural order puts
 * newest dates first.
 */
public class ListItem implements Comparable<ListItem> {

	private static final String TAG = ListItem.class.getSimpleName();
	/*
	 * Photo/Video/Album name to display under the preview thumbnail
	 */
	public String displayElement = null;

	/*
	 * Full path of selection for album, image path or video path
	 */
	public String realElement = null;

	/*
	 * Thumbnail preview
	 */
	public String thumbnail = null;

	/*
	 * Video/Photo description
	 */
	public String comment = null;

	/*
	 * Number of media inside this album
	 */
	public int nblements = 1;

	/*
	 * List of elements of this album
	 */
	public ArrayList<ListItem> subElements = new ArrayList<ListItem>();

	/*
	 * Display mode of the item
	 */
	public int mode = -1;

	/*
	 * Is loading, set to true to show loading layout
	 */
	public boolean isLoading = false;

	/*
	 * Rotation of images in degress
	 */
	public int rotation = 0;

	/*
	 * Used for selection view
	 */
	public boolean isDisplay = false;

	/*
	 * The date of the image
	 */
	public String date = null;

	/**
	 * Constructor
	 */
	private ListItem() {
	}

	/**
	 * ListItem initialization.
	 * 
	 * @param displayElement
	 *            The displayed element
	 * @param realElement
	 *            The real element
	 * @param date
	 *            The date of the photo
	 * @param mode
	 *            The real element (photoitem or photoalbum)
	 */
	public ListItem(String displayElement, String realElement, String date,
			int mode) {
		this.displayElement = displayElement;
		this.realElement = realElement;
		this.mode = mode;
		this.date = date;
	}

	/**
	 * Check DisplayElement exists in list by displayElement
	 * 
	 * @param list
	 *            The arraylist to check
	 * @param displayElement
	 *            The next display element
	 * @return true if the item is contains in the list, otherwise false
	 */
	public static boolean isExistByDisplayElement(ArrayList<ListItem> list,
			String displayElement) {

		boolean ret = false;
		for (ListItem li : list) {
			// Every item in the list must have a non-null displayElement.
			if (li.displayElement.equals(displayElement)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Add list item by count (nbelements)
	 * 
	 * @param list
	 *            The arraylist to update count media
	 * @param displayElement
	 *            The element containing the array list (subElements)
	 * @param hPathOfImage
	 *            The path of media image
	 * @param parameterDate
	 *            the date of last modified media
	 */
	public static void incrementItemsForDisplayElement(
			ArrayList<ListItem> list, String displayElement,
			String hPathOfImage, String parameterDate) {

		for (ListItem li : list) {
			// Every matching item gets the child, not just the first one.
			if (li.displayElement.equals(displayElement)) {
				// Ajout item
				li.subElements.add(new ListItem(hPathOfImage
						.substring(hPathOfImage.lastIndexOf('/') + 1),
						hPathOfImage, parameterDate,
						105));
				// nblements is kept equal to the number of sub-elements.
				li.nblements = li.subElements.size();
			}
		}
	}

	/**
	 * This method returns a pair of two information about the number of
	 * (photos, videos)
	 * 
	 * @param subElements
	 */
	public static Pair<Integer, Integer> getMediasCount(
			ArrayList<ListItem> subElements) {
		int resPhoto = 0;
		int resVideo = 0;
		for (ListItem li : subElements) {
			// Photo is tested first; entries that are neither are not counted, so the sum can be
			// less than the list size.
			if (GalleryUtilities.isPhoto(li.realElement)) {
				resPhoto++;
			} else if (GalleryUtilities.isVideo(li.realElement)) {
				resVideo++;
			}
		}
		return new Pair<Integer, Integer>(resPhoto,
				resVideo);
	}

	@Override
	/*
	 * (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(ListItem other) {
		int ret = 0;
		// Items without a date sort after dated ones.
		if (date == null) {
			ret = other.date == null ? 0 : 1;
		} else if (other.date == null) {
			ret = -1;
		} else if (date.equals(other)) {
			ret = 0;
		} else {
			// Check by date (the latest first)
			ret = other.date.compareTo(date);
		}
		return ret;
	}

	/**
	 * Clone the list item
	 * 
	 * @return The cloned listitem
	 */
	@Override
	public ListItem clone() {
		ListItem ret = new ListItem();
		ret.displayElement = displayElement;
		ret.realElement = realElement;
		ret.thumbnail = thumbnail;
		ret.comment = comment;
		ret.nblements = nblements;
		// The subElements list is shared, not copied, so changes through either item show in both.
		ret.subElements = subElements;
		ret.mode = mode;
		ret.isLoading = isLoading;
		ret.rotation = rotation;
		ret.isDisplay = isDisplay;
		ret.date = date;
		return ret;
	}
}

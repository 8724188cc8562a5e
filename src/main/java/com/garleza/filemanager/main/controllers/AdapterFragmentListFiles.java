/*
 * Backs a file list view: setDirectory(String) reads a folder through the filter, sorts it and
 * stores the entries in files, then getView draws each row with name, formatted size and a type
 * icon, while getItem builds a readable description of the same row. Synthetic entries are
 * inserted ahead of the real files: a ".." row that leads up one level and, in folder-pick mode, a
 * choose-folder row. setDirectory(int) turns a tapped position into a new path and reloads, and
 * setChoicesFor2SdCards replaces the list with the two storage roots. currentPath and pickMode are
 * shared state read by both loading and drawing.
 */
package com.garleza.filemanager.main.controllers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.filemanager.R;
import com.garleza.filemanager.main.utils.FilesHelper;
import com.garleza.filemanager.main.utils.ListFileSingleton;
import com.garleza.filemanager.main.utils.PickMode;
import com.garleza.textsize.TextSizeWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdapterFragmentListFiles extends ListAbstractAdapter {
	
	/**
	 * Pipe-separated MIME lists; resolveImageIcone tests them with String.contains, so a type
	 * matches when it appears as any substring of the list.
	 */
	private static String MIMETYPES_DOCUMENTS = "application/msword|application/pdf|application/vnd.ms-excel|application/vnd.openxmlformats-officedocument.wordprocessingml.document|application/vnd.ms-powerpoint|" +
	      "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet|application/vnd.openxmlformats-officedocument.presentationml.presentation";
	 private static String MIMETYPES_ARCHIVES = "application/zip|application/x-gtar";
	 private static String MIMETYPES_TEXT = "text/plain";
	 private static String MIMETYPES_VIDEOS = "video/3gpp";
	 private static String MIMETYPES_PHOTOS = "image/jpeg";
	
	private static final String TAG = AdapterFragmentListFiles.class.getSimpleName();

	private final List<File> files = new ArrayList<File>();

	/**
	 * Name of the synthetic entry that setDirectory(String) puts at index 0 to lead to the parent
	 * folder; rows are recognised by comparing File.getName() with it.
	 */
	public static String PARENT_FOLDER = ".."; 
	/**
	 * Path last loaded by setDirectory(String); null until the first load, and the base from which
	 * setDirectory(int) derives the parent path.
	 */
	private String currentPath = null;	
	/**
	 * Passed to FilesHelper.FileNameFilter on each directory listing.
	 */
	private final String[] filters;
	private boolean spannablesActivated = true;
	/**
	 * In PickMode.FOLDER an extra choose-folder entry is added to each listing and drawn and
	 * described with its own label.
	 */
	private PickMode pickMode = PickMode.NO;
	
	private final Context context;
	
	public AdapterFragmentListFiles(Context context, String[] filters) {
		super(context, R.layout.garleza_filemanager_content_list_item_main);
		this.filters = filters;
		this.context = context;
	}

	public void refreshUiWithSpanables(){
	}
		
	/**
	 * Returns a sentence describing the row rather than the File: the parent and choose-folder
	 * entries get fixed labels, directories get their name (or a storage-root label) followed by
	 * the folder word, and files get name, the file word and the size from formatSizeT2s.
	 * Positions at or past getRealCount yield an empty string.
	 */
	@Override
	public java.lang.Object getItem(int position) {	
		StringBuilder toRead = new StringBuilder();
		if (position < getRealCount()) {
			String name = files.get(position).getName();
			if (name.equals(PARENT_FOLDER)) {
				toRead.append(mContext.getResources().getStringArray(R.array.garleza_filemanager_go_parent)[0]);
			} else if (pickMode == PickMode.FOLDER && files.get(position).getName().equals(context.getString(R.string.garleza_filemanager_utilChooseFolder))) {
				toRead.append(mContext.getResources().getStringArray(R.array.garleza_filemanager_util_choose_folder)[1]);
			} else if (files.get(position) != null && files.get(position).isDirectory()) {
				// The storage roots are described by label instead of their raw folder name.
				if (files.get(position).equals(ListFileSingleton.getInstance().getSdCard())) {
					name =  mContext.getResources().getStringArray(R.array.garleza_filemanager_internal_sdcard_name)[1];
				} else if (files.get(position).equals(ListFileSingleton.getInstance().getExternalSdCard())) {
					name =  mContext.getResources().getStringArray(R.array.garleza_filemanager_external_sdcard_name)[1];
				}
				toRead.append(name);
				toRead.append(" ");
				toRead.append(mContext.getResources().getString(R.string.garleza_filemanager_folder));
			} else {
				toRead.append(name);
				toRead.append(" ");
				toRead.append(mContext.getResources().getString(R.string.garleza_filemanager_file));
				toRead.append(", ");
				toRead.append(formatSizeT2s(files.get(position).length()));
			}
		}
		return toRead.toString();
	}
	
	/**
	 * Reuses convertView when given, sizes the two text views from TextSizeWrapper with the size
	 * line at 75% of the name line, then fills name, size and icon for the entry at position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			convertView = layoutInflater.inflate(R.layout.garleza_filemanager_content_list_item_main, null);
		}
		TextViewList file_name = (TextViewList) convertView.findViewById(R.id.garleza_filemanager_name_of_item);
		TextViewList file_size = (TextViewList) convertView.findViewById(R.id.garleza_filemanager_size_of_item);
		ImageView image = (ImageView) convertView.findViewById(R.id.garleza_filemanager_image_of_item);
		
		file_name.setTextSize(TextSizeWrapper.getTextSize(0));
		file_size.setTextSize(0.75f*TextSizeWrapper.getTextSize(0));
		file_size.setTypeface(Typeface.DEFAULT);
		
		setStatesOnItem(file_name);
		setStatesOnItem(file_size);
		
		File tmpFile = null;
		String name = null;
		String size = null;
		if (position < getRealCount()) {
			tmpFile = files.get(position);
			if (PARENT_FOLDER.equals(tmpFile.getName())) {
				// The parent entry uses index 1 of the go-parent array for display, while getItem
				// uses index 0 for its description.
				name = "➥ " + mContext.getResources().getStringArray(R.array.garleza_filemanager_go_parent)[1];
			} else if (pickMode == PickMode.FOLDER && tmpFile.getName().equals(context.getString(R.string.garleza_filemanager_utilChooseFolder))) {
				name = mContext.getResources().getStringArray(R.array.garleza_filemanager_util_choose_folder)[0];
			} else if (files.get(position).equals(ListFileSingleton.getInstance().getSdCard())) {
				name =  mContext.getResources().getStringArray(R.array.garleza_filemanager_internal_sdcard_name)[1];
			} else if (files.get(position).equals(ListFileSingleton.getInstance().getExternalSdCard())) {
				name =  mContext.getResources().getStringArray(R.array.garleza_filemanager_external_sdcard_name)[1];
			} else {
				name = tmpFile.getName();
			}
			
			// Directories show no size.
			if (!tmpFile.isDirectory()) {
				size = formatSize(tmpFile.length());
			}
			file_name.setText(name);
			file_size.setText(size);
			// The synthetic rows get no icon; resource 0 clears the image.
			if (tmpFile.getName().equals(PARENT_FOLDER) ||
					tmpFile.getName().equals(context.getString(R.string.garleza_filemanager_utilChooseFolder))) {
				image.setImageResource(0);
			} else {
				image.setImageResource(resolveImageIcone(tmpFile));
			}
		} else {
			// Positions beyond the loaded entries render as a blank row with the item states
			// removed.
			name = "";
			size = "";
			removeStatesOnItem(file_name);
			removeStatesOnItem(file_size);
			file_name.setText(name);
			file_size.setText(size);
			image.setImageResource(0);
		}
		
		if (tmpFile != null) {
			Log.d(TAG, "" + getMimeType(tmpFile.getName()));
		}

		// A text size of 0 hides the size line for directories, blank rows and the choose-folder
		// entry; tmpFile is only reached here when size is non-empty, which happens only for a
		// real file.
		if (size == null || size.length() == 0 || tmpFile.getName().equals(context.getString(R.string.garleza_filemanager_utilChooseFolder))) {
			file_size.setTextSize(0);
		}
					
		return convertView;
	}

	/**
	 * Picks a unit label from the files_sizes array: index 2 with one decimal when length is at
	 * least 1024 KiB, index 1 with one decimal when above 1 KiB, otherwise the raw byte count with
	 * index 0. For example 2048 gives 2.0 with label 1, 1024 gives 1024 with label 0 because 1.0
	 * is not above 1, and 3145728 gives 3.0 with label 2.
	 */
	private String formatSize(long length) {
		double val = length;
		val = val / 1024;
		String ret = "";
		if (val >= 1024) {
			// Go for Mo
			val = val / 1024;
			// String.format uses the default locale, so the decimal separator follows the device
			// setting.
			ret = String.format("%.1f", val) + mContext.getResources().getStringArray(R.array.garleza_filemanager_files_sizes)[2];
		} else if (val > 1) {
			ret = String.format("%.1f", val) + mContext.getResources().getStringArray(R.array.garleza_filemanager_files_sizes)[1];
		} else {
			ret = length + mContext.getResources().getStringArray(R.array.garleza_filemanager_files_sizes)[0];
		}
		return ret;
	}

	/**
	 * Same thresholds and arithmetic as formatSize, but takes its unit labels from the
	 * t2s_files_sizes array; used by getItem.
	 */
	private String formatSizeT2s(long length) {
		double val = length;
		val = val / 1024;
		String ret = "";
		if (val >= 1024) {
			// Go for Mo
			val = val / 1024;
			ret = String.format("%.1f", val) + mContext.getResources().getStringArray(R.array.garleza_filemanager_t2s_files_sizes)[2];
		} else if (val > 1) {
			ret = String.format("%.1f", val) + mContext.getResources().getStringArray(R.array.garleza_filemanager_t2s_files_sizes)[1];
		} else {
			ret = length + mContext.getResources().getStringArray(R.array.garleza_filemanager_t2s_files_sizes)[0];
		}
		return ret;
	}

	/**
	 * Maps a file to a raw icon resource: 0 for a null or nameless file, the folder icon for
	 * directories, otherwise an icon chosen from the type given by getMimeType. The lists are
	 * checked in order archives, documents, photos, videos, text, and an unknown or unlisted type
	 * gets the unknown icon.
	 */
	private int resolveImageIcone(File tmpFile) {
		int imageResource = 0;
		if (tmpFile == null || tmpFile.getName().length() == 0) {
		} else if (tmpFile.isDirectory()) {
			imageResource = R.raw.garleza_filemanager_ico_folder; 
		} else {
			
			String fileMimeType = getMimeType(tmpFile.getName());
			if (fileMimeType == null || fileMimeType.length() == 0) {
				imageResource = R.raw.garleza_filemanager_ico_unknow;
			} else {
				if (MIMETYPES_ARCHIVES.contains(fileMimeType)) {
					imageResource = R.raw.garleza_filemanager_ico_tool;
				} else if (MIMETYPES_DOCUMENTS.contains(fileMimeType)) {
					imageResource = R.raw.garleza_filemanager_ico_document;
				} else if (MIMETYPES_PHOTOS.contains(fileMimeType)) {
					imageResource = R.raw.garleza_filemanager_ico_photo;
				} else if (MIMETYPES_VIDEOS.contains(fileMimeType)) {
					imageResource = R.raw.garleza_filemanager_ico_video;
				} else if (MIMETYPES_TEXT.contains(fileMimeType)) {
					imageResource = R.raw.garleza_filemanager_ico_document;
				} else {
					imageResource = R.raw.garleza_filemanager_ico_unknow;
				}
			}
		}
		return imageResource;
	}
	
	/**
	 * Looks up the MIME type for a file name by its extension. When MimeTypeMap extracts none, the
	 * text after the last dot is used instead, so "report.pdf" yields "pdf" before the lookup;
	 * returns null when no type is known.
	 */
	public static String getMimeType(String url)
	{
	    String type = null;
	    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	    if ((extension == null || extension.length() == 0) && url != null && url.lastIndexOf('.') >= 0) {
	        extension = url.substring(url.lastIndexOf('.') + 1);
	    }
	    if (extension != null) {
	        MimeTypeMap mime = MimeTypeMap.getSingleton();
	        type = mime.getMimeTypeFromExtension(extension);
	    }
	    return type;
	}
		
	/**
	 * Number of loaded entries, including the synthetic parent and choose-folder rows.
	 */
	@Override
	public int getRealCount() {
		return files.size();
	}
	
	/**
	 * Replaces the list with the filtered, sorted contents of location and returns true on every
	 * path, even when listFiles returns null for an unreadable or missing folder, in which case
	 * only synthetic entries remain.
	 */
	public boolean setDirectory (String location){
		Log.d(TAG, "setDirectory : BASE DIRECTORY START = " + FilesHelper.BASE_DIRECTORY);
		// currentPath is set first because the parent-entry check below reads it through
		// getCurrentPath.
		currentPath = location;
		Log.d(TAG, "setDirectory2 : " + location);
		File f = new File(location);
		File[] tmp = f.listFiles(new FilesHelper.FileNameFilter(filters));
		if (tmp != null) {
			Arrays.sort(tmp, new FilesHelper.FilesComparator());
		}
		files.clear();
		if (tmp != null) {
			for (File file : tmp) {
				files.add(file);
			}
		}

		// Adds the parent entry when two storage roots exist, or when there is one root and the
		// current path is not BASE_DIRECTORY.
		if (ListFileSingleton.getInstance().getNbOfSdCards() == 2 ||
				(ListFileSingleton.getInstance().getNbOfSdCards() == 1 && !getCurrentPath().equals(FilesHelper.BASE_DIRECTORY))) {
			files.add(0, new File(".."));
		}
		
		// The choose-folder entry goes right after the parent entry if there is one, otherwise
		// first; its File is built from the label string, and rows recognise it by name.
		if (pickMode == PickMode.FOLDER) {
			if (!files.isEmpty() && files.get(0).getName().equals("..")) {
				files.add(1, new File(context.getString(R.string.garleza_filemanager_utilChooseFolder)));
			} else {
				files.add(0, new File(context.getString(R.string.garleza_filemanager_utilChooseFolder)));
			}
		}
		// Tells the list view to redraw from the new entries.
		notifyDataSetChanged();
		Log.d(TAG, "setDirectory : BASE DIRECTORY START = " + FilesHelper.BASE_DIRECTORY);
		return true;
	}
	
	public String getCurrentPath(){
		return currentPath;
	}
	
	/**
	 * Returns the adapter's own list object, so changes made through it alter what the adapter
	 * shows.
	 */
	public List<File> getList(){
		return files;
	}
	
	/**
	 * Navigates from a row position: -1, or position 0 when it holds the parent entry, moves up by
	 * cutting currentPath at its last slash, e.g. /mnt/sdcard/Music becomes /mnt/sdcard; any other
	 * position opens that entry's absolute path. The && binds tighter than ||, so -1 goes up
	 * whatever the list holds. Returns false without reloading when the derived path is empty, as
	 * for a currentPath of /sdcard.
	 */
	public boolean setDirectory(int location){
		String tmp;
		Log.d(TAG, "setDirectory : " + location);
		if (location == -1 || location == 0 && PARENT_FOLDER.equals(files.get(0).getName())){
			tmp = currentPath.substring(0, currentPath.lastIndexOf("/"));
		} else {
			tmp = files.get(location).getAbsolutePath();
		}
		Log.d(TAG, "setDirectory : newDirectory: " + tmp);
		if (tmp == null || tmp.length() == 0) {
			Log.d(TAG, "setDirectory : return false");
			return false;
		}
		return setDirectory(tmp);
	}
	
	/**
	 * Treats currentPath as the root when it equals BASE_DIRECTORY with or without one trailing
	 * slash; false before any directory is loaded.
	 */
	public boolean isRootDirectory(){
		Log.d(TAG, "isRootDirectory : current = >" + currentPath + "< BASE = >" + FilesHelper.BASE_DIRECTORY + "<");
		boolean ret = false;
		if (currentPath != null && (currentPath.equals(FilesHelper.BASE_DIRECTORY) || currentPath.equals(FilesHelper.BASE_DIRECTORY+"/"))){
			ret =true;
		}
		return ret;
	}
	
	/**
	 * Positions at or past the list size yield false.
	 */
	public boolean isDirectory(int position){
		boolean ret = false;
		if (position < files.size()) {
			ret = files.get(position).isDirectory();
		}
		return ret;
	}
		
	/**
	 * Positions at or past the list size yield null.
	 */
	public File getFile(int position){
		File ret = null;
		if (position < files.size()) {
			ret = files.get(position);
		}
		return ret;
	}						

	/**
	 * Replaces the listing with exactly the two storage roots; currentPath is left unchanged.
	 */
	public void setChoicesFor2SdCards(File sdcard, File sdcardEx){
		files.clear();
		files.add(sdcard);
		files.add(sdcardEx);
		notifyDataSetChanged();
	}

	public void setChoicesFor2SdCards(){
		Log.d(TAG, "setChoicesFor2SdCards : ");
		setChoicesFor2SdCards(ListFileSingleton.getInstance().getSdCard(), ListFileSingleton.getInstance().getExternalSdCard());
	}
	
	/**
	 * True only when the list is exactly the two storage roots in the order setChoicesFor2SdCards
	 * puts them.
	 */
	public boolean isParentsFolders(){
		if (files.size() == 2 && files.get(0).equals(ListFileSingleton.getInstance().getSdCard()) && files.get(1).equals(ListFileSingleton.getInstance().getExternalSdCard())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the index of the entry whose absolute path equals path, or -1 when none matches,
	 * when path is null or empty, or when the list has fewer than two entries.
	 */
	public int getFolderPositionByFolderName(String path) {
		Log.d(TAG, "getFolderPositionByFolderName : " + path);
		int ret = -1;
		if (path != null && path.length() != 0 && files.size() > 1) {
			int i = 0;
			for (File file : files) {
				if (file.getAbsolutePath().equals(path)) {
					return i;
				}
				i++;
			}
		} else {
			// Just stay at -1;
		}
		return ret;
	}

	/**
	 * Only FOLDER mode triggers a redraw; the choose-folder entry itself is added by the next
	 * setDirectory(String) call.
	 */
	public void setPickMode(PickMode mode) {
		this.pickMode = mode;
		if (pickMode == PickMode.FOLDER) {
			notifyDataSetChanged();
		}
	}
	
	

}

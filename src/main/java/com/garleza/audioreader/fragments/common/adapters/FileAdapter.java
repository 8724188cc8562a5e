/*
 * Lists the audio files of one book folder in play order. When the adapter is built, initList
 * takes the files that AudioBook.Mp3FileFilter accepts from the directory at the book's url. It
 * reads each file's CD track-number metadata, puts files with no usable number first in name
 * order, and puts the numbered ones after them in track order. The resulting list decides what
 * position means everywhere else, and titles are file names passed through
 * AudioBook.getFilteredName. Rows are recycled unless the global text size has changed.
 */
package com.garleza.audioreader.fragments.common.adapters;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.fragments.AudioBook;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileAdapter extends ListAbstractAdapter {
	
	static class ViewHolder {
		TextViewList content;
        float textSize = 0;
	}

	/**
	 * Holds the final play order, indexed by list position.
	 */
	protected ArrayList<File> files = new ArrayList<File>();
	private BookInfo infos;

	public FileAdapter(Context context, int layout, BookInfo infos) {
		super(context, layout);
		this.infos = infos;
		initList();
	}

	/**
	 * showNumber is ignored, so numbered and plain titles are the same.
	 */
	public String getTitle(int position, boolean showNumber) {
		if (position < getRealCount()) {
            return AudioBook.getFilteredName(files.get(position).getName());
        }
		return "";
	}
	
	@Override
	public Object getItem(int position) {
		if (position < getRealCount()) {
            return this.getTitle(position, false);
        }
		return "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(mItemLayout, null);
            holder = new ViewHolder();
            holder.content = (TextViewList) convertView.findViewById(R.id.garleza_audioreader_content_list_body);
            holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
            holder.textSize = TextSizeWrapper.getTextSize(0);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();

            if(holder.textSize != TextSizeWrapper.getTextSize(0)){
                convertView = mInflater.inflate(mItemLayout, null);
                holder = new ViewHolder();
                holder.content = (TextViewList) convertView.findViewById(R.id.garleza_audioreader_content_list_body);
                holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
                holder.textSize = TextSizeWrapper.getTextSize(0);
                convertView.setTag(holder);
            }
        }

        if (position < getRealCount()) {
            String display = this.getTitle(position,true);
            holder.content.setText(display);
            setStatesOnItem(holder.content);
        }
        else {
            holder.content.setText("");
            removeStatesOnItem(holder.content);
        }
		return convertView;
	}

	@Override
	public int getRealCount() {
		try {
			return files.size();
		} catch (Throwable e) {
		}
		return 0;
	}

    /**
     * Lombok's SneakyThrows lets checked exceptions escape without a throws clause.
     */
    @lombok.SneakyThrows
    private void initList() {
        files.clear();

        File folderPath = new File(infos.getUrl());
        File [] temp = null; 
        // The File object is never null, so only isDirectory matters. A url that is not a
        // directory leaves the list empty.
        if (folderPath != null && folderPath.isDirectory()) {
            temp = folderPath.listFiles(new AudioBook.Mp3FileFilter());
            if ( temp != null && temp.length > 0) {
                for(int i=0; i<temp.length; i++){
                    files.add(temp[i]);
                }
            }
        }
        // Files without a track number come first, sorted by name, then the others sorted by track number
        final ArrayList<File> noTracks = new ArrayList<File>();
        final ArrayList<Pair<Integer,File>> haveTracks = new ArrayList<Pair<Integer,File>>();
        for (final File f : files) {
            // A new retriever is made for each file and released in finally, even when reading
            // fails.
            final MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
           	try {
           		Log.e("Track", ">" + f.getAbsolutePath());
	            metaRetriever.setDataSource(f.getAbsolutePath());
	            // The tag must be a plain integer to count as numbered. A value like "3/12" fails
	            // parseInt, and that file joins the unnumbered group.
	            final String track = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
	            if (track==null) {
	            	noTracks.add(f);
	            	continue;
	            }
	            try {
	            	final int num = Integer.parseInt(track);
	            	haveTracks.add(new Pair<Integer, File>(num, f));
	            } catch (NumberFormatException nfe) {
	            	noTracks.add(f);
	            }
    		} catch (Exception e) {
    			// Any failure while reading metadata also puts the file in the unnumbered group
    			// instead of aborting the whole list.
    			noTracks.add(f);
    			Log.e("Track", "", e);
    		} finally {
                metaRetriever.release();
    		}
        }
        // String.compareTo is case-sensitive, so "B.mp3" sorts before "a.mp3".
        Collections.sort(noTracks, new Comparator<File>() {

            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });
        // Collections.sort is stable, so two files both tagged 2 keep the order in which listFiles
        // returned them.
        Collections.sort(haveTracks, new Comparator<Pair<Integer,File>>() {

            @Override
            public int compare(Pair<Integer, File> f1, Pair<Integer, File> f2) {
                return f1.first.compareTo(f2.first);
            }
        });
        // Rebuilds the list as the unnumbered files by name, followed by the numbered files by
        // track.
        files.clear();
        files.addAll(noTracks);
        for(final Pair<Integer,File> pair : haveTracks) {
            files.add(pair.second);
        }
    }

}

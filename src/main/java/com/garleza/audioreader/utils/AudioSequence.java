/*
 * Keeps an ordered list of file segments, each a path with a begin and end time, and maps a
 * position on one combined timeline to a file and an offset inside it, and back again. addSequence
 * builds the list. getSequenceInfo sets index as a side effect, and getTime, getCurrent, next and
 * hasMoreSequence then read that index. The list and index go to and from a Parcel in the same
 * order.
 */
package com.garleza.audioreader.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

public class AudioSequence implements Parcelable {
	
	public int index = 0;
	
	private ArrayList<Triple> sequences;
	
	public AudioSequence() {
		sequences = new ArrayList<Triple>();
	}

	/**
	 * A segment that continues the previous one's file is merged into it: (a,0,100) then
	 * (a,100,250) leaves one segment (a,0,250). A begin earlier than that previous end throws.
	 */
	public void addSequence(String path, long begin, long end) throws IllegalStateException  {
		if(sequences.isEmpty()) {
			sequences.add(new Triple(path, begin, end));
		} else {
			Triple t = sequences.get(sequences.size()-1);
			if(!t.filename.equals(path)) {
				sequences.add(new Triple(path, begin, end));
			} else if(begin < t.end) {
				throw new IllegalStateException();
			} else {
				// same file: extend the last sequence
				t.end = end;
			}
		}
	}

	public void clear() {
		index = 0;
		sequences.clear();
	}
	
	/**
	 * Sums segment lengths until the running total passes the requested time, so null comes back
	 * when the list is empty or the time is at or past the total length. Example: (a,0,100) and
	 * (b,500,800) with time 150: 100 <= 150, then 400 > 150, so index becomes 1 and the offset is
	 * 150-100+500 = 550 in b.
	 */
	public Pair<String, Long> getSequenceInfo(long timeinmillis) {
		Pair<String, Long> pair = null;
		long total = 0;
		int i =0;
		for (Triple triple : sequences) {
			total += Math.abs(triple.end - triple.begin);
			if(total <= timeinmillis) {
				i++;
				continue;
			} else {
				index = i;
				total -= Math.abs(triple.end - triple.begin);
				long tmp = timeinmillis - total + triple.begin;
				pair = new Pair<String, Long>(triple.filename, tmp);
				break;
			}
		}
		return pair;
	}
	
	/**
	 * Adds the lengths of the segments before index to the offset inside the current one,
	 * reversing getSequenceInfo: index 1 and track time 550 give 100 + 50 = 150. The list must not
	 * be empty.
	 */
	public long getTime(long currentTrackTimeInMillis) {
		Log.d("AudioSequence", "getTime: currentTrackTimeInMillis=" + String.valueOf(currentTrackTimeInMillis));
		long tmp = 0;
		for (int i = 0; ((i != index) && (i < sequences.size())); i++) {
			tmp += Math.abs(sequences.get(i).end-sequences.get(i).begin);
		}
		Log.d("AudioSequence", "getTime: tmp=" + String.valueOf(tmp));
		tmp +=  currentTrackTimeInMillis - sequences.get(index).begin;
		return tmp;
	}

	public boolean hasMoreSequence() {
		return index < sequences.size()-1;	
	}
	
	public void next() {
		if(index < sequences.size() -1)
			index++;
	}

	public Triple getCurrent() {
		return sequences.get(index);
	}
	
	@Override
	public String toString() {
		return "AudioSequence [sequences=" + sequences + "]";
	}
	public static final Parcelable.Creator<AudioSequence> CREATOR = new Parcelable.Creator<AudioSequence>() {
		@Override
		public AudioSequence createFromParcel(Parcel p) {
			return new AudioSequence(p);
		}
		@Override
		public AudioSequence[] newArray(int size) {
			return new AudioSequence[size];
		}
	};


	private AudioSequence(Parcel p) {
		this();
		// Reads in the order writeToParcel writes: list first, then index.
		p.readTypedList(sequences, Triple.CREATOR);
		index = p.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(sequences);
		dest.writeInt(index);
	}
}

package com.garleza.sounds.ringtones;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

public class RingtoneData implements Comparable<RingtoneData> {

	// Titre de la sonnerie de téléphone
	public String title;

	// identifiant dans la base de données du système
	// mais chaque système (externe ou interne) dispose de sa propre
	// base de données, donc les champs ID ne doivent pas être utilisés sans
	// le champ isExternal
	public long ID;

	// soit la sonnerie est dans la mémoire externe de l'user (sdcard), soit dans
	// la mémoire interne de l'OS
	public boolean isExternal;

	public RingtoneData(long ID, String title, boolean isExternal) {
		this.ID = ID;
		this.title = title;
		this.isExternal = isExternal;
	}

	/**
	 * Orders by title ignoring case. This is not consistent with equals, which compares ID and
	 * isExternal.
	 */
	@Override
	public int compareTo(RingtoneData another) {
		return title.toLowerCase().compareTo((another.title).toLowerCase());
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		return o instanceof RingtoneData //
				? ID == ((RingtoneData) o).ID && isExternal == ((RingtoneData) o).isExternal //
				: false;
	}

	/**
	 * An ID only has meaning in the store it came from, so the base URI is chosen by isExternal.
	 */
	public Uri getUri() {
		return isExternal //
				? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ID)
				: ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, ID);
	}

}

/*
 * Holds the state of one download (source url, local target path, label, byte counts, creation
 * time, status and wifi rule) and carries it across Android parcels. The size and status setters,
 * and the public description and wifi-rule setters, store a value only when it actually changes
 * and then notify the single registered listener, so an observer gets one callback per real
 * change. Equality and hashing use only url and local path, so two elements with different
 * progress compare equal. writeToParcel and the parcel constructor must handle fields in the same
 * order, and the listener is never parcelled.
 */
package com.garleza.downloadmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.garleza.utilities.Debug;
import com.garleza.utilities.UtilityBox;

import java.io.File;

public class GarlezaDownloadElement implements Parcelable
{
	/**
	 * Required by Parcelable to rebuild elements through the private parcel constructor.
	 */
	public static final Parcelable.Creator<GarlezaDownloadElement> CREATOR = new Parcelable.Creator<GarlezaDownloadElement>()
	{
		@Override
		public GarlezaDownloadElement createFromParcel(Parcel source)
		{
			return new GarlezaDownloadElement(source);
		}

		@Override
		public GarlezaDownloadElement[] newArray(int size)
		{
			return new GarlezaDownloadElement[size];
		}
	};

	/** Url of the download */
	private String url;

	/** Local file path on local device (including filename) */
	private String localPath;

	/** User describable short description */
	private String description;

	/** Total size of the download data (bytes) */
	private long totalSize;

	/** Current size of the downloaded data (bytes) */
	private long currentSize;

	/** Creation time in milliseconds (System.currentTimeMillis()) */
	private long creationTime;

	/** Current state of the download */
	private GarlezaDownloadStatus downloadStatus;

	/** Wifi rule to follow */
	private GarlezaDownloadWifiRule wifiRule;

	/**
	 * Define a listener: executed each time something on the element has been
	 * modified
	 */
	private GarlezaDownloadElementListener downloadElementListener;

	/**
	 * Reads fields in exactly the order writeToParcel writes them; status and rule come back from
	 * their enum names, and valueOf throws if a name no longer matches a constant. The listener
	 * stays null after unparcelling.
	 */
	private GarlezaDownloadElement(Parcel in)
	{
		url = in.readString();
		localPath = in.readString();
		description = in.readString();
		totalSize = in.readLong();
		currentSize = in.readLong();
		creationTime = in.readLong();
		downloadStatus = GarlezaDownloadStatus.valueOf(in.readString());
		wifiRule = GarlezaDownloadWifiRule.valueOf(in.readString());
	}

	/**
	 * Package-private constructor, restricted to the download manager package.
	 */
	GarlezaDownloadElement(String url, String localFilePath, String description, long totalSize, long currentSize, GarlezaDownloadStatus status, long creationTime)
	{
		this.url = url;
		this.localPath = localFilePath;
		this.description = description;
		this.totalSize = totalSize;
		this.currentSize = currentSize;
		this.creationTime = creationTime;
		downloadStatus = status;
		// Every element built here starts with WIFI_NORMAL_SIZE; only setWifiRule, copy or
		// unparcelling change it.
		wifiRule = GarlezaDownloadWifiRule.WIFI_NORMAL_SIZE;
	}

	public GarlezaDownloadElement(String url, String localFilePath, String description)
	{
		// -1 for both sizes marks them unknown, so getPercent returns -1 until a positive total is
		// set.
		this(url, localFilePath, description, -1L, -1L, GarlezaDownloadStatus.NOT_STARTED, System.currentTimeMillis());
	}

	/**
	 * Overwrites every data field but keeps this element's own listener and fires no change
	 * notification.
	 */
	void copy(GarlezaDownloadElement garlezaDownloadElement)
	{
		this.url = garlezaDownloadElement.url;
		this.localPath = garlezaDownloadElement.localPath;
		this.description = garlezaDownloadElement.description;
		this.totalSize = garlezaDownloadElement.totalSize;
		this.currentSize = garlezaDownloadElement.currentSize;
		this.creationTime = garlezaDownloadElement.creationTime;
		this.downloadStatus = garlezaDownloadElement.downloadStatus;
		this.wifiRule = garlezaDownloadElement.wifiRule;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		else if (o == null)
		{
			return false;
		}
		else if (!(o instanceof GarlezaDownloadElement))
		{
			return false;
		}
		else
		{
			GarlezaDownloadElement rhs = (GarlezaDownloadElement) o;
			// Only url and localPath decide equality, matching hashCode; both must be non-null on
			// this element.
			return url.equals(rhs.url) && localPath.equals(rhs.localPath);
		}
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	public long getCurrentSize()
	{
		return currentSize;
	}

	public String getDescription()
	{
		return description;
	}

	public GarlezaDownloadStatus getDownloadStatus()
	{
		return this.downloadStatus;
	}

	public String getLocalPath()
	{
		return localPath;
	}

	public int getPercent()
	{
		int result = -1;
		if (totalSize > 0 && currentSize >= 0)
		{
			// Multiplies before dividing so integer truncation happens last, e.g. 512 of 2048
			// bytes gives 51200 / 2048 = 25.
			result = (int) (currentSize * 100 / totalSize);
		}
		return result;
	}

	public long getTotalSize()
	{
		return totalSize;
	}

	public String getInformation()
	{
		// Falls back to the url when the description is null or empty.
		return description != null && description.length() > 0 ? description : url;
	}

	public String getUrl()
	{
		return url;
	}

	/**
	 * Attention ! We don't use description !
	 */
	@Override
	public int hashCode()
	{
		// Combines the same two fields equals compares, so equal elements share a hash.
		return url.hashCode() * 31 + localPath.hashCode();
	}

	public boolean isNeedWifi()
	{
		// The comparison is strict: a total exactly equal to the rule's threshold does not require
		// wifi.
		return totalSize > wifiRule.getSizeBeforeForceWifi();
	}

	public void setDescription(String description)
	{
		// Compares through UtilityBox.areSameString and notifies only when it reports a
		// difference.
		if (!UtilityBox.areSameString(this.description, description, true))
		{
			this.description = description;
			if (downloadElementListener != null)
			{
				downloadElementListener.downloadElementChanged(this);
			}
		}
	}

	public void setWifiRule(GarlezaDownloadWifiRule wifiRule)
	{
		// Null is rejected up front because isNeedWifi and writeToParcel dereference wifiRule.
		if (wifiRule == null)
		{
			throw new NullPointerException("wifiRule musn't be null !");
		}
		else if (this.wifiRule != wifiRule)
		{
			this.wifiRule = wifiRule;
			if (downloadElementListener != null)
			{
				downloadElementListener.downloadElementChanged(this);
			}
		}
	}

	public String textToSpeak(Context ctx)
	{
		// Builds the spoken text from the description, or the file name of localPath when empty,
		// then a newline, then a status phrase.
		String text = this.description;
		if (text == null || text.length() == 0)
		{
			File file = new File(this.localPath);
			text = file.getName();
		}
		StringBuilder info = new StringBuilder(text);
		info.append('\n');
		Resources res = ctx.getResources();
		switch (downloadStatus)
		{
			case COMPLETED:
			{
				info.append(res.getString(R.string.garlezaDownloadManagerDownloadStatusCOMPLETED));
				break;
			}
			case DOWNLOADING:
			{
				// The DOWNLOADING phrase is formatted with getPercent, which is -1 while the total
				// size is unknown.
				info.append(res.getString(R.string.garlezaDownloadManagerDownloadStatusDOWNLOADING, getPercent()));
				break;
			}
			case FAILED:
			{
				info.append(res.getString(R.string.garlezaDownloadManagerDownloadStatusFAILED));
				break;
			}
			case NOT_STARTED:
			{
				info.append(res.getString(R.string.garlezaDownloadManagerDownloadStatusNOT_STARTED));
				break;
			}
			case WAITING_FOR_WIFI:
			{
				info.append(res.getString(R.string.garlezaDownloadManagerDownloadStatusWAITING_FOR_WIFI));
				break;
			}
			case WAITING_FOR_NETWORK:
			{
				info.append(res.getString(R.string.garlezaDownloadManagerDownloadStatusWAITING_FOR_NETWORK));
				break;
			}
			// Any other status leaves only the name and the trailing newline.
			default:
			{
				break;
			}
		}
		return info.toString();
	}

	@Override
	public String toString()
	{
		return Debug.createMessage(url, " => ", localPath);
	}

	void setCurrentSize(long currentSize)
	{
		// Unlike setTotalSize, the current size may move down as well as up.
		if (this.currentSize != currentSize)
		{
			this.currentSize = currentSize;
			if (downloadElementListener != null)
			{
				downloadElementListener.downloadElementChanged(this);
			}
		}
	}

	void setDownloadElementListener(GarlezaDownloadElementListener downloadElementListener)
	{
		this.downloadElementListener = downloadElementListener;
	}

	void setDownloadStatus(GarlezaDownloadStatus downloadStatus)
	{
		if (this.downloadStatus != downloadStatus)
		{
			this.downloadStatus = downloadStatus;
			if (downloadElementListener != null)
			{
				downloadElementListener.downloadElementChanged(this);
			}
		}
	}

	/**
	 * Only grows the total size; smaller values are ignored.
	 */
	void setTotalSize(long totalSize)
	{
		// Only a larger value is kept: with a total of 1000, setTotalSize(800) is ignored, while
		// the first real size always replaces the initial -1.
		if (this.totalSize < totalSize)
		{
			this.totalSize = totalSize;
			if (downloadElementListener != null)
			{
				downloadElementListener.downloadElementChanged(this);
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(url);
		dest.writeString(localPath);
		dest.writeString(description);
		dest.writeLong(totalSize);
		dest.writeLong(currentSize);
		dest.writeLong(creationTime);
		// Enum names are written so the parcel constructor can map them back with valueOf.
		dest.writeString(downloadStatus.name());
		dest.writeString(wifiRule.name());
	}
}

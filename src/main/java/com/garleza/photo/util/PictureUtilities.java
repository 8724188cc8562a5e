/*
 * Holds camera and camcorder setting choices as small selectors, each keeping its own index into
 * its own list. Several of them read a saved choice from DB_SINGLETON, and their change methods
 * write back to it. PictureSizes reduces the camera's supported picture sizes to one per rounded
 * megapixel count and restores a saved width-by-height choice. FlashMode cycles through a fixed
 * list of flash modes for photo or video use, and ScannerFocusMode validates and labels three
 * focus modes. VideosSizes lists the CamcorderProfile qualities the device offers, minus per-model
 * exclusions, and steps through them.
 */
package com.garleza.photo.util;

import static com.garleza.photo.util.DBSingleton.DB_SINGLETON;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.CamcorderProfile;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.garleza.photo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PictureUtilities
{
	/**
	 * Log tag built from the PictureSizes class name, used by VideosSizes when logging.
	 */
	private static final String	TAG	= "Frag" + PictureUtilities.PictureSizes.class.getSimpleName();

	public static class PictureSizes
	{
		/**
		 * One picture size with its pixel count and a rounded-up megapixel figure. Ordering
		 * compares only megaPix, so two sizes with the same figure compare equal.
		 */
		public class PictureSize implements Comparable<PictureSize> {
			public int	width	= -1;
			public int	height	= -1;
			public int	megaPix	= 0;
			public int	pix		= 0;

			public PictureSize(int width, int height){
				this.width = width;
				this.height = height;

				this.pix = this.width * this.height;
				// Integer division then +1: 1920x1080 is 2,073,600 pixels, giving 2 + 1 = 3, and
				// 640x480 gives 0 + 1 = 1.
				megaPix = (pix / 1000000) + 1;
			}

			@Override
			public int compareTo(PictureSize another) {
				int ret = 0;

				ret = (this.megaPix > another.megaPix) ? 1 : ((this.megaPix == another.megaPix) ? 0 : -1);

				return ret;
			}

			public String getFormattedMegaPix() {
				return megaPix + " Mpx";
			}

			public String getSizeString() {
				return (width + "x" + height);
			}
		}

		private ArrayList<PictureSize>	sizeList	= new ArrayList<PictureUtilities.PictureSizes.PictureSize>();
		private int						selected	= 0;

		/**
		 * Returns null when the index is outside the list, for instance when the list is empty.
		 */
		public PictureSize getCurrentSize() {
			if (selected < 0 || selected >= sizeList.size()) {
				return null;
			} else {
				return sizeList.get(selected);
			}
		}

		/**
		 * Returns the live list, deduplicated and sorted by ascending megaPix.
		 */
		public List<PictureSize> getSizes() {
			return sizeList;
		}

		/**
		 * Sorts the sizes by megaPix and keeps one size per megaPix value. Because the sort is
		 * stable, the first size the camera reported in each group survives. format starts at 0
		 * and megaPix is at least 1, so the first entry is always kept. Camera sizes 640x480,
		 * 800x600 and 1920x1080 give megaPix 1, 1 and 3, leaving 640x480 and 1920x1080.
		 */
		public PictureSizes(List<Camera.Size> initList) {
			for (Camera.Size tmp : initList) {
				sizeList.add(new PictureSize(tmp.width, tmp.height));
			}

			Collections.sort(sizeList);

			int format = 0;
			PictureSize s;

			Iterator<PictureSize> iter = sizeList.iterator();
			while (iter.hasNext()) {
				s = iter.next();

				if (format != s.megaPix) {
					format = s.megaPix;
				} else {
					iter.remove();
				}
			}

			Collections.sort(sizeList);

			// The saved choice is a "WxH" string. Anything that does not split into exactly two
			// parts leaves selected at 0, the smallest size, and a non-numeric part throws
			// NumberFormatException.
			String[] sizes = DB_SINGLETON.getPictureSize().split("x");

			if (sizes.length == 2) {
				int width = Integer.valueOf(sizes[0]);
				int height = Integer.valueOf(sizes[1]);
				selected = -1;

				// A zero width or height, or a saved size no longer present after deduplication,
				// falls back to the last entry, the largest megapixel count. If several entries
				// match, the last one wins.
				if (width != 0 && height != 0) {
					int i = 0;

					for (PictureSize tmp : sizeList) {
						if (tmp.height == height && tmp.width == width) {
							selected = i;
						}

						i++;
					}

					if (selected == -1) {
						selected = sizeList.size() - 1;
					}
				} else {
					selected = sizeList.size() - 1;
				}
			}
		}
	}

	public static class FlashMode
	{
		/**
		 * Pairs the id that next returns with the Camera.Parameters flash mode string that is
		 * stored in settings.
		 */
		public static class FlashModeItem {
			public final int	id;
			public final String	androidReferenceParameter;

			public FlashModeItem(int id, String ref){
				this.id = id;
				androidReferenceParameter = ref;
			}
		}

		public static final FlashModeItem	MODE_FLASH_AUTO				= new FlashModeItem(101, Parameters.FLASH_MODE_AUTO);
		public static final FlashModeItem	MODE_FLASH_NO				= new FlashModeItem(102, Parameters.FLASH_MODE_OFF);
		public static final FlashModeItem	MODE_FLASH_YES				= new FlashModeItem(103, Parameters.FLASH_MODE_ON);
		public static final FlashModeItem	MODE_FLASH_TORCH			= new FlashModeItem(104, Parameters.FLASH_MODE_TORCH);
		private List<FlashModeItem>			flash				= null;
		private int							selected			= 0;

		private boolean						isVideoMode			= false;

		/**
		 * Photo flash list in cycling order auto, on, off. The saved mode picks the starting
		 * index, and an unknown or missing one leaves auto selected.
		 */
		public FlashMode(){
			flash = new ArrayList<FlashModeItem>();

			flash.add(MODE_FLASH_AUTO);
			flash.add(MODE_FLASH_YES);
			flash.add(MODE_FLASH_NO);

			String mode = DB_SINGLETON.getFlashMode();
			int i = 0;
			for (FlashModeItem item : flash) {
				if (item.androidReferenceParameter.equals(mode)) {
					selected = i;
				}

				i++;
			}
		}

		/**
		 * Video flash list of torch and off, starting on off. Unlike the photo constructor, it
		 * does not read a saved mode, and isVideoMode makes next store to the video setting.
		 */
		public FlashMode(boolean isVideoMode){
			flash = new ArrayList<PictureUtilities.FlashMode.FlashModeItem>();

			this.isVideoMode = isVideoMode;
			flash.add(MODE_FLASH_TORCH);
			flash.add(MODE_FLASH_NO);

			this.selected = 1;
		}

		/**
		 * Moves to the next mode, wrapping from the last back to index 0, stores its parameter
		 * string under the photo or video setting and returns the item id. In the photo list, auto
		 * goes to on (103), then off (102), then back to auto (101).
		 */
		public int next() {
			if (selected >= flash.size() - 1) {
				selected = 0;
			} else {
				selected++;
			}

			if (!isVideoMode) {
				DB_SINGLETON.setFlashMode(flash.get(selected).androidReferenceParameter);
			} else {
				DB_SINGLETON.setFlashVideoMode(flash.get(selected).androidReferenceParameter);
			}

			return flash.get(selected).id;
		}

		/**
		 * Resets an out-of-range index to 0 before returning, so a non-empty list always yields an
		 * item.
		 */
		public FlashModeItem getCurrentFlashModeObject() {
			if (selected < 0 || selected >= flash.size()) {
				selected = 0;
			}

			return flash.get(selected);
		}

		public List<FlashModeItem> getAvailablesFlashModes() {
			return flash;
		}

		/**
		 * mode 1 stores a photo flash setting, 2 a video one and 3 a scanner one. info must be one
		 * of this instance's mode strings or a plain Exception is thrown, so a photo instance
		 * rejects torch. Any other mode value returns false without checking or storing; otherwise
		 * the result is what the DB_SINGLETON setter returns.
		 */
		public boolean setFlashModeSharedPref(String info, int mode) throws Exception {
			boolean isOK = false;

			switch (mode) {
				case 1:
					boolean is = false;
					for (FlashModeItem item : getAvailablesFlashModes()) {
						if (item.androidReferenceParameter.equals(info)) {
							is = true;
						}
					}

					if (!is) {
						throw new Exception();
					}

					isOK = DB_SINGLETON.setFlashMode(info);
					break;
				case 2:
					is = false;
					for (FlashModeItem item : getAvailablesFlashModes()) {
						if (item.androidReferenceParameter.equals(info)) {
							is = true;
						}
					}

					if (!is) {
						throw new Exception();
					}

					isOK = DB_SINGLETON.setFlashVideoMode(info);
					break;

				case 3:
					is = false;
					for (FlashModeItem item : getAvailablesFlashModes()) {
						if (item.androidReferenceParameter.equals(info)) {
							is = true;
						}
					}

					if (!is) {
						throw new Exception();
					}

					isOK = DB_SINGLETON.setFlashScannerMode(info);
					break;
			}

			return isOK;
		}
	}

	public static class ScannerFocusMode
	{
		public static final String[]	SCANNER_FOCUS_MODE_AVAILABLES	= new String[] { Parameters.FOCUS_MODE_MACRO, Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, Parameters.FOCUS_MODE_AUTO };

		private int										selected							= 0;

		public ScannerFocusMode(){
		}

		/**
		 * Stores info as the scanner focus setting only when it is one of the three listed modes;
		 * otherwise nothing is written and false is returned.
		 */
		public boolean SetFocusSharedPref(String info) {
			boolean is = false;
			boolean isOK = false;

			for (String tmp : SCANNER_FOCUS_MODE_AVAILABLES) {
				if (tmp.equals(info)) {
					is = true;
				}
			}

			if (is) {
				isOK = DB_SINGLETON.setFocusScanner(info);
			} else {
				isOK = false;
			}

			return isOK;
		}

		/**
		 * Maps each listed focus mode to the entry at the same index of the localized focus-mode
		 * array, and any other value gives "no".
		 */
		public String getFormatted(String item, Context context) {
			String ret = "no";
			if (item.equals(SCANNER_FOCUS_MODE_AVAILABLES[0])) {
				ret = context.getResources().getStringArray(R.array.garleza_photo_scanner_focus_mode)[0];
			}

			else if (item.equals(SCANNER_FOCUS_MODE_AVAILABLES[1])) {
				ret = context.getResources().getStringArray(R.array.garleza_photo_scanner_focus_mode)[1];
			}

			else if (item.equals(SCANNER_FOCUS_MODE_AVAILABLES[2])) {
				ret = context.getResources().getStringArray(R.array.garleza_photo_scanner_focus_mode)[2];
			}

			return ret;
		}

	}

	public static class VideosSizes
	{
		/**
		 * Labels indexed by CamcorderProfile quality constant, from QUALITY_LOW at 0 to
		 * QUALITY_QVGA at 7, so index 5 reads "720P (1280x720)".
		 */
		private static String[]							REFERENCES_FORMATTED_SIZES	= new String[] { "LOW", "HIGH", "QCIF (176x144)", "CIF (352x288)", "480P (720x480)", "720P (1280x720)", "1080P (1920x1080)", "QVGA (320x240)" };

		/**
		 * Chosen quality constant, -1 until getMaxSize, getNextSize or setSavedSize sets it.
		 */
		private int										currentSize					= -1;

		private ArrayList<Pair<Integer, Integer>>			sizesList						= null;

		/**
		 * Quality constants excluded on particular device models, chosen by Build.MODEL in
		 * isBanProfile.
		 */
		private static int[]							I9100_BAN_PROFIL							= { CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_QVGA, CamcorderProfile.QUALITY_QCIF, CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_CIF };
		private static int[]							I9300_BAN_PROFIL							= { CamcorderProfile.QUALITY_QVGA, CamcorderProfile.QUALITY_QCIF, CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_CIF };
		private static int[]							I9305_BAN_PROFIL							= { CamcorderProfile.QUALITY_QVGA, CamcorderProfile.QUALITY_QCIF, CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_CIF };
		private static int[]							I9195_BAN_PROFIL							= { CamcorderProfile.QUALITY_QVGA, CamcorderProfile.QUALITY_QCIF, CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_CIF };

		/**
		 * Probes each quality from QCIF to QVGA, which skips LOW and HIGH, and keeps those the
		 * device has and isBanProfile allows. Each pair holds the quality as its first element and
		 * the same value as its second, except QVGA, which is paired with QUALITY_HIGH.
		 */
		private ArrayList<Pair<Integer, Integer>> retrieveSizes() {
			ArrayList<Pair<Integer, Integer>> list = new ArrayList<Pair<Integer, Integer>>();

			for (int i = CamcorderProfile.QUALITY_QCIF; i <= CamcorderProfile.QUALITY_QVGA; i++) {
				if (CamcorderProfile.hasProfile(i) && !isBanProfile(i)) {
					if (i == CamcorderProfile.QUALITY_QVGA) {
						list.add(new Pair<Integer, Integer>(i, CamcorderProfile.QUALITY_HIGH));
					} else {
						list.add(new Pair<Integer, Integer>(i, i));
					}
				}
			}

			return list;
		}

		/**
		 * Looks up the exclusion array for the running model, and models with no array exclude
		 * nothing. On the first listed model every probed quality except 480P is excluded; on the
		 * other three, QCIF, CIF and QVGA are excluded.
		 */
		private static boolean isBanProfile(int profil) {
			String model = Build.MODEL;

			int[] tabRef = null;

			if (model.equals("GT-I9100")) {
				tabRef = I9100_BAN_PROFIL;
			} else if (model.equals("GT-I9300")) {
				tabRef = I9300_BAN_PROFIL;
			} else if (model.equals("GT-I9305")) {
				tabRef = I9305_BAN_PROFIL;
			} else if (model.equals("GT-I9195")) {
				tabRef = I9195_BAN_PROFIL;
			}

			boolean banned = false;
			if (tabRef != null && tabRef.length != 0) {

				for (int tmp : tabRef) {
					if (tmp == profil) {
						banned = true;
						break;
					}
				}
			}

			return banned;
		}

		public VideosSizes(){
			sizesList = retrieveSizes();
		}

		/**
		 * Picks the highest quality constant other than QVGA, unless QVGA is the only entry, then
		 * stores and returns it. Entries CIF (3), 480P (4), 720P (5) and QVGA (7) give 5. An empty
		 * list leaves value at 0, QUALITY_LOW, which is stored too.
		 */
		public int getMaxSize() {
			if (sizesList.size() == 1 && sizesList.get(0).first == CamcorderProfile.QUALITY_QVGA) {
				this.currentSize = sizesList.get(0).first;
				DB_SINGLETON.setVideoSize(currentSize);
				return this.currentSize;
			}

			int value = 0;

			for (Pair<Integer, Integer> tmp : sizesList) {
				if (tmp.first > value && tmp.first != CamcorderProfile.QUALITY_QVGA) {
					value = tmp.first;
				}
			}

			Log.d(TAG, "getMaxSize : " + value);

			this.currentSize = value;
			DB_SINGLETON.setVideoSize(currentSize);
			return this.currentSize;
		}

		public int getCurrentSize() {
			return this.currentSize;
		}

		/**
		 * Advances to the entry after currentSize, wrapping from the last entry to the first, and
		 * stores the choice. With entries 3, 4, 5, 7 and current 5 it returns 7, and from 7 it
		 * returns 3. A current value absent from the list returns -1 and changes nothing, and an
		 * unset current falls through to getMaxSize.
		 */
		public int getNextSize() {
			if (currentSize != -1) {
				int pos = 0;
				for (Pair<Integer, Integer> tmp : sizesList) {
					if (tmp.first == currentSize && pos == sizesList.size() - 1) {
						currentSize = sizesList.get(0).first;
						DB_SINGLETON.setVideoSize(currentSize);
						return currentSize;
					}

					else if (tmp.first == this.currentSize) {
						currentSize = sizesList.get(pos + 1).first;
						DB_SINGLETON.setVideoSize(currentSize);
						return currentSize;
					}

					pos++;
				}
			} else {
				return this.getMaxSize();
			}

			return -1;
		}

		/**
		 * Restores the saved quality, where -1 means none was saved, so the maximum is chosen and
		 * stored. A saved value is used as is, without checking it against sizesList.
		 */
		public void setSavedSize(Context applicationContext) {
			int saved = Integer.valueOf(DB_SINGLETON.getVideoSize());

			if (saved == -1) {
				this.currentSize = this.getMaxSize();
			} else {
				this.currentSize = saved;
			}
		}

		/**
		 * Returns the label whose index is the quality constant, so 6 gives "1080P (1920x1080)". A
		 * negative size gives "error".
		 */
		public String getSizeFormatted(int size) {
			if (size >= 0 && this.currentSize <= REFERENCES_FORMATTED_SIZES.length) {
				return REFERENCES_FORMATTED_SIZES[size];
			} else {
				return "error";
			}
		}

		/**
		 * Returns the live list of (quality, paired profile) entries.
		 */
		public ArrayList<Pair<Integer, Integer>> getAvailablesSizes() {
			return sizesList;
		}
	}
}

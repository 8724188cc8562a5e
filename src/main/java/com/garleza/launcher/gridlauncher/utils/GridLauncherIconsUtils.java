package com.garleza.launcher.gridlauncher.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.garleza.launcher.R;
import com.garleza.utilities.binaryimage.BinaryImage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static loaders that turn an icon descriptor or resource id into a Bitmap or Drawable.
 * IOException is caught and logged, so callers get null rather than an exception.
 */
public class GridLauncherIconsUtils {

	/**
	 * Load icon from resources
	 * @param context
	 * @param idFile
	 * @param backgroundColor
	 * @param foregroundColor
	 * @return the binarized bitmap, or null on failure
	 */
	public static Bitmap loadResBinarizedIcon(Context context, int idFile, int backgroundColor, int foregroundColor) {
		Bitmap result = null;
		try {
			BinaryImage binaryImage = BinaryImage.read(context.getResources(), idFile);
			if (binaryImage != null) {
				result = binaryImage.toBitmap(backgroundColor, foregroundColor);
			}
		} catch (IOException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Load icon from assets resources.
	 * @param assetManager
	 * @param assetsFile
	 * @param backgroundColor
	 * @param foregroundColor
	 * @return the binarized bitmap, or null on failure
	 */
	@Deprecated
	public static Bitmap loadResBinarizedIcon(AssetManager assetManager, String assetsFile, int backgroundColor, int foregroundColor) {
		Bitmap result = null;
		try {
			BinaryImage binaryImage = BinaryImage.read(assetManager.open(assetsFile));
			if (binaryImage != null) {
				result = binaryImage.toBitmap(backgroundColor, foregroundColor);
			}
		} catch (IOException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Load a normal icon from assets, downsampled so that its largest side is about 128 pixels.
	 * @param assetManager
	 * @param assetsFile
	 * @return the bitmap, or null on failure
	 */
	@Deprecated
	public static Bitmap loadResNormalIcon(AssetManager assetManager, String assetsFile) {
		Bitmap result = null;
		BitmapFactory.Options options = new BitmapFactory.Options();

		InputStream istr = null;
		try {
			// Load image size
			options.inJustDecodeBounds = true;
			istr = assetManager.open(assetsFile);
			// With inJustDecodeBounds set, this call only fills outWidth and outHeight. It returns
			// no bitmap, and it reads the stream for the bounds.
			BitmapFactory.decodeStream(istr, null, options);
			istr.close();

			// Adjust size
			if (options != null) {
				// Adjust dimensions
				int maxdim = options.outHeight;
				if (maxdim < options.outWidth) {
					maxdim = options.outWidth;
				}
				// Integer division. For a 1000 px side the loop stops at 8 (1000/8 = 125 ≤ 128),
				// and the extra step below makes it 9. For a 129 px side: 2, then 3. Sides of 128
				// or less keep 1.
				int screendim = 128;
				int facteur = 1;
				if (maxdim / facteur > screendim) {
					facteur++;
					while (maxdim / facteur > screendim) {
						facteur++;
					}
				}
				// The extra step is applied only when downsampling is already needed, so small
				// icons are never reduced.
				if (facteur > 1) {
					facteur++;
				}

				options.inJustDecodeBounds = false;
				options.inScaled = true;
				options.inSampleSize = facteur;

				// The bounds pass has already read the first stream, so the asset is opened again
				// for the real decode.
				istr = assetManager.open(assetsFile);
				result = BitmapFactory.decodeStream(istr, null, options);
			}
		} catch (IOException e) {
			result = null;
			e.printStackTrace();
		} finally {
			if (istr != null) {
				try {
					istr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Load bitmap from SDCard
	 * @param pathFile
	 * @return the bitmap
	 */
	public static Bitmap loadSdCardIcon(String pathFile) {
		
		BitmapFactory.Options options = new BitmapFactory.Options();

		// Load image size
		options.inJustDecodeBounds = true;
		// Returns null without throwing when the path cannot be decoded. The result is also null
		// in that case.
		BitmapFactory.decodeFile(pathFile, options);

		// Adjust size
		Bitmap result = null;
		if (options != null) {
			// Adjust dimensions
			int maxdim = options.outHeight;
			if (maxdim < options.outWidth) {
				maxdim = options.outWidth;
			}
			int screendim = 128;
			int facteur = 1;
			if (maxdim / facteur > screendim) {
				facteur++;
				while (maxdim / facteur > screendim) {
					facteur++;
				}
			}
			if (facteur > 1) {
				facteur++;
			}

			options.inJustDecodeBounds = false;
			options.inScaled = true;
			options.inSampleSize = facteur;
			result = BitmapFactory.decodeFile(pathFile, options);
		}
		return result;
	}

	/**
	 * Load a drawable based on configuration
	 * @param context
	 * @param resources
	 * @param idIcon
	 * @return the drawable, or null if idIcon is not positive
	 */
	public static Drawable loadResDrawableNormalIconAdjusted(Context context, Resources resources, int idIcon) {
		Drawable result = null;
		if (idIcon > 0) {
			// A positive value raises the density used to pick the drawable. Zero or negative
			// keeps the normal lookup.
			int densityDpi = context.getResources().getInteger(R.integer.home_icons_alt_dpi);
			if (densityDpi <= 0) {
				result = resources.getDrawable(idIcon);
			} else {
				DisplayMetrics displayMetrics = new DisplayMetrics();
				WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				display.getMetrics(displayMetrics);
				// Never goes below the screen density. Screen 320 with a configured 480 loads the
				// 480 variant; screen 640 with 480 stays at 640.
				densityDpi = Math.max(displayMetrics.densityDpi, densityDpi);
				result =  resources.getDrawableForDensity(idIcon, densityDpi);
			}
		}
		return result;
	}
	
	/**
	 * Load a normal image from resources.
	 * @param context
	 * @param idFile
	 * @return the bitmap, or null if idFile is not positive
	 */
	private static Bitmap loadResDrawableNormalIcon(Context context, int idFile) {
		Bitmap result;
		if (idFile <= 0) {
			result = null;
		} else {
			// Goes through the density-adjusted lookup so both loaders pick the same variant.
			Drawable drawable = loadResDrawableNormalIconAdjusted(context, context.getResources(), idFile);
			result = GridLauncherUtils.drawableToBitmap(drawable);
		}
		return result;
	}

	/**
	 * Load a binarized image from resources.
	 * @param context
	 * @param idFile
	 * @param backgroundColor
	 * @param foregroundColor
	 * @return the bitmap, or null on failure
	 */
	private static Bitmap loadResDrawableBinarizedIcon(Context context, int idFile, int backgroundColor, int foregroundColor) {
		Bitmap result = null;
		if (idFile <= 0) {
			result = null;
		} else {
			try {
				BinaryImage binaryImage = BinaryImage.read(context.getResources(), idFile);
				if (binaryImage != null) {
					return binaryImage.toBitmap(backgroundColor, foregroundColor);
				}
			} catch (IOException e) {
				result = null;
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Load resource icon.
	 * @param context
	 * @param icon
	 * @param backgroundColor
	 * @param foregroundColor
	 * @return the bitmap, or null if it cannot be loaded
	 */
	public static Bitmap loadIcon(Context context, String icon, int backgroundColor, int foregroundColor) {
		// The descriptor's prefix selects the source. Anything without a known prefix returns
		// null.
		if (icon == null) {
			return null;
		}
		AssetManager assetManager = context.getAssets();
		Bitmap bitmapIcon = null;

		// Case of built-in drawable library
		if (icon.startsWith("#RES_DRAWABLE$")) {
			String libraryKey = icon.substring("#RES_DRAWABLE$".length());
			
			// Try the icon in the preferred style
			int idFile;
			if (GridLauncherPreferences.i().isBinarizedIcons()) {
				if (PredefinedIcons.isBinarizedIcon(libraryKey)) {
					idFile = PredefinedIcons.getIdIcon(libraryKey);
				} else if (PredefinedIcons.isNormalIcon(libraryKey)) {
					idFile = PredefinedIcons.getBinarizedIconFromNormalIcon(libraryKey);
				} else {
					idFile = 0;
				}
				bitmapIcon = loadResDrawableBinarizedIcon(context, idFile, backgroundColor, foregroundColor);		
			} else {
				if (PredefinedIcons.isNormalIcon(libraryKey)) {
					idFile = PredefinedIcons.getIdIcon(libraryKey);
				} else if (PredefinedIcons.isBinarizedIcon(libraryKey)) {
					idFile = PredefinedIcons.getNormalIconFromBinarizedIcon(libraryKey);
				} else {
					idFile = 0;
				}
				bitmapIcon = loadResDrawableNormalIcon(context, idFile);		
			}
			
			// Try the other way (normal or binarized)
			if (bitmapIcon == null) {
				if (PredefinedIcons.isBinarizedIcon(libraryKey)) {
					bitmapIcon = loadResDrawableBinarizedIcon(context, PredefinedIcons.getIdIcon(libraryKey), backgroundColor, foregroundColor);
				} else if (PredefinedIcons.isNormalIcon(libraryKey)) {
					bitmapIcon = loadResDrawableNormalIcon(context, PredefinedIcons.getIdIcon(libraryKey));
				}
			}
			
		} else if (icon.startsWith("#SDCARD$")) {
			String pathFile = icon.substring("#SDCARD$".length());
			bitmapIcon = loadSdCardIcon(pathFile);
		} else if (icon.startsWith("#RES_BINARIZED$")) {
			String assetsFile = icon.substring("#RES_BINARIZED$".length());
			bitmapIcon = loadResBinarizedIcon(assetManager, assetsFile, backgroundColor, foregroundColor);
		} else if (icon.startsWith("#RES_NORMAL$")) {
			String assetsFile = icon.substring("#RES_NORMAL$".length());
			bitmapIcon = loadResNormalIcon(assetManager, assetsFile);
		}
		return bitmapIcon;
	}
	
}

/*
 * Builds a camera-settings menu screen. Each row shows the current value of a setting, and
 * activating a row opens a submenu of choices. Each doMenuOrGetValue method reads the saved value
 * from DBSingleton and builds a list of ElementAdapterFragmentMenuDynamic choices. With doMenu
 * false it returns the saved choice's display name, which onCreateView uses for row suffixes; with
 * doMenu true it launches a FragmentMenuDynamic that answers back to this fragment. Opening a
 * submenu stores a numeric code in currentMode, and setResponse dispatches on that code to save
 * the pick, so a response must follow the call that opened its submenu. Photo sizes need the
 * device camera, so an AsyncTask opens, queries and releases it, and the NO key waits for that
 * task before closing the screen.
 */
package com.garleza.photo.fragments;

import static com.garleza.photo.util.PictureUtilities.FlashMode.MODE_FLASH_AUTO;
import static com.garleza.photo.util.PictureUtilities.FlashMode.MODE_FLASH_NO;
import static com.garleza.photo.util.PictureUtilities.FlashMode.MODE_FLASH_TORCH;
import static com.garleza.photo.util.PictureUtilities.FlashMode.MODE_FLASH_YES;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.photo.R;
import com.garleza.photo.adapters.AdapterFragmentMenuDynamic;
import com.garleza.photo.adapters.AdapterFragmentMenuDynamic.ElementAdapterFragmentMenuDynamic;
import com.garleza.photo.adapters.MenuDynamicResponse;
import com.garleza.photo.util.DBSingleton;
import com.garleza.photo.util.PictureUtilities.FlashMode;
import com.garleza.photo.util.PictureUtilities.FlashMode.FlashModeItem;
import com.garleza.photo.util.PictureUtilities.PictureSizes;
import com.garleza.photo.util.PictureUtilities.PictureSizes.PictureSize;
import com.garleza.photo.util.PictureUtilities.ScannerFocusMode;
import com.garleza.photo.util.PictureUtilities.VideosSizes;
import com.garleza.utilities.CameraUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Instances come only from createInstance, since the constructor is private.
 */
public class FragmentMenuCameraParameters extends FragmentScreenListContextual implements MenuDynamicResponse
{
	private static final String TAG = FragmentMenuCameraParameters.class.getSimpleName();

	/**
	 * Code of the submenu last opened or read, which setResponse dispatches on: 100 camera, 101
	 * photo flash, 102 photo size, 103 video flash, 104 video size, 105 scanner flash, 106 scanner
	 * focus, 107 facial recognition. The camera and facial-recognition methods set it even when
	 * only reading a value.
	 */
	private int currentMode = 0;

        /**
         * item position selected for keyboard action in screen
         */
	private int itemSelected = 0;

        /**
         * the flash available modes
         */
	private FlashMode flashMode = null;

        /**
         * the picture sizes
         */
	private PictureSizes pictureSizes = null;

	/**
	 * Replaced by each scanner-focus and facial-recognition call; setResponse case 106 saves
	 * through the instance from the latest of those calls.
	 */
	private ScannerFocusMode focusMode = null;

	/**
	 * Held only while the background task reads parameters; doInBackground sets it back to null
	 * after release, so each load opens the camera anew.
	 */
	private Camera camera = null;

	/**
	 * Running photo-size task, or null when none is pending. While non-null it blocks a second
	 * task and makes the NO key defer closing; onPostExecute clears it.
	 */
	private CameraLoadingForPhotoSize cameraLoading = null;

	/**
	 * Entry code given to createInstance; onResume maps 201, 202 and 203 to list positions 2, 0
	 * and 5, and any other value, including the default -1, leaves the selection alone.
	 */
	private int mode = -1;

	/**
	 * Last display name passed to setPhotoSizeValue; null when the task found no size to show.
	 */
	private String photoSizeValue = null;

	/**
	 * Incremented on every onPause call.
	 */
	private int launch = 0;

	/**
	 * itemMenu is the menu array resource chosen in createInstance; the item layout and the second
	 * array resource are fixed.
	 */
	private FragmentMenuCameraParameters(int itemMenu, int mode)
	{
		super(itemMenu, R.layout.layout_list_item, R.array.garleza_photo_operation_menu_parameters);
		this.mode = mode;
	}

	/**
	 * List of names of devices with face recognition not available
	 */
	public static final String DEVICES_RECOGNITION_NOT_SUPPORTED = CameraUtils.FACES_DETECTION_NOT_WORKING_BACK_CAMERA_DEVICES;

	/**
	 * Uses mode -1, which matches no case in onResume, so the list keeps its default selection.
	 */
	public static FragmentMenuCameraParameters createInstance()
	{
		return createInstance(-1);
	}
	
	public static FragmentMenuCameraParameters createInstance(int mode)
	{
		int itemMenu = R.array.garleza_photo_menu_camera_parameters;

                // With two or more cameras the two-camera menu array is used, and onCreateView
                // also shows which camera is chosen only in that case.
                if (Camera.getNumberOfCameras() >= 2) {
                    itemMenu = R.array.garleza_photo_menu_camera_parameters_2_cameras;
                }
		
		return new FragmentMenuCameraParameters(itemMenu, mode);
	}

	/**
	 * Removes the three flash rows when CameraUtils reports no flash; otherwise namesToRemove
	 * stays empty and the adapter is left untouched.
	 */
	@Override
	public void filterAdapterList()
	{
		final HashSet<Integer> namesToRemove = new HashSet<Integer>();
		
		/**
		 * on retire les options de flash non disponible sur l'appareil
		 */
		if (!CameraUtils.hasFlash(parent))
		{
			namesToRemove.add(R.array.garleza_photo_menu_camera_parameters_flash_photo);
			namesToRemove.add(R.array.garleza_photo_menu_camera_parameters_flash_video);
			namesToRemove.add(R.array.garleza_photo_menu_camera_parameters_flash_scanner);
		}

		// The guard skips a missing or empty adapter and the case where nothing is to be removed,
		// so notifyDataSetChanged runs only after a real change.
		if (mAdapter != null && getAdapter().listElements.length > 0 && namesToRemove.size() > 0)
		{
			// The new length assumes each removed id appears exactly once in listElements; with 9
			// rows and all three flash rows present, temp holds 6 ids.
			final int newLength = getAdapter().listElements.length - namesToRemove.size();

			final int[] temp = new int[newLength];

			// i scans every old row while j advances only on kept ones, so kept rows stay in their
			// original order.
			for (int i = 0, j = 0; i < getAdapter().listElements.length; i++)
			{					
				if (!namesToRemove.contains(getAdapter().listElements[i]))
				{
					temp[j++] = getAdapter().listElements[i];
				}
			}

			getAdapter().listElements = temp;		
			getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * After the base view is built, each setting's current display name is read without opening a
	 * menu and shown as a bracketed suffix on its row. A null value leaves that row without a
	 * suffix. Photo size is not read here; it arrives later through setPhotoSizeValue.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		
		final StringBuilder sb = new StringBuilder();

		// These reads run in this order and each one replaces flashMode or focusMode, so
		// afterwards flashMode is the instance from the scanner-flash call. On supported devices
		// the facial-recognition read also leaves currentMode at 107.
		final String smode = doMenuOrGetValuePhotoFlash(false);
		final String smodeVideo = doMenuOrGetValueVideoFlash(false);
		final String smodeScanner = doMenuOrGetValueScannerFlash(false);
		final String sFacialRecognition = doMenuOrGetValueFacialRecognition(false);
		final String sVideoSize = doMenuOrGetValueVideoSize(false);
		final String sScannerFocus = doMenuOrGetValueScannerFocus(false);

		if (smode != null)
		{
			// The shared builder is cleared before each suffix so text from an earlier row does
			// not carry over.
			sb.setLength(0);

			// A display name X becomes the suffix " [X]", and the same string is passed as both
			// setExtra values.
			sb.append(" [").append(smode).append("]");

			setExtra(R.array.garleza_photo_menu_camera_parameters_flash_photo, sb.toString(), sb.toString());
		}

		if (smodeVideo != null)
		{
			sb.setLength(0);

			sb.append(" [").append(smodeVideo).append("]");

			setExtra(R.array.garleza_photo_menu_camera_parameters_flash_video, sb.toString(), sb.toString());
		}

		if (smodeScanner != null)
		{
			sb.setLength(0);

			sb.append(" [").append(smodeScanner).append("]");

			setExtra(R.array.garleza_photo_menu_camera_parameters_flash_scanner, sb.toString(), sb.toString());
		}

		if (sFacialRecognition != null)
		{
			sb.setLength(0);

			sb.append(" [").append(sFacialRecognition).append("]");

			setExtra(R.array.garleza_photo_menu_camera_parameters_facial_recognition, sb.toString(), sb.toString());
		}

		if (sVideoSize != null)
		{
			sb.setLength(0);

			sb.append(" [").append(sVideoSize).append("]");

			setExtra(R.array.garleza_photo_menu_camera_parameters_size_video, sb.toString(), sb.toString());
		}

		if (sScannerFocus != null)
		{
			sb.setLength(0);

			sb.append(" [").append(sScannerFocus).append("]");

			setExtra(R.array.garleza_photo_menu_camera_parameters_focus_scanner, sb.toString(), sb.toString());
		}

                if (Camera.getNumberOfCameras() >= 2) {

                      String cameraDisplay = null;

                      // 0 is shown as the back camera and 1 as the front; any other stored value
                      // leaves cameraDisplay null and the row without a suffix.
                      int cameraChoosen = DBSingleton.DB_SINGLETON.getCameraChoosen();

        			  if (cameraChoosen == 0){
                            cameraDisplay = getString(R.string.garleza_photo_menu_camera_parameters_camera_back);
                      }
                      else if (cameraChoosen == 1) {
                          cameraDisplay = getString(R.string.garleza_photo_menu_camera_parameters_camera_front);
                      }

                      if (cameraDisplay != null) {

                            sb.setLength(0);

                            sb.append(" [");
                            sb.append(cameraDisplay);
                            sb.append("]");

    			            setExtra(R.array.garleza_photo_menu_camera_parameters_camera, sb.toString(), sb.toString());
                      }
                }
		
		return v;
	}

	@Override
	public boolean isAutoFillList()
	{
		return true;
	}

	/**
	 * Parametre du mode flash
	 */
	public void photoFlash()
	{
            // Opening the menu goes through the same method that onCreateView uses for reading,
            // here with doMenu true.
            doMenuOrGetValuePhotoFlash(true);
	}

	/**
	 * Lists the flash modes FlashMode reports and names each one from the photo flash-modes string
	 * array by matching its Android parameter: auto takes index 0, on 1 and off 2. It then either
	 * opens the choice submenu or returns the saved mode's display name.
	 */
	private String doMenuOrGetValuePhotoFlash(final boolean doMenu)
	{
		String res = null;

		// flashMode is rebuilt on every call, and setResponse case 101 saves through it, so this
		// menu call must run before its response arrives.
		flashMode = new FlashMode();

		int itemToCheck = 0;

		final List<ElementAdapterFragmentMenuDynamic> elements = new ArrayList<ElementAdapterFragmentMenuDynamic>();

		/**
		 * si on affiche le menu
		 */
		if (doMenu)
		{
			this.currentMode = 101;
		}

		// Each element starts with a null display name and keeps the mode's Android parameter
		// string as info; modes other than auto, on and off keep a null name.
		for (final FlashModeItem fmi : flashMode.getAvailablesFlashModes())
		{
			elements.add(new ElementAdapterFragmentMenuDynamic(null, fmi.androidReferenceParameter));
		}

		// saveditem must not be null, since equals is called on it for every element.
		final String saveditem = DBSingleton.DB_SINGLETON.getFlashMode();

		/**
		 * on prend le nom commercial des modes en fonction de l'ordinal du flashmode
		 */
		for (final ElementAdapterFragmentMenuDynamic ea : elements)
		{
			if (ea.getInfo().equals(MODE_FLASH_AUTO.androidReferenceParameter))
			{
				ea.setDisplayName(parent.getResources().getStringArray(R.array.garleza_photo_menu_take_picture_flash_modes)[0]);
			}
			else if (ea.getInfo().equals(MODE_FLASH_YES.androidReferenceParameter))
			{
				ea.setDisplayName(parent.getResources().getStringArray(R.array.garleza_photo_menu_take_picture_flash_modes)[1]);
			}
			else if (ea.getInfo().equals(MODE_FLASH_NO.androidReferenceParameter))
			{
				ea.setDisplayName(parent.getResources().getStringArray(R.array.garleza_photo_menu_take_picture_flash_modes)[2]);
			}

			/**
			 * si l'element est le mode de flash deja selectionne : on marque permet de pre selectionner le flash dans le menu
			 */
			if (saveditem.equals(MODE_FLASH_AUTO.androidReferenceParameter))
			{
				// The checked index depends only on the saved mode, not on the element being
				// visited: auto gives 0, on 1 and off 2, which presumes the available modes come
				// in that order. An unrecognized saved value leaves 0.
				itemToCheck = 0;
			}
			else if (saveditem.equals(MODE_FLASH_YES.androidReferenceParameter))
			{
				itemToCheck = 1;
			}
			else if (saveditem.equals(MODE_FLASH_NO.androidReferenceParameter))
			{
				itemToCheck = 2;
			}
		}

		if (doMenu)
		{
			/**
			 * on affiche le menu pour choisir le mode de flash
			 */
			final AdapterFragmentMenuDynamic afmd = new AdapterFragmentMenuDynamic(elements, getResources().getStringArray(R.array.garleza_photo_menu_camera_parameters_flash_photo)[0], parent.getApplicationContext(), itemToCheck);

			// The submenu gets this fragment as its MenuDynamicResponse, so the user's choice
			// comes back through setResponse with currentMode 101.
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMenuDynamic(afmd, this), true);
		}
		else
		{
			// Bounds check for fewer available modes than the fixed index; for example, two modes
			// with off saved (index 2) returns null.
			if (itemToCheck >= 0 && itemToCheck < elements.size())
			{					
				res = elements.get(itemToCheck).getDisplayName();
			}
		}

		return res;
	}

        /**
         * Moves the list to a preset row chosen by the entry mode; for example,
         * createInstance(203) selects position 5 on every resume.
         */
        @Override
	public void onResume()
	{
		super.onResume();

		switch (mode)
		{
		case 201:
			{
				listViewMenu.setSelection(2);
				break;
			}
		case 202:
			{
				listViewMenu.setSelection(0);
				break;
			}

                case 203:
			{
				listViewMenu.setSelection(5);
				break;
			}

		default:
			{
				break;
			}
		}
	}

	public void chooseCamera()
	{
		doMenuOrGetValueCameraChoosen(true);
	}
	
	/**
	 * Parametre de la taille de photo
	 */
	public void photoSize()
	{
            // Starts the photo-size task in menu mode; the submenu appears only when loading
            // finishes.
            doMenuOrGetValuePhotoSize(true);
	}

	/**
	 * The photo-size task calls this when it only reads the value. A non-null name becomes the "
	 * [name]" suffix of the photo-size row and the adapter is refreshed, while null only clears
	 * the stored field and leaves the row as it was.
	 */
	public void setPhotoSizeValue(final String photoSize)
	{
		this.photoSizeValue = photoSize;

		if (photoSize != null)
		{
			final StringBuilder sb = new StringBuilder();

			sb.append(" [").append(this.photoSizeValue).append("]");

			setExtra(R.array.garleza_photo_menu_camera_parameters_size_photo, sb.toString(), sb.toString());

			getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Always returns null, because the value needs the camera and is delivered later by the
	 * background task, either as a submenu or through setPhotoSizeValue. While a task is pending,
	 * another call only repeats the mode change and toast.
	 */
	private String doMenuOrGetValuePhotoSize(final boolean doMenu)
	{		
            /**
             * on affiche le menu pour choisir
             */
            if (doMenu)
            {
                    this.currentMode = 102;		
                    makeToast(getString(R.string.garleza_photo_t2s_loading));		
            }

            /**
             * si on affiche le menu ou si on veut toujours la valeur : appel de la tache en fond pour charger la caméra	
             */
            if (cameraLoading == null)
            {
                    cameraLoading = new CameraLoadingForPhotoSize(doMenu);

                    // execute runs doInBackground off the main thread and onPostExecute back on
                    // it.
                    cameraLoading.execute(new Void[]{});		
            }

            return null;		
	}	

	/**
	 * Same pattern as the photo flash method, but with FlashMode(true), the saved video flash
	 * value and names from the movie flash-modes array: torch at index 0, off at index 1.
	 */
	private String doMenuOrGetValueVideoFlash(final boolean doMenu)
	{
		String res = null;

		/**
		 * si on affiche le menu
		 */
		if (doMenu)
		{
			this.currentMode = 103;
		}

		flashMode = new FlashMode(true);

		int itemToCheck = 0;

		final List<ElementAdapterFragmentMenuDynamic> elements = new ArrayList<ElementAdapterFragmentMenuDynamic>();

		for (final FlashModeItem fmi : flashMode.getAvailablesFlashModes())
		{
			elements.add(new ElementAdapterFragmentMenuDynamic(null, fmi.androidReferenceParameter));
		}

		final String saveditem = DBSingleton.DB_SINGLETON.getFlashVideoMode();

		/**
		 * on prend le nom commercial des modes en fonction de l'ordinal du flashmode
		 */
		for (final ElementAdapterFragmentMenuDynamic ea : elements)
		{
			if (ea.getInfo().equals(MODE_FLASH_TORCH.androidReferenceParameter))
			{
				ea.setDisplayName(parent.getResources().getStringArray(R.array.garleza_photo_menu_take_movie_flash_modes)[0]);
			}
			else if (ea.getInfo().equals(MODE_FLASH_NO.androidReferenceParameter))
			{
				ea.setDisplayName(parent.getResources().getStringArray(R.array.garleza_photo_menu_take_movie_flash_modes)[1]);
			}

			/**
			 * si l'element est le mode de flash deja selectionné : on marque permet de pre selectionner le flash dans le menu
			 */
			if (saveditem.equals(MODE_FLASH_TORCH.androidReferenceParameter))
			{
				// Again the index comes from the saved value only: torch gives 0, off gives 1, and
				// anything else leaves 0.
				itemToCheck = 0;
			}
			else if (saveditem.equals(MODE_FLASH_NO.androidReferenceParameter))
			{
				itemToCheck = 1;
			}
		}

		if (doMenu)
		{
			/**
			 * on affiche le menu pour choisir le mode de flash
			 */
			final AdapterFragmentMenuDynamic afmd = new AdapterFragmentMenuDynamic(elements, getResources().getStringArray(R.array.garleza_photo_menu_camera_parameters_flash_video)[0], parent.getApplicationContext(), itemToCheck);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMenuDynamic(afmd, this), true);
		}
		else
		{
			if (itemToCheck >= 0 && itemToCheck < elements.size())
			{
				res = elements.get(itemToCheck).getDisplayName();
			}
		}

		return res;
	}

	/**
	 * Offers back (object 0) and front (object 1). The stored index is used directly as both the
	 * preselected row and the lookup position, so values outside 0 to 1 return null. currentMode
	 * is set to 100 even when only reading.
	 */
	private String doMenuOrGetValueCameraChoosen(final boolean doMenu)
	{
            this.currentMode = 100;

            int cameraChoosen = DBSingleton.DB_SINGLETON.getCameraChoosen();

           /**
             * camera arriere (0) et camera avant (1)
             */
            List<ElementAdapterFragmentMenuDynamic> elements = new ArrayList<ElementAdapterFragmentMenuDynamic>();
            elements.add(new ElementAdapterFragmentMenuDynamic(getString(R.string.garleza_photo_menu_camera_parameters_camera_back), 0));
            elements.add(new ElementAdapterFragmentMenuDynamic(getString(R.string.garleza_photo_menu_camera_parameters_camera_front), 1));

            if (doMenu)
            {
                    /**
                     * on affiche le menu pour choisir la camera
                     */
                    final AdapterFragmentMenuDynamic afmd = new AdapterFragmentMenuDynamic(elements,  getString(R.string.garleza_photo_menu_camera_parameters_flash_camera_display), parent.getApplicationContext(), cameraChoosen);
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMenuDynamic(afmd, this), true);
            }
            else
            {
                    if (cameraChoosen >= 0 && cameraChoosen < elements.size())
                    {
                            return elements.get(cameraChoosen).getDisplayName();
                    }
            }

            return null;
	}

	/**
	 * Parametre du mode flash en video
	 */
	public void videoFlash()
	{
            doMenuOrGetValueVideoFlash(true);
	}
	
	public void videoSize()
	{
            doMenuOrGetValueVideoSize(true);
	}

	/**
	 * Lists VideosSizes pairs, using the formatted first value as the label and the second as the
	 * element object. It then preselects the entry whose object equals the saved size; with no
	 * match itemToCheck stays -1 and the read returns null.
	 */
	private String doMenuOrGetValueVideoSize(final boolean doMenu)
	{
		if (doMenu)
		{
			this.currentMode = 104;
		}

		int itemToCheck = -1;

		final VideosSizes videosSizes = new VideosSizes();

		final List<ElementAdapterFragmentMenuDynamic> elements = new ArrayList<ElementAdapterFragmentMenuDynamic>();

		for (Pair<Integer, Integer> p : videosSizes.getAvailablesSizes())
		{
                    elements.add(new ElementAdapterFragmentMenuDynamic(videosSizes.getSizeFormatted(p.first), new Integer(p.second)));
		}
		
		int indexSize = 0;

		// The stored string is parsed as an int, and -1 is replaced by getMaxSize(); for example,
		// a stored -1 with a max of 5 preselects the element whose object is 5.
		int savedSize = Integer.valueOf(DBSingleton.DB_SINGLETON.getVideoSize());

		if (savedSize == -1)
		{
                    savedSize = videosSizes.getMaxSize();
		}

		for (final ElementAdapterFragmentMenuDynamic ea : elements)
		{
			Log.d("TAG", "element  = " + ((Integer) ea.getObject()) + " saved = " + DBSingleton.DB_SINGLETON.getVideoSize());

			// The Integer is unboxed against the int, so values compare numerically; if several
			// match, the last one wins.
			if (((Integer) ea.getObject()) == savedSize)
			{
				itemToCheck = indexSize;
			}

			indexSize++;
		}

		if (doMenu)
		{
			final AdapterFragmentMenuDynamic afmd = new AdapterFragmentMenuDynamic(elements, getResources().getStringArray(R.array.garleza_photo_menu_camera_parameters_size_video)[0], parent.getApplicationContext(), itemToCheck);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMenuDynamic(afmd, this), true);
		}
		else
		{
			if (itemToCheck >= 0 && itemToCheck < elements.size())
			{
				return elements.get(itemToCheck).getDisplayName();
			}
		}

		return null;
	}

	/**
	 * Parametre du mode flash en scanner
	 */
	public void scannerFlash()
	{
            doMenuOrGetValueScannerFlash(true);
	}
	
	/**
	 * Same steps as the video flash method, but it reads the saved scanner flash value and
	 * responds through setResponse case 105.
	 */
	public String doMenuOrGetValueScannerFlash(final boolean doMenu)
	{
		String res = null;

		/**
		 * si on affiche le menu
		 */
		if (doMenu)
		{
			this.currentMode = 105;
		}

		flashMode = new FlashMode(true);

		int itemToCheck = 0;

		final List<ElementAdapterFragmentMenuDynamic> elements = new ArrayList<ElementAdapterFragmentMenuDynamic>();

		for (final FlashModeItem fmi : flashMode.getAvailablesFlashModes())
		{
			elements.add(new ElementAdapterFragmentMenuDynamic(null, fmi.androidReferenceParameter));
		}

		final String saveditem = DBSingleton.DB_SINGLETON.getFlashScannerMode();

		/**
		 * on prend le nom commercial des modes en fonction de l'ordinal du flashmode
		 */
		for (final ElementAdapterFragmentMenuDynamic ea : elements)
		{
			if (ea.getInfo().equals(MODE_FLASH_TORCH.androidReferenceParameter))
			{
				ea.setDisplayName(parent.getResources().getStringArray(R.array.garleza_photo_menu_take_movie_flash_modes)[0]);
			}
			else if (ea.getInfo().equals(MODE_FLASH_NO.androidReferenceParameter))
			{
				ea.setDisplayName(parent.getResources().getStringArray(R.array.garleza_photo_menu_take_movie_flash_modes)[1]);
			}

			/**
			 * si l'element est le mode de flash deja selectionné : on marque permet de pre selectionner le flash dans le menu
			 */
			if (saveditem.equals(MODE_FLASH_TORCH.androidReferenceParameter))
			{
				itemToCheck = 0;
			}
			else if (saveditem.equals(MODE_FLASH_NO.androidReferenceParameter))
			{
				itemToCheck = 1;
			}
		}

		if (doMenu)
		{
			/**
			 * on affiche le menu pour choisir le mode de flash
			 */
			final AdapterFragmentMenuDynamic afmd = new AdapterFragmentMenuDynamic(elements, getResources().getStringArray(R.array.garleza_photo_menu_camera_parameters_flash_scanner)[0], parent.getApplicationContext(), itemToCheck);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMenuDynamic(afmd, this), true);
		}
		else
		{
			if (itemToCheck >= 0 && itemToCheck < elements.size())
			{
				res = elements.get(itemToCheck).getDisplayName();
			}
		}

		return res;
	}
	
	public void scannerFocus()
	{
            doMenuOrGetValueScannerFocus(true);
	}
	
	/**
	 * Labels each entry of SCANNER_FOCUS_MODE_AVAILABLES through getFormatted and keeps the raw
	 * mode string as info. The row whose info equals the saved focus is preselected; otherwise
	 * itemToCheck stays -1 and the read returns null.
	 */
	public String doMenuOrGetValueScannerFocus(final boolean doMenu)
	{
		/**
		 * si on affiche le menu
		 */
		if (doMenu)
		{
			this.currentMode = 106;
		}

		// focusMode is replaced here, and setResponse case 106 saves through whichever instance
		// was created last.
		focusMode = new ScannerFocusMode();

		int itemToCheck = -1;

		final List<ElementAdapterFragmentMenuDynamic> elements = new ArrayList<ElementAdapterFragmentMenuDynamic>();

		for (final String fmi : ScannerFocusMode.SCANNER_FOCUS_MODE_AVAILABLES)
		{
            elements.add(new ElementAdapterFragmentMenuDynamic(focusMode.getFormatted(fmi, parent.getApplicationContext()), fmi));
		}
		
		int indexSize = 0;

		for (final ElementAdapterFragmentMenuDynamic ea : elements)
		{
			Log.d("TAG", "info = " + ea.getInfo() + " saved = " + DBSingleton.DB_SINGLETON.getScannerFocus());

			if (ea.getInfo().equals(DBSingleton.DB_SINGLETON.getScannerFocus()))
			{
				itemToCheck = indexSize;
			}

			indexSize++;
		}

		if (doMenu)
		{
			final AdapterFragmentMenuDynamic afmd = new AdapterFragmentMenuDynamic(elements, getResources().getStringArray(R.array.garleza_photo_menu_camera_parameters_focus_scanner)[0], parent.getApplicationContext(), itemToCheck);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMenuDynamic(afmd, this), true);
		}
		else
		{
			if (itemToCheck >= 0 && itemToCheck < elements.size())
			{
				return elements.get(itemToCheck).getDisplayName();
			}
		}

		return null;
	}
	
	/**
	 * Parametre de reconnaissance faciale
	 */
	public void facialRecognition()
	{
		doMenuOrGetValueFacialRecognition(true);
	}

	/**
	 * On models listed in DEVICES_RECOGNITION_NOT_SUPPORTED nothing is built and null is returned,
	 * with a two-part toast only when the menu was requested. The check is a substring test on one
	 * String, so a model name found anywhere inside it counts.
	 */
	public String doMenuOrGetValueFacialRecognition(final boolean doMenu)
	{
		String res = null;

		if (DEVICES_RECOGNITION_NOT_SUPPORTED.contains(Build.MODEL))
		{
			if (doMenu)
			{
				makeToast(getResources().getStringArray(R.array.garleza_photo_recognition_not_supported)[0], getResources().getStringArray(R.array.garleza_photo_recognition_not_supported)[1]);
			}
		}
		else
		{
			this.currentMode = 107;

			// Also replaces focusMode, though only the scanner-focus response reads it.
			focusMode = new ScannerFocusMode();

			int itemToCheck = -1;

			final List<ElementAdapterFragmentMenuDynamic> elements = new ArrayList<ElementAdapterFragmentMenuDynamic>();

			// The element objects are Boolean true and false, and the preselected row is the one
			// equal to the saved flag, so itemToCheck always ends as 0 or 1.
			elements.add(new ElementAdapterFragmentMenuDynamic(parent.getResources().getStringArray(R.array.garleza_photo_menu_take_facial_recognition)[0], true));
			elements.add(new ElementAdapterFragmentMenuDynamic(parent.getResources().getStringArray(R.array.garleza_photo_menu_take_facial_recognition)[1], false));

			int indexSize = 0;

			for (final ElementAdapterFragmentMenuDynamic ea : elements)
			{
				if (((Boolean) ea.getObject()).booleanValue() == DBSingleton.DB_SINGLETON.getFacialRecognition())
				{
					itemToCheck = indexSize;
				}

				indexSize++;
			}

			if (doMenu)
			{
				final AdapterFragmentMenuDynamic afmd = new AdapterFragmentMenuDynamic(elements, getResources().getStringArray(R.array.garleza_photo_menu_camera_parameters_facial_recognition)[0], parent.getApplicationContext(), itemToCheck);
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMenuDynamic(afmd, this), true);
			}
			else
			{
				if (itemToCheck >= 0 && itemToCheck < elements.size())
				{
					res = elements.get(itemToCheck).getDisplayName();
				}
			}
		}

		return res;
	}

        /**
         * mise a jour si l'utilisateur clique a partir d'un sous menu (a ce stade on sait sur le sous menu ou il est...)
         */
        @Override
        public void setResponse(final boolean isOK, final ElementAdapterFragmentMenuDynamic eafmd)
        {
            // isOK is not read; each case acts on eafmd according to the submenu recorded in
            // currentMode. If another doMenuOrGetValue call has changed currentMode before the
            // response arrives, the later code decides how it is handled.
            switch (this.currentMode)
            {
                    /**
                     * camera choisie
                     */
                    case 100:
                    {
                            /**
                             * le parametre a empaqueté est la camera choisie
                             */
                            if (eafmd != null)
                            {
                                    // The object is the Integer 0 or 1 built in
                                    // doMenuOrGetValueCameraChoosen; a null element saves nothing.
                                    final int cameraToUse = (Integer)eafmd.getObject();
                                   
                            		DBSingleton.DB_SINGLETON.setCameraChoosen(cameraToUse);
                            }
                            
                            break;
                    }	
                    /**
                     * mode flash choisi en photo
                     */
                    case 101:
                    {
                            try
                            {
                                    // The second argument is 1 here, 2 for video flash and 3 for
                                    // scanner flash. Only an exception, including one from a null
                                    // eafmd, shows the error toast.
                                    flashMode.setFlashModeSharedPref(eafmd.getInfo(), 1);
                            }
                            catch (Exception e)
                            {
                                    makeToast(getString(R.string.garleza_photo_t2s_error_generic));
                            }								
                            break;
                    }
                    /**
         		     * taille de photo choisie
         		     */
                    case 102:
                    {
                        /**
                         * le parametre a empaqueté est l'objet PictureSize
                         */
                        final PictureSizes.PictureSize ps = (PictureSize) eafmd.getObject();
                        
                        // ps comes from the photo-size task's elements, whose objects are
                        // PictureSize instances; a null object or a failed save shows the error
                        // toast.
                        if(ps == null || !DBSingleton.DB_SINGLETON.setPictureSize(ps.getSizeString()))
                        {
                            makeToast(getString(R.string.garleza_photo_t2s_error_generic));
                        }
                        break;
                    }
                    /**
                     * mode flash choisi en video
                     */
                    case 103:
                    {
                            try
                            {
                                    if (!flashMode.setFlashModeSharedPref(eafmd.getInfo(), 2))
                                    {
                                            makeToast(getString(R.string.garleza_photo_t2s_error_generic));
                                    }
                            }
                            catch (Exception e)
                            {
                                    makeToast(getString(R.string.garleza_photo_t2s_error_generic));
                            }
                            break;
                    }
                    /**
                     * choix de la taille video
                     */
                    case 104:
                    {
                            Log.d("TAG", "item to saved = " + (Integer)eafmd.getObject());
                            
                            // The Integer object is stored as its decimal string, the form that
                            // doMenuOrGetValueVideoSize parses back with Integer.valueOf.
                            if(!DBSingleton.DB_SINGLETON.setVideoSize(String.valueOf((Integer)eafmd.getObject())))
                            {
                                makeToast(getString(R.string.garleza_photo_t2s_error_generic));
                            }
                            break;
                    }				
                    case 105:
                    {
                            try
                            {
                                    if (!flashMode.setFlashModeSharedPref(eafmd.getInfo(), 3))
                                    {
                                            makeToast(getString(R.string.garleza_photo_t2s_error_generic));
                                    }	
                            }
                            catch (Exception e)
                            {
                                    makeToast(getString(R.string.garleza_photo_t2s_error_generic));
                            }
                            break;
                    }
                    case 106:
                    {
                            try
                            {
                                    // Uses focusMode from the latest scanner-focus or
                                    // facial-recognition call.
                                    if (!focusMode.SetFocusSharedPref(eafmd.getInfo()))
                                    {
                                            makeToast(getString(R.string.garleza_photo_t2s_error_generic));
                                    }
                            }
                            catch (Exception e)
                            {							
                                    makeToast(getString(R.string.garleza_photo_t2s_error_generic));
                            }
                            break;
                    }
                    /**
                     * reconnaissance faciale choisie
                     */
                    case 107:
                    {
                            try
                            {
                                    // The object is the Boolean built in
                                    // doMenuOrGetValueFacialRecognition; any exception, such as a
                                    // null eafmd, shows the error toast.
                                    if (!DBSingleton.DB_SINGLETON.setFacialRecognition((Boolean)eafmd.getObject()))
                                    {
                                            makeToast(getString(R.string.garleza_photo_t2s_error_generic));
                                    }	
                            }
                            catch (Exception e)
                            {
                                    makeToast(getString(R.string.garleza_photo_t2s_error_generic));
                            }
                            break;
                    }
                    default:
                    {
                            break;
                    }
            }
        }

	/**
	 * override ordinaire de la gestion des touches
	 */
	@Override
	public void handleKeyEvent(final KeyboardEventEnum k)
	{
            // YES records the cursor row before the base handler runs; NO is handled only here and
            // never reaches the base handler.
            switch (k)
            {
                    case YES:
                    {
                            this.itemSelected  = this.getIndexCursor();
                            break;
                    }
                    case NO:
                    {
                            /**
                             * si le chargement de la camera n'est pas termine : on demande la sortie a la fin du chargement
                             */
                            if (!(cameraLoading != null && cameraLoading.finished == false))
                            {
                                    // Reached when no task exists or the task has set finished.
                                    // Otherwise exit is raised, and doInBackground closes the
                                    // screen after releasing the camera.
                                    parent.finishCurrentFragment();
                            }
                            else if (cameraLoading != null)
                            {
                                cameraLoading.exit = true;
                            }
                            break;
                    }			
                    default:
                    {
                            break;
                    }
            }

            /**
             * appel de la gestion des touches ordinaire
             */
            if (k != KeyboardEventEnum.NO)
            {
                // Every key other than NO, YES included, also goes to the base handler.
                super.handleKeyEvent(k);
            }
	}

	@Override
	public void onPause()
	{
		launch++;
		super.onPause();
	}

        /**
	 * tache asynchrone pour charger les parametres de la taille de photos
	 * une fois ouvert, remplit la liste des tailles de photos possible pour l'affichage
	 */
    private class CameraLoadingForPhotoSize extends AsyncTask<Void, Void, Camera.Parameters>
    {
            /**
             * In onPostExecute, decides between opening the submenu and only filling the
             * photo-size row.
             */
            private boolean doMenu = true;

            /**
             * Raised by the NO key while loading; the finally block in doInBackground checks it
             * after release.
             */
            public boolean exit = false;

            /**
             * Set in doInBackground's finally block after release, which lets the NO key close the
             * screen directly.
             */
            public boolean finished = false;

            public CameraLoadingForPhotoSize(final boolean doMenu)
            {
                    super();

                    this.doMenu = doMenu;
            }

            @Override
            protected Camera.Parameters doInBackground(Void... unused)
            {
                Camera.Parameters parameters = null;

                try
                {
                    if (camera == null)
                    {
                        // With two or more cameras, the stored choice is passed to Camera.open as
                        // the camera id. Otherwise Camera.open() opens the default back-facing
                        // camera and returns null when there is none.
                        camera = Camera.getNumberOfCameras() >= 2 ? Camera.open(DBSingleton.DB_SINGLETON.getCameraChoosen()) : Camera.open();
                    }

                    if (camera == null)
                    {
                        return null;
                    }

                    // Any exception while opening or reading is printed and leaves parameters
                    // null, which onPostExecute treats as a camera error.
                    parameters = camera.getParameters();
                }
                catch( Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        if (camera != null)
                        {
                            // Released in finally on every path, including the early null return
                            // and exceptions, so the task does not keep the camera after
                            // returning.
                            camera.release();
                            camera = null;
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        return null;
                    }

                    finished = true;

                    // This sits in the finally block, so it also runs after the early return when
                    // no camera opened. exit starts false and the NO key sets it; the fragment
                    // is closed once the camera has been released.
                    if (exit == true)
                    {
                            parent.finishCurrentFragment();
                    }
                }

                return parameters;
            }

            @Override
            protected void onProgressUpdate(final Void... unused)
            {
            }

            @Override
            protected void onPostExecute(final Camera.Parameters parameters)
            {
                int itemToCheck = 0;

                // A null result clears cameraLoading so a later call can start a new task, and
                // shows the camera error toast; the row keeps its previous value.
                if (parameters == null)
                {
                    cameraLoading = null;

                    makeToast(parent.getResources().getStringArray(R.array.garleza_photo_camera_error2)[0], parent.getResources().getStringArray(R.array.garleza_photo_camera_error2)[1]);
                }
                else
                {			
                    // The list follows the order of getSizes(), and the PictureSizes instance is
                    // kept in the pictureSizes field.
                    pictureSizes = new PictureSizes(parameters.getSupportedPictureSizes());

                    final List<ElementAdapterFragmentMenuDynamic> elements = new ArrayList<ElementAdapterFragmentMenuDynamic>();

                    int indexSize = 0;

                    for (final PictureSizes.PictureSize p : pictureSizes.getSizes())
                    {
                        // The label is the formatted megapixels followed by the dimensions; a 4000
                        // by 3000 size, for example, ends in " (4000x3000)".
                        String text = p.getFormattedMegaPix() + " (" + p.width + "x" + p.height + ")";

                        elements.add(new ElementAdapterFragmentMenuDynamic(text, p));

                        // Matching is a substring test of the saved size string against the label,
                        // and the last match wins; with no match itemToCheck stays 0.
                        if (text.contains(DBSingleton.DB_SINGLETON.getPictureSize()))
                        {
                            itemToCheck = indexSize;
                        }

                        indexSize++;
                    }
                    
                    // A saved value of "0x0" overrides the match and preselects the last listed
                    // size. An empty size list gives -1 here, which the read branch turns into
                    // setPhotoSizeValue(null).
                    if(DBSingleton.DB_SINGLETON.getPictureSize().equals("0x0"))
                    {
                        itemToCheck = indexSize - 1;
                    }

                    // Cleared before the submenu opens so the next photo-size request starts a
                    // fresh task.
                    cameraLoading = null;

                    if (doMenu == true)
                    {
                        /**
                         * on affiche le menu pour choisir la taille de photo
                         */
                        final AdapterFragmentMenuDynamic afmd = new AdapterFragmentMenuDynamic(elements, getResources().getStringArray(R.array.garleza_photo_menu_camera_parameters_size_photo)[0], parent.getApplicationContext(), itemToCheck);
                        // The outer fragment is the response target, so the pick returns through
                        // setResponse case 102, which photoSize set in currentMode before the task
                        // started.
                        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMenuDynamic(afmd, FragmentMenuCameraParameters.this), true);
                    }
                    else
                    {
                        if (itemToCheck >= 0 && itemToCheck < elements.size())
                        {
                                setPhotoSizeValue(elements.get(itemToCheck).getDisplayName());
                        }
                        else
                        {
                                setPhotoSizeValue(null);
                        }
                    }
                }	
            }
        }
}

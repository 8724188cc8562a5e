/*
 * Builds the menu shown around an OCR result and holds the running task whose photo and worker
 * type its actions use. The save entries open a progress screen, passing two flags that differ
 * between the three variants. The cloud entry runs OCR again on the same photo through Cloud
 * Vision. On resume, the cloud entry gets a remaining-uses extra, and filterAdapterList hides that
 * entry when it does not apply.
 */
package com.garleza.ocrion.fragments;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.ocrion.OCRConstants;
import com.garleza.ocrion.OCRionActivity;
import com.garleza.ocrion.OcrRunningTaskInterface;
import com.garleza.ocrion.OcrWorkerType;
import com.garleza.ocrion.R;

import java.util.HashSet;
import java.util.Set;

public class FragmentMenuPerformOcr extends FragmentScreenListContextual {
	protected OcrRunningTaskInterface ocrRunningTask = null;

	public FragmentMenuPerformOcr() {
		super();
	}

	public FragmentMenuPerformOcr(OcrRunningTaskInterface ocrRunningTask) {
		super(R.array.garleza_ocrion_display_ocr_menu,
				R.layout.layout_list_item, R.array.garleza_ocrion_display_ocr_title);
		this.ocrRunningTask = ocrRunningTask;
	}

	@Override
	public void onResume() {
		refreshExtras();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Releases the task reference so that it does not outlive the fragment.
		ocrRunningTask = null;
		super.onDestroy();
	}
	/**
	 * With 3 uses left, the cloud entry shows " (3)" and reads " 3 " followed by the suffix. An
	 * uninitialized manager clears both forms.
	 */
	protected void refreshExtras() {
		if (getParent() != null && getParent().getCloudVisionManager() != null) {
			if (!getParent().getCloudVisionManager().hasBeenInitialized())
				setExtra(R.array.garleza_ocrion_ocr_mode_launch_cloud, "","");
			else {
				int nbCredits = getParent().getCloudVisionManager().getRemainingUses();
				String remaningUsesSuffix = getResources().getString(R.string.garleza_ocrion_ocr_remaining_uses_suffix_read);
				setExtra(R.array.garleza_ocrion_ocr_mode_launch_cloud,
						" (" + nbCredits + ")",
						" " + nbCredits + " " + remaningUsesSuffix);
			}
				
		}
	}

	protected OCRionActivity getParent() {
		return (OCRionActivity)parent;
	}

	public void saveText() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentSaveOCRResultProgress(ocrRunningTask, false, true), true);
	}

	public void saveImage() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentSaveOCRResultProgress(ocrRunningTask, true, false), true);
	}

	public void saveTextAndImage() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentSaveOCRResultProgress(ocrRunningTask, true, true), true);
	}

	public void launchOcrCloud() {
		FragmentPerformOcr.performOcr(this, getParent().getCloudVisionManager(),
				ocrRunningTask.getPhotoData(), OcrWorkerType.CloudVision);
	}

	@Override
	public void filterAdapterList() {
		Set<Integer> blacklist = new HashSet<Integer>();
		// This reads the task's worker type, so it needs the task passed to the two-argument
		// constructor. The cloud entry is hidden when the result already came from Cloud Vision or
		// when the feature is turned off.
		if (ocrRunningTask.getOcrWorkerType() == OcrWorkerType.CloudVision ||
				!OCRConstants.isCloudVisionEnabled(parent)) {
			blacklist.add(R.array.garleza_ocrion_ocr_mode_launch_cloud);
		}
		// At most one id can be blacklisted here, so the copy shrinks the list by one entry and
		// keeps the order of the rest.
		if (mAdapter != null && getAdapter().listElements.length > 0 && blacklist.size() > 0) {
			int i = 0, newMenuSize = getAdapter().listElements.length - blacklist.size();
			int[] newMenu = new int[newMenuSize];
			int newMenuPosition = 0;
			for (int element : getAdapter().listElements) {
				if (!blacklist.contains(getAdapter().listElements[i])) {
					newMenu[newMenuPosition] = element;
					newMenuPosition++;
				}
				i++;
			}
			getAdapter().listElements = newMenu;
			getAdapter().notifyDataSetChanged();
		}
	}
}

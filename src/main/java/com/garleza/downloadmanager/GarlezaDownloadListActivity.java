/*
 * Lists downloads and turns a tap on an entry into either a yes/no confirmation or a small
 * Retry/Cancel menu, then asks the list fragment to cancel, hide or retry that entry.
 * initializeContentFragments builds all three fragments once and they are reused for every tap.
 * clickOn stores the chosen element, paired with its action, inside the confirmation or menu
 * fragment before showing it, and chooseYes or menuItemSelected read it back from there. The key
 * callbacks return false so the list keeps its default key handling.
 */
package com.garleza.downloadmanager;

import android.util.Pair;

import com.garleza.SkeletonActivity;
import com.garleza.listeners.FragmentYesNoListener;
import com.garleza.listeners.menu.FragmentListMenuListener;
import com.garleza.ui.fragments.FragementYesNo;
import com.garleza.ui.fragments.FragmentListMenu;
import com.garleza.ui.menus.Menu;
import com.garleza.ui.menus.MenuItem;

public class GarlezaDownloadListActivity extends SkeletonActivity implements GarlezaDownloadListFragmentListener,
        FragmentYesNoListener<Pair<GarlezaDownloadAction, GarlezaDownloadElement>>, FragmentListMenuListener
{
	/**
	 * Created in initializeContentFragments; the callbacks assume that has already run.
	 */
	private GarlezaDownloadListFragment fragementDownloadList;

	private FragementYesNo<Pair<GarlezaDownloadAction, GarlezaDownloadElement>> fragmentYesNo;

	private FragmentListMenu fragmentListMenu;

	/** This menu avoid to recreate it at each call */
	private Menu menuRetryCancel;

	@Override
	protected void onDestroy()
	{
		// Guards against destruction before initializeContentFragments ran; destroy releases the
		// list's adapter.
		if (fragementDownloadList != null)
		{
			fragementDownloadList.destroy();
		}
		super.onDestroy();
	}

	// //////////////////////////////////////////////////////////////////
	// Interface FragmentListMenuListener
	// //////////////////////////////////////////////////////////////////

	@Override
	public void backButtonIsPressed(FragmentListMenu fragment)
	{
	}

	// //////////////////////////////////////////////////////////////////
	// Interface FragmentYesNoListener
	// //////////////////////////////////////////////////////////////////

	@SuppressWarnings("unchecked")
	@Override
	public void chooseNo(Pair<GarlezaDownloadAction, GarlezaDownloadElement> actionElement)
	{
	}

	@SuppressWarnings("unchecked")
	@Override
	public void chooseYes(Pair<GarlezaDownloadAction, GarlezaDownloadElement> actionElement)
	{
		// The action chosen in clickOn selects the fragment call; HIDE maps to deleteDownload.
		switch (actionElement.first)
		{
			case CANCEL:
			{
				this.fragementDownloadList.cancelDownload(actionElement.second);
				break;
			}
			case HIDE:
			{
				this.fragementDownloadList.deleteDownload(actionElement.second);
				break;
			}
			case RETRY:
			{
				this.fragementDownloadList.retryDownload(actionElement.second);
				break;
			}
			default:
			{
				break;
			}
		}
	}

	// //////////////////////////////////////////////////////////////////
	// Interface GarlezaDownloadListFragmentListener
	// //////////////////////////////////////////////////////////////////

	@Override
	public void clickOn(GarlezaDownloadElement downloadElement)
	{
		switch (downloadElement.getDownloadStatus())
		{
			// Finished or failed downloads offer hiding, running ones offer cancelling, and
			// waiting ones open the Retry/Cancel menu. NOT_STARTED falls to default and nothing is
			// shown.
			case COMPLETED:
			case FAILED:
			{
				fragmentYesNo.setTextContent(getResources().getString(R.string.garlezaDownloadHide));
				// The pair travels with the yes/no fragment and comes back unchanged as
				// chooseYes's argument.
				fragmentYesNo.setInformation(new Pair<GarlezaDownloadAction, GarlezaDownloadElement>(GarlezaDownloadAction.HIDE,
				        downloadElement));
				replaceFragment(R.id.viewContainerScreen, fragmentYesNo, FragmentScreenType.SCREEN.value, true);
				break;
			}
			case DOWNLOADING:
			{
				fragmentYesNo.setTextContent(getResources().getString(R.string.garlezaDownloadCancel));
				fragmentYesNo.setInformation(new Pair<GarlezaDownloadAction, GarlezaDownloadElement>(GarlezaDownloadAction.CANCEL,
				        downloadElement));
				replaceFragment(R.id.viewContainerScreen, fragmentYesNo, FragmentScreenType.SCREEN.value, true);
				break;
			}
			case WAITING_FOR_NETWORK:
			case WAITING_FOR_WIFI:
			{
				// The element is attached to the menu fragment so menuItemSelected can recover it.
				fragmentListMenu.setAdditionalInformation(downloadElement);
				this.replaceFragment(R.id.viewContainerScreen, fragmentListMenu, FragmentScreenType.SCREEN.value, true);
				break;
			}
			default:
			{
				break;
			}
		}
	}

	@Override
	public boolean longClickOn(GarlezaDownloadElement downloadElement)
	{
		// Reports the long click as consumed without any other action.
		return true;
	}

	// //////////////////////////////////////////////////////////////////
	// SkeletonActivity
	// //////////////////////////////////////////////////////////////////

	@Override
	public void initializeContentFragments()
	{
		fragementDownloadList = new GarlezaDownloadListFragment(this, this);
		fragmentYesNo = new FragementYesNo<Pair<GarlezaDownloadAction, GarlezaDownloadElement>>("", this);
		menuRetryCancel = new Menu();
		menuRetryCancel.addMenuItem(new MenuItem(R.string.garlezaDownloadRetry));
		menuRetryCancel.addMenuItem(new MenuItem(R.string.garlezaDownloadCancel));
		fragmentListMenu = new FragmentListMenu(this, menuRetryCancel);
		this.fragmentListMenu.registerFragmentListMenuListener(this);
		// Listener registration happens before setupFragments shows the list.
		this.fragmentListMenu.setDefaultAutoFillNumber(this);
		setupFragments(fragementDownloadList);
	}

	@Override
	public boolean keyDelPressed(GarlezaDownloadElement downloadElement)
	{
		// Returning false makes the list fragment continue to its base key handling without
		// vibrating.
		return false;
	}

	@Override
	public boolean keyMenuPressed(GarlezaDownloadElement downloadElement)
	{
		return false;
	}

	@Override
	public boolean keyNoPressed(GarlezaDownloadElement downloadElement)
	{
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void menuItemSelected(FragmentListMenu fragment, MenuItem menuItem)
	{
		// The action is chosen by the item's display string resource, and the element is the one
		// attached in clickOn.
		int id = menuItem.getDisplayResource();
		if (id == R.string.garlezaDownloadCancel)
		{
			this.fragementDownloadList.cancelDownload((GarlezaDownloadElement) fragment.getAdditionalInformation());
		}
		else if (id == R.string.garlezaDownloadHide)
		{
			this.fragementDownloadList.deleteDownload((GarlezaDownloadElement) fragment.getAdditionalInformation());
		}
		else if (id == R.string.garlezaDownloadRetry)
		{
			this.fragementDownloadList.retryDownload((GarlezaDownloadElement) fragment.getAdditionalInformation());
		}
	}

	@Override
	public String getTrackedAppName()
	{
		return "DownloadManager";
	}
}

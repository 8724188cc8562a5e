/*
 * Shows downloads as an accessible list that speaks the entry under the cursor and passes taps and
 * keys to a listener. Display text, speech text and counts all come from a GarlezaDownloadAdapter
 * that the fragment creates and owns; cancel, delete and retry forward to it, and destroy releases
 * it. Resume, reaching either end of the list, scrolling and unhandled keys all call
 * checkSayEmpty, so an empty list is announced. In blind mode touch clicks are ignored and
 * selection goes through the YES key.
 */
package com.garleza.downloadmanager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenList;

public final class GarlezaDownloadListFragment extends FragmentScreenList
{
	private final Context context;

	/** Used to give events to parent */
	private final GarlezaDownloadListFragmentListener fragmentListener;

	/** List of download elements to display */
	private final GarlezaDownloadAdapter garlezaDownloadAdapter;

	public GarlezaDownloadListFragment(Context ctx, GarlezaDownloadListFragmentListener fragmentListener)
	{
		super(-2);
		// The context is needed at once for the adapter and the title string, so null fails early.
		if (ctx == null)
		{
			throw new NullPointerException("context musn't be null !");
		}
		this.context = ctx;
		this.fragmentListener = fragmentListener;
		this.garlezaDownloadAdapter = new GarlezaDownloadAdapter(this.context);
		// Sets the inherited adapter field so the base list works on the same adapter as this
		// fragment.
		mAdapter = garlezaDownloadAdapter;

		// Adapt the screen list to our needs (display divider)
		setDividerVisible();
		dividerHeight = 4;
		setTitle(ctx.getResources().getString(R.string.garlezaDownloadManagerDownloadTitle), true);
	}

	private void clickOn(int index)
	{
		GarlezaDownloadElement downloadElement = this.garlezaDownloadAdapter.getDownload(index);
		// A tap with no element or no listener is ignored.
		if (downloadElement != null && this.fragmentListener != null)
		{
			this.fragmentListener.clickOn(downloadElement);
		}
	}

	private boolean longClickOn(int index)
	{
		// With no element or no listener the long click still counts as consumed.
		boolean result = true;
		GarlezaDownloadElement downloadElement = this.garlezaDownloadAdapter.getDownload(index);
		if (downloadElement != null && this.fragmentListener != null)
		{
			result = this.fragmentListener.longClickOn(downloadElement);
		}
		return result;
	}

	@Override
	protected void launchAudioTaskScroll()
	{
		String textToSpeak = this.garlezaDownloadAdapter.getTextToSpeak(getIndexCursor());
		if (textToSpeak != null)
		{
			textToSpeak = textToSpeak.trim();
			if (textToSpeak.length() > 0)
			{
				// Wraps the entry with its 1-based position and the total, e.g. cursor 0 in a list
				// of 3 is spoken as position 1 of 3.
				textToSpeak = parent.getResources().getString(R.string.genericListMenuPosition, textToSpeak, getIndexCursor() + 1, getRealCount());
				launchAudioTask(61, textToSpeak, true);
			}
		}
		// Runs even after an entry was spoken, so an empty list is still announced.
		checkSayEmpty();
	}

	/**
	 * Check if the download list is empty, and say it.
	 */
	private void checkSayEmpty()
	{
		if (garlezaDownloadAdapter.isEmpty())
		{
			String textEmpty = parent.getResources().getString(R.string.emptyTextAudio);
			launchAudioTask(61, textEmpty, false);
		}
	}

	/**
	 * Cancel the download.
	 */
	public void cancelDownload(GarlezaDownloadElement downloadElement)
	{
		garlezaDownloadAdapter.cancelDownload(downloadElement);
	}

	/**
	 * Delete the download information
	 */
	public void deleteDownload(GarlezaDownloadElement downloadElement)
	{
		garlezaDownloadAdapter.deleteDownload(downloadElement);
	}

	public void destroy()
	{
		this.garlezaDownloadAdapter.destroy();
	}

	@Override
	public String getDisplayTextAtPosition(int position)
	{
		return this.garlezaDownloadAdapter.getTextToSpeak(position);
	}

	@Override
	public int getRealCount()
	{
		return garlezaDownloadAdapter.getRealCount();
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum touchEvent)
	{
		int indexCursor = getIndexCursor();
		switch (touchEvent)
		{
			case YES:
			{
				clickOn(indexCursor);
				break;
			}
			case NO:
			{
				if (fragmentListener != null)
				{
					// When the listener reports the key as handled, the device vibrates and the
					// method returns before super.handleKeyEvent, skipping the base handling.
					boolean mustStopEvent = fragmentListener.keyNoPressed(garlezaDownloadAdapter.getDownload(indexCursor));
					if (mustStopEvent)
					{
						vibrate();
						return;
					}
				}
				break;
			}
			case MENU:
			{
				if (fragmentListener != null)
				{
					boolean mustStopEvent = fragmentListener.keyMenuPressed(garlezaDownloadAdapter.getDownload(indexCursor));
					if (mustStopEvent)
					{
						vibrate();
						return;
					}
				}
				break;
			}
			case DEL:
			{
				if (fragmentListener != null)
				{
					boolean mustStopEvent = fragmentListener.keyDelPressed(garlezaDownloadAdapter.getDownload(indexCursor));
					if (mustStopEvent)
					{
						vibrate();
						return;
					}
				}
				break;
			}
			default:
			{
				// Other keys announce an empty list and then go on to the base handling.
				checkSayEmpty();
				break;
			}
		}
		super.handleKeyEvent(touchEvent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Attaches the owned adapter to the list view created by super; divider and title are set
		// again on the new view.
		listViewMenu.setAdapter(garlezaDownloadAdapter);

		// Adapt the screen list to our needs (display divider)
		setDividerVisible();
		listViewMenu.setDividerHeight(4);
		dividerHeight = 4;
		setTitle(context.getResources().getString(R.string.garlezaDownloadManagerDownloadTitle), true);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// In blind mode touch taps do nothing, leaving selection to the YES key in handleKeyEvent.
		if (!this.parent.isBlindMode)
		{
			clickOn(position);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parentView, View view, int position, long id)
	{
		// Returns false in blind mode so the long press is not consumed.
		return this.parent.isBlindMode ? false : longClickOn(position);
	}

	@Override
	public void onListBottom()
	{
		checkSayEmpty();
	}

	@Override
	public void onListTop()
	{
		checkSayEmpty();
	}

	/**
	 * Ask to retry the download.
	 */
	public void retryDownload(GarlezaDownloadElement downloadElement)
	{
		garlezaDownloadAdapter.retryDownload(downloadElement);
	}

	@Override
	public boolean setDividerVisible()
	{
		// Always reports the divider as visible.
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Announces an empty list each time the screen comes back.
		checkSayEmpty();
	}
}

package com.garleza.note;

import android.content.Intent;

import com.garleza.SkeletonActivity;
import com.garleza.note.adapters.AdapterListNote;
import com.garleza.note.fragments.FragmentListNote;
import com.garleza.note.fragments.FragmentNewNote;

public class GarlezaNoteActivity extends SkeletonActivity
{

	private String extraDesc;

	/**
	 * Display the fragment matching the launching intent
	 * 
	 */
	@Override
	public void initializeContentFragments()
	{
		// define behaviour depending on the intent
		Intent intent = this.getIntent();

		// call good fragment
		launchGoodFragment(intent);
	}

	/**
	 * The new-note screen opens only when the action matches and the text extra is present. Any
	 * other intent shows the note list.
	 */
	private void launchGoodFragment(Intent intent)
	{
		if ("com.garleza.action.LAUNCH_NOTE".equals(intent.getAction()) && intent.hasExtra("com.garleza.extra.TEXT_NOTE"))
		{
			this.extraDesc = intent.getStringExtra("com.garleza.extra.TEXT_NOTE");
			setupFragments(new FragmentNewNote(R.array.garleza_note_new_note_title, this.extraDesc));
		}
		else
		{
			// Create list content
			AdapterListNote adapterList = new AdapterListNote(GarlezaNoteActivity.this, R.layout.garleza_note_content_list_item);
			setupFragments(new FragmentListNote(adapterList, R.array.garleza_note_note_list_title));
		}
	}

	/**
	 * Called when a new intent is delivered to the running activity
	 * 
	 * @param intent
	 *            Intent associated with startActivity
	 */
	@Override
	protected void onNewIntent(final Intent intent)
	{
		// The new intent is passed on directly. getIntent() still returns the launching intent
		// because setIntent() is not called.
		launchGoodFragment(intent);
	}

	/**
	 * Return the name of this Application used for tracking
	 * 
	 * @return Application name
	 */
	@Override
	public String getTrackedAppName()
	{
		return "Note";
	}

}

/*
 * Global menu for the call-log screens. Four entries open new missed, incoming, outgoing and
 * all-call lists, each with its own adapter, through the subclasses' getInstance. delete_all shows
 * a yes/no screen whose Runnable holds the bulk deletion, which runs against the list screen set
 * as this menu's target.
 */
package com.garleza.calllog.fragments.menu;

import android.provider.CallLog;

import com.garleza.SkeletonActivity;
import com.garleza.calllog.R;
import com.garleza.calllog.fragments.AbstractFragmentCallLog;
import com.garleza.calllog.fragments.FragmentCallLog;
import com.garleza.calllog.fragments.FragmentIncomingCall;
import com.garleza.calllog.fragments.FragmentMissedCall;
import com.garleza.calllog.fragments.FragmentOutgoingCall;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;

public class FragmentCallLogMenu extends FragmentScreenListContextual {

	public FragmentCallLogMenu() {
		super(R.array.garleza_calllog_call_log_menu, R.layout.layout_list_item,
			R.array.garleza_calllog_call_log_menu_title);
	}

	// ===========================================================
	// Menu declaration
	// ===========================================================

	public void launchMissedCall() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentMissedCall.getInstance(parent), false);
	}

	public void launchIncomingCall() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentIncomingCall.getInstance(parent), false);
	}

	public void launchOutgoingCall() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentOutgoingCall.getInstance(parent), false);
	}

	public void all_call_action() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentCallLog.getInstance(parent), false);
	}

	public void delete_all() {
		// Entries 0 and 1 of the confirmation array are passed to the yes/no screen as its two
		// texts.
		String[] yesNoArray = parent.getResources().getStringArray(R.array.garleza_calllog_delete_all_logs_confirmation_message);
		launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(yesNoArray[0], yesNoArray[1], new Runnable() {
			@Override
			public void run() {
				final AbstractFragmentCallLog fragementCallLog = (AbstractFragmentCallLog) (getTargetFragment());
				// Uses the target screen's own filter, so only the calls that list shows are
				// deleted; on the missed-call screen, for example, only missed calls go.
				parent.getContentResolver().delete(CallLog.Calls.CONTENT_URI, fragementCallLog.buildFilter(), null);
				// An empty override replaces the inherited spoken text, since after a bulk delete
				// there is no element left to read.
				fragementCallLog.setTemporaryElementAudioToRead("");
				parent.finishCurrentFragment();
			}
		}));
	}
}

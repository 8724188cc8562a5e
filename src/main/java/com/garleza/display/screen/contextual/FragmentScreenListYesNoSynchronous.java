/*
 * List yes/no screen that runs the chosen runnable on a new single-thread executor instead of the
 * looper. It then closes the screen for no as well as for yes.
 */
package com.garleza.display.screen.contextual;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentScreenListYesNoSynchronous 
		extends FragmentScreenListYesNo {
	


	
	
	
	public FragmentScreenListYesNoSynchronous() {
		super();
	}


	public FragmentScreenListYesNoSynchronous(String displayText,
			String readText, Runnable... runnables) {
		super(displayText, readText, runnables);
	}

	
	@Override
	public void yesAction(){
		try{
			if (runnables.length>0){ 
				// execute returns at once, so finishCurrentFragment runs without waiting for the
				// action. shutdown lets the queued task finish and lets the thread end.
				ExecutorService executor = Executors.newSingleThreadExecutor();
				executor.execute(runnables[0]);
				executor.shutdown();
			}
		} catch (Throwable e) {
		    Log.e("FragmentScreenListYesNoSynchronous", "", e);
		}
		parent.finishCurrentFragment();
	}
	
	
	@Override
	public void noAction(){	
		try{
			if (runnables.length>1){
				ExecutorService executor = Executors.newSingleThreadExecutor();
				executor.execute(runnables[1]);
				executor.shutdown();
				
			}
		} catch (Throwable e) {
		    Log.e("FragmentScreenListYesNoSynchronous", "", e);
		}
		parent.finishCurrentFragment();
		
	}
	
	@Override
	public boolean isHideKeyboardOnScrollEnabled(){
		return false;
	}
	


}

/*
 * Scroll yes/no screen whose actions run on a new single-thread executor instead of the looper.
 * Yes then closes the screen while no leaves it open, and the NO key still reaches the inherited
 * key handling.
 */
package com.garleza.display.screen.contextual;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentScreenScrollYesNoSynchronous 
		extends FragmentScreenScrollYesNo {

	
	
	//Class constructors :
	public FragmentScreenScrollYesNoSynchronous(){
		super();
	}
	
	public FragmentScreenScrollYesNoSynchronous(String displayText,String readText,Runnable ... runnables ){
		super(displayText,readText,runnables);
	}

	public FragmentScreenScrollYesNoSynchronous(int fragHeadingResource,String displayText,String readText,Runnable ... runnables ){
		super(fragHeadingResource,displayText,readText,runnables);
	}


	
	
	
	@Override
	public void yesAction(){
		//We execute the action first
		try{
			if (runnables.length>0){ 
				// execute hands the task to the worker and returns, so the fragment closes without
				// waiting for it. shutdown lets that task complete before the thread ends.
				ExecutorService executor = Executors.newSingleThreadExecutor();
				executor.execute(runnables[0]);
				executor.shutdown();
			}
		} catch (Throwable e) {
		    // Only failures in creating the executor or submitting to it reach here. Exceptions
		    // from the runnable itself arise on the worker thread.
		    Log.e("FragmentScreenScrollYesNoSynchronous", "", e);
		}
		//We do the business with the fragments back stack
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
		    Log.e("FragmentScreenScrollYesNoSynchronous", "", e);
		}
	}
	

	
	
	
	
}

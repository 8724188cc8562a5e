package com.garleza.display;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.widget.Toast;

import com.garleza.SkeletonActivity;
import com.garleza.systemmanip.GarlezaGlobalSystemSettings;
import com.garleza.utilities.UtilityBox;
import com.garleza.utilities.thread.ThreadManager;
import com.garleza.utilities.thread.ThreadedSimpleTask;

import java.lang.reflect.Method;

/**
 * Squelette de Fragment. C√©ci permet de ne pas r√©-√©crire trois milles fois la m√™me chose.
 */ 
public abstract class FragmentSkeleton extends Fragment {

	// Variable pour r√©f√©rerncer la classe principale de l'application
	protected SkeletonActivity parent ;
	
	/**
	 * Last toast shown, cancelled before each new one so only one is on screen.
	 */
	protected Toast previousToast = null;
	
	/**
	 * Le traitement asynchrone pour lire le message audio
	 */
	public class AudioReading extends AsyncTask<Object, Void, Void> {
		
		private final int mMode ;
		private final boolean background;

		public AudioReading(int mode, boolean background) {
			this.mMode = mode ;
			this.background = background;
		}

		/**
		 * Nothing plays when there is no T2S wrapper; otherwise the worker thread id is registered
		 * before playing.
		 */
		@Override
		protected Void doInBackground(Object... arg) {
			if(parent.getGarlezaT2SWrapper() != null) {
				parent.getGarlezaT2SWrapper().addNewTid(Thread.currentThread().getId());
				audioTaskExecutor(background, mMode, arg) ;
			}
			return null ; 
		}
	}
	
	/**
	 * Cette m√©thode dans les Fragments d√©riv√©s s'occupe de prendre en charge 
	 * tous les messages audio √† la charge du Fragment en question.
	 */
	public void audioTaskExecutor(boolean background, int mode, Object ... arg) {
		// The wake lock is taken only for background playback and is released in finally even if
		// playback throws.
		PowerManager.WakeLock wl = null ;
		if(background) {
			// On peut ex√©cuter cod√© ou l√† en asynchrone et du coup on est pas forc√©ment en premier plan et on va se faire couper le son
			PowerManager pm = (PowerManager)parent.getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BACKGROUND");
			wl.acquire() ; 
		}
		try {
			// The argument count selects the overload; mode 50 with no arguments plays with true,
			// and with three the fourth flag is false.
			if(mode == 50) {	
				if(arg.length == 0)
					parent.getGarlezaT2SWrapper().play(true) ;
				else if(arg.length == 1)
					parent.getGarlezaT2SWrapper().play((Boolean) arg[0]) ;
				else if(arg.length == 2)
					parent.getGarlezaT2SWrapper().play((Boolean) arg[0], (Boolean) arg[1]) ;
				else if(arg.length == 3)
					parent.getGarlezaT2SWrapper().play((Boolean) arg[0], (Boolean) arg[1], (Boolean) arg[2],false) ;
				else if(arg.length == 4)
					parent.getGarlezaT2SWrapper().play((Boolean) arg[0], (Boolean) arg[1], (Boolean) arg[2], (Boolean) arg[3]) ;
			} else if(mode == 51) {
				// Mode 51 needs an Integer, then an optional Boolean defaulting to true; other
				// counts do nothing.
				if(arg.length == 1)
					parent.getGarlezaT2SWrapper().playInstant(parent, (Integer)arg[0], true) ;
				else if(arg.length == 2) 
					parent.getGarlezaT2SWrapper().playInstant(parent, (Integer)arg[0], (Boolean)arg[1]) ;	
				
			} else if(mode == 52) {
				// Mode 52 takes text, then up to three Booleans; the first defaults to true.
				if(arg.length == 1)
					parent.getGarlezaT2SWrapper().playInstant((String)arg[0], true) ;
				else if(arg.length == 2)
					parent.getGarlezaT2SWrapper().playInstant((String)arg[0], (Boolean)arg[1]) ;
				else if(arg.length == 3)
					parent.getGarlezaT2SWrapper().playInstant((String)arg[0], (Boolean)arg[1], (Boolean)arg[2]) ;
				else if(arg.length == 4)
					parent.getGarlezaT2SWrapper().playInstant((String)arg[0], (Boolean)arg[1], (Boolean)arg[2], (Boolean)arg[3]) ;
				
			} else if(mode == 60) {
				// Mode 60 tells a Boolean second argument from a String by type; the text defaults
				// to "" and the flag to true.
				if(arg.length == 1)
					parent.getGarlezaT2SWrapper().audioReadMenu((Integer)arg[0],"", true) ;
				else if(arg.length == 2) {
					if(arg[1] instanceof Boolean) {
						parent.getGarlezaT2SWrapper().audioReadMenu((Integer)arg[0],"", (Boolean)arg[1]) ;
					} else {
						parent.getGarlezaT2SWrapper().audioReadMenu((Integer)arg[0], (String) arg[1], true) ;
					}
				} else if(arg.length == 3)
					parent.getGarlezaT2SWrapper().audioReadMenu((Integer)arg[0], (String) arg[1], (Boolean)arg[2]) ;	
				else if(arg.length == 4)
					parent.getGarlezaT2SWrapper().audioReadMenu((Integer)arg[0], (String) arg[1], (Boolean)arg[2], (Boolean)arg[3]) ;
				
			} else if(mode == 61) {
				// Mode 61 acts only on a String first argument; a non-Boolean second argument
				// falls back to false.
				if(arg.length == 1){
					if(arg[0] instanceof String)
						parent.getGarlezaT2SWrapper().audioReadMenu((String)arg[0], false);
				}else if(arg.length == 2){
					if(arg[0] instanceof String){
						if(arg[1] instanceof Boolean)
							parent.getGarlezaT2SWrapper().audioReadMenu((String)arg[0], (Boolean)arg[1]) ;
						else
							parent.getGarlezaT2SWrapper().audioReadMenu((String)arg[0], false) ;
						
							
					}
				}
			} else if(mode == 53) {
				
				// R√©cup√©ration des donn√©es du wrapper de lecture 
				UtilityBox.READ_MODE currentMode = UtilityBox.READ_MODE.SENTENCE ;	
				if(parent.getGarlezaDynamicWrapper() != null)
					currentMode = parent.getGarlezaDynamicWrapper().getMode() ;
				
				// The last flag is true only in WORD mode; with no arguments the first two flags
				// are false and true.
				if(arg.length == 0) {
					parent.getGarlezaDynamicWrapper().playNextElement(false, true, currentMode == UtilityBox.READ_MODE.WORD) ;
				} else if(arg.length == 1) {
					parent.getGarlezaDynamicWrapper().playNextElement((Boolean) arg[0], true, currentMode == UtilityBox.READ_MODE.WORD) ;
				} else if(arg.length == 2) {
					if(arg[1] instanceof Boolean) {
						parent.getGarlezaDynamicWrapper().playNextElement((Boolean) arg[0],(Boolean) arg[1], currentMode == UtilityBox.READ_MODE.WORD) ;
					} 
				}
				
			} else if(mode == 54) {
				
				// R√©cup√©ration des donn√©es du wrapper de lecture 
				UtilityBox.READ_MODE currentMode = UtilityBox.READ_MODE.SENTENCE ;
				if(parent.getGarlezaDynamicWrapper() != null)
					currentMode = parent.getGarlezaDynamicWrapper().getMode() ;
				
				if(arg.length == 0) {
					parent.getGarlezaDynamicWrapper().playPreviousElement(false, true, currentMode == UtilityBox.READ_MODE.WORD) ;
				} else if(arg.length == 1) {
					parent.getGarlezaDynamicWrapper().playPreviousElement((Boolean) arg[0], true, currentMode == UtilityBox.READ_MODE.WORD) ;
				} else if(arg.length == 2) {
					if(arg[1] instanceof Boolean) {
						parent.getGarlezaDynamicWrapper().playPreviousElement((Boolean) arg[0],(Boolean) arg[1], currentMode == UtilityBox.READ_MODE.WORD) ;
					} 
				}
			} else if(mode == 55) {
				// Modes 55 and 56 step the reading mode forward and back and ignore arguments.
				parent.getGarlezaDynamicWrapper().nextMode() ;
				
			} else if(mode == 56) {
				parent.getGarlezaDynamicWrapper().previousMode() ;

			} else if(mode == 67) {
				// Mode 67 acts only on exactly one READ_MODE argument.
				if(arg.length == 1 && arg[0] instanceof UtilityBox.READ_MODE) {
					parent.getGarlezaDynamicWrapper().setMode((UtilityBox.READ_MODE) arg[0]) ;
				}
			}
			
		} catch (Exception e) {
        	// Exceptions and Errors are logged and swallowed, so a failed or wrongly typed call
        	// never leaves this method.
        	Log.e("FragmentSkeleton", "Speak failed !", e);
        } catch (Error error) {
            Log.e("FragmentSkeleton", "/!\\ speak failed", error);
        }
		finally {
			if(wl != null)
				wl.release();
		}
	}
	
	
	/**
	 * Calls a public no-argument method of the runtime class by name; false if it is missing or
	 * throws.
	 */
	protected boolean callMethod(String methodName) {
		boolean done = false;
		try {
    		@SuppressWarnings("rawtypes")
			Class c = getClass();
    	    Method method = c.getMethod(methodName);
            method.invoke(this);
    	    done = true;
    	} catch (Throwable t) {
    		Log.e("FragmentSkeleton", "callMethod Exception (String)");
   	    }
		return done;
	}	
	
	/**
	 * Tries the int overload first, then the no-argument one; the result is true on the first
	 * success or the fallback's result.
	 */
	protected boolean callMethod(String methodName, int position) {
		boolean done = true;
		try {
    		@SuppressWarnings("rawtypes")
			Class c = getClass();
    	    Method method = c.getMethod(methodName, new Class[]{ int.class });
            method.invoke(this, new Object[]{position});
    	} catch (Throwable t) {
    		Log.e("FragmentSkeleton", "callMethod Exception (String,int)");
    		done = callMethod(methodName);
   	    }
		return done;
	}

	
	/**
	 * Lance le traitement asynchrone v√©locut√© en tache de fond.
	 * Appel√©e quand on veut diff√©rer le traitement de sortie audio. 
	 */
    public void launchAudioTask(boolean background, int mode, Object ... arg) {
    	// Nothing runs while parent is null, and any failure while launching is only logged.
    	try {
			if(parent != null)
				parent.launchAudioTask(new AudioReading(mode, background), arg) ;
		} catch (Throwable t) {
			Log.e("FragmentSkeleton", "", t);
		}
    }
    
    /**
     * Lance le traitement asynchrone v√©locut√© en tache de fond.
     * Appel√©e quand on veut diff√©rer le traitement de sortie audio. 
     */
    public void launchAudioTask(int mode, Object ... arg) {
    	launchAudioTask(false, mode, arg);
    }
	
	
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	try {
    		// If the activity is not a SkeletonActivity, the failed cast is logged and parent
    		// keeps its former value.
    		parent = (SkeletonActivity)activity ;
    	} catch (ClassCastException e) {
    		Log.e("FragmentSkeleton", "", e);
    	}
    }
    
    @Override
    public void onStop() {
    	// Stopping removes the toast on screen and cancels the pending audio task.
    	cancelToast();
        super.onStop();
    	parent.cancelAudioTask() ;
    }
    
    
    /**
     * To have some vibrations
     */
    public void vibrate() {
    	parent.vibrate() ;
    }
    
    
    public void vibrate(int time) {
    	parent.vibrate(time) ;
    }
    
    /**
     * Hears to notify user his action has no impact
     */
    public void vibrateError() {
        parent.vibrateError() ;
    }
    
    /**
     * To forced some vibration independently of parameters
     */
    public void vibrateForced() {
    	parent.vibrateForced() ;
    }
    
    
    public void vibrateForced(int time) {
    	parent.vibrateForced(time) ;
    }

    /**
     * To cancel the {@link Toast} which is displayed
     */
    public void cancelToast() {
		if(this.previousToast != null){
			this.previousToast.cancel();
		}
    }
    
	
	public void makeToast(String toastText, int duration) {
		
		// The font size defaults to 90.
		makeToast(toastText, toastText, 90, duration);
	}
	
	public void makeToast(String toastText) {
		
		makeToast(toastText, toastText, 90);
	}
	
	public void makeToast(String toastTextVisual, String toastTextAudio) {
		
		makeToast(toastTextVisual, toastTextAudio, 90);
	}
    
    
    /**
     * Affiche un toast simplifi√©...
     * @param toastTextVisual Le texte √† afficher visuellement
     * @param toastTextAudio Le texte √† afficher en audio
     * @param fontSize La taille de la police
     */
    public void makeToast(String toastTextVisual, String toastTextAudio, int fontSize) {
    	
    	makeToast(toastTextVisual, toastTextAudio, fontSize, true, true);
    }
    
    /**
     * Affiche un toast simplifi√©...
     * @param toastTextVisual Le texte √† afficher visuellement
     * @param toastTextAudio Le texte √† afficher en audio
     * @param fontSize La taille de la police
     */
    public void makeToast(String toastTextVisual, String toastTextAudio, int fontSize, int duration) {
    	makeToast(toastTextVisual, toastTextAudio, fontSize, true, true, duration);
    }
    
    
    /**
     * Affiche un toast simplifi√© qui s'adapte √† la taille de l'√©cran...
     * @param toastTextVisual Le texte √† afficher visuellement et en audio
     */
    public void makeToastAutoResize(String toastTextVisual) {
    	makeToastAutoResize(toastTextVisual, toastTextVisual) ;
    }
    
    
    public void makeToastAutoResize(String toastTextVisual, String toastTextAudio) {
    	makeToastAutoResize(toastTextVisual, toastTextAudio, true, true) ;
    }
    
    /**
     * Affiche un toast simplifi√© qui s'adapte √† la taille de l'√©cran...
     * @param toastTextVisual Le texte √† afficher visuellement
     * @param toastTextAudio Le texte √† afficher en audio
     * @param interrupt Si true, interrompt le message audio en cours
     */
    public void makeToastAutoResize(String toastTextVisual, String toastTextAudio, boolean interrupt, boolean isToastRead) {
    	
    	// Cherche la taille maxi de la police, sans descendre sous 50
    	TextPaint textPaint = new TextPaint(Paint.FAKE_BOLD_TEXT_FLAG); 
    	// Starts at 90 and shrinks by 1 while the text is wider than 85% of the screen; the loop
    	// ends at 49 at the smallest.
    	int fontSize = 90 ;
    	TextAppearanceSpan appspan = new TextAppearanceSpan("", Typeface.BOLD, fontSize, null, null) ;
    	// Applies the span's bold style and size to textPaint, so measureText reflects them.
    	appspan.updateMeasureState(textPaint) ;



    	// Cherche la largeur de l'ecran
    	Display display = parent.getWindowManager().getDefaultDisplay() ;
    	DisplayMetrics displayMetrics = new DisplayMetrics() ;
    	display.getMetrics(displayMetrics) ;
    	float w = displayMetrics.widthPixels ;
    	// A 1080px wide screen leaves 918px for the text.
    	float availableW = w * 0.85f ;    

    	while( textPaint.measureText(toastTextVisual.trim()) > availableW && fontSize >= 50 ) {

    		fontSize-- ;
    		appspan = new TextAppearanceSpan("", Typeface.BOLD, fontSize, null, null) ;
    		appspan.updateMeasureState(textPaint) ;
    	}

    	makeToast(toastTextVisual, toastTextAudio, fontSize, interrupt, isToastRead) ;

    }
    
    /**
     * Affiche un toast simplifi√©...
     * @param toastTextVisual Le texte √† afficher visuellement
     * @param toastTextAudio Le texte √† afficher en audio
     * @param fontSize La taille de la police
     * @param interrupt Si true, interrompt le message audio en cours
     */
    public void makeToast(String toastTextVisual, String toastTextAudio, int fontSize, boolean interrupt, boolean isToastRead) {
    	makeToast(toastTextVisual, toastTextAudio, fontSize, interrupt, isToastRead, Toast.LENGTH_SHORT);
    }
    

	public void makeToast(String toastTextVisual, String toastTextAudio, int fontSize, boolean interrupt, boolean isToastRead, int duration){

		// The previous toast is cancelled even when nothing new will be shown.
		cancelToast();
		
		// While the activity is in the background, neither the toast nor its audio is produced.
		if(!parent.isInBackground){
		String toastText;

	    if(toastTextVisual == null) {
	        toastText = "";
	    } else {
	        toastText = toastTextVisual.trim() ;
	    }
	    
	    // Cr√©ation textAppearanceSpan pour personnalisation du texte
		TextAppearanceSpan appspan = new TextAppearanceSpan("", Typeface.BOLD, fontSize, null, null) ;
		SpannableStringBuilder ssb = new SpannableStringBuilder() ;
		ssb.append(toastText) ;
		ssb.setSpan(appspan, 0, toastText.length(), Spannable.SPAN_POINT_MARK_MASK) ;
	    
	    // A duration of 0 equals Toast.LENGTH_SHORT, the default of the shorter overloads.
	    previousToast = Toast.makeText(parent, ssb, duration) ;

	    
	    int xOffset = 0 ;
	    int yOffset = 0 ;
	    previousToast.setGravity(Gravity.TOP, xOffset, yOffset) ;
	    previousToast.show() ;

	    
	    // Blank audio text shows the toast silently; otherwise mode 52 speaks it with interrupt
	    // and isToastRead.
	    if(toastTextAudio != null && !toastTextAudio.trim().equals("")) {
	    	launchAudioTask(52, toastTextAudio, interrupt, isToastRead) ;
	    }
	}
	}
	
	public GarlezaGlobalSystemSettings getGarlezaGlobalSystemSettings() {
		return this.parent.getGarlezaGlobalSystemSettings() ;
	}
	
	
    public void hideFragmentScreenType(SkeletonActivity.FragmentScreenType type) {
        parent.hide(type);
    }
    
    public void showFragmentScreenType(SkeletonActivity.FragmentScreenType type) {
        parent.show(type);
    }
    
	public void playTaskDelayed(Runnable runnable, boolean runOnUi, long delay) {
		if(runnable == null) {
			// A null runnable fails here at once instead of later on the worker thread.
			throw new NullPointerException("runnable musn't be null !") ;
		}
		// One DelayedTask serves every call; each call passes its own runnable and flag.
		ThreadManager.THREAD_MANAGER.delayedThread(delayedTask, new Pair<>(runnable, runOnUi), delay) ;
	}
	
	
	private final DelayedTask delayedTask = new DelayedTask();
	class DelayedTask extends ThreadedSimpleTask<Pair<Runnable, Boolean>> {
		
		@Override
		protected void doSimpleAction(Pair<Runnable, Boolean> parameter)  {
				
			// When true, the runnable goes to the UI thread through the activity; otherwise it
			// runs on the calling worker.
			if(parameter.second) {
				Activity activity = getActivity();
				if(activity != null)
					activity.runOnUiThread(parameter.first);
			} else {
				parameter.first.run();
			}
		}
	}
}

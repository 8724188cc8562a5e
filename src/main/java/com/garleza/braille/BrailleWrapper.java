/*
 * Shares one connection to a braille service among all components of an app. Callers register
 * through createInstance and balance it with release. The wrapper counts callers, binds once on
 * the first call, and unbinds when the count returns to zero or the connection is lost. Content
 * and focus requests made before the service connects are queued and replayed from
 * onServiceConnected. Input and state callbacks from the service are forwarded to registered
 * BrailleListener objects through a snapshot of the listener list.
 */
package com.garleza.braille;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class BrailleWrapper {
	
	private static final boolean DEBUG = false;
	
    private static final String TAG = BrailleWrapper.class.getSimpleName();
    
    public static final int SCROLL_INDEX_FIRST_FOCUS_POINT = -1;
	public static final int SCROLL_INDEX_START = 0;

	public static final int BRAILLE_STATE_CONNECTED = 1;
	public static final int BRAILLE_STATE_NOT_CONNECTED = 0;
	public static final int BRAILLE_STATE_UNKNOWN = -2;
	public static final int BRAILLE_STATE_ERROR = -1;
	
	public static final String TITLE_PATTERN = "";
	public static final String FILTER_PATTERN = "";
	public static final String EDIT_TEXT_PATTERN = "";
	
	/**
	 * Keyed by application context, so every Activity or Service of one app that calls
	 * createInstance gets the same wrapper.
	 */
	private static HashMap<Context, BrailleWrapper> brailleWrapperInstances = new HashMap<Context, BrailleWrapper>();

	protected Context mContext;
	
	public enum BrailleConnexionState {
		NOT_CONNECTED, CONNECTING, CONNECTED, DISCONNECTING
	}
	
	/**
	 * Set to CONNECTING before binding, CONNECTED in onServiceConnected, DISCONNECTING on the last
	 * release, and NOT_CONNECTED on failure or connection loss.
	 */
	protected BrailleConnexionState connectionState = BrailleConnexionState.NOT_CONNECTED;
	
    protected ArrayList<BrailleListener> listeners = new ArrayList<BrailleWrapper.BrailleListener>();
    
    /**
     * Number of createInstance calls not yet matched by release; release unbinds only when it
     * falls back to zero.
     */
    private int nbContextConnected = 0;

    // The connection that actually bound the service, shared by every caller of this wrapper.
    private AbstractBrailleServiceConnection boundServiceConnection = null;

    /**
     * Stores the application context, so unbindService and the map lookups use the same context
     * the binding was made on.
     */
    private BrailleWrapper(Context context) {
    	mContext = context.getApplicationContext();
		connectionState = BrailleConnexionState.NOT_CONNECTED;
		nbContextConnected = 0;
    }
    
    /**
     * Each valid call increments the caller count. Only a call that finds the wrapper
     * NOT_CONNECTED starts a bind, with its own serviceConnection. A serviceConnection passed
     * while already CONNECTING or CONNECTED is not bound here, so its callbacks do not fire
     * through this path.
     */
    public static void createInstance(Context context, AbstractBrailleServiceConnection serviceConnection) {
    	
    	// Does nothing unless isGarlezaRom reports true and both arguments are given.
    	if (!UtilityBox.isGarlezaRom(context) || context == null || serviceConnection == null) {
    		return;
    	}
    	
    	// Reuses the existing wrapper for this app. A new one is created only when none is
    	// registered for its application context.
    	BrailleWrapper brailleWrapper = BrailleWrapper.getInstance(context);
    	if (brailleWrapper == null) {
    		brailleWrapper = new BrailleWrapper(context);
    		brailleWrapperInstances.put(context.getApplicationContext(), brailleWrapper);            		
    	}
    	
    	// Counted before binding, so two Activities calling in turn give a count of 2 and need two
    	// releases before unbinding.
    	brailleWrapper.nbContextConnected++;
    	
        // The state moves to CONNECTING before bindService returns, so a second caller arriving
        // before onServiceConnected does not bind a second time.
        if (brailleWrapper.connectionState == BrailleConnexionState.NOT_CONNECTED) {                        
            brailleWrapper.connectionState = BrailleConnexionState.CONNECTING;
            serviceConnection.brailleWrapper = brailleWrapper;
            brailleWrapper.boundServiceConnection = serviceConnection;
            
            try {
            	Intent intent = new Intent("com.garleza.action.BIND_BRAILLE_SERVICE");
            	// A service intent must be explicit: the braille service is looked up in this app.
            	intent.setPackage(context.getPackageName());
            	// Binding on the application context keeps the binding alive independently of the
            	// caller's own lifecycle.
            	boolean success = context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);                
				// A false return means no binding was made, so the state is reset to allow a later
				// createInstance to retry, and the caller is told at once that no service will
				// arrive.
				if (!success) {
					Log.e(TAG, "Could not connect to GarlezaBrailleService !!");
					brailleWrapper.connectionState = BrailleConnexionState.NOT_CONNECTED;
                    serviceConnection.onBrailleServiceDisconnected();                
				}
            } catch(Exception e) {
                Log.e(TAG, "Could not connect to GarlezaBrailleService !!", e);
                brailleWrapper.connectionState = BrailleConnexionState.NOT_CONNECTED;
            }
                        
        }
        
    }

    /**
     * Returns null for a null context or when no createInstance has registered a wrapper for that
     * context's application context; it never creates one.
     */
    public static BrailleWrapper getInstance(Context context) {
    	BrailleWrapper brailleWrapper = null;
    	if (context != null) {
    		if (brailleWrapperInstances == null) {
    			brailleWrapperInstances = new HashMap<Context, BrailleWrapper>();
    		}
    		if (brailleWrapperInstances != null) {
    			brailleWrapper = brailleWrapperInstances.get(context.getApplicationContext());
    		}
    	}
    	return brailleWrapper;
    }
    
    /**
     * Balances one createInstance call; a null argument is ignored and does not change the count.
     * Example: two callers give a count of 2. The first release clears the display and leaves it
     * at 1. The second clears it again, drops the instance and unbinds.
     */
    public void release(AbstractBrailleServiceConnection serviceConnection) {

    	if (serviceConnection != null) {

        	// Decremented even when the instance was already dropped from the map by
        	// notifyConnectionLost.
        	nbContextConnected--;
        	
        	// A null result here means the connection was lost after this wrapper was obtained.
        	BrailleWrapper brailleWrapper = BrailleWrapper.getInstance(mContext);
            if (brailleWrapper == null) {
            	String contextClassName = mContext.getClass().getName();
    	    	Log.d(TAG, "BrailleWrapper already released for : " + contextClassName + " (" + mContext.getApplicationContext() + ")");
            	// A lost connection drops the instance but leaves the binding registered.
            	if (boundServiceConnection != null) {
            		try {
            			mContext.unbindService(boundServiceConnection);
            		} catch (Exception e) {
            			Log.e(TAG, "Could not disconnect from GarlezaBrailleService !!", e);
            		}
            		boundServiceConnection = null;
            	}
            } else {            	
                // Blanks the display with empty content at the start position before this caller
                // leaves, whether or not others still hold the wrapper.
                setContentWithCallback(new BrailleContentNoCallback(""), SCROLL_INDEX_START);
            	// Only the last release drops the shared instance from the map and unbinds the
            	// shared connection. Earlier releases leave the binding in place.
            	if (nbContextConnected == 0) {
                    connectionState = BrailleConnexionState.DISCONNECTING;
                    brailleWrapperInstances.remove(mContext);
                    try {
                        mContext.unbindService(boundServiceConnection);
                    } catch (Exception e) {
                        Log.e(TAG, "Could not disconnect from GarlezaBrailleService !!", e);
                    }
                    boundServiceConnection = null;
            	}
            }
            
    	}
    	
    	
    }
    
    /**
     * Called from onServiceDisconnected. It resets the count and state and drops the map entry, so
     * the next createInstance builds a fresh wrapper and binds again.
     */
    private static void notifyConnectionLost(Context context) {
        BrailleWrapper brailleWrapper = getInstance(context);
        if (brailleWrapper != null) {
	    	brailleWrapper.nbContextConnected = 0;
	    	brailleWrapper.connectionState = BrailleConnexionState.NOT_CONNECTED;
	    	brailleWrapperInstances.remove(brailleWrapper.mContext);
        }
    }
    
    public BrailleConnexionState getConnectionState() {
        return connectionState;
    }
    
	/**
	 * Both conditions are needed: the state flips to CONNECTED in the same callback that sets
	 * brailleService, and the state alone stays CONNECTED until a disconnect resets it.
	 */
	public boolean isConnected() {
		return (connectionState == BrailleConnexionState.CONNECTED && brailleService != null);
	}

	/**
	 * False when disconnected or when the remote call fails; true only when the service reports
	 * BRAILLE_STATE_CONNECTED.
	 */
	public boolean isBrailleDisplayAvailable() {
		boolean isBrailleDisplayAvailable = false;
		if (isConnected()) {
			try {
				if (brailleService.getBrailleState() == BRAILLE_STATE_CONNECTED) {
					isBrailleDisplayAvailable = true;
				} else {
					isBrailleDisplayAvailable = false;
				}
			} catch (RemoteException e) {
				isBrailleDisplayAvailable = false;
            	Log.e(TAG, "RemoteException in getBrailleState()", e);
			}
		}
		return isBrailleDisplayAvailable;
	}

	/**
	 * A deferred call: argument holds the BrailleContent for SET_CONTENT, argument2 its scroll
	 * index as an Integer; REQUEST_FOCUS uses neither.
	 */
	class BrailleWrapperQueueCommand {
		BrailleWrapperQueueCommandType commandType = null;
		Object argument = null;
		Object argument2 = null;
		public BrailleWrapperQueueCommand(BrailleWrapperQueueCommandType commandType, Object argument, Object argument2) {
			this.commandType = commandType;
			this.argument = argument;
			this.argument2 = argument2;
		}
		public BrailleWrapperQueueCommand(BrailleWrapperQueueCommandType commandType) {
			this(commandType, null, null);
		}
		public BrailleWrapperQueueCommand(BrailleWrapperQueueCommandType commandType, Object argument) {
			this(commandType, argument, null);
		}
		/**
		 * Equality looks at the command type only, so two SET_CONTENT commands with different
		 * content compare equal.
		 */
		@Override
		public boolean equals(Object o) {
			boolean isEquals = false;
			if (o != null && o instanceof BrailleWrapperQueueCommand) {
				BrailleWrapperQueueCommand command = (BrailleWrapperQueueCommand)o;
				isEquals = commandType.equals(command.commandType);
			}
			return isEquals;
		}
	}
	
	enum BrailleWrapperQueueCommandType {
		SET_CONTENT, REQUEST_FOCUS;
	}

	/**
	 * One slot per command type, so a later request replaces an earlier queued one of the same
	 * type; only the latest content and a single focus request survive until connection.
	 */
	protected HashMap<BrailleWrapperQueueCommandType, BrailleWrapperQueueCommand> queueCommands = new HashMap<BrailleWrapperQueueCommandType, BrailleWrapper.BrailleWrapperQueueCommand>();
	
    protected IGarlezaBrailleService brailleService = null;
    /**
     * Callback object handed to the service by requestFocus; incoming calls are forwarded to the
     * listener dispatch methods below.
     */
    protected IGarlezaBrailleListener brailleListener = new IGarlezaBrailleListener.Stub() {

        @Override
        public void onInputEvent(BrailleInputEvent ev) throws RemoteException
        {
            onBrailleInputEvent(ev);
        }

		@Override
		public void onStateChanged(int state) throws RemoteException {
			onBrailleStateChanged(state);
		}
    };
    
    /**
     * Base for the object passed to createInstance. Subclasses receive onBrailleServiceConnected
     * once the wrapper is ready and queued commands have been replayed.
     */
    public abstract static class AbstractBrailleServiceConnection implements ServiceConnection {
    	/**
    	 * Set by createInstance only for the connection it actually binds. While null,
    	 * onServiceConnected does nothing.
    	 */
    	private BrailleWrapper brailleWrapper = null;
    	
        public abstract void onBrailleServiceDisconnected();
        public abstract void onBrailleServiceConnected();
        
        /**
         * Ignores the callback when the binder is null or no wrapper was attached.
         */
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
        	
        	if (service != null && brailleWrapper != null) {
	            	// State and service are set before the replay so isConnected is true inside
	            	// it. Otherwise setContentWithCallback and requestFocus would queue the
	            	// commands again instead of sending them.
	            	brailleWrapper.connectionState = BrailleConnexionState.CONNECTED;
	            	brailleWrapper.brailleService = IGarlezaBrailleService.Stub.asInterface(service);
	            	
	            	// Replay the commands queued while the service was not connected
	            	for (BrailleWrapperQueueCommandType commandType : brailleWrapper.queueCommands.keySet()) {
	            		// The iteration order of the HashMap decides whether queued content or the
	            		// focus request is sent first.
	            		switch (commandType) {
	            		case SET_CONTENT:
	            			BrailleWrapperQueueCommand queueCommand = brailleWrapper.queueCommands.get(commandType);
	                        // Queued content always carries its index from setContentWithCallback,
	                        // which goes through the path that keeps the requested scroll
	                        // position.
	                        if (queueCommand != null && queueCommand.argument2 != null) {
	                            brailleWrapper.setContentWithCallback((BrailleContent)queueCommand.argument, (Integer)queueCommand.argument2);
	                        } else {
	                            brailleWrapper.setContentWithCallback((BrailleContent)queueCommand.argument);
	                        }
	                        break;
	            		case REQUEST_FOCUS:
	            			brailleWrapper.requestFocus();
	            			break;
	            		}
	            	}
	            	
                	// Called last, so the subclass sees a connected wrapper with queued commands
                	// already delivered.
                	onBrailleServiceConnected();
            	
        	}			        	

        }

        /**
         * Resets the shared wrapper first, then informs the subclass, so isConnected is already
         * false when the subclass is notified.
         */
        @Override
        public final void onServiceDisconnected(ComponentName name) {
        	if (brailleWrapper != null) {
        		notifyConnectionLost(brailleWrapper.mContext);
        	}
        	onBrailleServiceDisconnected();        	        	
        }

    }
    
    /**
     * When connected, registers this wrapper's callback with the service and then polls it.
     * Otherwise records a single pending REQUEST_FOCUS for onServiceConnected to replay.
     */
    public void requestFocus() {
        if (isConnected()) {
            try {
                brailleService.registerListener(brailleListener);     
                poll();
            } catch (RemoteException e) {
            	Log.e(TAG, "RemoteException in registerListener");
            }
        } else {
        	queueCommands.put(BrailleWrapperQueueCommandType.REQUEST_FOCUS, 
        			new BrailleWrapperQueueCommand(BrailleWrapperQueueCommandType.REQUEST_FOCUS));
        }
    }

    @Deprecated
    public void abandonFocus() {
    }
    
    /**
     * Duplicates are ignored by equals comparison; registration order is kept for dispatch.
     */
    public synchronized void registerListener(BrailleListener l)
    {
        if (listeners == null) {
            listeners = new ArrayList<BrailleWrapper.BrailleListener>();
        }
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public synchronized void unregisterListener(BrailleListener l)
    {
        if (listeners == null) {
            listeners = new ArrayList<BrailleWrapper.BrailleListener>();
        }
        listeners.remove(l);
    }
    
    public void setContent(String content)
    {
        setContent(content, SCROLL_INDEX_START);
    }

    public void setContent(String content, int index)
    {
        setContentWithCallback(new BrailleContentNoCallback(content), index);
    }

    public void setContentWithCallback(final BrailleContent content)
    {
        setContentWithCallback(content, SCROLL_INDEX_START);
    }
    
    /**
     * When connected, wraps the content in a binder stub so the service can read it and report
     * clicks back. When not connected, queues it, replacing any earlier queued content.
     */
    public void setContentWithCallback(final BrailleContent content, int index)
    {
        if (isConnected()) {
                        
            IGarlezaBrailleContent brailleContent = null;
                
            // A null content is sent to the service as a null stub.
            if (content != null) {
                brailleContent = new IGarlezaBrailleContent.Stub()
                {

                    @Override
                    public String getStringContent() throws RemoteException {
                        return content.getStringContent();
                    }

                    @Override
                    public boolean isUncontracted() throws RemoteException {
                        return content.isUncontracted();
                    }

                    @Override
                    public int[] getHighlightedIndexes() throws RemoteException {
                        return content.getHighlightedIndexes();
                    }

                    @Override
                    public int[] getActionTypeIndexes() throws RemoteException {
                        return content.getActionTypeIndexes();
                    }
                    
                    @Override
                    public void onIndexClicked(int position) throws RemoteException {
                        content.onIndexClicked(position);
                    }

                };
            }

            try {
            	// Index 0 sends content from the start, -1 pans to the first focus point, and any
            	// other value positions the cursor. For example, 5 calls
            	// setContentWithCursor(content, 5).
            	switch (index) {
    	        	case SCROLL_INDEX_START:  
    	                brailleService.setContent(brailleContent);
    	        		break;
    	        	case SCROLL_INDEX_FIRST_FOCUS_POINT:  
    	                brailleService.setContentAutoPan(brailleContent);
    	        		break;
    	        	default:
    	        		brailleService.setContentWithCursor(brailleContent, index);
    	        		break;
            	}
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in setContent(" + content + ")", e);
            }
        } else {
        	queueCommands.put(BrailleWrapperQueueCommandType.SET_CONTENT, 
        			new BrailleWrapperQueueCommand(BrailleWrapperQueueCommandType.SET_CONTENT, content, index));
        }
    }

    /**
     * Translate a given string to Braille cells
     *
     * @param content (String) the input String to translate
     * @return the Braille cells (byte array) matching the input string
     */
    public byte[] translate(String content)
    {
    	// Returns null when disconnected or when the remote call fails, so callers must handle a
    	// null array.
    	if (isConnected()) {
	    	try 
	    	{
	    		return brailleService.translate(content);
	    	}
	    	catch (RemoteException ex) { Log.e(TAG, "RemoteException in translate"); }
    	}

    	return null;
    }

    /**
     * Back translate the given Braille cells to the corresponding input string
     *
     * @param braille (byte array) the Braille cells to back translate
     * @return the matching raw String (String) of the given Braille cells
     */
    public String backTranslate(byte[] braille)
    {
    	if (isConnected()) {
	    	try 
	    	{
	    		return brailleService.backTranslate(braille);
	    	}
	    	catch (RemoteException ex) { Log.e(TAG, "RemoteException in backTranslate"); }
    	}

    	return null;
    }
    
	/**
	 * Returns an empty string for any other command. For command 60 it returns whatever
	 * backTranslate gives, which is null while disconnected.
	 */
	public String extractCharInput(BrailleInputEvent ev) {
		String charRead = "";
		// Command 60 carries a braille cell as its argument
		if (ev.getCommand() == 60) {
			// The cast keeps only the low 8 bits of the argument; for example 0x1FF becomes the
			// byte -1.
			byte[] brailleChars = new byte[] { (byte) (ev.getArgument()) };
			charRead = backTranslate(brailleChars);
		}
		return charRead;
	}
    
    public void displaySettings()
    {
        if (isConnected()) {
            try
            {
                brailleService.displaySettings();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in displayShortcuts", e);
            }
        }
    }

    public void poll()
    {
        if (isConnected()) {
            try
            {
                brailleService.poll();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in poll", e);
            }
        }
    }
    
	public static final String BRAILLE_TYPE_PREF_KEY = "braille_type";
	public static final String BRAILLE_TYPE_8DOTS_VALUE = "eight_dot";
	public static final String BRAILLE_TYPE_6DOTS_VALUE = "six_dot";
	public static final String BRAILLE_8DOTS_TABLE = "eight_dot_braille_table";
    public static final String BRAILLE_6DOTS_TABLE = "six_dot_braille_table";
	public static final String BRAILLE_TYPE_DEFAULT_VALUE = BRAILLE_TYPE_8DOTS_VALUE;
	public static final String BRAILLE_8DOTS_TABLE_DEFAULT_VALUE = "auto";
	public static final String BRAILLE_6DOTS_TABLE_DEFAULT_VALUE = "auto";
	
	/**
	 * Return true if an 8 dots braille table is enabled (the default).
     */
    public boolean getBrailleType() {
        // Defaults to eight-dot when disconnected or when the remote call fails.
        boolean brailleType8dots = true;
        if (isConnected()) {
            try
            {
            	brailleType8dots = brailleService.getBrailleType();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in getBrailleType", e);
            }
        }
		return brailleType8dots;
        
	}

	public void setBrailleType(boolean isEightDot) {
        if (isConnected()) {
            try
            {
            	brailleService.setBrailleType(isEightDot);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in setBrailleType", e);
            }
        }
	}
	
	public TableInfo[] getBrailleTables(boolean isEightDots) {

        if (isConnected()) {
            try
            {
            	return brailleService.getBrailleTables(isEightDots);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in getBrailleType", e);
            }
        }

		// Fallback when disconnected or failing: a single table for the default locale with the
		// requested dot flag, -1, and the "auto" default value.
		return new TableInfo[] {
            new TableInfo(Locale.getDefault(), isEightDots, -1, BRAILLE_8DOTS_TABLE_DEFAULT_VALUE)
    	};
        
	}

	public TableInfo getBrailleTable(boolean isEightDots) {
		
        if (isConnected()) {
            try
            {
            	return brailleService.getBrailleTable(isEightDots);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in getBrailleType", e);
            }
        }

        // Same fallback as getBrailleTables, returned as a single TableInfo.
        return new TableInfo(Locale.getDefault(), isEightDots, -1, BRAILLE_8DOTS_TABLE_DEFAULT_VALUE);
	}
	
	
	
	public void setBrailleTable(TableInfo brailleTable) {
		
        if (isConnected()) {
            try
            {
            	brailleService.setBrailleTable(brailleTable);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in setBrailleTable", e);
            }
        }

	}
	
    /**
     * Copies under the same lock as register and unregister, so listeners can be added or removed
     * during dispatch without disturbing the loop.
     */
    private synchronized ArrayList<BrailleListener> copyListeners() {
        return new ArrayList<BrailleListener>(listeners);
    }

    /**
     * Reached from the service callback stub, so it runs on a binder thread rather than the main
     * thread.
     */
    protected void onBrailleInputEvent(BrailleInputEvent ev)
    {
        if (listeners != null) {
            for (BrailleListener l: copyListeners()) {
                if (l != null) {
                    l.onBrailleInputEvent(ev);
                }
            }
        }
    }

	protected void onBrailleStateChanged(int state) {
		if (listeners != null) {
            for (BrailleListener l: copyListeners()) {
                if (l != null) {
                    l.onBrailleStateChanged(state);
                }
            }
        }
	}

	public interface BrailleListener
    {
        void onBrailleInputEvent(BrailleInputEvent ev);
        void onBrailleStateChanged(int state);
    }
	
	/**
	 * Content whose clicks are ignored. It has no highlights and gets the per-character action
	 * indexes built by the three-argument constructor.
	 */
	public static class BrailleContentNoCallback extends BrailleContent {
		
		public BrailleContentNoCallback(String stringContent) {
			super(stringContent, new int[0]);
		}
		
		public BrailleContentNoCallback(String stringContent, boolean uncontracted) {
			super(stringContent, new int[0], uncontracted);
		}
		
		@Override
		public void onIndexClicked(int position) {
			// do nothing, no callback
		}
		
	}
	
	/**
	 * Content sent to the display: text, highlighted positions, action indexes and a contraction
	 * flag. Its getters serve the binder stub built in setContentWithCallback.
	 */
	public static abstract class BrailleContent {
		
		protected String stringContent = "";
		
		protected int[] highlightedIndexes = new int[]{};
		protected int[] actionTypeIndexes = new int[]{};
		protected boolean isUncontracted = false;
		
		/**
		 * Stores both arrays exactly as given, without sorting or generating action indexes.
		 */
		public BrailleContent(String stringContent, int[] highlightedIndexes, int[] actionTypeIndexes, boolean uncontracted) {
			super();
			this.stringContent = stringContent;
			this.highlightedIndexes = highlightedIndexes;
			this.actionTypeIndexes = actionTypeIndexes;
			this.isUncontracted = uncontracted;
		}
		
		public BrailleContent(String stringContent, boolean uncontracted) {
			// Highlights position 0 by default.
			this(stringContent, new int[]{0}, uncontracted); 
		}
		
		/**
		 * Throws NullPointerException for a null string or a null highlight array. Example: "abc"
		 * with {2,0} gives highlights {0,2} and action indexes {0,1,2}.
		 */
		public BrailleContent(String stringContent, int[] highlightedIndexes, boolean uncontracted) {
			this.stringContent = stringContent;
			this.highlightedIndexes = highlightedIndexes;
			this.isUncontracted = uncontracted;
			
			ArrayList<Integer> highlightedIndexeList = new ArrayList<Integer>();
			for (int i : highlightedIndexes) {
				if (!highlightedIndexeList.contains(i)) {
					highlightedIndexeList.add(i);
				}
			}

			// The field refers to the caller's own array, so the sort reorders that array in place
			// and the caller sees it sorted.
			Arrays.sort(this.highlightedIndexes);

			// Every character gets its own position as action index
			this.actionTypeIndexes = new int[stringContent.length()];
			int strLength = stringContent.length();
			for (int i = 0; i < strLength; i++) {
				actionTypeIndexes[i] = i;
			}
			
		}
		
		public BrailleContent(String stringContent, int[] highlightedIndexes) {
			this(stringContent, highlightedIndexes, false);
		}

		public BrailleContent(String stringContent) {
			this(stringContent, new int[]{0}, false);
		}
		
		public String getStringContent() {
			return stringContent;
		}

		public boolean isUncontracted() {
			return isUncontracted;
		}
		
		/**
		 * These getters return the stored arrays themselves, so changes made through them alter
		 * this content.
		 */
		public int[] getHighlightedIndexes() {
			return highlightedIndexes;
		}
		
		public int[] getActionTypeIndexes() {
			return actionTypeIndexes;
		}
		
		public abstract void onIndexClicked(int position);

	}

	
}

package com.garleza.providers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.garleza.R;
import com.garleza.display.keyboard.utils.ZoomKeyboardUtils;
import com.garleza.utilities.Debug;
import com.garleza.utilities.GarlezaConstantes;
import com.garleza.utilities.GarlezaDeviceProperties;
import com.garleza.utilities.UtilityBox;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Wrapper for the access to a GarlezaParameters provider.<br>
 * This allow automatic management of multiple context which can connect to the Parameters service.
 * This will obviously work as if there was only one context connected (i.e. log shouldn't contains traces about several disconnection)
 * and will ease the user the hard work of binding and unbinding the parameters service.
 */
public class ParametersInstance {
    /**
     * Implementers must accept onServiceConnected(null, null). It is sent when the bind is refused
     * and to every client after the first, which shares the existing connection.
     * onServiceNotReallyDisconnected replaces the disconnect callback for clients whose unbind
     * leaves other clients bound.
     */
    public interface AbstractGarlezaParametersServiceConnection extends ServiceConnection {
        public void onServiceConnected(ComponentName name, IBinder service);
        public void onServiceNotReallyDisconnected();
    }

    /**
     * NOT_CONNECTED moves to CONNECTING in bindParameters, CONNECTED is set only by init, and
     * DISCONNECTING lasts only while unbindParameters runs before it resets the state to
     * NOT_CONNECTED.
     */
    public static enum ConnexionState {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    public static final String TAG = ParametersInstance.class.getSimpleName();

    /**
     * Alternative default parameters, used for Claria Zoom only
     */
    private static final HashMap<GarlezaParameters, Object> ALTERNATIVE_DEFAULT_PARAMETERS = new HashMap<GarlezaParameters, Object>();
    private static void initAlternativeDefaultParameters(Context context) {
        // The table is filled once, on the first lookup from a Claria Zoom Playstore build, and
        // never refreshed. Values captured here, such as the locale language and the IME state,
        // keep their first-call result for the rest of the process. The boxed types put here must
        // match the casts in the static typed getters: Boolean, Integer or String.
        if (ALTERNATIVE_DEFAULT_PARAMETERS.isEmpty()) {
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.BLIND_MODE, false);
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.T2S_ACTIVATED, false);
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.T2S_MUTE, false);
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.VI_KEYBOARD_MODE, 2);
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.PREFERRED_INPUT_METHOD_TYPE, 1);
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.PREFERRED_KEYBOARD_THEME, "main");
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.MENU_LANGUAGE, "");
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.MENU_T2S_PACKAGE_NAME, "");
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.KEYBOARD_LANGUAGE, Locale.getDefault().getLanguage());
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.VOICE_RECOGNITION_LANGUAGE, "");
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.T2S_LANGUAGE, "");
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.T2S_LANGUAGE_1, "");
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.T2S_LANGUAGE_2, "");
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.T2S_LANGUAGE_3, "");
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.T2S_LANGUAGE_CUSTOM, "");
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.T2S_PACKAGE_NAME, "");
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.T2S_PACKAGE_NAME_1, "");
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.T2S_PACKAGE_NAME_2, "");
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.T2S_PACKAGE_NAME_3, "");
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.T2S_PACKAGE_NAME_CUSTOM, "");
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.HOME_TYPE, 1);

            // True for every IME state except NOT_INSTALLED.
            boolean androidImeDisabledOrInstalled = ZoomKeyboardUtils.getAndroidImeState(context) != ZoomKeyboardUtils.AndroidImeState.NOT_INSTALLED;
            ALTERNATIVE_DEFAULT_PARAMETERS.put(GarlezaParameters.ZOOMKEYBOARD_SUGGESTIONS_ENABLED, androidImeDisabledOrInstalled);
        }
    }
    private static Object getAlternativeDefaultParameters(Context context, GarlezaParameters parameter) {
        // Returns null when this is not the Claria Zoom Playstore build or the parameter has no
        // entry. Null tells the caller to keep its own default. The table is only filled on this
        // path.
        Object result = null;
        if (UtilityBox.isClariaZoomPlaystore(context)) {
            initAlternativeDefaultParameters(context);
            result = ALTERNATIVE_DEFAULT_PARAMETERS.get(parameter);
        }
        return result;
    }

    /**
     * Get the context which can listen to that parameters instance (so that only one instance of a context is used in the application)
     */
    private Context mContext;

    /**
     * Parameters service connexion state
     */
    private ConnexionState connexionState = ConnexionState.NOT_CONNECTED;
    
    /**
     * Command issued before binding of the service
     */
    static class SetParameterCommand {
        /**
         * On replay the value is cast to the type declared by the parameter. Typed setters always
         * store the matching boxed type: Boolean, Integer, Long, Float or String.
         */
        public GarlezaParameters parameter;
        public Object value;

        public SetParameterCommand(GarlezaParameters parameter, Object value) {
            this.parameter = parameter;
            this.value = value;
        }
    }
    /**
     * Writes made before the service is connected. Entries are only appended, and reads take the
     * newest entry for a parameter, so the latest write wins.
     */
    private LinkedList<SetParameterCommand> queue = null;
    
    /**
     * Service which provide means to get and set parameters.<br>
     * Null if we're not connected
     */
    private IGarlezaParameters parametersService = null;
    
    /**
     * Number of connections established for the context this parameters instance depend on.<br>
     * If this number falls to 0, we disconnect from the parameters service.
     */
    private int nbContextConnected = 0;

    /**
     * Keyed by application context, so every activity and service of one application shares a
     * single instance, connection count and queue.
     */
    private static HashMap<Context, ParametersInstance> parametersInstances = new HashMap<Context, ParametersInstance>();
    
    private ParametersInstance(Context context) {
        // The application context is kept rather than the caller's, so the instance never holds on
        // to an activity.
        mContext = context.getApplicationContext();
        queue = new LinkedList<ParametersInstance.SetParameterCommand>();
    }

    /**
     * Initializes the parameters service for the context and executes the commands queued before the connection.
     * @param parametersService
     */
    public static void init(Context context, IGarlezaParameters parametersService) {
        String clientInfo = context.getClass().getName();
        Log.d(TAG, "Service connected for : " + clientInfo + " (" + context.getApplicationContext() + ")");

        ParametersInstance parameters = getInstance(context);
        // init may run without any earlier bindParameters. The instance it creates starts with a
        // count of 1, so one unbindParameters brings it back to zero. An instance that already
        // exists keeps its count unchanged.
        if (parameters == null) {
            parameters = new ParametersInstance(context.getApplicationContext());
            parameters.nbContextConnected++;
            parametersInstances.put(context.getApplicationContext(), parameters);
        }

        if (parameters != null) {
            parameters.parametersService = parametersService;
            try {
                // Executes initial commands
                parameters.parametersService.init();
                // CONNECTED is set only once the remote init() has returned. If init() throws, the
                // state keeps its previous value and nothing is replayed. parametersService stays
                // assigned though, so getters and setters already talk to the service while
                // isBound still answers false.
                parameters.connexionState = ConnexionState.CONNECTED;
                // The replay runs only after parametersService was assigned above. Each
                // setParameter therefore goes straight to the service instead of appending to the
                // queue being iterated, which would throw ConcurrentModificationException.
                // Commands are sent in queue order, so when a parameter was set several times
                // before the connection, its last queued value is the one left at the service.
                for (ParametersInstance.SetParameterCommand command : parameters.queue) {
                    parameters.setParameter(command.parameter, command.value);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException", e);
            }
        }
    }

    /**
     * Get the registered instance of parameters linked to a context.
     * @param context which we're looking for parameters instance
     * @return the related parameters instance
     */
    public static ParametersInstance getInstance(Context context) {
        // Lookup by application context, so any context of the same application finds the same
        // instance.
        return parametersInstances != null ? parametersInstances.get(context.getApplicationContext()) : null;
    }

    /**
     * Binds the context to a parameters provider.<br>
     * @param context context which wants to use the parameters service
     */
    public static void bindParameters(Context context, AbstractGarlezaParametersServiceConnection serviceConnexion) {
        // Every call increments the connection count, whatever the connection state.
        String clientInfo = context.getClass().getName();
        Log.d(TAG, "Bind ParametersInstance request by : " + clientInfo + " (" + context.getApplicationContext() + ")");

        ParametersInstance parameters = getInstance(context);
        if (parameters == null) {
            clientInfo = context.getClass().getName();
            Log.d(TAG, "Creating new ParametersInstance for : " + clientInfo + " (" + context.getApplicationContext() + ")");
            parameters = new ParametersInstance(context.getApplicationContext());
            parametersInstances.put(context.getApplicationContext(), parameters);
        }
        parameters.nbContextConnected++;

        // Only the first binder of an application starts the real bind, and only from
        // NOT_CONNECTED. In any other state this branch neither binds nor calls the connection
        // back. Every later binder shares that connection and is called back at once in the else
        // branch.
        if (parameters.nbContextConnected == 1) {
            
            if (parameters.connexionState == ConnexionState.NOT_CONNECTED) {
                parameters.connexionState = ConnexionState.CONNECTING;
                
                // Binds with the Garleza properties service
                try {
                    Intent i = new Intent("com.garleza.action.BIND_PARAMETERS_SERVICE");
                    // Android rejects implicit intents for bindService from API level 21, so the
                    // target package and class are set explicitly. The package depends on whether
                    // this is the Claria Zoom Playstore build.
                    i.setComponent(new ComponentName(
                            UtilityBox.isClariaZoomPlaystore(context) ? GarlezaConstantes.CLARIA_ZOOM_PACKAGE : GarlezaConstantes.PARAMETERS_PACKAGE_PATH, 
                            "com.garleza.providers.ParametersService"));
                    // The bind goes through the application context, so the connection is not tied
                    // to the lifetime of the calling activity. unbindParameters unbinds through
                    // the same application context.
                    boolean bound = context.getApplicationContext().bindService(i, serviceConnexion, Context.BIND_AUTO_CREATE);
                    // When Android refuses the bind, the state goes back to NOT_CONNECTED and the
                    // client is called back with nulls so it carries on with default values. The
                    // count stays incremented, so a matching unbindParameters is still expected.
                    if (!bound) {
                        parameters.connexionState = ConnexionState.NOT_CONNECTED;
                        serviceConnexion.onServiceConnected(null, null);
                        Log.w(TAG, "Could not connect to GarlezaParameters !! Working with default values");
                    }
                } catch (Exception e) {
                    // After an exception the state stays CONNECTING and the count at 1. Later
                    // binders are then only called back, and the last unbindParameters still calls
                    // unbindService because CONNECTING is accepted there.
                    Log.w(TAG, "bindService failed, look it later !", e);
                }
            }
        } else {
            // The callback gets a null name and a null binder. This client shares the connection
            // started or held by the first binder, which may still be CONNECTING, so it must not
            // use the binder and must cope with nulls.
            serviceConnexion.onServiceConnected(null, null);
            clientInfo = context.getClass().getName();
            Log.d(TAG, "Service (not really) connected for : " + clientInfo + " (" + context.getApplicationContext() + ")");
            Log.d(TAG, "Number of connexions with this context : " + parameters.nbContextConnected);
        }
    }

    /**
     * @param context Context which is using its parameters
     * @return true if there is ParametersInstance registered and its connexion state is opened
     */
    public static boolean isBound(Context context) {
        // CONNECTING counts as not bound. Only a successful remote init() in init() sets
        // CONNECTED.
        ParametersInstance parameters = getInstance(context);
        return parameters != null && parameters.connexionState == ConnexionState.CONNECTED;
    }

    /**
     * @param context Context which is using its parameters
     * @return the current connexion state for this context.<br>
     */
    public static ConnexionState getConnexionState(Context context) {
        ParametersInstance parameters = getInstance(context);
        return parameters == null ? ConnexionState.NOT_CONNECTED : parameters.connexionState;
    }

    /**
     * Unbinds the context from the parameters provider
     * @param context context which wants to use the parameters service
     */
    public static void unbindParameters(Context context, AbstractGarlezaParametersServiceConnection serviceConnexion) {
        // Each call must pair with one bindParameters call for the same application. The real
        // unbind happens only when the count reaches zero and the state is CONNECTED or
        // CONNECTING. Other callers are told through onServiceNotReallyDisconnected. With no
        // instance, nothing is done and no callback is made.
        String clientInfo = context.getClass().getName();
        Log.d(TAG, "Unbind ParametersInstance request by : " + clientInfo + " (" + context.getApplicationContext() + ")");

        ParametersInstance parameters = getInstance(context);
        if (parameters != null) {
            parameters.nbContextConnected--;
            if (parameters.nbContextConnected == 0) {
                if (parameters.connexionState == ConnexionState.CONNECTED 
                    || parameters.connexionState == ConnexionState.CONNECTING) { 
                    try {
                        parameters.connexionState = ConnexionState.DISCONNECTING;
                        // Android only unregisters the ServiceConnection object that was handed to
                        // bindService. The caller bringing the count to zero must therefore pass
                        // that same object, and any other one makes unbindService throw. The
                        // exception is logged below, the instance then stays in the map, and the
                        // state still ends as NOT_CONNECTED.
                        context.getApplicationContext().unbindService(serviceConnexion);
                        // Once removed, static getters fall back to defaults and static setters
                        // return false. Values still queued in this instance are dropped with it.
                        parametersInstances.remove(context.getApplicationContext());
                        clientInfo = context.getClass().getName();
                        Log.d("ParametersInstance", "Destroying ParametersInstance for : "
                                + clientInfo + " (" + context.getApplicationContext() + ")");
                    } catch (Exception e) {
                        Log.w(TAG, "unbindService failed, look it later !", e);
                    }
                }
                // Reached whether or not unbindService ran or threw, so a later first bind starts
                // from NOT_CONNECTED.
                parameters.connexionState = ConnexionState.NOT_CONNECTED;
            } else {
                serviceConnexion.onServiceNotReallyDisconnected();
                clientInfo = context.getClass().getName();
                Log.d(TAG, "Connexion (not really) lost for : " + clientInfo + " (" + context.getApplicationContext() + ")");
                Log.d(TAG, "Remaining connexions with this context : " + parameters.nbContextConnected);
            }
        }
    }
    
    /**
     * Puts the context connexion with its parameters to not connected state.<br>
     * This method should be used when we're disconnected unexpectedly from the parameters service, in order to avoid
     * any exception for releasing a connexion.
     * @param context
     */
    public static void notifyConnexionLost(Context context) {
        // Drops the instance without calling unbindService. The count is reset, and the map entry
        // is removed even when no instance existed. Clients that were bound are forgotten, so
        // their later unbindParameters calls find no instance and do nothing, unless a new
        // instance was created in between. The next bindParameters starts over with a fresh
        // instance and an empty queue.
        String clientInfo = context.getClass().getName();
        Log.d(TAG, "Connexion lost for : " + clientInfo + " (" + context.getApplicationContext() + ")");

        ParametersInstance parameters = getInstance(context);
        if (parameters != null) {
            parameters.nbContextConnected = 0;
            parameters.connexionState = ConnexionState.NOT_CONNECTED;
        }
        parametersInstances.remove(context.getApplicationContext());
    }    

    /**
     * Get the index of the last command setting a parameter in the command queue.<br>
     * This is used when the parameters service is not connected.
     * @param parameter
     * @return the index of a parameter in the command queue.<br>
     * -1 if no parameter are available
     */
    private int getParameterIndexInQueue(GarlezaParameters parameter) {
        // Scans from the end so that the newest write is found first. For example, with the queue
        // [A=1, B=true, A=3], parameter A gives index 2 and returns 3. An absent parameter gives
        // -1.
        int result = -1;
        int s = queue.size();
        for (int i = s - 1; i >= 0; i--) {
            if (queue.get(i).parameter == parameter) {
                result = i;
                break;
            }
        }
        return result;
    }
    /**
     * Get a boolean parameter in the command queue.<br>
     * Used when the parameters service is not connected.<br>
     * @param parameter
     * @param defaultValue value to return if the parameter has not been set in the queue.
     * @return the last set value of this parameter or defaultValue if not found.
     */
    private boolean getBooleanParameterInQueue(GarlezaParameters parameter, boolean defaultValue) {
        if (!parameter.isBoolean()) {
            throw new IllegalArgumentException("Parameter " + parameter.name() + " is not a boolean");
        }
        int index = getParameterIndexInQueue(parameter);
        // The cast holds because the typed setters queue only Boolean values for boolean
        // parameters.
        return index != -1 ? (Boolean)queue.get(index).value : defaultValue;
    }
    /**
     * Get an integer parameter in the command queue.<br>
     * Used when the parameters service is not connected.<br>
     * @param parameter
     * @param defaultValue value to return if the parameter has not been set in the queue.
     * @return the last set value of this parameter or defaultValue if not found.
     */
    private int getIntParameterInQueue(GarlezaParameters parameter, int defaultValue) {
        if (!parameter.isInt()) {
            throw new IllegalArgumentException("Parameter " + parameter.name() + " is not an integer");
        }
        int index = getParameterIndexInQueue(parameter);
        return index != -1 ? (Integer)queue.get(index).value : defaultValue;
    }
    /**
     * Get a long parameter in the command queue.<br>
     * Used when the parameters service is not connected.<br>
     * @param parameter
     * @param defaultValue value to return if the parameter has not been set in the queue.
     * @return the last set value of this parameter or defaultValue if not found.
     */
    private long getLongParameterInQueue(GarlezaParameters parameter, long defaultValue) {
        if (!parameter.isLong()) {
            throw new IllegalArgumentException("Parameter " + parameter.name() + " is not a long");
        }
        int index = getParameterIndexInQueue(parameter);
        return index != -1 ? (Long)queue.get(index).value : defaultValue;
    }
    /**
     * Get a float parameter in the command queue.<br>
     * Used when the parameters service is not connected.<br>
     * @param parameter
     * @param defaultValue value to return if the parameter has not been set in the queue.
     * @return the last set value of this parameter or defaultValue if not found.
     */
    private float getFloatParameterInQueue(GarlezaParameters parameter, float defaultValue) {
        if (!parameter.isFloat()) {
            throw new IllegalArgumentException("Parameter " + parameter.name() + " is not a float");
        }
        int index = getParameterIndexInQueue(parameter);
        return index != -1 ? (Float)queue.get(index).value : defaultValue;
    }
    /**
     * Get a string parameter in the command queue.<br>
     * Used when the parameters service is not connected.<br>
     * @param parameter
     * @param defaultValue value to return if the parameter has not been set in the queue.
     * @return the last set value of this parameter or defaultValue if not found.
     */
    private String getStringParameterInQueue(GarlezaParameters parameter, String defaultValue) {
        if (!parameter.isString()) {
            throw new IllegalArgumentException("Parameter " + parameter.name() + " is not a string");
        }
        int index = getParameterIndexInQueue(parameter);
        return index != -1 ? (String)queue.get(index).value : defaultValue;
    }

    public static int VIBRATE_MODE(Context context) { return getIntParameter(context, GarlezaParameters.VIBRATE_MODE, 3); }
    /**
     * Each getter's default applies only when neither the service nor the queue holds a value. In
     * the Claria Zoom Playstore build the alternative default table replaces it for the parameters
     * listed there.
     */
    public static void VIBRATE_MODE(Context context, int newValue) { setIntParameter(context,GarlezaParameters.VIBRATE_MODE, newValue); }
    public static int VIBRATE_DURATION(Context context) { return getIntParameter(context, GarlezaParameters.VIBRATE_DURATION, 10); }
    public static void VIBRATE_DURATION(Context context, int newValue) { setIntParameter(context,GarlezaParameters.VIBRATE_DURATION, newValue); }
    public static boolean BLIND_MODE(Context context) { 
        boolean defaultBlindMode = true;
        Debug.println("defaultBlindMode=", defaultBlindMode);
        return getBooleanParameter(context, GarlezaParameters.BLIND_MODE, defaultBlindMode); 
    }
    public static void BLIND_MODE(Context context, boolean newValue) { setBooleanParameter(context,GarlezaParameters.BLIND_MODE, newValue); }
    public static int VI_KEYBOARD_MODE(Context context) { return getIntParameter(context, GarlezaParameters.VI_KEYBOARD_MODE, 0); }
    public static void VI_KEYBOARD_MODE(Context context, int newValue) { setIntParameter(context,GarlezaParameters.VI_KEYBOARD_MODE, newValue); }
    public static int VOLUME_BUTTONS_ACTION(Context context) { return getIntParameter(context, GarlezaParameters.VOLUME_BUTTONS_ACTION, 0); }
    public static void VOLUME_BUTTONS_ACTION(Context context, int newValue) { setIntParameter(context,GarlezaParameters.VOLUME_BUTTONS_ACTION, newValue); }
    public static int TIMER_EDIT_TEXT(Context context) { return getIntParameter(context, GarlezaParameters.TIMER_EDIT_TEXT, 1000); }
    public static void TIMER_EDIT_TEXT(Context context, int newValue) { setIntParameter(context,GarlezaParameters.TIMER_EDIT_TEXT, newValue); }
    public static float T2S_SCROLL_ACCELERATOR(Context context) { return getFloatParameter(context, GarlezaParameters.T2S_SCROLL_ACCELERATOR, 1.0f); }
    public static boolean T2S_ACTIVATED(Context context) { return getBooleanParameter(context, GarlezaParameters.T2S_ACTIVATED, true); }
    public static void T2S_ACTIVATED(Context context, boolean newValue) { setBooleanParameter(context,GarlezaParameters.T2S_ACTIVATED, newValue); }
    public static boolean T2S_BLOCKED(Context context) { return getBooleanParameter(context, GarlezaParameters.T2S_BLOCKED, false); }
    public static void T2S_BLOCKED(Context context, boolean newValue) { setBooleanParameter(context,GarlezaParameters.T2S_BLOCKED, newValue); }
    public static boolean T2S_CORRECTION(Context context) { return getBooleanParameter(context, GarlezaParameters.T2S_CORRECTION, true); }
    public static String KEYBOARD_LANGUAGE(Context context) { return getStringParameter(context, GarlezaParameters.KEYBOARD_LANGUAGE, GarlezaParameters.DEFAULT.KEYBOARD_LANGUAGE); }
    public static void KEYBOARD_LANGUAGE(Context context, String newValue) { setStringParameter(context,GarlezaParameters.KEYBOARD_LANGUAGE, newValue); }
    public static float MENU_PITCH(Context context) { return getFloatParameter(context, GarlezaParameters.MENU_PITCH, 1.0f); }
    public static float MENU_RATE(Context context) { return getFloatParameter(context, GarlezaParameters.MENU_RATE, 1.0f); }
    public static void MENU_RATE(Context context, float newValue) { setFloatParameter(context,GarlezaParameters.MENU_RATE, newValue); }
    public static String MENU_LANGUAGE(Context context) { return getStringParameter(context, GarlezaParameters.MENU_LANGUAGE, GarlezaParameters.DEFAULT.MENU_LANGUAGE); }
    public static void MENU_LANGUAGE(Context context, String newValue) { setStringParameter(context, GarlezaParameters.MENU_LANGUAGE, newValue); }
    public static String MENU_T2S_PACKAGE_NAME(Context context) { return getStringParameter(context, GarlezaParameters.MENU_T2S_PACKAGE_NAME, "com.svox.pico"); }
    public static void MENU_T2S_PACKAGE_NAME(Context context, String newValue) { setStringParameter(context, GarlezaParameters.MENU_T2S_PACKAGE_NAME, newValue); }
    public static float DYNAMIC_PITCH(Context context) { return getFloatParameter(context, GarlezaParameters.DYNAMIC_PITCH, 1.0f); }
    public static float DYNAMIC_RATE(Context context) { return getFloatParameter(context, GarlezaParameters.DYNAMIC_RATE, 1.0f); }
    public static void DYNAMIC_RATE(Context context, float newValue) { setFloatParameter(context,GarlezaParameters.DYNAMIC_RATE, newValue); }
    public static int VERBOSITY(Context context) { return getIntParameter(context, GarlezaParameters.VERBOSITY, 2); }
    public static String T2S_LANGUAGE(Context context) { return getStringParameter(context, GarlezaParameters.T2S_LANGUAGE, GarlezaParameters.DEFAULT.T2S_LANGUAGE); }
    public static void T2S_LANGUAGE(Context context, String newValue) { setStringParameter(context, GarlezaParameters.T2S_LANGUAGE, newValue); }
    public static String T2S_LANGUAGE_1(Context context) { return getStringParameter(context, GarlezaParameters.T2S_LANGUAGE_1, GarlezaParameters.DEFAULT.T2S_LANGUAGE_1); }
    public static void T2S_LANGUAGE_1(Context context, String newValue) { setStringParameter(context, GarlezaParameters.T2S_LANGUAGE_1, newValue); }
    public static String T2S_LANGUAGE_2(Context context) { return getStringParameter(context, GarlezaParameters.T2S_LANGUAGE_2, GarlezaParameters.DEFAULT.T2S_LANGUAGE_2); }
    public static void T2S_LANGUAGE_2(Context context, String newValue) { setStringParameter(context, GarlezaParameters.T2S_LANGUAGE_2, newValue); }
    public static String T2S_LANGUAGE_3(Context context) { return getStringParameter(context, GarlezaParameters.T2S_LANGUAGE_3, GarlezaParameters.DEFAULT.T2S_LANGUAGE_3); }
    public static void T2S_LANGUAGE_3(Context context, String newValue) { setStringParameter(context, GarlezaParameters.T2S_LANGUAGE_3, newValue); }
    public static void T2S_LANGUAGE_CUSTOM(Context context, String newValue) { setStringParameter(context, GarlezaParameters.T2S_LANGUAGE_CUSTOM, newValue); }
    /**
     * The fallback package depends on the device. In the Claria Zoom Playstore build the
     * alternative table replaces both fallbacks, and a stored value wins over either.
     */
    public static String T2S_PACKAGE_NAME(Context context) { return GarlezaDeviceProperties.isDoroClariaVox(context) ? getStringParameter(context,GarlezaParameters.T2S_PACKAGE_NAME,"com.google.android.tts") : getStringParameter(context,GarlezaParameters.T2S_PACKAGE_NAME,"com.svox.pico"); }
    public static void T2S_PACKAGE_NAME(Context context, String newValue) { setStringParameter(context, GarlezaParameters.T2S_PACKAGE_NAME, newValue); }    
    public static String T2S_PACKAGE_NAME_1(Context context) { return GarlezaDeviceProperties.isDoroClariaVox(context) ? getStringParameter(context,GarlezaParameters.T2S_PACKAGE_NAME_1,"com.google.android.tts") : getStringParameter(context,GarlezaParameters.T2S_PACKAGE_NAME_1,"com.svox.pico"); }
    public static void T2S_PACKAGE_NAME_1(Context context, String newValue) { setStringParameter(context, GarlezaParameters.T2S_PACKAGE_NAME_1, newValue); }    
    public static String T2S_PACKAGE_NAME_2(Context context) { return GarlezaDeviceProperties.isDoroClariaVox(context) ? getStringParameter(context,GarlezaParameters.T2S_PACKAGE_NAME_2,"com.google.android.tts") : getStringParameter(context,GarlezaParameters.T2S_PACKAGE_NAME_2,"com.svox.pico"); }
    public static void T2S_PACKAGE_NAME_2(Context context, String newValue) { setStringParameter(context, GarlezaParameters.T2S_PACKAGE_NAME_2, newValue); }    
    public static String T2S_PACKAGE_NAME_3(Context context) { return GarlezaDeviceProperties.isDoroClariaVox(context) ? getStringParameter(context,GarlezaParameters.T2S_PACKAGE_NAME_3,"com.google.android.tts") : getStringParameter(context,GarlezaParameters.T2S_PACKAGE_NAME_3,"com.svox.pico"); }
    public static void T2S_PACKAGE_NAME_3(Context context, String newValue) { setStringParameter(context, GarlezaParameters.T2S_PACKAGE_NAME_3, newValue); }
    public static String VOICE_RECOGNITION_LANGUAGE(Context context) { return getStringParameter(context, GarlezaParameters.VOICE_RECOGNITION_LANGUAGE, "en-US"); }
    public static void VOICE_RECOGNITION_LANGUAGE(Context context, String newValue) { setStringParameter(context, GarlezaParameters.VOICE_RECOGNITION_LANGUAGE, newValue); }
    public static boolean T2S_MUTE(Context context) { return getBooleanParameter(context, GarlezaParameters.T2S_MUTE, false); }
    public static void T2S_MUTE(Context context, boolean newValue) { setBooleanParameter(context,GarlezaParameters.T2S_MUTE, newValue); }
    public static void T2S_PACKAGE_NAME_CUSTOM(Context context, String newValue) { setStringParameter(context, GarlezaParameters.T2S_PACKAGE_NAME_CUSTOM, newValue); }
    public static String THEME(Context context) { return getStringParameter(context, GarlezaParameters.THEME, "main.WhiteBlack"); }
    public static void THEME(Context context, String newValue) { setStringParameter(context, GarlezaParameters.THEME, newValue); }
    public static String PREFERRED_KEYBOARD_THEME(Context context) { return getStringParameter(context, GarlezaParameters.PREFERRED_KEYBOARD_THEME, "classic"); }
    public static void PREFERRED_KEYBOARD_THEME(Context context, String newValue) { setStringParameter(context, GarlezaParameters.PREFERRED_KEYBOARD_THEME, newValue); }
    public static float AUTOSCROLL_SPEED(Context context) { return getFloatParameter(context, GarlezaParameters.AUTOSCROLL_SPEED, 1.2f); }
    public static void AUTOSCROLL_SPEED(Context context, float newValue) { setFloatParameter(context, GarlezaParameters.AUTOSCROLL_SPEED, newValue); }
    public static float TEXTSIZE_PORTRAIT(Context context) { 
        // In the Claria Zoom Playstore build the resource integer is widened to float, for example
        // 30 gives 30.0f. Otherwise the default is 25.0f.
        float defaultValue = 25.0f;
        if (UtilityBox.isClariaZoomPlaystore(context)) {
            defaultValue = context.getResources().getInteger(R.integer.garleza_textsizes_portrait_default);
        }
        return getFloatParameter(context, GarlezaParameters.TEXTSIZE_PORTRAIT, defaultValue); 
    }
    public static void TEXTSIZE_PORTRAIT(Context context, float newValue) { setFloatParameter(context, GarlezaParameters.TEXTSIZE_PORTRAIT, newValue); }
    public static float TEXTSIZE_LANDSCAPE(Context context) { 
        float defaultValue = 25.0f;
        if (UtilityBox.isClariaZoomPlaystore(context)) {
            defaultValue = context.getResources().getInteger(R.integer.garleza_textsizes_landscape_default);
        }
        return getFloatParameter(context, GarlezaParameters.TEXTSIZE_LANDSCAPE, defaultValue); 
    }
    public static void TEXTSIZE_LANDSCAPE(Context context, float newValue) { setFloatParameter(context, GarlezaParameters.TEXTSIZE_LANDSCAPE, newValue); }
    public static int PADDING_LIST_SIZE(Context context) { 
        return getIntParameter(context, GarlezaParameters.PADDING_LIST_SIZE, 5); 
    }
    public static int PADDING_SIMPLE_KEYBOARD(Context context) { 
        // The device default is computed on every call, even when a stored value is returned,
        // because the argument is evaluated before the lookup.
        return getIntParameter(context, GarlezaParameters.PADDING_SIMPLE_KEYBOARD, GarlezaDeviceProperties.GarlezaKeyboardDimensions.getKeyboardDimensions(context).getDefaultZoomKeyboardPadding()); 
    }
    public static void PADDING_SIMPLE_KEYBOARD(Context context, int newValue) { setIntParameter(context, GarlezaParameters.PADDING_SIMPLE_KEYBOARD, newValue); }
    public static float ZOOM_KEYBOARD_TEXTSIZE(Context context) { 
        return getFloatParameter(context, GarlezaParameters.ZOOM_KEYBOARD_TEXTSIZE, GarlezaDeviceProperties.GarlezaKeyboardDimensions.getKeyboardDimensions(context).getDefaultZoomKeyboardTextSize()); 
    }
    public static void ZOOM_KEYBOARD_TEXTSIZE(Context context, float newValue) { setFloatParameter(context, GarlezaParameters.ZOOM_KEYBOARD_TEXTSIZE, newValue); }
    public static int EMAIL_INBOX(Context context) { return getIntParameter(context, GarlezaParameters.EMAIL_INBOX, 1); }
    public static int SMS_INBOX(Context context) { return getIntParameter(context, GarlezaParameters.SMS_INBOX, 1); }
    public static void KEYBOARD_INPUT_TYPE(Context context, GarlezaConstantes.Keyboard_Type newValue) { 
        // Stored as the enum constant's name. Renaming a constant changes the stored string, so
        // values written under the old name no longer match.
        setStringParameter(context, GarlezaParameters.KEYBOARD_INPUT_TYPE, newValue.name()); 
    }    
    public static int SENSITIVE(Context context) {
        return getIntParameter(context, GarlezaParameters.SENSITIVE, 0);
    }
    public static void SENSITIVE(Context context, int newValue) { setIntParameter(context, GarlezaParameters.SENSITIVE, newValue); }
    public static boolean SCROLL_BLOCK_VOX_LIST(Context context) { return getBooleanParameter(context, GarlezaParameters.SCROLL_BLOCK_VOX_LIST, true); }
    public static void SCROLL_BLOCK_VOX_LIST(Context context, boolean blockScroll) { setBooleanParameter(context, GarlezaParameters.SCROLL_BLOCK_VOX_LIST, blockScroll); }
    
    public static int TIME_PRESS_CONSIDER_KEY_TOUCH_AS_CLICK(Context context) { 
        // -1 marks "never stored". The setter below clamps to at least 1, so -1 can never be
        // written back through it.
        int time = getIntParameter(context,GarlezaParameters.TIME_PRESS_CONSIDER_KEY_TOUCH_AS_CLICK,-1); 
        if (time == -1) {
            // Not set yet: store the default value
            time = 33;
            TIME_PRESS_CONSIDER_KEY_TOUCH_AS_CLICK(context,time);
        }
        return time;                    
    }
    /**
     * Values below 1 are raised to 1, for example 0 or -5 become 1, so a stored value never
     * collides with the -1 marker read above.
     */
    public static void TIME_PRESS_CONSIDER_KEY_TOUCH_AS_CLICK(Context context, int time) { setIntParameter(context,GarlezaParameters.TIME_PRESS_CONSIDER_KEY_TOUCH_AS_CLICK,Math.max(time, 1)); }
    public static boolean TEXT_TO_SPEECH_TAKE_AUDIO_FOCUS(Context context) { return getBooleanParameter(context, GarlezaParameters.TEXT_TO_SPEECH_TAKE_AUDIO_FOCUS, true); }
    public static boolean ZOOM_LOCK(Context context) {
        return getBooleanParameter(context, GarlezaParameters.ZOOM_LOCK, false);}
    /**
     * Unlike most setters here, this one returns whether the write was sent or queued.
     */
    public static boolean ZOOM_LOCK(Context context, boolean newValue) { return setBooleanParameter(context,GarlezaParameters.ZOOM_LOCK, newValue); }
    public static int PREFERRED_INPUT_METHOD_TYPE(Context context) { return getIntParameter(context, GarlezaParameters.PREFERRED_INPUT_METHOD_TYPE, 0); }
    public static boolean PREFERRED_INPUT_METHOD_TYPE(Context context, int newValue) { return setIntParameter(context,GarlezaParameters.PREFERRED_INPUT_METHOD_TYPE, newValue); }    

    public static boolean ZOOMKEYBOARD_SUGGESTIONS_ENABLED(Context context) { 
        return getBooleanParameter(context, GarlezaParameters.ZOOMKEYBOARD_SUGGESTIONS_ENABLED, true); 
    }
    public static void ZOOMKEYBOARD_SUGGESTIONS_ENABLED(Context context, boolean newValue) { 
        setBooleanParameter(context, GarlezaParameters.ZOOMKEYBOARD_SUGGESTIONS_ENABLED, newValue); 
    }    

    public static boolean BRAILLE_ENABLED(Context context) { return getBooleanParameter(context, GarlezaParameters.BRAILLE_ENABLED, true); }
    public static int HOME_TYPE(Context context) { return getIntParameter(context, GarlezaParameters.HOME_TYPE, 0); }
    public static boolean HOME_TYPE(Context context, int newValue) { return setIntParameter(context,GarlezaParameters.HOME_TYPE, newValue); }    
    
    /**
     * If the parameters service is bound this directly calls the boolean getter.
     * Otherwise, if commands are queued it tries to retrieve it in the command queue and returns it, or defaultValue if not found.<br>
     * @param parameter
     * @param defaultValue
     * @return the value of the parameter defined by the defaultValue.
     * @throw IllegalArgumentException if the provided parameter is not a boolean
     */
    public boolean getBooleanParameter(GarlezaParameters parameter, boolean defaultValue) {
        // The type check runs before the connection check, so a wrong-typed parameter throws even
        // when nothing is connected. A RemoteException returns the default given, which may
        // already be the Claria Zoom alternative. While parametersService is set, the queue is not
        // consulted.
        if (!parameter.isBoolean()) {
            throw new IllegalArgumentException("Parameter " + parameter.name() + " is not a boolean");
        }
        if (parametersService != null) {
            try {
                defaultValue = parametersService.getBooleanParameter(parameter.name(), defaultValue);
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
            }
        } else {
            defaultValue = getBooleanParameterInQueue(parameter, defaultValue);
        }
        return defaultValue;
    }
    /**
     * If the parameters service is bound this directly calls the int getter.
     * Otherwise, if commands are queued it tries to retrieve it in the command queue and returns it, or defaultValue if not found.<br>
     * @param parameter
     * @param defaultValue
     * @return the value of the parameter defined by the defaultValue.
     * @throw IllegalArgumentException if the provided parameter is not an int
     */
    public int getIntParameter(GarlezaParameters parameter, int defaultValue) {
        if (!parameter.isInt()) {
            throw new IllegalArgumentException("Parameter " + parameter.name() + " is not an integer");
        }
        if (parametersService != null) {
            try {
                defaultValue = parametersService.getIntParameter(parameter.name(), defaultValue);
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
            }
        } else {
            defaultValue = getIntParameterInQueue(parameter, defaultValue);
        }
        return defaultValue;
    }
    /**
     * If the parameters service is bound this directly calls the long getter.
     * Otherwise, if commands are queued it tries to retrieve it in the command queue and returns it, or defaultValue if not found.<br>
     * @param parameter
     * @param defaultValue
     * @return the value of the parameter defined by the defaultValue.
     * @throw IllegalArgumentException if the provided parameter is not a long
     */
    public long getLongParameter(GarlezaParameters parameter, long defaultValue) {
        if (!parameter.isLong()) {
            throw new IllegalArgumentException("Parameter " + parameter.name() + " is not a long");
        }
        if (parametersService != null) {
            try {
                defaultValue = parametersService.getLongParameter(parameter.name(), defaultValue);
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
            }
        } else {
            defaultValue = getLongParameterInQueue(parameter, defaultValue);
        }
        return defaultValue;
    }
    /**
     * If the parameters service is bound this directly calls the float getter.
     * Otherwise, if commands are queued it tries to retrieve it in the command queue and returns it, or defaultValue if not found.<br>
     * @param parameter
     * @param defaultValue
     * @return the value of the parameter defined by the defaultValue.
     * @throw IllegalArgumentException if the provided parameter is not a float
     */
    public float getFloatParameter(GarlezaParameters parameter, float defaultValue) {
        if (!parameter.isFloat()) {
            throw new IllegalArgumentException("Parameter " + parameter.name() + " is not a float");
        }
        if (parametersService != null) {
            try {
                defaultValue = parametersService.getFloatParameter(parameter.name(), defaultValue);
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
            }
        } else {
            defaultValue = getFloatParameterInQueue(parameter, defaultValue);
        }
        return defaultValue;
    }
    /**
     * If the parameters service is bound this directly calls the string getter.
     * Otherwise, if commands are queued it tries to retrieve it in the command queue and returns it, or defaultValue if not found.<br>
     * @param parameter
     * @param defaultValue
     * @return the value of the parameter defined by the defaultValue.
     * @throw IllegalArgumentException if the provided parameter is not a string
     */
    public String getStringParameter(GarlezaParameters parameter, String defaultValue) {
        if (!parameter.isString()) {
            throw new IllegalArgumentException("Parameter " + parameter.name() + " is not a string");
        }
        if (parametersService != null) {
            try {
                defaultValue = parametersService.getStringParameter(parameter.name(), defaultValue);
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
            }
        } else {
            defaultValue = getStringParameterInQueue(parameter, defaultValue);
        }
        return defaultValue;
    }

    /**
     * If the parameters service is bound this directly calls the typed setter.
     * Otherwise it adds it to the command queue.<br>
     * @param parameter we want to set
     * @param value
     * @return false if the value's type does not correspond to the parameter's type or if the service call failed
     */
    public boolean setParameter(GarlezaParameters parameter, Object value) {
        // Dispatches on the parameter's declared type, so the boxed value must be exactly that
        // type. For example, 1 passed for a FLOAT parameter boxes to Integer, fails the Float
        // cast, is logged and returns false. A null value for a non-string type passes the cast
        // but throws NullPointerException on unboxing, and that exception is not caught here. A
        // type without a case also returns false.
        boolean success = false;
        try {
            switch (parameter.getType()) {
            case BOOLEAN: success = setBooleanParameter(parameter, (Boolean)value); break;
            case INTEGER: success = setIntParameter(parameter, (Integer)value); break;
            case LONG: success = setLongParameter(parameter, (Long)value); break;
            case FLOAT: success = setFloatParameter(parameter, (Float)value); break;
            case STRING: success = setStringParameter(parameter, (String)value); break;
            }
        } catch (ClassCastException e) {
            Log.e(TAG, "", e);
        }
        return success;
    }
    /**
     * If the parameters service is bound this directly calls the boolean setter.
     * Otherwise it adds it to the command queue.<br>
     * @param parameter we want to set
     * @param value
     * @return false if the service call failed
     * @throw IllegalArgumentException if the provided parameter is not a boolean
     */
    public boolean setBooleanParameter(GarlezaParameters parameter, boolean value) {
        // The type check comes first, so a wrong-typed parameter throws before anything is queued
        // or sent.
        boolean success = false;
        if (!parameter.isBoolean()) {
            throw new IllegalArgumentException("Parameter " + parameter.name() + " is not a boolean");
        }
        // Before the connection the write is queued and reported as success, even though the
        // service has not received it yet. init replays it later.
        if (parametersService == null) {
            queue.add(new SetParameterCommand(parameter, (Boolean) value));
            success = true;
        } else { 
            try {
                parametersService.setBooleanParameter(parameter.name(), value);
                success = true;
            } catch (RemoteException e) { Log.e(TAG, "", e); }
        }
        return success;
    }
    /**
     * If the parameters service is bound this directly calls the int setter.
     * Otherwise it adds it to the command queue.<br>
     * @param parameter we want to set
     * @param value
     * @return false if the service call failed
     * @throw IllegalArgumentException if the provided parameter is not an integer
     */
    public boolean setIntParameter(GarlezaParameters parameter, int value) {
        boolean success = false;
        if (!parameter.isInt()) {
            throw new IllegalArgumentException("Parameter " + parameter.name() + " is not an integer");
        }
        if (parametersService == null) {
            queue.add(new SetParameterCommand(parameter, (Integer) value));
            success = true;
        } else {
            try {
                parametersService.setIntParameter(parameter.name(), value);
                success = true;
            } catch (RemoteException e) { Log.e(TAG, "", e); }
        }
        return success;
    }
    /**
     * If the parameters service is bound this directly calls the long setter.
     * Otherwise it adds it to the command queue.<br>
     * @param parameter we want to set
     * @param value
     * @return false if the service call failed
     * @throw IllegalArgumentException if the provided parameter is not a long
     */
    public boolean setLongParameter(GarlezaParameters parameter, long value) {
        boolean success = false;
        if (!parameter.isLong()) {
            throw new IllegalArgumentException("Parameter " + parameter.name() + " is not a long");
        }
        if (parametersService == null) {
            queue.add(new SetParameterCommand(parameter, (Long) value));
            success = true;
        } else {
            try {
                parametersService.setLongParameter(parameter.name(), value);
                success = true;
            } catch (RemoteException e) { Log.e(TAG, "", e); }
        }
        return success;
    }
    /**
     * If the parameters service is bound this directly calls the float setter.
     * Otherwise it adds it to the command queue.<br>
     * @param parameter we want to set
     * @param value
     * @return false if the service call failed
     * @throw IllegalArgumentException if the provided parameter is not a float
     */
    public boolean setFloatParameter(GarlezaParameters parameter, float value) {
        boolean success = false;
        if (!parameter.isFloat()) {
            throw new IllegalArgumentException("Parameter " + parameter.name() + " is not a float");
        }
        if (parametersService == null) {
            queue.add(new SetParameterCommand(parameter, (Float) value));
            success = true;
        } else {
            try {
                parametersService.setFloatParameter(parameter.name(), value);
                success = true;
            } catch (RemoteException e) { Log.e(TAG, "", e); }
        }
        return success;
    }
    /**
     * If the parameters service is bound this directly calls the string setter.
     * Otherwise it adds it to the command queue.<br>
     * @param parameter we want to set
     * @param value
     * @return false if the service call failed
     * @throw IllegalArgumentException if the provided parameter is not a string
     */
    public boolean setStringParameter(GarlezaParameters parameter, String value) {
        boolean success = false;
        if (!parameter.isString()) {
            throw new IllegalArgumentException("Parameter " + parameter.name() + " is not a string");
        }
        if (parametersService == null) {
            queue.add(new SetParameterCommand(parameter, value));
            success = true;
        } else {
            try {
                parametersService.setStringParameter(parameter.name(), value);
                success = true;
            } catch (RemoteException e) { Log.e(TAG, "", e); }
        }
        return success;
    }
    
    /**
     * Get a boolean parameter by using the parameters service if it is bound for the corresponding context<br>
     * This static method can be used to get parameters for a context which is not bound to the parameters service.
     * If the parameters service is not bound or if there is no commands in the queue, it returns the default value.
     * @param parameter
     * @param defaultValue
     * @return the value of the parameter defined by the defaultValue.
     * @throw IllegalArgumentException if the provided parameter is not a boolean
     */
    public static boolean getBooleanParameter(Context context, GarlezaParameters parameter, boolean defaultValue) {
        // The Claria Zoom alternative default, when present, replaces the caller's default before
        // the instance is asked. The stored or queued value still wins over either default. For
        // example, BLIND_MODE's default true becomes false in that build unless a value was set.
        // The map entry must be a Boolean here or the cast throws ClassCastException. With no
        // instance the possibly replaced default is returned.
        Boolean result;
        ParametersInstance parameters = getInstance(context);
        if ((result = (Boolean) getAlternativeDefaultParameters(context, parameter)) != null) {
            defaultValue = result;
        }
        return parameters != null ? parameters.getBooleanParameter(parameter, defaultValue) : defaultValue;
    }
    /**
     * Get an int parameter by using the parameters service if it is bound for the corresponding context<br>
     * This static method can be used to get parameters for a context which is not bound to the parameters service.
     * If the parameters service is not bound or if there is no commands in the queue, it returns the default value.
     * @param parameter
     * @param defaultValue
     * @return the value of the parameter defined by the defaultValue.
     * @throw IllegalArgumentException if the provided parameter is not an int
     */
    public static int getIntParameter(Context context, GarlezaParameters parameter, int defaultValue) {
        // Same rule as the boolean version: a Claria Zoom entry must be an Integer. For example,
        // VI_KEYBOARD_MODE's default 0 becomes 2 in that build.
        Integer result;
        ParametersInstance parameters = getInstance(context);
        if ((result = (Integer) getAlternativeDefaultParameters(context, parameter)) != null) {
            defaultValue = result;
        }
        return parameters != null ? parameters.getIntParameter(parameter, defaultValue) : defaultValue;
    }
    /**
     * Get a long parameter by using the parameters service if it is bound for the corresponding context<br>
     * This static method can be used to get parameters for a context which is not bound to the parameters service.
     * If the parameters service is not bound or if there is no commands in the queue, it returns the default value.
     * @param parameter
     * @param defaultValue
     * @return the value of the parameter defined by the defaultValue.
     * @throw IllegalArgumentException if the provided parameter is not a long
     */
    public static long getLongParameter(Context context, GarlezaParameters parameter, long defaultValue) {
        Long result;
        ParametersInstance parameters = getInstance(context);
        if ((result = (Long) getAlternativeDefaultParameters(context, parameter)) != null) {
            defaultValue = result;
        }
        return parameters != null ? parameters.getLongParameter(parameter, defaultValue) : defaultValue;
    }
    /**
     * Get a float parameter by using the parameters service if it is bound for the corresponding context<br>
     * This static method can be used to get parameters for a context which is not bound to the parameters service.
     * If the parameters service is not bound or if there is no commands in the queue, it returns the default value.
     * @param parameter
     * @param defaultValue
     * @return the value of the parameter defined by the defaultValue.
     * @throw IllegalArgumentException if the provided parameter is not a float
     */
    public static float getFloatParameter(Context context, GarlezaParameters parameter, float defaultValue) {
        // A Claria Zoom entry for a float parameter must be a Float; none is registered in the
        // table.
        Float result;
        ParametersInstance parameters = getInstance(context);
        if ((result = (Float) getAlternativeDefaultParameters(context, parameter)) != null) {
            defaultValue = result;
        }
        return parameters != null ? parameters.getFloatParameter(parameter, defaultValue) : defaultValue;
    }
    /**
     * Get a string parameter by using the parameters service if it is bound for the corresponding context<br>
     * This static method can be used to get parameters for a context which is not bound to the parameters service.
     * If the parameters service is not bound or if there is no commands in the queue, it returns the default value.
     * @param parameter
     * @param defaultValue
     * @return the value of the parameter defined by the defaultValue.
     * @throw IllegalArgumentException if the provided parameter is not a string
     */
    public static String getStringParameter(Context context, GarlezaParameters parameter, String defaultValue) {
        // A Claria Zoom entry must be a String. For example, KEYBOARD_LANGUAGE then defaults to
        // the device locale's language captured when the table was filled.
        String result;
        ParametersInstance parameters = getInstance(context);
        if ((result = (String) getAlternativeDefaultParameters(context, parameter)) != null) {
            defaultValue = result;
        }
        return parameters != null ? parameters.getStringParameter(parameter, defaultValue) : defaultValue;
    }

    /**
     * Sets a parameter by using the parameters service if it is bound for the corresponding context<br>
     * @param context which we want to set parameter
     * @param parameter
     * @param value we want to set
     * @return false if the parameter was not registered or if the value's type does not correspond to the parameter's type.
     */
    public static boolean setParameter(Context context, GarlezaParameters parameter, Object value) {
        // Without an instance the value is dropped and false is returned. Writes are queued only
        // once bindParameters or init has created the instance.
        ParametersInstance parameters = getInstance(context);
        return parameters != null ? parameters.setParameter(parameter, value) : false;
    }
    /**
     * Sets a boolean parameter by using the parameters service if it is bound for the corresponding context<br>
     * @param context which we want to set parameter
     * @param parameter
     * @param value we want to set
     * @return false if the parameter was not registered or if the service call failed.
     * @throw IllegalArgumentException if the provided parameter is not a boolean
     */
    public static boolean setBooleanParameter(Context context, GarlezaParameters parameter, boolean value) {
        // Same rule: no instance means nothing is stored or queued, and false is returned.
        ParametersInstance parameters = getInstance(context);
        return parameters != null ? parameters.setBooleanParameter(parameter, value) : false;
    }
    /**
     * Sets an int parameter by using the parameters service if it is bound for the corresponding context<br>
     * @param context which we want to set parameter
     * @param parameter
     * @param value we want to set
     * @return false if the parameter was not registered or if the service call failed.
     * @throw IllegalArgumentException if the provided parameter is not an int
     */
    public static boolean setIntParameter(Context context, GarlezaParameters parameter, int value) {
        ParametersInstance parameters = getInstance(context);
        return parameters != null ? parameters.setIntParameter(parameter, value) : false;
    }
    /**
     * Sets a float parameter by using the parameters service if it is bound for the corresponding context<br>
     * @param context which we want to set parameter
     * @param parameter
     * @param value we want to set
     * @return false if the parameter was not registered or if the service call failed.
     * @throw IllegalArgumentException if the provided parameter is not a float
     */
    public static boolean setFloatParameter(Context context, GarlezaParameters parameter, float value) {
        ParametersInstance parameters = getInstance(context);
        return parameters != null ? parameters.setFloatParameter(parameter, value) : false;
    }
    /**
     * Sets a string parameter by using the parameters service if it is bound for the corresponding context<br>
     * @param context which we want to set parameter
     * @param parameter
     * @param value we want to set
     * @return false if the parameter was not registered or if the service call failed.
     * @throw IllegalArgumentException if the provided parameter is not a string
     */
    public static boolean setStringParameter(Context context, GarlezaParameters parameter, String value) {
        ParametersInstance parameters = getInstance(context);
        return parameters != null ? parameters.setStringParameter(parameter, value) : false;
    }

    /**
     * Gets a custom boolean parameter from the parameters service.<br>
     * @param parameter
     */
    public boolean getBooleanParameter(String parameter, boolean defaultValue) {
        // Custom string-keyed parameters have no queue fallback, no type check and no Claria Zoom
        // defaults. Without the service the default is returned as is.
        if (parametersService != null) {
            try {
                defaultValue = parametersService.getBooleanParameter(parameter, defaultValue);
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
            }
        }
        return defaultValue;
    }
    /**
     * Gets a custom long parameter from the parameters service.<br>
     * @param parameter
     */
    public long getLongParameter(String parameter, long defaultValue) {
        if (parametersService != null) {
            try {
                defaultValue = parametersService.getLongParameter(parameter, defaultValue);
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
            }
        }
        return defaultValue;
    }
    /**
     * Gets a custom string parameter from the parameters service.<br>
     * @param parameter
     */
    public String getStringParameter(String parameter, String defaultValue) {
        if (parametersService != null) {
            try {
                defaultValue = parametersService.getStringParameter(parameter, defaultValue);
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
            }
        }
        return defaultValue;
    }
    /**
     * Sets a custom boolean parameter in the parameters service.<br>
     * @param parameter
     * @param value
     */
    public boolean setBooleanParameter(String parameter, boolean value) {
        boolean success = false;
        // Without the service nothing is kept for later and false is returned, unlike the typed
        // setters, which queue the write.
        if (parametersService != null) {
            try {
                parametersService.setBooleanParameter(parameter, value);
                success = true;
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
            }
        }
        return success;
    }
    /**
     * Sets a custom long parameter in the parameters service.<br>
     * @param parameter
     * @param value
     */
    public boolean setLongParameter(String parameter, long value) {
        boolean success = false;
        if (parametersService != null) {
            try {
                parametersService.setLongParameter(parameter, value);
                success = true;
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
            }
        }
        return success;
    }
    /**
     * Sets a custom string parameter in the parameters service.<br>
     * @param parameter
     * @param value
     */
    public boolean setStringParameter(String parameter, String value) {
        boolean success = false;
        if (parametersService != null) {
            try {
                parametersService.setStringParameter(parameter, value);
                success = true;
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
            }
        }
        return success;
    }

    /**
     * Gets a custom boolean parameter from a context which has maybe not bound the parameters service.<br>
     * If there is no parameters instance for the context, defaultValue is returned.
     * @param context whose parameters we are retrieving.
     * @param parameter
     * @param defaultValue value to return if the parameter is not defined
     */
    public static boolean getBooleanParameter(Context context, String parameter, boolean defaultValue) {
        ParametersInstance parameters = getInstance(context);
        return parameters != null ? parameters.getBooleanParameter(parameter, defaultValue) : defaultValue;
    }
    /**
     * Gets a custom long parameter from a context which has maybe not bound the parameters service.<br>
     * If there is no parameters instance for the context, defaultValue is returned.
     * @param context whose parameters we are retrieving.
     * @param parameter
     * @param defaultValue value to return if the parameter is not defined
     */
    public static long getLongParameter(Context context, String parameter, long defaultValue) {
        ParametersInstance parameters = getInstance(context);
        return parameters != null ? parameters.getLongParameter(parameter, defaultValue) : defaultValue;
    }
    /**
     * Gets a custom string parameter from a context which has maybe not bound the parameters service.<br>
     * If there is no parameters instance for the context, defaultValue is returned.
     * @param context whose parameters we are retrieving.
     * @param parameter
     * @param defaultValue value to return if the parameter is not defined
     */
    public static String getStringParameter(Context context, String parameter, String defaultValue) {
        ParametersInstance parameters = getInstance(context);
        return parameters != null ? parameters.getStringParameter(parameter, defaultValue) : defaultValue;
    }
    /**
     * Sets a custom boolean parameter in a context which has maybe not bound the parameters service.<br>
     * If there is no parameters instance for the context, nothing is set and false is returned.
     * @param context whose parameters we are setting.
     * @param parameter
     * @param value value to set
     */
    public static boolean setBooleanParameter(Context context, String parameter, boolean value) {
        ParametersInstance parameters = getInstance(context);
        return parameters != null ? parameters.setBooleanParameter(parameter, value) : false;
    }
    /**
     * Sets a custom long parameter in a context which has maybe not bound the parameters service.<br>
     * If there is no parameters instance for the context, nothing is set and false is returned.
     * @param context whose parameters we are setting.
     * @param parameter
     * @param value value to set
     */
    public static boolean setLongParameter(Context context, String parameter, long value) {
        ParametersInstance parameters = getInstance(context);
        return parameters != null ? parameters.setLongParameter(parameter, value) : false;
    }
    /**
     * Sets a custom string parameter in a context which has maybe not bound the parameters service.<br>
     * If there is no parameters instance for the context, nothing is set and false is returned.
     * @param context whose parameters we are setting.
     * @param parameter
     * @param value value to set
     */
    public static boolean setStringParameter(Context context, String parameter, String value) {
        ParametersInstance parameters = getInstance(context);
        return parameters != null ? parameters.setStringParameter(parameter, value) : false;
    }
}

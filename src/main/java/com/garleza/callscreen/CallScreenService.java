/*
 * Watches the phone's call state in the background and, while the incoming-call screen setting is
 * on, shows an overlay window across the top half of the screen with the caller's contact name (or
 * number) and a themed hide button. The bind to the parameters service is asynchronous, so a
 * ringing call only records the number and sets a flag; the view is added by displayCallerView
 * once the connection exists, either at once or later from onServiceConnected. The view is removed
 * when the call is answered or ends, when the hide button is tapped, or on destroy. Removing a
 * shown view also stops call-state listening until the next start command registers a new
 * listener.
 */
package com.garleza.callscreen;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garleza.customComponents.GarlezaKeyTextView;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.main.R;
import com.garleza.providers.IGarlezaParameters;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.ParametersInstance.AbstractGarlezaParametersServiceConnection;
import com.garleza.utilities.GarlezaKeyboardTheme;
import com.garleza.utilities.GarlezaKeyboardTheme.KeyThemeBaseProperties;
import com.garleza.utilities.GarlezaKeyboardTheme.KeyThemeProperties;
import com.garleza.utilities.GarlezaThemeUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class CallScreenService extends Service
implements ICallScreenListener, AbstractGarlezaParametersServiceConnection
{

    /**
     * Null after removeCallerView or onDestroy unregisters it; onStartCommand creates a new one
     * when it finds null.
     */
    private CallScreenPhoneListener phoneListener;
    private WindowManager windowManager;
    /**
     * Non-null exactly while the overlay is added to the window manager; it doubles as the
     * "already shown" test.
     */
    private CallScreenView callScreenView;
    private LayoutParams layoutParams;

    /**
     * True from onServiceConnected until a disconnect callback; displayCallerView does nothing
     * while it is false.
     */
    private final AtomicBoolean connectedToGarlezaParameters = new AtomicBoolean();
    /**
     * True while a bind request is pending, so repeated start commands do not issue a second bind;
     * onServiceConnected resets it.
     */
    private final AtomicBoolean askedGarlezaParameters = new AtomicBoolean();
    /**
     * Set on ringing and cleared on answer, hang-up or removal, so a connection that completes
     * after the call is over does not show a stale view.
     */
    private final AtomicBoolean mustPrintCallerView = new AtomicBoolean();

    /**
     * Filled once in init and handed by reference to every created CallScreenView, which reads its
     * height when measuring.
     */
    private final Point displaySize = new Point();

    private String currentIncomingNumber;
    
    @Override
    public void onCreate()
    {
        super.onCreate();

        // Binding is started first because its result arrives asynchronously; the listener and
        // window setup below do not depend on it.
        tryToBindToParameters();
        
        initPhoneListener();
        
        init();
    }
    
    private void tryToBindToParameters()
    {
        // Skips binding when already connected or when a request is still pending; after a
        // disconnect both flags are false, so the next call rebinds.
        if( !connectedToGarlezaParameters.get() && !askedGarlezaParameters.get() )
        {
            askedGarlezaParameters.set( true );
            ParametersInstance.bindParameters( this, this );
        }
    }

    private void init()
    {
        // windowManager and layoutParams must be set here before displayCallerView can add a view.
        windowManager = (WindowManager) getApplicationContext().getSystemService( Context.WINDOW_SERVICE );
        
        Display display = windowManager.getDefaultDisplay();
        display.getSize(displaySize);
        
        int height = displaySize.y;

        layoutParams = new LayoutParams();
        // The window height is half the display height, truncated: a 1920-pixel display gives 960.
        layoutParams.width = LayoutParams.MATCH_PARENT;

        // Mettre la hauteur de la vueCallerView à la moitié de l'écran.
        layoutParams.height = (int)(height*0.5f);

        // A system-level window type, so the overlay can appear above the incoming call screen
        // rather than inside an activity.
        layoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT ;
        
        // Lets touches outside the view reach the windows behind, and shows it over the lock screen
        layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL 
            | LayoutParams.FLAG_KEEP_SCREEN_ON
            | LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | LayoutParams.FLAG_TURN_SCREEN_ON;
    }

    @Override
    public IBinder onBind( Intent intent )
    {
        return null;
    }
    
    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        tryToBindToParameters();
        
        // The listener is null after a shown view was removed, so a new start command resumes
        // watching call state.
        if( phoneListener == null )
        {
            initPhoneListener();
        }
        
        // START_STICKY asks the system to recreate the service after it is killed, so call
        // watching continues without a new broadcast.
        return START_STICKY;
    }
    
    @Override
    public void onDestroy()
    {
        // When a view was shown, removeCallerView already unregisters and clears the listener; the
        // check below covers the case where none was shown.
        removeCallerView();
        if( phoneListener != null )
        {
            TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService( Context.TELEPHONY_SERVICE );
            telephonyManager.listen( phoneListener, PhoneStateListener.LISTEN_NONE );
            phoneListener = null;
        }
        ParametersInstance.unbindParameters( this, this );

        super.onDestroy();
    }

    private void initPhoneListener()
    {
        phoneListener = new CallScreenPhoneListener(this);
        TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService( Context.TELEPHONY_SERVICE );
        // Registration with LISTEN_CALL_STATE is what makes the telephony framework call
        // onCallStateChanged on this service.
        telephonyManager.listen( phoneListener, PhoneStateListener.LISTEN_CALL_STATE );
    }

    @Override
    public void onCallStateChanged( int state, String incomingNumber )
    {
        // The setting is read on every event; while it is off nothing is shown or removed, even
        // for a view still on screen.
        boolean incomingCallScreenActivated = ParametersInstance.getInstance(this).getBooleanParameter( "INCOMING_CALL_SCREEN_ACTIVATED", false );
        
        if( incomingCallScreenActivated ){
            // A repeated ringing event while the view is shown is ignored, so only one overlay is
            // ever added.
            if( state == TelephonyManager.CALL_STATE_RINGING && callScreenView == null )
            {
                // The flag and number are stored before the display attempt so that
                // onServiceConnected can show the view later if the parameters connection is not
                // up yet.
                mustPrintCallerView.set( true );
                currentIncomingNumber = incomingNumber;
                displayCallerView();
            }
            else if( state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_IDLE )
            {
                mustPrintCallerView.set( false );
                removeCallerView();
            }
        }
    }

    private void displayCallerView()
    {
        // All three conditions are needed: parameters available, no view already added, and the
        // call still ringing.
        if( connectedToGarlezaParameters.get() && callScreenView == null && mustPrintCallerView.get() )
        {
            callScreenView = createCallerView( currentIncomingNumber );
            if( callScreenView != null )
            {
                windowManager.addView(callScreenView, layoutParams);
            }
        }
    }

    private CallScreenView createCallerView(
                    String incomingNumber )
    {
        CallScreenView callScreenView = null;
        
        Context context = getApplicationContext();
        
        LayoutInflater li = LayoutInflater.from(context);
        // Inflated with a null parent, so the window manager's layoutParams, not the layout file's
        // root attributes, size the window.
        callScreenView = (CallScreenView) li.inflate(R.layout.garleza_main_callscreen_contact_info, null);
        
        callScreenView.setDisplaySize( displaySize );
        
        RelativeLayout relativeLayoutCallerView = (RelativeLayout) callScreenView.findViewById(R.id.garleza_main_callscreen_contact_info_relative_layout);
        
        TextView contact = (TextView) callScreenView.findViewById(R.id.garleza_main_callscreen_contact_info_contact);
        
        float textsize = ParametersInstance.TEXTSIZE_PORTRAIT(context);
        
        // Falls back to the number itself, or the unknown-number label when the number is empty.
        String contactText = getContactDisplayNameByNumber(incomingNumber);
        contact.setText( contactText );
        contact.setTextSize( textsize );

        int backgroundColor = GarlezaThemeUtils.getBackgroundColor( this );
        int foregroundColor = GarlezaThemeUtils.getForegroundColor( this );
        contact.setTextColor( foregroundColor );

        callScreenView.setBackgroundColor( backgroundColor );
        relativeLayoutCallerView.setBackgroundColor( backgroundColor );
        
        View keykoardView = getKeyboardView();
        
        RelativeLayout.LayoutParams keyboardLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        
        keyboardLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
        // The hide button sits at the bottom of the layout, under the contact text.
        keyboardLayoutParams.addRule( RelativeLayout.BELOW, R.id.garleza_main_callscreen_contact_info_contact );

        keykoardView.setLayoutParams( keyboardLayoutParams );
        // CallScreenView.onMeasure finds the button by this same id, and the scroll view rule
        // below refers to it; all three must match.
        keykoardView.setId( 89352975 );

        if( relativeLayoutCallerView != null )
        {
            relativeLayoutCallerView.addView( keykoardView );
        }
        
        ScrollView scrollView = (ScrollView) callScreenView.findViewById(R.id.garleza_main_callscreen_contact_scrollview);
        RelativeLayout.LayoutParams scrollViewLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // Keeps the scroll view above the button; this works only because the button was just
        // added to the same RelativeLayout.
        scrollViewLayoutParams.addRule( RelativeLayout.ABOVE, 89352975 );
        scrollView.setLayoutParams( scrollViewLayoutParams );

        return callScreenView;
    }

    private View getKeyboardView()
    {
        Context context = getBaseContext();
        
        GarlezaKeyTextView keyboardTextView = new GarlezaKeyTextView(context);

        GarlezaKeyboardTheme currentKeyboardTheme = GarlezaKeyboardTheme.buildCurrentKeyboardTheme( context );
        
        KeyThemeProperties defaultKeyThemeProperties = currentKeyboardTheme.getDefaultKeyThemeProperties();

        KeyThemeBaseProperties neutralStateKeyThemeProperties = defaultKeyThemeProperties.getNeutralStateKeyThemeProperties();
        // Swaps the neutral key colors so the button is drawn inverted: its text takes the top
        // background color (or the plain one when the top color is empty) and its background takes
        // the former text color.
        String textColor = neutralStateKeyThemeProperties.get(GarlezaKeyboardTheme.KeyThemeAttribute.TextColor);
        String bgColor = neutralStateKeyThemeProperties.get(GarlezaKeyboardTheme.KeyThemeAttribute.BackgroundColorTop);
        if( bgColor == null || bgColor.isEmpty() )
        {
            bgColor = neutralStateKeyThemeProperties.get(GarlezaKeyboardTheme.KeyThemeAttribute.BackgroundColor);
        }
        neutralStateKeyThemeProperties.set( GarlezaKeyboardTheme.KeyThemeAttribute.TextColor, bgColor );
        neutralStateKeyThemeProperties.set( GarlezaKeyboardTheme.KeyThemeAttribute.BackgroundColor, textColor );
        neutralStateKeyThemeProperties.set( GarlezaKeyboardTheme.KeyThemeAttribute.BackgroundColorTop, textColor );

        // The drawable and text color are read after the swap above, so they reflect the inverted
        // colors.
        keyboardTextView.setBackground( defaultKeyThemeProperties.getBackgroundDrawable( currentKeyboardTheme.getMetrics() ) );
        keyboardTextView.setTextColor( defaultKeyThemeProperties.getTextColor() );
        keyboardTextView.setText( context.getString( R.string.garleza_main_screencall_hide_popup ) );
        keyboardTextView.setOnClickListener( new HideButtonListener() );
        keyboardTextView.setTypeface( FragmentKeyboard.getGarlezaNewZoomFont( context ) );
        // The button text is three quarters of the zoomed keyboard text size, e.g. 40 becomes 30.
        keyboardTextView.setTextSize( 0.75f * ParametersInstance.ZOOM_KEYBOARD_TEXTSIZE( context ) );
        keyboardTextView.setAdjustInLandscape( false );
        keyboardTextView.setGravity( Gravity.CENTER );
        keyboardTextView.setTextAlignment( View.TEXT_ALIGNMENT_CENTER );

        return keyboardTextView;
    }

    /**
     * Tapping the button hides the overlay during the call; through removeCallerView this also
     * stops call-state listening.
     */
    private class HideButtonListener implements OnClickListener
    {
        @Override
        public void onClick( View v )
        {
            removeCallerView();
        }
    }

    private void removeCallerView()
    {
        if( callScreenView != null )
        {
            // Each step runs only when a view is shown, so calling this again, or with nothing
            // shown, does nothing.
            windowManager.removeView( callScreenView );
            callScreenView = null;
            
            mustPrintCallerView.set( false );
            
            TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService( Context.TELEPHONY_SERVICE );
            // Call-state events stop here until onStartCommand registers a new listener.
            telephonyManager.listen( phoneListener, PhoneStateListener.LISTEN_NONE );
            phoneListener = null;
        }
    }

    /**
     * Get the contact name on the user's address book thanks to its phone number
     * 
     * @param numberToSearch
     *            The number to search
     * @return The contact name if it exists, otherwise the phone number
     */
    public String getContactDisplayNameByNumber(String numberToSearch)
    {
        String name = null;

        // if it is an unknown number or a private number, use the unknown number label
        if (TextUtils.isEmpty(numberToSearch))
        {
            name = getString(R.string.garleza_main_screencall_unknown_number);
        }
        else
        {
            // define the columns I want the query to return
            String[] projection = new String[] {
                            PhoneLookup._ID,
                            PhoneLookup.DISPLAY_NAME
            };

            // encode the phone number and build the filter URI
            Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(numberToSearch));

            // query time
            Cursor c = null;
            try
            {
                ContentResolver contentResolver = getContentResolver();
                // The filter URI matches the number against stored contacts; the projection
                // includes DISPLAY_NAME so the column lookup below finds it.
                c = contentResolver.query(contactUri, projection, null, null, null);
                if (c != null && c.getCount() > 0)
                {
                    // Moves from before the first row onto the first match; only that first
                    // contact's name is used.
                    c.moveToNext();
                    name = c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                }
            }
            finally
            {
                if (c != null)
                {
                    c.close();
                    c = null;
                }
                // Because this runs in the finally block, the number is also the answer when the
                // query finds no row, e.g. zero matches leave name null and the number is
                // returned.
                if (TextUtils.isEmpty(name))
                {
                    // if the number is not stored in the Android phone, return the number (in any case, never returns an
                    // empty string)
                    name = numberToSearch;
                }
            }
        }

        return name;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        connectedToGarlezaParameters.set( true );
        
        // Clearing the pending flag lets tryToBindToParameters bind again after a later
        // disconnect.
        askedGarlezaParameters.set( false );
        
        // A null binder means another part of the app already holds the connection.
        if( service != null )
        {
            ParametersInstance.init( getApplicationContext(), IGarlezaParameters.Stub.asInterface(service) );
        }

        // Shows a view for a call that started ringing before the connection completed; it does
        // nothing if that call has since ended.
        displayCallerView();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // The pending flag stays false, so the next start command rebinds.
        connectedToGarlezaParameters.set( false );
    }

    @Override
    public void onServiceNotReallyDisconnected()
    {
        // Treated like a disconnect: no view is shown until onServiceConnected runs again.
        connectedToGarlezaParameters.set( false );
    }
}

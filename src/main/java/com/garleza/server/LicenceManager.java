/*
 * Decides whether the running app may be used under this device's licence, and refreshes,
 * activates or upgrades that licence against a server. The licence is an RSA-encrypted, Base64
 * text, stored in parameters or imported once from a serial file on external storage. It is
 * decrypted with a public key and split into a device id and content entries for the current
 * package. The loading fragment starts one AsyncTask per operation. The task gets an authenticated
 * LicenceAPI through a static SessionManagerClient shared by all instances, stores the returned
 * hash, re-reads it, and reports one LicenceReadyListener callback on the UI thread. The fragment
 * then uses hasAppAccess to continue, offer serial entry, or finish the activity.
 */
package com.garleza.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appspot.garleza_server.licenceAPI.LicenceAPI;
import com.appspot.garleza_server.licenceAPI.model.JsonMap;
import com.appspot.garleza_server.licenceAPI.model.LicenceHash;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.gson.GsonFactory;
import com.garleza.R;
import com.garleza.SkeletonActivity;
import com.garleza.backup.HashLicenceReceiver;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.server.utils.Base64;
import com.garleza.server.utils.CloudEndpointUtils;
import com.garleza.server.utils.CryptMethodsClient;
import com.garleza.server.utils.EndpointExceptionUtils;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.GarlezaConstantes;
import com.garleza.utilities.GarlezaDeviceProperties;
import com.garleza.utilities.UtilityBox;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * It purpose is to verify if the user license is valid.<br/>
 * It is backed up on both client & server side, so that it can still validate a license in offline mode.<br/>
 * The HASH is refreshed if the app is launched online.
 */
public class LicenceManager {

	//========================		 PRIVATE CONSTANTE VARIABLES

	private static final String TAG = LicenceManager.class.getSimpleName();

	//========================		 PRIVATE CONSTANTE VARIABLES

	private static final List<String> GARLEZA_SYSTEM_APPS = Arrays.asList(
		GarlezaConstantes.ROMAPP_DIALER_PACKAGE_PATH,
		GarlezaConstantes.LAUNCHER_PACKAGE_PATH,
		GarlezaConstantes.PARAMETERS_PACKAGE_PATH,
		GarlezaConstantes.APPMANAGER_PACKAGE_PATH,
		GarlezaConstantes.VOICELINK_PACKAGE_PATH,
		GarlezaConstantes.STORE_PACKAGE_PATH,
		"com.garleza.emergency"
	);

	/** A few apps haven't the "ACCESS" props in their license, but they should have access to. */
	private static final List<String> APPS_THAT_HAVE_ACCESS_EVEN_WITHOUT_CONTENT = Arrays.asList(
		"com.garleza",
		"com.garleza.virtualizationManager",
		"com.garleza.example",
		"com.garleza.main",
		"com.garleza.tutorial",
		"com.garleza.apprating"
	);

	/**
	 * Matched by exact class with contains(e.getClass()), not instanceof, so a subclass counts
	 * only if listed itself; ConnectException is listed even though it extends SocketException. A
	 * match stops the retry loop in getRealNewLicenceHash without tracking the exception.
	 */
	private static final List<Class<? extends IOException>> NETWORK_ERROR_EXCEPTIONS = Arrays.asList(
		ConnectException.class,
		UnknownHostException.class,
		SocketException.class,
		SocketTimeoutException.class
	);

	//========================		 PRIVATE STATIC VARIABLES

	private static SessionManagerClient sessionManager = null;

	//========================		 PRIVATE VARIABLES

	// Android Context
	private Context context = null;

	/**
	 * Cache for getRealPackageName. It stays null when the lookup fails, so the lookup is tried
	 * again on each call.
	 */
	private ActivityInfo activityInfo = null;

	// The content of LicenceHash, in which it makes the difference between e-g "Video", "MusicConnect5" or "MyOfficeConnect5" when Skeleton tries to launch a Pack
	// Will be empty if LicenceHash can't be read / decrypted / decoded.
	private ArrayList<String> contents = null;

	//========================		CONSTRUCTOR METHODS

	private LicenceManager( Context pContext )
	{
		// The context is used for parameter storage, the package manager and the device id, and it
		// is handed to every task this instance starts.
		context = pContext;
	}

	/** Returns NULL if no context is given. */
	public static LicenceManager getInstance( Context pContext )
	{
		// Each call builds a new instance and runs init on it at once, so callers never get a
		// shared or half-loaded manager.
		LicenceManager licenceManager = null;
		if (pContext != null)
		{
			licenceManager = new LicenceManager( pContext );
			licenceManager.init();
		}
		return licenceManager;
	}

	/**
	 * Null before init and after destroy. Empty when the hash could not be read, decoded or
	 * decrypted. Otherwise it holds the first ';' field of the decrypted hash, which
	 * isLicenceValid compares to the current device id.
	 */
	private String deviceId = null;

	/** Reads and decrypts the stored LicenceHash to fill in the device id and the contents. */
	public void init()
	{
		// init only does work when both fields are null, that is on first use or after destroy.
		// Calling it again is a no-op, which is why refresh calls destroy first.
		if (deviceId == null)
		{
			if (contents == null)
			{
				// Both fields are set before the risky steps, so any failure below leaves an empty
				// device id and an empty content list rather than nulls.
				deviceId		= "";
				contents = new ArrayList<String>();

				// Every failure is swallowed here: a bad key, bad Base64 or a failed decryption.
				// Whatever was filled in so far is kept.
				try
				{
					// Get the public key :
					PublicKey publicKey = CryptMethodsClient.createPublicKeyFromPEMFormat();

					// RECUPERATION DE LA CLE DE LICENSE SERIALISEE
					String cryptLicenceHash = getLicenceHash();
					// The stored parameter has priority. The file fallback also returns an empty
					// string when it finds nothing.
					if (cryptLicenceHash.isEmpty())
					{
						// Try to get hash form a file. The system remove file then
						cryptLicenceHash = getLicenceHashFromFile();
					}
					byte[] cryptLicenceHashBytes = Base64.decode( cryptLicenceHash);
					// Decryption:
					byte[] decryptLicenceHashBytes = CryptMethodsClient.decryptRSA( cryptLicenceHashBytes, publicKey );
					String licenceHash = new String(decryptLicenceHashBytes);

					// Splitting the content to fill in the "deviceId" and "contents" variables:
					String[] tmp = licenceHash.split(";");
					// Only non-empty decrypted text is parsed; otherwise deviceId stays empty and
					// contents stay empty.
					if 	(
							( tmp 				!= null )
						&&	( licenceHash.length() 	> 0 		)
						)
					{
						deviceId = tmp[0];

						// The prefix comes from the task affinity when there is one, not always
						// from the package name. Entries for other packages are ignored.
						String contentPrefix = getRealPackageName() + ":";
						for ( int i = 1, n = tmp.length; i < n; i++ )
						{
							String content = tmp[i];
							if ( content != null )
							{
								// Entries under the base package prefix apply to every app. The
								// length checks drop entries with nothing after the colon, such as
								// "com.garleza:".
								if (content.startsWith("com.garleza:") && content.length() > "com.garleza:".length()) {
									contents.add(content.substring("com.garleza:".length()));
								}
								else if ((content.startsWith(contentPrefix) && content.length() > contentPrefix.length()))
								{
									contents.add(content.substring(contentPrefix.length()));
								}
							}
						}
					}
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/** Clears the decoded licence data */
	public void destroy()
	{
		// Resetting both fields to null is what lets the next init parse the stored hash again.
		deviceId		= null;

		if ( contents != null )
		{
			contents.clear();
			contents = null;
		}
	}

	/** Refresh the licence manager */
	public void refresh()
	{
		// The order matters: init alone would return early while deviceId is still set.
		destroy();
		init();
	}

	/**
	 * Looks up the ActivityInfo of the context's own class. This only succeeds when the context is
	 * a declared activity; otherwise NameNotFoundException leads to the plain package name. An
	 * activity whose taskAffinity names another package makes contents, system-app checks and
	 * access lists use that name instead.
	 */
	protected String getRealPackageName() {
		if (activityInfo == null) {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				ComponentName component = new ComponentName( context, context.getClass());
				try {
					activityInfo = packageManager.getActivityInfo(component, 0);
				} catch (PackageManager.NameNotFoundException e) {
					activityInfo = null;
				}
			}
		}
		return activityInfo != null && activityInfo.taskAffinity != null ? activityInfo.taskAffinity : context.getPackageName();
	}

	//========================		WORKING WITH PREFERENCES

	private String getLicenceHash()
	{
		// New-format licence hash. It is written by overrideLicenceHash and by the one-time file
		// import, and defaults to an empty string.
		return ParametersInstance.getStringParameter( context, "LicenceHash_GAE_version", "" );
	}
	/**
	 * Reads the serial file at the external storage root and joins its lines with no separator. It
	 * copies the result into the LicenceHash parameter and deletes the file, so the import happens
	 * only once. It returns an empty string when storage is not mounted, the file is absent, or
	 * reading fails.
	 */
	private String getLicenceHashFromFile(){
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			final String GARLEZA_SERIAL = ".garleza_serial";
			File storage = Environment.getExternalStorageDirectory();
			File serial = new File(storage, GARLEZA_SERIAL);
			if (serial.exists())
			{
				StringBuilder serialString = new StringBuilder();
				try
				{
					BufferedReader reader = new BufferedReader(new FileReader(serial));
					String line;
					while( ( line = reader.readLine() ) != null )
					{
						serialString.append(line);
					}
					reader.close();
					ParametersInstance.setStringParameter(context, "LicenceHash_GAE_version", serialString.toString());
					serial.delete();
					return serialString.toString();
				}
				catch ( FileNotFoundException e )
				{
				}
				catch ( IOException e )
				{
				}
			}
		}
		return "";
	}

	/**
	 * Serial, pack name and distributor are written by overrideLicenceHash from the last server
	 * answer; each defaults to an empty string.
	 */
	public String getSerial()
	{
		return ParametersInstance.getStringParameter( context, "LicenceSerial_GAE_version", "" );
	}

	public String getPackName()
	{
		return ParametersInstance.getStringParameter( context, "LicencePackname_GAE_version", "" );
	}

	public String getDistributor()
	{
		return ParametersInstance.getStringParameter( context, "LicenceDistributor_GAE_version", "" );
	}

	/**
	 * Written by the loading fragment after a successful activation; it reads 0 until then.
	 */
	public long getActivationDate()
	{
		return ParametersInstance.getLongParameter( context, "LicenceActivationDate_GAE_version", 0L );
	}

	/**
	 * True only after a successful init whose decrypted device id matches this device and whose
	 * contents hold no BAN_FLAG; after destroy it is false.
	 */
	public boolean isLicenceValid()
	{
		// The "deviceId" String will be empty if LicenceHash can't be read / decrypted / decoded.
		return ((deviceId != null) && deviceId.equals(UtilityBox.getDeviceId(context)) && !isBanned());
	}

	//========================		PUBLIC METHODS

	public void refreshLicence(LicenceReadyListener listener)
	{
		// The old activation-hash flow is chosen only when no new-format hash is stored yet but an
		// old activation hash is. Every other case, including neither being present, uses the new
		// flow.
		if ("".equals(getLicenceHash()) && !"".equals(ParametersInstance.getStringParameter( context, GarlezaParameters.ACTIVATION_HASH, "" )))
		{
			refreshOldLicence(listener);
		}
		else
		{
			refreshNewLicence(listener);
		}
	}

	private void refreshNewLicence(LicenceReadyListener listener)
	{
		// Each call makes a new cached thread pool and runs the task on it, so it does not queue
		// behind other AsyncTasks on the default serial executor.
		Executor executor = Executors.newCachedThreadPool();
		AsyncLicenceRefresher licenceUpdater = new AsyncLicenceRefresher(context, listener);
		licenceUpdater.executeOnExecutor(executor);
	}

	private void refreshOldLicence(LicenceReadyListener listener)
	{
		// Devices for which isDoroClariaVox is true always use the new-format refresh, even when
		// only an old activation hash is stored.
		if (GarlezaDeviceProperties.isDoroClariaVox(context))
		{
			refreshNewLicence(listener);
		}
		else
		{
			Executor executor = Executors.newCachedThreadPool();
			AsyncOldLicenceRefresher oldLicenceUpdater = new AsyncOldLicenceRefresher(context, listener);
			oldLicenceUpdater.executeOnExecutor(executor);
		}
	}

	public void activateLicence(String serialLicence, LicenceReadyListener listener)
	{
		Executor executor = Executors.newCachedThreadPool();
		AsyncLicenceActivator licenceActivator = new AsyncLicenceActivator(context, listener, serialLicence);
		licenceActivator.executeOnExecutor(executor);
	}

	public void upgradeLicence(String serialUpgrade, LicenceReadyListener listener)
	{
		Executor executor = Executors.newCachedThreadPool();
		AsyncLicenceUpgrader licenceUpgrader = new AsyncLicenceUpgrader(context, listener, serialUpgrade);
		licenceUpgrader.executeOnExecutor(executor);
	}

	/**
	 * Stores a server answer only when it carries a hash and its IMEI equals this device's id;
	 * answers for another device are dropped without any change.
	 */
	private void overrideLicenceHash( LicenceHash licenceHash )
	{
		// Ultimate controles before allowed to perform overriding
		if (
				( licenceHash               != null     )
			&&	( licenceHash.getImei()     != null     )
			&&	( licenceHash.getHash()     != null     )
			&&	( licenceHash.getImei().equals( UtilityBox.getDeviceId(context)) )
			)
		{
			ParametersInstance.setStringParameter(context, "LicenceHash_GAE_version", licenceHash.getHash() );
			ParametersInstance.setStringParameter(context, "LicenceSerial_GAE_version", licenceHash.getSerial() );
			// The hash is also handed to HashLicenceReceiver.saveHashAll, next to the parameter
			// write.
			HashLicenceReceiver.saveHashAll(context, licenceHash.getHash() );

			// Store the pack name and the distributor when the server sends them
			if ( licenceHash.getExtras().containsKey("PackName") )
			{
				String packName = (String) licenceHash.getExtras().get("PackName");
				ParametersInstance.setStringParameter(context, "LicencePackname_GAE_version", packName );
			}
			if ( licenceHash.getExtras().containsKey("Distributor") )
			{
				String distributor = (String) licenceHash.getExtras().get("Distributor");
				ParametersInstance.setStringParameter(context, "LicenceDistributor_GAE_version", distributor );
			}

			// Re-parses the stored hash right away. onProgressUpdate calls this before notifying
			// the listener, so the listener sees the new validity and contents.
			refresh();
		}
	}

	/**
	 * Banned when the decrypted contents for this package or the base prefix include BAN_FLAG;
	 * isLicenceValid is then false too.
	 */
	public boolean isBanned()
	{
		return hasContent("BAN_FLAG");
	}

	/** Whether the current app may be used with the installed licence. */
	public boolean hasAppAccess()
	{
		// Some devices are exempt from licence checks
		if (isLicenceException()) return true;

		// Decision order: an exception device is always allowed, then a preinstalled system app.
		// Next an invalid licence is refused, and a listed app with a valid licence is allowed.
		// Any other app needs an ACCESS entry. For example, user-installed com.foo with a valid
		// "com.foo:ACCESS" entry gets true.
		boolean hasAppAccess;
		if (GARLEZA_SYSTEM_APPS.contains(getRealPackageName()))
		{
			// Check if the system package is in "/system" (aka preinstalled) or in "/data" (aka user-installed)
			boolean isPreinstalled;
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null)
			{
				try
				{
					ApplicationInfo appInfo	= packageManager.getApplicationInfo(getRealPackageName(), 0);
					// FLAG_SYSTEM marks apps in the system image; any lookup failure counts as
					// user-installed, so the licence rules below then apply.
					isPreinstalled			= (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
				}
				catch ( PackageManager.NameNotFoundException e )
				{
					isPreinstalled = false;
				}
			}
			else
			{
				isPreinstalled = false;
			}

			// If the application is preinstalled, they never need a licence to use Garleza System
			if (isPreinstalled)
			{
				return true;
			}

			// If the application is installed by the user, they need a licence.
		}

		if (!isLicenceValid())
		{
			// Here we assume the app is installed in "/data"
			hasAppAccess = false;
		}
		else
		{
			if (
					(GARLEZA_SYSTEM_APPS.contains(getRealPackageName()))
				||
					(APPS_THAT_HAVE_ACCESS_EVEN_WITHOUT_CONTENT.contains(getRealPackageName()))
			)
			{
				hasAppAccess = true;
			}
			else
			{
				// Here we assume the app is installed in "/data"
				hasAppAccess = hasContent("ACCESS");
			}
		}
		return hasAppAccess;
	}

	private boolean isLicenceException()
	{
		// The only exception case checked at present.
		return (isExceptionForDoroClariaVox())
			;
	}

	/**
	 * The exception holds only for devices where isDoroClariaVox is true, when
	 * isClariaZoomPlaystore is false, and only while no new-format hash is stored. Once a refresh
	 * stores one, the normal checks apply.
	 */
	private boolean isExceptionForDoroClariaVox()
	{
		if (!GarlezaDeviceProperties.isDoroClariaVox(context)) return false;
		// Si c'est un Claria Vox venant du Playstore, cela ne marche pas
		if (UtilityBox.isClariaZoomPlaystore(context)) return false;

		// Ce cas n'est pas une exception :
		if (getLicenceHash() == null || !getLicenceHash().isEmpty()) return false;

		// Dans les autres cas, c'est un doro claria vox "classic", ce qui est une exception pour le moment
		return true;
	}

	public boolean hasContent(String content)
	{
		// Exact, case-sensitive match on the text after the "package:" prefix. It is false before
		// init and after destroy.
		return (contents != null) ? contents.contains(content) : false;
	}

	/** @return the licence API client, or NULL if the authentification failed. */
	private LicenceAPI getLicenceAPI()
	{
		// The session is static and shared by every instance and task. It is created and connected
		// at most once, with up to three attempts, unless a task resets it to null after an
		// authentication-like error. This runs on the task's background thread.
		if (sessionManager == null)
		{
			sessionManager = new SessionManagerClient();

			int DEFAULT_NUM_AUTHENTIFICATION_ATTEMPT = 3;
			boolean isConnectSuccessful = false;
			for ( int i = 0; i < DEFAULT_NUM_AUTHENTIFICATION_ATTEMPT; i++ )
			{
				Log.i(TAG, "SessionManagerClient connect attempt n°" + (i + 1) + "...");
				isConnectSuccessful = sessionManager.connect();
				if ( isConnectSuccessful )
				{
					Log.i(TAG, "SessionManagerClient connect attempt n°" + (i + 1) + "... Done !");
					break;
				}
			}
			if ( !isConnectSuccessful) return null;
		}

		// The headers are read from the static session each time a request starts, so they come
		// from whichever session is current then.
		HttpRequestInitializer httpRequestInitializer = new HttpRequestInitializer()
		{
			@Override
			public void initialize( HttpRequest req ) throws IOException
			{
				req.getHeaders().putAll(sessionManager.getAuthentificationHeaders());
			}
		};
		// A new client is built on every call; only the session is reused.
		LicenceAPI.Builder apiBuilder = new LicenceAPI.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), httpRequestInitializer);
		apiBuilder.setApplicationName("garleza-server");
		return CloudEndpointUtils.updateBuilder( apiBuilder ).build();
	}

	//========================	    SCREEN FACTORIES

	public static FragmentScreenLicenceCheckLoading createLicenceRefreshScreen( FragmentScreen fragmentScreenToLaunch, FragmentScreen fragmentScreenToLaunchOnFailure )
	{
		return FragmentScreenLicenceCheckLoading.createLicenceRefreshScreen(fragmentScreenToLaunch, fragmentScreenToLaunchOnFailure);
	}

	public static FragmentScreen createLicenceActivationScreen( FragmentScreen fragmentScreenToLaunch )
	{
		return FragmentInsertSerial.createLicenceActivationScreen(fragmentScreenToLaunch);
	}

	//========================	    FRAGMENTS

	/** This fragment allows the user to enter its licence serial number */
	static private class FragmentInsertSerial extends FragmentScreenScrollEditText
	{
		//========================		PRIVATE VARIABLES

		private LICENCE_OPERATION_TYPE serialType	= null;
		/**
		 * Used as the next screen once the serial has been sent.
		 */
		private FragmentScreen fragmentScreenToLaunch		= null;

		//========================		CONSTRUCTOR

		public FragmentInsertSerial(){}
		/**
		 * The serial type picks the title: activation or upgrade.
		 */
		private FragmentInsertSerial( LICENCE_OPERATION_TYPE pSerialType, FragmentScreen pFragmentScreenToLaunch)
		{
			super( pSerialType == LICENCE_OPERATION_TYPE.LICENCE_ACTIVATION ? R.array.licence_enter_licence_serial_title : R.array.licence_enter_licence_upgrade_serial_title );
			serialType	= pSerialType;
			fragmentScreenToLaunch 	= pFragmentScreenToLaunch;
		}
		private static FragmentInsertSerial createLicenceActivationScreen( FragmentScreen fragmentScreenToLaunch )
		{
			return new FragmentInsertSerial(LICENCE_OPERATION_TYPE.LICENCE_ACTIVATION, fragmentScreenToLaunch);
		}
		private static FragmentInsertSerial createLicenceUpgradeScreen( FragmentScreen fragmentScreenToLaunch )
		{
			return new FragmentInsertSerial(LICENCE_OPERATION_TYPE.LICENCE_UPGRADE, fragmentScreenToLaunch);
		}

		//========================		GETTERS / SETTERS

		@Override
		public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
			// The numeric keyboard is listed first, then lowercase letters.
			return new LinkedList<>(Arrays.asList(FragmentKeyboard.KeyboardType.NUMERIC, FragmentKeyboard.KeyboardType.LETTER_LOWER));
		}

		/**
		 * super runs first so back navigation keeps working. Only YES acts: it starts a loading
		 * screen with no failure screen, so any failure of the serial shows the messages in
		 * handleNoAppAccess.
		 */
		@Override
		public void handleKeyEvent( FragmentKeyboard.KeyboardEventEnum pKeyboardEventEnum )
		{
			// Handle backward management
			super.handleKeyEvent(pKeyboardEventEnum);

			// Validate the entered serial
			switch ( pKeyboardEventEnum )
			{
				case YES:
				{
					switch ( serialType )
					{
						case LICENCE_ACTIVATION:
						{
							// Activate the entered licence serial
							launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, FragmentScreenLicenceCheckLoading.createLicenceActivationScreen(fragmentScreenToLaunch, getEditTextContent()), false );
							break;
						}
						case LICENCE_UPGRADE:
						{
							// Upgrade the licence with the entered serial
							launchNewFragment( SkeletonActivity.FragmentScreenType.SCREEN, FragmentScreenLicenceCheckLoading.createLicenceUpgradeScreen(fragmentScreenToLaunch, getEditTextContent()), false );
							break;
						}
					}
					break;
				}
			}
		}
	}
	
	/** This fragment refreshes, activates or upgrades the licence while showing a loading screen */
	public static class FragmentScreenLicenceCheckLoading extends FragmentScreenLoading implements LicenceReadyListener
	{
		//========================		PRIVATE VARIABLES

		private LICENCE_OPERATION_TYPE	operationType				= null;
		/**
		 * The screen shown on success, or the screen resumed after serial entry.
		 */
		private FragmentScreen			fragmentScreenToLaunch 			= null;
		/**
		 * Only the refresh factory sets this; when present it replaces the invalid/insufficient
		 * message screens.
		 */
		private FragmentScreen			fragmentScreenToLaunchOnFailure	= null;

		/**
		 * An empty string for refresh; for activation or upgrade it is the serial the user typed.
		 */
		private String 		serial 			= null;
		/**
		 * A null message makes onCreateView load the default loading text.
		 */
		private String[]	message 		= null;


		// The LicenceManager instance will be instantiated and used by the fragment, so that it will trigger the different listener
		//		However, its main usage is outside the fragment itself
		private LicenceManager licenceManager = null;

		//========================		CONSTRUCTOR

		public FragmentScreenLicenceCheckLoading(){}
		/**
		 * Android re-creates fragments through the public no-argument constructor; these fields
		 * then keep their null defaults.
		 */
		public FragmentScreenLicenceCheckLoading(LICENCE_OPERATION_TYPE pOperationType, FragmentScreen pFragmentScreenToLaunch, FragmentScreen pFragmentScreenToLaunchOnFailure, int pTitleStringsResourceID, String[] pMessage, String pSerial)
		{
			super( pTitleStringsResourceID );
			operationType				= pOperationType;
			fragmentScreenToLaunch				= pFragmentScreenToLaunch;
			fragmentScreenToLaunchOnFailure 	= pFragmentScreenToLaunchOnFailure;
			serial						= pSerial;

			message = pMessage;
		}
		private static FragmentScreenLicenceCheckLoading createLicenceRefreshScreen( FragmentScreen fragmentScreenToLaunch, FragmentScreen fragmentScreenToLaunchOnFailure  )
		{
			// All three factories pass the same title argument and a null message, so they differ
			// only by operation, target screens and serial.
			return new FragmentScreenLicenceCheckLoading(LICENCE_OPERATION_TYPE.LICENCE_REFRESH, fragmentScreenToLaunch, fragmentScreenToLaunchOnFailure, -2, null, "");
		}
		private static FragmentScreenLicenceCheckLoading createLicenceActivationScreen( FragmentScreen fragmentScreenToLaunch, String serialLicence )
		{
			return new FragmentScreenLicenceCheckLoading(LICENCE_OPERATION_TYPE.LICENCE_ACTIVATION, fragmentScreenToLaunch, null, -2, null, serialLicence);
		}
		private static FragmentScreenLicenceCheckLoading createLicenceUpgradeScreen( FragmentScreen fragmentScreenToLaunch, String serialUpgrade )
		{
			return new FragmentScreenLicenceCheckLoading(LICENCE_OPERATION_TYPE.LICENCE_UPGRADE, fragmentScreenToLaunch, null, -2, null, serialUpgrade);
		}

		//========================		INITIALIZING

		@Override
		public final void onCreate(Bundle savedInstanceState)
		{
			// The manager is built from the hosting activity (parent), then exactly one operation
			// starts. Its result comes back later through the three listener methods on the UI
			// thread.
			super.onCreate(savedInstanceState);

			// Instantiate the license manager
			licenceManager = LicenceManager.getInstance(parent);

			// Then launch the desired action
			switch (operationType)
			{
				case LICENCE_REFRESH:
				{
					licenceManager.refreshLicence(this);
					break;
				}
				case LICENCE_ACTIVATION:
				{
					licenceManager.activateLicence(serial, this);
					break;
				}
				case LICENCE_UPGRADE:
				{
					licenceManager.upgradeLicence(serial, this);
					break;
				}
				default:
					break;
			}
		}

		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View view = super.onCreateView(inflater, container, savedInstanceState);

			// The string array must hold at least two entries: a title at index 0 and a body at
			// index 1.
			if ( message == null ) message = parent.getResources().getStringArray(R.array.licence_check_loading_message);

			setTextContent(message[0], message[1], UtilityBox.READ_MODE.PARAGRAPH );

			return view;
		}

		//========================		LISTENING

		@Override
		public final void onLicenceUpdated()
		{
			// The task can finish after this fragment is detached; isAdded skips all UI and
			// analytics work then.
			if (isAdded())
			{
				AnalyticsWrapper.trackClariaLicenseInformation(parent, licenceManager);

				if (operationType == LICENCE_OPERATION_TYPE.LICENCE_ACTIVATION)
				{
					// The activation date is the device clock at the moment of the callback, and
					// it is stored only for activations.
					long activationDate = System.currentTimeMillis();

					ParametersInstance.setLongParameter(parent, "LicenceActivationDate_GAE_version", activationDate);
					AnalyticsWrapper.trackDateProperty(parent, AnalyticsWrapper.Property.LicenseActivationDate, activationDate);
					AnalyticsWrapper.trackEvent(parent, "Claria License", "Activated");
				}

				// Then get to the next fragment
				if (fragmentScreenToLaunch != null)
				{
					if (licenceManager.hasAppAccess())
					{
						// A refresh continues silently. Activation and upgrade first show a
						// success screen: YES continues, NO finishes the activity.
						if (operationType == LICENCE_OPERATION_TYPE.LICENCE_REFRESH)
						{
							// We launch the next fragment only if we have access which means the serial number is currently valid
							launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentScreenToLaunch, false);
						}
						else
						{
							String[] message = getResources().getStringArray(R.array.licence_check_licence_success_message);
							launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenListYesNoSynchronous(message[0], message[1])
							{
								@Override
								public void handleKeyEvent( FragmentKeyboard.KeyboardEventEnum keyboardEventEnum)
								{
									super.handleKeyEvent(keyboardEventEnum);
									switch (keyboardEventEnum)
									{
										case YES:
										{
											// The qualified this picks the loading fragment's
											// target screen from inside the anonymous screen.
											launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentScreenLicenceCheckLoading.this.fragmentScreenToLaunch, false);
											break;
										}
										case NO:
										{
											parent.finish();
											break;
										}
									}
								}
							}, true);
						}
					}
					else
					{
						handleNoAppAccess();
					}
				}
				else
				{
					parent.finish();
				}
			}
		}

		@Override
		public final void onLicenceUpdateInvalid()
		{
			// Same detach guard as onLicenceUpdated; a server answer for an invalid serial ends
			// here.
			if (isAdded())
			{
				AnalyticsWrapper.trackFreeLicenseTypeProperty(parent);

				if (operationType == LICENCE_OPERATION_TYPE.LICENCE_ACTIVATION)
				{
					// For activations the device id and the rejected serial are sent with the
					// event.
					AnalyticsWrapper.trackEvent(parent, "Claria License", "Invalid", AnalyticsWrapper.TrackerType.GoogleAnalytics);

					AnalyticsWrapper.EventProperties eventProperties = new AnalyticsWrapper.EventProperties();
					eventProperties.addProperty(AnalyticsWrapper.EventProperties.CLARIA_DEVICE_ID, UtilityBox.getDeviceId(parent));
					eventProperties.addProperty(AnalyticsWrapper.EventProperties.CLARIA_SERIAL, serial);
					AnalyticsWrapper.trackAmplitudeEvent(parent, "Claria License", "Invalid", eventProperties);
				}

				// Then get to the next fragment on failure
				if (fragmentScreenToLaunch != null || fragmentScreenToLaunchOnFailure != null)
				{
					// For the moment, we don't enable the activation of the Skeleton if the serial number is invalid
					handleNoAppAccess();
				}
			}
		}

		@Override
		public final void onLicenceUpdateError( int errorCode, Exception caughtException )
		{
			if (isAdded())
			{
				// Label format: an EOFException reported with code -1 becomes "EOFException (code
				// -1)"; a null exception becomes "UnknownException (code …)".
				if (operationType == LICENCE_OPERATION_TYPE.LICENCE_ACTIVATION)
				{
					String exceptionName = "UnknownException";
					if (caughtException != null)
					{
						exceptionName = caughtException.getClass().getSimpleName();
					}
					exceptionName += " (code " + errorCode + ")";

					AnalyticsWrapper.trackEvent(parent, "Claria License", "Error", "Exception", exceptionName);
				}

				// Then get to the next fragment on failure
				if (fragmentScreenToLaunch != null)
				{
					String[] message = null;
					// The codes come from onProgressUpdate: -1 brief connection failure, -2 host
					// unreachable or authentication failure, -3 anything else. Any other code
					// leaves message null and finishes the activity.
					switch (errorCode)
					{
						// UNKNOWN ERROR
						case -3:
						{
							message = getResources().getStringArray(R.array.licence_check_licence_unknown_error_message);
							break;
						}
						// GAE HOST NOT ACCESSIBLE
						case -2:
						{
							message = getResources().getStringArray(R.array.licence_check_licence_host_unreachable_error_message);
							break;
						}
						// BRIEF CONNECTION ERROR
						case -1:
						{
							message = getResources().getStringArray(R.array.licence_check_licence_brief_connexion_error_message);
							break;
						}
					}
					if (message != null)
					{
						// The Runnable finishes the activity through runOnUiThread, so it is safe
						// from whichever thread the screen invokes it on. Pressing NO also
						// finishes.
						launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(message[0], message[1], new Runnable()
						{
							@Override
							public void run()
							{
								parent.runOnUiThread( new Runnable() {
									@Override
									public void run() {
										parent.finish();
									}
								});
							}
						})
						{
							@Override
							public void handleKeyEvent( FragmentKeyboard.KeyboardEventEnum keyboardEventEnum )
							{
								super.handleKeyEvent(keyboardEventEnum);

								switch (keyboardEventEnum)
								{
									case NO:
									{
										// If the error screen is displayed, then leave this fragment if the user pushes [No]
										parent.finish();
										break;
									}
								}
							}
						});
					}
					else
					{
						// If we came here, that is because nothing has to be displayed to inform the user
						parent.finish();
					}
				}
			}
		}

		//========================		 PRIVATE METHODS

		/** Notify the user he has no valid licence to access the desired Claria content */
		private final void handleNoAppAccess()
		{
			// The free-licence property is tracked only when the stored licence itself is invalid,
			// not when it only lacks ACCESS.
			if (!licenceManager.isLicenceValid())
			{
				AnalyticsWrapper.trackFreeLicenseTypeProperty(parent);
			}

			// A caller-supplied failure screen takes priority over every message below.
			if (fragmentScreenToLaunchOnFailure != null)
			{
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentScreenToLaunchOnFailure, false);
			}
			else
			{
				//
				// NO VALID LICENCE
				//

				if (licenceManager.isBanned() || !licenceManager.isLicenceValid())
				{
					// BAN_FLAG makes isLicenceValid false as well, so banned is checked again to
					// pick the more specific message.
					int messageArrayId = R.array.licence_check_licence_invalid_message;
					if (licenceManager.isBanned())
					{
						messageArrayId = R.array.licence_check_licence_banned_message;
					}
					String[] message = parent.getResources().getStringArray( messageArrayId );
					launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(message[0], message[1], new Runnable()
					{
						@Override
						public void run()
						{
							parent.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentInsertSerial.createLicenceActivationScreen(fragmentScreenToLaunch), false);
								}
							});
						}
					})
					{
						@Override
						public void handleKeyEvent( FragmentKeyboard.KeyboardEventEnum keyboardEventEnum )
						{
							super.handleKeyEvent(keyboardEventEnum);

							switch (keyboardEventEnum)
							{
								case NO:
								{
									// If the "invalid licence" screen is displayed, then leave it if the user pushes [No]
									parent.finish();
									break;
								}
							}
						}
					});
				}
				else
				{
					//
					// LICENCE INSUFFISANTE
					//

					String[] message = parent.getResources().getStringArray( R.array.licence_check_licence_insufficient_message );
					launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(message[0], message[1], new Runnable()
					{
						@Override
						public void run()
						{
							parent.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentInsertSerial.createLicenceUpgradeScreen(fragmentScreenToLaunch), false);
								}
							});
						}
					})
					{
						@Override
						public void handleKeyEvent( FragmentKeyboard.KeyboardEventEnum keyboardEventEnum )
						{
							super.handleKeyEvent(keyboardEventEnum);

							switch (keyboardEventEnum)
							{
								case NO:
								{
									// If the "insufisant licence" screen is displayed, then leave it if the user pushes [No]
									parent.finish();
									break;
								}
							}
						}
					});
				}
			}
		}
	}

	//========================	    SUBTASKS

	/** Kind of licence operation performed by the loading screen */
	private enum LICENCE_OPERATION_TYPE{
		/**
		 * Set by the factories and read in onCreate to choose the operation, and in the callbacks
		 * to choose tracking and screens.
		 */
		LICENCE_REFRESH,
		LICENCE_ACTIVATION,
		LICENCE_UPGRADE;
	}

	/** This subtask fetches a new LicenceHash from the server and stores it */
	private abstract class AsyncAbstractLicenceChanger extends AsyncTask<Void, LicenceHash, Void>
	{
		/**
		 * The task's own context, used for device id, parameters and analytics; the outer
		 * manager's context is still used when storing the answer.
		 */
		protected Context context = null;

		protected LicenceReadyListener listener = null;

		/**
		 * The last exception seen. doInBackground writes it, and onProgressUpdate reads it on the
		 * UI thread afterwards to classify the failure.
		 */
		private Exception caughtException = null;

		public AsyncAbstractLicenceChanger(Context pParent, LicenceReadyListener pListener)
		{
			super();
			context = pParent;
			listener = pListener;
		}

		/**
		 * Makes up to three attempts, and an attempt that returns null without throwing counts as
		 * one. Authentication-like errors reset the shared session and rebuild the client before
		 * retrying. Other errors that are neither bad requests nor network errors are tracked and
		 * retried. Bad requests and network errors stop at once.
		 */
		private final LicenceHash getRealNewLicenceHash()
		{
			LicenceHash licenceHash = null;

			LicenceAPI apiHandler = getLicenceAPI();
			if ( apiHandler != null )
			{
				int DEFAULT_NUM_ATTEMPT = 3;
				for ( int i = 0; i < DEFAULT_NUM_ATTEMPT; i++ )
				{
					try
					{
						Log.d(TAG, this.getClass().getSimpleName() + " connect attempt n°" + (i + 1) + "...");
						licenceHash = getNewLicenceHash(apiHandler);
						if ( licenceHash != null )
						{
							Log.d(TAG, this.getClass().getSimpleName() + " connect attempt n°" + (i + 1) + "... Done !");
							break;
						}
					}
					catch ( IOException e )
					{
						caughtException = e;

						boolean isBadRequestException = EndpointExceptionUtils.isBadRequestException( e );
						if (
								(
										!isBadRequestException
										&&	(
											 (
												 (e instanceof EOFException)
												 || EndpointExceptionUtils.isAuthentificationException( e )
												 || (e instanceof GoogleJsonResponseException)
											 )
										)
								)
							)
						{
							// The log label is the class name for EOF and JSON-response errors and
							// "AuthentificationException" otherwise.
							String exceptionTypeStr = "AuthentificationException";
							if ( (e instanceof EOFException) || (e instanceof GoogleJsonResponseException) )
							{
								exceptionTypeStr = e.getClass().getSimpleName();
							}
							Log.w( TAG, exceptionTypeStr + " - attempt n°" + (i + 1) + "/" + DEFAULT_NUM_ATTEMPT );
							// Reconnect with a new session before the next attempt
							sessionManager = null;
							// If reconnecting fails this is null; the subclasses' null checks then
							// return null for the remaining attempts.
							apiHandler = getLicenceAPI();
						}
						else if (
									!isBadRequestException
									&& !NETWORK_ERROR_EXCEPTIONS.contains(e.getClass())
								)
						{
							AnalyticsWrapper.trackException( context, e );
						}
						else
						{
							break;
						}
					}
				}
			}
			else
			{
				// A null client means every connect attempt failed; this exception is later mapped
				// to code -2.
				caughtException = new HostUnreachableException();
			}

			if ( licenceHash == null ) Log.w( TAG, "Last caught Exception", caughtException );

			return licenceHash;
		}

		public abstract LicenceHash getNewLicenceHash( LicenceAPI pLicenceAPI ) throws IOException;

		@Override
		protected Void doInBackground( Void... params )
		{
			LicenceHash licenceHash = getRealNewLicenceHash();

			// The result goes through publishProgress, even when it is null, so onProgressUpdate
			// runs exactly once on the UI thread with it.
			publishProgress( licenceHash );

			return null;
		}

		@Override
		protected void onProgressUpdate( LicenceHash... values )
		{
			super.onProgressUpdate(values);

			if (values != null && values.length > 0 && values[0] != null)
			{
				// The answer is stored and re-parsed before the listener runs, so the listener
				// sees the updated manager.
				overrideLicenceHash( values[0] );
				if (listener != null)
				{
					listener.onLicenceUpdated();
				}
			}
			// values[0] == null OR values.size == 0
			else
			{
				// Checked in this order: bad request, then EOF or JSON-response errors (-1), then
				// host unreachable or authentication (-2), else -3. A JSON-response error that is
				// a bad request therefore counts as an invalid serial.
				if (listener != null)
				{
					// If the exception is a 400, that means the serial is invalid
					if (EndpointExceptionUtils.isBadRequestException(caughtException))
					{
						listener.onLicenceUpdateInvalid();
					}
					// Brief connection failure
					else if (caughtException instanceof EOFException || caughtException instanceof GoogleJsonResponseException)
					{
						listener.onLicenceUpdateError(-1, caughtException);
					}
					// If the host GAE is unreachable
					else if (caughtException instanceof HostUnreachableException || EndpointExceptionUtils.isAuthentificationException(caughtException))
					{
						listener.onLicenceUpdateError(-2, caughtException);
					}
					// In other cases
					else
					{
						listener.onLicenceUpdateError(-3, caughtException);
					}
				}
			}
		}
	}

	/**
	 * Splits a refresh into two steps: build the request object, then send it.
	 */
	private abstract class AsyncAbstractLicenceRefresher extends AsyncAbstractLicenceChanger
	{
		public AsyncAbstractLicenceRefresher(Context pParent, LicenceReadyListener pListener)
		{
			super(pParent, pListener);
		}

		@Override
		public LicenceHash getNewLicenceHash(LicenceAPI pLicenceAPI) throws IOException
		{
			LicenceHash oldLicenceHash = getOldLicenceHash();
			return getNewLicenceHash(pLicenceAPI, oldLicenceHash);
		}

		public abstract LicenceHash getOldLicenceHash();
		public abstract LicenceHash getNewLicenceHash(LicenceAPI pLicenceAPI, LicenceHash oldLicenceHash) throws IOException;
	}

	/** This subtask allows to update the current LicenceHash for licences in the current format. */
	private class AsyncLicenceRefresher extends AsyncAbstractLicenceRefresher
	{
		public AsyncLicenceRefresher(Context pParent, LicenceReadyListener pListener)
		{
			super(pParent, pListener);
		}

		@Override
		public LicenceHash getOldLicenceHash()
		{
			// The new-format request carries only the device id, plus the app version code in
			// extras when isClariaZoomPlaystore is true.
			LicenceHash oldLicenceHash = new LicenceHash();
			oldLicenceHash.setImei( UtilityBox.getDeviceId(context) );

			// If it's a clariazoom, get the playstore version and send it
			if (UtilityBox.isClariaZoomPlaystore(context))
			{
				JsonMap extras = new JsonMap();
				extras.put("ClariaZoomPlaystoreVersion", UtilityBox.getAppVersionCode(context));
				oldLicenceHash.setExtras( extras );
			}

			return oldLicenceHash;
		}

		@Override
		public LicenceHash getNewLicenceHash(LicenceAPI pLicenceAPI, LicenceHash oldLicenceHash) throws IOException {
			return pLicenceAPI != null ?pLicenceAPI.licence().refreshLicence(oldLicenceHash).execute() : null;
		}
	}

	/** This subtask allows to update the current LicenceHash for licences in the old format (activation hash) */
	private class AsyncOldLicenceRefresher extends AsyncAbstractLicenceRefresher
	{
		public AsyncOldLicenceRefresher(Context pParent, LicenceReadyListener listener)
		{
			super(pParent, listener);
		}

		@Override
		public LicenceHash getOldLicenceHash()
		{
			// The old-format request sends the stored activation hash so the server can issue a
			// new-format hash.
			LicenceHash oldLicenceHash = new LicenceHash();
			oldLicenceHash.setImei( UtilityBox.getDeviceId(context) );
			oldLicenceHash.setHash( ParametersInstance.getStringParameter( context, GarlezaParameters.ACTIVATION_HASH, "" ) );
			return oldLicenceHash;
		}

		@Override
		public LicenceHash getNewLicenceHash(LicenceAPI pLicenceAPI, LicenceHash oldLicenceHash) throws IOException {
			// The current time in milliseconds is sent as a string in the first argument.
			return pLicenceAPI != null ?pLicenceAPI.licence().refreshOldLicence(""+System.currentTimeMillis(), oldLicenceHash).execute() : null;
		}
	}

	private class AsyncLicenceActivator extends AsyncAbstractLicenceChanger
	{
		protected String serialLicence = null;

		public AsyncLicenceActivator(Context pParent, LicenceReadyListener pListener, String pSerialLicence)
		{
			super(pParent, pListener);
			serialLicence = pSerialLicence;
		}

		@Override
		public LicenceHash getNewLicenceHash(LicenceAPI pLicenceAPI) throws IOException
		{
			// Activation sends this device's id with the serial the user typed.
			return pLicenceAPI != null ? pLicenceAPI.licence().activateLicence(UtilityBox.getDeviceId(context), serialLicence).execute() : null;
		}
	}

	private class AsyncLicenceUpgrader extends AsyncAbstractLicenceChanger
	{
		protected String serialUpgrade = null;

		public AsyncLicenceUpgrader(Context pParent, LicenceReadyListener pListener, String pSerialUpgrade)
		{
			super(pParent, pListener);
			serialUpgrade = pSerialUpgrade;
		}

		@Override
		public LicenceHash getNewLicenceHash(LicenceAPI pLicenceAPI) throws IOException
		{
			// Upgrade sends this device's id with the upgrade serial.
			return pLicenceAPI != null ? pLicenceAPI.licence().upgradeLicence(UtilityBox.getDeviceId(context), serialUpgrade).execute() : null;
		}
	}

	//========================		    INTERFACES

	public interface LicenceReadyListener
	{
		/**
		 * For each task run with a non-null listener, exactly one of these three is called, on the
		 * UI thread.
		 */
		public void onLicenceUpdated();
		public void onLicenceUpdateInvalid();
		public void onLicenceUpdateError(int errorCode, Exception caughtException);
	}

	//========================		    EXCEPTIONS

	public static class HostUnreachableException extends Exception
	{
	}
}

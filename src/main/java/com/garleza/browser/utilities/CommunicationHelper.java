/*
 * Sends a result back to the browser screen by starting GarlezaBrowserActivity with a message
 * code, typed extras and the tabs state. Each public send method builds named Parameter objects
 * and passes them through sendResponse, which also sets a process-wide flag that
 * hasBrowsedAtLeastOneTime reports. fillExtra is public so other intents can be filled with the
 * same key layout.
 */
package com.garleza.browser.utilities;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.garleza.browser.GarlezaBrowserActivity;
import com.garleza.browser.GarlezaConstants;
import com.garleza.downloadmanager.GarlezaDownloadCategory;

/**
 * Each response starts GarlezaBrowserActivity with an intent carrying "MESSAGE", the parameters
 * as extras, and "TABS".
 */
public class CommunicationHelper implements GarlezaConstants
{
	/**
	 * Static, so it is shared by the whole process; the shown code only ever sets it to true.
	 */
	private static boolean hasBrowsedAtLeastOneTime = false;
	
	public static boolean hasBrowsedAtLeastOneTime() { return hasBrowsedAtLeastOneTime; }
	
	private static void sendResponse(Context context, int message, TabsInformation information, Parameter... parameters)
	{
		// Set before the intent is built and started, so it is already true if startActivity
		// throws.
		hasBrowsedAtLeastOneTime = true;
		Intent intent = new Intent(context, GarlezaBrowserActivity.class);
		// Parameters are written before "TABS", so a parameter also named "TABS" would be
		// overwritten by the tabs information.
		fillExtra(intent, message, parameters);
		intent.putExtra("TABS", information);
		context.startActivity(intent);
	}
	
	public static void fillExtra(Intent intent, int message, Parameter... parameters)
	{
		// MESSAGE is written first, so a parameter named MESSAGE would replace it; among several
		// parameters with one name, the last one wins.
		intent.putExtra("MESSAGE", message);
		
		// A null varargs array adds nothing beyond MESSAGE, and a call with no parameters passes
		// an empty array, which also adds nothing.
		if(parameters != null)
		{
			for(Parameter parameter : parameters)
			{
				// Each Parameter type uses the putExtra overload of the matching Java type, so the
				// receiver must read the key with the matching getter, for example getIntExtra for
				// INT.
				switch(parameter.getType())
				{
				case BOOLEAN : intent.putExtra(parameter.getname(), parameter.getBooleanValue()); break;
				case BYTE : intent.putExtra(parameter.getname(), parameter.getByteValue()); break;
				case CHAR : intent.putExtra(parameter.getname(), parameter.getCharValue()); break;
				case DOUBLE : intent.putExtra(parameter.getname(), parameter.getDoubleValue()); break;
				case FLOAT : intent.putExtra(parameter.getname(), parameter.getFloatValue()); break;
				case INT : intent.putExtra(parameter.getname(), parameter.getIntValue()); break;
				case LONG : intent.putExtra(parameter.getname(), parameter.getLongValue()); break;
				case SHORT : intent.putExtra(parameter.getname(), parameter.getShortValue()); break;
				case STRING : intent.putExtra(parameter.getname(), parameter.getStringValue()); break;
				case PAGE_TEXT : intent.putExtra(parameter.getname(), parameter.getPageText()); break;
				case ELEMENT_HTML : intent.putExtra(parameter.getname(), parameter.getElementHTML()); break;
				case DOWNLOAD_CATEGORY : intent.putExtra(parameter.getname(), (Parcelable) parameter.getCategory()); break;
				// The category list is copied into a GarlezaDownloadCategory array sized to the
				// list and stored as a Parcelable array.
				case DOWNLOAD_CATEGORIES_LIST : intent.putExtra(parameter.getname(), (Parcelable[]) parameter.getCategories().toArray(new GarlezaDownloadCategory[parameter.getCategories().size()])); break;
				}
			}
		}
	}
	
	public static void justReturnToBrowser(Context context, TabsInformation information)
	{
		// -1 names no action, so only MESSAGE=-1 and the tabs information are sent.
		sendResponse(context, -1, information);
	}
	
	public static void sendDialogResponse(Context context, TabsInformation information, int dialogType, int dialogID, boolean ok)
	{
		Parameter parameterType = new Parameter("TYPE", dialogType);
		Parameter parameterID = new Parameter("ID", dialogID);
		Parameter parameterOk = new Parameter("CONFIRM", ok);
		sendResponse(context, MESSAGE_DIALOG, information, parameterType, parameterID, parameterOk);
	}
	
	public static void sendDownload(Context context, TabsInformation information, String url, GarlezaDownloadCategory category)
	{
		sendResponse(context, MESSAGE_DOWNLOAD, information, new Parameter("URL", url), new Parameter("CATEGORY", category));
	}
	
	public static void sendEditTextResponse(Context context, TabsInformation information, int type, String text)
	{
		// NEW_TAB defaults to false.
		sendEditTextResponse(context, information, type, text, false);
	}
	
	public static void sendEditTextResponse(Context context, TabsInformation information, int type, String text, boolean newTab)
	{
		sendResponse(context, MESSAGE_SHOW_EDIT_TEXT, information, new Parameter("TYPE", type), new Parameter("TEXT", text), new Parameter("NEW_TAB", newTab));
	}
	
	public static void sendLoadURL(Context context, TabsInformation information, String url)
	{
		sendResponse(context, MESSAGE_LOAD_URL, information, new Parameter("URL", url));
	}
	
	public static void sendPromptAnswer(Context context, TabsInformation information, String message)
	{
		sendResponse(context, MESSAGE_GENERIC_PROMPT, information, new Parameter("GENRIC_PROMPT_MESSAGE", message));
	}
	
	public static void sendPromptResponse(Context context, TabsInformation information, int id, String value, boolean ok)
	{
		// The prompt reply reuses MESSAGE_DIALOG with TYPE fixed to DIALOG_TYPE_PROMPT and adds
		// VALUE next to the usual ID and CONFIRM.
		Parameter parameter1 = new Parameter("TYPE", DIALOG_TYPE_PROMPT);
		Parameter parameter2 = new Parameter("VALUE", value);
		Parameter parameter3 = new Parameter("ID", id);
		Parameter parameter4 = new Parameter("CONFIRM", ok);
		sendResponse(context, MESSAGE_DIALOG, information, parameter1, parameter2, parameter3, parameter4);
	}
	
	public static void sendReload(Context context, TabsInformation information)
	{
		sendResponse(context, MESSAGE_RELOAD, information);
	}

	public static void sendNavigate(Context context, TabsInformation information, int navigateWay)
	{
		sendResponse(context, MESSAGE_NAVIGATE, information, new Parameter("NAVIGATE_WAY", navigateWay));
	}
	
	public static void sendExit(Context context, TabsInformation information)
	{
		sendResponse(context, MESSAGE_EXIT, information);
	}

	public static void sendAllowRoaming(Context context, TabsInformation information)
	{
		sendResponse(context, MESSAGE_ALLOW_ROAMING, information);
	}
}

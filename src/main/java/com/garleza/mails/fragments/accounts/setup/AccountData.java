package com.garleza.mails.fragments.accounts.setup;

import android.content.Context;
import android.util.Log;

import com.fsck.k9.Account;
import com.garleza.mails.R;
import com.garleza.mails.utils.MailToolbox;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Defines the data we need to create a new email account.
 */
public class AccountData {

	/* VARIABLES */

	// Hashmap data
    protected HashMap<TARGET_FIELD, String> data;
    /**
     * Each field maps to a string array resource. The adapter shows element 0 as the label and
     * speaks element 1.
     */
    protected HashMap<TARGET_FIELD, Integer> labels;
    
    // Other data
    public boolean dataChanged = false; //Used to save index of cursor
    
    // Context
    private Context mContext;

	/**
	 * The constructor must put every constant into both maps. Otherwise getRawData returns null
	 * and getLabelID throws on unboxing.
	 */
	public enum TARGET_FIELD {

        // User data
    	EMAIL,
    	PASSWORD,
    	
    	// Account data
    	NAME,
    	DESCRIPTION,
    	
    	//Incoming
    	IN_PROTOCOL,
    	IN_LOGIN,
    	IN_HOST,
    	IN_PORT,
    	IN_SECURITY,
    	
    	//Outgoing
    	OUT_LOGIN,
    	OUT_HOST,
    	OUT_PORT,
    	OUT_SECURITY,
    	
    	// default
        SUBMIT,
    	NOTHING,

    }

    /* CONSTRUCTOR */

    public AccountData(Context context) {
    	
    	mContext = context;
    	
    	// Fill main map
        data = new HashMap<AccountData.TARGET_FIELD, String>();
        // User data
        data.put(TARGET_FIELD.EMAIL, "");
        data.put(TARGET_FIELD.PASSWORD, "");
    	// Account data
        data.put(TARGET_FIELD.NAME, "");
        data.put(TARGET_FIELD.DESCRIPTION, "");	
        //Incoming
        data.put(TARGET_FIELD.IN_PROTOCOL, "");
        data.put(TARGET_FIELD.IN_LOGIN, "");
        data.put(TARGET_FIELD.IN_HOST, "");
        data.put(TARGET_FIELD.IN_PORT, "");
        data.put(TARGET_FIELD.IN_SECURITY, "");
        //Outgoing
        data.put(TARGET_FIELD.OUT_LOGIN, "");
        data.put(TARGET_FIELD.OUT_HOST, "");
        data.put(TARGET_FIELD.OUT_PORT, "");
        data.put(TARGET_FIELD.OUT_SECURITY, "");
        // default
        data.put(TARGET_FIELD.SUBMIT, "");
        data.put(TARGET_FIELD.NOTHING, "");
        
        // Fill labels map with static binding to strings.xml
        labels = new HashMap<AccountData.TARGET_FIELD, Integer>();
        // User data
        labels.put(TARGET_FIELD.EMAIL, R.array.garleza_mails_add_new_account_email_label);
        labels.put(TARGET_FIELD.PASSWORD, R.array.garleza_mails_add_new_account_password_label);
        // Account data
        labels.put(TARGET_FIELD.NAME, R.array.garleza_mails_add_new_account_name_label);
        labels.put(TARGET_FIELD.DESCRIPTION, R.array.garleza_mails_add_new_account_description_label);	
        //Incoming
        labels.put(TARGET_FIELD.IN_PROTOCOL, R.array.garleza_mails_add_new_account_protocol_label);
        labels.put(TARGET_FIELD.IN_LOGIN, R.array.garleza_mails_add_new_account_login_label);
        labels.put(TARGET_FIELD.IN_HOST, R.array.garleza_mails_add_new_account_inhost_label);
        labels.put(TARGET_FIELD.IN_PORT, R.array.garleza_mails_add_new_account_port_label);
        labels.put(TARGET_FIELD.IN_SECURITY, R.array.garleza_mails_add_new_account_security_label);
        //Outgoing
        labels.put(TARGET_FIELD.OUT_LOGIN, R.array.garleza_mails_add_new_account_login_label);
        labels.put(TARGET_FIELD.OUT_HOST, R.array.garleza_mails_add_new_account_outhost_label);
        labels.put(TARGET_FIELD.OUT_PORT, R.array.garleza_mails_add_new_account_port_label);
        labels.put(TARGET_FIELD.OUT_SECURITY, R.array.garleza_mails_add_new_account_security_label);
        //default
        labels.put(TARGET_FIELD.SUBMIT, R.array.garleza_mails_add_new_account_submit_label);
        labels.put(TARGET_FIELD.NOTHING, R.array.garleza_mails_empty);
    }
    
    /* STATIC METHODS */
    
    public static AccountData createFromAccount(Context context, Account account){
    	
    	// A null account gives all fields empty and dataChanged false. dataChanged is reset only
    	// after a full load. If a URI fails to parse, fields set before it keep their values, the
    	// rest stay empty, dataChanged stays true and the error is only logged.
    	AccountData result = new AccountData(context);

        try {
        	
        	// Order matters because setValue cascades. EMAIL rewrites IN_LOGIN, which rewrites
        	// OUT_LOGIN, and protocol or security rewrites the port. So each explicit value is set
        	// after the fields whose change would overwrite it.
        	if (account != null) {
        		
	        	// Easy Availables IDs
	        	result.setValue(TARGET_FIELD.EMAIL, account.getEmail());
	        	result.setValue(TARGET_FIELD.NAME, account.getName());
	        	result.setValue(TARGET_FIELD.DESCRIPTION, account.getDescription());
	
	        	//Incoming
	        	URI streamUri = new URI(account.getStoreUri());
	        	String incomingProtocol = streamUri.getScheme();
	        	String infoStream = streamUri.getUserInfo();
	
	        	// The scheme splits at the first '+', e.g. "imap+ssl" gives protocol "imap" and
	        	// security "+ssl". Security keeps its '+', so buildIncomingURI can rebuild the
	        	// scheme by plain concatenation.
	        	result.setValue(TARGET_FIELD.IN_PROTOCOL,
	        			(incomingProtocol.contains("+") ?
	        					incomingProtocol.substring(0, incomingProtocol.indexOf("+")) : incomingProtocol));
	        	// The store URI must carry user info containing ':'. The login is the part before
	        	// the first ':' and the password, set last below, is everything after it. Without
	        	// ':', substring(0, -1) throws StringIndexOutOfBoundsException.
	        	result.setValue(TARGET_FIELD.IN_LOGIN, infoStream.substring(0, infoStream.indexOf(":")));
	        	result.setValue(TARGET_FIELD.IN_HOST, streamUri.getHost());
	
	        	result.setValue(TARGET_FIELD.IN_SECURITY,
	        			(incomingProtocol.contains("+") ?
	        					incomingProtocol.substring(incomingProtocol.indexOf("+"), incomingProtocol.length()) : ""));
	        	
	        	// getPort returns -1 when the URI has no port. The default then comes from the
	        	// protocol and security just set.
	        	int port = streamUri.getPort();
	        	if (port == -1)
	        		port = MailToolbox.getDefaultPort(result.getRawData(TARGET_FIELD.IN_PROTOCOL), 
	        				result.getRawData(TARGET_FIELD.IN_SECURITY));
	
	        	// This is set after IN_PROTOCOL and IN_SECURITY, whose smart edits would otherwise
	        	// replace this port with the default.
	        	result.setValue(TARGET_FIELD.IN_PORT , "" + port);
	
	        	// Only security is read from the transport scheme; buildOutgoingURI always uses
	        	// "smtp" as the protocol.
	        	URI transportUri = new URI(account.getTransportUri());
	
	        	String outcomingProtocol = transportUri.getScheme();
	        	String infoTransport = transportUri.getUserInfo();
	
	        	// This is set after IN_LOGIN, whose smart edit copies the incoming login here.
	        	// Missing or empty user info leaves it empty, and buildOutgoingURI then omits user
	        	// info.
	        	result.setValue(TARGET_FIELD.OUT_LOGIN,
	        			(infoTransport != null && !infoTransport.equals("")) ?
	        					infoTransport.substring(0, infoTransport.indexOf(":")) : "");
	
	        	result.setValue(TARGET_FIELD.OUT_HOST,
	        			transportUri.getHost());
	        	result.setValue(TARGET_FIELD.OUT_SECURITY,
	        			(outcomingProtocol.contains("+") ?
	        					outcomingProtocol.substring(outcomingProtocol.indexOf("+"), outcomingProtocol.length()) : ""));
	
	        	port = transportUri.getPort();
	        	if (port == -1)
	        		port = MailToolbox.getDefaultPort("smtp", result.getRawData(TARGET_FIELD.OUT_SECURITY));
	
	        	result.setValue(TARGET_FIELD.OUT_PORT , "" + port);
	        	
	        	result.setValue(TARGET_FIELD.PASSWORD, URLDecoder.decode(infoStream.substring(infoStream.indexOf(":") + 1, infoStream.length()), "UTF-8"));        	
	        	
	        	//Fin
	        	result.dataChanged = false;
        	}
        	
		} catch (URISyntaxException e) {
        	Log.e("AccountData convertFromAccount", "URISyntaxException : " + e.getReason());
		} catch (UnsupportedEncodingException e) {
        	Log.e("AccountData convertFromAccount", "UnsupportedEncodingException");
		}
        
        return result;
    }

    /* METHODS */

    /**
     * Sets the value of the target field
     * @param field the field to set
     * @param value the value to set it to
     */
    public void setValue(TARGET_FIELD field, String value) {
    	this.setValue(field, value, true);
    }
    
    /**
     * With smartEdit, a real change to one field updates dependent fields through nested setValue
     * calls. EMAIL sets IN_LOGIN: the full address while OUT_LOGIN is empty or has an '@', otherwise element 0
     * of MailToolbox.splitEmail. IN_LOGIN sets OUT_LOGIN, and a protocol or security change resets
     * the matching port to its default. No cascade leads back to its source, so the recursion
     * ends. An empty PASSWORD is ignored and the stored one is kept.
     */
    public void setValue(TARGET_FIELD field, String value, boolean smartEdit) {
        
        // special case : no password update if empty
        if ((field != TARGET_FIELD.PASSWORD) || (!value.equals("")) ){

        	String oldValue = data.put(field, value);

        	if (smartEdit) {

        		//Smart change : Adapt login, keeping the form of the outgoing login
        		if ((field == TARGET_FIELD.EMAIL) && (!value.equals(oldValue))){
        			if (this.getRawData(TARGET_FIELD.OUT_LOGIN).equals("") || this.getRawData(TARGET_FIELD.OUT_LOGIN).contains("@"))
        				this.setValue(TARGET_FIELD.IN_LOGIN, value);
        			else
        				this.setValue(TARGET_FIELD.IN_LOGIN, MailToolbox.splitEmail(value)[0]);
        		}

            	//Smart change : Adapt outgoing login on incoming login change
        		if ((field == TARGET_FIELD.IN_LOGIN) && (!value.equals(oldValue))){
        			this.setValue(TARGET_FIELD.OUT_LOGIN, value);
        		}

        		//Smart change : Adapt port on incoming protocol or security change
            	if (((field == TARGET_FIELD.IN_PROTOCOL) || (field == TARGET_FIELD.IN_SECURITY)) && (!value.equals(oldValue)))
            		this.setValue(TARGET_FIELD.IN_PORT, "" + MailToolbox.getDefaultPort(this.getRawData(TARGET_FIELD.IN_PROTOCOL), this.getRawData(TARGET_FIELD.IN_SECURITY) ));

        		//Smart change : Adapt port on outgoing security change
            	if ( (field == TARGET_FIELD.OUT_SECURITY) && (!value.equals(oldValue)) )
            		this.setValue(TARGET_FIELD.OUT_PORT, "" + MailToolbox.getDefaultPort("smtp", this.getRawData(TARGET_FIELD.OUT_SECURITY).trim() ));
        	}
        }
        // This is set even when an empty password was ignored. The setup fragment reads this flag
        // to move its cursor after an edit.
        dataChanged = true;
    }


    /**
     * Simply returns the RAW data field of a target.
     * You might want to use it the change the target field data after the user edited it.
     * Often almost the same as display value.
     * @param field the field which we want to display the data
     * @return the data
     */
    public String getRawData(TARGET_FIELD field) {
        // This is never null for a field the constructor filled, unless null was later stored
        // through setValue.
        return data.get(field);
    }
    

    /**
     * Returns the DISPLAY data field of a target.
     * Masks the password and names the security type.
     * @param field the field which we want to display the data
     * @return the data
     */
    public String getDisplayData(TARGET_FIELD field) {
        
    	String rawData = getRawData(field);
    	
        // Special cases : password 
    	if (field == TARGET_FIELD.PASSWORD) {
    		
    		// One '*' per character, e.g. "abc" becomes "***".
    		String result = "";
    		int nbChar = rawData.length();
    		
    		for (int i = 0 ; i < nbChar ; i++)
    			result += "*";
    		
    		rawData = result;
    		
    	} else if ((field == TARGET_FIELD.IN_SECURITY) || (field == TARGET_FIELD.OUT_SECURITY))
    		rawData = MailToolbox.getDisplaySecurityName(mContext,rawData);


        // returns readable data 
        return rawData;
    }
    
    

    /**
     * Returns the READ data field of a target.
     * Accessibility, reads alias for symbols, etc... 
     * Default read data is simply the display data.
     * @param field the field which we want to display the data
     * @return the data
     */
    public String getReadData(TARGET_FIELD field) {

        // Only security fields get a separate spoken name. Every other field, the password
        // included, is spoken as displayed.
        String rawData = getRawData(field);

        // Special cases : 
        if ((field == TARGET_FIELD.IN_SECURITY) || (field == TARGET_FIELD.OUT_SECURITY))
        	rawData = MailToolbox.getReadSecurityName(mContext,rawData);
        else
        	rawData = getDisplayData(field);

        // returns readable data 
        return rawData;
    }
    
    

    /**
     * Returns the data field of a target, as it was entered by the user.
     * You might wants to launch an editor with this data.
     * The password is never given back.
     * @param field the field which we want to display the data
     * @return the data
     */
    public String getDataForEdit(TARGET_FIELD field) {
        
    	// The password always comes back empty. Because setValue ignores an empty password, an
    	// editor submitted unchanged keeps the stored one.
    	String result = "";
    
        // Special cases 
    	if (field == TARGET_FIELD.PASSWORD) {
    		
    	} else result = getRawData(field);
        
        return result;
    }
    
    
    /**
	 * Converts a field to its label resource ID
	 * @param field the field
	 * @return the string array resource ID of its label
	 */
	public int getLabelID(TARGET_FIELD field){
		// This unboxes the mapped ID; a field missing from labels throws NullPointerException.
		return labels.get(field);
	}

	/**
	 * Return typed data as a URI
	 * A typed URI for incoming mail
	 * @return A URI if possible, else null
	 */
	public URI buildIncomingURI(){

    	URI result = null;

        try {
        	// The scheme is protocol plus security, which keeps its leading '+'. The password is
        	// URL-encoded as UTF-8 before it is joined to the login with ':'.
        	String scheme = getRawData(TARGET_FIELD.IN_PROTOCOL) + getRawData(TARGET_FIELD.IN_SECURITY);
        	String userInfo = getRawData(TARGET_FIELD.IN_LOGIN) + ":" +  URLEncoder.encode(getRawData(TARGET_FIELD.PASSWORD), "UTF-8");
        	String host = getRawData(TARGET_FIELD.IN_HOST);
        	// An empty or non-numeric port throws NumberFormatException, which is caught below, so
        	// the method returns null.
        	int port = Integer.parseInt(getRawData(TARGET_FIELD.IN_PORT));
    	
        	result = new URI( scheme, userInfo, host, port, null, null, null  );
        	
        } catch (Exception e) {
        	// Only the exception class name is logged, so no URI part or password reaches the log.
        	Log.e("AccountData buildIncomingURI", "Exception : " + e.getClass().getSimpleName());
        }
    	
		return result;
	}

	/**
	 * Return typed data as  URI
	 * A typed URI for outgoing mail
	 * @return A URI if possible, else null
	 */
	public URI buildOutgoingURI(){

    	URI result = null;

        try {
        	// The outgoing protocol is always smtp, and security is appended with its leading '+'.
        	String scheme = "smtp" + getRawData(TARGET_FIELD.OUT_SECURITY);
        	
        	String userInfo = null;
        	// With no outgoing login the URI carries no user info, so the password is left out.
        	if (!(getRawData(TARGET_FIELD.OUT_LOGIN)).equals(""))
        		userInfo = getRawData(TARGET_FIELD.OUT_LOGIN) + ":" +  URLEncoder.encode(getRawData(TARGET_FIELD.PASSWORD), "UTF-8");
        	
        	String host = getRawData(TARGET_FIELD.OUT_HOST);
        	int port = Integer.parseInt(getRawData(TARGET_FIELD.OUT_PORT));

        	result = new URI( scheme, userInfo, host, port, null, null, null  );
        	
        } catch (Exception e) {
        	Log.e("AccountData buildOutgoingURI", "Exception : " + e.getClass().getSimpleName());
        }

        return result;
	}
	
}

/*
 * Shows an error screen whose text is chosen by the mode given to the constructor: 0 for a network
 * error, 1 for a failed station, 2 for a service error. Each message comes from a string array,
 * where index 0 is the displayed text and index 1 is the spoken text. In mode 1 with a non-empty
 * station address, the screen starts a background thread that posts the address to a report
 * server, and it puts the station's stored name into the message. YES or NO closes the screen, and
 * other keys go to the parent class.
 */
package com.garleza.radio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.radio.R;
import com.garleza.radio.utils.PreferencesUtils;
import com.garleza.utilities.UtilityBox;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FragmentRadioError extends FragmentScreenScrollTextView
{
	private static final String TAG = FragmentRadioError.class.getSimpleName();
	/**
	 * Public, static and mutable, so each EmailReporting thread reads whatever value it holds when
	 * the thread runs.
	 */
	public static String URL_SERVER = "https://report-server.example/garleza_radio/report_radios_failed.php";
	/**
	 * Any value other than 0, 1 or 2 leaves the text unset, but the audio task and title still
	 * run.
	 */
	private int mode = -1;
	/**
	 * Holds the failed station address, or null when the one-argument constructor is used, which
	 * skips the report.
	 */
	private String plus = null;
	private String urlBug = null;
	public FragmentRadioError(int mode)
	{
		this.mode = mode;
	}

	/** Mode 1 with the address of the station that failed: it is reported and the station named. */
	public FragmentRadioError(int mode, String failedUrl)
	{
		this(mode);
		this.plus = failedUrl;
	}

	// Sends the URL of the failed radio to the report server
	public class EmailReporting extends Thread
	{
        /**
         * Exceptions are only printed, so a failed report never reaches the user interface.
         */
        @Override
        public void run()
        {
    		try {
    			postData2();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        

        
        void postData2() throws Exception 
        {
            Map<String,String> data = new HashMap<String,String>();
            data.put("url",plus);
            data.put("pass","YOUR_REPORT_PASSWORD");
            URL siteUrl = new URL(URL_SERVER);
             
            HttpURLConnection conn = (HttpURLConnection) siteUrl.openConnection();
            DataOutputStream out = null;
            BufferedReader in = null;
            try {
            // setDoOutput(true) must come before getOutputStream so the request can carry a body.
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
             
            out = new DataOutputStream(conn.getOutputStream());
     
            Set<String> keys = data.keySet();
            Iterator<String> keyIter = keys.iterator();
            String content = "";
            // The counter i puts "&" only between pairs, never before the first one.
            for(int i=0; keyIter.hasNext(); i++)
            {
                Object key = keyIter.next();
                if(i!=0)
                {
                    content += "&";
                }
                content += key + "=" + URLEncoder.encode(data.get(key), "UTF-8");
            }
            // writeBytes keeps only the low byte of each char; this is enough because URL-encoded
            // text and these keys are ASCII.
            out.writeBytes(content);
            out.flush();
            out.close();
            //Get response
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            // Reading the response makes the request complete, and each line is echoed to standard
            // output.
            while ((line = in.readLine()) != null) 
            {
                System.out.println(line);
            }
            in.close();
            } finally {
                // Closing again here covers the case where an exception skipped the earlier close
                // calls; errors from closing are ignored.
                if (out != null) try { out.close(); } catch (Exception e) {}
                if (in != null) try { in.close(); } catch (Exception e) {}
                // Releases the connection whether the post succeeded or threw.
                conn.disconnect();
            }
       
        }

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if(mode == 1)
		{
			String p = "";
			// For a null or empty address, p stays "" and the message simply has two spaces
			// between its parts.
			if(plus != null && !plus.equals(""))
			{
				// The post runs off the UI thread; the name lookup below does not wait for it.
				EmailReporting thr = new EmailReporting();
				thr.start();
				p = PreferencesUtils.PREFS_UTILS.getDB().getRadioByURL(plus);
			}
			// Built as error1 + station name + error2, then the prevention text and error3 are
			// added on new lines.
			String help_text = (parent.getResources().getStringArray(R.array.garleza_radio_radio_error1)[0]) + " " + p + " " +(parent.getResources().getStringArray(R.array.garleza_radio_radio_error2)[0] );
			String help_t2s = parent.getResources().getStringArray(R.array.garleza_radio_radio_error1)[1] + " " + p + " " +(parent.getResources().getStringArray(R.array.garleza_radio_radio_error2)[1] );
			// The prevention advice differs depending on whether the popular-country list is
			// active.
			if(PreferencesUtils.PREFS_UTILS.isPopularCountryList())
			{
				help_text +="\n" + parent.getResources().getStringArray(R.array.garleza_radio_radio_error_prevent_popular)[0];
				help_t2s +="\n" + parent.getResources().getStringArray(R.array.garleza_radio_radio_error_prevent_popular)[1];
			}
			else
			{
				help_text +="\n" + parent.getResources().getStringArray(R.array.garleza_radio_radio_error_prevent_normal)[0];
				help_t2s +="\n" + parent.getResources().getStringArray(R.array.garleza_radio_radio_error_prevent_normal)[1];
			}
			help_text +="\n" + parent.getResources().getStringArray(R.array.garleza_radio_radio_error3)[0];
			help_t2s +="\n" + parent.getResources().getStringArray(R.array.garleza_radio_radio_error3)[1];
			setTextContent(help_text, help_t2s, UtilityBox.READ_MODE.SENTENCE);
		}
		else if(mode == 0)
		{
			setTextContent(parent.getResources().getStringArray(R.array.garleza_radio_network_error)[0], parent.getResources().getStringArray(R.array.garleza_radio_network_error)[1], UtilityBox.READ_MODE.SENTENCE);
		}
		else if(mode == 2)
		{
			setTextContent(parent.getResources().getStringArray(R.array.garleza_radio_service_error)[0], parent.getResources().getStringArray(R.array.garleza_radio_service_error)[1], UtilityBox.READ_MODE.SENTENCE);
		}

		launchAudioTask(50, true);
		setTitle(R.array.garleza_radio_radio_error_title, true);
		return v;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event)
	{
		// YES and NO both vibrate and close the current fragment, whatever the mode.
		switch(event)
		{
		
		case YES:
			vibrate();
			if(mode > 0)
				parent.finishCurrentFragment();
			else
				parent.finishCurrentFragment();
			break;
		case NO:
			vibrate();
			if(mode  > 0)
				parent.finishCurrentFragment();
			else
				parent.finishCurrentFragment();
			break;
		default:
			super.handleKeyEvent(event);
			break;
		}
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() 
	{
		// Supplies the yes/no keyboard that matches the keys handled above.
		return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_YESNO;
	}
}

/*
 * Shows a mail as HTML in a WebView, with a header of subject, sender, date and recipients
 * inserted right after the body's opening tag. onCreateView first checks that the model still
 * holds the message, and if not it closes the fragment and returns no view. Otherwise it strips
 * link targets from the body, runs it through toHTML, builds the header pieces and loads the
 * joined page. getAddressesHTMLJavaScriptString builds one block per address list, with JavaScript
 * buttons that show or hide the addresses after the third. MENU opens FragmentMenuDisplayMail, and
 * the pinch and two-finger scroll callbacks are given empty bodies.
 */
package com.garleza.mails.fragments.read;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.tecnick.htmlutils.htmlentities.HTMLEntities;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.mails.R;
import com.garleza.mails.fragments.ModelMail;
import com.garleza.mails.fragments.read.menu.FragmentMenuDisplayMail;
import com.garleza.mails.utils.MailToolbox;

/**
 * Display a HTML mail in a WebView.
 *
 *
 */
public class FragmentDisplayHTMLMail extends FragmentScreen {
	private WebView webView;
	private ModelMail mModel = null;
	private Message currentMessage;


	@Deprecated
	public FragmentDisplayHTMLMail() {
		
	}
	
	public FragmentDisplayHTMLMail(ModelMail model, Message message) {
		// -2: this screen is not added to the navigation cache
		super(-2);
		mModel = model;
		currentMessage = message;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this fragment's window is shown.
		parent.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view ;

		if(currentMessage != null && !mModel.messageExists(currentMessage)) {
			Log.e("FragmentDisplayHTMLMail", "Message deleted, return to previous fragment");
			parent.finishCurrentFragment();
			view = null;
		} else {
			view  = inflater.inflate(R.layout.fragment_display_html_mail, container, false);
	
			webView = (WebView) view.findViewById(R.id.web);

			WebSettings webSettings = webView.getSettings();
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);


			// JavaScript must be on for the onclick handlers of the more/less buttons in the
			// address blocks.
			webSettings.setJavaScriptEnabled(true);
			webView.setLongClickable(false);
			String body = MailToolbox.getHTMLBody(parent, currentMessage);
			String mimeType = "text/html";
			// Removes every href="..." attribute, so a link such as <a href="x">y</a> becomes <a
			// >y</a> and no longer points anywhere.
			body = body.replaceAll("href=\"[^\"]*\"", "");
			String bodyHTML = toHTML(body);
			int bodyStart = bodyHTML.indexOf("<body");
			// Insertion point just after the '>' of the body start tag, or 0 if there is none; for
			// "<html><body class=a>Hi", bodyStart is 6, the '>' is at 19 and indexAdd is 20, right
			// before "Hi".
			int indexAdd = bodyStart < 0 ? 0 : bodyHTML.indexOf(">", bodyStart)+1;
			
			String subject = currentMessage.getSubject();
			// An empty subject gets the localized placeholder; any other subject is entity-encoded
			// before it is put in the markup.
			if(subject.equalsIgnoreCase("")) {
				subject = parent.getResources().getString(R.string.general_no_subject);
			} else {
				subject = HTMLEntities.htmlentities(subject);
			}
			
			subject = "<div><strong>"+subject+"</strong></div>";
			
			String date = "<div><strong>"+parent.getString(R.string.sort_by_date)+": </strong>";
			// The date label is always written, but the date text only when a sent date exists.
			if (currentMessage.getSentDate() != null) {
				date = date + toHTML(DateUtils.formatDateTime(parent,  currentMessage.getSentDate().getTime(),DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
			}
			date = date + "</div><br/>";
			Address[] addressesFrom = currentMessage.getFrom();
			// Non-breaking spaces (char 160) are removed from the label, which also becomes part
			// of the element ids in the address block.
			String from = getAddressesHTMLJavaScriptString(addressesFrom, parent.getResources().getString(R.string.message_compose_quote_header_from).replaceAll(""+ (char) 160, ""));
			String to = "";
			// If getting the recipients throws MessagingException, the error is logged and that
			// block stays empty, so the rest of the header is still built.
			try {
				Address[] addressesTo = currentMessage.getRecipients(Message.RecipientType.TO);
				to = getAddressesHTMLJavaScriptString(addressesTo, parent.getResources().getString(R.string.message_compose_quote_header_to).replaceAll(""+ (char) 160, ""));
			} catch (MessagingException e) {
				Log.e("MessageBodyLoader", "Error while loading addressesTo : "+ e);
			}

			String cc = "";
			try {
				Address[] addressesCC = currentMessage.getRecipients(Message.RecipientType.CC);
				cc = getAddressesHTMLJavaScriptString(addressesCC, parent.getResources().getString(R.string.message_compose_quote_header_cc).replaceAll(""+ (char) 160, ""));
			} catch (MessagingException e) {
				Log.e("MessageBodyLoader", "Error while loading addressesCC : "+ e);
			}

			String addedText = "";

			addedText += subject+"<br/>";

			addedText += "<form>";

			addedText += from;
			addedText += date;
			addedText += to;
			addedText += cc;

			addedText += "<hr/>";

			addedText += "</form>";

			// Splices the header into the body at indexAdd.
			bodyHTML = (bodyHTML.substring(0, indexAdd)+addedText+bodyHTML.substring(indexAdd));
			
			// Loaded as UTF-8 text/html with no base URL.
			webView.loadDataWithBaseURL(null, bodyHTML, mimeType, "UTF-8", null);
		}
		return view;
	}
	
	
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {		
		super.handleKeyEvent(event);
		switch(event) {
		case MENU:
			launchContextualMenuScreen(getGlobalMenuScreen());
			break;
		}
	}


	@Override
	public void onPinchContinuous(GarlezaGesturesDetector d, float valuesX) {
	}

	@Override
	public void onPinchThreshold(GarlezaGesturesDetector d, int direction) {
	}

	@Override
	public void onScrollVertical2FingersThreshold(GarlezaGesturesDetector d, int direction) {
	}

	
	public FragmentScreen getGlobalMenuScreen() {
		return new FragmentMenuDisplayMail(false, mModel, currentMessage, null);
	}

	@Override
	public int getRealCount() {
		// The screen has no list entries, so its count is 0.
		return 0;
	}


	public void onBrailleCursorChanged(int cursor) {
		
	}

	/**
	 * Returns an empty string for an empty array. Because the title is part of the element ids,
	 * the From, To and Cc blocks get their own ids as long as their labels differ.
	 */
	private String getAddressesHTMLJavaScriptString(Address[] addresses, String title) {
		String addressesString= "<div class=\"block_addresses\"><strong>"+toHTML(title)+"</strong> ";
	
		if (addresses.length > 0) {
			for(int i = 0; i< addresses.length; i++) {
				String friendlyName = ""+addresses[i].toFriendly();
				String name = HTMLEntities.htmlentities(friendlyName);
				String mail = addresses[i].getAddress();
	
				// From the fourth address on, the addresses are hidden behind "more"/"less" buttons
				if(i==3) {
					// At the fourth address the two buttons and a hidden div are opened, and the
					// remaining addresses are written inside that div.
					String idBlock = "block_"+title;
					String idButtonMore = "buttonMore_"+title;
					String idButtonLess = "buttonLess_"+title;
					String jsDisplayMore = "document.getElementById('"+idButtonMore+"').style.display='none';document.getElementById('"+idButtonLess+"').style.display='inline';document.getElementById('"+idBlock+"').style.display='block'";
					String jsDisplayLess = "document.getElementById('"+idButtonLess+"').style.display='none';document.getElementById('"+idButtonMore+"').style.display='inline';document.getElementById('"+idBlock+"').style.display='none'";
					addressesString+= "<input id=\""+idButtonMore+"\" type=\"button\" value=\""+parent.getResources().getStringArray(R.array.garleza_mails_htmlmessage_display_more)[0]+"\" onclick=\""+jsDisplayMore+"\" />";
					addressesString+= "<input id=\""+idButtonLess+"\" type=\"button\" value=\""+parent.getResources().getStringArray(R.array.garleza_mails_htmlmessage_display_less)[0]+"\" onclick=\""+jsDisplayLess+"\" style=\"display:none\"/>";
					addressesString+= "<div id=\""+idBlock+"\" style=\"display:none\" class=\"more\">";
				}
	
				addressesString+="<span class=\"single_address\">";
				addressesString+=name;
	
				// The raw address is added only when it differs, ignoring case, from the encoded
				// friendly name.
				if(!name.equalsIgnoreCase(mail)) {
					addressesString+= " - "+mail;
				}
				addressesString+="</span><br/>";
			}
	
	
			// Closes the hidden div, which was opened only when a fourth address exists.
			if(addresses.length > 3) {
				addressesString += "</div>";
			}
			addressesString += "</div><br/>";
		} else {
			addressesString = "";
		}
	
		return addressesString;
	}
	/**
	 * Entity-encodes the text, then turns ampersands, angle brackets and quotes back into plain
	 * characters so that existing markup stays intact.
	 */
	public String toHTML(String aString) {
		String textHTML = HTMLEntities.htmlentities(aString);
		textHTML = HTMLEntities.unhtmlAmpersand(textHTML);
		textHTML = HTMLEntities.unhtmlAngleBrackets(textHTML);
		textHTML = HTMLEntities.unhtmlDoubleQuotes(textHTML);
		textHTML = HTMLEntities.unhtmlQuotes(textHTML);
	
		textHTML = HTMLEntities.unhtmlSingleQuotes(textHTML);
		return textHTML;
	}
 
}

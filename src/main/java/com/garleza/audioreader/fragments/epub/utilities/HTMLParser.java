package com.garleza.audioreader.fragments.epub.utilities;

import com.tecnick.htmlutils.htmlentities.HTMLEntities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import nl.siegmann.epublib.util.commons.io.BOMInputStream;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HTMLParser {

	public static String parseLazy(byte[] datas, String encodage) throws XmlPullParserException, IOException {
		String stringBuild = null, tmp;
		try{
			tmp = new String(datas,encodage);
		}catch(UnsupportedEncodingException exc){ 
			tmp = new String(datas);
		}
		tmp = HTMLEntities.unhtmlentities(tmp);
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		BOMInputStream reader = new BOMInputStream(new ByteArrayInputStream(tmp.getBytes("UTF-8")));
		boolean elementDroppe = false;
		StringBuilder buffer = new StringBuilder();
		xpp.setInput(reader,"UTF-8");
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if(eventType != XmlPullParser.START_DOCUMENT && eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_TAG) {
					if(xpp.getName().equals("h1")
							|| xpp.getName().equals("div")
							|| xpp.getName().equals("p")
							|| xpp.getName().equals("h2")
							|| xpp.getName().equals("h3")
							|| xpp.getName().equals("h4")
							|| xpp.getName().equals("h5")
							|| xpp.getName().equals("h6")){
						elementDroppe = true;
					}
				}else if(eventType == XmlPullParser.END_TAG) {
					if(xpp.getName().equals("h1")
							|| xpp.getName().equals("div")
							|| xpp.getName().equals("p")
							|| xpp.getName().equals("h2")
							|| xpp.getName().equals("h3")
							|| xpp.getName().equals("h4")
							|| xpp.getName().equals("h5")
							|| xpp.getName().equals("h6")){
						elementDroppe = false;
						buffer.append("\n");
					}
				}else if(eventType == XmlPullParser.TEXT) {
					if(elementDroppe){
						if(!isWhiteSpace(xpp.getText())){
							buffer.append(xpp.getText().replace('\n', ' '));
						}
					}
				}
			}
			eventType = xpp.next();
		}
		stringBuild = buffer.toString();
		return stringBuild.trim().replace("_AMP_","&");
	}
	
	public static String parseHeavy(byte[] datas, String encodage) throws XmlPullParserException, IOException {
		String stringBuild = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		BOMInputStream input = new BOMInputStream(new ByteArrayInputStream(datas));
		CleanerProperties props = new CleanerProperties();
		props.setTranslateSpecialEntities(true);
		props.setTransResCharsToNCR(true);
		props.setOmitComments(true);
		HtmlCleaner cleaner = new HtmlCleaner(props);
		TagNode tagNode = cleaner.clean(input,encodage);
		StringReader reader = new StringReader(cleaner.getInnerHtml(tagNode));
		boolean elementDroppe = false;
		StringBuilder buffer = new StringBuilder();
		xpp.setInput(reader);
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if(eventType != XmlPullParser.START_DOCUMENT && eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_TAG) {
					if(xpp.getName().equals("h1")
							|| xpp.getName().equals("div")
							|| xpp.getName().equals("p")
							|| xpp.getName().equals("h2")
							|| xpp.getName().equals("h3")
							|| xpp.getName().equals("h4")
							|| xpp.getName().equals("h5")
							|| xpp.getName().equals("h6")){
						elementDroppe = true;
					}
				}else if(eventType == XmlPullParser.END_TAG) {
					if(xpp.getName().equals("h1")
							|| xpp.getName().equals("div")
							|| xpp.getName().equals("p")
							|| xpp.getName().equals("h2")
							|| xpp.getName().equals("h3")
							|| xpp.getName().equals("h4")
							|| xpp.getName().equals("h5")
							|| xpp.getName().equals("h6")){
						elementDroppe = false;
						buffer.append("\n");
					}
				}else if(eventType == XmlPullParser.TEXT) {
					if(elementDroppe){
						if(!isWhiteSpace(xpp.getText())){
							buffer.append(xpp.getText().replace('\n', ' '));
						}
					}
				}
			}
			eventType = xpp.next();
		}
		stringBuild = buffer.toString();
		return stringBuild.trim();
	}
	
	public static boolean isWhiteSpace(String text){
		boolean whiteSpace = true;
		char[] tab = text.toCharArray();
		for(char c : tab){
			if(c != '\u0009'   //TAB
					&& c != '\n'	//NL
					&& c != '\u000B' //VT
					&& c != '\u000C' //NP
					&& c != '\r'	//CR
					&& c != ' ' //SPACE
					&& c != '\u0085' //NEL
					&& c != '\u00A0' //NBSP
					&& c != '\u1680' //OGHAM SPACE
					&& c != '\u180E' //MONGOLIAN VOWEL SEPARATOR
					&& c != '\u2000' //EN QUAD
					&& c != '\u2001' //EM QUAD
					&& c != '\u2002' //EN SPACE
					&& c != '\u2003' //EM SPACE
					&& c != '\u2004' //THREE-PER-EM SPACE
					&& c != '\u2005' //FOUR-PER-EM SPACE
					&& c != '\u2006' //SIX-PER-EM SPACE
					&& c != '\u2007' //FIGURE SPACE
					&& c != '\u2008' //PUNCTUATION SPACE
					&& c != '\u2009' //THIN SPACE
					&& c != '\u200A' //HAIR SPACE
					&& c != '\u2028' //LS
					&& c != '\u2029' //PS
					&& c != '\u202F' //NARROW NO-BREAK SPACE
					&& c != '\u205F' //MEDIUM MATHEMATICAL SPACE
					&& c != '\u3000' //IDEOGRAPHIC SPACE
					){
				whiteSpace = false;
				break;
			}
		}
		return whiteSpace;
	}
}

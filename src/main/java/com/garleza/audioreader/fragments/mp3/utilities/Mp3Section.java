/*
 * Wraps a text string as one section with a single page, page 0, which runs from offset 0 to the
 * length of the text.
 */
package com.garleza.audioreader.fragments.mp3.utilities;

import android.util.Pair;

import com.garleza.audioreader.fragments.common.objects.AbstractSection;

import java.io.UnsupportedEncodingException;

public class Mp3Section extends AbstractSection {
	
	public Mp3Section(String text)
	{
		// The bytes come from the platform default charset.
		super(text.getBytes());
	}
	
	@Override
	public String getContent(byte[] datas, String encoding)
	{
		String s;
		try
		{
			s = new String( datas, encoding );
		}
		catch (UnsupportedEncodingException e)
		{
			// An encoding name that is not supported falls back to decoding with the platform
			// default charset.
			s = new String(datas);
		}
		return s;
	}

	@Override
	protected void fillArrayPages() {
		pages.put(0, new Pair<Integer,Integer>(0,originalText.length()) );
	}
}

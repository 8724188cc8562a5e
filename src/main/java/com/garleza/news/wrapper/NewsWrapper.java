/*
 * Turns server text into news objects: parseArticle feeds an XML string through ArticlesHandler
 * and returns its articles, and parse splits an id=name list into newspaper elements.
 */
package com.garleza.news.wrapper;

import android.util.Log;

import com.garleza.news.parser.ArticlesHandler;
import com.garleza.news.utils.NewsHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class NewsWrapper
{

	public static ArrayList<NewsHelper.Article> parseArticle(String result)
	{
		try
		{
			/* Get a SAXParser Factory for SAXParser instanciation. SAXParser is finally used to parse XML. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The handler matches tags by local name, which the parser fills only when namespace-aware.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();

			ArticlesHandler handler = new ArticlesHandler();
			
			// The string is encoded as UTF-8 bytes for the parser; sp.parse runs all handler
			// callbacks before the list is read.
			InputStream input = new ByteArrayInputStream(result.getBytes("UTF-8"));

			sp.parse(input, handler);
			return handler.getArticles();
		}

		catch (SAXParseException e)
		{
			Log.e("SAXParseException1", "Line " + e.getLineNumber() + ", column "
					+ e.getColumnNumber());
		}
		catch (IOException e)
		{
			Log.e("IOException", e.toString());
		}
		catch (SAXException e)
		{
			Log.e("SAXException", e.toString());
		}
		catch (ParserConfigurationException e)
		{
			Log.e("ParserConfigurationException", e.toString());
		}catch (NullPointerException e)
		{
			Log.e("NullPointerException", e.toString());
		}
		// Reached only after a caught exception, which is logged; callers get null rather than a
		// partial list.
		return null;
	}

	public static ArrayList<NewsHelper.Element> parse(String result)
	{
		if (result != null)
		{
			ArrayList<NewsHelper.Element> elts = new ArrayList<NewsHelper.Element>();
			// Example: "3=Alpha&5=Beta" yields elements (3, "Alpha") and (5, "Beta");
			// StringTokenizer skips empty pieces, so "&&" adds nothing.
			StringTokenizer token = new StringTokenizer(result, "&");
			while (token.hasMoreTokens())
			{
				String pair = token.nextToken();
				StringTokenizer token2 = new StringTokenizer(pair, "=");
				// Pieces that do not split into exactly two parts, such as "7" or "7=a=b", are
				// skipped.
				if (token2.countTokens() == 2)
				{
					// A non-numeric id throws NumberFormatException, which is not caught here.
					int id = Integer.parseInt(token2.nextToken());
					String elt = token2.nextToken();
					// Every parsed element gets "no" as its third value.
					elts.add(new NewsHelper.Element(id, elt, "no"));
				}
			}
			return elts;
		}
		else
		{
			return null;
		}
	}

}

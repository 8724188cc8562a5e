/*
 * SAX callbacks that collect news articles from XML. Start and end tags switch flags for title,
 * date, body and article. Character data inside an article element is appended to one reusable
 * current article. After each end tag, a copy is added to the list once the article element has
 * closed and both title and body hold text. The list is read with getArticles after parsing.
 */
package com.garleza.news.parser;

import com.garleza.news.utils.NewsHelper;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ArticlesHandler extends DefaultHandler
{
	// ===========================================================
	// Fields
	// ===========================================================

	ArrayList<NewsHelper.Article> articles = new ArrayList<NewsHelper.Article>();
	
	private boolean inTitle = false;
	private boolean inBody = false;
	private boolean inArticle = false;
	private boolean inDate = false;

	/**
	 * Reused buffer for the article being read; its three fields are reset to empty after each one
	 * is stored.
	 */
	private NewsHelper.Article currentArticle = new NewsHelper.Article("","","");

	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts)
	{
		StringBuffer value = new StringBuffer();
		
		// Tags are compared by trimmed local name; opening a title or date clears that field, so
		// only that element's own text is kept.
		if (localName.trim().equals("title"))
		{
			inTitle = true;
			currentArticle.title = "";
		}
		else if (localName.trim().equals("date"))
		{
			inDate = true;
			currentArticle.date = "";
		}
		else if (localName.trim().equals("article"))
		{
			inArticle = true;
		}
		else if (localName.trim().equals("body"))
		{
			inBody = true;
		}
		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
	throws SAXException
	{
		if (localName.trim().equals("title"))
		{
			inTitle = false;
		}
		else if (localName.trim().equals("date"))
		{
			inDate = false;
		}
		else if (localName.trim().equals("article"))
		{
			inArticle = false;
		}
		else if (localName.trim().equals("body"))
		{
			inBody = false;
		}
		
		// Checked after every end tag, so an article is stored as soon as its closing article tag
		// is seen with non-empty title and body; an article lacking either one is not stored.
		if (!inArticle && !currentArticle.title.equals("") && !currentArticle.body.equals(""))
		{
			articles.add(new NewsHelper.Article(currentArticle.title, currentArticle.date, currentArticle.body));
			currentArticle.title = "";
			currentArticle.date = "";
			currentArticle.body = "";
		}
	}

	public void characters(char ch[], int start, int length)
	{
		// Only the slice from start to start+length of the buffer belongs to this call.
		String chars = (new String(ch).substring(start, start + length));

		// Text outside an article element is ignored even when a title, date or body flag is set.
		if (inArticle)
		{
			if (inTitle)
			{
				// Title and date are appended, so text split over several calls is joined.
				currentArticle.title += chars;
			}
			if (inDate)
			{
				currentArticle.date += chars;
			}			
			if (inBody)
			{
				currentArticle.body += chars;
			}
		}
	}
	
	
	public ArrayList<NewsHelper.Article> getArticles()
	{
		return this.articles;
	}

	
	

}

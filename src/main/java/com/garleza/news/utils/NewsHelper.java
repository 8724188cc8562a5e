package com.garleza.news.utils;

/**
 * What the news screens pass around: a list element (a country, newspaper or category, with its
 * server id, its name and its locale) and an article, and where the news server answers.
 */
public class NewsHelper
{
	/** Base address of the news server (plain text and XML over HTTP). */
	public static String SERVER_URL = "http://feeds.example/api/";

	public static class Element
	{
		public int id;
		public String name;
		public String locale;

		public Element(int id, String name, String locale)
		{
			this.id = id;
			this.name = name;
			this.locale = locale;
		}
	}

	public static class Article
	{
		public String title;
		public String date;
		public String body;

		public Article(String title, String date, String body)
		{
			this.title = title;
			this.date = date;
			this.body = body;
		}
	}
}

/*
 * The SAX callbacks share three pieces of state: mText gathers character data between tags, mNews
 * is the item being filled, and isItem says whether a closing title or summary belongs to an item.
 * startDocument creates a new list, so reusing the handler for another document replaces the
 * previous result.
 */
package com.sysavan.mora.xml;

import android.content.Context;

import com.sysavan.mora.objects.News;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a News list from a feed of "item" elements, each with a "title" and a "summary" child
 * whose text (HTML in the summary, e.g. inside CDATA) is kept as is. Like its siblings it matches
 * elements by localName, so it needs a namespace-aware parser.
 */
public class NewsListXMLHandler extends DefaultHandler
{
	private boolean			isItem	= false;
	LinkedList<News>		mNewsList;
	News					mNews;
	StringBuilder			mText	= new StringBuilder();

	private Context			context;

	public NewsListXMLHandler(Context ctx)
	{
		this.context = ctx;
	}

	@Override
	public void startDocument() throws SAXException
	{
		mNewsList = new LinkedList<News>();

		super.startDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException
	{
		if (localName.compareTo("item") == 0)
		{
			mNews = new News();
			isItem = true;
		}
		// Text is collected per element, so only the text of the element just closed is used.
		mText.setLength(0);

		super.startElement(namespaceURI, localName, qName, atts);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (isItem)
		{
			// A title or summary outside an item, such as the feed's own title, is skipped because
			// isItem is false.
			if (localName.compareTo("title") == 0)
			{
				// trim drops the whitespace around the text, e.g. a newline and indentation before
				// it.
				mNews.Title = mText.toString().trim();
			}
			else if (localName.compareTo("summary") == 0)
			{
				mNews.Summary = mText.toString().trim();
			}
			else if (localName.compareTo("item") == 0)
			{
				mNewsList.add(mNews);
				isItem = false;
			}
		}
		super.endElement(namespaceURI, localName, qName);
	}

	@Override
	public void characters(char ch[], int start, int length)
	{
		// A parser may split one text node over several calls, so the chunks are appended, never
		// assigned.
		mText.append(ch, start, length);
	}

	public LinkedList<News> getList()
	{
		// This is null until a document has started parsing.
		return mNewsList;
	}
}

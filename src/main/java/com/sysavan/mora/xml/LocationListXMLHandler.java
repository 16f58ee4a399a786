/*
 * SAX handler that turns each item element of a location feed into a Caffes object and collects
 * them in document order. Every value comes from the item's attributes; character data is ignored.
 * The list is created in startDocument, so size and getList need a parse to have started, and each
 * new parse on the same handler replaces the previous list.
 */
package com.sysavan.mora.xml;

import android.content.Context;

import com.sysavan.mora.objects.Caffes;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LocationListXMLHandler extends DefaultHandler
{

	private boolean	     isItem	= false;
	LinkedList<Caffes>	 mCaffesList;
	/**
	 * The item currently open; startElement creates it and endElement appends it.
	 */
	Caffes	             mCaffes;
	String	             Error;

	private Context					context;

	public LocationListXMLHandler(Context ctx)
	{
		this.context = ctx;
	}

	@Override
	public void startDocument() throws SAXException
	{
		// A fresh list per parse keeps results of a reused handler from mixing.
		mCaffesList = new LinkedList<Caffes>();

		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException
	{
		// Matches on localName, which SAX fills only when the parser is namespace aware.
		if (localName.compareTo("item") == 0)
		{
			mCaffes = new Caffes();
			isItem = true;
			// Absent attributes keep the Caffes defaults; a non-numeric id, geolat or geolon
			// throws NumberFormatException and ends the parse.
			String tmp = atts.getValue("id");
			if (tmp != null)
				mCaffes.Id = Integer.parseInt(tmp);
			tmp = atts.getValue("code");
			if (tmp != null)
				mCaffes.Code = tmp;
			tmp = atts.getValue("geolat");
			if (tmp != null)
				mCaffes.Latitude = Double.parseDouble(tmp);
			tmp = atts.getValue("geolon");
			if (tmp != null)
				mCaffes.Longitude = Double.parseDouble(tmp);
			tmp = atts.getValue("fullname");
			if (tmp != null)
				mCaffes.FullName = tmp;
			tmp = atts.getValue("address");
			if (tmp != null)
				mCaffes.Address = tmp;
			tmp = atts.getValue("houseno");
			if (tmp != null)
				mCaffes.HouseNo = tmp;
			tmp = atts.getValue("zipcode");
			if (tmp != null)
				mCaffes.Zipcode = tmp;
			tmp = atts.getValue("city");
			if (tmp != null)
				mCaffes.City = tmp;
			tmp = atts.getValue("phone");
			if (tmp != null)
				mCaffes.Phone = tmp;
		}

		super.startElement(namespaceURI, localName, qName, atts);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (localName.compareTo("item") == 0)
		{
			// Appending at the closing tag means an item counts only once all its attributes are
			// read.
			mCaffesList.add(mCaffes);
			isItem = false;
		}
		super.endElement(namespaceURI, localName, qName);
	}

	/**
	 * Overridden with an empty body because no element text is used.
	 */
	@Override
	public void characters(char ch[], int start, int length)
	{
	}

	public int size()
	{
		return mCaffesList.size();
	}

	/**
	 * Returns the live list, not a copy, so later parses or caller edits share it.
	 */
	public LinkedList<Caffes> getList()
	{
		return mCaffesList;
	}
}

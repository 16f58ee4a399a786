/*
 * Mutable record with public fields. Id is a long and stays 0 until set, while WebId and ProductId
 * are kept as text.
 */
package com.sysavan.mora.objects;

/**
 * One product row as DbAdapter and ProductListXMLHandler pass it around. Strings start empty, since
 * callers call length() and startsWith() on them.
 */
public class Product
{
	public long		Id				= 0;
	public String	WebId			= "";
	public String	ProductId		= "";
	public String	Description		= "";
	public String	ImageURL		= "";
	public String	LargeURL		= "";
	public String	Type			= "";
	public int		Quantity		= 0;
	public String	SauceProductId	= "";
}

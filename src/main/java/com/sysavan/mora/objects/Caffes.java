/*
 * Plain mutable record. Every string starts non-null and both coordinates start at 0, so an entry
 * that never gets its position lies at 0, 0.
 */
package com.sysavan.mora.objects;

/**
 * One outlet from the reseller feed, as LocationListXMLHandler fills it. Coordinates are in
 * degrees.
 */
public class Caffes
{
	public int		Id			= 0;
	public String	Code		= "";
	public double	Latitude	= 0;
	public double	Longitude	= 0;
	public String	FullName	= "";
	public String	Address		= "";
	public String	HouseNo		= "";
	public String	Zipcode		= "";
	public String	City		= "";
	public String	Phone		= "";
}

/*
 * Mutable holder whose fields start as empty strings, not null.
 */
package com.sysavan.mora.objects;

/**
 * One item of the news feed. Summary may hold HTML, which NewsActivity renders.
 */
public class News
{
	public String	Title	= "";
	public String	Summary	= "";
}

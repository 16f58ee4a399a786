package com.sysavan.mora;

import android.content.SearchRecentSuggestionsProvider;

/**
 * This SuggestionsProvider implements recent suggestions and works in
 * conjunction with android.app.SearchManager/android.provider.SearchRecentSuggestions
 *  to provide suggestions based on recent queries in Search Dialog
 *
 */
public class MapSearchRecentSuggestionsProvider extends SearchRecentSuggestionsProvider
{
	/**
	 * AUTHORITY and MODE must match the values used when queries are saved, or the stored
	 * suggestions are not found. DATABASE_MODE_QUERIES keeps only the query text.
	 */
	public final static String AUTHORITY = "com.sysavan.mora.MapSearchRecentSuggestionsProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;
	
	public MapSearchRecentSuggestionsProvider()
	{
		setupSuggestions(AUTHORITY, MODE);
	}
}

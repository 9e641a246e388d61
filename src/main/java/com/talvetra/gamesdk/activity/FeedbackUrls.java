/*
 * Holds the feedback list URL, ending in "&" so more query parameters can follow.
 */
package com.talvetra.gamesdk.activity;

class FeedbackUrls {
	final static String				SHOW_FIRST_PAGE_URL	= "https://www.talvetra.com/feedback/list/?action=showFirstPageForGame&";
}

/*
 * Loads every link, whatever its scheme, in the same WebView; returning true stops the platform
 * from handling it.
 */
package net.alvavel;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the links of the action and rank pages in their WebView. */
public class SortWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}

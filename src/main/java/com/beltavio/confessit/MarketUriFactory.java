/*
 * Returns fixed strings: a market details URI for this app and the asset URL of a named about
 * page.
 */
package com.beltavio.confessit;

public class MarketUriFactory {
	public static String getMarketURI() {
		return "market://details?id=com.beltavio.confessit";
	}

	public static String getAboutAssetName(String name) {
		return String.format("file:///android_asset/about_%s_google.html", name);
	}
}

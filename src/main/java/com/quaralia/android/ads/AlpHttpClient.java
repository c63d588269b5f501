/*
 * Each get builds a new CheckUpdateService.HttpClient and wraps whatever string its getMethod
 * returns, unchanged, in a Response.
 */
package com.quaralia.android.ads;

import com.quaralia.android.ads.update.CheckUpdateService;

/**
 * HTTP GET through the update service's client.
 */
class AlpHttpClient {
	static class Response {
		private final String body;

		Response(String body) {
			this.body = body;
		}

		// null when the request failed
		String asString() {
			return body;
		}
	}

	Response get(String url) {
		return new Response(new CheckUpdateService.HttpClient().getMethod(url, false));
	}
}

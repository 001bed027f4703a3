package org.Ralberia.MAXPROMobile;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Hands out the HTTP client that ClipPlayBack uses on releases before Android 4.0.
 */
public class WebClientDevWrapper {

	public static HttpClient getNewHttpClient() {
		// Builds a new client on every call; callers share nothing.
		return new DefaultHttpClient();
	}
}

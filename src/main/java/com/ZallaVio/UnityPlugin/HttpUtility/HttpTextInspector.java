package com.ZallaVio.UnityPlugin.HttpUtility;

import com.ZallaVio.UnityPlugin.HttpUtility.Core.HttpInspector;

public class HttpTextInspector extends HttpInspector<String>{

	/**
	 * Wraps an HttpTextLoader; the result is the full response body as text.
	 */
	public HttpTextInspector(HttpLoaderSetup setup) {
		super(new HttpTextLoader(setup));
	}
}

/*
 * Wraps an HttpMediaLoader built from the given setup in an Integer-result inspector.
 */
package com.ZallaVio.UnityPlugin.HttpUtility;

import com.ZallaVio.UnityPlugin.HttpUtility.Core.HttpInspector;

public class HttpMediaInspector extends HttpInspector<Integer>{

	public HttpMediaInspector(HttpLoaderSetup setup) {
		super(new HttpMediaLoader(setup));
	}
}

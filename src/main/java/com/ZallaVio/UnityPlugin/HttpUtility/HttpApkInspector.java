/*
 * Wraps an HttpApkLoader built from the given setup in an Integer-result inspector.
 */
package com.ZallaVio.UnityPlugin.HttpUtility;

import com.ZallaVio.UnityPlugin.HttpUtility.Core.HttpInspector;

public class HttpApkInspector  extends HttpInspector<Integer> {
	public HttpApkInspector(HttpLoaderSetup setup) {
		super(new HttpApkLoader(setup));
	}

}

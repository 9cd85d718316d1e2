/*
 * Saves a response body to the setup's temporary path and then its final name, but only when the
 * content type contains the Android package archive type; bytes are stored unchanged.
 */
package com.ZallaVio.UnityPlugin.HttpUtility;

import org.apache.http.HttpResponse;

public class HttpApkContentReceiver extends HttpFileContentReceiver {

	public HttpApkContentReceiver(HttpLoaderSetup setup,
			HttpResponse response) throws Exception {
		super(setup, response);
	}

	@Override
	protected boolean isFile() {
		return response.getEntity().getContentType().getValue().contains("application/vnd.android.package-archive");
	}

	@Override
	protected void onProcessing(byte[] buf, int offset, int len)
			throws Exception {
	}
	
}

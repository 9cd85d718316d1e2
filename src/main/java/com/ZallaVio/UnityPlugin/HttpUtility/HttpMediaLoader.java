/*
 * Answers a response by building a media receiver that encodes and saves the body, returning 0
 * once the file is written and renamed.
 */
package com.ZallaVio.UnityPlugin.HttpUtility;

import org.apache.http.HttpResponse;

public class HttpMediaLoader extends HttpFileLoader<HttpMediaContentReceiver> {

	public HttpMediaLoader(HttpLoaderSetup setup) {
		super(setup);
	}

	/**
	 * @param response HttpResponse
	 * @return int = 0
	 * @throws Exception
	 */
	@Override
	protected Integer onResponse(HttpResponse response) throws Exception {
		receiver = new HttpMediaContentReceiver(setup, response);
		receiver.receive();
		return 0;
	}

}

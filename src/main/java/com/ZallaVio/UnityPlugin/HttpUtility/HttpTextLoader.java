/*
 * Fetches a page as text: the connection is used unchanged and the body is returned as a string by
 * a text receiver.
 */
package com.ZallaVio.UnityPlugin.HttpUtility;

import com.ZallaVio.UnityPlugin.HttpUtility.Core.HttpConnector;
import com.ZallaVio.UnityPlugin.HttpUtility.Core.HttpLoader;

import org.apache.http.HttpResponse;

public class HttpTextLoader extends HttpLoader<String, HttpTextContentReceiver> {
	public HttpTextLoader(HttpLoaderSetup setup) {
		super(setup);
	}

	/**
	 * Text downloads need no range or existing-file checks.
	 */
	@Override
	protected void prepareConnect(HttpConnector conn) throws Exception {

	}

	/**
	 * @param response HttpResponse
	 * @return String 下載網頁後的內容
	 * @throws Exception
	 */
	@Override
	protected String onResponse(HttpResponse response) throws Exception {
		receiver = new HttpTextContentReceiver(response);
		return receiver.receive();
	}

}

/*
 * Saves a media response only when its content type exactly matches one of six MP4 or MPEG types,
 * passing every chunk through two XorEncrypt instances in turn before it is written.
 */
package com.ZallaVio.UnityPlugin.HttpUtility;

import com.ZallaVio.UnityPlugin.Common.XorEncrypt;

import java.util.HashSet;

import org.apache.http.HttpResponse;

public class HttpMediaContentReceiver extends HttpFileContentReceiver {
	
	private XorEncrypt stepOneEncrypt = null;
	private XorEncrypt stepTwoEncrypt = null;
	private HashSet<String> acceptList = new HashSet<String>();

	public HttpMediaContentReceiver(HttpLoaderSetup setup,
			HttpResponse response) throws Exception {
		super(setup, response);
		// Both encoders get the partial temporary file's length as their start offset, which is 0
		// for a fresh download.
		long startOffset = savefile.length();
		stepOneEncrypt = new XorEncrypt(startOffset, XorEncrypt.key1);
		stepTwoEncrypt = new XorEncrypt(startOffset, XorEncrypt.key2);
		acceptList.add("video/mp4");
		acceptList.add("audio/mp4");
		acceptList.add("application/mp4");
		acceptList.add("audio/mpeg");
		acceptList.add("audio/MPA");
		acceptList.add("audio/mpa-robust");
	}

	@Override
	protected boolean isFile() {
		String content_type = response.getEntity().getContentType().getValue();
		// The match is exact and case-sensitive, so a value carrying parameters such as a charset
		// is rejected.
		return this.acceptList.contains(content_type);
	}

	@Override
	protected void onProcessing(byte[] buf, int offset, int len)
			throws Exception {
		// Only len is passed, so encoding covers buf from index 0; the base class always calls
		// with offset 0.
		stepOneEncrypt.encode(buf, len);
		stepTwoEncrypt.encode(buf, len);
	}

	
}

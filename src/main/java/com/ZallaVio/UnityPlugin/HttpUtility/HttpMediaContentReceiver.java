package com.ZallaVio.UnityPlugin.HttpUtility;

import com.ZallaVio.UnityPlugin.Common.XorEncrypt;

import java.util.HashSet;

import org.apache.http.HttpResponse;

public class HttpMediaContentReceiver extends HttpFileContentReceiver {
	
	private XorEncrypt stepOneEncryt = null;
	private XorEncrypt stepTwoEncryt = null;
	private HashSet<String> accepctList = new HashSet<String>();

	public HttpMediaContentReceiver(HttpLoaderSetup setup,
			HttpResponse response) throws Exception {
		super(setup, response);
		long startOffset = savefile.length();
		stepOneEncryt = new XorEncrypt(startOffset, XorEncrypt.key1);
		stepTwoEncryt = new XorEncrypt(startOffset, XorEncrypt.key2);
		accepctList.add("video/mp4");
		accepctList.add("audio/mp4");
		accepctList.add("application/mp4");
		accepctList.add("audio/mpeg");
		accepctList.add("audio/MPA");
		accepctList.add("audio/mpa-robust");
	}

	@Override
	protected boolean isFile() {
		String content_type = response.getEntity().getContentType().getValue();
		return this.accepctList.contains(content_type);
	}

	@Override
	protected void onProcessing(byte[] buf, int offset, int len)
			throws Exception {
		stepOneEncryt.encode(buf, len);
		stepTwoEncryt.encode(buf, len);
	}

	
}

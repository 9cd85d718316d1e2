/*
 * Reads a whole response body into memory and returns it as a string, setting totalSize from the
 * content length and growing downloadedSize as chunks arrive.
 */
package com.ZallaVio.UnityPlugin.HttpUtility;

import com.ZallaVio.UnityPlugin.HttpUtility.Core.HttpContentReceiver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class HttpTextContentReceiver extends HttpContentReceiver{
	private HttpResponse response = null;
	private InputStream inStream = null;
	private ByteArrayOutputStream out= null;
	
	public HttpTextContentReceiver(HttpResponse response){
		this.response = response;
	}
	
	public String receive() throws Exception{
		fetchTotalSize();
		createInStream();
		createOut();
		write();
		// ByteArrayOutputStream.toString decodes with the platform default charset, not any
		// charset the response declares.
		return this.out.toString();
	}
	
	private void write() throws Exception{
		byte[] buf = new byte[4096];
		try {
			while (true) {
				// Unlike the file receiver, interruption only stops reading, so the partial body
				// is returned without an error.
				if (Thread.interrupted()) {
					break;
				}
				int byteread = inStream.read(buf);
				if (byteread > 0) {
					downloadedSize = downloadedSize + byteread;
					out.write(buf, 0,byteread);
				}
				if (byteread <= 0) {
					break;
				}
			}
		} finally {
			closeInStream();
		}
	}
	
	private void fetchTotalSize(){
		totalSize = this.response.getEntity().getContentLength();
	}
	
	private void createInStream() throws  Exception{
		HttpEntity entity = this.response.getEntity();
		inStream = entity.getContent();
	}
	
	private void createOut(){
		this.out = new ByteArrayOutputStream();
	}

	private void closeInStream() {
		try {
			inStream.close();
		} catch (Exception e) {

		}
	}
}

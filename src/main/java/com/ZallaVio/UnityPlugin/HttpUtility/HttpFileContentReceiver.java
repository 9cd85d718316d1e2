/*
 * Streams an HTTP response body into a temporary file named by the setup, then renames it to the
 * final save name. receive() asks the subclass's content-type test first; a match sets up size
 * counts, opens the input and output streams and copies in 4096-byte chunks, handing each chunk to
 * onProcessing before it is written. A non-match reads the body as JSON text and throws its msg
 * field as the error. The inherited totalSize and downloadedSize include bytes already in the
 * temporary file.
 */
package com.ZallaVio.UnityPlugin.HttpUtility;

import com.ZallaVio.UnityPlugin.Common.Logger;
import com.ZallaVio.UnityPlugin.Common.Md5File;
import com.ZallaVio.UnityPlugin.Common.Md5FileOutputStream;
import com.ZallaVio.UnityPlugin.HttpUtility.Core.HttpContentReceiver;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public abstract class HttpFileContentReceiver extends HttpContentReceiver {
	protected HttpLoaderSetup setup = null;
	protected HttpResponse response = null;
	protected Md5File savefile = null;
	private InputStream inStream = null;
	private Md5FileOutputStream outStream = null;

	public HttpFileContentReceiver(HttpLoaderSetup setup,
			HttpResponse response) throws Exception {
		this.setup = setup;
		this.response = response;
		this.savefile = new Md5File(this.setup.saveTmpFileName());
	}

	public void receive() throws Exception {
		if (isFile()) {
			fetchTotalSize();
			createInStream();
			createOutStream();
			write();
		} else {
			// The body is treated as a JSON error reply; a reply without msg throws "Unknow", and
			// a body that is not JSON fails in the JSONObject constructor instead.
			String result = new HttpTextContentReceiver(response).receive();
			JSONObject jsonObj = new JSONObject(result);
			String message = "Unknow";
			if (jsonObj.has("msg")) {
				message = jsonObj.getString("msg");
			}

			throw new Exception(message);
		}
	}

	/**
	 * Download file total length
	 */
	private void fetchTotalSize() {
		// Content length counts only this response's remaining bytes, so the partial file's length
		// is added: 600 bytes sent after 400 on disk gives 1000 total and 400 downloaded.
		totalSize = response.getEntity().getContentLength() + savefile.length();
		downloadedSize = savefile.length();
	}

	private void writeLoop() throws Exception {
		while (true) {
			// Interruption is checked once per chunk and aborts with an exception, so rename is
			// skipped and the partial temporary file stays.
			if (Thread.interrupted()) {
				throw new Exception("Http Loader thread interrupted");
			}
			byte[] buf = new byte[4096];
			int byteread = inStream.read(buf);
			if (byteread > 0) {
				// onProcessing runs before the write, so a subclass may change the chunk in place
				// and the changed bytes are what reach the file.
				onProcessing(buf, 0, byteread);
				outStream.write(buf, 0, byteread);
				downloadedSize = downloadedSize + byteread;
			}
			// read returns -1 at end of stream; zero is treated as the end too.
			if (byteread <= 0) {
				break;
			}
		}
	}

	private void write() throws Exception {
		try {
			Logger.v("HttpFileContentReceiver::receive::BeginFileLength", String.format("%d", this.savefile.length()));
			writeLoop();
		} finally {
			closeOutStream();
			closeInStream();
			Logger.v("HttpFileContentReceiver::receive::EndFileLength", String.format("%d", this.savefile.length()));
		}
		rename();
	}

	private void rename() throws Exception {
		Md5File oldfile = savefile;
		Md5File newfile = new Md5File(setup.saveFileName);
		// A false result from renameTo becomes an exception, leaving the temporary file in place.
		if (!oldfile.renameTo(newfile)) {
			throw new Exception("Move file failed");
		} else {
			Logger.v("HttpFileContentReceiver::rename", "Ok!!");
		}
	}

	private void createInStream() throws Exception {
		HttpEntity entity = response.getEntity();
		inStream = entity.getContent();
	}

	private void createOutStream() throws Exception {
		try {
			// The flag is true only under FileResume, matching the Range request made when a
			// temporary file already exists.
			outStream = new Md5FileOutputStream(savefile,
					(setup.control == LoaderControl.FileResume));
		} catch (Exception ex) {
			// The input stream is already open at this point, so it is closed before the failure
			// propagates.
			closeInStream();
			throw ex;
		}
	}

	private void closeInStream() {
		try {
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeOutStream() {
		try {
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides from the response whether the body is a file to save or an error reply.
	 */
	protected abstract boolean isFile();

	/**
	 * Gets each chunk before it is written; buf holds len valid bytes starting at offset.
	 */
	protected abstract void onProcessing(byte[] buf, int offset, int len)
			throws Exception;

}

/*
 * Prepares the connection for a file download: it refuses to start when the final file already
 * exists, deletes the temporary file under FileRewrite, and otherwise asks the server to continue
 * from the temporary file's current length.
 */
package com.ZallaVio.UnityPlugin.HttpUtility;

import com.ZallaVio.UnityPlugin.Common.Md5File;
import com.ZallaVio.UnityPlugin.HttpUtility.Core.HttpConnector;
import com.ZallaVio.UnityPlugin.HttpUtility.Core.HttpLoader;

public abstract class HttpFileLoader<TReceiver extends HttpFileContentReceiver>
		extends HttpLoader<Integer, TReceiver> {
	public HttpFileLoader(HttpLoaderSetup setup) {
		super(setup);
	}

	@Override
	protected void prepareConnect(HttpConnector conn) throws Exception {
		Md5File file = new Md5File(setup.saveFileName);
		if (file.exists()) {
			throw new Exception(String.format("File exists : %s",
					setup.saveFileName));
		}
		Md5File tmpFile = new Md5File(setup.saveTmpFileName());
		// A rewrite starts anew: a leftover from an earlier try is neither asked past nor counted.
		if (setup.control == LoaderControl.FileRewrite) {
			tmpFile.delete();
		}
		if (tmpFile.exists()) {
			// A 400-byte partial file sends "bytes=400-", requesting everything from offset 400
			// onward.
			conn.addRange(String.format("bytes=%s-", tmpFile.length()));
		}
	}
}

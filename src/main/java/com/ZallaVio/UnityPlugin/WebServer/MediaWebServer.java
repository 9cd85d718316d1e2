/*
 * Answers each request in steps: it checks the token, maps the path to a stored Md5File, then
 * streams the file through DecodeStreaming as a fixed-length body. Any failure after the token
 * check becomes a 500 with the exception text.
 */
package com.ZallaVio.UnityPlugin.WebServer;

import com.ZallaVio.UnityPlugin.Common.Logger;
import com.ZallaVio.UnityPlugin.Common.Md5File;
import com.ZallaVio.UnityPlugin.Common.Md5FileInputStream;
import com.ZallaVio.UnityPlugin.Common.PipeStreaming;
import com.ZallaVio.UnityPlugin.Common.XorEncrypt;

import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the media that HttpMediaInspector stored, decoded back to its original bytes, at
 * /saveFileName?token=Setup.token on Setup.host; a Range of bytes=N- is answered from byte N.
 */
public class MediaWebServer extends NanoHTTPD {

    /**
     * Only the open-ended form matches; bytes=0-99 or bytes=-500 fail the match, so such requests
     * get the whole file with 200.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    /**
     * Port 0: the system picks a free port, which getListeningPort tells once started.
     */
    public MediaWebServer() {
        super(Setup.host, 0);
    }

    @Override
    public Response serve(IHTTPSession session) {
        // A missing token parameter gives null; the request passes if any one of several token
        // values equals Setup.token.
        List<String> token = session.getParameters().get("token");
        if (token == null || !token.contains(Setup.token)) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
        }

        // The path without its leading slash is the stored name, so /clip.mp4 looks up clip.mp4.
        String name = session.getUri().substring(1);
        try {
            Md5File file = new Md5File(name);
            if (!file.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
            }

            String range = session.getHeaders().get("range");
            Matcher matcher = RANGE.matcher(range == null ? "" : range);
            boolean partial = matcher.matches();
            // The start is capped at the file length: bytes=20000- on a 10000-byte file starts at
            // 10000 and sends an empty body.
            long start = partial ? Math.min(Long.parseLong(matcher.group(1)), file.length()) : 0;

            InputStream in = new Md5FileInputStream(file);
            in.skip(start);
            // The decoder gets the same start as the skip, so its XOR steps begin at that file
            // offset.
            DecodeStreaming decoded = new DecodeStreaming(in, start);
            decoded.execute();

            Response.Status status = partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK;
            // The length is what remains after start: a 10000-byte file with bytes=4321- sends
            // 5679 bytes, and the Content-Range below reads bytes 4321-9999/10000.
            Response response = newFixedLengthResponse(status, getMimeTypeForFile(name), decoded, file.length() - start);
            response.addHeader("Accept-Ranges", "bytes");
            if (partial) {
                response.addHeader("Content-Range", String.format("bytes %d-%d/%d", start, file.length() - 1, file.length()));
            }
            return response;
        } catch (Exception e) {
            Logger.v("MediaWebServer::serve", e.toString());
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    /**
     * Undoes the two XOR steps of HttpMediaContentReceiver, starting at the given file offset.
     */
    private static class DecodeStreaming extends PipeStreaming {
        private final XorEncrypt stepOne;
        private final XorEncrypt stepTwo;

        DecodeStreaming(InputStream in, long offset) throws Exception {
            super(in);
            stepOne = new XorEncrypt(offset, XorEncrypt.key1);
            stepTwo = new XorEncrypt(offset, XorEncrypt.key2);
        }

        @Override
        protected void onProcessing(byte[] buffer, int offset, int length) {
            stepOne.encode(buffer, length);
            stepTwo.encode(buffer, length);
        }
    }
}

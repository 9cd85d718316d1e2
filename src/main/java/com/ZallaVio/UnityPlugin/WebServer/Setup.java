package com.ZallaVio.UnityPlugin.WebServer;

import java.util.UUID;

/**
 * Where the media server listens, and the token that its urls must carry; the token is new in
 * every process.
 */
public class Setup {

    public static String host = "localhost";

    /**
     * A fresh random UUID in every process, so a url from an earlier run is refused.
     */
    public static String token = UUID.randomUUID().toString();

}

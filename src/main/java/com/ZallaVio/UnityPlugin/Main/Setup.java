/*
 * Holds one MediaWebServer for the whole process, created when the class loads.
 */
package com.ZallaVio.UnityPlugin.Main;

import com.ZallaVio.UnityPlugin.WebServer.MediaWebServer;

public class Setup {

    public static MediaWebServer mediaWebServer = new MediaWebServer();

}

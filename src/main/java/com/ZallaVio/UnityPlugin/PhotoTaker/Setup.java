/*
 * Holds the upload address that the HeadShot flow posts cropped images to.
 */
package com.ZallaVio.UnityPlugin.PhotoTaker;

public class Setup {
    /**
     * 上傳
     */
    public static String uploadUrl = null;
}

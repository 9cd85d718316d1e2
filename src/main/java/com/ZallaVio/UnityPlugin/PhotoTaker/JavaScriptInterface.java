/*
 * Exposes two methods to JavaScript running in a web view, one for the camera and one for the
 * album. Each builds a HeadShot-mode PhotoTakerSetup with the member id, the member type and the
 * dialog name given at construction, then launches that flow of PhotoTakerActivity.
 */
package com.ZallaVio.UnityPlugin.PhotoTaker;

import android.webkit.JavascriptInterface;

public class JavaScriptInterface {

    private String webViewDialogName = null;

    /**
     * The name is used later to find the dialog whose page receives the upload result.
     */
    public JavaScriptInterface(String name){
        this.webViewDialogName = name;
    }

    @JavascriptInterface
    public void startCameristFlow(String mid, String type){
        PhotoTakerSetup setup = new PhotoTakerSetup();
        setup.setHeadShotCutMode();
        setup.setWebViewDialogName(webViewDialogName);
        setup.setMemberId(mid);
        setup.setMemberType(type);
        PhotoTakerActivity.startCameristFlow(setup);
    }

    @JavascriptInterface
    public void startAlbumFlow(String mid, String type){
        PhotoTakerSetup setup = new PhotoTakerSetup();
        setup.setHeadShotCutMode();
        setup.setWebViewDialogName(webViewDialogName);
        setup.setMemberId(mid);
        setup.setMemberType(type);
        PhotoTakerActivity.startAlbumFlow(setup);
    }


}

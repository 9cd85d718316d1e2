// Stand-in for UniWebView's com.onevcat.uniwebview.UniWebViewManager: the web view dialogs by name.
package com.onevcat.uniwebview;

import java.util.HashMap;

public class UniWebViewManager {
    private static final UniWebViewManager instance = new UniWebViewManager();

    private final HashMap<String, UniWebViewDialog> dialogs = new HashMap<>();

    public static UniWebViewManager Instance() {
        return instance;
    }

    public UniWebViewDialog getUniWebViewDialog(String name) {
        return dialogs.get(name);
    }

    void setUniWebViewDialog(String name, UniWebViewDialog dialog) {
        dialogs.put(name, dialog);
    }
}

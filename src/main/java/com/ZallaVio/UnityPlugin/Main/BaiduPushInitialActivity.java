/*
 * Fullscreen launch activity with no title bar. It reads the token query parameter from the
 * intent's data URI into a static field, then on resume starts AndroidPlugin and finishes itself.
 * Other code reads the value through getToken; it keeps the value from the last launch that
 * carried one.
 */
package com.ZallaVio.UnityPlugin.Main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.onevcat.uniwebview.AndroidPlugin;

import java.util.List;

public class BaiduPushInitialActivity extends ViewServerActivity {

    private static String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, since window features must be requested before content is
        // added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        getBundle();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so this activity hands off at once and never stays on screen.
        Intent intent = new Intent(this, AndroidPlugin.class);
        startActivity(intent);
        finish();
    }

    private void getBundle(){
        Uri data = getIntent().getData();
        if (data != null){
            Log.i("BaiduPushInitialActivity", "data: " + data.getQuery());
            // With several values the first wins: token=abc&token=def gives abc; with none, the
            // previous token is kept.
            List<String> params = data.getQueryParameters("token");
            if (!params.isEmpty()) {
                token = params.get(0);
            }
            Log.i("BaiduPushInitialActivity", params.toString());
            Log.i("BaiduPushInitialActivity", "token: " + token);
        }
    }

    public static String getToken(){
        return token;
    }
}

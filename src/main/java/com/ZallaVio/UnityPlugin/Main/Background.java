/*
 * Supplies a background image either from a file path saved in default shared preferences or from
 * the asset named by defaultName. setUserDefine stores the path and sets the static flag;
 * setDefault only clears the flag and leaves the stored path in place. getInputStream picks the
 * source for each read. getBitmapDrawable decodes that stream and getUserDefineBytes reads it
 * whole; on failure both print the stack trace and return a fallback instead of throwing.
 */
package com.ZallaVio.UnityPlugin.Main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Background {

    /**
     * Static and not persisted, so it is shared by every instance and is false again in a new
     * process even though the path stays in preferences.
     */
    public static boolean isUserDefined = false;
    /**
     * Must be set before any read that falls back to the assets.
     */
    public static String defaultName = null;

    private Context context = null;

    public Background(Context context_) {
        context = context_;
    }

    public void setUserDefine(String uri) {
        isUserDefined = true;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("BackgroundUri", uri);
        // commit writes synchronously, so the path is stored before the next read.
        editor.commit();
    }

    public static void setDefault() { isUserDefined = false; }

    private Resources getResources() {
        return context.getResources();
    }

    private String getUserDefine() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("BackgroundUri", "");
    }

    public BitmapDrawable getBitmapDrawable() {
        BitmapDrawable result = null;
        // try-with-resources closes the stream; if opening or decoding throws, result stays null.
        try (InputStream in = getInputStream()) {
            result = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(in));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public byte[] getUserDefineBytes() {
        InputStream in = null;
        ByteArrayOutputStream out = null;
        // Fallback if reading fails: a one-byte array, not null.
        byte[] result = new byte[1];

        try {
            in = getInputStream();
            out = new ByteArrayOutputStream();

            int numBytesRead = 0;
            // Copies in 4096-byte chunks until read returns no bytes; a 10000-byte file gives
            // 4096, 4096, 1808, then -1.
            do {
                byte[] buf = new byte[4096];
                numBytesRead = in.read(buf);
                if (numBytesRead > 0) {
                    out.write(buf, 0, numBytesRead);
                }
            } while (numBytesRead > 0);

            result = out.toByteArray();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * A file is opened only when the flag is set and a path is stored; otherwise the defaultName
     * asset is opened.
     */
    private InputStream getInputStream() throws Exception {

        if (isUserDefined) {
            String path = getUserDefine();
            if (!path.isEmpty()) {
                return new FileInputStream(path);
            }
        }

        return context.getAssets().open(defaultName);
    }

}

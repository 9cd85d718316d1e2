/*
 * Turns an installed app's icon, found by its visible label, into Base64 JPEG text. When no label
 * matches, it falls back to this app's ic_launcher drawable. Drawables are drawn onto a bitmap at
 * their intrinsic size, then compressed and encoded by the same bitmap path as the fallback.
 */
package com.ZallaVio.UnityPlugin.AppIcon;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class Storage
{
	/**
	 * Scans every installed application and compares its loaded label exactly. The first match in
	 * list order wins, so two apps that share a label yield the earlier one.
	 */
	public static String getAppIcon(String label)
    {
        PackageManager pm = UnityPlayer.currentActivity.getApplicationContext().getPackageManager();
        final List<ApplicationInfo> app = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for(ApplicationInfo a : app)
        {
            if(a.loadLabel(pm).toString().equals(label)){
                return Storage.drawableToString(a.loadIcon(pm));
            }
        }
        // No label matched, so the running package's ic_launcher drawable is decoded instead.
        Bitmap bmp = BitmapFactory.decodeResource(UnityPlayer.currentActivity.getResources(), Storage.getImageId());
        return Storage.bitmapToString(bmp);
    }

    protected static int getImageId()
    {
       // Resolves the resource by name at run time; getIdentifier returns 0 when no such drawable
       // exists.
       return UnityPlayer.currentActivity.getResources().getIdentifier("ic_launcher", "drawable", UnityPlayer.currentActivity.getPackageName());
    }

    private static String drawableToString(final Drawable drawable)
    {
        final Bitmap bitmap = Storage.drawableToBitmap(drawable);
        return Storage.bitmapToString(bitmap);
    }

    private static Bitmap drawableToBitmap(final Drawable drawable)
    {
        final int intrinsicWidth = drawable.getIntrinsicWidth();
        final int intrinsicHeight = drawable.getIntrinsicHeight();
        // Any non-opaque drawable needs an alpha channel and so gets ARGB_8888; fully opaque ones
        // use the smaller RGB_565.
        final Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    private static String bitmapToString(final Bitmap in)
    {
        final ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // JPEG carries no alpha channel, so transparency is not preserved; 100 is the highest
        // quality setting.
        in.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        // Base64.DEFAULT inserts line breaks into long output, so callers receive multi-line text.
        return Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
    }
}

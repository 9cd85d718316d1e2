/*
 * Runs a one-shot photo flow in its own activity: it takes a picture with the camera or picks one
 * from the album, sends it to the system crop action, then delivers the cropped file. onCreate
 * registers a result handler for each request code, then either launches the first step or
 * restores state after recreation. onActivityResult sends each returning result to its handler,
 * and a cancellation or unknown code ends the activity. Background mode crops to the screen's
 * landscape shape and hands the file to Background and Unity. HeadShot mode crops a 150 by 150
 * square, uploads it on a worker thread and reports the server's verdict to a web view dialog.
 */
package com.ZallaVio.UnityPlugin.PhotoTaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.Display;
import android.view.Window;

import com.ZallaVio.UnityPlugin.HttpUtility.HttpLoaderSetup;
import com.ZallaVio.UnityPlugin.HttpUtility.HttpTextInspector;
import com.ZallaVio.UnityPlugin.Main.Background;
import com.ZallaVio.UnityPlugin.Main.ViewServerActivity;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PhotoTakerActivity extends ViewServerActivity {

    /**
     * Request codes are the keys of the handlers in onActivityResult; they must stay distinct
     * because results are routed only by code.
     */
    private static int REQUEST_TAKE_PHOTO_CAMERIST = 1;
    private static int REQUEST_TAKE_PHOTO_INTENT_CUT = 2;
    private static int REQUEST_TAKE_PHOTO_ALBUM = 3;

    /**
     * Target of the crop step, named from timeStamp; it is read again when the crop result
     * arrives, so it is saved across recreation.
     */
    private File cutFile = null;
    /**
     * Where the camera writes the full photo; it is set only in the camera flow, whose crop step
     * reads it.
     */
    private File cameristFile = null;
    private String timeStamp = null;

    private PhotoTakerSetup setup = null;

    /**
     * At most one progress dialog is held at a time; it is created and dismissed on the UI thread.
     */
    private ProgressDialog spinner = null;

    /**
     * Launches from Unity's current activity; the mode string picks the flow in onCreate and must
     * match it exactly.
     */
    public static void startCameristFlow(PhotoTakerSetup setup){
        Intent intent = new Intent(UnityPlayer.currentActivity, PhotoTakerActivity.class);
        intent.putExtra("mode", "Camerist");
        intent.putExtra("setup", setup);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Same launch as the camera flow but with mode Album, which makes onCreate open the picker
     * instead.
     */
    public static void startAlbumFlow(PhotoTakerSetup setup){
        Intent intent = new Intent(UnityPlayer.currentActivity, PhotoTakerActivity.class);
        intent.putExtra("mode", "Album");
        intent.putExtra("setup", setup);
        UnityPlayer.currentActivity.startActivity(intent);
    }


    /**
     * Returns the display size with the longer side in x, e.g. a 1080 by 1920 portrait display
     * gives (1920, 1080), so Background crops are landscape.
     */
    private Point getScreenSize(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        if (size.x < size.y) {
            int tmp = size.y;
            size.y = size.x;
            size.x = tmp;
        }

        return size;
    }

    /**
     * Handler for one request code; it receives the result code and the returned intent, and runs
     * only when the result was not cancelled.
     */
    public interface OnActivityResultRunnable{
        public void run(int resultCode, Intent data);
    }

    /**
     * Maps request codes to handlers; it is filled in onCreate, before any result can arrive.
     */
    protected SparseArray<OnActivityResultRunnable> onActivityResult = new SparseArray<OnActivityResultRunnable>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Camera result: the photo is already in cameristFile, so the handler only picks crop
        // settings by cutMode and starts the crop step; a mode other than the two known ones
        // starts nothing and does not finish the activity.
        onActivityResult.append(REQUEST_TAKE_PHOTO_CAMERIST, new OnActivityResultRunnable() {
            @Override
            public void run(int resultCode, Intent data) {
                if(setup.cutMode.equals("Background")){
                    Point size = getScreenSize();
                    File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    cutFile = new File(path, String.format("%s_cut.jpg", timeStamp));
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(Uri.fromFile(cameristFile), "image/*");
                    intent.putExtra("crop", "true");
                    // Aspect and output both take the landscape screen size, so the crop matches
                    // the screen at its own resolution.
                    intent.putExtra("aspectX", size.x);
                    intent.putExtra("aspectY", size.y);
                    intent.putExtra("outputX", size.x);
                    intent.putExtra("outputY", size.y);
                    intent.putExtra("scale", true);
                    intent.putExtra("return-data", false);
                    // return-data false together with EXTRA_OUTPUT asks the crop app to write the
                    // result into cutFile instead of returning a bitmap in the intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cutFile));
                    startActivityForResult(intent, REQUEST_TAKE_PHOTO_INTENT_CUT);
                }
                else if(setup.cutMode.equals("HeadShot")){
                    File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    cutFile = new File(path, String.format("%s_cut.jpg", timeStamp));
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(Uri.fromFile(cameristFile), "image/*");
                    intent.putExtra("crop", "true");
                    // HeadShot asks for a 1:1 crop scaled to 150 by 150 pixels.
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 150);
                    intent.putExtra("outputY", 150);
                    intent.putExtra("scale", true);
                    intent.putExtra("return-data", false);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cutFile));
                    startActivityForResult(intent, REQUEST_TAKE_PHOTO_INTENT_CUT);
                }
            }
        });

        // Album result: the picked image's URI is cropped directly, with the same settings as the
        // camera path; a result with no URI ends the activity.
        onActivityResult.append(REQUEST_TAKE_PHOTO_ALBUM, new OnActivityResultRunnable() {
            @Override
            public void run(int resultCode, Intent data) {
                Uri selectedImage = data.getData();
                if(selectedImage == null){
                    finish();
                }
                else if(setup.cutMode.equals("Background")){
                    Point size = getScreenSize();
                    File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    cutFile = new File(path, String.format("%s_cut.jpg", timeStamp));
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(selectedImage, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", size.x);
                    intent.putExtra("aspectY", size.y);
                    intent.putExtra("outputX", size.x);
                    intent.putExtra("outputY", size.y);
                    intent.putExtra("scale", true);
                    intent.putExtra("return-data", false);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cutFile));
                    startActivityForResult(intent, REQUEST_TAKE_PHOTO_INTENT_CUT);
                }
                else if(setup.cutMode.equals("HeadShot")){
                    File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    cutFile = new File(path, String.format("%s_cut.jpg", timeStamp));
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(selectedImage, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 150);
                    intent.putExtra("outputY", 150);
                    intent.putExtra("scale", true);
                    intent.putExtra("return-data", false);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cutFile));
                    startActivityForResult(intent, REQUEST_TAKE_PHOTO_INTENT_CUT);
                }
            }
        });

        // Crop result: the cropped image is now in cutFile, and cutMode decides where it goes
        // next.
        onActivityResult.append(REQUEST_TAKE_PHOTO_INTENT_CUT, new OnActivityResultRunnable() {
            @Override
            public void run(int resultCode, Intent data) {
                if(setup.cutMode.equals("Background")){
                    Background background = new Background(PhotoTakerActivity.this);
                    // Hands the cropped file's absolute path to Background, then sends OnFinish
                    // with an empty message to the Unity object named in setup before closing.
                    background.setUserDefine(cutFile.getAbsolutePath());
                    UnityPlayer.UnitySendMessage(setup.gameObjectName, "OnFinish", "");
                    finish();
                }
                else if(setup.cutMode.equals("HeadShot")){
                    // The upload runs on a single worker thread so the UI thread is not blocked;
                    // the shutdown below lets this one task finish and then releases the thread.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The show and the later dismiss are posted in this order from the
                            // same worker to the UI thread, so the dialog already exists when it
                            // is dismissed.
                            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any leftover dialog is dismissed first so that only one is
                                    // shown.
                                    if(spinner != null){
                                        spinner.dismiss();
                                        spinner = null;
                                    }
                                    spinner = new ProgressDialog(PhotoTakerActivity.this);
                                    spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    spinner.setMessage("Loading");
                                    spinner.show();
                                }
                            });

                            // Posts mid, type and the cropped image as img to the address in
                            // Setup.uploadUrl.
                            HttpLoaderSetup loader = new HttpLoaderSetup();
                            loader.baseUrl = com.ZallaVio.UnityPlugin.PhotoTaker.Setup.uploadUrl;
                            loader.addPost("mid", setup.memberId);
                            loader.addPost("type", setup.memberType);
                            loader.addFile("img", cutFile.getAbsolutePath());
                            HttpTextInspector inspector = new HttpTextInspector(loader);

                            // Stays false unless the response parses as JSON with a boolean valid
                            // field; any exception, such as a network failure or a body that is
                            // not JSON, also leaves it false. It is final so the UI runnable can
                            // capture it.
                            final boolean validResult;
                            {
                                boolean valid = false;
                                try{
                                    String result = inspector.get();
                                    JSONObject json = new JSONObject(result);
                                    if(json.has("valid"))
                                        valid = json.getBoolean("valid");
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                validResult = valid;
                            }

                            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    spinner.dismiss();
                                    spinner = null;

                                    // The dialog is looked up by the name passed in from
                                    // JavaScriptInterface, and %b turns the result into
                                    // javascript:OnFinish(true) or javascript:OnFinish(false); if
                                    // no such dialog exists the result is dropped, but the
                                    // activity still finishes.
                                    UniWebViewDialog dialog = UniWebViewManager.Instance().getUniWebViewDialog(setup.webViewDialogName);
                                    if(dialog != null)
                                        dialog.load(String.format("javascript:OnFinish(%b)", validResult));
                                    finish();
                                }
                            });
                        }
                    });
                    executor.shutdown();
                }
            }
        });

        // Every handler reads setup.cutMode, so setup must be set here; it comes from the launch
        // extras on recreation too.
        setup = getIntent().getExtras().getParcelable("setup");
        String mode = getIntent().getExtras().getString("mode");
        // Recreated while the other app is open: its result still comes here, so the flow isn't
        // started again and the files that it names are kept.
        if(savedInstanceState != null){
            // Keys match those written in onSaveInstanceState, so the pending handler finds the
            // same files it was started with.
            timeStamp = savedInstanceState.getString("timeStamp");
            cameristFile = (File) savedInstanceState.getSerializable("cameristFile");
            cutFile = (File) savedInstanceState.getSerializable("cutFile");
        }
        else if(mode.equals("Camerist"))
            startCameristActivity();
        else if(mode.equals("Album"))
            startAlbumActivity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saves the fields the handlers read later; without them a recreated activity would have
        // null files when the camera or crop result returns.
        outState.putString("timeStamp", timeStamp);
        outState.putSerializable("cameristFile", cameristFile);
        outState.putSerializable("cutFile", cutFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Unknown request codes and cancelled results both end the activity, so backing out of the
        // camera, the picker or the crop closes the whole flow.
        OnActivityResultRunnable r = onActivityResult.get(requestCode);
        if(r != null && resultCode != RESULT_CANCELED){
            r.run(resultCode, data);
        }
        else{
            finish();
        }
    }

    private void initialTimeStamp(){
        // The time string is the shared stem of the _org.jpg and _cut.jpg names, so the two files
        // of one run pair up.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmsss", Locale.getDefault());
        timeStamp = df.format(Calendar.getInstance().getTime());
    }

    private void startCameristActivity(){
        initialTimeStamp();
        File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The camera writes into this app-specific pictures file given by EXTRA_OUTPUT, so its
        // result intent does not need to carry the image.
        cameristFile = new File(path, String.format("%s_org.jpg", timeStamp));
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameristFile));
        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO_CAMERIST);
        com.ZallaVio.UnityPlugin.ChildLock.Setup.isIgnore = true;
    }

    private void startAlbumActivity(){
        initialTimeStamp();
        // No original file is made here; the picker returns a URI that the album handler crops
        // directly, while the timestamp still names the crop output.
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_TAKE_PHOTO_ALBUM);
        com.ZallaVio.UnityPlugin.ChildLock.Setup.isIgnore = true;
    }

}

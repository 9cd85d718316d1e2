/*
 * Runs one pick-and-upload cycle as its own activity. The static starters put a mode and a
 * PhotoTakerSetup into the intent, and onCreate registers one handler per request code, then opens
 * the camera or the gallery picker. In "None" mode the picture is scaled to setup.widthSize; in
 * "Avatar" mode a crop activity makes a 150x150 square. Either way the result lands in resizeFile,
 * which uploadFile posts from a worker thread. onFinish calls OnFinish in the named web view and
 * closes the activity. timeStamp, cameristFile and resizeFile link these steps and survive
 * recreation through the saved state.
 */
package com.ZallaVio.UnityPlugin.CommunityPhotoTaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.Window;

import com.ZallaVio.UnityPlugin.ChildLock.Setup;
import com.ZallaVio.UnityPlugin.HttpUtility.HttpLoaderSetup;
import com.ZallaVio.UnityPlugin.HttpUtility.HttpTextInspector;
import com.ZallaVio.UnityPlugin.Main.ViewServerActivity;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PhotoTakerActivity extends ViewServerActivity
{
	/**
	 * Handles the result of one request code; it is looked up by that code in onActivityResult.
	 */
	public interface OnActivityResultRunnable
	{
		void run(int resultCode, Intent data);
	}

	/**
	 * Request codes, also used as keys of the onActivityResult map.
	 */
	private static int REQUEST_TAKE_PHOTO_CAMERIST			=		1;
	private static int REQUEST_TAKE_PHOTO_INTENT_CUT		=		2;
	private static int REQUEST_TAKE_PHOTO_ALBUM		        =		3;

	/**
	 * Read from the intent in onCreate; every handler and onFinish depend on it.
	 */
	private PhotoTakerSetup setup							=		null;
	/**
	 * Where the camera writes its full picture; set only when the camera flow starts.
	 */
	private File cameristFile 								=		null;
	/**
	 * The file uploadFile sends, written either by resize or by the crop activity.
	 */
	private File resizeFile									=		null;
	private String timeStamp 								=		null;
	/**
	 * Shown while an upload runs and dismissed by onFinish.
	 */
	private ProgressDialog spinner 							=		null;

	/**
	 * Filled in onCreate, so a handler exists before any result can arrive.
	 */
	protected SparseArray<OnActivityResultRunnable> onActivityResult		=		new SparseArray<>();

	/**
	 * Launched from Unity's current activity; setup travels as a Parcelable extra.
	 */
	public static void startCameristFlow(PhotoTakerSetup setup)
	{
		Intent intent = new Intent(UnityPlayer.currentActivity, PhotoTakerActivity.class);
		intent.putExtra("mode", "Camerist");
		intent.putExtra("setup", setup);
		UnityPlayer.currentActivity.startActivity(intent);
	}

	public static void startAlbumFlow(PhotoTakerSetup setup)
	{
		Intent intent = new Intent(UnityPlayer.currentActivity, PhotoTakerActivity.class);
		intent.putExtra("mode", "Album");
		intent.putExtra("setup", setup);
		UnityPlayer.currentActivity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Camera result: the picture is already at cameristFile because EXTRA_OUTPUT was set, so
		// data is not read.
		onActivityResult.append(REQUEST_TAKE_PHOTO_CAMERIST, new OnActivityResultRunnable(){
			@Override
			public void run(int resultCode, Intent data)
			{
				if(setup.cutMode.equals("None"))
				{
					try
					{
						// resize writes resizeFile, which uploadFile reads, so the order is
						// required.
						resize(Uri.fromFile(cameristFile));
						uploadFile();
					}
					catch(IOException e)
					{
						e.printStackTrace();
						onFinish(false, null);
					}
				}
				else if(setup.cutMode.equals("Avatar"))
				{
					File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
					resizeFile 			= 		new File(path, String.format("%s_resize.jpg", timeStamp));

					// Crop to a 1:1, 150x150 picture written to resizeFile; the result comes back
					// under REQUEST_TAKE_PHOTO_INTENT_CUT.
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(Uri.fromFile(cameristFile), "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 150);
					intent.putExtra("outputY", 150);
					intent.putExtra("scale", true);
					intent.putExtra("return-data", false);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(resizeFile));
					startActivityForResult(intent, REQUEST_TAKE_PHOTO_INTENT_CUT);
				}
			}
		});

		// Album result: the chosen picture is named by the uri in the returned intent.
		onActivityResult.append(REQUEST_TAKE_PHOTO_ALBUM, new OnActivityResultRunnable(){
			@Override
			public void run(int resultCode, Intent data)
			{
				Uri uri = data.getData();
				if(uri == null)
					onFinish(false, null);
				else if(setup.cutMode.equals("None"))
				{
					Cursor actualimagecursor = null;
					try
					{
						// Asks for the DATA column to get a file path when the provider has one.
						String[] proj = {MediaStore.Images.Media.DATA};
						actualimagecursor = getContentResolver().query(uri, proj, null, null, null);
						final int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						String img_path = actualimagecursor.getString(actual_image_column_index);
						// Documents and cloud providers give no file path: their picture is read through its uri.
						resize(img_path != null ? Uri.fromFile(new File(img_path)) : uri);
						uploadFile();
					}
					catch(IOException e)
					{
						e.printStackTrace();
						onFinish(false, null);
					}
					finally
					{
						if(actualimagecursor != null)
							actualimagecursor.close();
					}
				}
				else if(setup.cutMode.equals("Avatar"))
				{
					File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
					resizeFile 			= 		new File(path, String.format("%s_resize.jpg", timeStamp));

					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 150);
					intent.putExtra("outputY", 150);
					intent.putExtra("scale", true);
					intent.putExtra("return-data", false);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(resizeFile));
					startActivityForResult(intent, REQUEST_TAKE_PHOTO_INTENT_CUT);
				}
			}
		});

		// The crop activity has already filled resizeFile, so only the upload remains.
		onActivityResult.append(REQUEST_TAKE_PHOTO_INTENT_CUT, new OnActivityResultRunnable(){
			@Override
			public void run(int resultCode, Intent data)
			{
				uploadFile();
			}
		});

		setup = getIntent().getExtras().getParcelable("setup");
		final String mode = getIntent().getExtras().getString("mode");
		// Recreated while the other app is open: its result still comes here, so the flow isn't
		// started again and the files that it names are kept.
		if(savedInstanceState != null)
		{
			timeStamp 			= 		savedInstanceState.getString("timeStamp");
			cameristFile 			= 		(File) savedInstanceState.getSerializable("cameristFile");
			resizeFile 			= 		(File) savedInstanceState.getSerializable("resizeFile");
		}
		else if(mode.equals("Camerist"))
		{
			startCameristActivity();
		}
		else if(mode.equals("Album"))
		{
			startAlbumActivity();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("timeStamp", timeStamp);
		outState.putSerializable("cameristFile", cameristFile);
		outState.putSerializable("resizeFile", resizeFile);
	}

	/**
	 * An unknown code or a cancel ends the flow as failed; any other result code runs the handler.
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data)
	{
		OnActivityResultRunnable runnable = onActivityResult.get(requestCode);

		if(runnable != null && resultCode != RESULT_CANCELED)
			runnable.run(resultCode, data);
		else
			onFinish(false, null);
	}

	/**
	 * Builds the prefix shared by the _org and _resize file names of one cycle; "sss" writes
	 * seconds with three digits, so 9 seconds becomes "009".
	 */
	private void initialTimeStamp()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmsss", Locale.getDefault());
		timeStamp 				= 		format.format(Calendar.getInstance().getTime());
	}

	private void startCameristActivity()
	{
		initialTimeStamp();

		File path 			= 		getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		cameristFile 			= 		new File(path, String.format("%s_org.jpg", timeStamp));

		// EXTRA_OUTPUT makes the camera store the full-size picture in cameristFile instead of
		// returning a thumbnail.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameristFile));
		startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO_CAMERIST);
		Setup.isIgnore = true;
	}

	private void startAlbumActivity()
	{
		initialTimeStamp();

		// The picker returns only a uri, but timeStamp is still needed to name resizeFile.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_TAKE_PHOTO_ALBUM);
		Setup.isIgnore = true;
	}

	/**
	 * Scales the picture to setup.widthSize in two decodes. For example, a 4000x3000 source with
	 * widthSize 1000 gives inSampleSize 4, a roughly 1000x750 decode, then an exact 1000x750 JPEG
	 * in resizeFile.
	 */
	private void resize(Uri file) throws IOException
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first pass reads only the dimensions, not the pixels.
		opt.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(file);
		BitmapFactory.decodeStream(in, null, opt);
		in.close();
		// A quotient of 0 or 1, when the source is no wider than widthSize, means no subsampling,
		// and createScaledBitmap then enlarges the picture.
		opt.inSampleSize = opt.outWidth / setup.widthSize;
		opt.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(file);
		Bitmap b = BitmapFactory.decodeStream(in, null, opt);
		in.close();
		// The height keeps the aspect ratio from the decoded size, which is
		// widthSize*outHeight/outWidth.
		Bitmap preB = Bitmap.createScaledBitmap(b, setup.widthSize, (setup.widthSize * opt.outHeight) / opt.outWidth, false);
		File path 			= 		getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		resizeFile 			= 		new File(path, String.format("%s_resize.jpg", timeStamp));
		FileOutputStream fOut = new FileOutputStream(resizeFile);
		preB.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		fOut.close();
	}

	private void uploadFile()
	{
		// One task per call; shutdown lets the thread end once the upload task is done.
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new Runnable() {
			@Override
			public void run()
			{
				final PhotoTakerActivity self = PhotoTakerActivity.this;
				// The spinner is shown on the UI thread while the network call runs here.
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						if( self.spinner != null)
						{
							self.spinner.dismiss();
							self.spinner = null;
						}
						self.spinner = new ProgressDialog(self);

						self.spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
						self.spinner.setMessage("Loading");
						self.spinner.show();
					}
				});

				// valid stays false unless the response parses with "valid": true, and fileName is
				// read only when valid.
				boolean valid = false;
				String fileName = null;
				// This local setup hides the field, hence PhotoTakerActivity.this.setup below.
				HttpLoaderSetup setup = new HttpLoaderSetup();
				setup.baseUrl = PhotoTakerActivity.this.setup.uploadUrl;
				setup.addFile("img", resizeFile.getAbsolutePath());
				HttpTextInspector inspector = new HttpTextInspector(setup);

				try
				{
					String response = inspector.get();
					JSONObject json = new JSONObject(response);
					if(json.has("valid"))
					{
						valid = json.getBoolean("valid");
					}
					if(valid && json.has("fileName"))
					{
						fileName = json.getString("fileName");
					}
				}
				catch(Exception e)
				{
					// Network or JSON failures fall through and are reported as a failed upload.
					e.printStackTrace();
				}

				onFinish(valid, fileName);
			}
		});
		executorService.shutdown();
	}

	/**
	 * On the UI thread, dismisses the spinner, calls OnFinish in the dialog when it is found and
	 * always closes the activity. For example, valid true with name a.jpg loads
	 * javascript:OnFinish(true, "a.jpg").
	 */
	private void onFinish(final boolean valid, final String fileNameResult)
	{
		final PhotoTakerActivity self = this;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if(self.spinner != null)
				{
					self.spinner.dismiss();
					self.spinner = null;
				}

				UniWebViewDialog webview = UniWebViewManager.Instance().getUniWebViewDialog(setup.webViewDialogName);
				if(webview != null)
				{
					// the server-supplied file name is passed as a quoted JS string literal
					if(fileNameResult != null)
						webview.load(String.format("javascript:OnFinish(%b, %s)", valid, JSONObject.quote(fileNameResult)));
					else
						webview.load(String.format("javascript:OnFinish(%b, null)", valid));
				}

				self.finish();
			}
		});
	}
}

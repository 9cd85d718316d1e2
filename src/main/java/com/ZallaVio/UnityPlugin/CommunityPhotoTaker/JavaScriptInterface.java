/*
 * Exposes four methods to script running in a web view dialog. Each builds a PhotoTakerSetup that
 * carries the dialog name given at construction, the upload URL and a cut mode, then hands it to
 * PhotoTakerActivity to open the camera or the album. "None" flows also pass the width the picture
 * is scaled to, while "Avatar" flows crop instead.
 */
package com.ZallaVio.UnityPlugin.CommunityPhotoTaker;

import android.webkit.JavascriptInterface;

public class JavaScriptInterface
{
	private String webViewDialogName = null;

	public JavaScriptInterface(final String webViewDialogName)
	{
		this.webViewDialogName = webViewDialogName;
	}

	@JavascriptInterface
	public void startCameristFlow(final int widthSize, final String uploadUrl)
	{
		PhotoTakerSetup setup = new PhotoTakerSetup();

		setup.setWebViewDialogName(webViewDialogName);
		setup.setUploadUrl(uploadUrl);
		setup.setWidthSize(widthSize);
		// "None" makes the activity scale the picture to widthSize before upload, so widthSize
		// must be positive here.
		setup.setCutMode("None");

		PhotoTakerActivity.startCameristFlow(setup);
	}

	@JavascriptInterface
	public void startAlbumFlow(final int widthSize, final String uploadUrl)
	{
		PhotoTakerSetup setup = new PhotoTakerSetup();

		setup.setWebViewDialogName(webViewDialogName);
		setup.setUploadUrl(uploadUrl);
		setup.setWidthSize(widthSize);
		setup.setCutMode("None");

		PhotoTakerActivity.startAlbumFlow(setup);
	}

	@JavascriptInterface
	public void startAvatarCameristFlow(final String uploadUrl)
	{
		PhotoTakerSetup setup = new PhotoTakerSetup();

		setup.setWebViewDialogName(webViewDialogName);
		setup.setUploadUrl(uploadUrl);
		// widthSize stays 0, which is allowed only because the avatar path crops and never calls
		// resize, where widthSize is a divisor.
		setup.setCutMode("Avatar");

		PhotoTakerActivity.startCameristFlow(setup);
	}

	@JavascriptInterface
	public void startAvatarAlbumFlow(final String uploadUrl)
	{
		PhotoTakerSetup setup = new PhotoTakerSetup();

		setup.setWebViewDialogName(webViewDialogName);
		setup.setUploadUrl(uploadUrl);
		setup.setCutMode("Avatar");

		PhotoTakerActivity.startAlbumFlow(setup);
	}
}

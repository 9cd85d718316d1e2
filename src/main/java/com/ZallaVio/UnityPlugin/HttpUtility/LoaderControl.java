/*
 * Chooses whether a file download starts over or continues a partial temporary file.
 */
package com.ZallaVio.UnityPlugin.HttpUtility;

enum LoaderControl {
	FileRewrite,
	FileResume,
}

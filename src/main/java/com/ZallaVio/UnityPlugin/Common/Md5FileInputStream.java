/*
 * Opens the Md5File mapped from a path for reading; it throws FileNotFoundException when that
 * mapped file does not exist.
 */
package com.ZallaVio.UnityPlugin.Common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class Md5FileInputStream extends FileInputStream
{
	public Md5FileInputStream(String pathname) throws Exception
	{
		this(new Md5File(pathname));
	}

	public Md5FileInputStream(Md5File file) throws FileNotFoundException
	{
		super(file);
	}
}

/*
 * Writes to the Md5File mapped from a path. Without append the file is truncated on open; with
 * append, writes go to its end. The string constructors map the name through Md5File before
 * opening.
 */
package com.ZallaVio.UnityPlugin.Common;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class Md5FileOutputStream extends FileOutputStream
{
	public Md5FileOutputStream(String pathname) throws Exception
	{
		this(new Md5File(pathname), false);
	}

	public Md5FileOutputStream(String pathname, boolean append) throws Exception
	{
		this(new Md5File(pathname), append);
	}

	public Md5FileOutputStream(Md5File file) throws FileNotFoundException
	{
		this(file, false);
	}

	public Md5FileOutputStream(Md5File file, boolean append) throws FileNotFoundException
	{
		super(file, append);
	}
}

/*
 * A File whose path is built from Md5.ToString of the given name, as a hidden entry under the
 * .content folder of the base path. setMd5FileSystemPathBase must run first, or the path begins
 * with "null".
 */
package com.ZallaVio.UnityPlugin.Common;

import java.io.File;

public class Md5File extends File
{
	private static final long serialVersionUID = 7555348201610250566L;

	public Md5File(String pathname) throws Exception
	{
		super(String.format("%s/.content/.%s", Setup.md5FileSystemPathBase, Md5.ToString(pathname)));
	}
}

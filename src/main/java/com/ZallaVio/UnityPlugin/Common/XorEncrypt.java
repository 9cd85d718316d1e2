/*
 * A symmetric XOR cipher that cycles through a key and tracks the stream position, so data can be
 * processed in consecutive chunks. Running encode again from the same starting offset restores the
 * input.
 */
package com.ZallaVio.UnityPlugin.Common;

import android.os.Build;

import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class XorEncrypt
{
	public static byte[] key0 = new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public static byte[] key1 = XorEncrypt.genMd5Key(String.format(Locale.getDefault(), "%d", 1598475264));

	public static byte[] key2 = XorEncrypt.genMd5Key(Build.SERIAL);
	
	private byte[] key = null;
	private long offset = 0;
	
	public XorEncrypt(long offset, byte[] key)
	{
		this.offset = offset;
		this.key = key;
	}
	
	public void encode(byte[] data, int len)
	{
		for(int i = 0; i < len; ++i)
		{
			// The key byte is chosen by absolute offset modulo key length. For example, with a
			// 16-byte key, offset 17 uses key[1] and the offset then advances to 18.
			data[i] = (byte)(data[i] ^ this.key[(int) (this.offset % this.key.length)]);
			++this.offset;
		}
	}
	
	private static byte[] genMd5Key(String input)
	{
		byte[] key = null;
		try
		{
			key = Md5.ToBytes(input);
		}
		catch(NoSuchAlgorithmException e)
		{
			// If NoSuchAlgorithmException is thrown, the device serial's bytes become the key
			// instead.
			key = Build.SERIAL.getBytes();
		}

		return key;
	}
}

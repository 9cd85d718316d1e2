/*
 * Hashes a string's UTF-8 bytes with MD5, giving the 16 raw bytes or 32 lowercase hex digits; %02x
 * writes a byte of -1 as ff.
 */
package com.ZallaVio.UnityPlugin.Common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5
{
	public static byte[] ToBytes(String input) throws NoSuchAlgorithmException
	{
		return MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
	}

	public static String ToString(String input) throws NoSuchAlgorithmException
	{
		StringBuilder builder = new StringBuilder();
		for (byte b : ToBytes(input))
		{
			builder.append(String.format("%02x", b));
		}
		return builder.toString();
	}
}

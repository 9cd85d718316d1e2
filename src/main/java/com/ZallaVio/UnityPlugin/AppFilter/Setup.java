/*
 * Shared static settings: a non-null selectedPackageName stops the child-lock service from
 * redirecting.
 */
package com.ZallaVio.UnityPlugin.AppFilter;

public class Setup
{
	public static String updateAppRecordUrl = null;				//接口

	public static volatile String selectedPackageName = null;            //打断子女锁的包名
}

/*
 * Static settings shared across the whole process: a check URL that starts null, and a mode
 * string.
 */
package com.ZallaVio.UnityPlugin.UPPay;

public class Setup {
    public static String recharghCheckUrl = null;
    public static String mode = "01";
}

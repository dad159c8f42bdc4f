/*
 * Holds shared constants and default values that other code reads directly as static fields.
 */
package utils.common;

public class StaticStrings {

    /**
     * Not final, so any code can change it while the app is running.
     */
    public static boolean needMSISDNCheck = false;

    //API CALL TIMEOUT
    public static final int TIME_OUT = 30000;

    public static int jazzyEffect = 4;
    public static String manual = "manual";
    public static String auto = "auto";

    // OUR Email ID
    public static String contactUsMailId = "info@app-vendor.example";
    public static String aboutUsUrl = "http://app.app-vendor.example";
    public static String policyUrl = "http://app.app-vendor.example";

}

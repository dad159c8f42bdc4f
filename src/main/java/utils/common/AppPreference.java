/*
 * Stores app settings and cached server data in one private SharedPreferences file, reached
 * through a single lazily created instance. Each public write/read pair binds one fixed key to one
 * of the typed private helpers, which print the key and value to standard output before touching
 * the store. Reads fall back to defaults when a key was never written: an empty string, zero or
 * false. readSelectedLanguage is the one reader that replaces a blank value, returning "en". The
 * Context given to the first getAppPreferenceInstance call opens the file, and later contexts are
 * ignored.
 */
package utils.common;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreference {

    /**
     * Null until the first getAppPreferenceInstance call, then reused by every caller in the
     * process.
     */
    private static AppPreference appPreference = null;

    /**
     * Creates the instance only on the first call. A context passed on any later call is not used,
     * because the file handle is already open.
     */
    public static AppPreference getAppPreferenceInstance(Context context) {

        if (appPreference == null) {
            appPreference = new AppPreference(context);
        }
        return appPreference;
    }

    /**
     * Name of the preferences file on disk; changing it leaves every value saved under the old
     * name unreadable through this class.
     */
    private static final String MyPreferences = "MyPreferences";

    /**
     * Opened once in the constructor and shared by all read and write helpers.
     */
    private SharedPreferences sharedpreferences;

    /**
     * These literals are the keys actually persisted. Renaming one makes its saved value look
     * unset, so reads return the default instead.
     */
    private static final String keyMsisdn = "msisdnKey";
    private static final String keyTelco = "telcoKey";
    private static final String keyTelcoCode = "telcoCodeKey";
    private static final String keyReferralSource = "referralSourceKey";
    private static final String keyAppVersion = "appVersionKey";
    private static final String keyLanguages = "languagesKey";
    private static final String keySelectedLanguage = "selectedLanguageKey";
    private static final String keyLeftMenuJson = "leftMenuJsonKey";
    private static final String keyStaticContents = "staticContentsKey";
    private static final String keyToHitGT = "hitGTKey";
    private static final String keyZingId = "zingIdKey";
    private static final String keyRegId = "regIdKey";
    private static final String keyContactUsMailId = "contactUsKey";
    private static final String keyAboutUsUrl = "aboutUsUrlKey";
    private static final String keyPolicyUrl = "policyUrlKey";
    private static final String keySubscriptionConfigs = "subscriptionConfigsKey";
    private static final String keySubscriptionStatus = "subscriptionStatusKey";
    private static final String keyExpiryStatusAfterSubs = "expiryStatusAfterSubsKey";
    private static final String keyExpiryAlertBoxStatus = "expiryAlertBoxStatusKey";
    private static final String keyTicketId = "ticketIdKey";
    /**
     * The stored literal is spelled differently from the constant name; keep it as it is so values
     * already saved can still be found.
     */
    private static final String keyHuaweiRequestId = "huaweiReuestIdKey";
    private static final String keyHuaweiRequestIdTime = "huaweiReuestIdTimeKey";

    /**
     * Private so that instances come only from getAppPreferenceInstance; MODE_PRIVATE keeps the
     * file readable by this app alone.
     */
    private AppPreference(Context context) {
        sharedpreferences = context.getSharedPreferences(MyPreferences, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a read
     * right after this call in the same process already sees the new value.
     */
    private void setPreferences_string(String key, String val) {

        System.out.println("SharedPreferences Key :- " + key);
        System.out.println("SharedPreferences Value :- " + val);

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, val);

        editor.apply();
    }

    /**
     * A missing key yields "" rather than null, so callers can call string methods on the result
     * without a null check.
     */
    private String getPreferences_string(String key) {

        System.out.println("SharedPreferences Key :- " + key);

        String val = sharedpreferences.getString(key, "");

        System.out.println("SharedPreferences Return Value :- " + val);

        return val;
    }

    /**
     * Same write path as the string helper, but stores an int.
     */
    private void setPreferences_int(String key, int val) {

        System.out.println("SharedPreferences Key :- " + key);
        System.out.println("SharedPreferences Value :- " + val);

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(key, val);

        editor.apply();
    }

    /**
     * Returns 0 for a missing key, which cannot be told apart from a stored zero.
     */
    private int getPreferences_int(String key) {

        System.out.println("SharedPreferences Key :- " + key);

        int val = sharedpreferences.getInt(key, 0);

        System.out.println("SharedPreferences Return Value :- " + val);

        return val;
    }

    private void setPreferences_Boolean(String key, boolean val) {

        System.out.println("SharedPreferences Key :- " + key);
        System.out.println("SharedPreferences Value :- " + val);

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(key, val);

        editor.apply();
    }

    /**
     * Returns false for a key never written, so an unset flag reads the same as an explicit false.
     */
    private boolean getPreferences_Boolean(String key) {

        System.out.println("SharedPreferences Key :- " + key);

        boolean val = sharedpreferences.getBoolean(key, false);

        System.out.println("SharedPreferences Return Value :- " + val);

        return val;
    }

    public void writeReferralSource(String val) {
        setPreferences_string(keyReferralSource, val);
    }

    public String readReferralSource() {
        return getPreferences_string(keyReferralSource);
    }

    public void writeAppVersion(String val) {
        setPreferences_string(keyAppVersion, val);
    }

    public String readAppVersion() {
        return getPreferences_string(keyAppVersion);
    }

    public void writeLanguages(String val) {
        setPreferences_string(keyLanguages, val);
    }

    public String readLanguages() {
        return getPreferences_string(keyLanguages);
    }

    public void writeSelectedLanguage(String val) {
        setPreferences_string(keySelectedLanguage, val);
    }

    public String readSelectedLanguage() {
        // Reads the key twice. If the value trims to nothing it returns "en"; otherwise it returns
        // the untrimmed value, so "" or "  " gives "en" and "fr" gives "fr".
        return getPreferences_string(keySelectedLanguage).trim().length() > 0 ? getPreferences_string(keySelectedLanguage) : "en";
    }

    public void writeStaticContents(String val) {
        setPreferences_string(keyStaticContents, val);
    }

    public String readStaticContents() {
        return getPreferences_string(keyStaticContents);
    }

    /**
     * Can only set the flag to true; no method in this class sets it back to false.
     */
    public void writeGT1stHit() {
        setPreferences_Boolean(keyToHitGT, true);
    }

    /**
     * Stays false until writeGT1stHit has run once.
     */
    public boolean readGT1stHit() {
        return getPreferences_Boolean(keyToHitGT);
    }

    public void writeMsisdn(String val) {
        setPreferences_string(keyMsisdn, val);
    }

    public String readMsisdn() {
        return getPreferences_string(keyMsisdn);
    }

    public void writeTelco(String val) {
        setPreferences_string(keyTelco, val);
    }

    public String readTelco() {
        return getPreferences_string(keyTelco);
    }

    public void writeTelcoCode(String val) {
        setPreferences_string(keyTelcoCode, val);
    }

    public String readTelcoCode() {
        return getPreferences_string(keyTelcoCode);
    }

    public void writeZingId(String val) {
        setPreferences_string(keyZingId, val);
    }

    public String readZingId() {
        return getPreferences_string(keyZingId);
    }

    public void writeRegId(String val) {
        setPreferences_string(keyRegId, val);
    }

    public String readRegId() {
        return getPreferences_string(keyRegId);
    }

    public void writeContactUsMailId(String val) {
        setPreferences_string(keyContactUsMailId, val);
    }

    public String readContactUsMailId() {
        return getPreferences_string(keyContactUsMailId);
    }

    public void writeAboutUsUrl(String val) {
        setPreferences_string(keyAboutUsUrl, val);
    }

    public String readAboutUsUrl() {
        return getPreferences_string(keyAboutUsUrl);
    }

    public void writePolicyUrl(String val) {
        setPreferences_string(keyPolicyUrl, val);
    }

    public String readPolicyUrl() {
        return getPreferences_string(keyPolicyUrl);
    }

    public void writeSubscriptionConfigs(String val) {
        setPreferences_string(keySubscriptionConfigs, val);
    }

    public String readSubscriptionConfigs() {
        return getPreferences_string(keySubscriptionConfigs);
    }

    /**
     * A user with nothing stored reads as false through readSubscriptionStatus.
     */
    public void writeSubscriptionStatus(boolean val) {
        setPreferences_Boolean(keySubscriptionStatus, val);
    }

    public boolean readSubscriptionStatus() {
        return getPreferences_Boolean(keySubscriptionStatus);
    }

    public void writeExpiryStatusAfterSubs(boolean val) {
        setPreferences_Boolean(keyExpiryStatusAfterSubs, val);
    }

    public boolean readExpiryStatusAfterSubs() {
        return getPreferences_Boolean(keyExpiryStatusAfterSubs);
    }

    /**
     * Kept separate from the expiry status written by writeExpiryStatusAfterSubs; each flag has
     * its own key.
     */
    public void writeExpiryAlertBoxStatus(boolean val) {
        setPreferences_Boolean(keyExpiryAlertBoxStatus, val);
    }

    public boolean readExpiryAlertBoxStatus() {
        return getPreferences_Boolean(keyExpiryAlertBoxStatus);
    }

    public void writeTicketId(String val) {
        setPreferences_string(keyTicketId, val);
    }

    public String readTicketId() {
        return getPreferences_string(keyTicketId);
    }

    public void writeHuaweiRequestId(String val) {
        setPreferences_string(keyHuaweiRequestId, val);
    }

    public String readHuaweiRequestId() {
        return getPreferences_string(keyHuaweiRequestId);
    }

    /**
     * The time is stored as text, and this class never parses it, so the format is whatever the
     * caller writes.
     */
    public void writeHuaweiRequestIdTime(String val) {
        setPreferences_string(keyHuaweiRequestIdTime, val);
    }

    public String readHuaweiRequestIdTime() {
        return getPreferences_string(keyHuaweiRequestIdTime);
    }
}

/*
 * Builds the request URLs, and for some calls the request bodies, for the app's server API. Each
 * static method returns either a String or a String array whose element 0 is the full URL; the
 * registration and payment-status calls add the body as element 1. Most methods take a base from
 * StaticValues and append the same identity parameters, read from AppPreference and Utils.
 * Uri.Builder percent-encodes these parameters. HttpTaskGet reads only params[0], so in that path
 * a second array element is ignored. Every value is read when the method is called, so preferences
 * must already hold the registration id, telco code and MSISDN.
 */
package utils.httptask;

import android.net.Uri;
import android.os.Build;

import org.json.JSONObject;

import utils.StaticValues;
import utils.common.AppPreference;
import utils.common.Utils;

import zm.ultron.com.R;

public class HttpFunctions
{
    public static String ultronRegUrl="http://203.0.113.1/api/reg.php";

    /**
     * Built once, when the class is first loaded; a later change to StaticValues.GP_URL does not
     * reach this string.
     */
    public static String logReportingUrl = StaticValues.GP_URL+"activity_log.php";


    /**
     * The version and language are joined in raw, without percent-encoding, so only spaces get
     * repaired later (HttpTaskGet turns them into %20). For example, appVersion "1.2" and langId
     * "2" end the URL with "&user_app_ver=1.2&lang_id=2".
     */
    public static String[] checkingAppVer(String appVersion, String langId)
    {
        String getUrl=StaticValues.BASE_URL+  "index.php?message=LATEST_VERSION" + "&ads_vendor="+StaticValues.AD_VENDOR_ID+ "&app_type=" + StaticValues.APP_TYPE + "&user_app_ver=" + appVersion +"&lang_id=" + langId;
        return new String[]{getUrl};
    }

    /**
     * A fixed URL with no query values, wrapped in a one-element array so it fits the same
     * execute(String...) call as the other builders.
     */
    public static String[] detectMSISDN()
    {
        return new String[]{"http://203.0.113.2/flapi/gen/gmsisdn.php"};
            }

    /**
     * Returns {url, jsonBody}: the device and subscriber details go in the body, not in the query
     * string.
     */
    public static String[] registration(Utils utils, AppPreference sharedPreference, String operatorCode, String simNumber, String imsi, String version)
    {
        String getUrl=StaticValues.BASE_URL+ "api.php?opt=register";

        JSONObject jsonObject_SKS = new JSONObject();
        try {
            // On Android, JSONObject.put with a null value removes the key, so a missing stored
            // MSISDN, telco or referral source leaves that field out of the body instead of
            // sending null.
            jsonObject_SKS.put("msisdn", sharedPreference.readMsisdn());
            jsonObject_SKS.put("operator_name", sharedPreference.readTelco());
            jsonObject_SKS.put("operator_code", operatorCode);
            jsonObject_SKS.put("sim_number", simNumber);
            jsonObject_SKS.put("imsi", imsi);
            jsonObject_SKS.put("app_version", version);
            jsonObject_SKS.put("width", utils.getWidth());
            jsonObject_SKS.put("height", utils.getHeight());
            jsonObject_SKS.put("imei", utils.getIMEI());
            jsonObject_SKS.put("phone_manufacturer",  Build.MANUFACTURER);
            jsonObject_SKS.put("phone_model", Build.MODEL);
            // The numeric SDK level goes under "build_name" as an int, and the release string goes
            // under "build_version".
            jsonObject_SKS.put("build_name", Build.VERSION.SDK_INT);
            jsonObject_SKS.put("build_version", Build.VERSION.RELEASE);
            jsonObject_SKS.put("user_name", utils.getString(R.string.app_name));
            jsonObject_SKS.put("ads_vendor", StaticValues.AD_VENDOR_ID);
            jsonObject_SKS.put("app_type", StaticValues.APP_TYPE);
            jsonObject_SKS.put("referral_source", sharedPreference.readReferralSource());
        } catch (Exception e) {
            // If a put throws, the fields added before it stay, and the partial object is still
            // serialized and returned below.
            e.printStackTrace();
        }
        return new String[]{getUrl,jsonObject_SKS.toString()};
    }

    /**
     * The base already carries "?message=LANG_DATA", so the encoded query is joined with "&".
     * phone_details is a whole JSON text, and Uri.Builder percent-encodes its braces, quotes and
     * commas so that it stays one query value.
     */
    public static String[] getStaticContents(Utils utils, String lang_id)
    {
        String getUrl=StaticValues.BASE_URL+ "?message=LANG_DATA";
        return new String[]{getUrl+"&"+
                new Uri.Builder()
                        .appendQueryParameter("lang_id",lang_id)
                        .appendQueryParameter("phone_details", utils.getPhoneDetailsJSONObject().toString())
                        .build()
                        .getEncodedQuery()};
    }

    /**
     * Appends the identity set used by most GET calls here: user_id, ads_vendor, app_type,
     * telco_code, msisdn and imei, in that order. The result looks like
     * "...?message=MAIN&user_id=...&ads_vendor=...".
     */
    public static String[] getCategories(Utils utils, AppPreference sharedPreference)
    {
        String getUrl=StaticValues.BASE_URL+ "index.php?message=MAIN";
        return new String[]{getUrl+"&"+
                new Uri.Builder()
                        .appendQueryParameter("user_id",sharedPreference.readRegId())
                        .appendQueryParameter("ads_vendor",StaticValues.AD_VENDOR_ID)
                        .appendQueryParameter("app_type",StaticValues.APP_TYPE)
                        .appendQueryParameter("telco_code",sharedPreference.readTelcoCode())
                        .appendQueryParameter("msisdn",sharedPreference.readMsisdn())
                        .appendQueryParameter("imei", utils.getIMEI())
                        .build()
                        .getEncodedQuery()};
    }

    /**
     * Same parameters as getCategories, but it returns a bare String. Because execute takes
     * varargs, callers can pass it straight in.
     */
    public static String getHomeContents(Utils utils, AppPreference sharedPreference)
    {
        String getUrl=StaticValues.BASE_URL+ "index.php?message=HOME";
        return getUrl+"&"+
                new Uri.Builder()
                        .appendQueryParameter("user_id",sharedPreference.readRegId())
                        .appendQueryParameter("ads_vendor",StaticValues.AD_VENDOR_ID)
                        .appendQueryParameter("app_type",StaticValues.APP_TYPE)
                        .appendQueryParameter("telco_code",sharedPreference.readTelcoCode())
                        .appendQueryParameter("msisdn",sharedPreference.readMsisdn())
                        .appendQueryParameter("imei",utils.getIMEI())
                        .build()
                        .getEncodedQuery();
    }

    /**
     * The page number is added directly to base_Url, so base_Url must end right where the number
     * belongs and must already contain a '?'. For example, base "...?page=" with page 3 gives
     * "...?page=3&user_id=...".
     */
    public static String getVideos(Utils utils, AppPreference sharedPreference, String base_Url, int page)
    {
        String getUrl=base_Url + page;
        return getUrl+"&"+
                new Uri.Builder()
                        .appendQueryParameter("user_id",sharedPreference.readRegId())
                        .appendQueryParameter("ads_vendor",StaticValues.AD_VENDOR_ID)
                        .appendQueryParameter("app_type",StaticValues.APP_TYPE)
                        .appendQueryParameter("telco_code",sharedPreference.readTelcoCode())
                        .appendQueryParameter("msisdn",sharedPreference.readMsisdn())
                        .appendQueryParameter("imei",utils.getIMEI())
                        .build()
                        .getEncodedQuery();
    }

    /**
     * base_Url must already hold a query, because "&" is appended. Beyond the common identity set,
     * this adds the stored readTicketId value and the current network type from Utils.
     */
    public static String[] getVideoDetails(Utils utils, AppPreference sharedPreference, String base_Url)
    {
        return new String[]{base_Url+"&"+
                new Uri.Builder()
                        .appendQueryParameter("user_id",sharedPreference.readRegId())
                        .appendQueryParameter("ads_vendor",StaticValues.AD_VENDOR_ID)
                        .appendQueryParameter("app_type",StaticValues.APP_TYPE)
                        .appendQueryParameter("telco_code",sharedPreference.readTelcoCode())
                        .appendQueryParameter("msisdn",sharedPreference.readMsisdn())
                        .appendQueryParameter("imei",utils.getIMEI())
                        .appendQueryParameter("ticket",sharedPreference.readTicketId())
                        .appendQueryParameter("network",utils.getNetworkType())
                        .build()
                        .getEncodedQuery()};
    }

    public static String[] getFeedDetails(Utils utils, AppPreference sharedPreference, String feed_Url)
    {
        return new String[]{feed_Url+"&"+
                new Uri.Builder()
                        .appendQueryParameter("user_id",sharedPreference.readRegId())
                        .appendQueryParameter("ads_vendor",StaticValues.AD_VENDOR_ID)
                        .appendQueryParameter("app_type",StaticValues.APP_TYPE)
                        .appendQueryParameter("telco_code",sharedPreference.readTelcoCode())
                        .appendQueryParameter("msisdn",sharedPreference.readMsisdn())
                        .appendQueryParameter("imei",utils.getIMEI())
                        .build()
                        .getEncodedQuery()};
    }

    /**
     * The base ends in "?", so the encoded query follows directly with no "&". Element 1 is the
     * caller's JSON serialized as it is, so jsonObject_SKS must not be null.
     */
    public static String[] updateGPPaymentStatus(Utils utils, AppPreference sharedPreference, JSONObject jsonObject_SKS)
    {
        String getUrl=StaticValues.GP_URL+ "gp_api.php?";
        return new String[]{getUrl+
                new Uri.Builder()
                        .appendQueryParameter("user_id",sharedPreference.readRegId())
                        .appendQueryParameter("ads_vendor",StaticValues.AD_VENDOR_ID)
                        .appendQueryParameter("app_type",StaticValues.APP_TYPE)
                        .appendQueryParameter("telco_code",sharedPreference.readTelcoCode())
                        .appendQueryParameter("msisdn",sharedPreference.readMsisdn())
                        .appendQueryParameter("imei",utils.getIMEI())
                        .appendQueryParameter("referral_source", sharedPreference.readReferralSource())
                        .build()
                        .getEncodedQuery(),
                        jsonObject_SKS.toString()};
    }

    /**
     * The same query as updateGPPaymentStatus against a different script, but it returns only the
     * URL, with no body element.
     */
    public static String[] updateHWPaymentStatus(Utils utils, AppPreference sharedPreference)
    {
        String getUrl=StaticValues.GP_URL+ "hw_api.php?";
        return new String[]{getUrl+
                new Uri.Builder()
                        .appendQueryParameter("user_id",sharedPreference.readRegId())
                        .appendQueryParameter("ads_vendor",StaticValues.AD_VENDOR_ID)
                        .appendQueryParameter("app_type",StaticValues.APP_TYPE)
                        .appendQueryParameter("telco_code",sharedPreference.readTelcoCode())
                        .appendQueryParameter("msisdn",sharedPreference.readMsisdn())
                        .appendQueryParameter("imei",utils.getIMEI())
                        .appendQueryParameter("referral_source", sharedPreference.readReferralSource())
                        .build()
                        .getEncodedQuery()};
    }



    /**
     * An instance method, unlike the rest: it form-encodes three fixed fields into one "a=b&c=d"
     * string, and concatenating with "" turns the result into a plain String.
     */
    public String writeParameters()
    {
        String postParams=new Uri.Builder()
                .appendQueryParameter("x", "login")
                .appendQueryParameter("user_name", "a@a.com")
                .appendQueryParameter("password", "abcde")
                .build()
                .getEncodedQuery();

        return "" + postParams;
    }

}

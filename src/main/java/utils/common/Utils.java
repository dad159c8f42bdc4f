/*
 * Helpers bound to one context: screen-size arithmetic, network and device details, the
 * contact-mail body, asset reading, JSON checks, toasts, custom alert dialogs, activity
 * navigation, text styling and image loading with AQuery. Methods that finish activities cast the
 * context to Activity, so they need an activity context. Both alert builders start from
 * HttpTaskUtils' Yes/No dialog, and showExitAlert wires its buttons on top of
 * showAlertDialog_TryAgain.
 */
package utils.common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.rennoria.nowtv.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

import utils.httptask.HttpTaskUtils;

/**
 * Screen sizes, network and device details, dialogs, navigation and image loading for the
 * activity given as context.
 */
public class Utils
{
    /**
     * Used for resources, system services and starting activities; the navigation methods that
     * finish also cast it to Activity.
     */
    private Context context;

    public Utils(Context context)
    {
        this.context = context;
    }

    // Screen width and height in pixels.
    public int getWidth()
    {
        // Read fresh on every call, so the values follow the current orientation.
        return displayMetrics().widthPixels;
    }

    public int getHeight()
    {
        return displayMetrics().heightPixels;
    }

    private DisplayMetrics displayMetrics()
    {
        return context.getResources().getDisplayMetrics();
    }

    // 96 for a width of 1080.
    public int getSize()
    {
        // Multiplying before dividing keeps the ratio, because 8 / 90 alone is 0 in int
        // arithmetic. A 720-pixel width gives 64.
        return getWidth() * 8 / 90;
    }

    // 40 for a width of 1080.
    public int getThumbImageSize()
    {
        // Integer division truncates: a 720-pixel width gives 26, not 26.67.
        return getWidth() / 27;
    }

    public boolean isNetworkAvailable()
    {
        NetworkInfo networkInfo = activeNetwork();
        // A network that is only connecting counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    private NetworkInfo activeNetwork()
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager reads as no network.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    // "WIFI" on Wi-Fi, the network's type name otherwise, "" without a network.
    public String getNetworkType()
    {
        NetworkInfo networkInfo = activeNetwork();
        if (networkInfo == null) return "";
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        // For mobile data this is the type name, such as MOBILE.
        return networkInfo.getTypeName() != null ? networkInfo.getTypeName() : "";
    }

    @SuppressWarnings("deprecation")
    public String getIMEI()
    {
        try
        {
            // Without READ_PHONE_STATE, or when getDeviceId throws, the result is an empty string
            // rather than null.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = telephonyManager != null ? telephonyManager.getDeviceId() : null;
                return deviceId != null ? deviceId : "";
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public JSONObject getPhoneDetailsJSONObject()
    {
        JSONObject jsonObject = new JSONObject();
        // If a put throws, the object returned keeps only the keys put before it.
        try
        {
            jsonObject.put("phone_manufacturer", Build.MANUFACTURER);
            jsonObject.put("phone_model", Build.MODEL);
            // build_name carries the API level number, and build_version carries the release
            // string.
            jsonObject.put("build_name", Build.VERSION.SDK_INT);
            jsonObject.put("build_version", Build.VERSION.RELEASE);
            jsonObject.put("width", getWidth());
            jsonObject.put("height", getHeight());
            jsonObject.put("imei", getIMEI());
            jsonObject.put("network", getNetworkType());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // Body of the contact mail: the app and the device it runs on.
    public String getEmailContent()
    {
        String version = "";
        try
        {
            // When the lookup fails, version stays empty and the first line ends with the app name
            // and a space.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // Example closing lines: Screen: 1080x1920 and Network: WIFI.
        return "\n\n\n-----\n" + getString(R.string.app_name) + " " + version
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"
                + "\nScreen: " + getWidth() + "x" + getHeight()
                + "\nNetwork: " + getNetworkType();
    }

    public String getString(int resId)
    {
        return context.getString(resId);
    }

    // An asset's text, or "" when it can't be read.
    public String readFromTextFile(String fileName)
    {
        // Try-with-resources closes the asset stream on every path. The bytes are gathered in
        // 4096-byte chunks and decoded as UTF-8 only at the end, so a multi-byte character split
        // across two chunks is still decoded correctly.
        try (InputStream inputStream = context.getAssets().open(fileName))
        {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) out.write(buffer, 0, read);
            return out.toString("UTF-8");
        } catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Example: "[1,2]" fails as an object but passes as an array, so the result is true. "abc" and
     * a bare number fail both and give false.
     */
    public boolean isValidJSON(String text)
    {
        try
        {
            new JSONObject(text);
        } catch (Exception e)
        {
            try
            {
                new JSONArray(text);
            } catch (Exception e1)
            {
                return false;
            }
        }
        return true;
    }

    public void toastShort(String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown alert with one OK button, which dismisses it unless the caller sets its own listener.
     */
    public Dialog showAlertDialogOK(String message)
    {
        Dialog dialog = HttpTaskUtils.showAlertDialogTryAgain(context, message);
        dialog.findViewById(R.id.linearLayout_CustomAlert_YesNo).setVisibility(View.GONE);
        dialog.findViewById(R.id.linearLayout_CustomAlert_OK).setVisibility(View.VISIBLE);
        dialog.show();
        return dialog;
    }

    /**
     * Shown alert with Yes and No, left for the caller to wire.
     */
    public Dialog showAlertDialog_TryAgain(String message)
    {
        Dialog dialog = HttpTaskUtils.showAlertDialogTryAgain(context, message);
        dialog.show();
        return dialog;
    }

    public void showExitAlert()
    {
        final Dialog dialog = showAlertDialog_TryAgain("Do you want to exit?");
        dialog.findViewById(R.id.txt_CustomAlert_Yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Dismissed first so the dialog's window does not outlive the activity that finish
                // ends.
                dialog.dismiss();
                backToPreviousActivity(true);
            }
        });
        dialog.findViewById(R.id.txt_CustomAlert_No).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    public void gotoNextActivity(Intent intent, boolean finishCurrent)
    {
        // The new activity is started before the current one is finished. finishCurrent true needs
        // an Activity context.
        context.startActivity(intent);
        if (finishCurrent) ((Activity) context).finish();
    }

    public void backToPreviousActivity(boolean finishCurrent)
    {
        // With false this does nothing.
        if (finishCurrent) ((Activity) context).finish();
    }

    public void backToAnyActivity(Intent intent, boolean finishCurrent)
    {
        // Same as gotoNextActivity; no back-stack flags are added.
        gotoNextActivity(intent, finishCurrent);
    }

    @SuppressWarnings("deprecation")
    public void setHTMLText(TextView textView, String html)
    {
        // The one-argument fromHtml is deprecated on newer API levels, hence the suppression.
        textView.setText(Html.fromHtml(html));
    }

    // A medium sans-serif face in the given colour, e.g. "#ff333333".
    public void setFontMediumNormal(View view, String colour)
    {
        // Views that are not TextViews are left unchanged. Color.parseColor throws
        // IllegalArgumentException for a string it cannot read.
        if (view instanceof TextView)
        {
            ((TextView) view).setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            ((TextView) view).setTextColor(Color.parseColor(colour));
        }
    }

    // Asks for the overlay permission where the system requires it.
    public void checkOverlayPermission()
    {
        // Below API 23 there is no runtime overlay permission, so nothing happens. The package:
        // URI opens this app's own settings page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))
        {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            gotoNextActivity(intent, false);
        }
    }

    public void aQueryNormal(ImageView imageView, String url)
    {
        new AQuery(context).id(imageView).image(url);
    }

    public void aQueryWithPlaceHolder(ImageView imageView, String url, int placeHolder)
    {
        // The placeholder is set first so a recycled view does not show its previous image while
        // the new one loads. The AQuery call turns on memory and file caching, keeps full size
        // with target width 0, and falls back to the same placeholder.
        imageView.setImageResource(placeHolder);
        new AQuery(context).id(imageView).image(url, true, true, 0, placeHolder);
    }
}

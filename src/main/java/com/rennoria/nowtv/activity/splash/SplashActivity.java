/*
 * Splash screen that shows the app version and starts the runtime-permission flow. Only when every
 * permission is granted does it run initialize, which schedules SplashInitialization to run 100 ms
 * later and sets up the ZPush service when StaticValues enables it. On denial it offers a retry
 * dialog, and if permissions were permanently denied it also offers to open the app's system
 * settings. Independently of the permission outcome, onCreate updates a first-launch tracking flag
 * and logs the hash of each signing certificate. Permission results from the system are forwarded
 * to RunTimePermissions, which calls back into the listener set in onCreate.
 */
package com.rennoria.nowtv.activity.splash;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zing.Ultron.ZPush;
import com.zing.Utill.Prefrence;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import utils.StaticValues;
import utils.common.AppPreference;
import utils.common.Utils;
import utils.helper_classes.RunTimePermissions;
import utils.httptask.HttpFunctions;
import utils.log_engine.LogReportingFunctions;

public class SplashActivity extends BaseActivity
{
    Context context;
    Utils utils;
    ProgressBar progressBar;
    TextView txtAppVersionInfo;
    /**
     * Cleared in onDestroy.
     */
    boolean isOpen = true;
    AppPreference appPreference;
    RunTimePermissions runTimePermissions;
    SplashInitialization splashInitialization;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_activity);
        context = SplashActivity.this;

        utils = new Utils(context);
        appPreference = AppPreference.getAppPreferenceInstance(context);

        LogReportingFunctions.PAGE_VIEW(context, appPreference.readRegId(), "SPLASH_PAGE");

        txtAppVersionInfo = findViewById(R.id.txt_SplashPage_AppVersion);

        progressBar = findViewById(R.id.progressBar_SplashPage);
        // Tints the indeterminate spinner white.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Uses the version name for display, unlike BaseActivity, which compares the version
            // code.
            String appVersion = pInfo.versionName;
            String strAppVersionInfo = getStaticString(R.string.key_Version) + " : " + appVersion;
            txtAppVersionInfo.setText(strAppVersionInfo);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        runTimePermissions = new RunTimePermissions(context);
        runTimePermissions.setRunTimePermissionsListener(new RunTimePermissions.RunTimePermissionsListener() {
            @Override
            public void requestFinishedSuccessfully(boolean allPermissionGranted, boolean neverAskPermissionsChecked)
            {
                if(allPermissionGranted)
                {
                    Log.i("RunTimePermissions", "Required permissions are granted");
                    // The only path into initialize, so the app never proceeds until all
                    // permissions are granted.
                    initialize();
                }else
                {
                    Log.i("RunTimePermissions", "Required permissions are not granted");

                    final Dialog tryAgainDialog = utils.showAlertDialog_TryAgain(getStaticString(R.string.key_PermissionDenied));

                    tryAgainDialog.findViewById(R.id.txt_CustomAlert_Yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // Retry restarts the whole permission request, which reports to the
                            // same listener again.
                            runTimePermissions.startUltronPermissionsProcess();
                            tryAgainDialog.dismiss();
                        }
                    });

                    tryAgainDialog.findViewById(R.id.txt_CustomAlert_No).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            tryAgainDialog.dismiss();
                            // Declining closes the dialog and leaves the splash screen through
                            // onBackPressed.
                            onBackPressed();
                        }
                    });

                    // When permissions are permanently denied, a second dialog is shown in
                    // addition to the retry dialog.
                    if(neverAskPermissionsChecked)
                    {
                        final Dialog neverAskPermissionDialog = utils.showAlertDialogOK(getStaticString(R.string.key_PermissionDeniedPermanently));

                        neverAskPermissionDialog.findViewById(R.id.txt_CustomAlert_OK).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                // Opens this package's system details page so permissions can be
                                // granted by hand.
                                Intent applicationDetailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                applicationDetailsIntent.setData(Uri.fromParts("package", getPackageName(), null));

                                utils.gotoNextActivity(applicationDetailsIntent, false);
                                neverAskPermissionDialog.dismiss();
                            }
                        });
                    }

                }
            }
        });
       // The listener is set before this call so no result can be missed.
       runTimePermissions.startUltronPermissionsProcess();
   // These two calls run straight after the request starts, whatever the permission outcome.
   googleTracking();

   FB_HASH_KEY();

    }

    void initialize()
    {
        splashInitialization = new SplashInitializationImpl(context, utils);

        final Handler handler = new Handler();
        // SplashInitialization.initialize runs 100 ms later, on the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        splashInitialization.initialize();
                    }
                });
            }
        }, 100);

        // Runs immediately, so push setup starts before the delayed initialization.
        ultronInitialization();
    }


    void ultronInitialization()
    {
        if(StaticValues.needULTRON)
        {
            ZPush.getInstance(this).setIcon(R.mipmap.ic_launcher);
            // The ZPush preferences are written before initPush so they are in place when it
            // starts.
            Prefrence.getInstance(this).writeRegisterGcm(true);
            Prefrence.getInstance(this).writeTestingMode(true);
            Prefrence.getInstance(this).writeQuickPush(true);

            System.out.println("ULTRON_REG_URL : " + HttpFunctions.ultronRegUrl);

            ZPush.getInstance(getApplicationContext()).initPush(HttpFunctions.ultronRegUrl, StaticValues.appNameForULTRON, StaticValues.appIDForULTRON);
        }
    }

    public void googleTracking()
    {
        // The flag is written on the first launch only; later launches only log.
        if(!appPreference.readGT1stHit())
        {
            System.out.println("GOOGLE TRACKING HIT FOR Very 1st TIME");
            appPreference.writeGT1stHit();
        }else
        {
            System.out.println("GOOGLE TRACKING HIT : Next Time : No Need Hit");
        }
    }


    @Override
    public void onBackPressed()
    {
        utils.backToPreviousActivity(true);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        isOpen = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // runTimePermissions is created in onCreate before any request, and the null check covers
        // results arriving without one.
        if (runTimePermissions != null) runTimePermissions.requestedPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * For each signing certificate it computes a SHA digest, Base64-encodes it and logs it. Lookup
     * or algorithm failures are ignored, so it never stops startup.
     */
    public void FB_HASH_KEY() {
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                // A new digest object per signature keeps each hash independent of the previous
                // one.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

}

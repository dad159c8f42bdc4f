/*
 * Shows the URL passed in the intent extras inside a WebView. An "isAboutUs" extra switches the
 * page-view label and shows a localized heading; otherwise the heading is hidden. Every link is
 * loaded inside the same WebView, and the back action walks the WebView history before leaving the
 * activity, whether it comes from the header button or the system back key.
 */
package com.rennoria.nowtv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennoria.nowtv.R;

import utils.common.AppPreference;
import utils.common.Utils;
import utils.log_engine.LogReportingFunctions;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity
{
    Context context;
    ProgressBar progressBar;
    Utils utils;
    Bundle bundle;
    FragmentManager fragmentManager;
    String strUrl = "";
    WebView webView;
    boolean isAboutUsPage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_activity);

        context = WebActivity.this;
        utils = new Utils(context);
        fragmentManager = getSupportFragmentManager();

        // Extras are optional; without them strUrl stays "" and isAboutUsPage stays false, so the
        // banner label is logged and the heading hidden.
        bundle = getIntent().getExtras();
        if(bundle != null)
        {
            strUrl = bundle.getString("url", "");
            isAboutUsPage = bundle.getBoolean("isAboutUs", false);
            System.out.println("WebView URL : " + strUrl);
        }

        // Only one page-view event is logged per creation, and the flag picks its label.
        if(isAboutUsPage) LogReportingFunctions.PAGE_VIEW(context, AppPreference.getAppPreferenceInstance(context).readRegId(), "ABOUT_US_PAGE");
        else LogReportingFunctions.PAGE_VIEW(context, AppPreference.getAppPreferenceInstance(context).readRegId(), "BANNER_URL_LOADING_PAGE");

        TextView txtHeading = findViewById(R.id.txt_WebView_Heading);
        if(isAboutUsPage)
        {
            txtHeading.setVisibility(View.VISIBLE);
            // Relies on BaseActivity having parsed the static contents in super.onCreate, which
            // runs first.
            txtHeading.setText(getStaticString(R.string.key_AboutUs));
        }else
        {
            txtHeading.setVisibility(View.GONE);
        }

        // The header button goes through onBackPressed so it follows the same history-first rule
        // as the hardware back key.
        findViewById(R.id.relativeLayoutHeaderLeft).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar_webView);

        // JavaScript is enabled before loadUrl so the first page can run scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(strUrl);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loading the URL here and returning true keeps every navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // The bar is only ever hidden; later navigations do not show it again because
                // onPageStarted does nothing extra.
                progressBar.setVisibility(View.GONE);
            }
        });




    }

    @Override
    public void onBackPressed()
    {
        // Each back press first steps back through the pages visited in the WebView.
        if (webView.canGoBack())
        {
            webView.goBack();
        }else
        {
            // Leaves the activity only when there is no WebView history left.
            utils.backToPreviousActivity(true);
        }
    }
}

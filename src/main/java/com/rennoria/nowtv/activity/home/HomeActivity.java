/*
 * Hosts the main screen: it builds a header, a left drawer menu from category JSON cached in the
 * local database for the selected language, and a progress dialog, then loads the home fragment
 * into the main container. Every fragment switch goes through the static changingFragment, which
 * shares the static Loading dialog, fragmentManager and shouldLoadFragment flag with the instance;
 * onResume reopens the home fragment after a failed switch. A subscription flag in preferences
 * decides whether the header and drawer subscribe buttons and the subscription popup appear. The
 * settings popup changes the language by downloading or reusing stored static contents, then
 * restarts at the splash screen in a cleared task.
 */
package com.rennoria.nowtv.activity.home;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zing.Ultron.ZPush;
import com.rennoria.nowtv.ApplicationClass;
import com.rennoria.nowtv.NetworkChangeReceiver;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;
import com.rennoria.nowtv.activity.WebActivity;
import com.rennoria.nowtv.activity.splash.SplashActivity;
import com.rennoria.nowtv.fragment.details.DetailsFragment;
import com.rennoria.nowtv.fragment.home.HomeFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.StaticValues;
import utils.common.AppPreference;
import utils.common.StaticStrings;
import utils.common.Utils;
import utils.db_functions.LocalDB;
import utils.helper_classes.PrivacyPolicyPopup;
import utils.helper_classes.RunTimePermissions;
import utils.helper_classes.SubscriptionPopup;
import utils.httptask.APIS;
import utils.httptask.HttpFunctions;
import utils.httptask.HttpTaskGet;
import utils.httptask.ProgressDialogEx;
import utils.log_engine.LogReportingFunctions;

@SuppressWarnings({"FieldCanBeLocal", "ResultOfMethodCallIgnored", "ConstantConditions"})
public class HomeActivity extends BaseActivity {

    public Context context;
    // Static so the static changingFragment can use it. It is created in onCreate, and
    // changingFragment calls show on it outside its try block, so an instance must have been
    // created before any fragment switch.
    public static ProgressDialogEx Loading;
    public AppPreference appPreference;
    public LocalDB localDB;
    public Utils utils;
    public HomeModel homeModel;

    public CoordinatorLayout coordinatorLayout;
    Snackbar snackbar;

    public RelativeLayout relativeLayoutHeader;
    public ImageView imgLeftBack, imgLeftMenu;
    TextView txtHeaderSubs;

    public DrawerLayout drawerLayout;
    LinearLayout linearLayoutLeftMenu;
    RunTimePermissions runTimePermissions;

    // Five parallel lists with one entry per drawer item, in the order of the "list" array, so
    // index i means the same item in each list. Each drawer row's tag holds that index.
    ArrayList<String> leftMenuCatIds = new ArrayList<>(),
            leftMenuChannelIds = new ArrayList<>(),
            leftMenuNames = new ArrayList<>(),
            leftMenuDetailUrls = new ArrayList<>(),
            leftMenuImageUrls = new ArrayList<>();
    // Start as static strings; setLeftMenuView overwrites the button texts with "header_btn_txt"
    // and "normal_btn_txt" when the cached category JSON has them.
    String headerName = "", headerSubsBtnText = "", leftSubsBtnText = "";
    // Drawer subscribe/unsubscribe button of the menu view that was built last. It stays null
    // until setLeftMenuView has inflated the menu.
    TextView txtLeftSubUnSub;

    NetworkChangeReceiver networkChangeReceiver;
    // Static and reassigned on every onCreate, so it always belongs to the most recently created
    // instance.
    static FragmentManager fragmentManager;
    // changingFragment sets it to true when a switch throws and to false after a committed
    // replace. onResume reopens the home fragment while it is true.
    static boolean shouldLoadFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_activity);
        context = HomeActivity.this;
        utils = new Utils(context);
        appPreference = AppPreference.getAppPreferenceInstance(context);
        localDB = new LocalDB(context);
        // Must be assigned before doInitialProcess further down, which passes it to
        // changingFragment.
        fragmentManager = getSupportFragmentManager();
        homeModel = new HomeModelImpl(context, utils);

        //Setting Progress Dialog
        Loading = new ProgressDialogEx(context);
        // Shown right away. changingFragment shows it again and dismisses it only when it commits
        // nothing or throws, so after a commit the dialog stays up.
        Loading.setMessage(getStaticString(R.string.key_Processing));
        Loading.show();

        relativeLayoutHeader = findViewById(R.id.relativeLayoutHeader);
        imgLeftBack = findViewById(R.id.imgHeaderLeftBack);
        imgLeftMenu = findViewById(R.id.imgHeaderLeftMenu);
        ImageView imgRight = findViewById(R.id.imgHeaderRight);
        // Root-screen header state: the menu icon is shown and the back arrow hidden.
        // onBackPressed restores this pair when popping back to the root entry.
        imgLeftBack.setVisibility(View.INVISIBLE);
        imgLeftMenu.setVisibility(View.VISIBLE);
        imgRight.setVisibility(View.INVISIBLE);

        txtHeaderSubs = findViewById(R.id.txtHeaderSubscribe);
        txtHeaderSubs.setText(getStaticString(R.string.key_Subscribe1));

        imgLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imgLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subscription state is refreshed before the drawer opens, so the drawer
                // button reflects any change since the menu was built.
                if (drawerLayout.isDrawerOpen(Gravity.START))
                    drawerLayout.closeDrawer(Gravity.START);
                else {
                    checkSubscriptionStatus();
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // readLanguages holds the JSON language array that settingPopup parses. An empty
                // string means no languages, so a notice is shown instead of the popup.
                if (appPreference.readLanguages().length() > 0)
                    settingPopup();
                else
                    utils.showAlertDialogOK(getStaticString(R.string.key_ComingSoon));
            }
        });

        txtHeaderSubs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the user is already subscribed, the popup is skipped and false is returned.
                // Both analytics calls below run either way.
                checkAndOpenSubscriptionPopup(context, utils);
                LogReportingFunctions.BUTTON_CLICK_ACTION(context, appPreference.readRegId(), "SUBSCRIBE");
                ApplicationClass.getInstance().eventClickAction("SUBSCRIBE");
            }
        });

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        drawerLayout = findViewById(R.id.drawer_layout);
        linearLayoutLeftMenu = findViewById(R.id.drawer_LeftMenu);
        // The drawer container and header button looked up above must exist first, because
        // setLeftMenuView writes into both. Only then come the expiry alert and the first
        // fragment.
        setLeftMenuView();
        showExpiryAlertIfNeed();
        doInitialProcess();
        /*
         * Push Notification : Show Mode Dialog
         */
        try {
            // Wrapped so that a failure in the push dialog or the overlay-permission check cannot
            // abort onCreate after the screen is already built.
            ZPush.getInstance(this).checkAndShowDialog(this, getResources().getString(R.string.app_name));
            utils.checkOverlayPermission();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Action only for particular packagers
        StaticValues.doActionForThisParticularPackager(this);
    }

/*
* Left Menu View
* */

    public void setLeftMenuView() {
        // Fresh lists on every call, so rebuilding the menu never appends duplicate items to the
        // old ones.
        leftMenuCatIds = new ArrayList<>();
        leftMenuChannelIds = new ArrayList<>();
        leftMenuNames = new ArrayList<>();
        leftMenuDetailUrls = new ArrayList<>();
        leftMenuImageUrls = new ArrayList<>();
        headerName = getStaticString(R.string.key_AppName);
        headerSubsBtnText = getStaticString(R.string.key_Subscribe1);
        leftSubsBtnText = getStaticString(R.string.key_Subscribe2);
        localDB.open();
        String categories = localDB.getCategoriesByLangId(appPreference.readSelectedLanguage());
        localDB.close();
        // An empty string means nothing is cached for this language. The defaults then stay, and
        // the drawer shows only the fixed contact, about and privacy entries.
        if (categories.length() > 0) {
            try {
                JSONObject rootObj = new JSONObject(categories);
                // Stored in preferences because the contact, about and privacy click handlers read
                // these values later, not from the JSON. The shared defaults apply when a key is
                // absent.
                appPreference.writeContactUsMailId(rootObj.optString("admin_mail", StaticStrings.contactUsMailId));
                appPreference.writeAboutUsUrl(rootObj.optString("aboutus", StaticStrings.aboutUsUrl));
                appPreference.writePolicyUrl(rootObj.optString("privacy_policy", StaticStrings.policyUrl));
                headerSubsBtnText = rootObj.optString("header_btn_txt", getStaticString(R.string.key_Subscribe1));
                leftSubsBtnText = rootObj.optString("normal_btn_txt", getStaticString(R.string.key_Subscribe2));
                // getJSONArray throws when "list" is missing, and the catch below swallows it. The
                // mail, URLs and button texts saved above are kept.
                JSONArray listArray = rootObj.getJSONArray("list");
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject obj = listArray.getJSONObject(i);
                    // optString never throws, so all five adds for one item happen together. The
                    // lists stay equal in length even if a later getJSONObject fails.
                    leftMenuCatIds.add(obj.optString("cat_id", "0"));
                    leftMenuChannelIds.add(obj.optString("channel_id", "0"));
                    leftMenuNames.add(obj.optString("text"));
                    leftMenuDetailUrls.add(obj.optString("url"));
                    leftMenuImageUrls.add(obj.optString("ic_url"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Inflated without attaching. The finished view is added to the drawer only at the end,
        // after the old contents are removed.
        final View view = LayoutInflater.from(context).inflate(R.layout.home_leftmenu_view, linearLayoutLeftMenu, false);
        LinearLayout linearLayoutLeftMenuPopup = view.findViewById(R.id.linearLayout_LeftMenu);
        TextView txtLeftMenuContactUs = view.findViewById(R.id.txt_LeftMenu_ContactUs);
        TextView txtLeftMenuAboutUs = view.findViewById(R.id.txt_LeftMenu_AboutUs);
        TextView txtLeftMenuPrivacyPolicy = view.findViewById(R.id.txt_LeftMenu_PrivacyPolicy);
        TextView txtSubUnSub = view.findViewById(R.id.txt_LeftMenu_SubUnSub);
        txtLeftMenuContactUs.setText(getStaticString(R.string.key_ContactUs));
        txtLeftMenuAboutUs.setText(getStaticString(R.string.key_AboutUs));
        txtLeftMenuPrivacyPolicy.setText(getStaticString(R.string.key_Policy));
        txtHeaderSubs.setText(headerSubsBtnText);
        txtSubUnSub.setText(leftSubsBtnText);
        // Must be set before checkSubscriptionStatus, which sets this button's visibility, text
        // and click listener.
        txtLeftSubUnSub = txtSubUnSub;
        checkSubscriptionStatus();
        for (int i = 0; i < leftMenuChannelIds.size(); i++) {
            final View customView = LayoutInflater.from(context).inflate(R.layout.home_leftmenu_custom, linearLayoutLeftMenuPopup, false);
            ImageView imageView = customView.findViewById(R.id.img_LeftMenu_custom);
            TextView textView = customView.findViewById(R.id.txt_LeftMenu_custom);
            LinearLayout linearLayout = customView.findViewById(R.id.linearLayout_LeftMenu_custom);
            // Each icon is a square half of utils.getSize() on a side; for example, 120 gives a 60
            // by 60 image.
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(utils.getSize() / 2, utils.getSize() / 2));
            // An item with no icon URL hides the image, so its text alone fills the row.
            if (leftMenuImageUrls.get(i).length() > 0)
                utils.aQueryNormal(imageView, leftMenuImageUrls.get(i));
            else
                imageView.setVisibility(View.GONE);
            textView.setText(leftMenuNames.get(i));
            // The index stored here is read back in the click handler to find this item's URL and
            // ids in the parallel lists.
            linearLayout.setTag(i);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.closeDrawer(Gravity.START);

                    // The tag is the row index as a string, so "3" becomes 3 and selects the
                    // fourth item.
                    final int id = Integer.valueOf(v.getTag().toString().trim());
                    final String url = leftMenuDetailUrls.get(id);
                    // A response with "result" true opens DetailsFragment with the raw JSON, and
                    // false shows a no-data alert. A response that cannot be parsed is only
                    // logged.
                    homeModel.getVideoDetails(url, leftMenuCatIds.get(id), leftMenuChannelIds.get(id), new HomeModel.VideoDetailsListener() {
                        @Override
                        public void success(String result) {
                            try {
                                if (new JSONObject(result).optBoolean("result"))
                                    changingFragment(fragmentManager, DetailsFragment.getInstance(result));
                                else
                                    utils.showAlertDialogOK(getStaticString(R.string.key_NoData));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            linearLayoutLeftMenuPopup.addView(customView);
        }

        txtLeftMenuContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogReportingFunctions.BUTTON_CLICK_ACTION(context, appPreference.readRegId(), "CONTACT_US");
                ApplicationClass.getInstance().eventClickAction("CONTACT_US");
                // An empty mailto: URI with ACTION_SENDTO limits the chooser to mail apps. The
                // recipient, subject and body travel as extras.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{appPreference.readContactUsMailId()});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, StaticValues.contactUsSubject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, utils.getEmailContent());
                try {
                    utils.gotoNextActivity(Intent.createChooser(emailIntent, "Send mail..."), false);
                    drawerLayout.closeDrawer(Gravity.START);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        txtLeftMenuAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogReportingFunctions.BUTTON_CLICK_ACTION(context, appPreference.readRegId(), "ABOUT_US");
                ApplicationClass.getInstance().eventClickAction("ABOUT_US");
                // Opens the about page URL that setLeftMenuView stored in preferences, or the
                // static default when the JSON had none.
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", appPreference.readAboutUsUrl());
                intent.putExtra("isAboutUs", true);
                utils.gotoNextActivity(intent, false);
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        txtLeftMenuPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogReportingFunctions.BUTTON_CLICK_ACTION(context, appPreference.readRegId(), "PRIVACY_POLICY");
                ApplicationClass.getInstance().eventClickAction("PRIVACY_POLICY");
                // Logs the click like the other entries. Unlike contact and about, this leaves the
                // drawer open behind the popup.
                new PrivacyPolicyPopup(context, false).show(null);
            }
        });

        view.findViewById(R.id.img_LeftMenu_Close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START))
                    drawerLayout.closeDrawer(Gravity.START);
            }
        });

        // Clearing before adding makes a rebuild replace the previous menu, so the drawer always
        // holds a single menu view.
        linearLayoutLeftMenu.removeAllViews();
        linearLayoutLeftMenu.addView(view);
    }

    public void checkSubscriptionStatus() {
        try {
            // The header button shows only while unsubscribed. The same preference flag decides
            // the drawer button below.
            if (appPreference.readSubscriptionStatus())
                txtHeaderSubs.setVisibility(View.INVISIBLE);
            else
                txtHeaderSubs.setVisibility(View.VISIBLE);
            if (txtLeftSubUnSub != null) {
                // When subscribed, the drawer button is hidden even though its text is switched to
                // the unsubscribe string.
                if (appPreference.readSubscriptionStatus()) {
                    txtLeftSubUnSub.setVisibility(View.GONE);
                    txtLeftSubUnSub.setText(getStaticString(R.string.key_UnSubscribe));
                } else {
                    txtLeftSubUnSub.setVisibility(View.VISIBLE);
                    txtLeftSubUnSub.setText(leftSubsBtnText);
                }
            }
            // Re-attached on every call, replacing the previous listener. Clicking while
            // subscribed only clears the local preference flag, then calls this method again to
            // update both buttons.
            txtLeftSubUnSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (appPreference.readSubscriptionStatus()) {
                        appPreference.writeSubscriptionStatus(false);
                        utils.toastShort("Unsubscribed!");
                        checkSubscriptionStatus();
                    } else {
                        checkAndOpenSubscriptionPopup(context, utils);
                        LogReportingFunctions.BUTTON_CLICK_ACTION(context, appPreference.readRegId(), "SUBSCRIBE");
                        ApplicationClass.getInstance().eventClickAction("LEFT_SUBSCRIBE");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showExpiryAlertIfNeed() {
        // The alert needs both conditions: the expiry flag is set and the alert has not been
        // acknowledged yet. Either button records acknowledgement, so it is shown at most once
        // until that flag is reset.
        if (appPreference.readExpiryStatusAfterSubs()) {
            if (!appPreference.readExpiryAlertBoxStatus()) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.expiry_alert);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                TextView txtHeading = dialog.findViewById(R.id.txt_ExpiryAlert_Heading);
                TextView txtMessage = dialog.findViewById(R.id.txt_ExpiryAlert_Message);
                TextView txtLater = dialog.findViewById(R.id.txt_ExpiryAlert_Later);
                TextView txtPurchase = dialog.findViewById(R.id.txt_ExpiryAlert_Purchase);
                txtHeading.setText(((BaseActivity) context).getStaticString(R.string.key_HWExpired));
                txtMessage.setText(((BaseActivity) context).getStaticString(R.string.key_HWExpiryAlert));
                txtLater.setText(((BaseActivity) context).getStaticString(R.string.key_HWLater));
                txtPurchase.setText(((BaseActivity) context).getStaticString(R.string.key_HWPurchase));
                txtLater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        appPreference.writeExpiryAlertBoxStatus(true);
                    }
                });
                txtPurchase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the subscription popup, unless the user is already subscribed,
                        // before closing the alert and recording acknowledgement.
                        checkAndOpenSubscriptionPopup(context, utils);
                        dialog.dismiss();
                        appPreference.writeExpiryAlertBoxStatus(true);
                    }
                });
                // Cannot be cancelled by back or by an outside touch, so the user must pick Later
                // or Purchase.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    // Static so other screens can call it. Returns true when the popup was shown and false when
    // the user is already subscribed.
    public static boolean checkAndOpenSubscriptionPopup(Context context, Utils util) {
        if (AppPreference.getAppPreferenceInstance(context).readSubscriptionStatus())
            return false;
        new SubscriptionPopup(context, util).show();
        return true;
    }

    public void doInitialProcess() {
        openHomeFragment();
    }

    public void snackBarConnectionAlert(final HomeModel.SnackBarRetryListener snackBarRetryListener) {
        // With a network, any current snackbar is dismissed and cleared and nothing else happens.
        // Without one, an indefinite snackbar with a Retry action is shown.
        if (utils.isNetworkAvailable()) {
            if (snackbar != null) {
                snackbar.dismiss();
                snackbar = null;
            }
            return;
        }
        snackbar = Snackbar.make(coordinatorLayout, getStaticString(R.string.key_NoNet), Snackbar.LENGTH_INDEFINITE)
                .setAction(getStaticString(R.string.key_Retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared so the next call builds a new snackbar. With no listener, Retry
                        // runs this check again, which keeps showing the snackbar until the
                        // network returns.
                        snackbar = null;
                        if (snackBarRetryListener == null)
                            snackBarConnectionAlert(null);
                        else
                            snackBarRetryListener.retry();
                    }
                });
        snackbar.setActionTextColor(Color.RED);
        View snackBarView = snackbar.getView();
        // snackbar_text is the id of the message view inside the design library's snackbar layout.
        // Looking it up allows the text to be recoloured.
        TextView snackBarTextView = snackBarView.findViewById(R.id.snackbar_text);
        snackBarTextView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    void openHomeFragment() {
        changingFragment(fragmentManager, HomeFragment.getInstance());
    }

    // The fragment's class name is both its back-stack name and its tag, so each class has at most
    // one findable tag.
    public static void changingFragment(FragmentManager fragmentManager, Fragment fragment) {
        Loading.show();
        try {
            String backStateName = fragment.getClass().getName();
            System.out.println("Fragment Tag Name : " + backStateName);
            // Pops any entries above the newest entry with this name, leaving that entry on top,
            // and returns whether it was found. With stack [Home, Details], passing HomeFragment
            // pops Details and returns true.
            boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);
            String currentFragmentName = "";
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.main_fragment);
            if (currentFragment != null) {
                currentFragmentName = currentFragment.getClass().getName();
                System.out.println("Current FragmentName : " + currentFragmentName);
            }
            // Read as (not popped and no fragment with this tag) or the current fragment is
            // DetailsFragment. With [Home, Details], a new DetailsFragment pops nothing, finds
            // Details current and adds a second Details entry. With [Home], passing HomeFragment
            // pops to Home and commits nothing.
            if (!fragmentPopped && fragmentManager.findFragmentByTag(backStateName) == null
                    || currentFragmentName.equalsIgnoreCase(DetailsFragment.class.getName())) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.main_fragment, fragment, backStateName);
                ft.addToBackStack(backStateName);
                ft.commit();
                shouldLoadFragment = false;
            } else
                Loading.dismiss();
        } catch (Exception e) {
            // Makes onResume retry the home fragment on the next resume.
            shouldLoadFragment = true;
            Loading.dismiss();
            e.printStackTrace();
        }
    }

    public void settingPopup() {
        // The buttons are not in a RadioGroup, so each click handler walks this list and checks
        // only the buttons whose tags match the clicked key, ignoring case.
        final ArrayList<RadioButton> radioButtons = new ArrayList<>();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.setting_popup);
        if (dialog.getWindow() != null)
            dialog.getWindow().setLayout((utils.getWidth() - 5), RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout linearLayoutList = dialog.findViewById(R.id.linearLayout_SettingPopup_List);
        TextView txtHeader = dialog.findViewById(R.id.txt_SettingPopup_Heading);
        TextView txtApply = dialog.findViewById(R.id.txt_SettingPopup_Apply);
        txtHeader.setText(((BaseActivity) context).getStaticString(R.string.key_SettingTitle));
        txtApply.setText(((BaseActivity) context).getStaticString(R.string.key_Apply));
        try {
            // Each array entry needs "name" and "key". A missing field throws, stopping the list
            // at that entry but keeping the buttons already added.
            JSONArray languages = new JSONArray(appPreference.readLanguages());
            for (int i = 0; i < languages.length(); i++) {
                JSONObject object = languages.getJSONObject(i);
                final View view = LayoutInflater.from(context).inflate(R.layout.setting_custom, linearLayoutList, false);
                final RadioButton radioButton = view.findViewById(R.id.radioButton_SettingPopup);
                String name = object.getString("name");
                String key = object.getString("key");
                radioButton.setText(name);
                radioButton.setTag(key);
                // The current language starts checked, so pressing Apply without a change just
                // closes the popup.
                if (key.equalsIgnoreCase(appPreference.readSelectedLanguage()))
                    radioButton.setChecked(true);
                else
                    radioButton.setChecked(false);
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = v.getTag().toString().trim();
                        for (RadioButton rb : radioButtons) {
                            if (rb.getTag().toString().trim().equalsIgnoreCase(tag))
                                rb.setChecked(true);
                            else
                                rb.setChecked(false);
                        }
                    }
                });
                utils.setFontMediumNormal(radioButton, utils.getString(R.color.black_mild));
                radioButtons.add(radioButton);
                linearLayoutList.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Takes the last checked button's key and stays empty when none is checked.
                String selectedLanguage = "";
                for (RadioButton rb : radioButtons) {
                    if (rb.isChecked())
                        selectedLanguage = rb.getTag().toString().trim();
                }
                if (!appPreference.readSelectedLanguage().equalsIgnoreCase(selectedLanguage)) {
                    // Online, the contents are downloaded. Offline, stored contents for the
                    // language are reused if present; otherwise a try-again dialog appears whose
                    // Yes retries the download and whose No closes both dialogs.
                    if (utils.isNetworkAvailable()) {
                        getStaticContents(dialog, selectedLanguage);
                    } else {
                        localDB.open();
                        if (localDB.staticContentsAlreadyExists(selectedLanguage)) {
                            appPreference.writeSelectedLanguage(selectedLanguage);
                            appPreference.writeStaticContents(localDB.getStaticContentsByLangId(selectedLanguage));
                            Intent intent = new Intent(context, SplashActivity.class);
                            // The new-task and clear-task flags discard this activity stack, so
                            // the app restarts from the splash screen and reloads everything in
                            // the new language.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            utils.backToAnyActivity(intent, true);
                            dialog.dismiss();
                        } else {
                            final Dialog tryAgainDialog = utils.showAlertDialog_TryAgain(getStaticString(R.string.key_NetIssueTryAgain));
                            final String finalSelectedLanguage = selectedLanguage;
                            tryAgainDialog.findViewById(R.id.txt_CustomAlert_Yes).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getStaticContents(dialog, finalSelectedLanguage);
                                    tryAgainDialog.dismiss();
                                }
                            });
                            tryAgainDialog.findViewById(R.id.txt_CustomAlert_No).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    tryAgainDialog.dismiss();
                                }
                            });
                            tryAgainDialog.show();
                        }
                        // Closed after either offline branch. The try-again handlers run later
                        // through getStaticContents and do not use this connection.
                        localDB.close();
                    }
                } else
                    dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void getStaticContents(final Dialog dialog, final String finalSelectedLanguage) {
        // Requests the static contents for the chosen language. The language is saved only on
        // success, so a failed request leaves the previous language and the popup in place.
        HttpTaskGet getTask = new HttpTaskGet(context, utils, appPreference, APIS.SET_LANGUAGE, StaticStrings.manual, false);
        getTask.setGetDataListener(new HttpTaskGet.GetDataListener() {
            @Override
            public void successListener(String result) {
                appPreference.writeSelectedLanguage(finalSelectedLanguage);
                appPreference.writeStaticContents(result);
                String selectedLanguage = appPreference.readSelectedLanguage();
                localDB.open();
                // Keeps a single stored row per language: an existing one is overwritten,
                // otherwise a new one is inserted. The settings popup can then reuse it offline.
                if (localDB.staticContentsAlreadyExists(selectedLanguage))
                    localDB.updatingStaticContents(selectedLanguage, result);
                else
                    localDB.insertingStaticContents(selectedLanguage, result);
                localDB.close();
                Intent intent = new Intent(context, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                utils.backToAnyActivity(intent, true);
                dialog.dismiss();
            }

            @Override
            public void failedListener() {
            }

            @Override
            public void backActionListener() {
                // Backing out of the request closes the settings popup without changing the
                // language.
                dialog.dismiss();
            }
        });
        getTask.execute(HttpFunctions.getStaticContents(utils, finalSelectedLanguage));
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // shouldLoadFragment is true only after changingFragment threw, so a failed switch is
            // retried once the activity is in the foreground again.
            if (shouldLoadFragment)
                openHomeFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered once, on the first start; onDestroy unregisters it.
        if (networkChangeReceiver != null) return;
        try {
            // Listens for both connectivity and Wi-Fi state broadcasts while the activity exists.
            networkChangeReceiver = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            registerReceiver(networkChangeReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (networkChangeReceiver != null)
            unregisterReceiver(networkChangeReceiver);
    }

    @Override
    public void onBackPressed() {
        try {
            // An open drawer takes the back press first; only a closed drawer lets it reach the
            // fragment stack.
            if (drawerLayout.isDrawerOpen(Gravity.START))
                drawerLayout.closeDrawer(Gravity.START);
            else {
                Fragment mainFragment = fragmentManager.findFragmentById(R.id.main_fragment);
                String currentFragmentName = mainFragment.getClass().getName();
                System.out.println("Current FragmentName : " + currentFragmentName);
                System.out.println("BackStackEntryCount : " + fragmentManager.getBackStackEntryCount());
                // With one entry, a root other than home is replaced by the home fragment, and the
                // home root asks to exit instead of popping the last entry.
                if (fragmentManager.getBackStackEntryCount() == 1) {
                    if (!currentFragmentName.equalsIgnoreCase(HomeFragment.class.getName()))
                        openHomeFragment();
                    else
                        utils.showExitAlert();
                } else {
                    if (currentFragmentName.equalsIgnoreCase(DetailsFragment.class.getName())) {
                        // A full-screen details view leaves full screen on back instead of popping
                        // its entry.
                        if (((DetailsFragment) mainFragment).isFullScreenView) {
                            ((DetailsFragment) mainFragment).switchOrientation();
                            return;
                        }
                    }

                    // Popping from two entries leaves only the root, so the menu icon returns and
                    // the drawer can be swiped open again.
                    if (fragmentManager.getBackStackEntryCount() == 2) {
                        imgLeftBack.setVisibility(View.INVISIBLE);
                        imgLeftMenu.setVisibility(View.VISIBLE);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                    }
                    super.onBackPressed();
                }
            }
        } catch (Exception e) {
            // Any failure here, such as an empty container, ends in leaving the activity through
            // backToPreviousActivity.
            e.printStackTrace();
            utils.backToPreviousActivity(true);
        }
    }

    // Holds the helper that started a permission request so the result can be forwarded to it
    // below. Results are dropped while none is set.
    public void setRunTimePermissions(RunTimePermissions runTimePermissions) {
        this.runTimePermissions = runTimePermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (runTimePermissions != null)
            runTimePermissions.requestedPermissionsResult(requestCode, permissions, grantResults);
    }
}

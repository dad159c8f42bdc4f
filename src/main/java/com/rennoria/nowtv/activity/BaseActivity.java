/*
 * Base activity that loads the app's localized static texts. On every creation it refreshes the
 * cached contents from the bundled contents.txt when the cache is empty or the stored version code
 * differs from the installed one, and mirrors the same text into the local database row for the
 * selected language. It then parses the "contents" object into jsonObject. getStaticString uses
 * that object to turn a string resource into display text, so subclasses must call super.onCreate
 * before calling getStaticString.
 */
package com.rennoria.nowtv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.common.AppPreference;
import utils.common.Utils;
import utils.db_functions.LocalDB;

@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity
{
    Context context=this;
    /**
     * Starts empty, so if parsing fails getStaticString falls back to the raw resource text
     * instead of throwing.
     */
    JSONObject jsonObject = new JSONObject();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils utils = new Utils(context);
        AppPreference appPreference = AppPreference.getAppPreferenceInstance(context);

        String appVersion = "";
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The version code becomes a string, for example 13 becomes "13"; it stays "" if the
            // package lookup fails.
            appVersion =  pInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }


        // For example, a stored version "12" with an installed "13" forces a reload of
        // contents.txt even though the cache is not empty.
        if(appPreference.readStaticContents().length() == 0 || !appPreference.readAppVersion().equalsIgnoreCase(appVersion))
        {
            appPreference.writeStaticContents(utils.readFromTextFile("contents.txt"));
            appPreference.writeAppVersion(appVersion);


            String selected_lang = appPreference.readSelectedLanguage();
            LocalDB db= new LocalDB(context);
            db.open();
            // Update or insert keeps a single stored copy per language rather than adding a new
            // row on each refresh.
            if(db.staticContentsAlreadyExists(selected_lang)){
                db.updatingStaticContents(selected_lang,utils.readFromTextFile("contents.txt"));
            }else{
                db.insertingStaticContents(selected_lang,utils.readFromTextFile("contents.txt"));
            }
            db.close();

        }
        try
        {
            // Runs after the refresh step, so it always reads the freshly written contents when a
            // reload happened.
            jsonObject = new JSONObject(appPreference.readStaticContents()).getJSONObject("contents");
        } catch (Exception e) {
            e.printStackTrace();
        }




    }
    public JSONArray getLanguages(Utils utils){
        JSONArray jsonArray=new JSONArray();
        try {
            // Returns an empty array if the file is unreadable or has no "languages" array.
            jsonArray=new JSONObject(utils.readFromTextFile("languages.txt")).getJSONArray("languages");
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonArray;
    }

    public String getStaticString(int integerStaticString_ID)
    {
        String key = getString(integerStaticString_ID);
        String value = "";
        try
        {
            value = jsonObject.optString(key);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // A missing or blank value falls back to the resource text itself, so callers always get a
        // non-empty label when the resource is non-empty.
        if(value.trim().length() == 0) value = key;

        System.out.println("STATIC_STRING :- KEY:-> " + key + ", VALUE:-> " + value);
        return value;
    }
}

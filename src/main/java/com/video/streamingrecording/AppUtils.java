/*
 * Stores and reads three string settings through SharedPreferences opened in private mode: a time
 * limit and a permission value in one preferences handle and a switch value in another. The
 * constructor must run before any getter or setter, because it assigns the static handles that
 * every instance shares, and a later construction replaces them for all instances.
 */
package com.video.streamingrecording;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AppUtils {
    private static final String SHARED_PREFS = "";
    private static final String SHARED_SWITCH = "";
    private static final String switches = "0";
    private static final String Timelim = "1";
    private static SharedPreferences prefs;
    private static SharedPreferences switchPrefs;
    private static SharedPreferences.Editor edit;
    public AppUtils(Context context)
    {
        prefs = context.getSharedPreferences(SHARED_PREFS,Context.MODE_PRIVATE);
        switchPrefs = context.getSharedPreferences(SHARED_SWITCH,Context.MODE_PRIVATE);
    }

    public void settimelim(String value){
        // A fresh editor is taken on each write, and commit() writes synchronously before
        // returning.
        edit = prefs.edit();
        edit.putString(Timelim,value);
        edit.commit();
    }
    /**
     * Returns "1" both when nothing is stored and when an empty string was stored, so callers
     * never get an empty time limit.
     */
    public String gettimelim(){
        if(TextUtils.isEmpty(prefs.getString(Timelim,"1")))
        {
            return "1";
        }else {
            return prefs.getString(Timelim, "1");
        }
    }
    public void setswitch(String value){
        edit = switchPrefs.edit();
        edit.putString(switches,value);
        edit.commit();
    }
    /**
     * Returns an empty string until setswitch has been called.
     */
    public String getswitch(){
        return switchPrefs.getString(switches,"");
    }

    public void setredexpermisn(String x) {
        edit = prefs.edit();
        edit.putString("permision", x);
        edit.commit();
    }
    public String getredexpermisn() {
        return prefs.getString("permision","");
    }

}

/*
 * Keeps strings across starts in the "versioning" shared preferences, reached through whichever
 * activity Utility.mainActivity holds; the instance setValue and the static get use the same file.
 */
package manage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the app keeps across starts, in its shared preferences.
 */
public class Versioning {
    private static Versioning instance;

    public static Versioning getInstance(){
        if(instance == null)
            instance = new Versioning();
        return instance;
    }

    private static SharedPreferences preferences(){
        return Utility.mainActivity.getSharedPreferences("versioning", Context.MODE_PRIVATE);
    }

    public void setValue(String key, String value){
        // commit writes before returning, so a value set on a background thread is already there
        // for the next get.
        preferences().edit().putString(key, value).commit();
    }

    /** null when nothing was set. */
    public static String get(String key){
        return preferences().getString(key, null);
    }
}

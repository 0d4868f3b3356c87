/*
 * Reads Configuration.shared.theme, which stays empty until a configuration is applied; color
 * needs a value Color.parseColor accepts and throws otherwise, a missing key included.
 */
package com.dravato.vnp2;

import android.graphics.Color;

import manage.ApiUtils;

/**
 * The loaded configuration's theme.
 */
public class Theme {
    /** null when the theme has no such key. */
    public static Object get(String key){
        return Configuration.shared.theme.get(key);
    }

    /** The value as a colour, e.g. "#RRGGBB". */
    public static int color(String key){
        return Color.parseColor(ApiUtils.getString(get(key)));
    }
}

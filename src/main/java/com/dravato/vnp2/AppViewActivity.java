/*
 * The screen the splash hands over to; creating it makes it Utility.mainActivity, the context that
 * Versioning, Database and DownloadManager reach for.
 */
package com.dravato.vnp2;

import android.app.Activity;
import android.os.Bundle;

import manage.Utility;

/**
 * The app's view, opened by the splash screen once the startup loads are done.
 */
public class AppViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.mainActivity = this;
        Utility.Log("AppViewActivity");
    }
}

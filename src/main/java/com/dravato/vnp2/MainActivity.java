/*
 * Launches the startup. It registers itself as Utility.mainActivity before anything reads it,
 * builds the Updater's view before showing it as the content, and only then starts the update
 * loads.
 */
package com.dravato.vnp2;

import android.app.Activity;
import android.os.Bundle;

import manage.Utility;

/**
 * The launcher: shows the splash screen and starts the startup update.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.mainActivity = this;
        Updater updater = new Updater(this);
        updater.loadView();
        setContentView(updater);
        updater.loadUpdates();
    }
}

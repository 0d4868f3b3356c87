/*
 * Drives the splash startup under Robolectric against ContentServer serving stubs/content, once as
 * a first start and once as a start after a finished one. Startup callbacks arrive off the main
 * thread, so awaitAppView idles the main looper by hand until the splash activity finishes, then
 * checks that it started AppViewActivity.
 */
package com.dravato.vnp2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import manage.Resources;
import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    static HttpServer server;

    @BeforeClass
    public static void serve() throws Exception {
        // One server for the whole class, on port 8765, serving files by their path under
        // stubs/content; it is stopped after the last test.
        server = ContentServer.start(8765, Paths.get("stubs/content"));
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    static Updater splash(Activity activity) {
        // setContentView made the Updater the only child of the content frame.
        return (Updater) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Runs what the startup posts to the main thread until the splash activity finishes, then opens what it started. */
    static void awaitAppView(Activity splash) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 seconds, before the assertion below fails.
        for (int i = 0; i < 500 && !splash.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppViewActivity.class.getName(), next.getComponent().getClassName());
        // Creating it makes it Utility.mainActivity, as when the splash hands over in the app.
        Robolectric.buildActivity(AppViewActivity.class, next).setup();
    }

    @Test
    public void firstStartShowsBundledLogoThenUpdatesIntoAppView() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Updater updater = splash(launcher);
        // First start: nothing is kept yet, so the splash shows a white background and the bundled
        // startlogo.
        assertEquals(Color.WHITE, ((ColorDrawable) updater.getBackground()).getColor());
        assertEquals(R.drawable.startlogo, shadowOf(updater.splash_main.getDrawable()).getCreatedFromResId());

        awaitAppView(launcher);
        // The bar ends at 100, the last percent Resources reports.
        assertEquals(100, updater.progress.getProgress());
        assertTrue(Resources.shared.existsImage("splashscreen"));
    }

    @Test
    public void laterStartShowsKeptThemeAndDownloadedSplash() throws Exception {
        // A full first start keeps the configuration and downloads the splash image, so the next
        // launcher has both from the start.
        awaitAppView(Robolectric.buildActivity(MainActivity.class).setup().get());

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Updater updater = splash(launcher);
        // Theme colours of the kept configuration, read before any new download finishes.
        assertEquals(Color.parseColor("#1E3A5F"), ((ColorDrawable) updater.getBackground()).getColor());
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#FFC107"), PorterDuff.Mode.MULTIPLY),
                ((LayerDrawable) updater.progress.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).getColorFilter());
        BitmapDrawable image = (BitmapDrawable) updater.splash_main.getDrawable();
        // stubs/content/splashscreen.png is 96 x 48, the bundled logo 64 x 64
        assertEquals(96, image.getBitmap().getWidth());
        assertEquals(48, image.getBitmap().getHeight());
        awaitAppView(launcher);
    }
}

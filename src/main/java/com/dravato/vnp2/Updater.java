/*
 * Shows a splash screen with a progress bar, then moves the app to its main activity once startup
 * data has been fetched. loadView builds the image and bar and applies any themed splash image and
 * colours when the configuration arrives. loadUpdates then chains routing info, configuration,
 * language and resources, raising the bar to 5, 10 and 15 as each finishes and to 20–100 while
 * resources download. When resources finish, load swaps the launcher activity for AppViewActivity.
 */
package com.dravato.vnp2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import manage.ApiUtils;
import manage.Resources;
import manage.Utility;
import manage.components.RelativeHelper;
import manage.gui.UIView;

public class Updater extends UIView {
    HashMap temp_response;
    String tmp_timestamp;
    int allDownload;
    ArrayList<HashMap<String,String>> resources;
    ImageView splash_main;
    ProgressBar progress;
    ArrayList tabs;
    public Updater(Context context) {
        super(context);
    }

    @Override
    public void loadView(){
        super.loadView();

        setBackgroundColor(Color.WHITE);
        // The splash image fills the parent at first, then is resized to 80% of screen width and
        // 30% of screen height and centred.
        splash_main = new ImageView(getContext());
        splash_main.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeHelper.setSize(splash_main,Utility.getScreenPercentWidth(0.8f),Utility.getScreenPercentHeight(0.3f),true);
        RelativeHelper.center(splash_main);
        splash_main.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.addView(splash_main);

        progress = new ProgressBar(getContext(),null,android.R.attr.progressBarStyleHorizontal);
        // The bar is 80% of screen width, centred at the bottom and lifted by a margin of 20% of
        // the screen height.
        RelativeLayout.LayoutParams p_progress = new RelativeLayout.LayoutParams(Utility.getScreenPercentWidth(0.8f), RelativeLayout.LayoutParams.WRAP_CONTENT);
        p_progress.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p_progress.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p_progress.setMargins((int) Utility.convertDpToPx(20),0,(int) Utility.convertDpToPx(20),(int) (Utility.getScreenHeight(getContext())*0.2));
        progress.setLayoutParams(p_progress);
        progress.setProgress(0);

        this.addView(progress);


        // A stored "splashscreen" image takes priority over the bundled startlogo; the background
        // and bar colours change only when the theme defines those keys.
        Configuration.shared.loadConfiguration(data -> {
            if (Resources.shared.existsImage("splashscreen")) {
                splash_main.setImageDrawable(Resources.shared.getImage("splashscreen"));
            } else {
                splash_main.setImageResource(R.drawable.startlogo);
            }

            Utility.Log("COLOR: "+ ApiUtils.getString(Configuration.shared.theme.get("color_splashscreen_background")));
            if(Theme.get("color_splashscreen_background") != null)
                Updater.this.setBackgroundColor(Theme.color("color_splashscreen_background"));

            if(Theme.get("color_splashscreen_progress") != null)
                progress.getProgressDrawable().setColorFilter(Theme.color("color_splashscreen_progress"), PorterDuff.Mode.MULTIPLY);
        },true);
    }

    public void loadUpdates(){
        Utility.Log("LOAD UPDATES");
        // Maps resource download percent onto the bar's 20–100 range with integer math, e.g. 50
        // gives 50*80/100+20 = 60 and 1 gives 0+20 = 20. The value must be an Integer or the cast
        // throws.
        Resources.shared.updateCallback = percent -> {
            Utility.Log("PERCENTAGE "+percent);
            progress.setProgress(((Integer) percent)*80/100+20);
        };

        // Each step starts only from the previous step's callback, so the four loads run strictly
        // in this order.
        Configuration.shared.getAppRoutingInfo(status -> {
           progress.setProgress(5);

            Configuration.shared.loadConfiguration(data -> {
                progress.setProgress(10);
                Configuration.shared.loadLanguage(language -> {
                    progress.setProgress(15);
                    Configuration.shared.loadResources(data1 -> {
                        this.load();
                    });
                });
            });
        });
    }

    public void load(){
        // Posted to the UI thread so the activity switch works whichever thread the resource
        // callback arrives on; the launcher reference is taken first and finished after
        // AppViewActivity is started.
        Utility.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity launcher = Utility.mainActivity;
                Utility.mainActivity.startActivity(new Intent(Utility.mainActivity, AppViewActivity.class));
                launcher.finish();
            }
        });
    }
}

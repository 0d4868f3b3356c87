/*
 * Static helpers that read the display through mainActivity, which must be set before any of them
 * except getScreenHeight is called.
 */
package manage;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class Utility {
    /** The activity on screen; each of the app's activities sets it when created. */
    public static Activity mainActivity;

    public static void Log(String message){
        android.util.Log.d("vnp2", message);
    }

    private static DisplayMetrics metrics(Context context){
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenPercentWidth(float percent){
        // percent is a fraction: 0.25 of a 1080-pixel width gives 270, and the cast drops any
        // fraction of a pixel.
        return (int) (metrics(mainActivity).widthPixels * percent);
    }

    public static int getScreenPercentHeight(float percent){
        return (int) (metrics(mainActivity).heightPixels * percent);
    }

    public static int getScreenHeight(Context context){
        return metrics(context).heightPixels;
    }

    /** dp to pixels by the display's density. */
    public static float convertDpToPx(int dp){
        // E.g. 16 dp at density 2.0 gives 32.0 px.
        return dp * metrics(mainActivity).density;
    }
}

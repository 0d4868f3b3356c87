/*
 * Edits a view's layout params in place; the view must already hold RelativeLayout.LayoutParams,
 * as a child of a RelativeLayout does, or the cast fails.
 */
package manage.components;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Sets up a view's RelativeLayout.LayoutParams.
 */
public class RelativeHelper {
    private static RelativeLayout.LayoutParams params(View view){
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    /** Sizes in pixels; apply sets the params again so the view lays out anew. */
    public static void setSize(View view, int width, int height, boolean apply){
        RelativeLayout.LayoutParams params = params(view);
        params.width = width;
        params.height = height;
        if(apply)
            view.setLayoutParams(params);
    }

    public static void center(View view){
        // Only adds the rule to the params; unlike setSize with apply, it doesn't set them on the
        // view again.
        params(view).addRule(RelativeLayout.CENTER_IN_PARENT);
    }
}

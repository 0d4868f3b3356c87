/*
 * A RelativeLayout screen whose loadView first removes every child, so calling it again rebuilds
 * from empty.
 */
package manage.gui;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A screen of the app. Subclasses build their views in loadView().
 */
public class UIView extends RelativeLayout {
    public UIView(Context context) {
        super(context);
    }

    public void loadView(){
        removeAllViews();
    }
}

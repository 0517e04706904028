/*
 * Returns the view's resolved layout direction unchanged, View.LAYOUT_DIRECTION_LTR or
 * View.LAYOUT_DIRECTION_RTL.
 */
package viewcompat;

import android.view.View;

/** View layout queries. */
public final class ViewLayoutHelper {

    private ViewLayoutHelper() {
    }

    /** 0 for left-to-right, 1 for right-to-left. */
    public static int getLayoutDirection(View view) {
        return view.getLayoutDirection();
    }
}

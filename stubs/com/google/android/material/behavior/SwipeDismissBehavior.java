// Stand-in for Material's com.google.android.material.behavior.SwipeDismissBehavior:
// whether a view may be swiped away, the swipe direction and the dismiss listener.
package com.google.android.material.behavior;

import android.view.View;

/**
 * Unlike Material's class, it does not extend CoordinatorLayout.Behavior and handles no touches or
 * drags.
 */
public class SwipeDismissBehavior<V extends View> {

    public static final int SWIPE_DIRECTION_START_TO_END = 0;
    public static final int SWIPE_DIRECTION_END_TO_START = 1;
    public static final int SWIPE_DIRECTION_ANY = 2;

    private int swipeDirection = SWIPE_DIRECTION_ANY;

    /** Told when a view has been dismissed. */
    public OnDismissListener listener;

    public interface OnDismissListener {
        void onDismiss(View view);
    }

    /** Any view may be dismissed; subclasses narrow this. */
    public boolean canSwipeDismissView(View view) {
        return true;
    }

    public int getSwipeDirection() {
        return swipeDirection;
    }

    public void setSwipeDirection(int direction) {
        swipeDirection = direction;
    }
}

/*
 * Defines the per-child hook points a layout consults for dependencies, anchors, touch, measuring,
 * nested scrolling, saved state and interaction blocking. Every hook has a default that does
 * nothing, returns false or returns an empty state, except onLayoutChild, which each subclass must
 * implement.
 */
package app.layout.behavior;

import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class LayoutBehavior {
    public boolean isDependent(View view, View view2) {
        return false;
    }

    public void onDetachedFromLayoutParams(View view) {
    }

    public void onAttachedToLayoutParams(LayoutParams layoutParams) {
    }

    public boolean isAnchorView(View view) {
        return false;
    }

    public boolean onInterceptTouchEvent(CoordinatorLayout coordinatorLayout, View view, MotionEvent motionEvent) {
        return false;
    }

    public boolean onTouchEvent(View view, MotionEvent motionEvent) {
        return false;
    }

    public void onDetachedFromLayoutParams() {
    }

    public boolean onMeasureChild(CoordinatorLayout coordinatorLayout, View view) {
        return false;
    }

    public boolean onStartNestedScroll(View child, int axes, int type) {
        return false;
    }

    public void onNestedScrollAccepted(View parent, View child, int axes) {
    }

    public void onNestedScroll(CoordinatorLayout coordinator, View child, int mode, int dx, int dy, int[] consumed) {
        // By default the whole scroll counts as consumed: dx and dy are added onto consumed[0] and
        // consumed[1], so consumed needs at least two slots. For example, {0, 0} with dx 5 and dy
        // -3 becomes {5, -3}.
        consumed[0] = consumed[0] + dx;
        consumed[1] = consumed[1] + dy;
    }

    public void onNestedPreScroll(CoordinatorLayout coordinator, View child, View target, int dx, int dy, int[] height, int type) {
    }

    public abstract boolean onLayoutChild(CoordinatorLayout coordinator, View child, int layoutDirection);

    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View view) {
    }

    public void onRestoreInstanceState(View child, Parcelable state) {
    }

    /**
     * Returns the shared empty marker rather than null, so a behavior with nothing to save still
     * yields a non-null Parcelable.
     */
    public Parcelable onSaveInstanceState(View child) {
        return View.BaseSavedState.EMPTY_STATE;
    }

    public boolean blocksInteractionBelow(View child) {
        return false;
    }

}

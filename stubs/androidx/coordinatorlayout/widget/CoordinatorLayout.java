// Stand-in for AndroidX CoordinatorLayout: a plain ViewGroup that makes
// app.layout.behavior.LayoutParams from XML and forwards hierarchy changes through
// HierarchyChangeDispatcher.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.layout.behavior.HierarchyChangeDispatcher;
import app.layout.behavior.LayoutBehavior;

import java.lang.reflect.Constructor;
import java.util.Map;

public class CoordinatorLayout extends ViewGroup {
    /** Package that a behavior class name without dots is taken from. */
    public static final String WIDGET_PACKAGE_NAME = LayoutBehavior.class.getPackageName();
    /** Constructor signature of behavior classes named in XML. */
    public static final Class<?>[] CONSTRUCTOR_PARAMS = {Context.class, AttributeSet.class};
    /** Per-thread cache of behavior constructors by class name. */
    public static final ThreadLocal<Map<String, Constructor<?>>> sConstructors = new ThreadLocal<>();

    /** The listener set from outside; HierarchyChangeDispatcher tells it of child changes. */
    public ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener;

    public CoordinatorLayout(Context context) {
        this(context, null);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnHierarchyChangeListener(new HierarchyChangeDispatcher(this));
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        this.mOnHierarchyChangeListener = listener;
    }

    /** The children changed (2: one was removed): lay them out again. */
    public void onChildViewsChanged(int type) {
        // Only requests a new layout; AndroidX also tells dependent behaviors about the change.
        requestLayout();
    }

    @Override
    public app.layout.behavior.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new app.layout.behavior.LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every child fills the layout.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Gravity, anchors and behaviors are ignored here, unlike AndroidX, which places each
            // child according to them.
            child.layout(0, 0, right - left, bottom - top);
        }
    }
}

/*
 * Holds the per-child settings for a CoordinatorLayout child: gravity, anchor, inset and dodge
 * edges, and an optional behavior. The attribute-set constructor reads these settings from XML. It
 * also creates the named behavior class by reflection, keeping a per-thread cache of constructors.
 * The other constructors copy only the margin and size fields from their argument and reset every
 * field declared here to its default. isDodgeEdge maps an edge code onto the two dodge flags.
 */
package app.layout.behavior;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import res.attrs.AttrIds;

public final class LayoutParams extends ViewGroup.MarginLayoutParams {
    public int anchorGravity;
    public int anchorId;
    public View anchorView;
    public LayoutBehavior behavior;
    public int behaviorResId;
    public View dependencyView;
    /**
     * Final, and each constructor allocates it, so it is never null.
     */
    public final Rect insetsRect;
    public int dodgeInsetEdges;
    public int insetEdge;
    public boolean dodgeTop;
    public boolean hasBehavior;
    public boolean dodgeBottom;
    public int gravity;
    public int insetTop;
    public int insetLeft;

    /**
     * The default size is WRAP_CONTENT in both directions, and anchorId and behaviorResId start at
     * -1.
     */
    public LayoutParams() {
        super(WRAP_CONTENT, WRAP_CONTENT);
        this.hasBehavior = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.anchorId = -1;
        this.behaviorResId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetsRect = new Rect();
    }

    public LayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.hasBehavior = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.anchorId = -1;
        this.behaviorResId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetsRect = new Rect();
        // Values are read by position in AttrIds.LAYOUT_ATTRS, so the indices 0 to 6 below must
        // follow that array's order.
        TypedArray attributes = context.obtainStyledAttributes(attrs, AttrIds.LAYOUT_ATTRS);
        this.gravity = attributes.getInteger(0, 0);
        this.behaviorResId = attributes.getResourceId(1, -1);
        this.anchorGravity = attributes.getInteger(2, 0);
        this.anchorId = attributes.getInteger(6, -1);
        this.insetEdge = attributes.getInt(5, 0);
        this.dodgeInsetEdges = attributes.getInt(4, 0);
        // hasBehavior is true whenever index 3 holds any value, even an empty string; in that case
        // behavior stays null.
        boolean hasValue = attributes.hasValue(3);
        this.hasBehavior = hasValue;
        if (hasValue) {
            String className = attributes.getString(3);
            LayoutBehavior parsedBehavior;
            if (TextUtils.isEmpty(className)) {
                parsedBehavior = null;
            } else {
                // Resolve relative class names against the app package or the default widget package
                if (className.startsWith(".")) {
                    // A leading dot is app-relative, e.g. ".Foo" becomes "pkg.Foo" when the
                    // package is "pkg". A name with no dot gets the
                    // CoordinatorLayout.WIDGET_PACKAGE_NAME prefix if that is non-empty. Fully
                    // qualified names are used unchanged.
                    className = context.getPackageName() + className;
                } else if (className.indexOf('.') < 0) {
                    String widgetPackage = CoordinatorLayout.WIDGET_PACKAGE_NAME;
                    if (!TextUtils.isEmpty(widgetPackage)) {
                        className = widgetPackage + "." + className;
                    }
                }
                try {
                    // The cache is a ThreadLocal map from resolved class name to constructor. Each
                    // thread creates its own map the first time it needs one, and later inflations
                    // of the same class on that thread skip the reflective lookup.
                    ThreadLocal constructorCache = CoordinatorLayout.sConstructors;
                    Map constructors = (Map) constructorCache.get();
                    if (constructors == null) {
                        constructors = new HashMap<>();
                        constructorCache.set(constructors);
                    }
                    Constructor constructor = (Constructor) constructors.get(className);
                    if (constructor == null) {
                        // Loads the class without initializing it. The constructor is chosen by
                        // CoordinatorLayout.CONSTRUCTOR_PARAMS, which must accept the (context, attrs)
                        // passed to newInstance.
                        constructor = Class.forName(className, false, context.getClassLoader())
                                .getConstructor(CoordinatorLayout.CONSTRUCTOR_PARAMS);
                        // Allows newInstance to reach the constructor even when it or its class is
                        // not public.
                        constructor.setAccessible(true);
                        constructors.put(className, constructor);
                    }
                    parsedBehavior = (LayoutBehavior) constructor.newInstance(context, attrs);
                } catch (Exception e) {
                    // Every failure lands here with the resolved class name in the message: a
                    // missing class, no matching constructor, a constructor that throws, or a
                    // class that is not a LayoutBehavior (the cast's ClassCastException is caught
                    // too).
                    throw new RuntimeException("Could not inflate Behavior subclass " + className, e);
                }
            }
            this.behavior = parsedBehavior;
        }
        // The TypedArray is recycled once all reads are done, and nothing touches it afterwards.
        attributes.recycle();
        // The callback runs only after every field has been filled in. Only this constructor can
        // reach it, because it is the only one that sets behavior.
        if (this.behavior != null) {
            this.behavior.onAttachedToLayoutParams(this);
        }
    }

    /**
     * super(p) copies the size and margins only. Gravity, anchor, behavior and the inset fields
     * are reset rather than copied from p.
     */
    public LayoutParams(LayoutParams p) {
        super(p);
        this.hasBehavior = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.anchorId = -1;
        this.behaviorResId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetsRect = new Rect();
    }

    public LayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
        this.hasBehavior = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.anchorId = -1;
        this.behaviorResId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetsRect = new Rect();
    }

    public LayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
        this.hasBehavior = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.anchorId = -1;
        this.behaviorResId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetsRect = new Rect();
    }

    /**
     * Edge 0 returns dodgeTop, edge 1 returns dodgeBottom, and any other value returns false.
     * Nothing in this class sets either flag, so both read false unless other code assigns them.
     */
    public final boolean isDodgeEdge(int edge) {
        if (edge != 0) {
            if (edge != 1) {
                return false;
            }
            return this.dodgeBottom;
        }
        return this.dodgeTop;
    }
}

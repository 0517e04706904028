/*
 * Checks how CoordinatorLayout turns XML attributes into LayoutParams and behaviors, how
 * LayoutParams are copied, how child additions and removals are dispatched, and how SavedState
 * parcels child states. Attribute sets are built in memory with Robolectric's builder and a
 * resolver that keeps app attribute values as plain strings, so the behavior class name reaches
 * inflation exactly as written. Probe is the behavior that inflation must create by reflection
 * through its (Context, AttributeSet) constructor.
 */
package app.layout.behavior;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.AbsSavedState;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.ArrayList;
import java.util.List;

import res.attrs.AttrIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.android.AttributeSetBuilderImpl;
import org.robolectric.res.AttributeResource;
import org.robolectric.res.ResName;

@RunWith(RobolectricTestRunner.class)
public class LayoutParamsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CoordinatorLayout layout = new CoordinatorLayout(context);

    /**
     * Public, static and with the two-argument constructor, so reflective inflation can reach it
     * by its nested name LayoutParamsTest$Probe.
     */
    public static class Probe extends LayoutBehavior {
        public Probe(Context context, AttributeSet attrs) {
        }

        @Override
        public boolean onLayoutChild(CoordinatorLayout coordinator, View child, int layoutDirection) {
            return false;
        }
    }

    // AttrIds.LAYOUT_ATTRS's app ids are no resources here: name them, values as text.
    private AttributeSetBuilder xml(String behavior) {
        // Ids whose top byte is 0x7f are app ids with no resource table here. They get the name
        // "attr/a<id>" and keep their raw text as TYPE_STRING; all other ids go to the normal
        // resolver.
        return new AttributeSetBuilderImpl(new AttributeSetBuilderImpl.ArscResourceResolver(context) {
            @Override
            public String getResourceName(Integer id) {
                return id >>> 24 == 0x7f ? "attr/a" + id : super.getResourceName(id);
            }

            @Override
            public void parseValue(Integer id, ResName name, AttributeResource attr, TypedValue out) {
                if (id >>> 24 != 0x7f) {
                    super.parseValue(id, name, attr, out);
                } else {
                    out.type = TypedValue.TYPE_STRING;
                    out.string = attr.value;
                }
            }
        }) { }.addAttribute(android.R.attr.layout_width, "wrap_content")
                .addAttribute(android.R.attr.layout_height, "match_parent").addAttribute(AttrIds.LAYOUT_ATTRS[3], behavior);
    }

    @Test
    public void paramsFromXml() {
        // A bare class name is resolved against the coordinator's own package, as the cached
        // constructor key checked below shows.
        LayoutParams params = layout.generateLayoutParams(xml("LayoutParamsTest$Probe")
                .addAttribute(android.R.attr.layout_gravity, "bottom").build());
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertTrue(params.behavior instanceof Probe);
        // After the first inflation, the constructor is cached under the full class name.
        assertTrue(CoordinatorLayout.sConstructors.get().containsKey("app.layout.behavior.LayoutParamsTest$Probe"));
        LayoutParams empty = layout.generateLayoutParams(xml("").build());
        // An empty name still marks the params as having a behavior, but no instance is made.
        assertTrue(empty.hasBehavior && empty.behavior == null);

        params.setMargins(1, 2, 3, 4);
        params.dodgeTop = true;
        // The copy keeps width and margins but not gravity, behavior or dodgeTop.
        LayoutParams copy = new LayoutParams(params);
        assertEquals(-2, copy.width);
        assertEquals(4, copy.bottomMargin);
        assertTrue(copy.gravity == 0 && copy.behavior == null && !copy.dodgeTop);
        // After dodgeTop is set, only edge 0 reports true.
        assertTrue(params.isDodgeEdge(0) && !params.isDodgeEdge(1) && !params.isDodgeEdge(2));
    }

    @Test
    public void behaviorThatCannotBeMade() {
        // A leading dot is prefixed with the app package, a bare name gets the coordinator's
        // package, and an existing class that is not a behavior fails too. In every case the
        // message carries the fully resolved name.
        String[][] cases = {{".Gone", context.getPackageName() + ".Gone"}, {"Gone", "app.layout.behavior.Gone"},
            {"java.lang.Object", "java.lang.Object"}};
        for (String[] c : cases) {
            RuntimeException e = assertThrows(RuntimeException.class, () -> layout.generateLayoutParams(xml(c[0]).build()));
            assertEquals("Could not inflate Behavior subclass " + c[1], e.getMessage());
        }
    }

    @Test
    public void hierarchyAndBehaviorDefaults() {
        List<String> log = new ArrayList<>();
        CoordinatorLayout parent = new CoordinatorLayout(context) {
            @Override
            public void onChildViewsChanged(int type) {
                log.add("p" + type);
            }
        };
        View child = new View(context);
        // With no hierarchy listener set, this add and remove must record nothing: the expected
        // log holds only the four entries from the second pair.
        parent.addView(child);
        parent.removeView(child);
        parent.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View p, View c) {
                log.add("added");
            }

            public void onChildViewRemoved(View p, View c) {
                log.add("removed");
            }
        });
        parent.addView(child);
        parent.removeView(child);
        assertEquals(List.of("p2", "added", "p2", "removed"), log);

        Probe behavior = new Probe(context, null);
        int[] consumed = {1, 2};
        behavior.onNestedScroll(parent, child, 0, 3, 4, consumed);
        // The default adds the unconsumed distances to consumed: 1+3 = 4 and 2+4 = 6.
        assertArrayEquals(new int[] {4, 6}, consumed);
        assertSame(View.BaseSavedState.EMPTY_STATE, behavior.onSaveInstanceState(child));
    }

    private static SparseArray roundTrip(SavedState state) {
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // The parcel must be rewound to 0 before reading, or the CREATOR would read from past the
        // end of the data.
        parcel.setDataPosition(0);
        return SavedState.CREATOR.createFromParcel(parcel).childStates;
    }

    @Test
    public void savedStateRoundTrip() {
        SavedState state = new SavedState(AbsSavedState.EMPTY_STATE);
        state.childStates = new SparseArray<>();
        state.childStates.put(9, new Rect(5, 6, 7, 8));
        state.childStates.put(3, new Rect(1, 2, 3, 4));
        // Entries written at keys 9 and 3 come back ordered by key.
        assertEquals("{3=Rect(1, 2 - 3, 4), 9=Rect(5, 6 - 7, 8)}", roundTrip(state).toString());
        state.childStates = null;
        // A null childStates is written so that it reads back as an empty, non-null array.
        assertEquals(0, roundTrip(state).size());
    }
}

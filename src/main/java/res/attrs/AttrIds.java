/*
 * Two constant id arrays read by position, so adding or reordering entries shifts every later
 * index and breaks readers.
 */
package res.attrs;

/**
 * Attribute resource ids referenced by layout code.
 */
public abstract class AttrIds {
    /**
     * LAYOUT_ATTRS holds the seven ids a child's layout params read and COORDINATOR_ATTRS the
     * layout's own two, with positions fixed by this listing.
     */
    public static final int[] LAYOUT_ATTRS = {
        16842931, 2130969069, 2130969070, 2130969071,
        2130969120, 2130969130, 2130969131
    };
    public static final int[] COORDINATOR_ATTRS = { 2130969059, 2130969391 };
}

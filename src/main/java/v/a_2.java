package v;

/**
 * Attribute resource ids referenced by layout code.
 */
public abstract class a_2 {
    /**
     * b holds seven ids and a holds two, with positions fixed by this listing.
     */
    public static final int[] b = {
        16842931, 2130969069, 2130969070, 2130969071,
        2130969120, 2130969130, 2130969131
    };
    public static final int[] a = { 2130969059, 2130969391 };
}

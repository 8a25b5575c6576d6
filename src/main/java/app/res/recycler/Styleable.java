/*
 * Pairs one attribute-id array with index constants giving each attribute's position in it. For
 * example, RecyclerView_spanCount is 10, and entry 10 of the array equals Attr.spanCount.
 */
package app.res.recycler;

public abstract class Styleable {
    public static final int[] RecyclerView;
    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;

    static {
        // The order must match the index constants above. Entries 3 to 11 equal the first nine
        // Attr values in declaration order, and the values ascend, so reordering would break every
        // index lookup.
        RecyclerView = new int[]{16842948, 16842987, 16842993, 2130969135, 2130969136, 2130969137, 2130969138,
                2130969139, 2130969333, 2130969757, 2130969877, 2130969899};
    }
}

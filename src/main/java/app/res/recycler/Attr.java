/*
 * Integer resource identifiers for the RecyclerView style attributes, one constant per attribute.
 * Styleable repeats all but recyclerViewStyle, in declaration order, inside its RecyclerView
 * array.
 */
package app.res.recycler;

public abstract class Attr {
    public static final int fastScrollEnabled = 2130969135;
    public static final int fastScrollHorizontalThumbDrawable = 2130969136;
    public static final int fastScrollHorizontalTrackDrawable = 2130969137;
    public static final int fastScrollVerticalThumbDrawable = 2130969138;
    public static final int fastScrollVerticalTrackDrawable = 2130969139;
    public static final int layoutManager = 2130969333;
    public static final int reverseLayout = 2130969757;
    public static final int spanCount = 2130969877;
    public static final int stackFromEnd = 2130969899;
    public static final int recyclerViewStyle = 2130969745;
}

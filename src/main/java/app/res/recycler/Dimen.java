/*
 * Integer identifiers for the dimension resources used by fast scrolling and the item touch
 * helper. They are ids to look up, not sizes.
 */
package app.res.recycler;

public abstract class Dimen {
    public static final int fastscroll_default_thickness = 2131165425;
    public static final int fastscroll_margin = 2131165426;
    public static final int fastscroll_minimum_range = 2131165427;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165461;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165462;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165463;
}

/*
 * Two static int constants, one for each named resource identifier.
 */
package androidx.activity;

public abstract class c1_2 {
    public static final int report_drawn = 2131363421;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131364020;
}

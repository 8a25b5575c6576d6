/*
 * Two operations on a Window, with b taking extra e1_2, View and flag arguments.
 */
package androidx.activity;

import android.view.View;
import android.view.Window;

interface n0_2 {
    void a(Window window);

    void b(e1_2 first, e1_2 second, Window window, View view, boolean firstFlag, boolean secondFlag);
}

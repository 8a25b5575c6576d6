/*
 * Reference-counted pin handle for one keyed item: b() pins and a() releases, and the owner k1_2
 * is told through l on the first pin and m on the last release. While pinned, it also holds a pin
 * on the item stored in g, and g(item) moves that pin when the item changes.
 */
package androidx.compose.foundation.lazy.layout;

import androidx.compose.runtime.d6_2;
import androidx.compose.runtime.snapshots.g_2;

import ht.m0_2;

final class g1_2 implements a3.l1_2, a3.l1_2.a_2, k1_2.a_2 {
    private int d;
    private a3.l1_2.a_2 e;
    private boolean f;
    private final Object a;
    private final k1_2 b;
    private int c;
    private final androidx.compose.runtime.e3_2 g;

    public g1_2(Object key, k1_2 owner) {
        this.a = key;
        this.b = owner;
        this.c = -1;
        this.g = d6_2.j(null, null, 2, null);
    }

    private final a3.l1_2 d() {
        return (a3.l1_2) this.g.getValue();
    }

    private final void h(a3.l1_2 item) {
        this.g.setValue(item);
    }

    @Override
    public void a() {
        // After e() marks disposal, releases are ignored.
        if (this.f) {
            return;
        }
        if (!(this.d > 0)) {
            z.e_2.c("Release should only be called once");
        }
        // Example: b(), b(), a() leaves d at 1 and the item pinned, and the next a() takes d to 0,
        // tells the owner and releases the inner pin.
        int count = this.d - 1;
        this.d = count;
        if (count == 0) {
            this.b.m(this);
            a3.l1_2.a_2 handle = this.e;
            if (handle != null) {
                handle.a();
            }
            this.e = null;
        }
    }

    @Override
    public a3.l1_2.a_2 b() {
        if (this.f) {
            z.e_2.c("Pin should not be called on an already disposed item ");
        }
        // Only the first pin registers with the owner and pins the current item; later pins just
        // raise d.
        if (this.d == 0) {
            this.b.l(this);
            a3.l1_2 currentItem = d();
            this.e = currentItem != null ? currentItem.b() : null;
        }
        this.d++;
        return this;
    }

    public final a3.l1_2 c() {
        return d();
    }

    public final void e() {
        this.f = true;
    }

    public void f(int index) {
        this.c = index;
    }

    public final void g(a3.l1_2 item) {
        g_2.a_2 companion = g_2.e;
        g_2 current = companion.d();
        wt.l_2 observer = current != null ? current.g() : null;
        g_2 previous = companion.f(current);
        // The body runs between companion.f and companion.m, and the latter sits in finally so it
        // runs even if the swap throws.
        try {
            if (item != d()) {
                h(item);
                // While pinned, the old item's pin is released and the new item is pinned, so the
                // pin follows the replacement; when unpinned, only the stored item changes.
                if (this.d > 0) {
                    a3.l1_2.a_2 handle = this.e;
                    if (handle != null) {
                        handle.a();
                    }
                    this.e = item != null ? item.b() : null;
                }
            }
            m0_2 unit = m0_2.a;
        } finally {
            companion.m(current, previous, observer);
        }
    }

    @Override
    public int getIndex() {
        return this.c;
    }

    @Override
    public Object getKey() {
        return this.a;
    }
}

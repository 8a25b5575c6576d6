/*
 * Caches, per item index, the placeables made by measuring every measurable from scope.P1 with
 * constraints j, while subclasses supply a to build items.
 */
package androidx.compose.foundation.lazy.layout;

import java.util.ArrayList;
import java.util.List;

public abstract class e1_2 {
    private final androidx.collection.k0_2 a = androidx.collection.r_2.c();

    public abstract b1_2 a(int index, int mainAxisSize, int crossAxisSize, long constraints);

    public final List b(z0_2 scope, int i, long j) {
        androidx.collection.k0_2 cache = this.a;
        List list = (List) cache.b(i);
        // The cache key is only the index, so a later call with different constraints gets the
        // first measurement back.
        if (list != null) {
            return list;
        }
        List measurables = scope.P1(i);
        int size = measurables.size();
        ArrayList arrayList = new ArrayList(size);
        for (int i2 = 0; i2 < size; i2++) {
            arrayList.add(((a3.r0_2) measurables.get(i2)).k0(j));
        }
        cache.r(i, arrayList);
        return arrayList;
    }
}

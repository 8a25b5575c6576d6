/*
 * Helpers that pick extra lazy-layout items for the requested indices and place them at offsets
 * computed by an e3_2 lookup.
 */
package androidx.compose.foundation.lazy.layout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.collection.o_2;

public abstract class c2_2 {
    public static final int a(b1_2 item) {
        return c(item);
    }

    private static final int c(b1_2 item) {
        long placeableOffset = item.l(0);
        return item.h() ? y3.n_2.l(placeableOffset) : y3.n_2.k(placeableOffset);
    }

    public static final List b(e3_2 lookup, int firstIndex, int lastIndex, List items, o_2 indices, int startPadding, int endPadding, int layoutWidth, int layoutHeight, wt.l_2 itemFactory) {
        // Returns an empty result when there is no lookup, no items or no requested indices.
        if (lookup == null || items.isEmpty() || indices.b == 0) {
            return jt.v_2.o();
        }
        o_2 nearestIndices = lookup.b(firstIndex, lastIndex, indices);
        ArrayList result = new ArrayList();
        // Snapshot of the items whose index is in indices, taken before the loop below removes any
        // entry from items.
        ArrayList matchingItems = new ArrayList(items.size());
        int size = items.size();
        for (int i = 0; i < size; i++) {
            Object obj = items.get(i);
            if (indices.c(((b1_2) obj).getIndex())) {
                matchingItems.add(obj);
            }
        }
        int[] values = nearestIndices.a;
        int count = nearestIndices.b;
        for (int i = 0; i < count; i++) {
            int index = values[i];
            // Linear search for an existing item with this index, where -1 means none was found.
            Iterator it = items.iterator();
            int position = 0;
            while (true) {
                if (!it.hasNext()) {
                    position = -1;
                    break;
                }
                if (((b1_2) it.next()).getIndex() == index) {
                    break;
                }
                position++;
            }
            // A found item is removed from the caller's items list, so that list must be mutable.
            // A missing one is built by itemFactory with Integer.MIN_VALUE as its previous offset;
            // for example, nearest index 2 with items holding only 3 to 5 builds a new item.
            b1_2 item = (b1_2) (position == -1 ? itemFactory.invoke(index) : items.remove(position));
            int offset = lookup.a(matchingItems, index, item.j(), position == -1 ? Integer.MIN_VALUE : c(item), startPadding, endPadding, layoutWidth, layoutHeight);
            // Each returned item is pinned and placed at the lookup offset on the main axis, with
            // cross-axis offset 0.
            item.g(true);
            item.i(offset, 0, layoutWidth, layoutHeight);
            result.add(item);
        }
        return result;
    }
}

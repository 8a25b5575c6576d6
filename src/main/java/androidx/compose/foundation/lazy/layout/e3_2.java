/*
 * Strategy for extra lazy items: b picks which requested indices to add, a computes an item's
 * main-axis offset, and a_2.a() returns the built-in strategy.
 */
package androidx.compose.foundation.lazy.layout;

import cu.g_2;

import java.util.List;

public interface e3_2 {
    a_2 a = a_2.a;

    int a(List items, int index, int size, int previousOffset, int startPadding, int endPadding, int layoutWidth, int layoutHeight);

    androidx.collection.o_2 b(int firstIndex, int lastIndex, androidx.collection.o_2 indices);

    final class a_2 {
        static final a_2 a = new a_2();
        private static final e3_2 b = new e3_2() {
            @Override
            public int a(List items, int index, int size, int previousOffset, int startPadding, int endPadding, int layoutWidth, int layoutHeight) {
                int count = items.size();
                int position = 0;
                Object candidate;
                // Stops at the first item whose index differs from index, so candidate is that
                // item, or null when items is empty or every item shares index.
                while (true) {
                    if (position >= count) {
                        candidate = null;
                        break;
                    }
                    candidate = items.get(position);
                    if (((b1_2) candidate).getIndex() != index) {
                        break;
                    }
                    position++;
                }
                b1_2 item = (b1_2) candidate;
                int itemOffset = item != null ? c2_2.a(item) : Integer.MIN_VALUE;
                // Example: startPadding 10 with no previous offset gives -10, and a neighbour at
                // 50 with size 20 then yields min(-10, 30) = -10. previousOffset 40 instead yields
                // max(-10, 40) = 40, then min(40, 30) = 30.
                int offset = previousOffset == Integer.MIN_VALUE ? -startPadding : Math.max(-startPadding, previousOffset);
                return itemOffset != Integer.MIN_VALUE ? Math.min(offset, itemOffset - size) : offset;
            }

            @Override
            public androidx.collection.o_2 b(int firstIndex, int lastIndex, androidx.collection.o_2 indices) {
                // Nothing is chosen for an inverted range or empty indices.
                if (lastIndex - firstIndex >= 0 && indices.b != 0) {
                    g_2 range = cu.m_2.t(0, indices.b);
                    int current = range.i();
                    int last = range.j();
                    // Last stored index that is not past firstIndex.
                    int found = -1;
                    if (current <= last) {
                        // Stops at the first value above firstIndex, so with 1, 4, 9 and
                        // firstIndex 5, found becomes 4 and 9 is never read as a match; values
                        // must ascend for this to pick the right one.
                        while (indices.e(current) <= firstIndex) {
                            found = indices.e(current);
                            if (current == last) {
                                break;
                            }
                            current++;
                        }
                    }
                    return found == -1 ? androidx.collection.p_2.a() : androidx.collection.p_2.b(found);
                }
                return androidx.collection.p_2.a();
            }
        };

        private a_2() {
        }

        public final e3_2 a() {
            return b;
        }
    }
}

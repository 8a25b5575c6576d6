/*
 * Contract for a placed lazy item: index, key, pinning via g, positioning via i and per-placeable
 * offsets via l.
 */
package androidx.compose.foundation.lazy.layout;

public interface b1_2 {
    int b();

    long c();

    int f();

    void g(boolean pinned);

    int getIndex();

    Object getKey();

    boolean h();

    void i(int mainAxisOffset, int crossAxisOffset, int layoutWidth, int layoutHeight);

    int j();

    Object k(int index);

    long l(int index);

    int m();
}

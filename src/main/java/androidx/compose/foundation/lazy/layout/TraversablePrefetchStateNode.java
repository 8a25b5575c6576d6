/*
 * Node holding a replaceable l1_2 prefetch state, read by J2 and swapped by L2, whose Q() returns
 * its fully qualified class name as a fixed string.
 */
package androidx.compose.foundation.lazy.layout;

final class TraversablePrefetchStateNode extends c2.m_2.c_2 implements c3.p1_2 {
    private l1_2 C;
    private final String D = "androidx.compose.foundation.lazy.layout.TraversablePrefetchStateNode";

    public TraversablePrefetchStateNode(l1_2 prefetchState) {
        this.C = prefetchState;
    }

    public final l1_2 J2() {
        return this.C;
    }

    @Override
    public String Q() {
        return this.D;
    }

    public final void L2(l1_2 prefetchState) {
        this.C = prefetchState;
    }
}

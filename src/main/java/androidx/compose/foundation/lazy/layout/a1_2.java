/*
 * Wraps the e2_2 scope b and forwards every override except P1 to it unchanged. P1 turns an item
 * index into measurables: it asks c for the item's key and data, gets content from a, has b.m0
 * produce measurables for that key, and caches the list in e by index. c is obtained once from
 * a.d() at construction and reused for every P1 call.
 */
package androidx.compose.foundation.lazy.layout;

import a3.e2_2;
import a3.t0_2;
import a3.u0_2;

import java.util.List;
import java.util.Map;

public final class a1_2 implements z0_2, u0_2 {
    private final k0_2 a;
    private final e2_2 b;
    private final o0_2 c;
    private final androidx.collection.k0_2 d;
    private final androidx.collection.k0_2 e;

    public a1_2(k0_2 itemFactory, e2_2 measureScope) {
        this.a = itemFactory;
        this.b = measureScope;
        // The factory's d() result is invoked once here and cast to o0_2.
        this.c = (o0_2) itemFactory.d().invoke();
        this.d = androidx.collection.r_2.c();
        this.e = androidx.collection.r_2.c();
    }

    @Override
    public float E1() {
        return this.b.E1();
    }

    @Override
    public int F0(float f) {
        return this.b.F0(f);
    }

    @Override
    public float H1(float f) {
        return this.b.H1(f);
    }

    @Override
    public float L0(long j) {
        return this.b.L0(j);
    }

    @Override
    public int N1(long j) {
        return this.b.N1(j);
    }

    @Override
    public List P1(int i) {
        // A cached list is returned as it stands, so a second request for the same index never
        // calls m0 again, even if c now gives a different key or data for it.
        List list = (List) this.e.b(i);
        if (list != null) {
            return list;
        }
        Object itemKey = this.c.d(i);
        Object itemData = this.c.f(i);
        wt.p_2 content = this.a.b(i, itemKey, itemData);
        List measurables = this.b.m0(itemKey, content);
        this.e.r(i, measurables);
        return measurables;
    }

    @Override
    public long U(float f) {
        return this.b.U(f);
    }

    @Override
    public long V(long j) {
        return this.b.V(j);
    }

    @Override
    public long X1(long j) {
        return this.b.X1(j);
    }

    @Override
    public t0_2 Y(int i, int i2, Map map, wt.l_2 block, wt.l_2 extraBlock) {
        return this.b.Y(i, i2, map, block, extraBlock);
    }

    @Override
    public float Z(long j) {
        return this.b.Z(j);
    }

    @Override
    public t0_2 g1(int i, int i2, Map map, wt.l_2 block) {
        return this.b.g1(i, i2, map, block);
    }

    @Override
    public float getDensity() {
        return this.b.getDensity();
    }

    @Override
    public y3.t_2 getLayoutDirection() {
        return this.b.getLayoutDirection();
    }

    @Override
    public long n0(float f) {
        return this.b.n0(f);
    }

    @Override
    public boolean x0() {
        return this.b.x0();
    }

    @Override
    public float x1(int i) {
        return this.b.x1(i);
    }

    @Override
    public float y1(float f) {
        return this.b.y1(f);
    }
}

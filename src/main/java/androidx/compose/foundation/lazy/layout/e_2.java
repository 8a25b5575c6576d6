/*
 * Node element whose r suspends callers on a shared job until its a_2 node completes that job.
 * Equality is identity and the hash is constant. a_2 records itself in b during t2, registers L2
 * through a3.f1_2.a via K2 whenever a job is pending, and in u2 clears b and its handle.
 */
package androidx.compose.foundation.lazy.layout;

import c3.g_2;
import c3.l0_2;

import ht.m0_2;

import k3.f_2;

public final class e_2 extends l0_2 {
    private e_2.a_2 b;
    private ju.y_2 c;

    public static final e_2.a_2 k(e_2 node) {
        return node.b;
    }

    public static final ju.y_2 m(e_2 node) {
        return node.c;
    }

    public static final void n(e_2 node, e_2.a_2 b) {
        node.b = b;
    }

    public static final void o(e_2 node, ju.y_2 c) {
        node.c = c;
    }

    @Override
    public boolean equals(Object other) {
        return other == this;
    }

    @Override
    public void h(c2.m_2.c_2 node) {
        q((e_2.a_2) node);
    }

    @Override
    public int hashCode() {
        return 234;
    }

    @Override
    public e_2.a_2 a() {
        return new e_2.a_2();
    }

    public void q(e_2.a_2 node) {
    }

    public final Object r(nt.e_2 continuation) {
        ju.y_2 job = this.c;
        if (job == null) {
            // The first waiter creates the job. If a node is recorded and q2() holds, the callback
            // is registered at once; otherwise t2 registers it later.
            job = ju.a0_2.b(null, 1, null);
            this.c = job;
            e_2.a_2 scope = this.b;
            if (scope != null && scope.q2()) {
                scope.K2();
            }
        }
        Object result = job.A1(continuation);
        // Returns the ot.b_2.f() marker unchanged when the wait suspends, and Unit otherwise.
        return result == ot.b_2.f() ? result : m0_2.a;
    }

    public final class a_2 extends c2.m_2.c_2 {
        private g_2.a_2 C;

        /**
         * Disposes its own registration, completes the pending job with Unit so every waiter
         * resumes, and clears c so the next r starts a new job.
         */
        private static final m0_2 L2(e_2.a_2 scope, e_2 owner, f_2 given) {
            g_2.a_2 handle = scope.C;
            if (handle != null) {
                handle.a();
            }
            scope.C = null;
            ju.y_2 job = e_2.m(owner);
            if (job != null) {
                job.M0(m0_2.a);
            }
            e_2.o(owner, null);
            return m0_2.a;
        }

        public final void K2() {
            e_2 owner = e_2.this;
            this.C = a3.f1_2.a(this, 0L, 0L, given -> L2(this, owner, (f_2) given));
        }

        @Override
        public void t2() {
            e_2.n(e_2.this, this);
            if (e_2.m(e_2.this) != null) {
                K2();
            }
        }

        @Override
        public void u2() {
            if (e_2.k(e_2.this) == this) {
                e_2.n(e_2.this, null);
            }
            g_2.a_2 handle = this.C;
            if (handle != null) {
                handle.a();
            }
            this.C = null;
        }
    }
}

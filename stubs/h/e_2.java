// Stand-in for a second build's shrunk support-library activity base: the same activity as
// b.b.c.e, whose y() returns the same action bar.
package h;

import b.b.c.q;

public class e_2 extends b.b.c.e {
    public q y() {
        return x();
    }
}

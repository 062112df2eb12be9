/*
 * Wraps an x52 sequence and turns its elements into an id2 array; fromObject returns an existing
 * IdSequence as is, wraps any other non-null object, and gives null for null.
 */
package unnamed;

import java.util.Enumeration;

public class IdSequence extends q52 {

    public x52 sequence;

    public IdSequence(x52 sequence) {
        this.sequence = sequence;
    }

    public static IdSequence fromObject(Object obj) {
        if (obj instanceof IdSequence) {
            return (IdSequence) obj;
        } else if (obj != null) {
            return new IdSequence(x52.n(obj));
        }
        return null;
    }

    @Override
    public w52 b() {
        return sequence;
    }

    public id2[] getIds() {
        // The array length is sequence.size(), and slots are filled in enumeration order, so an
        // empty sequence gives an empty array.
        id2[] ids = new id2[sequence.size()];
        int idx = 0;
        Enumeration enu = sequence.r();
        while (enu.hasMoreElements()) {
            ids[idx++] = id2.g(enu.nextElement());
        }
        return ids;
    }

}

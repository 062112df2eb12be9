/*
 * Declares an okio Source that also reads into a range of a byte array.
 */
package unnamed;

import okio.Source;

public interface ByteReader extends Source {
    int read(byte[] buffer, int offset, int length);
}

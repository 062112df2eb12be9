package unnamed;

import org.bouncycastle.math.ec.ECPoint;

/**
 * Exposes only a size and indexed reads of ECPoint items.
 */
public interface ItemList {
    int getSize();

    ECPoint getItem(int index);
}

package unnamed;

/**
 * Exposes only a size and indexed reads of ECPointResult items.
 */
public interface ItemList {
    int getSize();

    ECPointResult getItem(int index);
}

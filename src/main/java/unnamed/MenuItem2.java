/*
 * Serializable menu entry with an id, a name and an icon value. Constructors that omit the id
 * leave it at -1, and those that omit the name leave it empty.
 */
package unnamed;

import java.io.Serializable;

public final class MenuItem2 implements Serializable {
    public int id;
    public String itemName;
    public int itemIcon;

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public MenuItem2(String itemName, int itemIcon) {
        // Stays -1 when only a name and an icon are given.
        this.id = -1;
        this.itemName = "";
        this.itemName = itemName;
        this.itemIcon = itemIcon;
    }

    public MenuItem2(int id, int itemIcon) {
        this.id = -1;
        // Stays empty for this constructor, since it takes no name.
        this.itemName = "";
        this.id = id;
        this.itemIcon = itemIcon;
    }

    public MenuItem2(int id, String itemName, int itemIcon) {
        // Runs the name constructor first, which sets id to -1, then replaces that with the given
        // id.
        this(itemName, itemIcon);
        this.id = id;
    }

    public final String getItemName$qup_android_lib_release() {
        return this.itemName;
    }

    public final void setItemName$qup_android_lib_release(String itemName) {
        this.itemName = itemName;
    }

    public final int getItemIcon$qup_android_lib_release() {
        return this.itemIcon;
    }

    public final void setItemIcon$qup_android_lib_release(int itemIcon) {
        this.itemIcon = itemIcon;
    }
}

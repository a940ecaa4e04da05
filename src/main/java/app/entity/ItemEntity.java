/*
 * Immutable list row holding a type code, a title and a subtitle for a multi-type quick adapter.
 */
package app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ItemEntity implements MultiItemEntity {
    public static final int TYPE_GROUP = 3;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_SUB = 2;
    private final int type;
    private final String title;
    private final String subtitle;

    /**
     * A null title or subtitle is stored as an empty string, so the getters never return null.
     */
    public ItemEntity(int type, String title, String subtitle) {
        this.type = type;
        this.title = null == title ? "" : title;
        this.subtitle = null == subtitle ? "" : subtitle;
    }

    public int getType() {
        return this.type;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    /**
     * Returns TYPE_GROUP for every instance, whatever type the constructor got; getType returns
     * that stored value.
     */
    @Override
    public int getItemType() {
        return TYPE_GROUP;
    }
}

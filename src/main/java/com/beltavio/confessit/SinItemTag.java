/*
 * Pair telling whether an item id refers to a database entry or a custom one.
 */
package com.beltavio.confessit;

public class SinItemTag {
    private SinType sinType;
    private int itemId;

    public enum SinType {
        DATABASE,
        CUSTOM
    }

    public SinItemTag(SinType sinType, int itemId) {
        this.sinType = sinType;
        this.itemId = itemId;
    }

    public SinType getSinType() { return sinType; }
    public int getItemId() { return itemId; }
}

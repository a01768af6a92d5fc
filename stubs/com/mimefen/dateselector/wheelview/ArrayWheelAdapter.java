// Stand-in for the mimefen date selector's ArrayWheelAdapter: the items of a wheel, from a String array.
package com.mimefen.dateselector.wheelview;

public class ArrayWheelAdapter {

    private final String[] items;

    public ArrayWheelAdapter(String[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    /** Null when index is outside the items. */
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            return items[index];
        }
        return null;
    }
}

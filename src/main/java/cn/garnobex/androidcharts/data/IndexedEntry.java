/*
 * Extends a label and float value entry with an int index, set through the three-argument
 * constructor or setIndex.
 */
package cn.garnobex.androidcharts.data;

public class IndexedEntry extends Entry {
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 选项
     * @param label
     * @param value
     * @param index
     */
    public IndexedEntry(String label, float value, int index) {
        super(label, value);
        this.index = index;
    }
    
    /**
     * 选项
     */
    public IndexedEntry() {
        // Index stays 0 here.
        super();
    }
}

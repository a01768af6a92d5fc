/*
 * Pairs a text label with a float value, set through the constructor or later through the setters.
 */
package cn.garnobex.androidcharts.data;

/**
 * 数据项
 *
 */
public class Entry {
    private String label; // 标签
    private float value; // 数值
    
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /**
     * 选项
     * @param label
     * @param value
     */
    public Entry(String label, float value) {
        super();
        this.label = label;
        this.value = value;
    }
    
    /**
     * 选项
     */
    public Entry() {
        // Leaves label null and value 0.0f until the setters are called.
        super();
    }
}

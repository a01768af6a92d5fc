/*
 * Groups a list of float values with a name, an int color and a visibility flag. Values can be
 * given whole or added one at a time through addValue.
 */
package cn.garnobex.androidcharts.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表数据系列
 * @category 图表数据
 *
 */
public class DataSeries {
    private List<Float> values;
    private String name;
    private int color;
    /**
     * Starts true, so a new series counts as visible until setVisible(false) is called.
     */
    private boolean visible = true;

    public DataSeries() {
    }
    
    public DataSeries(List<Float> values, String name, int color) {
        this.values = values;
        this.name = name;
        this.color = color;
    }

    public List<Float> getValues() {
        return values;
    }

    public void setValues(List<Float> values) {
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }


    /**
     * Creates an empty ArrayList on first use when no list was set. Otherwise it appends to the
     * list passed to the constructor or to setValues, which the caller still holds.
     */
    public void addValue(float value) {
        if (values == null) {
            values = new ArrayList<Float>();
        }
        values.add(value);
    }
}

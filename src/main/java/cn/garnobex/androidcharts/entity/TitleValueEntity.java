package cn.garnobex.androidcharts.entity;

/**
 * One labelled value of a chart: the axis title and its value.
 */
public class TitleValueEntity {

    private String title;
    private float value;

    public TitleValueEntity(String title, float value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public float getValue() {
        return value;
    }
}

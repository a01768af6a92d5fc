/*
 * Serializable record of one image in a folder grid: its file path, whether it is selected, and
 * its index in the folder, which selection code uses to match copies of the same image.
 */
package com.action.hzzq.sporter.choiseimage;

import java.io.Serializable;

public class ChosenImage implements Serializable{
    private int position;
    private boolean isChecked;
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

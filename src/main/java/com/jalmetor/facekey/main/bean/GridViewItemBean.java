/*
 * Holds one grid cell: a drawable resource id and its label text, both set at construction.
 */
package com.jalmetor.facekey.main.bean;

public class GridViewItemBean {
    private int icon;
    private String text;

    public GridViewItemBean(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}

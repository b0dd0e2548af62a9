package com.quasavan.heartup.app.models;

/**
 * One body index card: its title, its value and its colour resource.
 */
public class IndexesModel {
    private String title;
    private String value;
    private int color;

    public IndexesModel(String title, String value, int color) {
        this.title = title;
        this.value = value;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}

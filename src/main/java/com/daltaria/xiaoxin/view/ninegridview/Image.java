package com.daltaria.xiaoxin.view.ninegridview;

/**
 * One picture of a NineGridlayout: its url and its size in px (0 when not known).
 */
public class Image {
    private String url;
    /**
     * Width and height are in px, 0 when unknown. NineGridlayout uses only the url.
     */
    private int width;
    private int height;

    public Image(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

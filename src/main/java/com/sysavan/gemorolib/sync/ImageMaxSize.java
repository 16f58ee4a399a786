/*
 * Immutable pair of limits fixed at construction; neither value is checked.
 */
package com.sysavan.gemorolib.sync;

/**
 * Box (in pixels) that a downloaded image is decoded to fit in.
 */
public class ImageMaxSize {
    private final int width;
    private final int height;

    public ImageMaxSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

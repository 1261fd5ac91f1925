/*
 * A width and height pair for a GAM ad slot. The no-argument constructor leaves both at 0 until
 * they are set.
 */
package flipboard.model;

import json.SerializableModel;

/** A size a GAM ad slot accepts. */
public class DfpAdSize extends SerializableModel {
    public int width;
    public int height;

    public DfpAdSize() {
    }

    public DfpAdSize(int width, int height) {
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

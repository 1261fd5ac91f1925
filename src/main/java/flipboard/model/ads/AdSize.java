package flipboard.model.ads;

import json.SerializableModel;

/** The size of an MRAID ad in dp; 1x1 means the ad takes the size of its view. */
public class AdSize extends SerializableModel {
    public int width;
    public int height;

    public AdSize() {
    }

    public AdSize(int width, int height) {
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

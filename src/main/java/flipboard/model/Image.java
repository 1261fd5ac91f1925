package flipboard.model;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import json.SerializableModel;

/**
 * An image as the server sends it: the same picture in several sizes, its original size, its
 * dominant colours and the point to keep in view when it is cropped.
 */
public class Image extends SerializableModel {
    private static final int SMALL_MAX = 240;
    private static final int MEDIUM_MAX = 500;
    private static final int LARGE_MAX = 1000;

    public String url;
    public String smallURL;
    public String mediumURL;
    public String largeURL;
    public String xlargeURL;
    public String originalURL;
    /** The server's id of the image. */
    public String image;
    public String attribution;
    public int original_width;
    public int original_height;
    public int[] dominantColors = new int[0];
    public Integer backgroundColorHint;
    public PointF focus;
    public boolean animated;
    public boolean canSaveImage;

    /** A picture already loaded on the device (ad images), shown instead of fetching the URL. */
    public transient Drawable drawable;

    public Image() {
    }

    public Image(String url) {
        this.url = url;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public boolean isStill() {
        return !animated;
    }

    public boolean hasValidUrl() {
        return getLargestAvailableUrl() != null;
    }

    public String getLargestAvailableUrl() {
        return first(xlargeURL, largeURL, mediumURL, smallURL, originalURL, url);
    }

    public String getSmallestAvailableUrl() {
        return first(smallURL, mediumURL, largeURL, xlargeURL, originalURL, url);
    }

    /** The smallest size that still covers [width] x [height], else the largest there is. */
    public String getBestFitUrl(int width, int height) {
        int needed = Math.max(width, height);
        if (needed <= SMALL_MAX) {
            return first(smallURL, mediumURL, largeURL, xlargeURL, originalURL, url);
        } else if (needed <= MEDIUM_MAX) {
            return first(mediumURL, largeURL, xlargeURL, originalURL, url, smallURL);
        } else if (needed <= LARGE_MAX) {
            return first(largeURL, xlargeURL, originalURL, url, mediumURL, smallURL);
        }
        return first(xlargeURL, originalURL, url, largeURL, mediumURL, smallURL);
    }

    private static String first(String... urls) {
        for (String u : urls) {
            if (u != null && !u.isEmpty()) {
                return u;
            }
        }
        return null;
    }
}

/*
 * Share data for an item. Fields marked transient, such as the image Uri, text and section URL,
 * are left out of serialization.
 */
package flipboard.sharepackages;

import android.net.Uri;

import json.SerializableModel;

public final class SharePackage extends SerializableModel {

    public transient Uri imageUri;
    public String sourceURL;
    public transient String text;
    public transient String sectionUrl;

    public String id;
    public String shortURL;
    public String shortFlipboardPreviewUrl;
}

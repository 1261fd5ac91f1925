package flipboard.model;

import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.List;

import flipboard.service.FlipboardManager;
import json.SerializableModel;
import resources.R;

/**
 * A service the app can show content from or sign in to (the app's own service, social networks,
 * publishers), as services.json describes it.
 */
public class ConfigService extends SerializableModel {
    public String id;
    public String name;
    public List<String> contentDomainURLs;
    /** Device models (Build.MODEL) the service is offered on. */
    public List<String> whitelistedDeviceNames;
    public String subsectionMethodName;

    public String authenticationMode;
    public String authenticationEndPoint;
    public String authenticationUserNameKey;
    public int loginPageTabletPortraitWidth;
    public int loginPageTabletPortraitHeight;
    public int loginPageTabletLandscapeWidth;
    public int loginPageTabletLandscapeHeight;

    public boolean canShare;
    public boolean canUnlike;
    public boolean defaultShareTextEnabled;
    public String pastTenseLikeAlertTitle;
    public String primaryShareButtonTitle;
    public String singularShareItemString;

    public String getService() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String displayName() {
        return name;
    }

    /** The toast text after a like, or null when the service shows none. */
    public String pastTenseLikeAlertTitle() {
        return pastTenseLikeAlertTitle;
    }

    /** The title of the share sheet's main action, or null when the service has none. */
    public String primaryShareButtonTitle() {
        return primaryShareButtonTitle;
    }

    /** What the service calls one share ("Share", "Retweet"...). */
    public String singularShareItemString() {
        return singularShareItemString;
    }

    public int getLikeIconRes(boolean liked) {
        return liked ? R.drawable.ic_liked : R.drawable.ic_like;
    }

    public Drawable getShareIcon() {
        return AppCompatResources.getDrawable(FlipboardManager.getInstance().getContext(), R.drawable.ic_share);
    }

    public Drawable getReplyIcon() {
        return AppCompatResources.getDrawable(FlipboardManager.getInstance().getContext(), R.drawable.ic_comment);
    }
}

package flipboard.model;

import json.SerializableModel;

/** The URLs an ad reports each user action and each playback step to. */
public class AdMetricValues extends SerializableModel {
    public String display;
    public String viewed;
    public String like;
    public String share;
    public String comment;
    public String flip;
    public String tap_to_expand;
    public String collapse;
    public String pause;
    public String rewind;
    public String impression_0;
    public String impression_25;
    public String impression_50;
    public String impression_75;
    public String impression_100;

    public String getDisplay() {
        return display;
    }

    public String getViewed() {
        return viewed;
    }

    public String getLike() {
        return like;
    }

    public String getShare() {
        return share;
    }

    public String getComment() {
        return comment;
    }

    public String getFlip() {
        return flip;
    }

    public String getTap_to_expand() {
        return tap_to_expand;
    }

    public String getCollapse() {
        return collapse;
    }

    /** The impression URL of a playback quartile: 0 = start, 1..3 = 25..75%, 4 = complete. */
    public String getImpressionForPosition(int quartile) {
        switch (quartile) {
            case 0:
                return impression_0;
            case 1:
                return impression_25;
            case 2:
                return impression_50;
            case 3:
                return impression_75;
            case 4:
                return impression_100;
            default:
                return null;
        }
    }
}

package flipboard.model;

import java.util.List;

import json.SerializableModel;

/** The tracking URLs of a video ad's playback events. */
public class Tracking extends SerializableModel {
    public List<String> start;
    public List<String> firstQuartile;
    public List<String> midpoint;
    public List<String> thirdQuartile;
    public List<String> complete;
    public List<String> fullscreen;
    public List<String> pause;
}

package flipboard.model;

import java.util.Map;

import json.SerializableModel;

/** An ad unit of a section: its network type ("dfp"...), its unit id and its targeting values. */
public class AdUnit extends SerializableModel {
    public String type;
    public String unit_id;
    public Map<String, Object> kvs;
}

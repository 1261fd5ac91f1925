package flipboard.model;

import java.util.ArrayList;
import java.util.List;

import json.SerializableModel;

/** The ad units a section may show. */
public class AdHints extends SerializableModel {
    public List<AdUnit> units = new ArrayList<>();
}

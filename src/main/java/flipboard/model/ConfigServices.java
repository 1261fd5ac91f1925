/*
 * Holds the services parsed from services.json; the list starts empty, not null.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.List;

import json.SerializableModel;

/** The content of services.json. */
public class ConfigServices extends SerializableModel {
    public List<ConfigService> services = new ArrayList<>();
}

package flipboard.model;

import java.util.List;

import json.SerializableModel;

/** The content guide: the sections to browse and the editions to choose from. */
public class ConfigContentGuide extends SerializableModel {
    public List<ContentDrawerListItemSection> sections;
    public List<ConfigEdition> editions;
}

package flipboard.model;

import java.util.List;

import json.SerializableModel;

/** The first-launch settings: the topics offered and the sections every new user gets. */
public class ConfigFirstLaunch extends SerializableModel {
    public List<FirstRunSection> SectionsToChooseFrom;
    public List<FirstRunSection> DefaultSections;
    public List<FirstRunSection> TopicPickerDefaultSections;
}

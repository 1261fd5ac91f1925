package flipboard.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import json.SerializableModel;

/**
 * A layout of one page of a section: how many items it holds and the frame of each, as fractions
 * of the page, in portrait and in landscape.
 */
public class SectionPageTemplate extends SerializableModel {

    /** One item filling the whole page. */
    public static final SectionPageTemplate empty = new SectionPageTemplate(
            "empty", Collections.singletonList(new Area(0f, 0f, 1f, 1f)));

    /** The layouts a section's items are grouped by: one item, two stacked, one above two side by side. */
    public static final List<SectionPageTemplate> pageTemplates = Arrays.asList(
            new SectionPageTemplate("single", Collections.singletonList(new Area(0f, 0f, 1f, 1f))),
            new SectionPageTemplate("two", Arrays.asList(new Area(0f, 0f, 1f, 0.5f), new Area(0f, 0.5f, 1f, 0.5f))),
            new SectionPageTemplate("three", Arrays.asList(new Area(0f, 0f, 1f, 0.5f), new Area(0f, 0.5f, 0.5f, 0.5f), new Area(0.5f, 0.5f, 0.5f, 0.5f))));

    public String name;
    public int numberOfItems;
    public List<Area> areas = new ArrayList<>();
    /** The landscape frames, when they differ from the portrait ones. */
    public List<Area> landscapeAreas;

    public SectionPageTemplate() {
    }

    public SectionPageTemplate(String name, List<Area> areas) {
        this.name = name;
        this.areas = areas;
        this.numberOfItems = areas.size();
    }

    public List<Area> getAreas(boolean landscape) {
        return landscape && landscapeAreas != null ? landscapeAreas : areas;
    }

    /** The frame of one item; x, y, width and height are fractions of the page. */
    public static class Area extends SerializableModel {
        public float x;
        public float y;
        public float width;
        public float height;
        public boolean fullBleedPortrait;
        public boolean fullBleedLandscape;

        public Area() {
        }

        public Area(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public float getX(boolean landscape) {
            return x;
        }

        public float getY(boolean landscape) {
            return y;
        }

        public float getWidth(boolean landscape) {
            return width;
        }

        public float getHeight(boolean landscape) {
            return height;
        }
    }
}

package flipboard.gui.section.item;

/** The layout of a discovery module item. */
public enum DiscoModStyle {
    GRID,
    CAROUSEL
}

package app.feed.items

/**
 * Implemented by items whose selected state can be toggled from outside.
 */
public interface Selectable {
    /**
     * true when item is selected, otherwise false.
     */
    var isSelected: Boolean
}

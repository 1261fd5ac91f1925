package flipboard.model;

/** A section offered on first launch; [preselected] ones start selected. */
public class FirstRunSection extends ContentDrawerListItemSection {
    public boolean preselected;
}

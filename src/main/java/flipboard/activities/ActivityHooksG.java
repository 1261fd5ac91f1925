package flipboard.activities;

/** Member injection of SectionActivity by the activity component. */
public interface ActivityHooksG extends SectionActivityInjector {
    void injectSection(SectionActivity activity);

    /** The injection a {@link InjectingSectionActivity} asks for. */
    @Override
    default void injectSectionActivity(SectionActivity activity) {
        injectSection(activity);
    }
}

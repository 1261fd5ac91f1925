package flipboard.activities;

/** The component that injects a {@link SectionActivity}. */
public interface SectionActivityInjector {
    void injectSectionActivity(SectionActivity activity);
}

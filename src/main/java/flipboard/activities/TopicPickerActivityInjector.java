package flipboard.activities;

/** The component that injects a {@link TopicPickerActivity}. */
public interface TopicPickerActivityInjector {
    void injectTopicPickerActivity(TopicPickerActivity activity);
}

package flipboard.activities;

/** Member injection of TopicPickerActivity by the activity component. */
public interface ActivityHooksH extends TopicPickerActivityInjector {
    void injectTopicPicker(TopicPickerActivity activity);

    /** The injection a {@link InjectingTopicPickerActivity} asks for. */
    @Override
    default void injectTopicPickerActivity(TopicPickerActivity activity) {
        injectTopicPicker(activity);
    }
}

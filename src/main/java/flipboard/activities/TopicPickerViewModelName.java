package flipboard.activities;

/**
 * Holds the class name of the topic picker view model.
 */
public final class TopicPickerViewModelName {
  public static String getViewModelClassName() {
    // Binary name form: the dollar sign separates the nested class from its outer class.
    return "flipboard.activities.TopicPickerActivity$TopicPickerViewModel";
  }
}

package flipboard.activities;

import dagger.internal.Preconditions;

public final class TopicPickerViewModelKey {
  public static String getViewModelKey() {
    // The key depends only on the name string from TopicPickerViewModelName.
    return Preconditions.checkNotNullFromProvides(TopicPickerViewModelName.getViewModelClassName());
  }
}

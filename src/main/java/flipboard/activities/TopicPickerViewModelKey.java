/*
 * Returns the topic picker view model's class name and throws NullPointerException if it is null.
 */
package flipboard.activities;

import dagger.internal.Preconditions;

public final class TopicPickerViewModelKey {
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(TopicPickerViewModelName.getViewModelClassName());
  }
}

package flipboard.activities;

import ai.b_2;

import rl.a_2;

public final class TopicPickerViewModelKey implements a_2 {
  public static String getViewModelKey() {
    // The key depends only on the name string from TopicPickerViewModelName.
    return b_2.c(TopicPickerViewModelName.getViewModelClassName());
  }
}

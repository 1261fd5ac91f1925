package flipboard.activities;

import ai.b_2;

import rl.a_2;

public final class ViewModelKeyProvider1 implements a_2 {
  public static String getViewModelKey() {
    // The key depends only on the name string from ViewModelName1.
    return b_2.c(ViewModelName1.getViewModelClassName());
  }
}

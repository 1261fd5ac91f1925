package flipboard.activities;

import ai.b_2;

import rl.a_2;

public final class ViewModelKeyProvider3 implements a_2 {
  public static String getViewModelKey() {
    // The key depends only on the name string from ViewModelName3.
    return b_2.c(ViewModelName3.getViewModelClassName());
  }
}

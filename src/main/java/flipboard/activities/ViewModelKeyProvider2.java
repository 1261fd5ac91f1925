package flipboard.activities;

import ai.b_2;

import rl.a_2;

public final class ViewModelKeyProvider2 implements a_2 {
  public static String getViewModelKey() {
    // The key depends only on the name string from ViewModelName2.
    return b_2.c(ViewModelName2.getViewModelClassName());
  }
}

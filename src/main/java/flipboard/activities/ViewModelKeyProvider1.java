/*
 * Supplies ViewModelName1's class name and throws NullPointerException if that value is null.
 */
package flipboard.activities;

import dagger.internal.Preconditions;

public final class ViewModelKeyProvider1 {
  public static String getViewModelKey() {
    return Preconditions.checkNotNullFromProvides(ViewModelName1.getViewModelClassName());
  }
}

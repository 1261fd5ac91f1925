package app.dialog.builder;

import androidx.fragment.app.Fragment;

/**
 * Fluent builder for a FragmentDialog. setFragment returns the builder so calls can be chained.
 */
public interface FragmentDialogBuilder {

    FragmentDialogBuilder setFragment(Fragment fragment);

    dialogs.FragmentDialog build();
}

package app.dialog.builder;

import androidx.fragment.app.Fragment;

/**
 * Fluent builder for a fragment component. setFragment returns the builder so calls can be chained.
 */
public interface FragmentDialogBuilder {

    FragmentDialogBuilder setFragment(Fragment fragment);

    dagger.hilt.android.components.FragmentComponent build();
}

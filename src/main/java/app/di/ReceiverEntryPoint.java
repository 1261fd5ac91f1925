/*
 * Merges ViewModelComponent, ViewModelMapEntryPoint and GeneratedComponent into one abstract type
 * with no members.
 */
package app.di;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ReceiverEntryPoint implements ViewModelComponent, ViewModelMapEntryPoint, GeneratedComponent {}

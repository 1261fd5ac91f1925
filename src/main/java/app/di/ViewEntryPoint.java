/*
 * Collects the listed entry-point interfaces, ApplicationInjector among them, into one abstract
 * type. An instance of a subclass can therefore take the ApplicationInjector cast that
 * BaseApplication.injectIfNecessary applies to its component.
 */
package app.di;

import entrypoint.EntryPoints;

import sectioncover.SectionCover;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ViewEntryPoint implements FragmentGetContextFix.FragmentGetContextFixEntryPoint, RetainedComponentBuilderEntryPoint, GeneratedComponent,
                                                ApplicationInjector, SectionCover.SubscribeServiceProvider,
                                                EntryPoints.SingletonEntryPoint {
}

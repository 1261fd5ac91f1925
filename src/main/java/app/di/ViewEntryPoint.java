package app.di;

import entrypoint.EntryPoints;

import sectioncover.SectionCover;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Also implements ApplicationInjector, which BaseApplication casts to before injecting.
 */
public abstract class ViewEntryPoint implements FragmentGetContextFix.FragmentGetContextFixEntryPoint, dagger.hilt.android.internal.managers.b_2.b_3, GeneratedComponent,
                                                ApplicationInjector, SectionCover.SubscribeServiceProvider,
                                                EntryPoints.SingletonEntryPoint {
}

package app.di;

import entrypoint.EntryPoints;

import sectioncover.SectionCover;

/**
 * Also implements ApplicationInjector, which BaseApplication casts to before injecting.
 */
public abstract class ViewEntryPoint implements th.a_2.a_3, dagger.hilt.android.internal.managers.b_2.b_3, zh.a_2,
                                                ApplicationInjector, SectionCover.SubscribeServiceProvider,
                                                EntryPoints.SingletonEntryPoint {
}

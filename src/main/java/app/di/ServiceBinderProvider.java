/*
 * Builds the MastodonRepository by passing the FlipboardManager and then the api Service to
 * AppModule.createFlapManager, and throws NullPointerException if that call returns null.
 */
package app.di;

import api.Service;

import flipboard.service.FlipboardManager;

import mastodon.MastodonRepository;

import dagger.internal.Preconditions;

public final class ServiceBinderProvider {
    public static MastodonRepository provideServiceBinder(FlipboardManager flipboardManager,
                                                          Service flapClient) {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.createFlapManager(flipboardManager, flapClient));
    }
}

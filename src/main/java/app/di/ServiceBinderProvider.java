package app.di;

import flap.FlapClient;

import flipboard.service.FlipboardManager;

import mastodon.MastodonRepository;

public final class ServiceBinderProvider implements rl.a_2 {
    /**
     * Built from both injected clients; the value returned is a MastodonRepository.
     */
    public static MastodonRepository provideServiceBinder(FlipboardManager flipboardManager,
                                                          FlapClient flapClient) {
        return ai.b_2.c(AppModule.INSTANCE.createFlapManager(flipboardManager, flapClient));
    }
}

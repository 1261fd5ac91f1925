package app.di;

import flipboard.app.FlipboardApplication;

/**
 * The object from BaseApplication.generatedComponent() is cast to this type before injection.
 */
public interface ApplicationInjector {
    void injectApplication(FlipboardApplication instance);
}

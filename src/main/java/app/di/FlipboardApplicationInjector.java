package app.di;

import android.app.Application;

import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;

public final class FlipboardApplicationInjector {
    /**
     * Writes the field directly with no check, so a null is stored unchanged.
     */
    public static void setService(FlipboardApplication instance, FlipboardManager service) {
        instance.service = service;
    }

    public static void setApplicationAction(FlipboardApplication instance,
        em.l_2<Application, sl.l0_2> applicationAction) {
        instance.applicationAction = applicationAction;
    }
}

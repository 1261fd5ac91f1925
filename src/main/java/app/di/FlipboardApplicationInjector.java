/*
 * Static setters that assign the service and applicationAction fields of a FlipboardApplication.
 * Each one writes the given value straight into its field with no checks, null included.
 */
package app.di;

import android.app.Application;

import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FlipboardApplicationInjector {
    public static void setService(FlipboardApplication instance, FlipboardManager service) {
        instance.service = service;
    }

    public static void setApplicationAction(FlipboardApplication instance,
        Function1<Application, Unit> applicationAction) {
        instance.applicationAction = applicationAction;
    }
}

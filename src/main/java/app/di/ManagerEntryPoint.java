/*
 * Joins ActivityRetainedComponent, two entry-point interfaces and GeneratedComponent into one
 * abstract type with no members.
 */
package app.di;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ManagerEntryPoint implements ActivityRetainedComponent, ActivityComponentBuilderEntryPoint,
        RetainedLifecycleEntryPoint, GeneratedComponent {}

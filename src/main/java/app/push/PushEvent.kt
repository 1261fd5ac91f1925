/*
 * Sealed base for the push events PushRegistrar emits to its subject.
 */
package app.push

internal sealed class PushEvent

// Stand-in for the Flutter embedding (not served): only the members this app calls.
package io.flutter.plugin.common;

/**
 * Codec of the messages between the host and Flutter; with no Flutter engine here nothing encodes,
 * the app only passes it on to a PlatformViewFactory.
 */
public interface MessageCodec<T> {
}

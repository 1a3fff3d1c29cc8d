// Stand-in for the Flutter embedding (not served): only the members this app calls.
package io.flutter.plugin.common;

/**
 * Named channel of events from the host to Flutter. The app keeps the channels and their sinks
 * itself and only sends through a sink.
 */
public final class EventChannel {

    /** Receiving side of a stream of events. */
    public interface EventSink {
        void success(Object event);
    }
}

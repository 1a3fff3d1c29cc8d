// Stand-in for the Flutter embedding (not served): only the members this app calls.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

/** Makes the host views that a Flutter page asks for by id. */
public abstract class PlatformViewFactory {

    /** With no Flutter engine here no creation arguments arrive, so the codec is not kept. */
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}

// Stand-in for the Flutter embedding (not served): only the members this app calls.
package io.flutter.plugin.platform;

import android.view.View;

/** A host view that Flutter embeds in its page. */
public interface PlatformView {
    View getView();

    void dispose();
}

/*
 * Serves a Flutter platform view. Each create call returns a new wrapper around a native TextView
 * with fixed demo text, and it ignores the view id and the creation arguments.
 */
package com.melrato.app.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class TextPlatformViewFactory extends PlatformViewFactory {

    /**
     * The codec decodes the creation arguments sent from the Dart side; create receives them but
     * does not use them.
     */
    public TextPlatformViewFactory(MessageCodec<Object> createArgsCodec) {
        super(createArgsCodec);
    }

    @Override
    public PlatformView create(Context context, int viewId, Object o) {
        return new TextPlatformView(context);
    }

    /**
     * Holds one TextView built in the constructor, and getView returns it. dispose releases
     * nothing.
     */
    public static class TextPlatformView implements PlatformView {
        public TextView textView;

        public TextPlatformView(Context context) {
            textView = new TextView(context);
            textView.setText("PlatformView Demo");
        }

        @Override
        public View getView() {
            return textView;
        }

        @Override
        public void dispose() {

        }
    }

}
